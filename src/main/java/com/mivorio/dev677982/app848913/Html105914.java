/*
 * Hosts a WebView screen that shows a bundled HTML page and decides, link by link, whether each
 * URL loads in the WebView or goes to another app. NavigationWebViewClient sends each navigation
 * through handleUrl and records the URL in lastUrl, so a later about:blank can replay it.
 * ChromeClient handles storage quota and location prompts; a location request waits in
 * pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult answers it. onCreate
 * must set up the WebView before the lifecycle callbacks use it: pause and resume forward to the
 * WebView and switch cookie syncing, and saved state goes through the Bundle.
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

/**
 * Activity that shows one WebView, with a refresh menu item and content ad banners.
 */
public class Html105914 extends MivorioActivity {
	/**
	 * Returning true from handleUrl keeps the WebView from loading the URL, and returning false
	 * lets it load.
	 */
	private final class NavigationWebViewClient extends WebViewClient {
		/**
		 * Last URL handled or launched; handleUrl reads it back when an about:blank navigation
		 * arrives.
		 */
		String lastUrl = "";
		
		/**
		 * Checks run in order and the first match wins. For example, a mailto link is checked
		 * before externalLinksEnabled, so it always goes to an email app.
		 */
		private boolean handleUrl(WebView view, Uri url) {
			String scheme = url.getScheme();
			String urlString = url.toString();
			// App URIs are handed to StoreLauncher. The WebView never loads them, even if
			// launching fails.
			if (UrlUtils.isAppUri(url)) {
				if (!StoreLauncher.openAppUri(Html105914.this, url)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = url.toString();
				return true;
			} else if ("tel".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_DIAL, IntentFactory.withFlags(UrlUtils.toDialUri(url), 5432), R.string.dialer_not_available);
				return true;
			} else if (!externalLinksEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				openExternalIntent(IntentFactory.withFlags(url, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.withFlags(url, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.withFlags(url, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.withFlags(url, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithFallback(android.content.Intent.ACTION_VIEW, IntentFactory.withFlags(url, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (externalLinksEnabled) {
				Uri fallbackUrl = null;
				String fallbackUrlString = null;
				try {
					// Web URIs go back to the WebView. Any other URL is turned into a fallback URI
					// and opened outside it.
					if (UrlUtils.isWebUri(url)) {
						lastUrl = urlString;
						return false;
					}

					fallbackUrl = IntentFactory.toExternal(url);

					fallbackUrlString = fallbackUrl.toString();
					try {
						StoreLauncher.openUrl(view.getContext(),  fallbackUrlString);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					// The external URL is recorded even when no app could open it.
					lastUrl = fallbackUrlString;
					return true;
				} catch (Exception e) {
					if (UrlUtils.isWebUri(url)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatDisplay(UrlUtils.getDisplayUrl(url))), Toast.LENGTH_SHORT).show();
					} else if (fallbackUrl != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(fallbackUrl)), Toast.LENGTH_SHORT).show();
						lastUrl = fallbackUrlString;
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(url)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = urlString;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(urlString)) {
				return false;
			} else if ("about:blank".equalsIgnoreCase(urlString)) {
				boolean reopenLastLink = false;

				// Handle the last link again if it was one for another app, otherwise reload it
				Uri lastLink = Uri.parse(lastUrl);
				if (lastLink != null) {
					String lastScheme = lastLink.getScheme();
					if ("mivorio".equals(lastScheme)
						|| "tel".equals(lastScheme)
						|| "mailto".equals(lastScheme)
						|| "geo".equals(lastScheme)
						|| "market".equals(lastScheme)
						|| "vnd.youtube".equals(lastScheme)
						|| "sms".equals(lastScheme)
						|| "smsto".equals(lastScheme)) {

						reopenLastLink = true;
					}
				}

				if (reopenLastLink) {
					handleUrl(view, lastLink);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;
			}

			lastUrl = urlString;
			return false;
		}

		/**
		 * Records the URL before trying it, so a failed launch is still what about:blank replays.
		 * Any exception while building or starting the intent becomes a toast and a false result.
		 */
		private boolean openExternalIntent(Uri intentUrl, String scheme) {
			lastUrl = intentUrl.toString();
			Intent intent = null;
			try {
				intent = StoreLauncher.buildIntent(intentUrl, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e1) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Builds a plain intent from the action and URI. Any exception is swallowed and reported
		 * only by the optional toast.
		 */
		private boolean launchIntentWithFallback(String action, Uri intentUrl,
				int errorMessageResId) {
			lastUrl = intentUrl.toString();
			Intent intent = null;
			try {
				intent = new Intent(action, intentUrl);

				startActivity(intent);
				return true;
			} catch (Exception e1) {
			}

			// A resource id of 0 suppresses the toast, so the failure is silent.
			if (errorMessageResId != 0) {
				Toast.makeText(getApplicationContext(), errorMessageResId, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked from loading and becomes the new lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
			return handleUrl(view, Uri.parse(url));
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Used on API 24 and higher
			return handleUrl(view, request.getUrl());
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Re-enables refresh once loading ends. onCreateOptionsMenu reads pageLoading for a
			// menu built later.
			pageLoading = false;

			if (refreshMenuItem != null) {
				refreshMenuItem.setEnabled(true);
			}
			// Writes cookies to storage after each page, using the instance created in onCreate.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set before disabling refresh, so a menu created during the load also starts
			// disabled.
			pageLoading = true;

			disableRefreshItem();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
	}

	/**
	 * Both location permissions are requested together, with request code 1, which
	 * onRequestPermissionsResult checks for.
	 */
	private static String[] LOCATION_PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size. For example, an estimate of 5,000,000 bytes gives a
			// quota of 10,000,000.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// The first false refuses location for this origin; the second false means the answer
			// is not remembered.
			if (!geolocationEnabled) {
				// Location geolocation is disabled in this app
				callback.invoke(origin, false, false);
				return;
			}

			// Check to see if we have location permission so we don't bother the user with unnecessary requests
			if (android.support.v4.content.ContextCompat.checkSelfPermission(Html105914.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.checkSelfPermission(Html105914.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				// Both permissions are already held, so the page gets location at once and no
				// dialog is shown.
				callback.invoke(origin, true, false);
				return;
			}

			// Request permission, if required

			pendingGeoCallback = callback;
			// Kept for onRequestPermissionsResult or the dialog listeners. A newer prompt
			// overwrites an older one that has not been answered.
			pendingGeoOrigin = origin;

			// An explanation dialog is shown first when the system says a rationale is due for
			// either permission.
			if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html105914.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
					android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(Html105914.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

				String message = getString(R.string.location_permission_request);
				DialogInterface.OnClickListener confirmationClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// Confirming leads to the system request, whose answer comes back
								// through onRequestPermissionsResult.
								android.support.v4.app.ActivityCompat.requestPermissions(Html105914.this, LOCATION_PERMISSIONS, 1);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// Declining refuses location at once, without asking the system.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
								break;
						}
					}
				};

				DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog counts as a refusal, so the page's request still
						// gets an answer.
						pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					}
				};

				new android.support.v7.app.AlertDialog.Builder(Html105914.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, confirmationClickListener)
						.setNegativeButton(android.R.string.cancel, confirmationClickListener)
						.setOnCancelListener(cancelListener)
						.create()
						.show();
				return;
			}

			// Show the permission request dialog.  This will call onRequestPermissionsResult when done.
			android.support.v4.app.ActivityCompat.requestPermissions(Html105914.this, LOCATION_PERMISSIONS, 1);
		}

	}

	/**
	 * Shared by every instance of this activity, because it is static.
	 */
	private static ActivityHelper adHelper = new ActivityHelper();
	/**
	 * -1 means the theme has not been looked up yet, which onCreate does once.
	 */
	int themeId = -1;
	MenuItem refreshMenuItem;
	WebView webView;
	private int savedSlot = -1;
	/**
	 * When true, handleUrl sends non-web links outside the WebView instead of letting it load
	 * them.
	 */
	private boolean externalLinksEnabled = false;
	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Filled only while a location permission request is waiting for an answer, and cleared after
	 * it is answered.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Html105914_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() {
		return adHelper.isEnabled(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public final void loadAdBanner() {
		super.loadAdBanner();

		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, adLayout, AdConfig.AdPosition.CONTENT);
	}

	protected final void disableRefreshItem() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Looks up the theme only on the first create of this instance.
		if (themeId == -1) {
			themeId = MenuActionHandler.getThemeId(this);
		}

		setActivityTitle(R.string.Html105914_activity_title);

		// Ensure CookieSyncManager has been instantiated before we access cookies
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());

		// The WebView's location support follows geolocationEnabled, which the ChromeClient also
		// checks before prompting.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new NavigationWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		// Database files go under the app's own databases folder, named from the package.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Enable mixed content for web contents (some webpages contain both http and https)

			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// Plugins are turned on only above API 7.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// All of these zoom and viewport settings follow zoomEnabled, but the on-screen zoom
		// buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is opened by an app that handles its MIME type. If none exists, the URL is
		// passed to StoreLauncher.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					StoreLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// By default, navigate to the normal start page URL unless there is saved state to restore
		String url = getString(R.string.Html105914_webview_content);
		// A fresh start loads the start page; a recreated activity restores the WebView's history
		// instead.
		boolean loadUrl = savedInstanceState == null;

		// Check if we were passed an intent extra specifying the page to open
		Intent intent = this.getIntent();
		String navigationPage = "";
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("") && isAssetPage(navigationPage)) {

			loadUrl = true;
			url = "file:///android_asset/Html105914" + navigationPage;
		}

		// Exactly one of these runs: a load or a restore of the saved WebView state.
		if (loadUrl) {
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}

		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, contentAdLayout, AdConfig.AdPosition.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		this.refreshMenuItem = menu.findItem(R.id.refresh);

		// The menu can be created after a page has started loading, so refresh is disabled
		// here as well.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key steps back through WebView history first and leaves the activity only when
		// there is no history left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// Refresh reloads the current page. It returns true even when the WebView is null.
		if (id == R.id.refresh) {

			if (webView != null) {
				webView.reload();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Prefixes the page with the asset base, parses it as a URI and rejects it if any path segment
	 * has a ".." part. For example, "/a/../b" gives the segments a, .., b and is refused.
	 */
	private static boolean isAssetPage(String page) {
		for (String segment : Uri.parse("file:///android_asset/Html105914" + page).getPathSegments()) {
			// The regex matches one backslash, so a segment such as "x\..\y" splits into x, .., y
			// and is rejected too.
			for (String part : segment.split("\\\\", -1)) {
				if ("..".equals(part)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Calls a public no-argument WebView method by name. If the method cannot be found or called,
	 * nothing happens, and nothing happens when the WebView is null.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {

			try {
				// getMethod looks up a public method of that name taking no parameters.
				java.lang.reflect.Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The WebView is paused after the activity, and cookie syncing stops with it.
		invokeWebViewMethod("onPause");

		// Stop syncing cookies while paused
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes, or when no location request is waiting, go to the
		// superclass.
		if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// The result is true only if there is at least one result and every result is granted. For
		// example, [GRANTED, DENIED] gives false, and an empty array gives false.
		boolean granted = false;
		if (grantResults.length > 0) {
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					granted = false;
					break;
				}
				granted = true;
			}
		}

		// The origin gets its answer once, then the pending state is cleared so a later result
		// cannot answer it again.
		pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	protected void onResume() {

		super.onResume();

		invokeWebViewMethod("onResume");

		// Enable syncing of cookies so they are persisted appropriately
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's state, which onCreate restores when it receives a saved Bundle.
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
