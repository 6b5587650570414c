/*
 * Checks that a navigation page which climbs out of a screen's asset folder with .. is refused, so
 * the screen loads its own start page instead.
 */
package com.mivorio.dev677982.app848913;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationPageCheckTest {
  @Test
  public void pagesOutsideTheArchiveFallBackToTheStartPage() {
    for (Class<? extends Activity> screen : java.util.Arrays.asList(Html105914.class, Html105951.class)) {
      // From Html105914 this path would lead to Html105912's start page. The expected load is the
      // screen's own index.html, which shows the path was not followed.
      Intent intent = new Intent().putExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE", "/../Html105912/index.html");
      Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
      WebView webView = (WebView) activity.findViewById(R.id.webView1);
      assertEquals("file:///android_asset/" + screen.getSimpleName() + "/index.html", shadowOf(webView).getLastLoadedUrl());
    }
  }
}
