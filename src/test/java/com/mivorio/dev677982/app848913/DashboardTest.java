/*
 * Drives the launcher dashboard under Robolectric, with the built MainActivity and its
 * RecyclerView kept as fields that each test gets afresh. Tests tap cells and menu items, then
 * read the next started intent from the activity's shadow. Other tests measure the cell image view
 * with exact specs to check how the drawable's ratio sets its height. The rest check the grid's
 * column count in portrait and landscape, and what the list does when detached.
 */
package com.mivorio.dev677982.app848913;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
  /**
   * setup() runs create, start and resume, so the content layout and adapter exist before the next
   * field initializer looks up the list.
   */
  private final MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.recyclerView);

  /** FileProvider keeps its roots across tests, while each test has its own files folder. */
  @Before
  public void forgetFileProviderRoots() {
    ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
  }

  @Test
  public void launcherListsEveryItemAndOpensThemFromTheirCells() {
    // The item count is tied to the resource array. Adding an item changes both sides of this
    // check, but the fixed 29 below must then be updated by hand.
    assertEquals(dashboard.getResources().getStringArray(R.array.activity_000_classes).length, list.getAdapter().getItemCount());
    assertEquals(29, list.getAdapter().getItemCount());
    ShadowActivity shadow = shadowOf(dashboard);

    // Position 1 is an activity, so the click starts its screen. Position 4 is not an activity, so
    // openAppUri creates it and calls runIntent, and the intent it starts carries the copied PDF.
    list.findViewHolderForAdapterPosition(1).itemView.performClick();
    assertEquals(Html105914.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

    list.findViewHolderForAdapterPosition(4).itemView.performClick();
    Intent pdf = shadow.getNextStartedActivity();
    // The content Uri is built from the provider authority, the files root, the item's folder name
    // and the file name.
    assertEquals("content://com.mivorio.dev677982.app848913/files/Pdf53583/document.pdf", pdf.getDataString());
    assertEquals("application/pdf", pdf.getType());
  }

  @Test
  public void shareItemOffersTheAppsStoreLinkAndUpFinishes() {
    ShadowActivity shadow = shadowOf(dashboard);
    // clickMenuItem returns true only when the share item is handled. The started intent is a
    // chooser that wraps the ACTION_SEND intent, whose text is the app name followed by the store
    // link for the package.
    assertTrue(shadow.clickMenuItem(R.id.share));
    Intent chooser = shadow.getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Mivorio Library https://play.google.com/store/apps/details?id=com.mivorio.dev677982.app848913",
        share.getStringExtra(Intent.EXTRA_TEXT));

    shadow.clickMenuItem(android.R.id.home);
    assertTrue(dashboard.isFinishing());
  }

  @Test
  public void glideTakesTheConfiguredDecodeFormat() {
    // Glide.get builds the Glide instance from the app's configuration. The decodeFormat field is
    // read by reflection, by its field name.
    Glide glide = Glide.get(dashboard);
    assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
  }

  @Test
  public void cellImageHeightFollowsItsWidth() {
    AspectRatioImageView image = (AspectRatioImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImage);
    // The 200 by 100 drawable is twice as wide as it is tall. An exact width of 300 gives a height
    // of 300 * 100 / 200 = 150, which replaces the exact height spec of 50.
    assertEquals(150, measure(image, bitmap(200, 100), 300, 50)[1]);
    // A drawable without a size leaves the measure specs as they are.
    assertEquals(50, measure(image, new ColorDrawable(0xff1e5aa8), 300, 50)[1]);
  }

  @Test
  public void bothRatiosFitTheDrawableInTheBox() {
    // With both ratios set, the drawable is fitted inside the 400 by 300 box. At the full width of
    // 400 its height is 200, which fits under 300, so the view measures 400 by 200.
    AspectRatioImageView image = new AspectRatioImageView(dashboard,
        Robolectric.buildAttributeSet().addAttribute(R.attr.aspectMode, "width|height").build());
    int[] size = measure(image, bitmap(200, 100), 400, 300);
    assertEquals(400, size[0]);
    assertEquals(200, size[1]);
  }

  @Test
  public void aReferenceViewThatNoAncestorCarriesLeavesTheSizeToTheRatio() {
    // This view has a widthRatio of 0.5 and a referenceView id that none of its ancestors carries.
    // The test expects the same 150 as the plain ratio case, so neither attribute changes the
    // measured height.
    AspectRatioImageView image = new AspectRatioImageView(dashboard, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.aspectMode, "width").addAttribute(R.attr.widthRatio, "0.5")
        .addAttribute(R.attr.referenceView, "@id/share").build());
    ((ViewGroup) dashboard.findViewById(R.id.contentAdLayout)).addView(image);
    assertEquals(150, measure(image, bitmap(200, 100), 300, 50)[1]);
  }

  @Test
  public void portraitKeepsTheGivenColumns() {
    // In portrait the layout manager keeps the two columns that MivorioRecyclerActivity passes it.
    assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
  }

  @Test
  @Config(qualifiers = "w960dp-h540dp-land")
  public void landscapeKeepsColumnsNearTheUprightWidth() {
    // Upright columns are 540 / 2 = 270 wide; across 960, four columns of 240 come closest.
    assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    // Reattaching starts again from the given two columns, not from the four computed.
    ViewGroup parent = (ViewGroup) list.getParent();
    parent.removeView(list);
    parent.addView(list);
    assertEquals(4, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
  }

  @Test
  public void listDropsItsAdapterWhenDetached() {
    ((ViewGroup) list.getParent()).removeView(list);
    // Detaching clears the adapter, so any check that needs cells must read them before the list
    // is removed.
    assertNull(list.getAdapter());
  }

  private Drawable bitmap(int width, int height) {
    // A BitmapDrawable has an intrinsic size taken from its bitmap, unlike the ColorDrawable used
    // above, which has none.
    return new BitmapDrawable(dashboard.getResources(), Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
  }

  private static int[] measure(AspectRatioImageView image, Drawable drawable, int width, int height) {
    image.setImageDrawable(drawable);
    // Padding is cleared so the measured size comes from the specs and the drawable's ratio alone,
    // not from padding set by the cell layout.
    image.setPadding(0, 0, 0, 0);
    image.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    return new int[] {image.getMeasuredWidth(), image.getMeasuredHeight()};
  }
}
