/*
 * Base activity for dashboard screens, where subclasses decide whether the action bar is hidden
 * and whether a content ad is placed. In onCreate it either hides the bar or finds this activity's
 * position in getActivityClasses by matching its full class name. The options menu adds a share
 * item that is handled before MenuActionHandler and the superclass.
 */
package com.mivorio.dev677982.app848913;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
  /**
   * Stays -1 when no entry matches or when the action bar is hidden, otherwise holds the index of
   * the matching entry in getActivityClasses.
   */
  int selectedIndex = -1;
  private ImageView headerImage;


  @Override public void onBackPressed() {
    super.onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    boolean keepBarHidden = hidesActionBar();
    // Hiding the bar skips the index lookup entirely, so selectedIndex stays at -1 in that case.
    if (keepBarHidden) {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
        actionBar.hide();
    } else if (selectedIndex == -1) {
      // Find this activity's position in the list of activity names
      String[] list = getActivityClasses();
      String className = getClass().getName();
      String packageName = getPackageName();
      String packagePrefix = packageName + ".";
      selectedIndex = -1;
      int count = list.length;
      for (int i = 0; i < count; i++) {
        // Entries are names relative to the package, so an entry "Home" with package "com.a"
        // matches the class "com.a.Home".
        if (className.equals(packagePrefix + list[i])) {
          selectedIndex = i;
          break;
        }
      }
    }
    // Place a content ad?
    if (this.showsContentAd()) {
      LinearLayout adLayout = findViewById(R.id.contentAdLayout);
      AdBannerLoader.loadContentAd(this, adLayout);
    }
    // Called whether or not a content ad was placed.
    AdBannerLoader.onActivityCreated();
  }


  @Override public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    if (menuInflater != null)
      menuInflater.inflate(R.menu.dashboard_options_menu, menu);
    // Added in code after the inflated menu, always shown in the bar with the share icon.
    final MenuItem shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
    if (shareMenu != null) {
      shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      if (shareMenu != null) {
        shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenu.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (headerImage != null) {
      headerImage.setImageDrawable(null);
      headerImage.setBackgroundDrawable(null);
      headerImage = null;
    }
  }


  /**
   * Share is checked first, then MenuActionHandler, then the superclass; returns false only when
   * none of them handle the item.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.share) {
      Intent intent = StoreLauncher.createShareIntent(this);
      startActivity(intent);
      return true;
    } else if (MenuActionHandler.handleMenuItem(this, item)) {
      return true;
    } else if (super.onOptionsItemSelected(item)) {
      return true;
    }
    return false;
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  protected abstract boolean hidesActionBar();

  protected abstract boolean showsContentAd();
}
