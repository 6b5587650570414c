package com.mivorio.dev677982.app848913;

import android.net.Uri;

public final class UrlUtils {
  private UrlUtils() {
  }

  /** A link to another item of this app: mivorio://ITEM/PATH. */
  public static boolean isAppUri(Uri uri) {
    return "mivorio".equals(uri.getScheme());
  }

  public static boolean isWebUri(Uri uri) {
    String scheme = uri.getScheme();
    return "http".equals(scheme) || "https".equals(scheme);
  }

  /** The link as a reader sees it, with its escapes decoded. */
  public static String getDisplayUrl(Uri uri) {
    return Uri.decode(uri.toString());
  }

  /** The tel: Uri for the dialer, with the number encoded as a Uri part. */
  public static Uri toDialUri(Uri uri) {
    return Uri.fromParts("tel", uri.getSchemeSpecificPart(), null);
  }

  /** Text ready to stand as a message's argument; null shows as nothing. */
  public static String formatDisplay(String text) {
    return text == null ? "" : text;
  }
}
