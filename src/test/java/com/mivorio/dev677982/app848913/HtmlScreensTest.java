/*
 * Runs each HTML archive screen through one set of tests. Each screen is paired with another
 * screen that its app links point at. Each test opens the screen, optionally with a navigation
 * page extra, then drives its WebView client, chrome client and download listener through
 * Robolectric shadows. It then reads the intent the screen started or the toast it showed. Links
 * go through follow, which builds a main-frame GET request and returns whether the client took the
 * link away from the WebView.
 */
package com.mivorio.dev677982.app848913;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each archive screen has its own copy of the link rules, so each is run through all of them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlScreensTest {
  /**
   * This is the extra key that openAppUri puts the link's path under when it starts an activity
   * item.
   */
  private static final String PAGE = "com.mivorio.dev677982.app848913.NAVIGATION_PAGE";

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> screens() {
    // Each row is the screen under test followed by the item its mivorio links name. The last row
    // points back to the first, so every screen is also a link target.
    return Arrays.asList(new Object[][] {
        {"Html105912", "Html105914"}, {"Html105914", "Html105951"}, {"Html105951", "Html105952"}, {"Html105952", "Html105912"}});
  }

  private final String name;
  private final String other;
  private final Class<? extends Activity> screenClass;
  private ActivityController<? extends Activity> controller;
  private Activity screen;
  private WebView webView;

  public HtmlScreensTest(String name, String other) throws ClassNotFoundException {
    this.name = name;
    this.other = other;
    // The screen class is loaded by its simple name within the app package. A name in the table
    // that has no class fails in the constructor, before any test runs.
    screenClass = Class.forName("com.mivorio.dev677982.app848913." + name).asSubclass(Activity.class);
  }

  private void open(Intent intent) {
    // A null intent builds the activity with a default intent, so no navigation page extra is
    // present.
    controller = Robolectric.buildActivity(screenClass, intent).setup();
    screen = controller.get();
    webView = (WebView) screen.findViewById(R.id.webView1);
  }

  private String start() {
    return "file:///android_asset/" + name + "/index.html";
  }

  private ShadowWebView web() {
    return shadowOf(webView);
  }

  /**
   * False means the WebView loads the link itself. True means the screen dealt with it by starting
   * another app or item, or by showing a toast.
   */
  private boolean follow(final String url) {
    return web().getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    });
  }

  private Intent started() {
    return shadowOf(screen).getNextStartedActivity();
  }

  private static void onlyThisAppsActivities() {
    // After this call, only activities registered with the package manager resolve, so starting
    // anything else throws and the screen's failure path runs.
    shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
  }

  @Test
  public void opensItsTitleAndStartPage() throws Exception {
    open(null);
    // The title string is looked up by the name NAME_activity_title, so each screen needs a string
    // resource of that form.
    assertEquals(screen.getString(screen.getResources().getIdentifier(name + "_activity_title", "string", screen.getPackageName())), screen.getTitle());
    assertEquals(start(), web().getLastLoadedUrl());
    // The start page must exist as an asset and must not be empty. read returns -1 on an empty
    // stream, which fails the check.
    try (InputStream page = screen.getAssets().open(name + "/index.html")) {
      assertTrue(page.read() > 0);
    }
  }

  @Test
  public void navigationPageExtraOpensThatPage() {
    // The extra's path is joined to the screen's asset folder, so /page2.html loads the page2.html
    // beside index.html.
    open(new Intent().putExtra(PAGE, "/page2.html"));
    assertEquals("file:///android_asset/" + name + "/page2.html", web().getLastLoadedUrl());
  }

  @Test
  public void linksGoToTheWebViewOrToTheAppForTheirScheme() {
    open(null);
    // Pages of the archive and web links stay in the WebView, so nothing is started for them.
    assertFalse(follow("file:///android_asset/" + name + "/page2.html"));
    assertFalse(follow("https://www.example.com/"));
    assertNull(started());

    // Each link must leave the WebView and start an intent with the listed action, keeping the
    // link's scheme-specific part. tel: goes to the dialer with ACTION_DIAL, and the others use
    // ACTION_VIEW.
    String[][] external = {
        {"tel:+15550100", Intent.ACTION_DIAL}, {"mailto:contact@example.com", Intent.ACTION_VIEW},
        {"geo:0,0?q=Library", Intent.ACTION_VIEW}, {"market://details?id=x.y", Intent.ACTION_VIEW},
        {"vnd.youtube:abc", Intent.ACTION_VIEW}};
    for (String[] link : external) {
      assertTrue(link[0], follow(link[0]));
      Intent intent = started();
      assertEquals(link[1], intent.getAction());
      assertEquals(Uri.parse(link[0]).getSchemeSpecificPart(), intent.getData().getSchemeSpecificPart());
    }

    // The sms link is split at the ?: the number becomes a SENDTO Uri, and the body parameter,
    // decoded from Hello%20there to Hello there, becomes the sms_body extra.
    assertTrue(follow("sms:+15550100?body=Hello%20there"));
    Intent sms = started();
    assertEquals(Intent.ACTION_SENDTO, sms.getAction());
    assertEquals("+15550100", sms.getData().getSchemeSpecificPart());
    assertEquals("Hello there", sms.getStringExtra("sms_body"));
  }

  @Test
  public void linksWithNoAppToTakeThemToastWhy() {
    open(null);
    // From here no outside app resolves, so each link still returns true but shows the toast for
    // its scheme. Schemes without their own message, such as vnd.youtube: and smsto:, share the
    // generic one.
    onlyThisAppsActivities();
    String[][] failing = {
        {"tel:1", "No dialer is available"}, {"mailto:a@b.c", "No e-mail app is configured"},
        {"geo:0,0", "No app found to open the map location"}, {"market://details?id=x", "No app found to open the store link"},
        {"vnd.youtube:abc", "No app found to open the link"}, {"smsto:1", "No app found to open the link"}};
    for (String[] link : failing) {
      assertTrue(follow(link[0]));
      assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void appLinksOpenAnotherItemOrToastWhenThereIsNone() {
    open(null);
    // The app link leaves the WebView and starts the other screen, with the link's path passed as
    // its navigation page.
    assertTrue(follow("mivorio://" + other + "/page2.html"));
    Intent item = started();
    assertEquals("com.mivorio.dev677982.app848913." + other, item.getComponent().getClassName());
    assertEquals("/page2.html", item.getStringExtra(PAGE));

    // A host that is not in the item array makes openAppUri return false. Nothing starts, and the
    // toast repeats the whole link.
    assertTrue(follow("mivorio://Nothing/page2.html"));
    assertNull(started());
    assertEquals("Failed to open mivorio://Nothing/page2.html", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void blankPageReplaysTheLastLink() {
    open(null);
    follow("tel:+15550100");
    // This call drains the first dial intent, so the next read sees only the one replayed by
    // about:blank.
    started();
    // about:blank repeats the most recent link: after a tel: link it dials again, and after an
    // archive page it loads that page again.
    assertTrue(follow("about:blank"));
    assertEquals(Intent.ACTION_DIAL, started().getAction());

    String page = "file:///android_asset/" + name + "/page2.html";
    follow(page);
    assertTrue(follow("about:blank"));
    assertEquals(page, web().getLastLoadedUrl());
  }

  @Test
  public void refreshIsOffWhileAPageLoadsAndReloads() {
    open(null);
    RoboMenu menu = new RoboMenu(screen);
    // The menu is built first through onCreateOptionsMenu so the refresh item exists to be
    // checked.
    screen.onCreateOptionsMenu(menu);
    MenuItem refresh = menu.findItem(R.id.refresh);
    WebViewClient client = web().getWebViewClient();
    // onPageStarted turns refresh off while a page loads, and onPageFinished turns it back on.
    client.onPageStarted(webView, start(), null);
    assertFalse(refresh.isEnabled());
    client.onPageFinished(webView, start());
    assertTrue(refresh.isEnabled());
    assertTrue(screen.onOptionsItemSelected(refresh));
    // Selecting refresh must reload the WebView exactly once.
    assertEquals(1, web().getReloadInvocations());
  }

  @Test
  public void backWalksTheHistoryFirst() {
    open(null);
    // With history to go back to, Back goes back in the WebView, and onKeyDown reports the key as
    // handled.
    web().setCanGoBack(true);
    assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertEquals(1, web().getGoBackInvocations());
  }

  @Test
  public void downloadsGoToAViewerElseToTheBrowser() {
    open(null);
    // Activities are not checked yet, so the first try is accepted: a view intent that carries the
    // download's MIME type.
    web().getDownloadListener().onDownloadStart("https://example.com/a.zip", "", "", "application/zip", 1);
    assertEquals("application/zip", started().getType());

    // Once only registered activities resolve, the typed intent fails. The screen then falls back
    // to a plain view of the URL with no type, which the registered https browser takes.
    onlyThisAppsActivities();
    IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
    browser.addCategory(Intent.CATEGORY_DEFAULT);
    browser.addDataScheme("https");
    ComponentName browserName = new ComponentName("org.example.browser", "org.example.browser.Browser");
    shadowOf(screen.getPackageManager()).addActivityIfNotPresent(browserName);
    shadowOf(screen.getPackageManager()).addIntentFilterForActivity(browserName, browser);
    web().getDownloadListener().onDownloadStart("https://example.com/a.zip", "", "", "application/zip", 1);
    Intent opened = started();
    assertEquals("https://example.com/a.zip", opened.getDataString());
    assertNull(opened.getType());
  }

  @Test
  public void locationRequestsAreRefused() {
    open(null);
    final Object[] answer = new Object[2];
    // The chrome client answers the geolocation prompt straight away, passing the origin back and
    // denying it. The retain flag is not checked.
    web().getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", new GeolocationPermissions.Callback() {
      public void invoke(String origin, boolean allow, boolean retain) {
        answer[0] = origin;
        answer[1] = allow;
      }
    });
    assertEquals("https://example.com", answer[0]);
    assertEquals(false, answer[1]);
  }

  @Test
  public void recreationRestoresTheVisitedPage() {
    open(null);
    String page = "file:///android_asset/" + name + "/page2.html";
    // The pushed entry becomes the WebView's current URL. After recreate, the new WebView must
    // both report and load that page instead of the start page.
    web().pushEntryToHistory(page);
    controller.recreate();
    WebView restored = (WebView) controller.get().findViewById(R.id.webView1);
    assertEquals(page, restored.getUrl());
    assertEquals(page, shadowOf(restored).getLastLoadedUrl());
  }
}
