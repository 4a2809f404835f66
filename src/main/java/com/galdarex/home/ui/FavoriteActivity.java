/*
 * Lists the user's favorite channels from DBHandler in a RecyclerView backed by FavoriteAdapter,
 * where a swipe left or right removes an entry. onCreate applies the saved theme, sends an
 * analytics screen view and sets the locale before inflating the layout, then init builds the
 * toolbar, the list and the ads. Banner and interstitial ads load only when MainActivity.mIsPeer
 * is false, with the providers chosen by strings held in Session. On every pause the adapter's
 * confirmRemove runs and an update-lists broadcast goes out.
 */
package com.galdarex.home.ui;

import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.galdarex.home.adapter.FavoriteAdapter;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;

import java.util.Locale;

public class FavoriteActivity extends AppCompatActivity {
    public RecyclerView channelList;
    protected RecyclerView.LayoutManager layoutManager;
    private FavoriteAdapter adapter;
    private PowerManager pm;
    private LinearLayout adContainer;
    private BannerView bannerView;
    private Session session;

    /**
     * Picks the interstitial source from the favorites-screen setting: "oura1d" calls
     * Utils.ShowOurAd, "a1dincube" calls Utils.loadApplovinAd, and any other value falls through
     * to the AdMob call with the interstitial unit id.
     */
    private void ChooseAd() {

        if (session.getSelectedFavScreenAd().equals("oura1d")) {
            Utils.ShowOurAd(this);

        } else if (session.getSelectedFavScreenAd().equals("a1dincube")) {
            Utils.loadApplovinAd(this);
        } else {
            Utils.ShowAdmobAd(this, session.getIntersitialAd());
        }
    }

    /**
     * Session is created first, because loadAd and ChooseAd read it.
     */
    private void init() {
        session = new Session(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.favorites));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        channelList = findViewById(R.id.channel_list);
        adContainer = findViewById(R.id.ad_container);
        bannerView = findViewById(R.id.bannerView);

        layoutManager = new LinearLayoutManager(this);
        channelList.setLayoutManager(layoutManager);

        DBHandler db = new DBHandler(this);

        // The list is read from the database once here, so it does not refresh while the screen is
        // open.
        adapter = new FavoriteAdapter(db.getAllFavorite(), false);
        channelList.setAdapter(adapter);
        // Attaches swipe-to-remove to the list.
        ItemTouchHelper.Callback callback = new ChannelTouchHelper(adapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(channelList);
        if (!MainActivity.mIsPeer) {
            loadAd();
        }
    }

    /**
     * The banner provider is chosen by the main-screen ad setting, not the favorites one:
     * "a1dincube" loads the BannerView from the layout, and otherwise an AdMob AdView is built in
     * code from the stored banner unit id. The interstitial is then tried when the
     * favorites-screen ad is enabled.
     */
    private void loadAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        if (session.getSelectedMainScreenAd().equals("a1dincube")) {
            bannerView.loadAd(new BannerAdRequest());

        } else {
            // No AdMob banner is added when the stored unit id is empty.
            if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
                final AdView adView = new AdView(this);
                adView.setAdUnitId(session.getBannerAd());

                adView.setAdSize(AdSize.SMART_BANNER);
                // init runs on the main thread from onCreate, so runOnUiThread runs this at once,
                // before the container is made visible.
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

        if (session.getFavScreenAdEnable()) {
            // ChooseAd runs only when an interstitial id is stored, even for the sources that do
            // not take that id.
            if (session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
                ChooseAd();
            }
        }

    }

    /**
     * "English" maps to en and "French" to fr; any other value, including an unset preference,
     * gives it. It sets the JVM default and updates the resources' configuration, and must run
     * before setContentView so inflated strings use the new locale.
     */
    private void setlanguage()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String s_LanguageSettings = prefs.getString("s_LanguageSettings", "");
        Locale locale;
        if(s_LanguageSettings.equals("English"))
        {
            locale= new Locale("en");
        }else if(s_LanguageSettings.equals("French"))
        {
            locale= new Locale("fr");
        }else {
            locale= new Locale("it");

        }
        Locale.setDefault(locale);


        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        createConfigurationContext(config);
        getResources().updateConfiguration(config,getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String s_themeSettings = prefs.getString("s_themeSettings", "");
        // The theme style has to be applied before setContentView, or already inflated views keep
        // the old style.
        if (s_themeSettings.equals("Teal")) {
            getTheme().applyStyle(R.style.GreenTheme, true);
        }
        // Casts the application to TVTAP to reach its shared analytics tracker.
        Tracker tvtap_tracker = ((TVTAP) getApplication()).getDefaultTracker();
        tvtap_tracker.setScreenName("Favourite");
        tvtap_tracker.send(new HitBuilders.ScreenViewBuilder().build());
        setlanguage();
        setContentView(R.layout.activity_favorite);
        init();
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button closes the screen.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on every pause, not only on exit, so confirmRemove and the UPDATE_LISTS broadcast also
     * happen when another activity covers this one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        adapter.confirmRemove();
        Intent upd = new Intent("com.livetv.android.livetv.tvtap.UPDATE_LISTS");
        sendBroadcast(upd);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Paired with reportActivityStop in onStop, so analytics sees this screen's visible span.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    /**
     * Drag flags 0 turn off reordering, so onMove is never used and returns false. Swipes in
     * either direction pass the holder's adapter position and the list to adapter.remove.
     */
    private class ChannelTouchHelper extends ItemTouchHelper.SimpleCallback {
        FavoriteAdapter adapter;

        public ChannelTouchHelper(FavoriteAdapter adapter) {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.adapter = adapter;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewholder, int direction) {
            adapter.remove(viewholder.getAdapterPosition(), channelList);
        }
    }
}
