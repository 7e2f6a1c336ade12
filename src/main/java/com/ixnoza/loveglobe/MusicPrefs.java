package com.ixnoza.loveglobe;

import android.app.Activity;

import com.ixnoza.loveglobe.menu.ads.RateMeManager;
import com.ixnoza.loveglobe.menu.ads.SettingsListener;

public class MusicPrefs extends RateMeManager {
    public MusicPrefs(Activity activity, SettingsListener settingsListener) {
        super(activity, settingsListener);
    }

    /**
     * commit() writes synchronously. isMusicOn() reads the same key and defaults to true.
     */
    public void setMusicOn(boolean on) {
        prefs.edit().putBoolean("music_on", on).commit();
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("music_on", true);
    }
}
