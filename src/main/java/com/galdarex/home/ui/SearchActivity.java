/*
 * Shows channel search results for a keyword passed in the launching intent. onCreate applies the
 * stored language, inflates the layout and calls init, which records the keyword in a capped
 * search history, sets up the toolbar and a three-column grid, then calls search and, unless
 * MainActivity.mIsPeer is set, loadAd. search posts the keyword through ApiManager and fills the
 * grid from the JSON reply in its callback, or shows a snackbar when the call fails. Ad choices
 * come from Session values, and rotation only changes the grid's column count.
 */
package com.galdarex.home.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.adapter.CustomAdapter;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Search_History_List;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

	/**
	 * Replaced on each orientation change, so it always matches the current column count.
	 */
	protected RecyclerView.LayoutManager layoutManager;
	private Toolbar toolbar;
	/**
	 * Rebuilt empty at the start of every search, then filled from the reply and handed to a new
	 * CustomAdapter.
	 */
	private ArrayList<Channels> channels;
	private ContentLoadingProgressBar loader;
	protected CustomAdapter adapter;
	private RecyclerView channelGrid;
	private PowerManager pm;
	private Session session;
	private BannerView bannerView;
	private LinearLayout adContainer;

	/**
	 * Reads the stored history, appends the keyword if it is not already there and writes the list
	 * back. A keyword already present is left where it is, so repeating a search does not move it
	 * to the end. The result is always true.
	 */
	private boolean AddKeywordToHistory(String keyword) {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref",
				Context.MODE_PRIVATE);
		Search_History_List search_history_list = complexPreferences.getObject("SEARCH_HISTORY_LIST",
				Search_History_List.class);
		List<String> existingKeywords = new ArrayList<>();
		if (search_history_list != null && search_history_list.getSearchKeywords() != null)
			existingKeywords = search_history_list.getSearchKeywords();
		if (!existingKeywords.contains(keyword)) {
			// keep at most 16 keywords, dropping the oldest
			if (existingKeywords.size() >= 16)
				existingKeywords.remove(0);
			existingKeywords.add(keyword);
			// A new list holder is built and committed, so the first search also works when no
			// history was stored yet.
			search_history_list = new Search_History_List();
			search_history_list.setSearchKeywords(existingKeywords);
			complexPreferences.putObject("SEARCH_HISTORY_LIST", search_history_list);
			complexPreferences.commit();
		}
		return true;
	}

	/**
	 * Picks the interstitial source from the search-screen ad setting: the two named values go to
	 * their own Utils helpers, and any other value falls back to ShowAdmobAd with the interstitial
	 * unit id.
	 */
	private void ChooseAd() {
		if (session.getSelectedSearchScreenAd().equals("oura1d")) {
			Utils.ShowOurAd(this);
		} else if (session.getSelectedSearchScreenAd().equals("a1dincube")) {
			Utils.loadApplovinAd(this);
		} else {
			Utils.ShowAdmobAd(this, session.getIntersitialAd());
		}
	}

	private void ShowLog() {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(this, "mypref",
				Context.MODE_PRIVATE);
		Search_History_List search_history_list = complexPreferences.getObject("SEARCH_HISTORY_LIST",
				Search_History_List.class);
		if (search_history_list != null) {
			List<String> keywords = search_history_list.getSearchKeywords();
			for (String keyword : keywords) {

			}
		}
	}

	/**
	 * Order matters: session must exist and the views must be found before search, since search
	 * reads session and shows the loader.
	 */
	private void init() {
		String keyword = getIntent().getStringExtra("keyword");
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
		// History is saved unless the user turned the setting off; a missing setting counts as on.
		boolean saveHistory = shared.getBoolean("s_SaveHistory", true);
		if (saveHistory)
			AddKeywordToHistory(keyword);
		session = new Session(this);

		if (!MainActivity.mIsPeer) {
			session.getSelectedSearchScreenAd().equals("a1dincube");
		}

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle("Search");
		channelGrid = findViewById(R.id.channel_grid);
		loader = findViewById(R.id.loader);
		adContainer = findViewById(R.id.ad_container);
		bannerView = findViewById(R.id.bannerView);
		channelGrid.setHasFixedSize(true);
		// Three columns for the starting layout; onConfigurationChanged switches between three and
		// four.
		layoutManager = new GridLayoutManager(this, 3);
		channelGrid.setLayoutManager(layoutManager);
		search(keyword);
		if (!MainActivity.mIsPeer) {
			loadAd();
		}
	}

	/**
	 * The banner choice follows the main-screen ad setting, while the interstitial in ChooseAd
	 * follows the search-screen setting.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		if (session.getSelectedMainScreenAd().equals("a1dincube")) {
			BannerAdRequest bannerAdRequest = new BannerAdRequest();
			bannerView.loadAd(bannerAdRequest);
		} else {
			// A banner is only built when a banner unit id is stored; otherwise the container
			// stays as the layout left it.
			if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
				AdView adView = new AdView(this);
				adView.setAdUnitId(session.getBannerAd());
				adView.setAdSize(AdSize.SMART_BANNER);
				// init runs on the UI thread, so runOnUiThread adds the view at once, before the
				// container is shown and the ad loads.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						adContainer.addView(adView);
					}
				});

				adContainer.setVisibility(View.VISIBLE);
				adView.loadAd(adRequest);
			}
		}

		// An interstitial is only shown when search-screen ads are enabled and an interstitial
		// unit id is stored.
		if (session.getSearchScreenAdEnable() && session.getIntersitialAd().length() > 0
				&& !session.getIntersitialAd().equals("")) {
			ChooseAd();
		}
	}

	/**
	 * Sends the keyword, the session value and the payload from Utils.getPayload as POST fields;
	 * the reply arrives later in onResult.
	 */
	private void search(String keyword) {
		channels = new ArrayList<>();
		loader.setVisibility(View.VISIBLE);
		Map<String, String> mParams = new HashMap<>();
		mParams.put("username", session.getCRCVal());
		mParams.put("keyword", keyword);
		mParams.put(getString(R.string.mainP), Utils.getPayload(this));

		// The endpoint goes through Utils.Generator together with "-1" followed by the keyword;
		// the request is tagged "search".
		ApiManager.get().post("search",
				Utils.Generator(this, "https://api.example/tv/index.php?case=search", "-1" + keyword), mParams,
				new RequestResponseListener<JSONObject>() {
					@Override
					public void onResult(Boolean isSuccess, JSONObject response) {
						// The loader is hidden first, so it goes away on every outcome.
						loader.setVisibility(View.GONE);
						// A null flag is shown as no connection, false as a general error, and
						// true leads on to parsing.
						if (isSuccess != null) {
							if (isSuccess) {
								try {
									int success = response.getInt("success");
									// A success count of zero or below means no results, and the
									// grid stays as it was.
									if (success > 0) {
										JSONObject msg = response.getJSONObject("msg");
										JSONArray jsonArray = msg.getJSONArray("channels");
										for (int j = 0; j < jsonArray.length(); j++) {
											JSONObject object = jsonArray.getJSONObject(j);
											// The four empty strings fill Channels fields that
											// search results do not provide.
											Channels channel = new Channels(object.getString("pk_id"),
													object.getString("channel_name"), object.getString("img"), "",
													"", "", "", object.getString("cat_id"), object.getString("cat_name"), object.getString("country"));
											channel.setLinktoplay(object.getString("link_to_play"));
											channels.add(channel);
										}
										adapter = new CustomAdapter(true, false, channels);
										channelGrid.setAdapter(adapter);
										channelGrid.setVisibility(View.VISIBLE);
									} else {
										Utils.showSnackBar(findViewById(android.R.id.content),
												"No channel to show right now!");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Utils.showSnackBar(findViewById(android.R.id.content),
											"Not Authorized user. Please contact at support@mail.example");
									
								}
							} else {
								Utils.showSnackBar(findViewById(android.R.id.content),
										"Somthing went wrong. Please try again.");
							}
						} else {
							Utils.showSnackBar(findViewById(android.R.id.content),
									"No Internet.");
						}
					}
				});
	}

	/**
	 * Any stored value other than English or French, including the empty default, gives Italian.
	 * It runs before setContentView so the layout is inflated with that locale.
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

	/**
	 * Landscape shows four columns and portrait three; any other orientation value keeps the
	 * current layout manager.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutManager = new GridLayoutManager(this, 4);
			channelGrid.setLayoutManager(layoutManager);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutManager = new GridLayoutManager(this, 3);
			channelGrid.setLayoutManager(layoutManager);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String theme = prefs.getString("s_themeSettings", "");
		Tracker mTracker = ((TVTAP) getApplication()).getDefaultTracker();
		mTracker.setScreenName(getString(R.string.search));
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		setlanguage();
		setContentView(R.layout.activity_search);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		init();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen; the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start and stop are reported to Google Analytics so it can track how long the screen is
		// visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
