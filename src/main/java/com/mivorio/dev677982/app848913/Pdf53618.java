/*
 * Copies a PDF packaged in the assets into internal storage and hands it to another app for
 * display. runIntent runs each step: it reads the asset name from a string resource, ensures a
 * folder exists, copies the asset, wraps the copy in a FileProvider content URI, then opens it
 * with any resolving PDF viewer or otherwise with one fixed reader package. If that package is
 * also missing, a dialog offers a store listing for it. Nothing is kept between calls.
 */
package com.mivorio.dev677982.app848913;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf53618 {

    /**
     * True if the class-named folder under getFilesDir() already exists or mkdirs() creates it;
     * runIntent returns early on false.
     */
    private boolean createActivityFolder(Context context) {
        File appFolder = new File(context.getFilesDir() + File.separator + "Pdf53618");
        if(appFolder.exists()) {
            return true;
        } else {
            return appFolder.mkdirs();
        }
    }

    /**
     * Overwrites targFile with the asset's bytes; any IOException is logged and the result is
     * false.
     */
    private boolean createProviderFile(Context context, String filePathInAssets, File targFile) {
        if(targFile.exists()) {
            targFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(filePathInAssets);
            out = new FileOutputStream(targFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset needs reads of
            // 1024, 1024 and 452 bytes.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            return true;
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Ignores null and logs a close failure, so a failed close never changes the copy's return
     * value.
     */
    private void close(Closeable toClose) {
        if(toClose == null) return;
        try {
            toClose.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void runIntent(Context context) {
        String pdfName = context.getApplicationContext().getResources().getString(R.string.Pdf53618_pdf);
        if(pdfName.isEmpty()) return;
        else {
            if(!createActivityFolder(context)) return;
            else {
                // The resource string is both the asset path and the file name, so a name
                // containing a slash needs that subfolder to exist already or the copy fails.
                File activityPDF = new File(context.getFilesDir(), pdfName);
                if(!createProviderFile(context, pdfName, activityPDF)) return;
                else {
                    // getUriForFile throws IllegalArgumentException if the file lies outside the
                    // paths shared by the FileProvider for this authority.
                    Uri contentUri = FileProvider.getUriForFile(context, "com.mivorio.dev677982.app848913", activityPDF);
                    if(isPDFReaderInstalled(context, contentUri)) openUsingGenericViewer(context, contentUri);
                    else openUsingAdobe(context, contentUri);
                }
            }
        }
    }

    /**
     * Used by both the resolver query and the launch so they match the same activities.
     */
    private Intent getBasePDFIntent(Uri contentUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(contentUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * setFlags replaces all flags with the read grant, which lets the viewer open the content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri contentUri) {
        Intent intent = getBasePDFIntent(contentUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * True when some activity answers under MATCH_DEFAULT_ONLY, the filter startActivity applies
     * to implicit intents; a null context gives false.
     */
    boolean isPDFReaderInstalled(Context context, Uri contentUri) {
        boolean result = false;
        if(context != null) {
            Intent intent = getBasePDFIntent(contentUri);
            PackageManager manager = context.getPackageManager();
            List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = (info != null && !info.isEmpty());
        }
        return result;
    }

    /**
     * Falls back to openUsingAdobe when no activity takes the intent.
     */
    void openUsingGenericViewer(Context context, Uri contentUri) {
        if(context == null && contentUri == null) return;
        else {
            Intent intent = getDataAndTypePDFIntent(contentUri);
            try {
                context.startActivity(intent);
            } catch(ActivityNotFoundException e) {
                openUsingAdobe(context, contentUri);
            }
        }
    }

    void openUsingAdobe(final Context context, Uri contentUri) {
        if(context == null && contentUri == null) return;
        Intent intent = getDataAndTypePDFIntent(contentUri);
        // Limiting the intent to one package makes startActivity throw when that package is
        // absent, which leads to the dialog.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch(ActivityNotFoundException e) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder
                    .setTitle("Adobe Reader")
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // StoreLauncher's device checks, in order, choose the store; openStore
                            // receives a store URI and a web URL for the reader package.
                            if(StoreLauncher.isAmazonDevice())
                                StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                                          "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            else if(StoreLauncher.isSamsungDevice()) {
                                String id = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
                                StoreLauncher.openStore(context, id, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }
                            else
                                StoreLauncher.openStore(context, "market://details?id=com.adobe.reader",
                                                          "https://play.google.com/store/apps/details?id=com.adobe.reader");
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface, final int i) {
                            dialogInterface.cancel();
                        }
                    });
                // Showing requires a context able to host a window, such as an Activity.
                builder.create().show();
            } catch(ActivityNotFoundException ex) {
                // Shown if the dialog code raises ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        contentUri.toString();
    }
}
