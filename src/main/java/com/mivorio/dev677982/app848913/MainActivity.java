package com.mivorio.dev677982.app848913;

/**
 * The launcher: the dashboard of all the app's items, with the share item in its action bar.
 */
public class MainActivity extends DashboardActivity {

  @Override
  protected final String getActivityName() {
    return "Dashboard";
  }

  @Override
  protected final String getActivityTitle() {
    return getString(R.string.app_name);
  }

  @Override
  protected final boolean isAdEnabled() {
    return false;
  }

  @Override
  protected final boolean hidesActionBar() {
    return false;
  }

  @Override
  protected final boolean showsContentAd() {
    return true;
  }
}
