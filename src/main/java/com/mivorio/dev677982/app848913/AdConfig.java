package com.mivorio.dev677982.app848913;

public class AdConfig {
  /** Where a banner sits on its screen. */
  public enum AdPosition { CONTENT, BOTTOM }
}
