package com.mivorio.dev677982.app848913;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A preferred number of columns approach
 */
public class ColumnGridLayoutManager extends GridLayoutManager {
  /**
   * Weak, so the manager does not keep a detached RecyclerView reachable.
   */
  protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);
  /**
   * Has no initializer on purpose. An initializer would run after the super constructor and
   * overwrite any value set through setSpanCount during it.
   */
  protected int lastSpanCount;


  public ColumnGridLayoutManager(Context context, int spanCount) {
    super(context, spanCount);
  }

  /**
   * Wraps original spanCount, computing width of columns and trying to strike the best balance between the width and spanCount.
   * It returns appropriate spanCount, which you should pass to 'setSpanCount' method.
   *
   * Note, this is just a rough estimation. Items can be of any width
   */
  protected final int computeSpanCount(int spanCount) {
    RecyclerView recyclerView = recyclerViewRef.get();
    // Width 0 means layout has not happened yet. The listener recomputes once it has, and the
    // given count is used until then.
    if (recyclerView == null)
      return spanCount;
    else if (recyclerView.getWidth() == 0) {
      // Schedule computation after layout has completed
      recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(recyclerView));
      return spanCount;
    } else {
      Context context = recyclerView.getContext();
      boolean isLandscape = ScreenUtils.isLandscape(context);
      if (isLandscape) {
        int totalWidth = recyclerView.getWidth();
        int deviceWidth = ScreenUtils.getDeviceWidth(context);
        // spanCount must be above 0 here.
        int baseColumnWidth = deviceWidth / spanCount;

        int bestSpanCount = spanCount;
        int minDifference = Integer.MAX_VALUE;
        int oldDifference = Integer.MAX_VALUE;

        int maxIncreaseFactor = 10; // tries spanCount up to spanCount + 8

        // Tries spanCount through spanCount + 8 and keeps the column width closest to the base.
        // Example: base 540, width 1920: 2→960, 3→640, 4→480, 5→384 stops, so 4 is kept.
        for (int i = 0; i < maxIncreaseFactor - 1; i++) {
          int newSpanCount = spanCount + i;
          int curColumnWidth = totalWidth / newSpanCount;
          int difference = Math.abs(curColumnWidth - baseColumnWidth);
          if (difference < minDifference) {
            bestSpanCount = newSpanCount;
            minDifference = difference;
          } else if (difference > oldDifference) {
            // If current difference is more than previous one it means,
            // that we have reached minimum and current grid is better than previous.
            break;
          }
          oldDifference = difference;
        }
        return bestSpanCount;
      } else {
        return spanCount;
      }
    }
  }

  @Override public void onAttachedToWindow(RecyclerView base) {
    super.onAttachedToWindow(base);
    // Must be set before computeSpanCount, which reads it.
    recyclerViewRef = new WeakReference<>(base);
    super.setSpanCount(computeSpanCount(lastSpanCount));
  }

  @SuppressWarnings("deprecation")
  @Override public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
    super.onDetachedFromWindow(view, recycler);
    recyclerViewRef = new WeakReference<>(null);
  }

  /**
   * Keeps the count that callers give. The computed count goes to super.setSpanCount alone, so
   * each attach computes again from the given count.
   */
  @Override public void setSpanCount(int spanCount) {
    super.setSpanCount(spanCount);
    lastSpanCount = spanCount;
  }

  /**
   * Listener for computing span count and giving it to GridLayoutManager with desired spanCount.
   *
   * Uses recyclerView's width to compute span based on desired width
   */
  protected final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView recyclerView;

    public GlobalLayoutListener(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override public final void onGlobalLayout() {
      // Removes itself first so it runs once per registration. Older APIs only have the old method
      // name.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        //noinspection deprecation
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      } else
        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(lastSpanCount));
    }
  }

}
