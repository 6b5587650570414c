/*
 * Copies a PDF, named by a string resource, from the app's assets into internal storage and opens
 * it in an external viewer. runIntent drives the flow: it creates a private folder, copies the
 * asset, and turns the copied file into a FileProvider content URI. It then picks a viewer route.
 * If any installed activity can view PDFs, it uses a generic view intent. Otherwise, or if that
 * launch fails, it targets one fixed viewer package and offers a store dialog when that package is
 * absent.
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
import java.io.OutputStream;
import java.util.List;

public class Pdf53596 {

	/**
	 * Closes closable and does not do anything bad if it is null
	 */
	private void close(Closeable closable) {
		// A null stream (for example, one whose open failed) is skipped without error.
		if (closable == null)
			return;
		try {
			closable.close();
		} catch (IOException e) {
			// Close failures are only logged, so a failing input close still lets the caller close
			// the output.
			e.printStackTrace();
		}
	}

	/**
	 * Creates a Folder on the private storage if that folder does not yet exists
	 *
	 * @param context
	 *            the context this method was called from
	 * @return true if the folder was created or already existed false otherwise
	 */
	private boolean createActivityFolder(Context context) {
		// Builds a path such as filesDir/Pdf53596. runIntent uses only the boolean result, and the
		// copied file is written directly under getFilesDir.
		File folder = new File(context.getFilesDir() + File.separator + "Pdf53596");
		// Short-circuit: mkdirs runs only when the folder is missing, and its false result means
		// creation failed.
		return folder.exists() || folder.mkdirs();
	}
	
	/**
	 * Creates a file in private storage and writes the content of the asset to the file
	 *
	 * @param context
	 *            the context the method was called from
	 * @param assetPath           the path in the /assets you want to copy
	 * @param targetFile
	 *            a File object to the path where the asset is coppied to
	 */
	private boolean createProviderFile(Context context, String assetPath, File targetFile) {
		// Removes any earlier copy. If delete fails, FileOutputStream still truncates the file
		// before writing.
		if (targetFile.exists())
			targetFile.delete();
		InputStream input = null;
		OutputStream output = null;
		try {
			// Throws IOException when the asset name does not exist, which makes the method return
			// false.
			input = context.getAssets().open(assetPath);
			output = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			int i;
			// Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
			// written as 1024, 1024 and 452 bytes.
			while ((i = input.read(buffer)) > 0) {
						output.write(buffer, 0, i);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The finally block still closes both streams before false reaches the caller.
			return false;
		}
		finally {
			close(input);
			close(output);
		}
		return true;
	}

	/**
	 * Used only for the resolver query, so it carries no permission flag.
	 */
	private Intent getBasePDFIntent(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
	
	private Intent getDataAndTypePDFIntent(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/pdf");
		// setFlags replaces all flags with the read grant, letting the receiving viewer open the
		// private content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
	
	boolean isPDFReaderInstalled (Context context, Uri uri) {
		if (context == null) {
			return false;
		}
		boolean pdfReaderInstalled = false;
		Intent basePDFIntent = getBasePDFIntent(uri);
		PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, which is what
		// startActivity needs for an implicit intent.
		List<ResolveInfo> viewers = packageManager.queryIntentActivities(basePDFIntent, PackageManager.MATCH_DEFAULT_ONLY);
		if (viewers != null && !viewers.isEmpty())
			pdfReaderInstalled = true;
		return pdfReaderInstalled;
	}
	void openUsingAdobe(final Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}
		Intent basePDFIntent = getDataAndTypePDFIntent(uri);
		// Restricting to one package makes startActivity throw ActivityNotFoundException when that
		// package is not installed.
		basePDFIntent.setPackage("com.adobe.reader");
		try {
			context.startActivity(basePDFIntent);
			}
		catch (ActivityNotFoundException ex) {
			// This catch covers only building and showing the dialog. The store calls inside
			// onClick run later, outside it.
			try {
				android.support.v7.app.AlertDialog.Builder adobe = new android.support.v7.app.AlertDialog.Builder(context);
				adobe.setTitle("Adobe Reader").setCancelable(true).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The first matching check wins. Each branch passes a URI and a web URL to
						// StoreLauncher.openStore.
						if (StoreLauncher.isAmazonDevice()) {
							StoreLauncher.openStore(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
						} else if (StoreLauncher.isSamsungDevice()) {
							String samsungStoreUri = StoreLauncher.getSamsungStoreUri("com.adobe.reader");
							StoreLauncher.openStore(context, samsungStoreUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
						} else {
							StoreLauncher.openStore(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
						}
					}
				})
						.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.cancel();
							}
						});
					adobe.create().show();
				}
				catch (ActivityNotFoundException ignored) {
					Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
		uri.toString();
		}

	void openUsingGenericViewer(Context context, Uri uri) {
		if (context == null && uri == null) {
			return;
		}
		Intent intent = getDataAndTypePDFIntent(uri);
		try{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException ignored) {
			// If no generic viewer starts, the fixed-package route is tried next.
			openUsingAdobe(context,uri);
		}
	}

	public  void runIntent(Context context ) {
	// One resource value serves as both the asset path and the file name under getFilesDir.
	String fileToOpen = context.getApplicationContext().getResources().getString(R.string.Pdf53596_pdf);
	// An empty resource value means nothing is copied or opened.
	if (!fileToOpen.isEmpty()) {
		if (createActivityFolder(context)) {
		File file = new File(context.getFilesDir(),fileToOpen);
		if (createProviderFile(context,fileToOpen,file)){
			// getUriForFile throws IllegalArgumentException unless the authority matches a
			// declared provider and the file lies under one of its configured paths.
			Uri uri = FileProvider.getUriForFile(context, "com.mivorio.dev677982.app848913", file);
			if ( isPDFReaderInstalled(context, uri)){
				openUsingGenericViewer(context,uri);
			}
			else {
				openUsingAdobe(context, uri);
			}
		}
	}
}
}
}
