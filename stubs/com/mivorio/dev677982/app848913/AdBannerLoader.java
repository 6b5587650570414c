/*
 * STAND-IN: the ad network's banner loader is not rebuilt here. This class takes the calls the
 * screens make to it and shows no ad; the ad layouts stay empty.
 */
package com.mivorio.dev677982.app848913;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdBannerLoader {
  private AdBannerLoader() {
  }

  public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.AdPosition position) {
  }

  public static void loadContentAd(Activity activity, LinearLayout layout) {
  }

  public static void onActivityCreated() {
  }
}
