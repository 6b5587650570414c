/*
 * Shows bundled HTML pages in a WebView, or a page named by an intent extra, and hands links with
 * non-web schemes to other apps. onCreate sets up the WebView and attaches PageClient, which
 * routes URLs and tracks loading, and ChromeClient, which handles storage quota and geolocation
 * prompts. It then picks the start page from the intent extra, the saved state or a string
 * resource. The activity and PageClient share pageLoading and refreshItem, so refresh stays
 * disabled during a load whichever of onPageStarted and onCreateOptionsMenu runs first. A
 * geolocation prompt waits in pendingLocationCallback and pendingLocationOrigin until
 * onRequestPermissionsResult answers request code 1.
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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html105951 extends MivorioActivity  {
    WebView webView;
    MenuItem refreshItem;

    /**
     * -1 means no theme is resolved yet; onCreate fills it from MenuActionHandler only while it is
     * still -1.
     */
    int theme = -1;
    private int lastRequestCode = -1;
    /**
     * When true, sms and smsto links skip their own branch in handleUrlOverride, and every URI
     * that no earlier branch takes goes through the custom-scheme branch.
     */
    private boolean customSchemeMode = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so a menu
     * built during a load starts with refresh disabled.
     */
    private boolean pageLoading = false;

    /**
     * Both permissions are always requested together under request code 1, the only code
     * onRequestPermissionsResult handles itself.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Gates both the WebView geolocation setting in onCreate and the prompt handling in
     * ChromeClient; while false, every origin's request is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives all five zoom and viewport settings in onCreate, so they switch on or off
     * together.
     */
    private boolean zoomEnabled = true;
    /**
     * Filled only when a site asks for location and the runtime permissions are missing;
     * onRequestPermissionsResult invokes it and then clears both pending fields.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    private static MivorioActivity.ActivityHelper accessChecker = new MivorioActivity.ActivityHelper();

    @Override
    protected final String getActivityName() {
        return "HTML Archive";
    }
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html105951_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        // Ads show only when the shared helper reports the key "none" as enabled for this
        // activity.
        return accessChecker.isEnabled(this, "none");
    }

    // Calls a no-argument WebView method by name, ignoring any failure.
    private void callWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included; if the method is
                // absent, the call is skipped silently.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }

    // Returns false if any segment of the URL's path steps up to a parent folder.
    private static boolean staysInAssetFolder(String url) {
        for (String segment : Uri.parse(url).getPathSegments()) {
            // The Java literal "[\\\\/]" becomes the regex [\\/], which matches a backslash or a
            // forward slash.
            for (String part : segment.split("[\\\\/]")) {
                if ("..".equals(part.trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public final void loadAdBanner() {
        super.loadAdBanner();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPosition.BOTTOM);

    }

    /**
     * The null check is needed because a page can start loading before the options menu exists;
     * onCreateOptionsMenu applies the same state later through pageLoading.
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
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (theme == -1) {
            // Resolved once, so a theme already set before onCreate is kept.
            theme = MenuActionHandler.getThemeId(this);
        }
        setActivityTitle(R.string.Html105951_activity_title);
        // Creates the singleton that onPause, onResume and onPageFinished later get through
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Stays off unless geolocationEnabled is set; ChromeClient denies prompts in that case
        // anyway.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web database files go under this app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // On API 21 and up, pages may mix secure and insecure content in compatibility mode, and
        // third-party cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Built-in zoom stays usable by gesture while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is handed to any app that can view the URL with its MIME type; if none
        // exists, StoreLauncher.openUrl receives the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    StoreLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        String startUrl = "";
        Intent intent = getIntent();
        if (intent != null) {
            startUrl = intent.getStringExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE");
        }
        if (startUrl != null && !startUrl.equals("")) {
            startUrl = "file:///android_asset/Html105951" + startUrl;
            // A path that climbs out with ".." is refused, and the default content page loads
            // instead.
            if (staysInAssetFolder(startUrl)) {
                webView.loadUrl(startUrl);
            } else {
                webView.loadUrl(getString(R.string.Html105951_webview_content));
            }

        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html105951_webview_content));
        }
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPosition.BOTTOM);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept so PageClient can enable and disable refresh as loads start and finish.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            disableRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back walks the WebView history first; only when there is none does the key reach the
        // activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                }
                return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's work through reflection and stops cookie syncing until onResume
        // starts it again.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback and origin is handled here; all other results
        // go to the superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            boolean permissionGranted = false;
            // An empty result array, as from an interrupted request, counts as denial, and every
            // entry must be granted: [GRANTED, DENIED] gives false.
            if (grantResults.length > 0) {
                permissionGranted = true;
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
            }
            // The final false tells WebView not to retain the decision, so the origin is asked
            // again next time.
            pendingLocationCallback.invoke(pendingLocationOrigin, permissionGranted, false);
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onCreate so back history survives recreation when no start
        // extra is given.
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

    private final class PageClient extends WebViewClient {
        /**
         * The last URL that was loaded or handed off; the about:blank branch uses it to reload or
         * re-dispatch.
         */
        String currentUrl = "";

        private PageClient() {

        }

        /**
         * Records the URI before launching; if no app can take it, a toast shows and false is
         * returned, though the sms caller ignores the result.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            currentUrl = uri.toString();
            try {
                Intent intent = StoreLauncher.buildIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returning true stops the WebView from loading the URI, and false lets it load. App URIs
         * are checked first, then fixed schemes, then custom-scheme mode, then special pages;
         * anything else loads normally and is recorded in currentUrl.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UrlUtils.isAppUri(uri)) {
                // The link is consumed even when no app opens it; the toast names the URI in
                // display form.
                if (!StoreLauncher.openAppUri(Html105951.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                currentUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Turns the tel URI into a dial URI and opens the dialer; if no dialer exists,
                // only a toast shows and the page stays.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.withFlags(UrlUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!customSchemeMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(IntentFactory.withFlags(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (customSchemeMode) {
                Uri customUri = null;
                try {
                    if (UrlUtils.isWebUri(uri)) {
                        currentUrl = url;
                        return false;
                    }
                    customUri = IntentFactory.toExternal(uri);
                    url = customUri.toString();
                    try {
                        StoreLauncher.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException ex2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = url;
                    return true;

                } catch (Exception ex3) {
                    if (UrlUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatDisplay(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if (customUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(customUri)), Toast.LENGTH_SHORT).show();
                        currentUrl = url;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    }
                    currentUrl = url;
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri pageUri = Uri.parse(currentUrl);
                boolean isSchemePreviouslyLaunched = false;
                if (pageUri != null) {
                    String lastScheme = pageUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                    		|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) 
                    		|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        isSchemePreviouslyLaunched = true;
                    }
                }
                if (isSchemePreviouslyLaunched) {
                    handleUrlOverride(view, pageUri);
                    return true;
                }
                view.loadUrl(currentUrl);
                return true;
            } else {
                currentUrl = url;
                return false;
            }
        }

        /**
         * Records the URI first so a following about:blank can find it; an errorMessage of 0
         * suppresses the toast on failure.
         */
        private boolean launchIntent(String intentAction, Uri uri, int errorMessage) {
            currentUrl = uri.toString();
            try {
                Intent intent = new Intent(intentAction, uri);
                startActivity(intent);
                return true;
            } catch (Exception ex) {
                if (errorMessage != 0) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Re-enables refresh and flushes cookies to storage once the page is done.
            pageLoading = false;
            if (refreshItem != null) {
                refreshItem.setEnabled(true);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Refresh is disabled for the whole load so a reload cannot be issued mid-load.
            pageLoading = true;
            disableRefreshItem();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest (WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * API 24 and later route through this overload with the request's Uri; older versions use
         * the String overload below.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlOverride(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and recorded as is, so the WebView never tries to
            // load it.
            if (url == null || url.equals("")) {
                currentUrl = url;
                return true;
            }
            return handleUrlOverride(view, Uri.parse(url));
        }
    }

    private final class ChromeClient extends WebChromeClient {
        private ChromeClient() {

        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimated size, for example an estimate of 5 MB gives a 10 MB
            // quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // With both permissions already held, the origin is allowed at once without
                // retaining the choice; otherwise the callback waits until the user answers.
                if ((ContextCompat.checkSelfPermission(Html105951.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(Html105951.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;

                    // When the system asks for a rationale, a dialog explains first. Otherwise the
                    // permission request is made directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html105951.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html105951.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String message = getString(R.string.location_permission_request);
                        // Cancel denies the origin, while OK starts the permission request, whose
                        // answer arrives in onRequestPermissionsResult.
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: // cancel
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE: // okay
                                        ActivityCompat.requestPermissions(Html105951.this, locationPermissions, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog with back or an outside tap counts as a denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html105951.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, onClickListener)
                            .setNegativeButton(android.R.string.cancel, onClickListener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();

                    } else {
                        ActivityCompat.requestPermissions(Html105951.this, locationPermissions, 1);
                    }
                }
            } else {
                // Geolocation is off for this activity, so every origin is refused.
                callback.invoke(origin, false, false);
            }
        }
    }
}
