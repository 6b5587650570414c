/*
 * Copies a PDF asset named by the string resource Pdf53605_pdf into the app's internal files
 * directory, then opens it in an external viewer through a FileProvider content URI. runIntent
 * runs the steps in a fixed order: read the name, ensure a folder, copy the asset, build the URI,
 * then pick a launch path. It returns early when a step reports failure. If PackageManager finds
 * any PDF viewer, the generic launch is used, with the fixed reader package as its fallback. That
 * fallback offers a store page through a dialog when the package is missing.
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

public class Pdf53605 {

    /**
     * Silently close the provided stream, logging any exceptions that occur.
     *
     * @param  streamToClose  to be closed
     */
    private void close(Closeable streamToClose) {
        // Null is accepted so the finally block in createProviderFile can close a stream that was
        // never opened, as when opening the asset throws before the output stream exists.
        if (streamToClose == null)
            return;
        try {
            streamToClose.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create the local folder to hold a copy of the pdf in the Activities
     * internal directory.  This allow the file to be shared via FileProvider
     *
     * @param  context for the intent
     * @return true if all is well.
     */
    private boolean createActivityFolder(Context context){
        File providerDir = new File(context.getFilesDir() + File.separator + "Pdf53605");
        if(providerDir.exists())
            return true;
        else
            return providerDir.mkdirs();
    }

    /**
     * Using this provide an Activities file that can be shared via FileProvider.
     *
     * @param  context for the intent
     * @param  inputFile name of the PDF to lift.
     * @param  outputFile name of the PDF to place in the Activities internal folder.
     * @return true if all is well.
     */
    private boolean createProviderFile(Context context, String inputFile, File outputFile){
        // A previous copy is removed so the output holds only the current asset's bytes; delete's
        // result is not checked.
        if(outputFile.exists())
            outputFile.delete();


            InputStream in = null;
            OutputStream out = null;
            // The name is resolved against the app's assets through AssetManager, so a name with
            // no matching asset throws IOException and the method returns false.
            try {

                in = context.getAssets().open(inputFile);

                out = new FileOutputStream(outputFile);

                // Bytes move in chunks of up to 1024; a 2500-byte asset is typically read as 1024,
                // 1024 and 452 bytes before read returns -1.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                // On failure runIntent stops without opening anything; the finally block still
                // closes both streams before this return completes.
                return false;
            }
            finally {
                close(in);
                close(out);
            }

        return true;
    }

    private Intent getBasePDFIntent(Uri data){
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;

    }

    private Intent getDataAndTypePDFIntent(Uri data) {

        final Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(data, "application/pdf");
        // setFlags replaces all flags with this one, letting the receiving viewer read the content
        // URI it could not otherwise open.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    boolean isPDFReaderInstalled(Context context, Uri pdfUri) {

        boolean readerInstalled = false;

        if (context != null) {
            final Intent intent = getBasePDFIntent(pdfUri);
            final PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            readerInstalled = activities != null && !activities.isEmpty();
        }
        return readerInstalled;
    }
    void openUsingAdobe(final Context context, Uri pdfUri){

        if (context != null || pdfUri != null) {
            final Intent intent = getDataAndTypePDFIntent(pdfUri);
            // Setting the package limits resolution to that one app, so startActivity throws
            // ActivityNotFoundException when it is not installed.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {

                try {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The device checks run in order and the first match picks the
                                    // store; each branch passes StoreLauncher.openStore an
                                    // app-scheme URI first and a web URI second.
                                    if (StoreLauncher.isAmazonDevice()) {
                                        StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (StoreLauncher.isSamsungDevice()) {
                                        String samsungId = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
                                        StoreLauncher.openStore(context, samsungId, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }

                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(context,
                            R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }
                pdfUri.toString();
            }
        }

    /**
     * No package is set, so the system may choose or ask the user; if nothing resolves, control
     * passes to openUsingAdobe.
     */
    void openUsingGenericViewer(Context context, Uri pdfUri){

        if (context != null || pdfUri != null) {
            final Intent intent = getDataAndTypePDFIntent(pdfUri);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e){
                openUsingAdobe(context, pdfUri);
            }
        }
    }

    public void runIntent(Context context){

        // One value serves as both the asset name and the output file name, so "guide.pdf" is
        // copied from the assets root to filesDir/guide.pdf.
        final String pdfFile = context.getApplicationContext().getResources().getString(R.string.Pdf53605_pdf);
        if(pdfFile.isEmpty())
            return;

        if(!createActivityFolder(context))
            return;
        File providerFile = new File(context.getFilesDir(), pdfFile);
        if(!createProviderFile(context, pdfFile, providerFile))
            return;
        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        final Uri pdfUri = FileProvider.getUriForFile(context, "com.mivorio.dev677982.app848913", providerFile);


        // The query uses the intent without the grant flag; a positive result leads to the generic
        // launch, otherwise the fixed package is tried directly.
        if(isPDFReaderInstalled(context, pdfUri))
            openUsingGenericViewer(context, pdfUri);
        else
            openUsingAdobe(context, pdfUri);

    }
}
