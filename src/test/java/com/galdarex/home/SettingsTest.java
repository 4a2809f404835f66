/*
 * Robolectric tests of the settings screen opened from MainActivity's menu. List preferences show
 * "Selected: " plus their value as the summary, and a language change marks Session and restarts
 * screens. Clearing history empties the stored lists, and the show-ads switch and NoAdsActivity
 * run a peer choice through a tagged dialog fragment. Changes are made by calling each
 * preference's change listener directly, so a value is stored only where a test writes it.
 */
package com.galdarex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.model.Search_History_List;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.ui.NoAdsActivity;
import com.galdarex.home.ui.SettingsActivity;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

/** SettingsActivity from MainActivity's menu, the peer-SDK remove-ads choice and NoAdsActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void startServer() throws Exception {
        // Static fields can outlive one test, so the two MainActivity flags are set to false
        // before each test.
        TestServer.get();
        MainActivity.isRemoveAdsEnabled = false;
        MainActivity.mIsPeer = false;
    }

    private static SettingsActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the tasks MainActivity queued during its start before the menu item is
        // clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Robolectric only records the intent MainActivity started, so the settings screen is
        // built from it by hand.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Preference pref(SettingsActivity activity, String key) {
        return activity.getPreferenceManager().findPreference(key);
    }

    private static void change(Preference preference, Object value) {
        // Only the listener runs here. The framework step that stores the new value once the
        // listener returns true is skipped, so tests write the value themselves when a later
        // screen must read it.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void listsShowTheirSelectedValueAndFollowChanges() {
        // These values are stored before the screen opens, so the summaries start from them, while
        // language and home screen keep their defaults.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("s_UISettings", "List").putString("s_PlayerSettings", "GO Player").commit();
        SettingsActivity activity = openFromMenu();
        assertEquals("Selected: List", pref(activity, "s_UISettings").getSummary().toString());
        assertEquals("Selected: GO Player", pref(activity, "s_PlayerSettings").getSummary().toString());
        assertEquals("Selected: Italian", pref(activity, "s_LanguageSettings").getSummary().toString());
        assertEquals("Selected: All Channels", pref(activity, "s_HomeSreenSettings").getSummary().toString());

        change(pref(activity, "s_UISettings"), "Grid");
        assertEquals("Selected: Grid", pref(activity, "s_UISettings").getSummary().toString());
        change(pref(activity, "s_PlayerViewSettings"), "Small Player");
        assertEquals("Selected: Small Player", pref(activity, "s_PlayerViewSettings").getSummary().toString());
        change(pref(activity, "s_PlayerSettings"), "MX Player");
        assertEquals("Selected: MX Player", pref(activity, "s_PlayerSettings").getSummary().toString());
        // Changing the player setting also shows this toast about a feature limit.
        assertEquals("Chrome cast feature only works through GO Player.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChangeRestartsTheScreenAndScreensApplyTheLanguage() {
        SettingsActivity activity = openFromMenu();
        // The starting locale is Italian, which matches the language summary's default.
        assertEquals("it", Locale.getDefault().getLanguage());
        change(pref(activity, "s_LanguageSettings"), "French");
        assertEquals("Selected: French", pref(activity, "s_LanguageSettings").getSummary().toString());
        assertTrue(new Session(activity).getisLanguagechanged());
        assertTrue(activity.isFinishing());
        // The screen restarts itself: it finishes and starts a new SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This writes the stored value that change skipped, so the next screen to start applies
        // French to the default locale.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("s_LanguageSettings", "French").commit();
        Robolectric.buildActivity(com.galdarex.home.ui.SearchActivity.class, new Intent().putExtra("keyword", "x")).setup();
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void languageChangeThenBackRecreatesMainActivityInTheNewLanguage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity first = main.get();
        ShadowLooper.idleMainLooper();
        shadowOf(first).clickMenuItem(R.id.action_settings);
        // Stopping MainActivity mirrors leaving it for the settings screen, so the restart below
        // runs its return path.
        main.pause().stop();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        ListPreference language = (ListPreference) pref(settings, "s_LanguageSettings");
        change(language, "French");
        // setValue stores the language that change alone leaves unsaved.
        language.setValue("French");

        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        // On its return MainActivity recreates itself, so the controller holds a new instance in
        // French, and the language-changed flag in Session has been cleared again.
        assertNotSame(first, main.get());
        assertEquals("fr", main.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertFalse(new Session(first).getisLanguagechanged());
    }

    @Test
    public void clearHistoryAsksThenClears() {
        // Seeds one keyword and one watched channel under the keys that the settings screen
        // clears.
        ComplexPreferences preferences = ComplexPreferences.getComplexPreferences(RuntimeEnvironment.getApplication(), "mypref", Context.MODE_PRIVATE);
        Search_History_List history = new Search_History_List();
        history.setSearchKeywords(new java.util.ArrayList<>(List.of("news")));
        preferences.putObject("SEARCH_HISTORY_LIST", history);
        Recently_Watched_List recent = new Recently_Watched_List();
        recent.setChannels(new java.util.ArrayList<>(List.of(PlayerTest.channel("101", "World News 24", "1"))));
        preferences.putObject("RECENTLY_WATCHED_LIST", recent);
        preferences.commit();

        SettingsActivity activity = openFromMenu();
        Preference clear = pref(activity, "s_clearhisotry");
        // The click listener only asks, and nothing is cleared until the dialog's positive button
        // is pressed.
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        ComplexPreferences after = ComplexPreferences.getComplexPreferences(activity, "mypref", Context.MODE_PRIVATE);
        // Clearing keeps both stored objects but leaves their lists null, which is why getObject
        // still returns an object here.
        assertNull(after.getObject("SEARCH_HISTORY_LIST", Search_History_List.class).getSearchKeywords());
        assertNull(after.getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class).getChannels());
    }

    private static void choose(SettingsActivity activity, int radio) {
        // The popup is a framework DialogFragment, so it is found through getFragmentManager
        // rather than the support manager. Callers run executePendingTransactions first so that
        // the shown fragment is present.
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("lumsdk_dialog");
        assertNotNull(popup);
        View view = popup.getView();
        // Selects the radio button for the choice, then confirms with btn_peer.
        view.findViewById(radio).performClick();
        view.findViewById(R.id.btn_peer).performClick();
    }

    @Test
    public void showAdsSwitchRunsThePeerChoice() {
        MainActivity.isRemoveAdsEnabled = true;
        SettingsActivity activity = openFromMenu();
        SwitchPreference showAds = (SwitchPreference) pref(activity, "s_ShowAds");
        assertFalse(showAds.isChecked());

        // Turning the switch on does not check it directly. It opens the peer dialog, and the
        // choice made there decides the switch and the stored SDK flag.
        change(showAds, true);
        activity.getFragmentManager().executePendingTransactions();
        choose(activity, R.id.main_peer);
        assertTrue(MainActivity.mIsPeer);
        assertTrue(showAds.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Constants.IS_LUMINATI_SDK_ENABLED, false));
        // Clearing the static and creating MainActivity again shows that the choice is read back
        // from the stored settings.
        MainActivity.mIsPeer = false;
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue("kept across restarts", MainActivity.mIsPeer);

        change(showAds, true);
        activity.getFragmentManager().executePendingTransactions();
        choose(activity, R.id.main_not_peer);
        assertFalse(MainActivity.mIsPeer);
        assertFalse(showAds.isChecked());

        // With the peer flag on, turning the switch off takes effect at once, with no dialog, and
        // writes IS_PEER as false. Reading with a default of true proves that the false was
        // written.
        MainActivity.setIsPeer(true, activity);
        change(showAds, false);
        assertFalse(MainActivity.mIsPeer);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(Constants.IS_PEER, true));
    }

    @Test
    public void noAdsScreenPeerChoiceClosesIt() {
        NoAdsActivity activity = Robolectric.buildActivity(NoAdsActivity.class).setup().get();
        activity.findViewById(R.id.btnNext).performClick();
        // Runs the pending show so the dialog can be found by its tag.
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment popup = (DialogFragment) activity.getFragmentManager().findFragmentByTag("lumsdk_dialog");
        // Confirming without touching a radio button counts as the peer choice and closes the
        // screen.
        popup.getView().findViewById(R.id.btn_peer).performClick();
        assertTrue(MainActivity.mIsPeer);
        assertTrue(activity.isFinishing());
    }
}
