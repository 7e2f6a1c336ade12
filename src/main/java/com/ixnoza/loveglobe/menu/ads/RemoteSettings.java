/*
 * Process-wide singleton that fills one AdSettings from the remote URL, the saved _settings.json
 * or the bundled asset, picking the order by network state and how recent the last fetch was.
 * applySettings saves any JSON it parses, downloads banner images not cached before and deletes
 * those no longer listed. initialize does the whole load on the calling thread, then loads cached
 * banners and signals waiting handlers.
 */
package com.ixnoza.loveglobe.menu.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;

public class RemoteSettings {

	private static RemoteSettings instance = new RemoteSettings();
	private AdSettings settings = new AdSettings();
	/**
	 * Settings parsed from the saved file before this load, used only to know which banner files
	 * already existed.
	 */
	private AdSettings cachedSettings = null;
	private Context context;
	private SharedPreferences prefs;
	private boolean initialized = false;
	private HashSet pendingHandlers = new HashSet();

	public static RemoteSettings getInstance() {
		return instance;
	}

	private void fetchRemote(String url) throws BannerLoadException {
		String json = AdUtils.fetchText(context, url);
		if (json == null) {
			throw new BannerLoadException();
		} else {
			applySettings(json);
			// The check time is recorded only after a successful apply, so a failed fetch is
			// retried on the next initialize.
			prefs.edit().putLong("remoteSettingsLastCheck", System.currentTimeMillis()).commit();
		}
	}

	/**
	 * Parsing comes first so invalid JSON throws before it can overwrite the saved file. E.g. old
	 * files a.png, b.png and new banners b.png, c.png: only c.png is downloaded, and a.png is
	 * deleted.
	 */
	private void applySettings(String json) throws BannerLoadException {
		HashSet cachedFiles;
		settings.parse(context, json);
		AdUtils.saveTextFile(context, json, "_settings.json");
		if (cachedSettings != null) {
			cachedFiles = cachedSettings.getCachedFileNames();
		} else {
			cachedFiles = new HashSet();
		}
		settings.cacheMissingBanners(context, cachedFiles);
		cachedFiles.removeAll(settings.getCachedFileNames());
		AdUtils.deleteFiles(context, cachedFiles);
	}

	private void loadCachedSettings() throws BannerLoadException {
		String json = AdUtils.readTextFile(context, "_settings.json");
		if (json == null) {
			cachedSettings = null;
		} else {
			cachedSettings = new AdSettings();
			cachedSettings.parse(context, json);
		}
	}

	private void loadSettingsFromFile() throws BannerLoadException {
		String json = AdUtils.readTextFile(context, "_settings.json");
		if (json == null) {
			throw new BannerLoadException();
		} else {
			settings.parse(context, json);
		}
	}

	/**
	 * Goes through applySettings, so bundled JSON also replaces the saved file; failures leave
	 * settings as they were.
	 */
	private void loadBundledSettings() {
		try {
			String json = AdUtils.readAssetText(context, "settings/_settings.json");
			applySettings(json);
		} catch (BannerLoadException e2) {
		}
	}

	public void initialize(Context ctx, String preferenceName, String url) {
		instance.context = ctx;
		instance.prefs = ctx.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

		long lastCheckDate = prefs.getLong("remoteSettingsLastCheck", -1);
		// Reloading is skipped only when already initialized and the last check is recent.
		if (AdUtils.isRecent(lastCheckDate) && initialized) {
			return;
		}
		initialized = false;

		try {
			loadCachedSettings();
		} catch (BannerLoadException e) {
			loadBundledSettings();
		}

		// Offline uses the saved file; online with a recent check prefers the file over the
		// network; otherwise the network is tried first. Each path ends at the bundled asset.
		if (!AdUtils.isNetworkAvailable(ctx)) {
			try {
				loadSettingsFromFile();
			} catch (BannerLoadException e) {
				loadBundledSettings();
			}
		} else if (AdUtils.isRecent(lastCheckDate)) {
			try {
				loadSettingsFromFile();
			} catch (BannerLoadException e) {
				e.printStackTrace();
				try {
					fetchRemote(url);
				} catch (BannerLoadException e2) {
					e.printStackTrace();
					loadBundledSettings();
				}
			}
		} else {
			try {
				fetchRemote(url);
			} catch (BannerLoadException e) {
				e.printStackTrace();
				try {
					loadSettingsFromFile();
				} catch (BannerLoadException e2) {
					e.printStackTrace();
					loadBundledSettings();
				}
			}
		}

		// The open ad unit id is also stored in prefs, and banners are loaded from cache or
		// downloaded before any waiting handler gets message 0.
		prefs.edit().putString("openAdUnitId", settings.openAdUnitId).commit();
		settings.cacheAllBanners(context);
		initialized = true;
		Iterator it = pendingHandlers.iterator();
		while (it.hasNext()) {
			((Handler) it.next()).sendEmptyMessage(0);
		}
		pendingHandlers.clear();
	}

	public AdSettings getSettings() {
		return settings;
	}

}
