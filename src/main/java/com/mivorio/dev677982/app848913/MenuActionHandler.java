package com.mivorio.dev677982.app848913;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.MenuItem;

public final class MenuActionHandler {
  private MenuActionHandler() {
  }

  /** The activity's theme resource as the manifest gives it, or the application's. */
  public static int getThemeId(Activity activity) {
    try {
      return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /** The action bar's Up item finishes the screen; any other item is not handled here. */
  public static boolean handleMenuItem(Activity activity, MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      activity.finish();
      return true;
    }
    return false;
  }
}
