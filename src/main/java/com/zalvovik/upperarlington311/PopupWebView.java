/*
 * Shows a web page in a full-window WebView. It chooses the start URL from intent extras and
 * appends login identifiers (mi, ei, en, ec, uID) read from "login_data", with "membership_data"
 * supplying the base member URL. HelloWebViewClient shows a progress dialog for each load. Links
 * on the member host stay in the view with the same identifiers appended, other hosts open
 * externally, and load errors swap in a bundled offline page. Page scripts can call the "demo"
 * interface to reopen this activity or start UploadActivity. File inputs go through the system
 * chooser, whose answer returns through onActivityResult to the pending WebView callback. Back and
 * Up close the screen, returning jobcode and module in "UPLOAD" mode.
 */
package com.zalvovik.upperarlington311;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.upperarlington311.upload.UploadActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PopupWebView extends AppCompatActivity {

    /**
     * Single request code shared by every file chooser launch; onActivityResult treats any other
     * code as the camera path and reloads the page.
     */
    private static final int FILECHOOSER_RESULTCODE   = 1;
    private static final String LOG_TAG = "WebViewDemo";
    private static final int ACTIVITY_FROM_UPLOAD = 3;

    private String requestedURL;
    private String jobcode;
    private String module;
    /**
     * Taken from the "dashboard_mode" extra; it decides what result Back and Up hand to the
     * caller.
     */
    private String sDashboardMode;

    private WebView mWebView;

    /**
     * Pending answers for a file input. The single-Uri callback comes from the openFileChooser
     * overloads and the array one from onShowFileChooser. Each is held until onActivityResult
     * delivers the pick and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;

    private Menu mainMenu;
    private ActionBar actionbar;
    /**
     * Created on the UI thread; JavaScript interface methods run off that thread, so they post
     * their work here.
     */
    private Handler mHandler = new Handler();
    ProgressBar pd = null;
    Activity activitys;
    SubMenu subMenu1;
    Boolean refresh;
    ProgressDialog progressDialog;
    /**
     * This activity, used as the context for dialogs, preferences and intents built inside the
     * inner classes.
     */
    Context activity = this;
    Context context;

    @Override
    public void onBackPressed() {
        // UPLOAD returns RESULT_OK with jobcode and module, and GIS, SEARCH and COMPLETED just
        // close. Any other mode, including null when no extras were passed, sets result code 23.
        if ("UPLOAD".equals(sDashboardMode)) {
            Intent requestIntent = new Intent();
            requestIntent.putExtra("jobcode", jobcode);
            requestIntent.putExtra("module", module);
            setResult(Activity.RESULT_OK, requestIntent);
            this.finish();
        } else if ("GIS".equals(sDashboardMode)) {
            this.finish();
        } else if ("SEARCH".equals(sDashboardMode)) {
            this.finish();
        } else if ("COMPLETED".equals(sDashboardMode)) {
            this.finish();
        } else {
            setResult(23);
            finish();
        }
    }
    /**
     * Mirrors onBackPressed, except that the last branch finishes without setResult, so the caller
     * receives RESULT_CANCELED instead of 23.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Boolean refresh = false;

        // Home button clicked
        if (item.getItemId()==android.R.id.home) {
            if ("UPLOAD".equals(sDashboardMode)) {
                Intent requestIntent = new Intent();
                requestIntent.putExtra("jobcode", jobcode);
                requestIntent.putExtra("module", module);
                setResult(Activity.RESULT_OK, requestIntent);
                this.finish();
            } else if ("GIS".equals(sDashboardMode)) {
                this.finish();
            } else if ("SEARCH".equals(sDashboardMode)) {
                this.finish();
            } else if ("COMPLETED".equals(sDashboardMode)) {
                this.finish();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or missing intent yields null, and the array callback then gets null
        // rather than an empty array. Both callbacks are cleared after one answer so the next file
        // input can open a chooser.
        if (requestCode==FILECHOOSER_RESULTCODE) {
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (null != mFilePathCallback) mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            mFilePathCallback = null;
            if (null == mUploadMessage) return;
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else {
            // this is the camera call back for no image returned.  Need to reload the page
            // to fix the page.
            mWebView.loadUrl(mWebView.getUrl());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview_popup);
        initUI();
    }

    private void initUI() {
        String userCode = null;
        String memberKey = null;
        String memberID = null;
        String employeeID = null;
        String userName = null;
        String member_URL_Executive = null;
        Boolean loginValid = true;

        SharedPreferences pref_login = this.getSharedPreferences("login_data", MODE_PRIVATE);
        userCode = pref_login.getString("userCode", null);
        memberKey = pref_login.getString("memberKey", null);
        memberID = pref_login.getString("memberID", null);
        employeeID = pref_login.getString("employeeID", null);
        userName = pref_login.getString("userName", null);
        loginValid = pref_login.getBoolean("loginValid", true);

        SharedPreferences pref = this.getSharedPreferences("membership_data", MODE_PRIVATE);
        // Despite the variable's name, this holds the member_url value, the fallback base used
        // when no specific URL is passed.
        member_URL_Executive = pref.getString("member_url", null);

        refresh = false;
        actionbar = getSupportActionBar();

        if (actionbar != null) {
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        // Stretches the window to fill the screen.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        //----------------------------------------------------------------------
        mWebView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);

        if (!mWebView.getSettings().getJavaScriptEnabled())
            webSettings.setJavaScriptEnabled(true);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Starts at 50 percent scale with a wide viewport, so pages laid out for a wide screen
        // appear zoomed out.
        mWebView.setInitialScale(50);
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Exposes DemoJavaScriptInterface to page scripts under the name "demo".
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(activity), "demo");

        mWebView.requestFocus(View.FOCUS_DOWN);
        // Takes focus back on each press or release so form fields can receive typing; returning
        // false lets the WebView still handle the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // pick the page to load from the extras passed in
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null) {
            sDashboardMode = "";
            requestedURL = bundle.getString("requested_url");
            String requested_job_cost_url = bundle.getString("requested_job_cost_url");
            String requested_ua_311_url = bundle.getString("requested_311_url");

            sDashboardMode = bundle.getString("dashboard_mode");
            String service_type = bundle.getString("service_type");
            String currentAddress = bundle.getString("currentAddress");
            jobcode = bundle.getString("jobcode");
            module = bundle.getString("module");
            String srURL = bundle.getString("srURL");

            // The address becomes the value of the query key that srURL ends with, followed by
            // svcTypeCode. Example: srURL "…?addr=" with address "X" and type "T" gives
            // "…?addr=X&svcTypeCode=T". The string is built even when srURL is null but is only
            // loaded when it is not.
            String url1 = srURL + currentAddress + "&svcTypeCode=" + service_type;

            // Precedence is srURL, then the 311 URL (loaded as given), then the job-cost URL (adds
            // ec), then requested_url, then member_url with "?". A null preference is concatenated
            // as the text "null" in the query.
            if (srURL != null) {
                mWebView.loadUrl(url1 + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&uID=" + userCode);
            } else if (requested_ua_311_url != null) {
                mWebView.loadUrl(requested_ua_311_url);
            } else if (requested_job_cost_url != null) {
                mWebView.loadUrl(requested_job_cost_url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&uID=" + userCode + "&ec=" + userCode);
            } else if (requestedURL != null) {
                mWebView.loadUrl(requestedURL + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&uID=" + userCode);
            } else {
                mWebView.loadUrl(member_URL_Executive + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&ec=" + userCode + "&uID=" + userCode);
            }
        } else {
            // Without extras the member URL gets the identifiers but no uID.
            mWebView.loadUrl(member_URL_Executive + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&ec=" + userCode);
        }

        // file chooser support for uploads from the web pages
        mWebView.setWebViewClient(new HelloWebViewClient());
        // The openFileChooser overloads are not overrides of WebChromeClient; only
        // onShowFileChooser is.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // This overload ignores acceptType and allows any file type, while the others
                // allow images only.
                i.setType("*/*");
                startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult( Intent.createChooser( i, "File Chooser" ), PopupWebView.FILECHOOSER_RESULTCODE );
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mFilePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
                // Returning true tells the WebView that mFilePathCallback will be answered later.
                return true;
            }
        });
    }


    /**
     * Forwards the lifecycle so the WebView resumes timers and scripts together with the activity.
     */
    public void onResume(){
        super.onResume();
        mWebView.onResume();
    }


    /**
     * Shows a message with one "Go Back" button that only closes the dialog; setCancelable(false)
     * blocks dismissing it any other way.
     */
    public void alertDialog(String alertTitle, String alertMessage)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage)
                .setCancelable(false)
                .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onPause(){
        super.onPause();
        // then call pause on your web view as soon
        // as you notice some other activity is coming
        // in the foreground
        mWebView.onPause();
    }

    // logs JavaScript alerts from the page
    final class MyWebChromeClient extends WebChromeClient {
        /**
         * Logs the alert text and confirms it at once, so no dialog appears and the page script
         * continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(LOG_TAG, message);
            result.confirm();
            return true;
        }
    }

    final class DemoJavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        DemoJavaScriptInterface(Context c) {
            mContext = c;
        }

        /**
         * Starts a fresh PopupWebView with this instance's extras; this instance stays on the back
         * stack beneath it.
         */
        @JavascriptInterface
        public void retryConnection() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, PopupWebView.class);
                    intent.putExtras(getIntent());
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void initPopupURL(final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String member_URL = null;

                    SharedPreferences pref = activity.getSharedPreferences("membership_data", MODE_PRIVATE);
                    member_URL = pref.getString("member_url", null);

                    Intent intent = new Intent(activity, PopupWebView.class);

                    Bundle bundle = new Bundle();
                    // The script's relative path is joined to member_url plus "hwmCMMS/". Because
                    // the new instance appends identifiers with "&", the path should already carry
                    // a query. For example "page?id=5" ends up as member_url +
                    // "hwmCMMS/page?id=5&mi=…".
                    bundle.putString("requested_job_cost_url", member_URL + "hwmCMMS/" + url);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        @JavascriptInterface
        public void cameraAndroid(final String wosoid, final String module, final String path, final String url) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String encodedUrl = "";
                    try {
                        // On an encoding failure the path stays an empty string, though Java
                        // always supports UTF-8.
                        encodedUrl = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(PopupWebView.this, UploadActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("wosoid", wosoid);
                    bundle.putString("module", module);
                    bundle.putString("path", encodedUrl);
                    bundle.putString("url", url);

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }

        /**
         * Annotated as well, so a page script calling demo.toString() receives "demo".
         */
        @Override
        @JavascriptInterface
        public String toString() {
            return "demo";
        }
    }

    // Shows a progress dialog while pages load and appends the login parameters to navigated URLs.
    private class HelloWebViewClient extends WebViewClient {
        /**
         * One dialog reference per client, reused across loads and cleared when a page finishes.
         */
        private ProgressDialog dialog = null;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Clears the cache after every finished page, in addition to the LOAD_NO_CACHE mode
            // set in initUI.
            view.clearCache(true);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap fav){

            String memberKey = null;

            SharedPreferences pref = PopupWebView.this.getSharedPreferences("login_data", MODE_PRIVATE);
            memberKey = pref.getString("memberKey", null);
            super.onPageStarted(view, url, fav);

            // A new dialog is only created when none is showing, so redirects and chained loads do
            // not stack dialogs.
            if(dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);
                dialog.setTitle("");
                dialog.show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(dialog == null || !dialog.isShowing()) {
                dialog = new ProgressDialog(activity);
                dialog.setTitle("");
                dialog.show();
            }

            String userCode = null;
            String memberKey = null;
            String memberID = null;
            String employeeID = null;
            String userName = null;
            Boolean loginValid = true;

            SharedPreferences pref = PopupWebView.this.getSharedPreferences("login_data", MODE_PRIVATE);
            userCode = pref.getString("userCode", null);
            memberKey = pref.getString("memberKey", null);
            memberID = pref.getString("memberID", null);
            employeeID = pref.getString("employeeID", null);
            userName = pref.getString("userName", null);
            loginValid = pref.getBoolean("loginValid", true);

            // A URL off the member host is opened by another app through ACTION_VIEW, so the
            // dialog just shown is dismissed here.
            if (!isMemberUrl(url)) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            // see if your url contains any parameters and change
            // the syntax accordingly
            if (url.indexOf('?') > 0)
                view.loadUrl(url + "&mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&ec=" + userCode + "&uID=" + userCode);
            else
                view.loadUrl(url + "?mi=" + memberID + "&ei=" + employeeID + "&en=" + userName + "&ec=" + userCode + "&uID=" + userCode);

            // Returns true because the page was already reloaded above with the identifiers added.
            // A URL with "?" after its first character gets "&mi=…", and one without gets "?mi=…".
            // For example "a/b?x=1" becomes "a/b?x=1&mi=…" and "a/b" becomes "a/b?mi=…".
            return true;
        }

        /**
         * Compares hosts without regard to case, so "Host" and "host" match. It returns false when
         * the stored member_url or the URL is null, or when either has no host.
         */
        private boolean isMemberUrl(String url) {
            String memberUrl = PopupWebView.this.getSharedPreferences("membership_data", MODE_PRIVATE).getString("member_url", null);
            if (memberUrl == null || url == null) {
                return false;
            }
            String host = Uri.parse(url).getHost();
            String memberHost = Uri.parse(memberUrl).getHost();
            return host != null && memberHost != null && host.equalsIgnoreCase(memberHost);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
        }

        /**
         * Any reported load error replaces the page with the bundled NoInternetConnection.htm; a
         * script there can call demo.retryConnection to reopen the screen.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            mWebView.loadUrl("file:///android_asset/NoInternetConnection.htm");
        }
    }
}
