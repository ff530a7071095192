/*
 * Backs the main menu grid from two parallel arrays, a label and an image resource per position.
 * getView inflates a grid_item view or reuses a recycled one, fills it for that position, and
 * attaches a click listener that passes the position to openTile. openTile turns the position into
 * an Intent for RequestActivity or PopupWebView, adds a dashboard_mode or requested_311_url extra
 * through a Bundle, and starts it from the adapter's context.
 */
package com.zalvovik.upperarlington311.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovik.upperarlington311.PopupWebView;
import com.zalvovik.upperarlington311.R;
import com.zalvovik.upperarlington311.RequestActivity;

/**
 * The main menu's tiles (image and text). A tap opens, by position: 0 new requests, 1 the
 * requests filed, 2 the city website, 3 the construction updates, 4 the directory, 5 the city's
 * Facebook page and 6 its Twitter page.
 */
public class MainGridViewAdapter extends BaseAdapter {

    /**
     * Used to inflate views, read the font asset and shared preferences, and start the tile's
     * activity.
     */
    private Context context;
    /**
     * getCount uses only this array's length, so gridViewImages must have at least as many entries
     * or getView throws for the extra positions.
     */
    private String[] gridViewStrings;
    private int[] gridViewImages;

    public MainGridViewAdapter(Context context, String[] gridViewStrings, int[] gridViewImages) {
        this.context = context;
        this.gridViewStrings = gridViewStrings;
        this.gridViewImages = gridViewImages;
    }

    @Override
    public int getCount() {
        return gridViewStrings.length;
    }

    @Override
    public Object getItem(int position) {
        return gridViewStrings[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is given; a reused view is fully refilled below, so
        // it shows the new position's image and text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_item, parent, false);
        }

        ImageView gridImage = (ImageView) convertView.findViewById(R.id.grid_image);
        TextView gridText = (TextView) convertView.findViewById(R.id.grid_text);
        gridImage.setImageResource(gridViewImages[position]);
        // The font is read from the app assets on every bind.
        gridText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/CenturyGothic.ttf"));
        gridText.setText(gridViewStrings[position]);

        // position is final so the anonymous listener can capture it; each bind replaces the
        // listener, so a recycled view opens the tile it now shows and not the one it showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTile(position);
            }
        });

        return convertView;
    }

    private void openTile(int position) {
        Intent intent;
        // One Bundle serves every case. Case 0 leaves it empty, so RequestActivity starts with no
        // dashboard_mode, while cases 1, 3 and 4 select a mode by the extra's value.
        Bundle bundle = new Bundle();
        switch (position) {
            case 0:
                intent = new Intent(context, RequestActivity.class);
                break;
            case 1:
                intent = new Intent(context, RequestActivity.class);
                bundle.putString("dashboard_mode", "COMPLETED");
                break;
            case 2:
                // member_url is read at tap time, not when the adapter is built; if nothing is
                // stored under that key, the extra is null.
                SharedPreferences membership = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                intent = new Intent(context, PopupWebView.class);
                bundle.putString("requested_311_url", membership.getString("member_url", null));
                break;
            case 3:
                intent = new Intent(context, RequestActivity.class);
                bundle.putString("dashboard_mode", "ONLINE");
                break;
            case 4:
                intent = new Intent(context, RequestActivity.class);
                bundle.putString("dashboard_mode", "DIRECTORY");
                break;
            case 5:
                intent = new Intent(context, PopupWebView.class);
                bundle.putString("requested_311_url", context.getString(R.string.facebook_url));
                break;
            case 6:
                intent = new Intent(context, PopupWebView.class);
                bundle.putString("requested_311_url", context.getString(R.string.twitter_url));
                break;
            // Any position other than 0 to 6 starts nothing and returns before the Bundle is used.
            default:
                return;
        }
        // Every case that reaches here has assigned intent, because default returns first.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
