package com.mivorio.dev677982.app848913;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView that can size itself from its drawable's aspect ratio, optionally capped by the size
 * of an ancestor view.
 */
public class AspectRatioImageView extends ImageView {
  private final boolean useWidthRatio, useHeightRatio;
  private final int referenceViewId;
  private final double widthRatio, heightRatio;


  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }
  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Extract attributes into Java fields
    TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
    // The first attribute is a bit set: bit 1 turns on the width ratio and bit 2 the height ratio,
    // so 3 turns on both.
    useWidthRatio = ((attributes.getInt(0, 0) & 1) == 1);
    useHeightRatio = ((attributes.getInt(0, 0) & 2) == 2);
    // -1 means no reference view, and skips the ancestor lookup in onMeasure.
    referenceViewId = attributes.getResourceId(2, -1);
    widthRatio = attributes.getFloat(3, 1f);
    heightRatio = attributes.getFloat(1, 1f);
    attributes.recycle();
  }

  /**
   * Padding is taken off before any ratio math and added back after, so ratios apply to the
   * content area only.
   */
  @Override protected void onMeasure(int xSpec, int ySpec) {
    int xSpecMode = MeasureSpec.getMode(xSpec);
    int ySpecMode = MeasureSpec.getMode(ySpec);
    int xSpecSize = MeasureSpec.getSize(xSpec);
    int ySpecSize = MeasureSpec.getSize(ySpec);

    // Calculate padding sizes
    final int xPadding = getPaddingLeft() + getPaddingRight();
    final int yPadding = getPaddingTop() + getPaddingBottom();

    // Calculate default measurements
    double xFinalSize = MeasureSpec.getSize(xSpec) - xPadding;
    double yFinalSize = MeasureSpec.getSize(ySpec) - yPadding;

    // Compare measurements to reference view, if specified and ratios for both dimensions are not 1
    if (referenceViewId != -1 && (widthRatio != 1.0 || heightRatio != 1.0)) {
      // Walk up the tree of parents to get the first viewgroup with id == referenceView
      View parent = getParent() instanceof View ? (View)getParent() : null;
      while (parent != null) {
        if (parent.getId() == referenceViewId) {
          ViewGroup.LayoutParams params = parent.getLayoutParams();
          if (params != null) {
            // Use width and/or height of referenceView, if available and it has been specified in attributes

            // Calculate final pixel size
            double x = (params.width > 0 ? params.width : parent.getMeasuredWidth()) * widthRatio - xPadding;
            double y = (params.height > 0 ? params.height : parent.getMeasuredHeight()) * heightRatio - yPadding;

            // Override measurements only if fixed pixel size is set
            if (x > 0 && xFinalSize > x) xFinalSize = x;
            if (y > 0 && yFinalSize > y) yFinalSize = y;
          }
          break;
        }
        // The top of the hierarchy has a parent that is not a View, which ends the walk.
        parent = parent.getParent() instanceof View ? (View)parent.getParent() : null;
      }
    }

    // Get the drawable
    Drawable d = getDrawable();
    if (d != null) {
      if (useWidthRatio && useHeightRatio) {
        // If using ratios for both width and height - use smallest calculated ratio
        final double iw = d.getIntrinsicWidth();
        final double ih = d.getIntrinsicHeight();
        // Intrinsic sizes are -1 for drawables without one, so those fall back to plain measuring.
        if (iw > 0 && ih > 0) {
          // The smaller scale makes the drawable fit in both directions. Example: a 400x300 box
          // and a 200x100 drawable give scales 2 and 3, so 400x200.
          double ratio = Math.min(Math.abs(xFinalSize / iw), Math.abs(yFinalSize / ih));
          xSpecSize = (int)(iw * ratio + 0.5) + xPadding;
          ySpecSize = (int)(ih * ratio + 0.5) + yPadding;
          super.onMeasure(MeasureSpec.makeMeasureSpec(xSpecSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ySpecSize, MeasureSpec.EXACTLY));
        } else
          super.onMeasure(xSpec, ySpec);
      } else if (useWidthRatio) {
        // If using ratio for width - use width as specified
        final double iw = d.getIntrinsicWidth();
        if (iw > 0) {
          // Height follows the width. Example: width 300 and a 200x100 drawable give 150, plus
          // padding. The +0.5 rounds to nearest.
          ySpecSize = (int)(xFinalSize * d.getIntrinsicHeight() / iw + 0.5) + yPadding;
          super.onMeasure(xSpec, MeasureSpec.makeMeasureSpec(ySpecSize, MeasureSpec.EXACTLY));
        } else
          super.onMeasure(xSpec, ySpec);
      } else if (useHeightRatio) {
        // If using ratio for height - use height as specified
        final double ih = d.getIntrinsicHeight();
        if (ih > 0) {
          xSpecSize = (int)(yFinalSize * d.getIntrinsicWidth() / ih + 0.5) + xPadding;
          super.onMeasure(MeasureSpec.makeMeasureSpec(xSpecSize, MeasureSpec.EXACTLY), ySpec);
        } else
          super.onMeasure(xSpec, ySpec);
      } else
        super.onMeasure(xSpec, ySpec);
    } else
      super.onMeasure(xSpec, ySpec);
  }
}
