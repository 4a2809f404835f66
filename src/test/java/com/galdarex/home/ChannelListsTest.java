/*
 * Runs MainActivity's channel tabs (ChannelFragment) against StandInServer and checks what each
 * tab lists. The all-channels tab shows every server channel, and a category tab shows only its
 * own. A saved country filters every tab, and picking a new country from the menu rebuilds the
 * tabs with it. The favourites tab reads the local table, and the "List" UI setting swaps the grid
 * for a list. Each test starts one screen through start(), waits with idleUntil for the
 * asynchronous answers, and leaves teardown to end that screen.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.end;
import static com.galdarex.home.Screens.fragment;
import static com.galdarex.home.Screens.idleUntil;
import static com.galdarex.home.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.home.fragments.ChannelFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The channel tabs of MainActivity (ChannelFragment) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {
    private StandInServer server;
    /**
     * Holds the screen the current test started, so teardown can end it; each call to start()
     * replaces it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = TestServer.get();
    }

    @After
    public void endTheScreenAndPointBack() throws Exception {
        // its snackbar leaves the queue, and answers still on their way find no fragment view
        end(controller);
        // failedRequestSaysNoInternet leaves tvapi.base.url on an unreachable port, and this
        // teardown calls TestServer.get() again after every test, that one included.
        TestServer.get();
    }

    /**
     * setup() takes MainActivity through create, start, resume and visible before the tabs are
     * looked up.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * The grid layout's view id; the list layout uses channel_list instead, as the layout-setting
     * test shows.
     */
    private static RecyclerView grid(ChannelFragment fragment) {
        return fragment.getView().findViewById(R.id.channel_grid);
    }

    /**
     * Reads only the rows that are currently laid out as children, not every adapter item, so name
     * checks cover the rows on screen.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        }
        return names;
    }

    /**
     * The adapter stays null until a tab's first answer arrives, and an empty answer does not
     * count as loaded.
     */
    private static boolean loaded(RecyclerView list) {
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    @Test
    public void allChannelsTabListsEveryChannelOfTheServer() throws Exception {
        MainActivity activity = start();
        RecyclerView grid = grid(fragment(activity, ChannelFragment.class, 0));
        idleUntil(() -> loaded(grid));
        // Ten channels, the same count ApiManager receives from the data file in BackendTest.
        assertEquals(10, grid.getAdapter().getItemCount());
        assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
        assertTrue(names(grid).contains("World News 24"));
    }

    @Test
    public void categoryTabListsOnlyThatCategory() throws Exception {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView grid = grid(fragment(activity, ChannelFragment.class, 2));
        idleUntil(() -> loaded(grid));
        // Compared as lists, so the server's order within the category matters as well as the
        // members.
        assertEquals(List.of("Sport One", "Sport Italia", "Goal TV"), names(grid));
    }

    @Test
    public void savedCountryFiltersTheListsAndAChangeReachesEveryTab() throws Exception {
        // The country is saved before the start, so even the very first requests are filtered.
        new Session(RuntimeEnvironment.getApplication()).setsaved_country("USA");
        MainActivity activity = start();
        RecyclerView all = grid(fragment(activity, ChannelFragment.class, 0));
        RecyclerView news = grid(fragment(activity, ChannelFragment.class, 1));
        idleUntil(() -> loaded(all) && loaded(news));
        // Four of the ten channels belong to USA, and News holds only one of them.
        assertEquals(List.of("World News 24", "Sport One", "Fun Box", "Movie Night"), names(all));
        assertEquals(List.of("World News 24"), names(news));
        int byCountry = 0;
        // Counts the country requests made for USA; both loaded tabs send one, and other tabs may
        // add more, hence at least 2.
        for (java.util.Map<String, String> request : server.requests()) {
            if (request.get("case").equals("get_channel_by_country_revised") && "USA".equals(request.get("country"))) byCountry++;
        }
        assertTrue(byCountry >= 2);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        RecyclerView usaSports = grid(fragment(activity, ChannelFragment.class, 2));
        idleUntil(() -> loaded(usaSports));
        assertEquals(List.of("Sport One"), names(usaSports));
        pager.setCurrentItem(0);
        shadowOf(activity).clickMenuItem(R.id.action_country);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 5, 5);
        pager.setCurrentItem(2);
        // Changing the country rebuilds the tabs, so the test waits for the new sports fragment,
        // which carries the country in its arguments.
        idleUntil(() -> fragment(activity, ChannelFragment.class, 2) != null);
        ChannelFragment sports = fragment(activity, ChannelFragment.class, 2);
        assertEquals("IT", sports.getArguments().getString("country"));
        idleUntil(() -> loaded(grid(sports)));
        assertEquals(List.of("Sport Italia"), names(grid(sports)));
    }

    @Test
    public void favouritesTabListsTheTableOrSaysThereIsNone() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("s_HomeSreenSettings", "Favorite Channels").commit();
        MainActivity empty = start();
        assertEquals(6, ((ViewPager) empty.findViewById(R.id.viewpager)).getCurrentItem());
        idleUntil(() -> snackbar(empty) != null);
        // With no favourites stored, the tab shows only this snackbar.
        assertEquals("No channel to show right now!", snackbar(empty));
        // The first screen must be ended here, because the next start() replaces the field that
        // teardown ends.
        end(controller);

        Channels channel = new Channels("202", "Sport Italia", "sit.png", "", "", "", "0", "2", "Sports", "IT");
        // One stored favourite should be the only row in the favourites tab of a fresh screen.
        new DBHandler(RuntimeEnvironment.getApplication()).addFavorite(channel);
        MainActivity activity = start();
        RecyclerView favourites = grid(fragment(activity, ChannelFragment.class, 20));
        idleUntil(() -> loaded(favourites));
        assertEquals(List.of("Sport Italia"), names(favourites));
    }

    @Test
    public void listSettingGivesTheListLayoutAndAChangeRebuildsTheTabs() throws Exception {
        MainActivity activity = start();
        assertNotNull(grid(fragment(activity, ChannelFragment.class, 0)));
        // The layout setting is read when the screen comes back, so the activity is cycled through
        // pause and stop and then resumed.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("s_UISettings", "List").commit();
        controller.pause().stop().restart().start().resume();

        // The old fragment or its view may be gone or not yet built, hence the null checks before
        // looking for channel_list.
        idleUntil(() -> {
            ChannelFragment rebuilt = fragment(activity, ChannelFragment.class, 0);
            RecyclerView found = rebuilt == null || rebuilt.getView() == null ? null : rebuilt.getView().findViewById(R.id.channel_list);
            return found != null && loaded(found);
        });
        RecyclerView list = fragment(activity, ChannelFragment.class, 0).getView().findViewById(R.id.channel_list);
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove a
        // plain list.
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager && !(list.getLayoutManager() instanceof GridLayoutManager));
        // List rows carry a delete button, which grid cards are not asserted to have.
        assertNotNull(list.getChildAt(0).findViewById(R.id.btn_delete));
    }

    @Test
    public void serverFailureShowsItsSnackbarAndKeepsTheOldList() throws Exception {
        // The server has no CA channels, so the request for that country fails.
        new Session(RuntimeEnvironment.getApplication()).setsaved_country("CA");
        MainActivity activity = start();
        RecyclerView news = grid(fragment(activity, ChannelFragment.class, 1));
        idleUntil(() -> "No channel to show right now!".equals(snackbar(activity)));
        // A failed answer never sets an adapter, so a tab that had none keeps none.
        assertNull(news.getAdapter());
    }

    @Test
    public void failedRequestSaysNoInternet() throws Exception {
        // Nothing listens on port 1, so every request fails at the connection; teardown runs after
        // this test.
        System.setProperty("tvapi.base.url", "http://127.0.0.1:1/tv/");
        MainActivity activity = start();
        idleUntil(() -> "No Internet.".equals(snackbar(activity)));
    }
}
