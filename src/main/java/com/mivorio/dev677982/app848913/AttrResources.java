package com.mivorio.dev677982.app848913;

/**
 * The attributes that views read by index; see res/values/attrs.xml for the order.
 */
final class AttrResources {
  private AttrResources() {
  }

  static final class Styleable {
    static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

    private Styleable() {
    }
  }
}
