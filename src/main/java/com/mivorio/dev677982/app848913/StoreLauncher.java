package com.mivorio.dev677982.app848913;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * Opens what lies outside a screen: app stores, web pages, mail, messages and the app's own items.
 */
public final class StoreLauncher {
  private StoreLauncher() {
  }

  public static Intent createShareIntent(Context context) {
    String appName = context.getString(R.string.app_name);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
    intent.putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id=" + context.getPackageName());
    return Intent.createChooser(intent, context.getString(R.string.options_menu_share));
  }

  public static void sendEmail(Context context, String address, String subject, String text) {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, text);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.no_email_clients_configured, Toast.LENGTH_SHORT).show();
    }
  }

  public static boolean isAmazonDevice() {
    return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public static boolean isSamsungDevice() {
    return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
  }

  public static String getSamsungStoreUri(String packageName) {
    return "samsungapps://ProductDetail/" + packageName;
  }

  /** Opens the store's own link, or the store's web page where no app takes that link. */
  public static void openStore(Context context, String storeUri, String webUrl) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
    } catch (ActivityNotFoundException e) {
      openUrl(context, webUrl);
    }
  }

  public static void openUrl(Context context, String url) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** A message to the link's number; a body=TEXT query becomes the message's text. */
  public static Intent buildIntent(Uri uri, String scheme) {
    String part = uri.getEncodedSchemeSpecificPart();
    int query = part.indexOf('?');
    String number = Uri.decode(query < 0 ? part : part.substring(0, query));
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, number, null));
    if (query >= 0) {
      intent.putExtra("sms_body", Uri.parse(part.substring(query)).getQueryParameter("body"));
    }
    return intent;
  }

  /**
   * Opens the item of R.array.activity_000_classes that a mivorio://ITEM/PATH link names: an
   * Activity is started with PATH as its navigation page, any other item is created and run.
   * False when the app has no such item.
   */
  public static boolean openAppUri(Activity activity, Uri uri) {
    for (String name : activity.getResources().getStringArray(R.array.activity_000_classes)) {
      if (name.equalsIgnoreCase(uri.getHost())) {
        try {
          Class<?> item = Class.forName(activity.getPackageName() + "." + name);
          if (Activity.class.isAssignableFrom(item)) {
            Intent intent = new Intent(activity, item);
            intent.putExtra("com.mivorio.dev677982.app848913.NAVIGATION_PAGE", uri.getPath());
            activity.startActivity(intent);
          } else {
            item.getMethod("runIntent", Context.class).invoke(item.getDeclaredConstructor().newInstance(), activity);
          }
          return true;
        } catch (ReflectiveOperationException e) {
          return false;
        }
      }
    }
    return false;
  }
}
