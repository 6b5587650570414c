/*
 * Copies a PDF asset, whose name is held in a string resource, into the app's files directory and
 * opens it in a viewer. runIntent makes sure a folder exists, copies the asset through
 * createProviderFile, turns the copy into a content URI with FileProvider, and then chooses how to
 * launch. When a viewer resolves, openUsingGenericViewer is used. Otherwise, or if that launch
 * throws, openUsingAdobe aims at one fixed reader package and shows a store dialog when it is
 * missing.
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

public class Pdf53599
{
  /**
   * Used by createProviderFile's finally block. It skips null for a stream that never opened, and
   * it prints rather than rethrows an IOException so the other stream is still closed.
   */
  private void close(Closeable paramCloseable)
  {
    if (paramCloseable == null)
      return;
    try
    {
      paramCloseable.close();
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  /**
   * True if the subfolder under getFilesDir() exists or mkdirs succeeds. runIntent copies nothing
   * when this is false.
   */
  private boolean createActivityFolder(Context paramContext)
  {
    File localFile = new File(paramContext.getFilesDir() + File.separator + "Pdf53599");
    return localFile.exists() || localFile.mkdirs();
  }

  /**
   * Removes any old copy first, then writes the named asset into paramFile. Gives true only after
   * a complete copy, and false if the asset cannot be opened, the output cannot be created, or any
   * read or write fails with IOException.
   */
  private boolean createProviderFile(Context paramContext, String paramString, File paramFile)
  {
    if (paramFile.exists())
      paramFile.delete();
    InputStream localInputStream = null;
    OutputStream localFileOutputStream = null;
    try
    {
      localInputStream = paramContext.getAssets().open(paramString);
      localFileOutputStream = new FileOutputStream(paramFile);
      // Only the bytes actually read are written each pass. A 2500-byte asset, for example,
      // typically moves as 1024, 1024 and 452 bytes before read returns -1.
      byte[] bytes = new byte[1024];
      int read;
      while ((read = localInputStream.read(bytes)) > 0)
        localFileOutputStream.write(bytes, 0, read);
      return true;
    }
    catch (IOException localIOException2)
    {
      localIOException2.printStackTrace();
      return false;
    }
    finally
    {
      close(localInputStream);
      close(localFileOutputStream);
    }
  }

  private Intent getBasePDFIntent(Uri paramUri)
  {
    Intent localIntent = new Intent(Intent.ACTION_VIEW);
    localIntent.setDataAndType(paramUri, "application/pdf");
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    return localIntent;
  }

  private Intent getDataAndTypePDFIntent(Uri paramUri)
  {
    Intent localIntent = new Intent(Intent.ACTION_VIEW);
    localIntent.setDataAndType(paramUri, "application/pdf");
    // With the read grant, the viewer that opens the content URI may
    // read it. setFlags overwrites all earlier flags.
    localIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    return localIntent;
  }

  /**
   * Gives true when the query finds one or more activities. MATCH_DEFAULT_ONLY limits results to
   * activities declaring CATEGORY_DEFAULT, which the query intent carries. A null context gives
   * false.
   */
  boolean isPDFReaderInstalled(Context paramContext, Uri paramUri)
  {
    if (paramContext != null)
    {
      List<ResolveInfo> list = paramContext.getPackageManager().queryIntentActivities(getBasePDFIntent(paramUri), PackageManager.MATCH_DEFAULT_ONLY);
      if ((list != null) && (!list.isEmpty()))
        return true;
    }
    return false;
  }

  void openUsingAdobe(final Context paramContext, Uri paramUri)
  {
    if ((paramContext != null) || (paramUri != null))
    {
      Intent localIntent = getDataAndTypePDFIntent(paramUri);
      // With a single package set, startActivity throws ActivityNotFoundException whenever that
      // package is absent, and the catch below then builds the store dialog.
      localIntent.setPackage("com.adobe.reader");
      try
      {
        paramContext.startActivity(localIntent);
      }
      catch (ActivityNotFoundException localActivityNotFoundException)
      {
        try
        {
          AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
          localBuilder.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
              // Send the user to the store that matches this build
              if (StoreLauncher.isAmazonDevice())
              {
                // Every branch gives openStore a store-app URI plus a web URI and then returns, so
                // only one store opens. The last pair is used only when neither device check is
                // true.
                StoreLauncher.openStore(paramContext, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                return;
              }
              if (StoreLauncher.isSamsungDevice())
              {
                String samsungStoreUri = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
                StoreLauncher.openStore(paramContext, samsungStoreUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                return;
              }
              StoreLauncher.openStore(paramContext, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
            }
          }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
          {
            @Override
            public final void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
            {
              paramAnonymousDialogInterface.cancel();
            }
          });
          localBuilder.create().show();
        }
        catch (ActivityNotFoundException localActivityNotFoundException2)
        {
          Toast.makeText(paramContext, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
        }
      }
      paramUri.toString();
    }
  }

  /**
   * No package is set, so the system picks any matching viewer. If none starts, openUsingAdobe
   * takes over, which ends at the store dialog when the reader is also missing.
   */
  void openUsingGenericViewer(Context paramContext, Uri paramUri)
  {
    if ((paramContext != null) || (paramUri != null))
    {
      Intent localIntent = getDataAndTypePDFIntent(paramUri);
      try
      {
        paramContext.startActivity(localIntent);
        return;
      }
      catch (ActivityNotFoundException localActivityNotFoundException)
      {
        openUsingAdobe(paramContext, paramUri);
        return;
      }
    }
  }

  public void runIntent(Context paramContext)
  {
    String pdfName = paramContext.getApplicationContext().getResources().getString(R.string.Pdf53599_pdf);
    if ((!pdfName.isEmpty()) && (createActivityFolder(paramContext)))
    {
      File localFile = new File(paramContext.getFilesDir(), pdfName);
      if (createProviderFile(paramContext, pdfName, localFile))
      {
        // This authority has to match a FileProvider in the manifest, and the file has to sit
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri localUri = FileProvider.getUriForFile(paramContext, "com.mivorio.dev677982.app848913", localFile);
        // Example: with no PDF viewer installed the list is empty, so openUsingAdobe is called
        // straight away, its launch throws, and the dialog is shown.
        if (isPDFReaderInstalled(paramContext, localUri))
        {
          openUsingGenericViewer(paramContext, localUri);
          return;
        }
        openUsingAdobe(paramContext, localUri);
      }
    }
  }
}
