/*
 * Shows HTML content in a WebView and decides, link by link, whether a page loads in place or goes
 * to another app by its URI scheme. onCreate sets up the two client classes, the WebView settings
 * and a download handler, then loads a page from the intent extra, the saved state or a default
 * resource. ChromeClient answers geolocation prompts, and may park the WebView callback in fields
 * that onRequestPermissionsResult later answers and clears. UrlViewClient tracks the last handled
 * URL and toggles the shared pageLoading flag and refresh menu item, which onCreateOptionsMenu
 * also reads.
 */
package com.mivorio.dev677982.app848913;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Extends MivorioActivity, overriding its title, ad and layout hooks and forwarding lifecycle
 * events to the WebView.
 */
public class Html105952 extends MivorioActivity {

    WebView webView;
    MenuItem refreshItem;
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * While false, sms and smsto links go through openExternalIntent, and the generic hand-off
     * branch in handleUrlLoading is never reached.
     */
    private boolean externalHandlerEnabled = false;
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and every geolocation prompt is denied
     * at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five zoom and viewport settings together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation callback while a rationale dialog or permission request is
     * open; a newer prompt overwrites it before the first is answered.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the location request.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;
    /**
     * Both permissions are requested together, and the result counts as success only if every one
     * is granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };


    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();

    /**
     * Looks up a public no-argument WebView method by name and calls it; the three reflection
     * exceptions are swallowed, so a missing method does nothing.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the page's estimate, so an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both location permissions are needed before the origin is allowed; the last
                // argument false means the choice is not retained.
                if (ContextCompat.checkSelfPermission(Html105952.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html105952.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                }
                else {
                    // Saved so the dialog listeners or onRequestPermissionsResult can answer the
                    // page later.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;

                    // The explanation dialog is shown only when the system asks for a rationale;
                    // otherwise the permission is requested directly.
                    if (
                            ActivityCompat.shouldShowRequestPermissionRationale(Html105952.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(Html105952.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html105952.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Declining the dialog denies the pending origin without
                                        // asking the system.
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog also denies, so the page is not left waiting for
                        // an answer.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html105952.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();

                        // The permission request, if any, comes later from the dialog's positive
                        // button.
                        return;
                    }
                    else {
                        ActivityCompat.requestPermissions(Html105952.this, locationPermissions, LOCATION_PERMISSION_REQUEST);
                    }
                }
            }
            else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Routes each navigation by scheme; lastUrl records the most recent handled URL so that
     * about:blank can be replaced by it.
     */
    private final class UrlViewClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Records the URI, builds an intent through StoreLauncher and starts it; any exception
         * becomes a toast and a false result, which callers here ignore.
         */
        private boolean openExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = StoreLauncher.buildIntent(uri, scheme);

                startActivity(intent);

                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        /**
         * Returns true when the navigation is consumed here and false to let the WebView load it.
         * Checks run in order: app URIs, tel, sms (only with the external handler off), mailto,
         * geo, market, vnd.youtube, the generic external hand-off, the asset URL, about:blank,
         * then everything else.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String strUrl = uri.toString();

            if (UrlUtils.isAppUri(uri)) {
                // The link is consumed and recorded even when opening fails; the failure only
                // shows a toast.
                if (!StoreLauncher.openAppUri(Html105952.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                Uri phoneUri = IntentFactory.withFlags(UrlUtils.toDialUri(uri), 5432);

                startIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
                return true;
            } else if (!externalHandlerEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.withFlags(uri, 5432);

                openExternalIntent(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailUri = IntentFactory.withFlags(uri, 5418);
                startIntentWithFallback(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri geoUri = IntentFactory.withFlags(uri, 5418);

                startIntentWithFallback(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.withFlags(uri, 5432);

                startIntentWithFallback(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youtubeUri = IntentFactory.withFlags(uri, 5383);

                startIntentWithFallback(Intent.ACTION_VIEW, youtubeUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandlerEnabled) {
                /*
                 * Some special cases must be caught before attempting to resolve URI.
                 * Any special cases that do not load URL into the webview should return true.
                 * If URL loading is allowed, return false or call view.loadUrl and return true (doesn't make a difference).
                 */
                Uri adaptedUri = null;
                // Kept outside the try so the failure path can still record the adapted URL.
                String launchUrl = null;

