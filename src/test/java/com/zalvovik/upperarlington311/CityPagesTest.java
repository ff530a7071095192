/*
 * Tests PopupWebView opened from menu tiles 2, 5 and 6, and also started directly with chosen
 * extras. openTile builds MainMenu_A at most once per test and waits for its membership check. It
 * taps a tile, checks that the started intent targets PopupWebView, and builds that activity. The
 * helpers reach the WebView through its Robolectric shadow for the last loaded URL, the
 * WebViewClient and WebChromeClient, and the JavaScript interface registered as "demo". The tests
 * cover loaded URLs, activities the bridge starts, the offline page and its retry, login
 * parameters appended to member-host links, and the file chooser's result.
 */
package com.zalvovik.upperarlington311;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.zalvovik.upperarlington311.upload.UploadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** City website, Facebook / Twitter pages, PopupWebView's load-error page and member-host link parameters. */
@RunWith(RobolectricTestRunner.class)
public class CityPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        ReplacementServer.start();
    }

    /**
     * JUnit creates a new instance for each test, so the menu is shared only among tiles opened
     * within one test.
     */
    private MainMenu_A menu;

    private PopupWebView openTile(int position) throws Exception {
        if (menu == null) {
            menu = Robolectric.buildActivity(MainMenu_A.class).setup().get();
            SharedPreferences membership = menu.getSharedPreferences("membership_data", 0);
            ReplacementServer.idleUntil(() -> membership.contains("membershipValid"));
        }
        GridView grid = menu.findViewById(R.id.grid);
        grid.getAdapter().getView(position, null, grid).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(PopupWebView.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PopupWebView.class, next).setup().get();
    }

    private static ShadowWebView web(PopupWebView page) {
        return shadowOf((WebView) page.findViewById(R.id.webView));
    }

    private static PopupWebView.DemoJavaScriptInterface bridge(PopupWebView page) {
        return (PopupWebView.DemoJavaScriptInterface) web(page).getJavascriptInterface("demo");
    }

    private static Intent started(PopupWebView page) throws Exception {
        ReplacementServer.idleUntil(() -> true);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void cityWebsiteTileLoadsTheMemberUrlAndTheBridgeOpensPages() throws Exception {
        PopupWebView page = openTile(2);
        // The website tile loads member_url exactly as stored, with no parameters appended.
        assertEquals("http://city.example/", web(page).getLastLoadedUrl());

        bridge(page).initPopupURL("wo.aspx?id=7");
        // initPopupURL prefixes the relative path with the member site and hwmCMMS/ and passes the
        // result as requested_job_cost_url.
        assertEquals("http://city.example/hwmCMMS/wo.aspx?id=7", started(page).getStringExtra("requested_job_cost_url"));
        bridge(page).cameraAndroid("1001", "SR", "a b/c", "http://city.example/x");
        Intent camera = started(page);
        assertEquals(UploadActivity.class.getName(), camera.getComponent().getClassName());
        // The path argument comes back URL-encoded (space to +, slash to %2F), while wosoid,
        // module and url pass through unchanged.
        assertEquals("1001 SR a+b%2Fc http://city.example/x", camera.getStringExtra("wosoid") + " "
                + camera.getStringExtra("module") + " " + camera.getStringExtra("path") + " " + camera.getStringExtra("url"));
    }

    @Test
    public void facebookAndTwitterTilesLoadTheirPages() throws Exception {
        PopupWebView facebook = openTile(5);
        assertEquals(facebook.getString(R.string.facebook_url), web(facebook).getLastLoadedUrl());
        PopupWebView twitter = openTile(6);
        assertEquals(twitter.getString(R.string.twitter_url), web(twitter).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsTheOfflinePageWhoseRetryReopensThePage() throws Exception {
        PopupWebView page = openTile(2);
        ShadowWebView web = web(page);
        // Calling the client's onReceivedError directly makes the page load the bundled offline
        // asset.
        web.getWebViewClient().onReceivedError((WebView) page.findViewById(R.id.webView), -2, "offline", "http://city.example/");
        assertEquals("file:///android_asset/NoInternetConnection.htm", web.getLastLoadedUrl());

        bridge(page).retryConnection();
        // The started intent still carries the original URL, so building a PopupWebView from it
        // reloads the site.
        assertEquals("http://city.example/", web(Robolectric.buildActivity(PopupWebView.class, started(page)).setup().get())
                .getLastLoadedUrl());
    }

    @Test
    public void memberHostLinksGetTheLoginParametersOtherLinksOpenInTheBrowser() throws Exception {
        PopupWebView page = openTile(2);
        // Login values are written after the page is built; the later asserts show they are read
        // when a link is followed.
        page.getSharedPreferences("login_data", 0).edit().putString("memberID", "M1").putString("employeeID", "E2")
                .putString("userName", "Pat").putString("userCode", "U3").commit();
        WebView view = page.findViewById(R.id.webView);
        WebViewClient client = web(page).getWebViewClient();

        // Host matching ignores case: the upper-case host still counts as the member host and gets
        // the parameters after a ?.
        client.shouldOverrideUrlLoading(view, "http://CITY.example/news");
        assertEquals("http://CITY.example/news?mi=M1&ei=E2&en=Pat&ec=U3&uID=U3", web(page).getLastLoadedUrl());
        // A URL that already has a query gets the parameters after & instead.
        client.shouldOverrideUrlLoading(view, "http://city.example/a.aspx?id=1");
        assertEquals("http://city.example/a.aspx?id=1&mi=M1&ei=E2&en=Pat&ec=U3&uID=U3", web(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(view, "http://www.facebook.com/UpperArlington?x=1");
        // A link to another host is not loaded in the WebView, so the last URL stays the same;
        // instead it starts ACTION_VIEW.
        assertEquals("http://city.example/a.aspx?id=1&mi=M1&ei=E2&en=Pat&ec=U3&uID=U3", web(page).getLastLoadedUrl());
        Intent browser = started(page);
        assertEquals(Intent.ACTION_VIEW + " http://www.facebook.com/UpperArlington?x=1", browser.getAction() + " " + browser.getData());
    }

    @Test
    public void pagesWithoutAUrlOpenTheMemberSiteAndServiceRequestUrlsKeepOneQuery() throws Exception {
        // Written to the application's preferences so activities built without the menu still find
        // member_url.
        RuntimeEnvironment.getApplication().getSharedPreferences("membership_data", 0).edit()
                .putString("member_url", "http://city.example/").commit();
        PopupWebView bare = Robolectric.buildActivity(PopupWebView.class).setup().get();
        // With no login data each parameter renders as the text null. A start without extras omits
        // uID, while dashboard_mode GIS adds it.
        assertEquals("http://city.example/?mi=null&ei=null&en=null&ec=null", web(bare).getLastLoadedUrl());
        Intent noUrl = new Intent(RuntimeEnvironment.getApplication(), PopupWebView.class).putExtra("dashboard_mode", "GIS");
        assertEquals("http://city.example/?mi=null&ei=null&en=null&ec=null&uID=null",
                web(Robolectric.buildActivity(PopupWebView.class, noUrl).setup().get()).getLastLoadedUrl());

        Intent sr = new Intent(RuntimeEnvironment.getApplication(), PopupWebView.class).putExtra("srURL", "http://city.example/sr.aspx?addr=")
                .putExtra("currentAddress", "3600 Tremont Rd").putExtra("service_type", "POT");
        // srURL is followed by the raw, unencoded address and then svcTypeCode, keeping a single
        // ?; this form leaves out ec.
        assertEquals("http://city.example/sr.aspx?addr=3600 Tremont Rd&svcTypeCode=POT&mi=null&ei=null&en=null&uID=null",
                web(Robolectric.buildActivity(PopupWebView.class, sr).setup().get()).getLastLoadedUrl());
    }

    @Test
    public void fileUploadFromAPageOpensTheChooserAndReturnsThePickedFile() throws Exception {
        PopupWebView page = openTile(2);
        // A one-element array lets the lambda store the Uris passed to the callback.
        Uri[][] picked = new Uri[1][];
        // true means the page took the callback; the chooser params are null here.
        assertTrue(web(page).getWebChromeClient().onShowFileChooser(page.findViewById(R.id.webView), uris -> picked[0] = uris, null));
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // One picked content Uri must reach the callback as a single-element array.
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }
}
