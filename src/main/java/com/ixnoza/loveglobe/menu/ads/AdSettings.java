/*
 * Holds ad unit ids, full-screen and rate-prompt counters, and banner lists, filled in place by
 * parse from a settings JSON. Defaults apply until parse succeeds; RemoteSettings then uses the
 * banner list to download missing images, load cached ones and work out which image files to
 * delete.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSettings {

	public String openAdUnitId = "";
	public String settingsUnit1Id = "";
	public String settingsUnit2Id = "";
	public String fullScreenAdId = "";
	public int onOpenIncr = 0;
	public int onCloseIncr = 5;
	public int exitCount = 10;
	/**
	 * laterIncr and noIncr are launch counts added to the current launch to set the next rate
	 * prompt.
	 */
	public int laterIncr = 10;
	public int noIncr = 250;
	/**
	 * Sorted Integer ids from the JSON; only their count is used here, as the cap on
	 * availableBanners.
	 */
	public ArrayList enabledBanners = new ArrayList();
	/**
	 * BannerAd entries whose app is not installed, in JSON order.
	 */
	public ArrayList availableBanners = new ArrayList();

	/**
	 * File names are the last URL segments, so banners sharing one collapse into a single entry.
	 */
	public HashSet getCachedFileNames() {
		HashSet result = new HashSet();
		Iterator it = availableBanners.iterator();
		while (it.hasNext()) {
			BannerAd banner = (BannerAd) it.next();
			result.add(banner.getFileName());
		}
		return result;
	}

	/**
	 * Each banner's failure is ignored, so one bad image does not stop the rest.
	 */
	public void cacheAllBanners(Context ctx) {
		Iterator it = availableBanners.iterator();
		while (it.hasNext()) {
			BannerAd banner = (BannerAd) it.next();
			try {
				banner.loadCachedBitmap(ctx);
			} catch (BannerLoadException e) {
			}
		}
	}

	/**
	 * Any missing key or wrong type becomes BannerLoadException; fields set before the failing key
	 * keep their new values. For example, 2 enabled ids and 5 listed banners keep at most the
	 * first 2 whose apps are not installed.
	 */
	public void parse(Context ctx, String json) throws BannerLoadException {
		try {
			JSONObject root = new JSONObject(json);
			JSONObject adsSettings = root.getJSONObject("ads");
			openAdUnitId = adsSettings.getString("openUnitId");
			settingsUnit1Id = adsSettings.getString("settingsUnit1Id");
			settingsUnit2Id = adsSettings.getString("settingsUnit2Id");
			JSONObject interstitial = adsSettings.getJSONObject("fullScreen");
			fullScreenAdId = interstitial.getString("id");
			onCloseIncr = interstitial.getInt("onCloseIncr");
			onOpenIncr = interstitial.getInt("onOpenIncr");
			JSONObject rateScreen = root.getJSONObject("rateMeScreen");
			exitCount = rateScreen.getInt("exitCount");
			laterIncr = rateScreen.getInt("laterIncr");
			noIncr = rateScreen.getInt("noIncr");
			JSONArray enabledBannerIds = root.getJSONArray("enabledBanners");
			enabledBanners.clear();
			for (int i = 0; i < enabledBannerIds.length(); i++) {
				int id = enabledBannerIds.getInt(i);
				enabledBanners.add(id);
			}
			Collections.sort(enabledBanners);
			JSONArray bannerList = root.getJSONArray("availableBanners");
			availableBanners.clear();
			int enabledBannersToCache = enabledBanners.size();
			for (int i = 0; i < bannerList.length(); i++) {
				// Stops once the cap is reached. With no enabled ids the cap is 0, so none is kept.
				if (availableBanners.size() >= enabledBannersToCache) {
					return;
				}
				JSONObject banner = bannerList.getJSONObject(i);
				BannerAd ad = new BannerAd(ctx, banner.getString("imageUrl"), banner.getString("packageName"),
						banner.getString("linkUrl"));
				if (ad.shouldDownload()) {
					availableBanners.add(ad);
				}
			}
		} catch (Exception e) {
			throw new BannerLoadException();
		}
	}

	/**
	 * Downloads only banners whose file names are not in alreadyCachedFiles; failures are ignored
	 * per banner.
	 */
	public void cacheMissingBanners(Context ctx, Collection alreadyCachedFiles) {
		Iterator it = availableBanners.iterator();
		while (it.hasNext()) {
			BannerAd banner = (BannerAd) it.next();
			if (!alreadyCachedFiles.contains(banner.getFileName())) {
				try {
					banner.downloadBitmap(ctx);
				} catch (BannerLoadException e) {
				}
			}
		}
	}

}
