/*
 * Puts the PDF asset named by the Pdf53611_pdf string resource into internal storage, turns it
 * into a FileProvider URI and opens it for viewing. runIntent calls the helpers in sequence:
 * create folder, copy asset, get URI, check for a viewer, open. If the chosen route fails, control
 * passes on: generic viewer, then a single fixed package, then a store prompt, then a toast. Each
 * call copies the asset afresh and keeps no state.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Pdf53611
{
    /**
     * True when the Pdf53611 folder under getFilesDir exists or mkdirs succeeds, and false only
     * when mkdirs fails.
     */
    private boolean createActivityFolder(Context context)
    {
        boolean createdFileOk = true;
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf53611");
        if(!activityFolder.exists())
        {
            if(!activityFolder.mkdirs())
            {
                createdFileOk = false;
            }
        }
        return createdFileOk;
    }

    /**
     * Lets the finally block close both streams without null checks or try blocks. Close errors
     * are logged, never rethrown.
     */
    private void close(final Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Streams the asset into outFile. Any IOException turns the result false, which stops
     * runIntent before a URI is built.
     */
    private boolean createProviderFile(Context c, String srcFile, File outFile)
    {
        boolean createdFileOk = true;
        // Clears a previous copy; the delete result is ignored.
        if(outFile.exists())
        {
            outFile.delete();
        }

        //copy asset file to internal storage file
        InputStream fromAssetManager = null;
        FileOutputStream toInternalFile = null;
        try
        {
            fromAssetManager = c.getAssets().open(srcFile);
            toInternalFile = new FileOutputStream(outFile);
            int len;
            // Chunked copy: a 1500-byte asset takes writes of 1024 and 476 bytes, then read
            // returns -1 and the loop exits.
            byte[] buffer = new byte[1024];
            while((len = fromAssetManager.read(buffer)) > 0)
            {
                toInternalFile.write(buffer, 0, len);
            }
        }
        catch(IOException e)
        {
            createdFileOk = false;
            e.printStackTrace();
        }
        finally
        {
            // Runs whether or not the copy succeeded; streams still null after an early failure
            // are skipped by close.
            close(fromAssetManager);
            close(toInternalFile);
        }
        return createdFileOk;
    }

    /**
     * Uses setFlags, not addFlags, so the read-URI grant is the only flag. The grant lets the
     * target viewer read the private file.
     */
    private Intent getDataAndTypePDFIntent(Uri outputUri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(outputUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getBasePDFIntent(Uri outputUri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(outputUri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Answers whether the PDF view intent has at least one CATEGORY_DEFAULT handler. With a null
     * context it reports false.
     */
    boolean isPDFReaderInstalled(Context context, Uri outputUri)
    {
        boolean readerInstalled = false;
        if(context != null)
        {
            Intent intent = getBasePDFIntent(outputUri);
            PackageManager pManager = context.getPackageManager();
            // MATCH_DEFAULT_ONLY mirrors how startActivity resolves implicit intents, so the probe
            // and the later launch agree.
            List<ResolveInfo> pdfActivityList = pManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            readerInstalled = (pdfActivityList != null && !pdfActivityList.isEmpty());
        }
        return readerInstalled;
    }

    void openUsingAdobe(final Context context, Uri outputUri)
    {
        if(context != null || outputUri != null)
        {
            Intent intent = getDataAndTypePDFIntent(outputUri);
            // Restricting to one package makes startActivity throw ActivityNotFoundException when
            // that package is absent, which triggers the store dialog.
            intent.setPackage("com.adobe.reader");
            try
            {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                try
                {
                    android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(context);
                    dialog.setTitle("Adobe Reader")
                            .setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Checks run in order, and the first true one picks the store.
                                    // The final branch is the default for every other device.
                                    if (StoreLauncher.isAmazonDevice())
                                    {
                                        //Amazon store
                                        String amazonPackageLink    = "amzn://apps/android?p=com.adobe.reader";
                                        String amazonWebLink        = "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader";
                                        StoreLauncher.openStore(context, amazonPackageLink, amazonWebLink);
                                    }
                                    else if (StoreLauncher.isSamsungDevice())
                                    {
                                        //Samsung store
                                        String samsungPackageLink   = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
                                        String samsungWebLink       = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                                        StoreLauncher.openStore(context, samsungPackageLink, samsungWebLink);
                                    }
                                    else
                                    {
                                        //Google Play store
                                        String googlePlayPackageLink = "market://details?id=com.adobe.reader";
                                        String googlePlayWebLink = "https://play.google.com/store/apps/details?id=com.adobe.reader";
                                        StoreLauncher.openStore(context, googlePlayPackageLink, googlePlayWebLink);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            });
                    dialog.create().show();
                }
                catch(ActivityNotFoundException e1)
                {
                    // Shown only if constructing or showing the dialog throws
                    // ActivityNotFoundException.
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            outputUri.toString();
        }
    }

    /**
     * Tries any resolvable PDF viewer first and defers to openUsingAdobe if none can be started.
     */
    void openUsingGenericViewer(Context context, Uri outputUri)
    {
        if(context != null || outputUri != null)
        {
            Intent intent = getDataAndTypePDFIntent(outputUri);
            try
            {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                openUsingAdobe(context, outputUri);
            }
        }
    }

    /**
     * Needs an Activity context: the launches carry no FLAG_ACTIVITY_NEW_TASK, and the fallback
     * dialog needs a window.
     */
    public void runIntent(Context c)
    {
        //pdf file location
        String pdfPath = c.getApplicationContext().getResources().getString(R.string.Pdf53611_pdf);

        // Skips everything when the resource string is empty.
        if (!pdfPath.isEmpty())
        {
            //check file provider folder exists
            if(createActivityFolder(c))
            {
                //create file provider file / uri
                File outFile = new File(c.getFilesDir(), pdfPath);
                // pdfPath names both the asset and the file under getFilesDir, so any subfolder in
                // it must already exist for the copy to succeed.
                if(createProviderFile(c, pdfPath, outFile))
                {
                    String authority  = "com.mivorio.dev677982.app848913";
                    // Throws IllegalArgumentException, not caught here, when outFile lies outside
                    // the provider paths configured for this authority.
                    Uri outputUri = FileProvider.getUriForFile(c, authority, outFile);

                    //choose how to open file
                    if (isPDFReaderInstalled(c, outputUri))
                    {
                        openUsingGenericViewer(c, outputUri);
                    }
                    else
                    {
                        openUsingAdobe(c, outputUri);
                    }
                }
            }
        }
    }
}
