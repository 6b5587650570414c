/*
 * Finds the launcher activity through the package manager's launch intent, builds it under
 * Robolectric, and prints its class name and title. It then prints the label of each grid item.
 * There are no assertions. Cells are created and bound directly through the adapter, so every item
 * is printed even if the RecyclerView has not laid it out.
 */
package com.mivorio.dev677982.app848913;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: the manifest's MAIN/LAUNCHER activity under Robolectric, and prints
 * what that screen shows. Run it with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    // The class is loaded from the launch intent's component, so the activity the manifest marks
    // as launcher is the one built, whatever its name.
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
    System.out.println("Screen: " + launcher.getSimpleName() + ", title: " + screen.getTitle());
    RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
    RecyclerView.Adapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getItemCount(); i++) {
      // Each position gets a new holder from createViewHolder and bindViewHolder, which run the
      // same code as the adapter's onCreateViewHolder and onBindViewHolder.
      RecyclerView.ViewHolder cell = adapter.createViewHolder(list, adapter.getItemViewType(i));
      adapter.bindViewHolder(cell, i);
      System.out.println("  item " + (i + 1) + ": " + ((TextView) cell.itemView.findViewById(R.id.itemLabel)).getText());
    }
  }
}
