/*
 * Sends an email whose address, subject and body are string resources read through the application
 * context, passing them with the caller's context to StoreLauncher.sendEmail.
 */
package com.mivorio.dev677982.app848913;

import android.content.Context;
import android.content.res.Resources;

public class Email28515 {
  public void runIntent(Context context) {
    Context applicationContext = context.getApplicationContext();
    Resources r = applicationContext.getResources();
    String address = r.getString(R.string.Email28515_address);
    String subject = r.getString(R.string.Email28515_subject);
    String content = r.getString(R.string.Email28515_text);
    StoreLauncher.sendEmail(context, address, subject, content);
  }
}