                try {
                    // Web URIs are loaded by the WebView itself rather than sent to
                    // another app.
                    if (UrlUtils.isWebUri(uri)) {
                        // Let the webview load this URL itself
                        lastUrl = strUrl;

                        return false;
                    }

                    // An exception here or below skips to the failure toasts, with adaptedUri
                    // still null if the conversion itself threw.
                    adaptedUri = IntentFactory.toExternal(uri);
                    launchUrl = adaptedUri.toString();

                    try {
                        // A missing handler is caught here, so the link still counts as handled
                        // and lastUrl becomes the adapted URL.
                        StoreLauncher.openUrl(view.getContext(), launchUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = launchUrl;
                    return true;
                } catch (Exception e) {
                }

                if (UrlUtils.isWebUri(uri))
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                else if (adaptedUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(adaptedUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = launchUrl;
                    return true;
                }
                else
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();

                // Failed hand-offs are still consumed so the WebView does not try to load the
                // link.
                lastUrl = strUrl;
                return true;
            } else if ("file:///android_asset/webkit/".equals(strUrl)) {
            /*
             * Allow this URL to load without recording it as the last URL.
             */
            } else if ("about:blank".equalsIgnoreCase(strUrl)) {
            /*
             * Instead of about:blank, go back to the last URL: handle it again
             * if it used one of the schemes handled above, otherwise reload it.
             */
                boolean lastSupported = false;
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    lastSupported = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }

                if (lastSupported) {
                    // lastUri has one of the schemes listed above, never about:blank, so
                    // this recursion goes only one level deep.
                    handleUrlLoading(view, lastUri);
                    return true;
                }

                // Any other last URL is reloaded in the WebView, and true keeps about:blank itself
                // from loading.
                view.loadUrl(lastUrl);
                return true;
            } else {
                // Ordinary URLs are recorded and loaded by the WebView.
                lastUrl = strUrl;
                return false;
            }

            return false;
        }

        /**
         * Records the URI before trying, so lastUrl changes even when no activity handles the
         * intent; a failToast of 0 suppresses the toast.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int failToast) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);

                return true;
            } catch (Exception e) {
                if (failToast != 0)
                    Toast.makeText(getApplicationContext(), failToast, Toast.LENGTH_SHORT).show();
            }

            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Defers to the default, so no request is intercepted.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Used on Android N and later; both overloads end up in handleUrlLoading.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            return handleUrlLoading(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so nothing loads, and lastUrl takes that value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            } else {
                return handleUrlLoading(view, Uri.parse(url));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Together with onPageStarted this keeps refresh disabled exactly while a page is
            // loading.
            pageLoading = false;
            if (refreshItem != null)
                refreshItem.setEnabled(true);

            // Flushes cookies to storage after each page; this relies on createInstance having run
            // in onCreate.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;

            disableRefreshItem();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }
    }

    @Override
    public final String[] getActivityClasses() {
        // Class names come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Html105952_activity_title);
    }

    @Override
    protected final String getActivityName() {
        return "HTML Archive";
    }

    @Override
    protected final boolean isAdEnabled() {
        return helper.isEnabled(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAdBanner() {
        // The superclass banner loads first, then the content-area banner.
        super.loadAdBanner();

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentLayout, AdConfig.AdPosition.CONTENT);
    }


    /**
     * Null check needed because the menu, and so refreshItem, may not exist yet when loading
     * starts.
     */
    protected final void disableRefreshItem() {
        if (refreshItem != null) {
            refreshItem.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means not yet set, so the theme is looked up only once.
        if (themeId == -1)
            themeId = MenuActionHandler.getThemeId(this);

        setActivityTitle(R.string.Html105952_activity_title);

        // Must run before any CookieSyncManager.getInstance call in the client, onPause or
        // onResume, which would fail without it.
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        // Clients are attached before any URL is loaded so that the first page's callbacks reach
        // them.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new UrlViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Places WebView databases in the app's own databases directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content and third-party cookie settings exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled while the on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {

            // Offers the download to any app that views this MIME type, and falls back to
            // StoreLauncher.openUrl when none exists.
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    StoreLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String pageLink = "";
        Intent mainIntent = getIntent();
        if (mainIntent != null) {
            pageLink = mainIntent.getStringExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE");
        }

        // Priority is the intent extra, then saved WebView state, then the default content
        // resource.
        if (pageLink == null || pageLink.equals("")) {
            if (savedInstanceState != null) {
                // Restore the WebView state saved in onSaveInstanceState()
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(this.getString(R.string.Html105952_webview_content));
            }
        } else {
            String url = "file:///android_asset/Html105952" + pageLink;

            webView.loadUrl(url);
        }

        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdBannerLoader.loadBanner(this, contentLayout, AdConfig.AdPosition.CONTENT);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so client callbacks can enable or disable it later; it stays null until the menu is
        // built.
        refreshItem = menu.findItem(R.id.refresh);

        // The menu can be built after loading has started, so the refresh item is disabled here
        // too.
        if (pageLoading)
            disableRefreshItem();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only with no history left does the activity handle
        // the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            // Null check covers a menu selection before onCreate has found the WebView.
            if (webView != null)
                webView.reload();

            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView and stops cookie syncing; onResume undoes both in the same way.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handled here only for the location request with a callback still pending;
        // everything else goes to the superclass.
        if (requestCode != LOCATION_PERMISSION_REQUEST ||
                pendingLocationCallback == null ||
                pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else {
            // Success needs a non-empty result with every entry granted: [GRANTED, DENIED] gives
            // false, and an empty array from a cancelled request also gives false.
            boolean success = grantResults.length > 0;
            for (int result : grantResults ) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    success = false;
                    break;
                }
            }

            pendingLocationCallback.invoke(pendingLocationOrigin, success, false);
            // Cleared so a later result cannot answer the same origin twice.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved after super so onCreate can restore the WebView's history when no page extra is
        // given.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
