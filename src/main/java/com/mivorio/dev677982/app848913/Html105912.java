/*
 * An activity that shows HTML content in a WebView and places an ad banner in its content layout.
 * The page is an asset named by an intent extra, otherwise the saved WebView state, otherwise a
 * default URL from resources. Its WebViewClient sends each navigation through handleUrl, which
 * opens dial, mail, map, store, SMS and other non-web links in external apps through intents, and
 * lets the WebView load ordinary URLs itself. Its WebChromeClient answers geolocation prompts,
 * keeping the callback and origin in fields until the permission result or the rationale dialog
 * settles them. The pageLoading flag and refreshItem are shared by the page callbacks and the
 * options menu, so refresh stays disabled while a page loads.
 */
package com.mivorio.dev677982.app848913;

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

import com.mivorio.dev677982.app848913.AdConfig.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html105912 extends MivorioActivity {
	/**
	 * Static, so all instances share one helper; isAdEnabled asks it with the key "none".
	 */
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
	
	@Override
	public final String [] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityName() {
		return "HTML Archive";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Html105912_activity_title);
	}

	@Override
	protected final boolean isAdEnabled() { return helper.isEnabled(this, "none"); }
	
	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.webview_main);
	}
	
	@Override
	public final void loadAdBanner() {
		super.loadAdBanner();
		// After the base class's banner work, the content-position banner goes into the
		// contentAdLayout container.
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout, AdPosition.CONTENT);
	}
	/**
	 * refreshItem is null until onCreateOptionsMenu inflates the menu, so onPageStarted can call
	 * this earlier without effect; the menu code then checks pageLoading itself.
	 */
	protected final void disableRefreshItem() {
		if (refreshItem != null) {
			refreshItem.setEnabled(false);
		}
	}
	/**
	 * -1 means not yet resolved; onCreate fills it from MenuActionHandler.
	 */
	int themeId = -1;
	MenuItem refreshItem;
	WebView webView;
	private int savedPosition = -1;

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (themeId == -1) {
			themeId = MenuActionHandler.getThemeId(this);
		}
		
		setActivityTitle(R.string.Html105912_activity_title);
		
		// The cookie sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// geolocationEnabled is false as declared, so this stays off and ChromeClient denies
		// location prompts.
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new UrlWebViewClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// Mixed-content mode and third-party cookie acceptance are only available from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if( Build.VERSION.SDK_INT>Build.VERSION_CODES.ECLAIR_MR1){
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// zoomEnabled drives all four zoom and viewport settings together; on-screen zoom buttons
		// stay hidden while pinch zoom follows the flag.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		
		// A download is handed to any app that can view the URL with its reported MIME type; if
		// none exists, StoreLauncher.openUrl gets the URL instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart( String url, String userAgent, String contentDisposition, String mimetype, long contentLength){
		        Intent i = new Intent(Intent.ACTION_VIEW);
		        i.setDataAndType(Uri.parse(url), mimetype);
		        try {
		        	Html105912.this.startActivity(i);
		        } catch (ActivityNotFoundException e) {
		        	StoreLauncher.openUrl(webView.getContext(), url);
		        }
			}
		}); 
		
        // getStringExtra returns null when the extra is absent, so both null and "" must be
        // handled below.
        String page = "";
        Intent i = getIntent();
        if (i != null)
        {
        	page = i.getStringExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE");
        }
		if (page != null && !page.equals("")) {
			String url = "file:///android_asset/Html105912"+page;
			webView.loadUrl(url);
		} 
        else 
        {
        	if (savedInstanceState != null)
        	{
        		webView.restoreState(savedInstanceState);
        	}
        	else
        	{ 
        		webView.loadUrl(getString(R.string.Html105912_webview_content));
        	}
        }
		
		
		LinearLayout layout = findViewById(R.id.contentAdLayout);
		AdBannerLoader.loadBanner(this, layout, AdPosition.CONTENT);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menuArg) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menuArg);
		
		// The menu can be built after a page has started loading, so pageLoading decides whether
		// refresh starts disabled.
		refreshItem = menuArg.findItem(R.id.refresh);
		if (pageLoading) {
			disableRefreshItem();
		}
		
		return super.onCreateOptionsMenu(menuArg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when it cannot go back does the key reach
		// the base class and close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} 
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
        case R.id.refresh:
    		// The item is consumed even when there is no WebView to reload.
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
		// Called by name through reflection, so a WebView lacking the method at this API level is
		// silently skipped.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// handled stays false for other request codes, or when no prompt is pending, so the base
		// class still sees those results.
		boolean handled = false;
		if (requestCode == ACCESS_LOCATION) {
			if (geoCallback != null && geoOrigin != null) {
				boolean allowed = false;
				// An empty result array, as from an interrupted request, counts as denied;
				// otherwise every entry must be granted, e.g. {GRANTED, DENIED} gives false.
				if (grantResults.length > 0) {
					allowed = true;
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							allowed = false;
							break;
						}
					}
				}
				
				// Passing retain=false means the page is asked again next time. Clearing the
				// fields afterwards ensures each stored callback is answered once.
				geoCallback.invoke(geoOrigin, allowed, false);
				
				geoCallback = null;
				geoOrigin = null;
				handled = true;
			}
		}
		
		if (!handled) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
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

	/**
	 * While false, SMS links go through openExternalUri and the in-app conversion block of
	 * handleUrl is skipped.
	 */
	private boolean handleSchemesInApp = false;
	private boolean pageLoading = false;

	

	/**
	 * Request code matched in onRequestPermissionsResult to find answers for a pending geolocation
	 * prompt.
	 */
	private final static int ACCESS_LOCATION = 1;
	private static String [] locationPermissions = new String [] {android.Manifest.permission.ACCESS_FINE_LOCATION,
																android.Manifest.permission.ACCESS_COARSE_LOCATION};
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
				//If there is no this method in api lever, just ignore it
			} catch (IllegalAccessException e) {
				//Ignore failures of the reflective call
			} catch (InvocationTargetException e) {
				//Ignore failures of the reflective call
			}
		}
	}
	private final class ChromeClient extends WebChromeClient {

	    public void onExceededDatabaseQuota(String url,
	            String databaseIdentifier, long currentQuota,
	            long estimatedSize, long totalUsedQuota,
	            WebStorage.QuotaUpdater quotaUpdater) {

	        // The new quota is twice the estimated size, e.g. an estimate of 5 MB yields 10 MB.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	    }
    
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// perm becomes true only when both fine and coarse location are already granted.
			boolean perm = false;
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html105912.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {	    				
	    			if (ContextCompat.checkSelfPermission(Html105912.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
	    				perm  = true;
	    			}
				}
				if (perm) {
					callback.invoke(origin, true, false);
				}
				else {
					// Kept so the asynchronous permission result or dialog buttons can answer this
					// prompt later.
					geoCallback = callback;
					geoOrigin = origin;
					// With no rationale due for either permission, the system request runs at
					// once. Otherwise a dialog explains first: OK repeats the request, while
					// Cancel or dismissing it denies the origin.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html105912.this, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(Html105912.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Html105912.this, locationPermissions, ACCESS_LOCATION);
					}
					else {
			    		String rationale = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								switch (i) {
									case DialogInterface.BUTTON_NEGATIVE:
							    		geoCallback.invoke(geoOrigin, false, false);
							    		break;
							    		
					    			case DialogInterface.BUTTON_POSITIVE:
					    				ActivityCompat.requestPermissions(Html105912.this, locationPermissions, ACCESS_LOCATION);
					    				break;
								}
							}
						};
			    		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			    			public void onCancel(DialogInterface dialogInterface) {
			    				geoCallback.invoke(geoOrigin, false, false);
			    			}
			    		};
			    		new AlertDialog.Builder(Html105912.this).setMessage(rationale)
			    				.setPositiveButton(android.R.string.ok, listener)
			    				.setNegativeButton(android.R.string.cancel, listener)
			    				.setOnCancelListener(cancelListener)
			    				.create().show();
					}
				}
			}
			else {
				// With geolocation off, the origin is denied immediately and nothing is stored.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	private final class UrlWebViewClient extends WebViewClient {

		/**
		 * Last URL that was handled or let through; the about:blank branch of handleUrl uses it to
		 * recover.
		 */
		String lastUrl = "";

		/**
		 * Returns whether an activity started; a failResource of 0 suppresses the failure toast.
		 */
		private boolean openIntent(String prefix, Uri uri, int failResource) {
			lastUrl = uri.toString();

			try {
				Intent i = new Intent(prefix, uri);
				startActivity(i);
				return true;
			}
			catch (Exception e) {
				if (failResource != 0) {
					Toast.makeText(getApplicationContext(), failResource, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Unlike openIntent, the intent is built by StoreLauncher.buildIntent from the URI and its
		 * scheme, and failure always shows the generic no-app toast.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = StoreLauncher.buildIntent(uri, scheme);
				startActivity(intent);
				return true;
			}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Returns true when the navigation is consumed here and false to let the WebView load it.
		 * Checks run in order: app URIs, tel, SMS when not handled in app, mailto, geo, market,
		 * the video scheme, in-app conversion, the webkit asset page, about:blank, then plain
		 * loading.
		 */
		private boolean handleUrl(WebView view, Uri uriArg) {
			String scheme = uriArg.getScheme();
			String url = uriArg.toString();
			if (UrlUtils.isAppUri(uriArg)) {
				
				if (!StoreLauncher.openAppUri(Html105912.this, uriArg)) {
					
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uriArg)), Toast.LENGTH_SHORT).show();
				}
				// Recorded even when opening failed, so a following about:blank retries this link.
				lastUrl = uriArg.toString();		
				return true;
			}
			
			if ("tel".equals(scheme))
			{
				// The tel URI is turned into dial form; true is returned whatever openIntent
				// reports, so the WebView never tries to load it.
				openIntent(Intent.ACTION_DIAL, IntentFactory.withFlags(UrlUtils.toDialUri(uriArg), 5432), R.string.dialer_not_available);
				return true;
			}
			
			if (!handleSchemesInApp) {
				if ("sms".equals(scheme) || "smsto".equals(scheme)) {
					openExternalUri(IntentFactory.withFlags(uriArg, 5432), scheme);
					return true;
				}
			}
			
			if ("mailto".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uriArg, 5418), R.string.no_email_clients_configured);
				return true;
			}

			if ("geo".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uriArg, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}

			if ("market".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uriArg, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}			
			
			if ("vnd.youtube".equals(scheme)) {
				openIntent(Intent.ACTION_VIEW, IntentFactory.withFlags(uriArg, 5383), R.string.no_app_found_to_open_url);
				return true;
			}

			// In this mode web URIs load in the WebView, and other schemes are converted by
			// IntentFactory.toExternal and opened outside.
			if (handleSchemesInApp) {
				Uri newUri = null;
				String newUrl = null;
				try {
					if (UrlUtils.isWebUri(uriArg)) {
						lastUrl = url;
						return false;
					}
					newUri = IntentFactory.toExternal(uriArg);
					newUrl = newUri.toString();
					try {
						StoreLauncher.openUrl(view.getContext(), newUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = newUrl;
					return true;
				}
				catch (Exception e) {
					
					// The failure toast names the most specific URL known: the formatted web URI,
					// else the converted URI, else the original.
					if (UrlUtils.isWebUri(uriArg)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.formatDisplay(UrlUtils.getDisplayUrl(uriArg))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					}			
					
					if (newUri != null ) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
						lastUrl = newUrl;
						return true;
					}
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(uriArg)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;				
				}
			}
			
			// This exact asset URL loads in the WebView without updating lastUrl.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}

			// A blank page after an external scheme link: handle that link again or reload the last page
			if ("about:blank".equalsIgnoreCase(url)) {
				boolean handle = false;
				Uri lastUri = Uri.parse(lastUrl);
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					// These are the schemes the branches above open outside the WebView.
					// Re-handling one relaunches that app, and the recursion ends because those
					// schemes never reach this branch.
					if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) ||
						"mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
						"market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
						"sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						handle = true;
					}
				}
				if (handle) {
					handleUrl(view, lastUri);
				}
				else {
					view.loadUrl(lastUrl);
				}
				return true;
			}
			
			// Default: record the URL and let the WebView load it.
			lastUrl = url;
			return false;			
		}
		
		public final void onLoadResource(WebView view, String url) {
		}

		/**
		 * Ends the loading state set in onPageStarted, re-enables refresh and flushes cookies to
		 * storage.
		 */
		public final void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				refreshItem.setEnabled(true);
			}
			CookieSyncManager.getInstance().sync();
		}
		
		/**
		 * Paired with onPageFinished; refresh stays disabled until the page finishes.
		 */
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			pageLoading = true;
			disableRefreshItem();
		}
		
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		@TargetApi(Build.VERSION_CODES.N)
	    @Override
	    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// API 24 and later supply a parsed Uri, which goes straight to handleUrl.
			return handleUrl(view, request.getUrl());
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String urlArg) {
			// A null or empty URL is consumed without loading and recorded as lastUrl; anything
			// else is parsed and routed through handleUrl.
			if (!(urlArg == null || urlArg.equals(""))) {
				Uri uri = Uri.parse(urlArg);
				return handleUrl(view, uri);
			}
			else {
				lastUrl = urlArg;
				return true;
			}
		}
	}
}
