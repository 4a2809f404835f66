/*
 * Robolectric tests of the search screen open SearchActivity with a keyword extra and wait for the
 * server's answer with Screens.idleUntil. They then check the channel grid, the snackbar shown
 * when nothing matches, and the keyword history stored in the "mypref" ComplexPreferences under
 * SEARCH_HISTORY_LIST. Every SearchActivity built through search is kept in screens and closed
 * after the test.
 */
package com.galdarex.home;

import static com.galdarex.home.Screens.idleUntil;
import static com.galdarex.home.Screens.row;
import static com.galdarex.home.Screens.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.home.model.Search_History_List;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.ui.SearchActivity;
import com.galdarex.home.utils.ComplexPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Search from MainActivity's menu, its results and its keyword history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchTest {

    private final List<ActivityController<SearchActivity>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Every test needs the shared server, so it is obtained before any activity starts.
        TestServer.get();
    }

    /** Ends the search screens, so that neither their snackbars nor their late answers hold a later test's snackbar. */
    @After
    public void endTheScreens() {
        screens.forEach(Screens::end);
    }

    private SearchActivity search(String keyword) {
        // setup runs create, start and resume, so the search is under way before this returns.
        screens.add(Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("keyword", keyword)).setup());
        return screens.get(screens.size() - 1).get();
    }

    private static List<String> history() {
        Search_History_List list = ComplexPreferences.getComplexPreferences(RuntimeEnvironment.getApplication(), "mypref", Context.MODE_PRIVATE)
                .getObject("SEARCH_HISTORY_LIST", Search_History_List.class);
        // Null means nothing was ever stored under the key, which the save-history test relies on.
        return list == null ? null : list.getSearchKeywords();
    }

    @Test
    public void menuSearchShowsTheMatchingChannels() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        SearchView view = (SearchView) ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Submitting with true makes the view start SearchActivity. Robolectric only records that
        // start, so the intent is taken from MainActivity and built by hand below.
        view.setQuery("o", true);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        RecyclerView grid = activity.findViewById(R.id.channel_grid);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(8, grid.getAdapter().getItemCount());
        // row fails unless each of the eight rows can be scrolled to and shows with a height
        // inside the grid.
        for (int i = 0; i < 8; i++) row(grid, i);
        assertEquals(List.of("o"), history());
    }

    @Test
    public void noMatchTakesTheServersNoChannelPath() throws Exception {
        SearchActivity activity = search("zzz");
        idleUntil(() -> snackbar(activity) != null);
        assertEquals("No channel to show right now!", snackbar(activity));
        // When nothing matches, no adapter is set at all, not even an empty one.
        assertNull(((RecyclerView) activity.findViewById(R.id.channel_grid)).getAdapter());
    }

    @Test
    public void emptyKeywordIsSentAsItIsAndMatchesEveryName() throws Exception {
        SearchActivity activity = search("");
        RecyclerView grid = activity.findViewById(R.id.channel_grid);
        idleUntil(() -> grid.getAdapter() != null);
        // An empty keyword matches all ten channels, against eight for "o".
        assertEquals(10, grid.getAdapter().getItemCount());
    }

    @Test
    public void historyKeepsSixteenDistinctKeywordsDroppingTheOldest() {
        // The seventeen distinct keywords k0 to k16 overflow the limit of sixteen by one, so k0 is
        // dropped and k1 to k16 remain. Searching k5 again leaves the list as it was: it does not
        // grow, and k5 does not move to the end, since k16 is still last.
        for (int i = 0; i < 17; i++) {
            search("k" + i);
        }
        search("k5");
        List<String> kept = history();
        assertEquals(16, kept.size());
        assertEquals("k1", kept.get(0));
        assertEquals("k16", kept.get(15));
    }

    @Test
    public void historyIsNotKeptWhenSaveHistoryIsOff() {
        // commit writes the setting synchronously, before the screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("s_SaveHistory", false).commit();
        search("news");
        assertNull(history());
    }
}
