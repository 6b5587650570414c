package com.mivorio.dev677982.app848913;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the content view before the subclass looks up its views, and
 * loads the banner where the screen enables one.
 */
public abstract class MivorioActivity extends AppCompatActivity {

  /** The app's items, class names relative to the package (R.array.activity_000_classes). */
  public String[] getActivityClasses() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  /** The screen's kind, such as "HTML Archive". */
  protected abstract String getActivityName();

  protected abstract String getActivityTitle();

  protected abstract boolean isAdEnabled();

  protected abstract void setContentLayout();

  public void loadAdBanner() {
  }

  protected void setActivityTitle(int titleResId) {
    setTitle(titleResId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentLayout();
    if (isAdEnabled()) {
      loadAdBanner();
    }
  }

  static class ActivityHelper {
    /** An ad setting of "none" turns the banner off. */
    boolean isEnabled(Context context, String adSetting) {
      return !"none".equals(adSetting);
    }
  }
}
