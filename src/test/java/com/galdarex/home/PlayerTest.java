/*
 * Robolectric tests for ExoMediaPlayerHTTPActivity against the shared test server: playback until
 * ready, the recently-watched list, controls, favourites navigation, ad counting, casting, and the
 * related and favourites tabs. A static helper builds channels and another starts the activity
 * with an optional "source_number" extra; MXPlayerTest reuses both. Link fetches are counted
 * through the server's recorded requests with case get_valid_link_revision, so a test can check
 * that a stop, an error or a cast disconnect triggers a new fetch. Settings and state go through
 * the default preferences, the "mypref" ComplexPreferences, Session and DBHandler, and those are
 * set before the activity starts.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static com.galdarex.home.Screens.fragment;
import static com.galdarex.home.Screens.idleUntil;
import static com.galdarex.home.Screens.row;
import static com.galdarex.home.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.home.fragments.FavoriteFragment;
import com.galdarex.home.fragments.RelatedChannelsFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Session;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.casty.MediaData;
import standin.StandInServer;

/** ExoMediaPlayerHTTPActivity against the stand-in server and the player and cast stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest {
    /**
     * Used for recorded requests and for building the expected stream URLs from the base URL.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * The logo is derived from the id (for example "201.png") and catId sets the category that the
     * related tab lists; linktoplay is always "0".
     */
    static Channels channel(String id, String name, String catId) {
        Channels channel = new Channels(id, name, id + ".png", "", "", "", "", catId, "", "USA");
        channel.setLinktoplay("0");
        return channel;
    }

    /**
     * A null source leaves the extra out; the activity then plays source 1, as the first test
     * shows.
     */
    static ActivityController<ExoMediaPlayerHTTPActivity> play(Channels channel, String source) {
        Intent intent = new Intent().putExtra("channel", channel);
        if (source != null) intent.putExtra("source_number", source);
        return Robolectric.buildActivity(ExoMediaPlayerHTTPActivity.class, intent).setup();
    }

    /**
     * Returns null until the activity has created its player, so waits check for null first.
     */
    static SimpleExoPlayer player(ExoMediaPlayerHTTPActivity activity) {
        return ((SimpleExoPlayerView) activity.findViewById(R.id.simple_player)).getPlayer();
    }

    private static void ready(ExoMediaPlayerHTTPActivity activity) throws InterruptedException {
        idleUntil(() -> player(activity) != null && player(activity).getPlaybackState() == Player.STATE_READY);
    }

    /**
     * Each fetch of a playable link is recorded with case get_valid_link_revision; tests take this
     * count before an action and wait for it to grow.
     */
    private int linkRequests() {
        int count = 0;
        for (Map<String, String> request : server.requests()) {
            if ("get_valid_link_revision".equals(request.get("case"))) count++;
        }
        return count;
    }

    @Test
    public void playsSourceOneUntilReadyAndSavesTheChannel() throws Exception {
        ExoMediaPlayerHTTPActivity activity = play(channel("201", "Sport One", "2"), null).get();
        idleUntil(() -> player(activity) != null);
        // The loader either shows while the stream opens or has already gone because playback is
        // ready; both count as progress.
        idleUntil(() -> activity.findViewById(R.id.loader).getVisibility() == View.VISIBLE || player(activity).getPlaybackState() == Player.STATE_READY);
        ready(activity);
        // Once ready, the loader and the media controller are hidden, the action bar is hidden and
        // playback is set to start.
        assertEquals(View.GONE, activity.findViewById(R.id.loader).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.media_controller).getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(player(activity).getPlayWhenReady());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("RELATED", tabs.getTabAt(0).getText().toString());

        // The saved entry carries the resolved stream URLs for sources 1 and 3 as well as the
        // name.
        Recently_Watched_List recent = ComplexPreferences.getComplexPreferences(activity, "mypref", Context.MODE_PRIVATE)
                .getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class);
        Channels saved = recent.getChannels().get(recent.getChannels().size() - 1);
        assertEquals("Sport One", saved.getChannelName());
        assertEquals(server.baseUrl() + "stream/201/1.m3u8", saved.getHttpStream());
        assertEquals(server.baseUrl() + "stream/201/3.m3u8", saved.getHttpStream3());
    }

    @Test
    public void recentlyWatchedKeepsTwentyAndReplacesTheSameName() throws Exception {
        List<Channels> old = new ArrayList<>();
        // Twenty entries are seeded, and entry 5 already has the name "Sport One".
        for (int i = 0; i < 20; i++) old.add(channel("9" + i, i == 5 ? "Sport One" : "Old " + i, "2"));
        Recently_Watched_List list = new Recently_Watched_List();
        list.setChannels(old);
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(RuntimeEnvironment.getApplication(), "mypref", Context.MODE_PRIVATE);
        preferences.putObject("RECENTLY_WATCHED_LIST", list);
        preferences.commit();

        ExoMediaPlayerHTTPActivity activity = play(channel("201", "Sport One", "2"), "2").get();
        ready(activity);
        List<Channels> kept = ComplexPreferences.getComplexPreferences(activity, "mypref", Context.MODE_PRIVATE)
                .getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class).getChannels();
        // Worked result: the old "Sport One" entry at index 5 and the oldest entry "Old 0" are
        // both gone, "Old 1" is first and the new "Sport One" is last at index 18, for 19 entries
        // in all, with the name appearing once.
        assertEquals(19, kept.size());
        assertEquals("Old 1", kept.get(0).getChannelName());
        assertEquals("Sport One", kept.get(18).getChannelName());
        assertEquals(1, kept.stream().filter(c -> c.getChannelName().equals("Sport One")).count());
    }

    @Test
    public void fullPlayerHasNoTabsAndAnErrorRefetchesTheLink() throws Exception {
        // "Full Player" removes the tabs, so the tab count is 0.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("s_PlayerViewSettings", "Full Player").commit();
        ActivityController<ExoMediaPlayerHTTPActivity> controller = play(channel("101", "World News 24", "1"), "3");
        ExoMediaPlayerHTTPActivity activity = controller.get();
        idleUntil(() -> player(activity) != null);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        int before = linkRequests();
        // source 3 of channel 101 is "dummytext": the stand-in player fails to open it
        idleUntil(() -> linkRequests() > before);
        end(controller);
    }

    @Test
    public void failuresShowTheirSnackbars() throws Exception {
        // Id 999 is unknown to the server, so the channel lookup fails with its own snackbar.
        ActivityController<ExoMediaPlayerHTTPActivity> unknown = play(channel("999", "Nothing", "1"), null);
        idleUntil(() -> "No Channel to against this id!".equals(snackbar(unknown.get())));
        end(unknown);
        // without a channel: the toast, and leaving and coming back asks for no link
        ActivityController<ExoMediaPlayerHTTPActivity> none = Robolectric.buildActivity(ExoMediaPlayerHTTPActivity.class,
                new Intent().putExtra("source_number", "1")).setup();
        assertEquals("Somthing went wrong. Please try again.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        none.pause().stop().restart().start().resume();
        end(none);
        // From here on the base URL points at a loopback port with nothing listening, so the next
        // activity fails with "No Internet.".
        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        com.sun.net.httpserver.HttpServer partial = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        partial.createContext("/tv/", exchange -> {
            // Every /tv/ request gets a success reply whose channel has only pk_id, which produces
            // the not-authorized snackbar instead of playback.
            byte[] body = "{\"success\":1,\"msg\":{\"channel\":[{\"pk_id\":\"101\"}]}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        partial.start();
        try {
            ActivityController<ExoMediaPlayerHTTPActivity> offline = play(channel("101", "World News 24", "1"), null);
            idleUntil(() -> "No Internet.".equals(snackbar(offline.get())));
            end(offline);
            System.setProperty("tvapi.base.url", "http://127.0.0.1:" + partial.getAddress().getPort() + "/tv/");
            ActivityController<ExoMediaPlayerHTTPActivity> missing = play(channel("101", "World News 24", "1"), null);
            idleUntil(() -> "Not Authorized user. Please contact at contact@helpdesk.example".equals(snackbar(missing.get())));
            end(missing);
        } finally {
            // stop(0) closes the extra server at once; TestServer.get() then runs even if a wait
            // failed.
            partial.stop(0);
            TestServer.get();
        }
    }

    @Test
    public void controls() throws Exception {
        ActivityController<ExoMediaPlayerHTTPActivity> controller = play(channel("201", "Sport One", "2"), null);
        ExoMediaPlayerHTTPActivity activity = controller.get();
        ready(activity);
        SimpleExoPlayerView view = activity.findViewById(R.id.simple_player);

        // Play/pause toggles playWhenReady and swaps the button background to the play icon while
        // paused.
        activity.findViewById(R.id.btn_playpause).performClick();
        assertFalse(player(activity).getPlayWhenReady());
        assertEquals(R.drawable.ic_action_play, shadowOf(activity.findViewById(R.id.btn_playpause).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.btn_playpause).performClick();
        assertTrue(player(activity).getPlayWhenReady());

        // Fullscreen hides the hidable part and requests landscape; tilt switches between portrait
        // and landscape and sets the resize mode to FIT.
        activity.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.hidable).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_tilt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());
        activity.findViewById(R.id.btn_tilt).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // In fullscreen, back leaves fullscreen and does not finish the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hidable).getVisibility());
        assertFalse(activity.isFinishing());

        // Resize cycles through three modes: FIT then FILL, and two more clicks return to FIT.
        activity.findViewById(R.id.btn_resize).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, view.getResizeMode());
        activity.findViewById(R.id.btn_resize).performClick();
        activity.findViewById(R.id.btn_resize).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, view.getResizeMode());

        int before = linkRequests();
        // Stopping leaves the player idle; restarting fetches a new link and plays until ready
        // again.
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
        controller.restart().start().resume();
        idleUntil(() -> linkRequests() > before);
        ready(activity);

        // Outside fullscreen, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextAndPreviousStepThroughTheFavouritesWithWrapAround() throws Exception {
        // Favourites are stored in the order 101, 201, 301, so the playing channel 101 is at index
        // 0.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.addFavorite(channel("101", "World News 24", "1"));
        db.addFavorite(channel("201", "Sport One", "2"));
        db.addFavorite(channel("301", "Fun Box", "3"));
        Session session = new Session(RuntimeEnvironment.getApplication());
        ExoMediaPlayerHTTPActivity activity = play(channel("101", "World News 24", "1"), null).get();
        ready(activity);

        // Previous from index 0 wraps to index 2 (channel 301), next from 2 wraps to index 0
        // (channel 101), and Session keeps the current index.
        activity.findViewById(R.id.back_channel).performClick();
        assertEquals(2, session.getFAVVal());
        assertEquals("301", ((Channels) shadowOf(activity).getNextStartedActivity().getParcelableExtra("channel")).getPkId());
        activity.findViewById(R.id.next_channel).performClick();
        assertEquals(0, session.getFAVVal());
        assertEquals("101", ((Channels) shadowOf(activity).getNextStartedActivity().getParcelableExtra("channel")).getPkId());
        assertTrue(activity.isFinishing());

        ExoMediaPlayerHTTPActivity second = play(channel("201", "Sport One", "2"), null).get();
        ready(second);
        // Refresh restarts the same channel in a new ExoMediaPlayerHTTPActivity.
        second.findViewById(R.id.btn_refresh).performClick();
        Intent again = shadowOf(second).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("201", ((Channels) again.getParcelableExtra("channel")).getPkId());
    }

    @Test
    public void playerAdFrequencyResetsTheCountInOnStop() throws Exception {
        Session session = new Session(RuntimeEnvironment.getApplication());
        // With frequency 2 the count goes from 0 to 1 on the first stop and returns to 0 on the
        // second, when it reaches the frequency.
        session.setplayerad_position(1);
        session.setplayerad_frequency(2);
        session.setchannelplaycount(0);
        ActivityController<ExoMediaPlayerHTTPActivity> first = play(channel("201", "Sport One", "2"), null);
        first.pause().stop();
        assertEquals(1, session.getchannelplaycount());
        ActivityController<ExoMediaPlayerHTTPActivity> second = play(channel("201", "Sport One", "2"), null);
        second.pause().stop();
        assertEquals(0, session.getchannelplaycount());
    }

    @Test
    public void castPushesTheCastLinkAndDisconnectPlaysLocallyAgainAfterAStop() throws Exception {
        // The cast option adds a "Cast" item to the toolbar menu; the menu is rebuilt after
        // playback is ready.
        new Session(RuntimeEnvironment.getApplication()).setChromeCastOption(true);
        ActivityController<ExoMediaPlayerHTTPActivity> controller = play(channel("201", "Sport One", "2"), "2");
        ExoMediaPlayerHTTPActivity activity = controller.get();
        ready(activity);
        activity.invalidateOptionsMenu();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        idleUntil(() -> toolbar.getMenu().size() > 0);
        assertEquals("Cast", toolbar.getMenu().getItem(0).getTitle().toString());

        // Casting loads the cast URL for source 2 into the cast player, leaves the local player
        // idle and shows the overlay.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        pl.droidsonroids.casty.CastyPlayer cast = castPlayer(activity);
        idleUntil(() -> cast.getLoadedMedia() != null);
        MediaData media = cast.getLoadedMedia();
        assertEquals(server.baseUrl() + "cast/201/2.m3u8", media.url);
        assertEquals("Sport One", media.title);
        assertEquals(Player.STATE_IDLE, player(activity).getPlaybackState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_overlay).getVisibility());

        int linked = linkRequests();
        // Choosing Cast again disconnects, fetches a link and plays locally with the player view
        // visible.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        idleUntil(() -> linkRequests() > linked);
        ready(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.simple_player).getVisibility());

        int before = linkRequests();
        // A stop and restart after casting still fetches a link and plays again.
        controller.pause().stop().restart().start().resume();
        idleUntil(() -> linkRequests() > before);
        ready(activity);
    }

    private static pl.droidsonroids.casty.CastyPlayer castPlayer(ExoMediaPlayerHTTPActivity activity) throws Exception {
        // The activity keeps its Casty instance in a private field named casty, which is read by
        // reflection.
        java.lang.reflect.Field field = ExoMediaPlayerHTTPActivity.class.getDeclaredField("casty");
        field.setAccessible(true);
        return ((pl.droidsonroids.casty.Casty) field.get(activity)).getPlayer();
    }

    @Test
    public void relatedTabListsTheCategoryAndItsSourceButtons() throws Exception {
        StartupConfigTest.startAndLoad();
        // Category "2" has three channels, and channel 201 shows source buttons up to source3.
        ExoMediaPlayerHTTPActivity activity = play(channel("201", "Sport One", "2"), null).get();
        idleUntil(() -> fragment(activity, RelatedChannelsFragment.class, -1) != null);
        View related = fragment(activity, RelatedChannelsFragment.class, -1).getView();
        RecyclerView list = related.findViewById(R.id.channel_list);
        idleUntil(() -> list.getAdapter().getItemCount() == 3 && related.findViewById(R.id.source3).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, related.findViewById(R.id.source_layout).getVisibility());
        // A pager of zero height would leave the related list without rows to bind.
        assertTrue("pager has a height", activity.findViewById(R.id.viewpager).getHeight() > 0);
        for (int i = 0; i < 3; i++) row(list, i);

        // A source button restarts the activity with that source number and finishes the current
        // one.
        related.findViewById(R.id.source3).performClick();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("3", restart.getStringExtra("source_number"));
        assertTrue(activity.isFinishing());

        // Channel 301 is the only channel in category "3".
        ExoMediaPlayerHTTPActivity single = play(channel("301", "Fun Box", "3"), null).get();
        idleUntil(() -> fragment(single, RelatedChannelsFragment.class, -1) != null);
        View singleRelated = fragment(single, RelatedChannelsFragment.class, -1).getView();
        RecyclerView singleList = singleRelated.findViewById(R.id.channel_list);
        idleUntil(() -> singleList.getAdapter().getItemCount() == 1);
        // Idles repeatedly so that work posted later has run before the hidden source row is
        // checked.
        for (int i = 0; i < 50; i++) org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, singleRelated.findViewById(R.id.source_layout).getVisibility());
        assertNotNull(singleRelated.findViewById(R.id.changeplayer));
    }

    @Test
    public void favouritesTabListsTheTableAndASwipeRemovesOne() throws Exception {
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        // Two favourites are seeded; page 1 of the pager is the favourites tab, which lists both.
        db.addFavorite(channel("202", "Sport Italia", "2"));
        db.addFavorite(channel("301", "Fun Box", "3"));
        ActivityController<ExoMediaPlayerHTTPActivity> controller = play(channel("201", "Sport One", "2"), null);
        ExoMediaPlayerHTTPActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleUntil(() -> fragment(activity, FavoriteFragment.class, -1) != null);
        RecyclerView list = fragment(activity, FavoriteFragment.class, -1).getView().findViewById(R.id.channel_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // Swiping row 0 removes channel 202 from the adapter and from the database, and channel
        // 301 stays.
        FavouritesTest.swipe(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(db.isChannelFav("202"));
        assertTrue(db.isChannelFav("301"));
        end(controller);
    }
}
