/*
 * One banner: an image source, link and derived cache file name, plus a flag set when the promoted
 * app is not installed. Bitmaps come from the cache file first and otherwise from the network or
 * assets, after which they are saved under the file name.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileNotFoundException;

public class BannerAd {

	private String fileName;
	private String imageUrl;
	private String linkUrl;
	private Bitmap bitmap = null;
	private boolean needsDownload = true;

	public BannerAd(Context ctx, String imageUrl, String packageName, String linkUrl) {
		this.imageUrl = imageUrl;
		this.linkUrl = linkUrl;
		// Text after the last '/'; with no '/', lastIndexOf gives -1 and the whole string is used.
		this.fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
		needsDownload = !AdUtils.isAppInstalled(ctx, packageName);
	}

	private boolean isRemoteImage() {
		// "http:" and "https:" URLs are fetched, and anything else loads as an asset path.
		return imageUrl.startsWith("http:") || imageUrl.startsWith("https:");
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Does nothing once a bitmap is held; a missing cache file falls back to downloadBitmap.
	 */
	public void loadCachedBitmap(Context ctx) throws BannerLoadException {
		if (bitmap == null) {
			try {
				bitmap = AdUtils.loadBitmapFile(ctx, fileName);
			} catch (FileNotFoundException e) {
				downloadBitmap(ctx);
			}
		}
	}

	public void downloadBitmap(Context ctx) throws BannerLoadException {
		// When the app is installed no image is loaded, so bitmap stays null.
		if (!needsDownload) {
			return;
		}
		if (isRemoteImage()) {
			bitmap = AdUtils.fetchBitmap(ctx, imageUrl);
		} else {
			bitmap = AdUtils.loadAssetBitmap(ctx, imageUrl);
		}
		// A null result throws before saving, so only loaded bitmaps reach the cache file.
		if (bitmap == null) {
			throw new BannerLoadException();
		}
		AdUtils.saveBitmap(ctx, bitmap, fileName);
	}

	public boolean shouldDownload() {
		return needsDownload;
	}

	public String getFileName() {
		return fileName;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
