/*
 * Copies a PDF from assets into internal storage and opens it in an external viewer through a
 * FileProvider URI that carries a read grant. runIntent orders the work: resource lookup, folder
 * check, copy, URI, then a resolve check that selects the launch path. The generic launch falls
 * back to openUsingAdobe. That method pins one reader package and, if the package is missing,
 * shows a dialog whose yes button opens a store through StoreLauncher. No fields exist, so calls
 * share no state.
 */
package com.mivorio.dev677982.app848913;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf53616 {
    private void close(final Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if a folder named after the class exists or was just made. runIntent continues
     * only on true.
     */
    private boolean createActivityFolder(final Context context) {
        final File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf53616");
        return activityFolder.exists() || activityFolder.mkdirs();
    }

    private boolean createProviderFile(final Context context, final String assetFileName, final File file) {
        if (file.exists()) {
            file.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetFileName);
            out = new FileOutputStream(file);

            final byte[] buffer = new byte[1024];
            int read;
            // Stops at end of stream, when read returns -1. Each pass writes just the bytes read;
            // for example, a 1500-byte asset is written as 1024 and then 476 bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // Both streams are closed in finally before this value is returned. A failure anywhere
            // in the copy yields false instead.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
            close(out);
        }
        return false;
    }

    /**
     * Used only for the resolve query, so it has no permission flag.
     */
    private Intent getBasePDFIntent(final Uri pdfUri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(final Uri pdfUri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfUri, "application/pdf");
        // The grant gives the launched viewer read access to this app's content URI. setFlags also
        // clears any other flags.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Reports whether any default-category activity accepts a PDF view for the URI. A null context
     * gives false.
     */
    boolean isPDFReaderInstalled(final Context context, final Uri pdfUri) {
        boolean result = false;
        if (context != null) {
            final Intent intent = getBasePDFIntent(pdfUri);
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            result = activities != null && !activities.isEmpty();
        }
        return result;
    }

    void openUsingAdobe(final Context context, final Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }

        final Intent intent = getDataAndTypePDFIntent(pdfUri);
        // If this package is not installed, startActivity throws ActivityNotFoundException and the
        // install dialog is offered instead.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // Dialog offering to get Adobe Reader from the device's app store
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader")
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Chooses the store by the device type that StoreLauncher reports.
                                // Every branch passes a store URI and then a web URL. The Samsung
                                // URI is built by StoreLauncher from the package name.
                                if (StoreLauncher.isAmazonDevice()) {
                                    StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (StoreLauncher.isSamsungDevice()) {
                                    final String samsungPackageId = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
                                    StoreLauncher.openStore(context, samsungPackageId,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    StoreLauncher.openStore(context, "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                // show() returns at once. The user's choice is handled later in the two listeners.
                builder.create().show();
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        pdfUri.toString();
    }

    void openUsingGenericViewer(final Context context, final Uri pdfUri) {
        if (context == null && pdfUri == null) {
            return;
        }

        final Intent intent = getDataAndTypePDFIntent(pdfUri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no PDF handler found, the reader-specific launch is attempted with the same
            // URI.
            openUsingAdobe(context, pdfUri);
        }
    }

    public void runIntent(final Context context) {
        final Resources resources = context.getApplicationContext().getResources();
        final String pdfFileProviderPath = resources.getString(R.string.Pdf53616_pdf);
        // Because && short-circuits, an empty name skips folder creation.
        if (!"".equals(pdfFileProviderPath) && createActivityFolder(context)) {
            final File pdfToLaunch = new File(context.getFilesDir(), pdfFileProviderPath);
            if (createProviderFile(context, pdfFileProviderPath, pdfToLaunch)) {
                // The authority must match a FileProvider declared for the app, and the file's
                // location must be covered by its paths, or IllegalArgumentException is thrown.
                final Uri pdfUri = FileProvider.getUriForFile(context,
                        "com.mivorio.dev677982.app848913",
                        pdfToLaunch);
                // The generic launch runs only when some viewer resolves. Otherwise the
                // reader-specific path runs.
                if (isPDFReaderInstalled(context, pdfUri)) {
                    openUsingGenericViewer(context, pdfUri);
                } else {
                    openUsingAdobe(context, pdfUri);
                }
            }
        }
    }
}
