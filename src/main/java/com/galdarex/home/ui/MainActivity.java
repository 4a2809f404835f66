/*
 * onCreate builds the start screen in a fixed order. It applies the saved theme and language
 * before the layout inflates, reports the screen view, and fills the tab pager. It then sends four
 * start-up requests whose answers update static flags and the Session for the other screens.
 * setupTabs rebuilds every tab, discarding the old fragments and adapter, whenever the country or
 * a tab's view setting changes. onResume recreates the activity after a language change so that
 * the locale step runs again.
 */
package com.galdarex.home.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.adapter.FragmentPagerAdapter;
import com.galdarex.home.fragments.ChannelFragment;
import com.galdarex.home.fragments.LeaguePassScheduleFragment;
import com.galdarex.home.model.Msg;
import com.galdarex.home.utils.AdShowBroadcastReceiver;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.Constants.APIConstants;
import com.galdarex.home.utils.Constants.SessionConstants;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.SettingsChangedCallback;
import com.galdarex.home.utils.Utils;
import com.google.gson.Gson;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start screen: channel tabs (all, each category, favourites) and the league-pass schedule,
 * with the menu that leads to search, favourites, live matches, settings, remove ads and the
 * country filter.
 */
public class MainActivity extends AppCompatActivity implements SettingsChangedCallback {

    /** cat_id that ChannelFragment reads as "favourites only". */
    public static final int FAVORITES_CAT_ID = 20;

    /**
     * Read back from default preferences in onCreate and written by setIsPeer. It is static so
     * other classes can read it without an instance.
     */
    public static boolean mIsPeer = false;
    /**
     * Starts false and becomes true only when the TAG_GET_EOPTION answer carries "1".
     * onCreateOptionsMenu reads it to decide whether the remove-ads item is visible.
     */
    public static boolean isRemoveAdsEnabled = false;
    /**
     * Static, so it outlives any one activity. onCreate clears the list and adds itself, which
     * leaves only the newest MainActivity registered.
     */
    public static List<SettingsChangedCallback> settingsChangedCallbacks = new ArrayList<>();

    private Session session;
    private TabLayout tabs;
    private ViewPager viewpager;

