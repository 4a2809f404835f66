/*
 * Robolectric tests of MainActivity's start-up, which fetches config from the server into Session
 * and the menu. When the server reports a newer version it starts AppUpdateActivity, and it
 * schedules a repeating alarm for the timer ad. The other screens then show the ads that config
 * chose. startAndLoad is the shared entry point that waits until the last of the config has
 * landed, while the version test runs a second server from an edited copy of the stub data.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static com.galdarex.home.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.galdarex.home.ui.AppUpdateActivity;
import com.galdarex.home.ui.FavoriteActivity;
import com.galdarex.home.ui.LiveMatchActivity;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.ui.SearchActivity;
import com.galdarex.home.utils.AdShowBroadcastReceiver;
import com.galdarex.home.utils.AdShowService;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.StandInServer;

/** MainActivity's start-up config from the server, the timer ad and the screens' ads. */
@RunWith(RobolectricTestRunner.class)
public class StartupConfigTest {
    private StandInServer server;
    private Session session;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
        session = new Session(RuntimeEnvironment.getApplication());
        // The static flags are cleared so that startAndLoad's wait on isRemoveAdsEnabled reflects
        // this test's start.
        MainActivity.isRemoveAdsEnabled = false;
        MainActivity.mIsPeer = false;
    }

    /** MainActivity once the server's start-up config has reached Session and the menu (the player's banner ad among it). */
    static MainActivity startAndLoad() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session session = new Session(RuntimeEnvironment.getApplication());
        // The wait ends once the web-view ad link, the cast option and the remove-ads flag have
        // all been set, which is taken as the sign that the whole config has been applied.
        idleUntil(() -> session.getWebViewAdLink().length() > 0 && session.getChromeCastOption() && MainActivity.isRemoveAdsEnabled);
        return activity;
    }

    @Test
    public void serverSettingsReachSessionAndTheMenu() throws Exception {
        MainActivity activity = startAndLoad();
        assertEquals("banner-unit-1", session.getBannerAd());
        assertEquals("interstitial-unit-1", session.getIntersitialAd());
        assertTrue(session.getMainScreenAdEnable() && session.getFavScreenAdEnable() && session.getPlayerScreenAdEnable());
        assertFalse(session.getEpgScreenAdEnable());
        assertEquals("oura1d", session.getSelectedFavScreenAd());
        assertEquals("a1dincube", session.getSelectedLiveMatchScreenAd());
        assertEquals(1, session.getplayerad_position());
        assertEquals(3, session.getplayerad_frequency());
        assertTrue(session.getWebViewAdEnable());
        assertEquals(server.baseUrl() + "offer.php", session.getWebViewAdLink());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_remove_ads).isVisible());
        // The server data carries the app's own version, so nothing is started.
        assertNull("same version: no update", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newerServerVersionOpensAppUpdate() throws Exception {
        Path data = Files.createTempFile("data", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // The replace needs the exact text, with one space after the colon. If the file differs,
        // nothing changes, no update opens, and the wait below fails after ten seconds.
        Files.write(data, json.replace("\"version\": \"2.8\"", "\"version\": \"2.9\"").getBytes(StandardCharsets.UTF_8));
        StandInServer newer = StandInServer.start(0, data);
        // Points the app at the newer server for the activity built next.
        System.setProperty("tvapi.base.url", newer.baseUrl());
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            Intent[] update = new Intent[1];
            // getNextStartedActivity consumes the intent, so it is kept in a one-element array
            // that the lambda can write to.
            idleUntil(() -> (update[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(AppUpdateActivity.class.getName(), update[0].getComponent().getClassName());
            assertEquals("2.9", update[0].getStringExtra("version"));
            assertEquals("0", update[0].getStringExtra("force_install"));
            assertEquals("Faster lists;New schedule", update[0].getStringExtra("update_description"));
            assertEquals(newer.baseUrl() + "tvtap.apk", update[0].getStringExtra("install_url"));
            end(controller);
        } finally {
            newer.stop();
            // After the second server stops, this calls TestServer.get again, as every @Before
            // does, before later tests run.
            TestServer.get();
        }
    }

    @Test
    public void timerAdIsScheduledAndItsServiceActs() throws Exception {
        startAndLoad();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Five minutes: 5 × 60 × 1000 = 300000 ms between timer ads.
        assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(AdShowBroadcastReceiver.REQUEST_CODE, shadowOf(alarm.operation).getRequestCode());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AdShowBroadcastReceiver.ACTION, fired.getAction());

        // Robolectric does not fire alarms, so the alarm's saved intent is delivered by hand.
        new AdShowBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AdShowService.class.getName(), service.getComponent().getClassName());

        session.setIsUserOnPlayerActivity(true);
        // While the user is on the player screen, the service marks the timer ad as pending. The
        // start ids 1 and 2 just tell the two runs apart.
        Robolectric.buildService(AdShowService.class, service).create().startCommand(0, 1);
        assertTrue(session.getIsTimerAdPending());
        // Clearing the flag first shows that the second run, off the player screen, does not set
        // it.
        session.setIsTimerAdPending(false);
        session.setIsUserOnPlayerActivity(false);
        Robolectric.buildService(AdShowService.class, service).create().startCommand(0, 2);
        assertFalse(session.getIsTimerAdPending());
    }

    @Test
    public void screensRunTheirChosenAdsWithoutACrash() throws Exception {
        startAndLoad();
        Constants.showAds = "";
        Robolectric.buildActivity(LiveMatchActivity.class).setup();
        // The in-house ad's image link must come from this server before the next screen is built.
        idleUntil(() -> Constants.ourAdImageLink.startsWith(server.baseUrl()));

        FavoriteActivity favourites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // alertDialog is a private static field, so it is read by reflection with a null receiver.
        java.lang.reflect.Field dialog = Constants.class.getDeclaredField("alertDialog");
        dialog.setAccessible(true);
        assertNotNull("the in-house ad dialog was built", dialog.get(null));
        // The favourites screen put exactly one ad view into the container.
        assertEquals(1, ((android.widget.LinearLayout) favourites.findViewById(R.id.ad_container)).getChildCount());

        // This only checks that the search screen sets up without throwing.
        Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", "news")).setup();
    }
}
