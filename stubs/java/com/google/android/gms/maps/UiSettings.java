// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.UiSettings.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps;

/** The app only fetches the map's UI settings and sets none of them. */
public class UiSettings {
}
