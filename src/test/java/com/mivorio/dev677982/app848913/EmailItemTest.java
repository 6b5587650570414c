/*
 * Opens the e-mail item through its app link from the dashboard and checks the ACTION_SENDTO
 * intent it starts: address, subject and text. A second test checks that when no app can take that
 * intent, nothing is started and a toast explains why.
 */
package com.mivorio.dev677982.app848913;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmailItemTest {
  private final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();

  @Test
  public void writesTheMailInAMailApp() {
    // Email28515 is not an activity, so openAppUri creates it and calls its runIntent with the
    // dashboard.
    StoreLauncher.openAppUri(dashboard, Uri.parse("mivorio://Email28515"));
    Intent mail = shadowOf(dashboard).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    // The data string carries the @ encoded as %40, as Uri.fromParts encodes its parts. The
    // scheme-specific part decodes it back to the plain address.
    assertEquals("mailto:contact%40example.com", mail.getDataString());
    assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
    assertEquals("Question about the library", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Hello,", mail.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void withoutAMailAppItSaysSo() {
    // With checkActivities(true), startActivity throws ActivityNotFoundException for any intent no
    // registered activity resolves. That is the branch that shows the toast.
    shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
    StoreLauncher.openAppUri(dashboard, Uri.parse("mivorio://Email28515"));
    assertNull(shadowOf(dashboard).getNextStartedActivity());
    assertEquals("No e-mail app is configured", ShadowToast.getTextOfLatestToast());
  }
}
