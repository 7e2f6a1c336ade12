/*
 * Static helpers with no shared state: each reads or writes one private file, asset or URL as a
 * Bitmap or UTF-8 text, beside an installed-package check, a one-day freshness check and a
 * connectivity check. The reading helpers turn IOException into null and the saving ones only
 * print it, so callers must check for null. loadBitmapFile differs: a missing file's
 * FileNotFoundException reaches its caller.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

/**
 * Files, assets and downloads for the remote settings and their banners. Files are the app's
 * private files.
 */
public class AdUtils {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long RECENT_MILLIS = 24L * 60 * 60 * 1000;

	public static boolean isAppInstalled(Context ctx, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes false; flag 0 asks for no extra details.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static Bitmap loadBitmapFile(Context ctx, String fileName) throws FileNotFoundException {
		// Opened outside the try, so a missing file throws to the caller instead of giving null;
		// the try still closes the stream.
		FileInputStream in = ctx.openFileInput(fileName);
		try (in) {
			// decodeStream gives null for bytes it cannot decode, so null here means an unreadable
			// image, not a missing file.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns null when the image cannot be fetched.
	 */
	public static Bitmap fetchBitmap(Context ctx, String url) {
		// A malformed URL throws MalformedURLException, an IOException, so it also ends in null.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap loadAssetBitmap(Context ctx, String path) {
		try (InputStream in = ctx.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveBitmap(Context ctx, Bitmap bitmap, String fileName) {
		try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// PNG is lossless, so the quality of 100 has no effect; a failure is only printed, and
			// the caller cannot tell.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the text cannot be fetched.
	 */
	public static String fetchText(Context ctx, String url) {
		try {
			// readText closes the stream whether or not the read succeeds.
			return readText(new URL(url).openStream());
		} catch (IOException e) {
			return null;
		}
	}

	public static void saveTextFile(Context ctx, String text, String fileName) {
		try (OutputStream out = ctx.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// UTF-8 matches the decoding in readText.
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when there is no such file.
	 */
	public static String readTextFile(Context ctx, String fileName) {
		try {
			// A missing file throws FileNotFoundException, which this catch turns into null along
			// with read errors.
			return readText(ctx.openFileInput(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	public static String readAssetText(Context ctx, String path) {
		try {
			return readText(ctx.getAssets().open(path));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Raw collection: each element is cast to String, so any other type throws ClassCastException;
	 * deleteFile's false for a file that does not exist is ignored.
	 */
	public static void deleteFiles(Context ctx, Collection fileNames) {
		Iterator it = fileNames.iterator();
		while (it.hasNext()) {
			ctx.deleteFile((String) it.next());
		}
	}

	/**
	 * True for a time within the last day.
	 */
	public static boolean isRecent(long time) {
		// A time in the future gives a negative age and counts as not recent. Example: two hours
		// ago gives 7,200,000, under 86,400,000, so true; time 0 gives false.
		long age = System.currentTimeMillis() - time;
		return age >= 0 && age < RECENT_MILLIS;
	}

	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no active network, which gives false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String readText(InputStream in) throws IOException {
		// Takes over the stream and always closes it.
		try (InputStream input = in) {
			// Bytes are gathered first and decoded once, so a UTF-8 character split across two
			// 4096-byte reads still decodes.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}
}
