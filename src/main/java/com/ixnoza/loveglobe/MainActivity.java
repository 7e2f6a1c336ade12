/*
 * Hosts the globe scene and its controls. onCreate() shows a splash, builds the prefs with an
 * AdLoader that loads ads once settings are ready, sets the layout, and creates the sensors, sound
 * and menus. onPause() and onResume() stop and restart drawing, sensor updates and sound together.
 * Sensor readings and the particle settings live in static fields that Flake and FlakeSystem read
 * every frame, so the buttons here change a running storm directly. The back key closes any open
 * popup first, and otherwise shows a full-screen ad or the exit menu.
 */
package com.ixnoza.loveglobe;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.ixnoza.loveglobe.menu.ActivityResultHandler;
import com.ixnoza.loveglobe.menu.Analytics;
import com.ixnoza.loveglobe.menu.BasePopup;
import com.ixnoza.loveglobe.menu.ExitMenu;
import com.ixnoza.loveglobe.menu.ExtensionMenu;
import com.ixnoza.loveglobe.menu.HelpMenu;
import com.ixnoza.loveglobe.menu.ShareMenu;

import java.io.IOException;

/**
 * Activity for the main GlobeView.
 */
public class MainActivity extends Activity {

	/**
	 * Written by SensorHandler on each accelerometer event and read by Flake.update(); both are 1
	 * until the first reading arrives.
	 */
	public static float tiltX = 1, tiltY = 1;
	public static float currentAcceleration, previousAcceleration;	
	/**
	 * Decaying sum of changes in acceleration magnitude; a value above 1.7 starts a storm.
	 */
	public static float shakeForce = 0;
	/**
	 * Multiplier on each flake's step, cycled from 2 to 5 by changeSpeed().
	 */
	public static int speedLevel = 2;
    /**
     * Number of flakes drawn at full strength, cycled through 100, 200 and 400 by changeDensity();
     * 400 matches FlakeSystem's pool.
     */
    public static int densityLevel = 100;
    /**
     * Scales the elapsed threshold after which FlakeSystem starts fading the storm.
     */
    public static int durationLevel = 1;
    
	GlobeView globeView;
	private SensorManager sensorManager;
	Vibrator vibrator;
	
    // Menus.
	private BasePopup helpMenu;
	BasePopup exitMenu;
	private BasePopup shareMenu;
	
    // Sound manager.
    private SoundManager soundManager = null;
    
    // Ads.
    private AdView adView;
    private InterstitialAd interstitialAd;

    // Quickmenu popup used for options.
    private final ExtensionMenu optionsPopup = new ExtensionMenu(this);

    /**
     * Created early in onCreate(); the sound manager, the menus and the back-key handling all read
     * it.
     */
    MusicPrefs musicPrefs;

    /**
	 * Listens for sensor updates and makes adjustments to the globe view.
	 */
	private final SensorEventListener sensorListener = createSensorListener();

	/**
	 * Handles all activity results for the Main Activity.
	 */
    ActivityResultHandler resultHandler = null;


    /**
     * Called from AdLoader.onReady(). It needs the layout from setContentView(), since it looks up
     * R.id.ad and adds a new centred banner view to it.
     */
    final void loadBannerAd(String unitId) {
        // Create the adView
        // Create a banner ad. The ad size and ad unit ID must be set.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                              RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adView = new AdView(this, AdSize.a, unitId);
        RelativeLayout adHolder = findViewById(R.id.ad);
        adHolder.setGravity(Gravity.CENTER_HORIZONTAL);
        adHolder.addView(adView, adParams);
        adHolder.invalidate();

        // Lastly, fire off a request to actually load an ad into the banner view.
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
    }

    private void initSensors() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Starting both values at gravity keeps the first reading's change near zero; starting at
        // 0, a device at rest would jump by about 9.8 and trigger a shake at once.
        currentAcceleration = SensorManager.GRAVITY_EARTH;
        previousAcceleration = SensorManager.GRAVITY_EARTH;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Called from AdLoader only when isCloseCountDue() holds; onKeyDown() uses the result when
     * back is pressed with nothing open.
     */
    final void loadInterstitialAd(String unitId) {
        // Create an ad.
        interstitialAd = new InterstitialAd(this, unitId);
        // Create ad request.
        AdRequest adRequest = new AdRequest();
        // Begin loading your ad.
        interstitialAd.loadAd(adRequest);
        // Listen for ad events.
        interstitialAd.setAdListener(new InterstitialListener(this));
    }

    private SensorEventListener createSensorListener() {
        return new SensorHandler(this);
	}

	/**
	 * The user cannot cancel the splash; SplashDismissTask closes it after 1800 ms and also asks
	 * for the rate dialog.
	 */
	protected void showSplash()  {
        final Dialog dialog = new Dialog(this, R.style.SplashScreen);
        ImageView view = new ImageView(this);
        view.setImageResource(R.drawable.logo);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        // Hide after SPLASH_DISPLAY_LENGTH milliseconds
        final int SPLASH_DISPLAY_LENGTH = 1800;
        Handler handler = new Handler();
        handler.postDelayed(new SplashDismissTask(this, dialog), SPLASH_DISPLAY_LENGTH);
	}

