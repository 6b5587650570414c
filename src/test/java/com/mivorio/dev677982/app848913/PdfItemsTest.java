/*
 * Opens each PDF item through its mivorio link from a fresh dashboard and checks each branch. With
 * a PDF viewer installed, the item copies its asset into the files folder and starts the viewer
 * with a readable FileProvider content Uri. With none installed, it addresses the reader's package
 * directly. When even that cannot start, it shows a prompt: the positive button opens the device's
 * store link and the negative button closes it. A last test calls the copy method by reflection
 * with an asset that does not exist.
 */
package com.mivorio.dev677982.app848913;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The PDF items come in six separately written forms; one of each is run through every branch. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PdfItemsTest {
  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> items() {
    return Arrays.asList(new Object[][] {{"Pdf53583"}, {"Pdf53598"}, {"Pdf53605"}, {"Pdf53609"}, {"Pdf53613"}, {"Pdf53617"}});
  }

  private final String name;
  private final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();

  public PdfItemsTest(String name) {
    this.name = name;
  }

  /** FileProvider keeps its roots across tests, while each test has its own files folder. */
  @Before
  public void forgetFileProviderRoots() {
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
  }

  private Intent open() {
    // openAppUri must find the item. Idling the main looper runs any work queued on the main
    // thread before the started intent, or null, is read.
    assertTrue(StoreLauncher.openAppUri(dashboard, Uri.parse("mivorio://" + name)));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(dashboard).getNextStartedActivity();
  }

  private void install(String component, IntentFilter filter) {
    // The DEFAULT category is needed because startActivity adds it to implicit intents, which then
    // only match filters that list it.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    ComponentName componentName = new ComponentName("org.example", component);
    shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(componentName);
    shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(componentName, filter);
  }

  private static IntentFilter viewing(String... schemes) {
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    for (String scheme : schemes) {
      filter.addDataScheme(scheme);
    }
    return filter;
  }

  private static byte[] read(InputStream in) throws IOException {
    try (InputStream stream = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      // The loop copies until read returns -1 at the end of the stream, or 0.
      for (int n; (n = stream.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
  }

  @Test
  public void copiesItsPdfAndHandsAViewerAReadableUri() throws Exception {
    // A filter for the PDF MIME type gives the item a viewer, so the first branch is taken.
    IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
    install("Viewer", pdf);
    Intent viewer = open();

    byte[] asset = read(dashboard.getAssets().open(name + "/document.pdf"));
    // The asset must be a real PDF, recognised by its %PDF- header. Reading the bytes as
    // ISO-8859-1 maps each byte to exactly one char.
    assertTrue(new String(asset, "ISO-8859-1").startsWith("%PDF-"));
    // The copy in the files folder must match the asset byte for byte.
    assertArrayEquals(asset, read(new FileInputStream(new File(dashboard.getFilesDir(), name + "/document.pdf"))));
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("content://com.mivorio.dev677982.app848913/files/" + name + "/document.pdf", viewer.getDataString());
    assertEquals("application/pdf", viewer.getType());
    // The read grant flag lets the viewer open the content Uri. Reading the Uri back through the
    // resolver shows the provider serves the copied file.
    assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertArrayEquals(asset, read(dashboard.getContentResolver().openInputStream(viewer.getData())));
  }

  @Test
  public void withoutAViewerItAsksForAdobeReader() {
    // No viewer is registered, so the item addresses the reader's package. Activity checking is
    // off, so Robolectric records that start even though no such app exists.
    Intent adobe = open();
    assertEquals("com.adobe.reader", adobe.getPackage());
    assertEquals("content://com.mivorio.dev677982.app848913/files/" + name + "/document.pdf", adobe.getDataString());
    assertTrue((adobe.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void withoutAdobeReaderThePromptOffersTheDevicesStore() {
    // With activity checking on, the reader's package cannot start, so the prompt appears instead.
    // The browser and store filters give the prompt's links somewhere to go.
    shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
    install("Browser", viewing("http", "https"));
    install("Store", viewing("market", "samsungapps"));
    String[][] stores = {
        {"Amazon", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader"},
        {"samsung", "samsungapps://ProductDetail/com.adobe.reader"},
        {"Google", "market://details?id=com.adobe.reader"}};
    for (String[] store : stores) {
      // The manufacturer value picks the link, as the table lists. The first two makers get their
      // own links, and an unrecognised maker gets the market: link.
      ShadowBuild.setManufacturer(store[0]);
      // Null shows that nothing started before the prompt was shown.
      assertTrue(open() == null);
      AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
      assertTrue(prompt.isShowing());
      // Idling after the click lets the button's action start the store link before the intent is
      // read.
      prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(store[0], store[1], shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    open();
    AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
    // The negative button closes the prompt and starts nothing.
    prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(prompt.isShowing());
    assertEquals(null, shadowOf(dashboard).getNextStartedActivity());
  }

  @Test
  public void aMissingAssetIsNotCopied() throws Exception {
    // The item is built with its no-argument constructor, as openAppUri does for items that are
    // not activities.
    Object item = Class.forName("com.mivorio.dev677982.app848913." + name).getDeclaredConstructor().newInstance();
    File copy = new File(dashboard.getFilesDir(), "missing.pdf");
    // createProviderFile is called by reflection with the asset path and the destination file. For
    // an asset path that does not exist it returns false.
    boolean copied = ReflectionHelpers.callInstanceMethod(item, "createProviderFile",
        ClassParameter.from(Context.class, dashboard), ClassParameter.from(String.class, name + "/missing.pdf"),
        ClassParameter.from(File.class, copy));
    assertFalse(copied);
  }
}
