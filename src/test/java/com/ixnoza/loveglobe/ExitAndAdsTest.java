/*
 * Runs MainActivity end to end through AppHost, writing the launch counter and rate fields into
 * the app's shared preferences before each launch, then checks what the back key, the exit menu,
 * the interstitial and the rate dialog do. A local HTTP server answers _settings.json with text
 * chosen per test and any other path from files under stubs/server, so settings can be served,
 * withheld or swapped between launches. Two tests use BannerAd and AdSettings directly, one over a
 * local HTTPS server.
 */
package com.ixnoza.loveglobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnoza.loveglobe.menu.ads.AdSettings;
import com.ixnoza.loveglobe.menu.ads.BannerAd;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExitAndAdsTest {

    /**
     * Kept across serve calls in one test; set to null when a test stops it, so the next serve
     * binds afresh.
     */
    HttpServer server;
    /** What the settings stand-in serves as _settings.json; the banners come from stubs/server. */
    String served;

    @After
    public void stopServer() {
        // Stopping with no delay frees the fixed port for the next test's bind.
        if (server != null) {
            server.stop(0);
        }
    }

    void serve(String settingsPath) throws Exception {
        // Re-read on every call, so a running server answers the next request with the new text;
        // only the first call binds the port.
        served = new String(Files.readAllBytes(Paths.get(settingsPath)), "UTF-8");
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", 8631), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash is the file name; a name not under stubs/server
            // makes readAllBytes throw inside the handler.
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = name.equals("_settings.json") ? served.getBytes("UTF-8")
                    : Files.readAllBytes(Paths.get("stubs/server", name));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // The same preferences file the app opens by the preferencesName resource, so what is
        // written here is what it reads.
        return app.getSharedPreferences(app.getString(R.string.preferencesName), Context.MODE_PRIVATE);
    }

    /** A launch that comes after the given number of earlier ones, a day after the last check. */
    static MainActivity launch(int earlier) throws Exception {
        // commit writes synchronously, so the counter and the zeroed last-check time are stored
        // before AppHost.start creates the activity.
        prefs().edit().putInt("launch_count", earlier).putLong("remoteSettingsLastCheck", 0).commit();
        MainActivity activity = AppHost.start().get();
        AppHost.settle(activity);
        return activity;
    }

    static String bannerUnit(MainActivity activity) {
        ViewGroup ad = (ViewGroup) activity.findViewById(R.id.ad);
        // The ad container's last child holds the banner unit name chosen by the settings in use.
        return ((TextView) ad.getChildAt(ad.getChildCount() - 1)).getText().toString();
    }

    static boolean back(MainActivity activity) {
        // Returns onKeyDown's result, true when the activity consumed the key.
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void backClosesAPopupElseOpensTheExitMenu() throws Exception {
        // The help popup is open, so back closes it and reports the key handled.
        MainActivity activity = launch(0);
        activity.findViewById(R.id.helpButton).performClick();
        PopupWindow help = latestPopup();
        assertTrue(back(activity));
        assertFalse(help.isShowing());

        // With no popup left, back opens the exit menu; with no server running, its one banner is
        // the bundled one.
        back(activity);
        PopupWindow exit = latestPopup();
        assertTrue(exit.isShowing());
        ViewGroup banners = exit.getContentView().findViewById(R.id.banners);
        assertEquals("the bundled banner", 1, banners.getChildCount());
        banners.getChildAt(0).performClick();
        // The banner's click starts ACTION_VIEW on the link kept in its tag.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/bundled", link.getDataString());

        exit.getContentView().findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dueLaunchShowsTheInterstitialThenTheExitMenu() throws Exception {
        // Two earlier launches make this the one where back returns false, one InterstitialAd log
        // entry is written and the exit menu is up afterwards.
        MainActivity activity = launch(2);
        assertEquals("bundled-banner-unit", bannerUnit(activity));
        assertFalse(back(activity));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertTrue(latestPopup().getContentView().findViewById(R.id.closeButton) != null);
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void rateDialogComesOnTheNinthLaunch() throws Exception {
        // Seven earlier launches show no rate dialog; eight, making the ninth launch, do.
        MainActivity eighth = launch(7);
        assertFalse(eighth.musicPrefs.isRateDialogShowing());

        MainActivity ninth = launch(8);
        PopupWindow rate = latestPopup();
        assertTrue(ninth.musicPrefs.isRateDialogShowing());
        // While the dialog shows, back is consumed and leaves it open.
        assertTrue("back does nothing else", back(ninth));
        assertTrue(rate.isShowing());
        // Rate closes it, opens rate_uri and stores next_show_count -1.
        rate.getContentView().findViewById(R.id.button_rate).performClick();
        assertFalse(rate.isShowing());
        assertEquals(ninth.getString(R.string.rate_uri), shadowOf(ninth).getNextStartedActivity().getDataString());
        assertEquals(-1, prefs().getInt("next_show_count", 0));

        // next_show_count 9 and an old show_date make the ninth launch due again; Later moves the
        // next showing to 19, ten past it.
        prefs().edit().putInt("next_show_count", 9).putString("show_date", "20000101").commit();
        MainActivity later = launch(8);
        latestPopup().getContentView().findViewById(R.id.button_rate_later).performClick();
        assertEquals(19, prefs().getInt("next_show_count", 0));
        // Launch 31 on the same day shows nothing, since a showing already happened that day.
        assertFalse("not twice a day", launch(30).musicPrefs.isRateDialogShowing());

        // Back-dating show_date lets launch 31 show it, and No moves the next showing to 31 + 250
        // = 281.
        prefs().edit().putString("show_date", "20000101").commit();
        MainActivity no = launch(30);
        assertTrue(no.musicPrefs.isRateDialogShowing());
        latestPopup().getContentView().findViewById(R.id.button_rate_no).performClick();
        assertEquals(31 + 250, prefs().getInt("next_show_count", 0));
        // The activity whose dialog took Later no longer reports one showing.
        assertFalse(later.musicPrefs.isRateDialogShowing());
    }

    @Test
    public void servedSettingsThenTheSavedOnesThenTheBundledOnes() throws Exception {
        // Served settings give the served unit name, two banners in the exit menu and
        // banner_served_1.png saved among the private files.
        serve("stubs/server/_settings.json");
        MainActivity activity = launch(0);
        assertEquals("served-banner-unit", bannerUnit(activity));
        back(activity);
        assertEquals(2, ((ViewGroup) latestPopup().getContentView().findViewById(R.id.banners)).getChildCount());
        File served1 = activity.getFileStreamPath("banner_served_1.png");
        assertTrue(served1.exists());

        // With the server gone, the second launch uses the settings the first one saved.
        server.stop(0);
        server = null;
        assertEquals("the saved settings", "served-banner-unit", bannerUnit(launch(1)));

        // Serving the bundled settings, which do not list the served banner, makes the third
        // launch delete its saved image.
        serve("src/main/assets/settings/_settings.json");
        launch(2);
        assertFalse("banners no longer listed are deleted", served1.exists());

        // No server and no saved _settings.json leave only the bundled asset settings for the
        // fourth launch.
        server.stop(0);
        server = null;
        activity.deleteFile("_settings.json");
        assertEquals("bundled-banner-unit", bannerUnit(launch(3)));
    }

    @Test
    public void aBannerOnHttpsIsDownloaded() throws Exception {
        File keys = new File(Files.createTempDirectory("tls").toFile(), "keys.p12");
        // keytool from the running JDK writes a self-signed RSA key for localhost, with a
        // localhost DNS name so hostname checks pass.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keys.getPath(), "-storepass", "changeit", "-keyalg", "RSA", "-alias", "localhost",
                "-dname", "CN=localhost", "-ext", "san=dns:localhost").inheritIO().start().waitFor();
        // The one store serves as key and trust material, so the client trusts exactly the
        // server's own certificate.
        KeyStore store = KeyStore.getInstance(keys, "changeit".toCharArray());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "changeit".toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(store);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/server/banner_served_1.png"));
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        https.start();
        // HttpsURLConnection's default factory is swapped for one trusting the test key; finally
        // restores the old one for later tests.
        SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        try {
            Context app = RuntimeEnvironment.getApplication();
            BannerAd banner = new BannerAd(app, "https://localhost:" + https.getAddress().getPort()
                    + "/banner_served_1.png", "com.example.none", "https://example.com/served");
            banner.downloadBitmap(app);
            assertTrue(banner.getBitmap() != null);
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
            https.stop(0);
        }
    }

    @Test
    public void enabledBannersCapTheAvailableOnes() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/_settings.json")), "UTF-8");
        AdSettings settings = new AdSettings();
        // Replacing the [1, 2] list in the served settings with [2] leaves one banner available,
        // and [] leaves none.
        settings.parse(RuntimeEnvironment.getApplication(), json.replace("[1, 2]", "[2]"));
        assertEquals(1, settings.availableBanners.size());
        settings.parse(RuntimeEnvironment.getApplication(), json.replace("[1, 2]", "[]"));
        assertEquals(0, settings.availableBanners.size());
    }
}