    //*********************************************************************
    // Quickmenu handling of options
    //*********************************************************************

    public void cameraSettings(View v) {
        // Adds two entries to the shared popup and toggles it against the tapped view;
        // changeGlobe() and particleSettings() follow the same pattern.
        InsertPhotoClickListener insertListener = new InsertPhotoClickListener(this);
        optionsPopup.addItem(R.drawable.ic_camera_on, getString(R.string.menu_insert_photo), insertListener);
        RemovePhotoClickListener removeListener = new RemovePhotoClickListener(this);
        optionsPopup.addItem(R.drawable.ic_camera_off, getString(R.string.menu_remove_photo), removeListener);
        optionsPopup.toggle(v);
    }

    public void changeDensity(View v) {
        ImageView iv = (ImageView) v;
        // Cycles 100, 200, 400 and back to 100, and any other value also resets to 100. The icon
        // mirrors the new level, and v must be an ImageView.
        switch (densityLevel){
            case 100:
                densityLevel = 200;
                iv.setImageResource(R.drawable.ic_density1);
                break;
            case 200:
                densityLevel = 400;
                iv.setImageResource(R.drawable.ic_density2);
                break;
            default:
                densityLevel = 100;
                iv.setImageResource(R.drawable.ic_density0);
                break;
        }
    }

    public void changeDuration(View v){
    	ImageView iv = (ImageView) v;
        // Cycles 1, 2, 4, 6, 8 and back to 1; with FlakeSystem's 7 × level threshold, a storm runs
        // from 7 to 56 units before it starts to fade.
        switch (durationLevel) {
            case 1:
                durationLevel = 2;
                iv.setImageResource(R.drawable.ic_duration1);
                break;
            case 2:
                durationLevel = 4;
                iv.setImageResource(R.drawable.ic_duration2);
                break;
            case 4:
                durationLevel = 6;
                iv.setImageResource(R.drawable.ic_duration3);
                break;
            case 6:
                durationLevel = 8;
                iv.setImageResource(R.drawable.ic_duration4);
                break;
            default:
                durationLevel = 1;
                iv.setImageResource(R.drawable.ic_duration0);
                break;
        }
	}
    
	public void changeGlobe(View v) {
        NextObjectClickListener nextObject = new NextObjectClickListener(this);
        optionsPopup.addItem(R.drawable.ic_globe, getString(R.string.menu_next_object), nextObject);
        NextBackgroundClickListener nextBg = new NextBackgroundClickListener(this);
        optionsPopup.addItem(R.drawable.ic_background, getString(R.string.menu_next_background), nextBg);
        optionsPopup.toggle(v);
	}

    public void changeMusic(View view) {

        // Hide the popup.
        optionsPopup.hide();

        // Go to the next track.
        soundManager.nextTrack();
    }

    public void changeSound(View view) {
        optionsPopup.hide();

        ImageButton btn = (ImageButton) view;
        // isMusicOn() returns the stored music flag, true if never set, so the button flips from
        // the stored state rather than from its icon.
        boolean isSoundOn = musicPrefs.isMusicOn();

        if (isSoundOn) {
            btn.setImageResource(R.drawable.ic_sound_off);
            soundManager.turnOff();
        } else {
            btn.setImageResource(R.drawable.ic_sound_on);
            soundManager.turnOn();
        }

        // Stores the flipped state, so the next tap and the next onCreate() read it back.
        musicPrefs.setMusicOn(!isSoundOn);
    }

    public void changeSpeed(View v) {
    	ImageView iv = (ImageView) v;
        // Cycles 2, 3, 4, 5 and back to 2; a flake with step 5 moves 10 pixels per update at level
        // 2 and 25 at level 5.
        switch (speedLevel){
	        case 2:
                speedLevel = 3;
                iv.setImageResource(R.drawable.ic_speed1);
	            break;
	        case 3:
                speedLevel = 4;
                iv.setImageResource(R.drawable.ic_speed2);
	            break;
	        case 4:
                speedLevel = 5;
                iv.setImageResource(R.drawable.ic_speed3);
	            break;
	        default:
                speedLevel = 2;
                iv.setImageResource(R.drawable.ic_speed0);
                break;
        }
    }

    //*********************************************************************
    // Handle memu events
    //*********************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultHandler is set in onCreate() and receives the globe view along with the result.
        resultHandler.handleResult(requestCode, resultCode, intent, globeView);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView(), because Android rejects window features that are
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        showSplash();


        // Load settings
        AdLoader adLoader = new AdLoader(this);
        musicPrefs = new MusicPrefs(this, adLoader);
        setContentView(R.layout.activity_main);

        globeView = findViewById(R.id.globeView);
        if (!musicPrefs.isMusicOn()) {
            ((ImageButton)findViewById(R.id.soundButton)).setImageResource(R.drawable.ic_sound_off);
        }

        // On first launch the shake hint is shown; SensorHandler hides it when a shake starts the
        // snow.
        if (musicPrefs.isFirstLaunch()) {

			View tv = findViewById(R.id.shakeMeText);
			tv.setVisibility(View.VISIBLE);
		}

