/*
 * Covers the favourite toggle on MainActivity's cards, opening a channel in a player, and
 * FavoriteActivity. The toggles write to DBHandler and must show the stored state when the cards
 * are drawn. An update broadcast makes each open tab rebuild its list, with one receiver per tab.
 * A tap opens the player that suits the channel's link, unless the player setting overrides it.
 * The RTMP player asks the server for its stream and asks again after a return. The favourites
 * screen removes rows by swipe, with undo, and by its delete button, and category names are
 * translated on rebound rows. The qualifiers fix the screen size, so the card rows used below are
 * laid out.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static com.galdarex.home.Screens.fragment;
import static com.galdarex.home.Screens.idleUntil;
import static com.galdarex.home.Screens.row;
import static com.galdarex.home.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.home.adapter.CustomAdapter;
import com.galdarex.home.adapter.FavoriteAdapter;
import com.galdarex.home.fragments.ChannelFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.FavoriteActivity;
import com.galdarex.home.ui.IJKMediaPlayerRTMPActivity;
import com.galdarex.home.ui.MXPlayerActivity;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.UpdateListsBroadcastReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** The favourite toggle on channel cards, opening a channel, and the favourites screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FavouritesTest {
    private DBHandler db;

    @Before
    public void startServer() throws Exception {
        TestServer.get();
        // A fresh DBHandler per test, used both to seed favourites before a screen starts and to
        // check the table after an action.
        db = new DBHandler(RuntimeEnvironment.getApplication());
    }

    /**
     * link is used both as the constructor argument and as linktoplay; the tests use "0" for
     * channels meant to open the HTTP player and "1" for RTMP ones.
     */
    private static Channels channel(String id, String name, String link) {
        Channels channel = new Channels(id, name, id + ".png", "", "", "", link, "2", "Sports", "USA");
        channel.setLinktoplay(link);
        return channel;
    }

    /**
     * Returns the all-channels grid only once all ten server channels are in its adapter.
     */
    private RecyclerView allChannels(MainActivity activity) throws InterruptedException {
        RecyclerView grid = fragment(activity, ChannelFragment.class, 0).getView().findViewById(R.id.channel_grid);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
        return grid;
    }

    @Test
    public void toggleAddsAndRemovesTheFavouriteAndShowsTheStoredState() throws Exception {
        db.addFavorite(channel("201", "Sport One", "0"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = allChannels(activity);
        // Channel 201 was stored before the start, and the checked toggle on row 3 shows that the
        // card reads its state from the table by channel id.
        assertTrue(((ToggleButton) row(grid, 3).findViewById(R.id.is_fav)).isChecked());

        // Row 0 is channel 101; each click writes straight to the table, so one click adds it and
        // the next removes it.
        ToggleButton first = row(grid, 0).findViewById(R.id.is_fav);
        assertFalse(first.isChecked());
        first.performClick();
        assertTrue(db.isChannelFav("101"));
        first.performClick();
        assertFalse(db.isChannelFav("101"));
    }

    @Test
    public void updateBroadcastRebuildsTheOpenLists() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView first = allChannels(activity);
        // a far tab takes the first tab's view, and coming back builds it again
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(7, false);
        ShadowLooper.idleMainLooper();
        pager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = allChannels(activity);
        // The grid is a new view, proving that the tab built its view a second time.
        assertNotSame(first, grid);
        ChannelFragment tab = fragment(activity, ChannelFragment.class, 0);
        // Reads the private "lists" field of each registered receiver to tell which tab it belongs
        // to.
        Field lists = UpdateListsBroadcastReciever.class.getDeclaredField("lists");
        lists.setAccessible(true);
        int registered = 0;
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Constants.tvtap_CUSTOM_INTENT))) {
            if (lists.get(receiver) == tab) registered++;
        }
        // Even after its view was built twice, the tab has exactly one receiver for the update
        // intent.
        assertEquals("the tab's receivers", 1, registered);

        // Kept so the wait below can detect that a new adapter replaced it.
        RecyclerView.Adapter<?> before = grid.getAdapter();
        activity.sendBroadcast(new Intent(Constants.tvtap_CUSTOM_INTENT));
        // The broadcast makes the tab fetch again and install a new adapter, still holding all ten
        // channels.
        idleUntil(() -> grid.getAdapter() != before);
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void tappingACardOpensThePlayerThatFitsTheChannel() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = allChannels(activity);
        // Row 0, channel 101, opens the HTTP player, and the channel itself travels as the
        // "channel" extra.
        row(grid, 0).findViewById(R.id.channel_card).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExoMediaPlayerHTTPActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("101", ((Channels) started.getParcelableExtra("channel")).getPkId());

        // Row 5 is channel 203, whose link sends it to the RTMP player; that started intent is
        // then used to run the player screen.
        row(grid, 5).findViewById(R.id.channel_card).performClick();
        Intent rtmp = shadowOf(activity).getNextStartedActivity();
        assertEquals(IJKMediaPlayerRTMPActivity.class.getName(), rtmp.getComponent().getClassName());
        playsSourceOneOverRtmp(Robolectric.buildActivity(IJKMediaPlayerRTMPActivity.class, rtmp).setup());

        // Setting the player to "MX Player" overrides the choice by link, even for the same row 0.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("s_PlayerSettings", "MX Player").commit();
        row(grid, 0).findViewById(R.id.channel_card).performClick();
        assertEquals(MXPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads the private videoPlayer field, which stays null until the screen creates a player; a
     * reflection failure becomes an AssertionError so the test fails plainly.
     */
    private static IjkMediaPlayer ijk(IJKMediaPlayerRTMPActivity player) {
        try {
            Field field = IJKMediaPlayerRTMPActivity.class.getDeclaredField("videoPlayer");
            field.setAccessible(true);
            return (IjkMediaPlayer) field.get(player);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The RTMP screen asks for the channel's link, plays source 1's RTMP stream, and asks again on return. */
    private static void playsSourceOneOverRtmp(ActivityController<IJKMediaPlayerRTMPActivity> controller) throws Exception {
        StandInServer server = TestServer.get();
        IJKMediaPlayerRTMPActivity player = controller.get();
        // Waits until the player exists and is playing, which only happens after the link answer
        // has come back.
        idleUntil(() -> ijk(player) != null && ijk(player).isPlaying());
        // The most recent request is the link lookup for channel 203.
        Map<String, String> request = server.requests().get(server.requests().size() - 1);
        assertEquals("get_valid_link_revision", request.get("case"));
        assertEquals("203", request.get("channel_id"));
        // The RTMP URL uses the same port as the server's HTTP base URL.
        assertEquals("rtmp://127.0.0.1:" + URI.create(server.baseUrl()).getPort() + "/live/203_1", ijk(player).getDataSource());
        assertEquals(View.GONE, player.findViewById(R.id.loader).getVisibility());

        // Kept so the player created after the return can be told apart from this one.
        IjkMediaPlayer first = ijk(player);
        // The flag is set by hand so the test can see stopping the screen clear it.
        new Session(player).setIsUserOnPlayerActivity(true);
        controller.pause().stop();
        // Stopping the screen stops playback and resets the flag.
        assertFalse(first.isPlaying());
        assertFalse(new Session(player).getIsUserOnPlayerActivity());
        controller.restart().resume();
        // Coming back builds a second player that must also reach playing.
        idleUntil(() -> ijk(player) != null && ijk(player) != first && ijk(player).isPlaying());

        ActivityController<IJKMediaPlayerRTMPActivity> unknown = Robolectric.buildActivity(IJKMediaPlayerRTMPActivity.class,
                new Intent().putExtra("channel", channel("999", "Gone TV", "1"))).setup();
        // Channel 999 is unknown to the server, so the screen shows its snackbar instead of
        // playing.
        idleUntil(() -> snackbar(unknown.get()) != null);
        assertEquals("No Channel to against this id!", snackbar(unknown.get()));
        end(unknown);
    }

    /**
     * Simulates a swipe without a touch gesture. It finds the ItemTouchHelper among the list's
     * decorations, reads its private mCallback, and calls onSwiped LEFT directly. row() comes
     * first so the view holder at that position exists.
     */
    static void swipe(RecyclerView list, int position) throws Exception {
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        row(list, position);
        ((ItemTouchHelper.Callback) callback.get(helper)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    @Test
    public void favouritesScreenSwipeRemovesWithUndo() throws Exception {
        db.addFavorite(channel("201", "Sport One", "0"));
        db.addFavorite(channel("202", "Sport Italia", "0"));
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.channel_list);
        assertEquals(2, list.getAdapter().getItemCount());

        // A swipe removes the row and the table entry at once, before the snackbar's undo is used.
        swipe(list, 0);
        idleUntil(() -> snackbar(activity) != null);
        assertEquals("Favorite removed.", snackbar(activity));
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(db.isChannelFav("201"));

        // The snackbar's undo puts the channel back in both the list and the table.
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(db.isChannelFav("201"));
        end(controller);
    }

    @Test
    public void favouritesScreenDeleteLeaveAndOpen() throws Exception {
        db.addFavorite(channel("201", "Sport One", "0"));
        db.addFavorite(channel("203", "Goal TV", "1"));
        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.channel_list);

        // Row 1 is Goal TV, whose link "1" sends it to the RTMP player from this screen too.
        row(list, 1).findViewById(R.id.channel_card).performClick();
        assertEquals(IJKMediaPlayerRTMPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The delete button removes the row and its favourite immediately, without an undo step.
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(db.isChannelFav("201"));

        // By the time the screen is paused, the update intent has been broadcast, which is what
        // makes MainActivity's tabs rebuild.
        controller.pause();
        boolean broadcast = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= Constants.tvtap_CUSTOM_INTENT.equals(intent.getAction());
        }
        assertTrue(broadcast);
        assertEquals(1, db.getAllFavorite().size());
        end(controller);
    }

    @Test
    public void aCategoryWithNoTranslationShowsItsOwnNameOnARecycledRow() throws Exception {
        Channels sports = channel("202", "Sport Italia", "0");
        // A category name, NFL, for which no translation is expected, so it must show as given.
        Channels league = new Channels("901", "Gridiron Pass", "gp.png", "", "", "", "0", "9", "NFL", "USA");
        RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());
        parent.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // Runs under two languages, each paired with the expected translation of "Sports".
        for (String[] language : new String[][]{{"Italian", "Gli sport"}, {"French", "Des sports"}}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("s_LanguageSettings", language[0]).commit();
            // Both adapters must show the same category text, so each gets the same two channels.
            for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{
                    new CustomAdapter(false, false, new ArrayList<>(List.of(sports, league))),
                    new FavoriteAdapter(new ArrayList<>(List.of(sports, league)), false)}) {
                // One holder is bound to Sports and then rebound to NFL. The second binding must
                // replace the translated text rather than leave it behind.
                RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
                adapter.bindViewHolder(row, 0);
                assertEquals(language[1], ((TextView) row.itemView.findViewById(R.id.cat_name)).getText().toString());
                adapter.bindViewHolder(row, 1);
                assertEquals("NFL", ((TextView) row.itemView.findViewById(R.id.cat_name)).getText().toString());
            }
        }
    }
}
