/*
 * Robolectric tests that drive the live-match screen, the live-match tab inside the player, the
 * league-pass schedule page of MainActivity and the in-house ad dialog against the shared test
 * server. Most tests reach LiveMatchActivity the way a user does: they click the menu item in
 * MainActivity and rebuild the activity from the intent that click recorded. Failure paths set the
 * tvapi.base.url system property to a loopback port with nothing listening, then call
 * TestServer.get() in a finally block. Assertions read view text and visibility, snackbar text,
 * started intents and the query parameters the server recorded.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static com.galdarex.home.Screens.fragment;
import static com.galdarex.home.Screens.idleUntil;
import static com.galdarex.home.Screens.shown;
import static com.galdarex.home.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.home.fragments.LeaguePassScheduleFragment;
import com.galdarex.home.fragments.LiveMatchFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.LiveMatchActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.utils.Constants;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import standin.StandInServer;

/** Live matches, the player's schedule tab, the league-pass schedule and the in-house ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveMatchTest {
    /**
     * Fetched fresh before every test; used for its recorded requests and its base URL.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    /**
     * The main looper is idled after setup so work posted during MainActivity startup finishes
     * before the menu click.
     */
    private static ActivityController<LiveMatchActivity> openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return openFromMenu(main);
    }

    /**
     * Robolectric only records the intent a click starts and launches nothing, so the recorded
     * intent is replayed into a new LiveMatchActivity controller that is already set up.
     */
    private static ActivityController<LiveMatchActivity> openFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_live_matches);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(LiveMatchActivity.class, started).setup();
    }

    /**
     * Throws if the id is missing from root or the view is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerListAndTypeFilter() throws Exception {
        LiveMatchActivity activity = openFromMenu().get();
        ExpandableListView list = activity.findViewById(R.id.live_match_list);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // Both conditions are awaited because the adapter and the drawer items may be filled after
        // setup returns, and the assertions below read both.
        idleUntil(() -> list.getExpandableListAdapter() != null && drawer.size() > 0);

        // Three drawer entries and three match groups come back; entry 1 is titled Football and
        // has an icon.
        assertEquals(3, drawer.size());
        assertEquals("Football", drawer.getItem(1).getTitle().toString());
        assertNotNull(drawer.getItem(1).getIcon());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        // Idling lets the list lay out its group rows, so getChildCount counts visible rows rather
        // than returning 0.
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getChildCount());
        // Row 0 is a live match and shows its live marker; row 1 is not live and hides it.
        View live = shown(list, list.getChildAt(0));
        assertEquals("Reds vs Blues", text(live, R.id.match_name));
        assertEquals("Premier League", text(live, R.id.series));
        assertEquals("2026-12-16", text(live, R.id.date));
        assertEquals("18:00", text(live, R.id.start_time));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live_container).getVisibility());
        View notLive = shown(list, list.getChildAt(1));
        assertEquals(View.GONE, notLive.findViewById(R.id.live_container).getVisibility());

        // Selecting drawer entry 2 retitles the screen and reloads the list; the newest recorded
        // request carries match_type 3, so the entry position and the type id differ.
        activity.onNavigationItemSelected(drawer.getItem(2));
        assertEquals("Tennis", text(activity.getWindow().getDecorView(), R.id.txt_title));
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("3", server.requests().get(server.requests().size() - 1).get("match_type"));

        // Going back to entry 0 restores all three groups, so the filter is re-requested rather
        // than kept.
        activity.onNavigationItemSelected(drawer.getItem(0));
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
    }

    @Test
    public void expandingAMatchShowsItsChannelsAndOpensThePlayer() throws Exception {
        LiveMatchActivity activity = openFromMenu().get();
        ExpandableListView list = activity.findViewById(R.id.live_match_list);
        idleUntil(() -> list.getExpandableListAdapter() != null);

        // Expanding group 0 inserts its child row at list position 1, directly under the group
        // row; it holds one card per channel.
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        LinearLayout cards = shown(list, list.getChildAt(1)).findViewById(R.id.child_list_container);
        assertEquals(2, cards.getChildCount());
        // With no player preference set, a card opens ExoMediaPlayerHTTPActivity and passes the
        // Channels object as the "channel" extra.
        cards.getChildAt(0).findViewById(R.id.channel_card).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("Sport One", ((Channels) player.getParcelableExtra("channel")).getChannelName());

        // commit() writes synchronously, so the next click already sees "MX Player" and is routed
        // to MXPlayerActivity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("s_PlayerSettings", "MX Player").commit();
        cards.getChildAt(1).findViewById(R.id.channel_card).performClick();
        assertEquals(MXPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Expanding group 2 collapses group 0, so only one group is open at a time; its child row
        // then sits at position 3, after the three group rows.
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(2));
        ShadowLooper.idleMainLooper();
        View none = shown(list, list.getChildAt(3));
        // A match without channels gets a single text notice in its child container instead of
        // cards.
        assertEquals("Streams will only appear 1 hour before the start of the match.",
                ((TextView) ((LinearLayout) none.findViewById(R.id.child_list_container)).getChildAt(0)).getText().toString());
    }

    @Test
    public void failureMessages() throws Exception {
        ActivityController<LiveMatchActivity> first = openFromMenu();
        LiveMatchActivity activity = first.get();
        idleUntil(() -> ((ExpandableListView) activity.findViewById(R.id.live_match_list)).getExpandableListAdapter() != null);
        // Type "4" returns no matches, which gives the empty-list snackbar rather than an empty
        // list.
        activity.getLiveMatches("4");
        idleUntil(() -> "No live match to show right now".equals(snackbar(activity)));
        end(first);

        // The first activity is ended before this point, so the "No Internet." snackbar can only
        // come from the new one, whose first load fails.
        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        try {
            ActivityController<LiveMatchActivity> offline = Robolectric.buildActivity(LiveMatchActivity.class).setup();
            idleUntil(() -> "No Internet.".equals(snackbar(offline.get())));
            end(offline);
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void playerScheduleTabListsTheMatches() throws Exception {
        StartupConfigTest.startAndLoad();
        Channels channel = new Channels("101", "World News 24", "wn24.png", "", "", "", "", "1", "News", "USA");
        // Starts the player with a channel so that its tabs, including the live-match schedule,
        // get created.
        channel.setLinktoplay("0");
        ActivityController<ExoMediaPlayerHTTPActivity> controller = Robolectric.buildActivity(ExoMediaPlayerHTTPActivity.class,
                new Intent().putExtra("channel", channel)).setup();
        ExoMediaPlayerHTTPActivity player = controller.get();
        idleUntil(() -> fragment(player, LiveMatchFragment.class, -1) != null);
        ViewPager pager = player.findViewById(R.id.viewpager);
        // Page 2 of the player's pager is the live-match schedule.
        pager.setCurrentItem(2);
        ExpandableListView list = fragment(player, LiveMatchFragment.class, -1).getView().findViewById(R.id.live_match_list);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        ShadowLooper.idleMainLooper();
        // A pager of zero height would leave the list without rows, and shown() on child 0 would
        // then have nothing to check.
        assertTrue("pager has a height", pager.getHeight() > 0);
        shown(list, list.getChildAt(0));

        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        try {
            LiveMatchFragment schedule = fragment(player, LiveMatchFragment.class, -1);
            // The fragment is asked to reload with its own root view after the URL change, so this
            // request fails.
            schedule.getLiveMatches(schedule.getView());
            idleUntil(() -> "No Internet.".equals(snackbar(player)));
            end(controller);
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void leaguePassScheduleGroupsByDate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(7);
        ShadowLooper.idleMainLooper();
        TextView events = fragment(main, LeaguePassScheduleFragment.class, -1).getView().findViewById(R.id.events);
        idleUntil(() -> events.getText().length() > 0);
        String shown = events.getText().toString();
        // Events are grouped per date: the date, a blank line, one line per event formatted as
        // time, name and channel separated by three tabs, and a dotted line between days. An event
        // without a channel still ends with the tab separator.
        assertEquals("2026-12-16\n\n18:00\t\t\tReds vs Blues\t\t\tSport One\n21:00\t\t\tGreens vs Whites\t\t\tSport Italia\n"
                + "..............................................................\n2026-12-17\n\n15:00\t\t\tFinal: Ace vs Lob\t\t\t\n", shown);
        Spanned spanned = (Spanned) events.getText();
        // Two underline spans for two date groups.
        assertEquals(2, spanned.getSpans(0, spanned.length(), UnderlineSpan.class).length);
    }

    @Test
    public void leaguePassFailureShowsItsSnackbar() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(7);
        ShadowLooper.idleMainLooper();
        LeaguePassScheduleFragment schedule = fragment(main, LeaguePassScheduleFragment.class, -1);
        TextView events = schedule.getView().findViewById(R.id.events);
        // The first load is allowed to finish before the URL changes, so the failure comes from
        // the explicit getEvents call.
        idleUntil(() -> events.getText().length() > 0);
        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        try {
            schedule.getEvents();
            // the empty favourites tab's snackbar shows first
            idleUntil(() -> {
                // Each poll moves the main-looper clock forward one second so that earlier
                // snackbars can time out and the league-pass failure becomes the latest one.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                return "No Internet.".equals(snackbar(main));
            });
            end(controller);
        } finally {
            TestServer.get();
        }
    }

    @Test
    public void inHouseAdIsFetchedThenShownOnTheNextVisit() throws Exception {
        // Clearing showAds makes the first visit fetch the ad settings; afterwards the flag is "1"
        // and both links point to the test server.
        Constants.showAds = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        openFromMenu(main);
        // The first visit only fetches the ad; the dialog appears on the second visit to the
        // screen.
        idleUntil(() -> Constants.ourAdImageLink.startsWith(server.baseUrl()));
        assertEquals("1", Constants.showAds);
        assertEquals(server.baseUrl() + "our_a1d.php", Constants.ourAdDownloadLink);

        LiveMatchActivity activity = openFromMenu(main).get();
        // Constants keeps the dialog in a private static field, so reflection is the only way to
        // reach it.
        Field built = Constants.class.getDeclaredField("alertDialog");
        built.setAccessible(true);
        AlertDialog dialog = (AlertDialog) built.get(null);
        assertTrue(dialog.isShowing());
        // Glide stores its request target in a tag on the ImageView, and the target's private
        // model field holds the URL being loaded.
        Object glide = dialog.findViewById(R.id.iv_image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Field model = glide.getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals(server.baseUrl() + "our_a1d.png", model.get(glide));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_download).getVisibility());
        // The download button opens an ACTION_VIEW intent whose data ends with the download link.
        dialog.findViewById(R.id.btn_download).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith(Constants.ourAdDownloadLink));

        assertEquals(View.GONE, dialog.findViewById(R.id.tv_close_ad).getVisibility());
        // The close text is hidden at first and visible once 11 seconds of looper time have
        // passed; clicking it dismisses the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_close_ad).getVisibility());
        dialog.findViewById(R.id.tv_close_ad).performClick();
        assertFalse(dialog.isShowing());
    }
}
