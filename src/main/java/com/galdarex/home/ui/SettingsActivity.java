/*
 * Shows the app's preference screen and keeps each list preference's summary in line with its
 * stored value. onCreate applies the stored language and loads pref_settings, and init then finds
 * each preference by key, so init must run after that load. When MainActivity.isRemoveAdsEnabled
 * is set, a second resource adds an ads switch tied to the api SDK: the switch opens its popup or
 * opts out, and a selection listener turns the popup's result into the MainActivity peer and
 * subscription flags. A change of language applies a locale, marks the change in Session and
 * restarts the screen.
 */
package com.galdarex.home.ui;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;

import io.lum.sdk.api;

import java.util.Locale;

/**
 * Registered as the click listener only for the clear-history entry.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements Preference.OnPreferenceClickListener {
	private Preference s_clearhisotry;
	/**
	 * Set in onCreate before init, so the SDK callbacks and the switch listener can pass this
	 * screen as their context.
	 */
	private SettingsActivity context;
	private ListPreference s_ChangePlayer;
	private SwitchPreference s_ShowAds;
	private PreferenceGroup ads_group;
	private ListPreference s_LanguageSettings;
	private ListPreference s_UISettings;
	private ListPreference s_ChangePlayerView;
	private ListPreference s_HomeSreenSettings;
	private Session session;

	private void init() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(R.string.settings);
		session = new Session(this);
		s_clearhisotry = (Preference) getPreferenceManager().findPreference("s_clearhisotry");
		s_clearhisotry.setOnPreferenceClickListener(this);
		s_ChangePlayer = (ListPreference) getPreferenceManager().findPreference("s_PlayerSettings");
		s_LanguageSettings = (ListPreference) getPreferenceManager().findPreference("s_LanguageSettings");
		s_UISettings = (ListPreference) getPreferenceManager().findPreference("s_UISettings");
		s_ChangePlayerView = (ListPreference) getPreferenceManager().findPreference("s_PlayerViewSettings");

		s_HomeSreenSettings = (ListPreference) getPreferenceManager().findPreference("s_HomeSreenSettings");
		// The ads section exists only when this flag is set; otherwise s_ShowAds and ads_group
		// stay null.
		if (MainActivity.isRemoveAdsEnabled) {
			addPreferencesFromResource(R.xml.ads_pref_settings);
			ads_group = (PreferenceGroup) getPreferenceManager().findPreference("ads_group");
			s_ShowAds = (SwitchPreference) getPreferenceManager().findPreference("s_ShowAds");
			s_ShowAds.setChecked(MainActivity.mIsPeer);
			// Maps the popup result to flags: 1 sets peer and subscribed and turns the switch on,
			// 0 only sets subscribed, 4 clears both and turns the switch off, and any other value
			// changes nothing.
			api.set_selection_listener(i -> {
				// you may use this event for UI updates
				Log.d("lumsdk/example", "start_luminati_sdk: choice = " + i);
				switch (i) {
					case 1:
						MainActivity.setIsPeer(true, context);
						MainActivity.setSdkSubscribed(true, context);
						s_ShowAds.setChecked(true);
						break;
					case 0:
						MainActivity.setSdkSubscribed(true, context);
						break;
					case 4:
						MainActivity.setIsPeer(false, context);
						MainActivity.setSdkSubscribed(false, context);
						s_ShowAds.setChecked(false);
						break;
					default:
				}
			});
			// Turning the switch on only opens the popup, and the flags change later in the
			// selection listener; turning it off opts out and clears both flags at once. Returning
			// true saves the switch state either way.
			s_ShowAds.setOnPreferenceChangeListener((preference, newValue) -> {
				if ((boolean) newValue) {
					api.popup(context, true);
				} else {
					api.opt_out(context);
					MainActivity.setIsPeer(false, context);
					MainActivity.setSdkSubscribed(false, context);
				}
				return true;
			});
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Each summary is set from the stored value when the screen opens and again in its change
		// listener, because the listener runs before the new value is saved. Any value other than
		// Small Player shows Fullscreen.
		if (prefs.getString("s_PlayerViewSettings", "").equals("Small Player")) {
			s_ChangePlayerView.setSummary(getString(R.string.selected) + " Small Player");
		} else {
			s_ChangePlayerView.setSummary(getString(R.string.selected) + " Fullscreen Player");
		}
		s_ChangePlayerView.setOnPreferenceChangeListener((preference, newValue) -> {
			if (newValue.toString().equals("Small Player")) {
				s_ChangePlayerView.setSummary(getString(R.string.selected) + " Small Player");
			} else {
				s_ChangePlayerView.setSummary(getString(R.string.selected) + " Fullscreen Player");
			}
			return true;
		});

		// Any stored value other than GO Player, including none, shows MX Player.
		if (prefs.getString("s_PlayerSettings", "").equals("GO Player")) {
			s_ChangePlayer.setSummary(getString(R.string.selected) + " GO Player");
		} else {
			s_ChangePlayer.setSummary(getString(R.string.selected) + " MX Player");
		}
		s_ChangePlayer.setOnPreferenceChangeListener((preference, newValue) -> {
			if (newValue.toString().equals("MX Player")) {
				s_ChangePlayer.setSummary(getString(R.string.selected) + " MX Player");
				// Picking MX Player also shows a toast saying casting works only through GO
				// Player.
				Toast.makeText(getBaseContext(), "Chrome cast feature only works through GO Player.", Toast.LENGTH_LONG).show();
			} else {
				s_ChangePlayer.setSummary(getString(R.string.selected) + " GO Player");
			}
			return true;
		});
		// Anything other than Grid shows List.
		if (prefs.getString("s_UISettings", "").equals("Grid")) {
			s_UISettings.setSummary(getString(R.string.selected) + " Grid");
		} else {
			s_UISettings.setSummary(getString(R.string.selected) + " List");
		}
		s_UISettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().equals("Grid")) {
					s_UISettings.setSummary(getString(R.string.selected) + " Grid");
				} else {
					s_UISettings.setSummary(getString(R.string.selected) + " List");
				}
				return true;
			}
		});

		String lang = prefs.getString("s_LanguageSettings", "");
		// As in setlanguage, anything other than English or French is shown as Italian.
		if (lang.equals("English")) {
			s_LanguageSettings.setSummary(getString(R.string.selected) + " English");
		} else if (lang.equals("French")) {
			s_LanguageSettings.setSummary(getString(R.string.selected) + " French");
		} else {
			s_LanguageSettings.setSummary(getString(R.string.selected) + " Italian");
		}
		s_LanguageSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.equals("English")) {
					s_LanguageSettings.setSummary(getString(R.string.selected) + " English");
				} else if (newValue.equals("French")) {
					s_LanguageSettings.setSummary(getString(R.string.selected) + " French");
				} else {
					s_LanguageSettings.setSummary(getString(R.string.selected) + " Italian");
				}
				SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
				// This still reads the previous choice, since the listener runs before the new
				// value is saved. Example: stored English, picked French, so the values differ and
				// the screen restarts; after the restart, setlanguage reads the saved French.
				String language = shared.getString("s_LanguageSettings", "");
				Locale locale = null;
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
				getResources().updateConfiguration(config, getResources().getDisplayMetrics());
				// Set on every pick, including a pick of the language already chosen.
				session.setisLanguagechanged(true);
				
				// restart the screen when the stored language differs from the new choice
				if(!language.equalsIgnoreCase((String)newValue)){
					finish();
					startActivity(getIntent());
					
				}
				return true;
			}
		});
		String home = prefs.getString("s_HomeSreenSettings", "");
		// Anything other than All Channels shows Favorite Channels.
		if (home.equals("All Channels")) {
			s_HomeSreenSettings.setSummary(getString(R.string.selected) + " All Channels");
		} else {
			s_HomeSreenSettings.setSummary(getString(R.string.selected) + " Favorite Channels");
		}
		s_HomeSreenSettings.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.toString().equals("All Channels")) {
					s_HomeSreenSettings.setSummary(getString(R.string.selected) + " All Channels");
				} else {
					s_HomeSreenSettings.setSummary(getString(R.string.selected) + " Favorite Channels");
				}
				return true;
			}
		});
	}

	/**
	 * Any stored value other than English or French, including the empty default, gives Italian;
	 * it runs in onCreate before the preferences are loaded.
	 */
	private void setlanguage() {
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		String language = shared.getString("s_LanguageSettings", "");

		Locale locale = null;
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
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());

	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = SettingsActivity.this;
		Tracker mTracker = ((TVTAP) getApplication()).getDefaultTracker();
		mTracker.setScreenName("SettingsActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		setlanguage();
		addPreferencesFromResource(R.xml.pref_settings);
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the clear-history entry is handled here; returning false for any other key leaves
		// the click to default handling.
		if (preference.getKey().equals("s_clearhisotry")) {
			Utils.showClearHistoryDialog(this);
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