        // Load the sensor manager
        initSensors();

		// Sound manager.
		soundManager = new SoundManager(this, musicPrefs);

		// Activity result handler.
        resultHandler = new ActivityResultHandler(this);
		
		// Help menu
		helpMenu = new HelpMenu(this, musicPrefs);
		
		exitMenu = new ExitMenu(this, musicPrefs);
		shareMenu = new ShareMenu(this, musicPrefs);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 2, 3 and 5 must match the cases in onOptionsItemSelected().
		menu.add(Menu.NONE, 2, Menu.NONE, getString(R.string.menu_save));
		menu.add(Menu.NONE, 3, Menu.NONE, getString(R.string.menu_wallpaper));
		menu.add(Menu.NONE, 5, Menu.NONE, getString(R.string.menu_help));
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the rate dialog is up, back is consumed and nothing else runs. Otherwise the
			// non-short-circuit | below asks every popup to dismiss, not just the first open one,
			// and any true result consumes the key.
			if (!musicPrefs.isRateDialogShowing()) {
				// Do not process back button if we are already somewhere
                if (optionsPopup.hide()
                        | helpMenu.dismissIfShowing()
                        | shareMenu.dismissIfShowing()
                        | exitMenu.dismissIfShowing()) {
                    return true;
				} else {
                    com.google.a.a.a.n.b().a("ui_action", "popup_menu", "show_on_back", 1L);

                    // Display ad if available.
                    if ((interstitialAd != null) && interstitialAd.a()) {
                        // Reached when interstitialAd is non-null and a() returns true; otherwise
                        // the exit menu opens over the globe view.
                        interstitialAd.b();
                    } else {
                        this.exitMenu.onViewClicked(globeView);
                    }

                    return false;
				}
			}
			return true;
		}
		// Let the system handle other buttons
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 2:
				Analytics.logEvent("menu:save");
				// Saving runs on its own thread, and SaveImageTask dismisses this dialog when it
				// is done.
				final ProgressDialog pd = ProgressDialog.show(this, this.getString(R.string.saveProgressDialogTitle), this.getString(R.string.savingImage));
				Thread thread = new Thread(new SaveImageTask(this, pd));
				thread.start();
				return true;
				
			case 3: 
				Analytics.logEvent("menu:set_wallpaper");
				WallpaperManager wm = WallpaperManager.getInstance(this);
				try {
					wm.setBitmap(globeView.getBitmap());
				} catch (IOException e) {
					// Ignored.
				}
				return true;
				
			case 5:
				Analytics.logEvent("menu:help");
				showHelp(this.globeView);
				return true;
				
			default:
				return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drawing, sensor updates and sound stop together here and restart in onResume(); the
		// render thread keeps looping while paused.
		globeView.getThread().pause();
		sensorManager.unregisterListener(sensorListener);
        soundManager.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		globeView.getThread().resumeDrawing();
        soundManager.resume();
	}

    /**
     * The Flurry session starts here and ends in onStop(), so each visible period is one session.
     */
    @Override
	protected void onStart() {
		super.onStart();
		// onStartSession(Context context, String apiKey)
		FlurryAgent.onStartSession(this, this.getString(R.string.flurryAnalyticsId));
		com.google.a.a.a.n.a().a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onEndSession(Context context)
		FlurryAgent.onEndSession(this);
		com.google.a.a.a.n.a().b(this);
	}

    /**
     * Overload for layout clicks: hides the popup before opening the standard options menu.
     */
    public void openOptionsMenu(View v) {
        this.optionsPopup.hide();
        openOptionsMenu();
    }

    /**
     * The speed and duration listeners call changeSpeed() and changeDuration() with the tapped
     * entry's view, which those methods cast to ImageView.
     */
    public void particleSettings(View v) {
        DensityClickListener densityListener = new DensityClickListener(this);
        optionsPopup.addItem(R.drawable.ic_density0, getString(R.string.menu_change_density), densityListener);
        SpeedClickListener speedListener = new SpeedClickListener(this);
        optionsPopup.addItem(R.drawable.ic_speed0, getString(R.string.menu_change_speed), speedListener);
        DurationClickListener durationListener = new DurationClickListener(this);
        optionsPopup.addItem(R.drawable.ic_duration0, getString(R.string.menu_change_duration), durationListener);
        optionsPopup.toggle(v);
    }
	
	public void sendEmail(View v) {
        this.optionsPopup.hide();
        // Email sharing goes through the share menu, which opens over the globe view.
        this.shareMenu.onViewClicked(globeView);
	}
	
	public void shareApp(View v) {
		// ShareTask runs on a new thread, dismisses this dialog and then starts the share chooser.
		final ProgressDialog pd = ProgressDialog.show(this, "Sharing", "");
		Thread thread = new Thread(new ShareTask(this, pd));
		thread.start();
	}
	
	// Display help popup.
	public void showHelp(View v) {
        // Forward call to help menu.
        this.helpMenu.onViewClicked(v);	
	}

}
