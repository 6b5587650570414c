package com.mivorio.dev677982.app848913;

import android.net.Uri;

/**
 * Gives the Uri that the screens launch for a link.
 */
public final class IntentFactory {
  private IntentFactory() {
  }

  /** The Uri to launch; the flags travel with the call and leave the Uri as it is. */
  public static Uri withFlags(Uri uri, int flags) {
    return uri;
  }

  /** The Uri that another app opens in place of one the WebView does not load. */
  public static Uri toExternal(Uri uri) {
    return uri;
  }
}