    /**
     * Keeps the flag both in memory and in default preferences. apply() writes in the background,
     * and the next onCreate reads the value back into mIsPeer.
     */
    public static void setIsPeer(boolean isPeer, Context context) {
        mIsPeer = isPeer;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.IS_PEER, isPeer).apply();
    }

    public static void setSdkSubscribed(boolean isSubscribed, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.IS_LUMINATI_SDK_ENABLED, isSubscribed).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The style has to be applied before setContentView for the views to pick it up. Any value
        // other than "Teal" keeps the manifest theme.
        if (prefs.getString("s_themeSettings", "").equals("Teal")) {
            getTheme().applyStyle(R.style.GreenTheme, true);
        }
        mIsPeer = prefs.getBoolean(Constants.IS_PEER, false);
        Tracker tracker = ((TVTAP) getApplication()).getDefaultTracker();
        tracker.setScreenName("MainActivity");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Must run before setContentView, so the layout's strings come from the chosen locale.
        setlanguage();
        setContentView(R.layout.activity_main);
        // Created before setupTabs and loadServerConfig, because both of them read or write the
        // session.
        session = new Session(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
        tabs = findViewById(R.id.tabs);
        viewpager = findViewById(R.id.viewpager);

        // Clearing the list first drops a MainActivity that was recreated, such as after a
        // language change. Otherwise it would keep being notified.
        settingsChangedCallbacks.clear();
        settingsChangedCallbacks.add(this);
        setupTabs();
        // Sent after the tabs exist. The answers arrive later and change only the flags, the menu,
        // the Session and the timer alarm.
        loadServerConfig();
    }

    /**
     * Lets each config case read JSON without its own try block; postConfig catches the
     * JSONException.
     */
    private interface ConfigListener {
        void onConfig(JSONObject msg) throws JSONException;
    }

    /**
     * Posts one start-up config case and hands its "msg" on when the server answers with success;
     * any other outcome leaves the settings as they were.
     */
    private void postConfig(String action, Map<String, String> params, ConfigListener listener) {
        // The request token is Utils.Generator over the full URL with version "-1". The callback's
        // Boolean may be null, so it is checked before unboxing.
        ApiManager.get().post(action, Utils.Generator(this, Constants.URL + action, "-1"), params, (success, result) -> {
            if (success != null && success) {
                try {
                    // A success value of 0 or less means the listener is never called. A missing
                    // "success" or "msg" key throws JSONException, which is printed and then
                    // ignored.
                    if (result.getInt("success") > 0) {
                        listener.onConfig(result.getJSONObject("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The server's settings at start: a newer version opens AppUpdateActivity; the remove-ads
     * flag, the chromecast option and the ad settings are kept for the other screens, and the
     * timer ad is scheduled.
     */
    private void loadServerConfig() {
        // One map serves all four requests: username "-1", plus the payload under the key held in
        // R.string.mainP.
        Map<String, String> params = new HashMap<>();
        params.put("username", "-1");
        params.put(getString(R.string.mainP), Utils.getPayload(this));
        postConfig(APIConstants.TAG_GET_VERSION, params, msg -> {
            String version = msg.getString("version");
            // The versions are compared as decimal numbers. A server "2.1" against a local "2.0"
            // opens AppUpdateActivity, while "2.0" does not. Note that "1.10" parses to 1.1 and
            // ranks below "1.9". A version that isn't numeric throws NumberFormatException, which
            // postConfig does not catch.
            if (Double.parseDouble(version) > Double.parseDouble(Constants.VERSION_CODE)) {
                startActivity(new Intent(this, AppUpdateActivity.class)
                        .putExtra("force_install", msg.getString("force_install"))
                        .putExtra("update_description", msg.getString("update_description"))
                        .putExtra("install_url", msg.getString("install_url"))
                        .putExtra("version", version));
            }
        });
        postConfig(APIConstants.TAG_GET_EOPTION, params, msg -> {
            // msg is turned back into JSON text and read as a Msg; only a remove-ads value of
            // exactly "1" turns the flag on. invalidateOptionsMenu then makes onCreateOptionsMenu
            // run again, so the item's visibility follows the new flag.
            isRemoveAdsEnabled = "1".equals(new Gson().fromJson(msg.toString(), Msg.class).getRemoveAdsEnable());
            invalidateOptionsMenu();
        });
        // Stored as true only when the value is exactly "1"; any other value turns the option off.
        postConfig(APIConstants.TAG_GET_CHROMECAST_OPTION, params,
                msg -> session.setChromeCastOption("1".equals(msg.getString(SessionConstants.SES_CHROMECAST_OPTION))));
        // Every key must be present. At the first missing one, getString throws: the settings
        // stored before it stay saved, and those after it, along with the timer scheduling, are
        // skipped.
        postConfig(APIConstants.TAG_GET_ADS_OPTION, params, msg -> {
            session.setBannerAd(msg.getString(SessionConstants.SES_ADBANNER));
            session.setIntersitialAd(msg.getString(SessionConstants.SES_ADINTERSIAL));
            session.setTimerAdEnable("1".equals(msg.getString(SessionConstants.SES_TIMER_AD)));
            session.setTimerAdInterval(msg.getString(SessionConstants.SES_TIMER_AD_INTERVAL));
            session.setSelectedTimerAd(msg.getString(SessionConstants.SES_TIMER_AD_Selected_AD));
            session.setMainScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_MAIN_SCREEN)));
            session.setCatScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_CAT_SCREEN)));
            session.setScheduleScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_SCHEDULE_SCREEN)));
            session.setSearchScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_SEARCH_SCREEN)));
            session.setPlayerScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_PLAYER_SCREEN)));
            session.setFavScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_FAV_SCREEN)));
            session.setEpgScreenAdEnable("1".equals(msg.getString(SessionConstants.SES_EPG_SCREEN)));
            session.setSelectedMainScreenAd(msg.getString(SessionConstants.SES_MAIN_SCREEN_AD_Selected_AD));
            session.setSelectedFavScreenAd(msg.getString(SessionConstants.SES_FAV_SCREEN_AD_Selected_AD));
            session.setSelectedLiveMatchScreenAd(msg.getString(SessionConstants.SES_LIVE_MATCH_SCREEN_AD_Selected_AD));
            session.setSelectedSearchScreenAd(msg.getString(SessionConstants.SES_SEARCH_SCREEN_AD_Selected_AD));
            session.setSelectedPlayerScreenAd(msg.getString(SessionConstants.SES_PLAYER_SCREEN_AD_Selected_AD));
            session.setplayerad_position(msg.getInt("playerad_position"));
            session.setplayerad_frequency(msg.getInt("playerad_frequency"));
            session.setWebViewAdEnable("1".equals(msg.getString(SessionConstants.SES_WEBVIEW_AD)));
            session.setWebViewAdLink(msg.getString(SessionConstants.SES_WEBVIEW_AD_REDIRECT_LINK));
            // Called last, because scheduleTimerAd reads the enable flag and the interval that the
            // lines above just stored.
            scheduleTimerAd();
        });
    }

    /**
     * With the timer ad on, AdShowBroadcastReceiver is woken every timer-ad interval (minutes).
     */
    private void scheduleTimerAd() {
        // When the timer ad is off, no alarm is set here. An alarm set earlier still fires, and
        // AdShowService checks the flag again each time.
        if (!session.getTimerAdEnable()) {
            return;
        }
        // Converts minutes to milliseconds: "15" gives 15 × 60 × 1000 = 900000 ms. A non-numeric
        // interval throws NumberFormatException.
        long interval = Long.parseLong(session.getTimerAdInterval()) * 60 * 1000;
        Intent intent = new Intent(this, AdShowBroadcastReceiver.class).setAction(AdShowBroadcastReceiver.ACTION);
        // The request code and action are the same on every call. With FLAG_UPDATE_CURRENT this
        // yields a matching PendingIntent, so a second call replaces the earlier alarm instead of
        // adding another.
        PendingIntent pending = PendingIntent.getBroadcast(this, AdShowBroadcastReceiver.REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device when the alarm is due. The first alarm fires one interval
        // from now, and later ones follow every interval.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pending);
    }

    /**
     * Builds the tabs anew from the saved country and the home-screen setting; the shown fragments
     * of an earlier build are removed first, and the new adapter's ids never take up one that the
     * pager detached, so that each tab reads the settings again.
     */
    private void setupTabs() {
        // The previous build's fragments are removed at once rather than in a later commit, so the
        // new adapter starts with an empty fragment manager. The allowing-state-loss form also
        // permits the removal after the state has been saved.
        List<Fragment> old = getSupportFragmentManager().getFragments();
        if (!old.isEmpty()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : old) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }

        String country = session.getsaved_country();
        // The saved country "all" means no filter, so the tabs receive an empty country.
        if (country.equals("all")) {
            country = "";
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        // The tab order is All (cat_id 0), one tab for each category in the arrays' order, then
        // Favourites, then Schedule.
        adapter.addFragment(channelFragment(0, country), getString(R.string.all_channels));
        String[] names = getResources().getStringArray(R.array.category_names);
        // The two arrays are read in parallel by index. Every id must parse as an integer, and
        // there must be at least as many ids as names.
        String[] ids = getResources().getStringArray(R.array.category_ids);
        for (int i = 0; i < names.length; i++) {
            adapter.addFragment(channelFragment(Integer.parseInt(ids[i]), country), names[i]);
        }
        adapter.addFragment(channelFragment(FAVORITES_CAT_ID, country), getString(R.string.favorites));
        adapter.addFragment(new LeaguePassScheduleFragment(), getString(R.string.schedule));
        viewpager.setAdapter(adapter);
        // The tab titles come from the adapter's getPageTitle, that is, the titles passed to
        // addFragment.
        tabs.setupWithViewPager(viewpager);

        String home = PreferenceManager.getDefaultSharedPreferences(this).getString("s_HomeSreenSettings", "All Channels");
        // Favourites follows All and the category tabs, so its position is names.length + 1: with
        // 5 categories it is position 6. Any other setting opens on All.
        viewpager.setCurrentItem(home.equals("Favorite Channels") ? names.length + 1 : 0);
    }

    /**
     * The category and country travel as fragment arguments, which the fragment still has after
     * the system recreates it.
     */
    private Fragment channelFragment(int catId, String country) {
        Bundle args = new Bundle();
        args.putInt("cat_id", catId);
        args.putString("country", country);
        ChannelFragment fragment = new ChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from a tab's onResume, while the fragment manager is busy: the rebuild runs right
     * after.
     */
    @Override
    public void onChannelViewChanged(boolean isBig) {
        // Posting the call moves setupTabs onto the pager's message queue, so it runs after the
        // current call returns. isBig is not read; every call rebuilds all the tabs.
        viewpager.post(this::setupTabs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Submitting a query collapses the search field and opens SearchActivity with the query as
        // "keyword". Typing alone does nothing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem.collapseActionView();
                startActivity(new Intent(MainActivity.this, SearchActivity.class).putExtra("keyword", query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Until the start-up answer arrives this hides the item, because the flag starts false.
        menu.findItem(R.id.action_remove_ads).setVisible(isRemoveAdsEnabled);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                startActivity(new Intent(this, FavoriteActivity.class));
                return true;
            case R.id.action_live_matches:
                startActivity(new Intent(this, LiveMatchActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_remove_ads:
                startActivity(new Intent(this, NoAdsActivity.class));
                return true;
            case R.id.action_country:
                showCountryDialog();
                return true;
        }
        // Items not handled here, such as the home button, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void showCountryDialog() {
        final String[] countries = getResources().getStringArray(R.array.countries);
        new AlertDialog.Builder(this)
                .setTitle(R.string.country)
                .setItems(countries, (dialog, which) -> {
                    // The chosen country's text is saved exactly as shown in the list, and
                    // setupTabs reads it back at once. Choosing "all" clears the filter there.
                    session.setsaved_country(countries[which]);
                    setupTabs();
                })
                .show();
    }

    private void setlanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("s_LanguageSettings", "");
        Locale locale;
        // Only "English" and "French" are matched. Any other value, an unset preference included,
        // gives Italian.
        if (language.equals("English")) {
            locale = new Locale("en");
        } else if (language.equals("French")) {
            locale = new Locale("fr");
        } else {
            locale = new Locale("it");
        }
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        createConfigurationContext(config);
        // Changes this activity's resources in place, so the layout inflated afterwards takes its
        // strings from the new locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Back in front after a language change in SettingsActivity: the screen is made again, so that
     * setlanguage() runs before its layout.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before recreate(); otherwise the new instance would recreate itself
        // again in its own onResume.
        if (session.getisLanguagechanged()) {
            session.setisLanguagechanged(false);
            recreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This call pairs with the stop report in onStop, so the analytics library sees when this
        // screen becomes visible and when it is hidden.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
