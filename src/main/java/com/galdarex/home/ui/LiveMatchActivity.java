/*
 * Shows the live sports matches, each with its channels, in an expandable list, and lets the user
 * filter them by match type from a right-side navigation drawer. On creation it applies the saved
 * language, binds views, sets up the toolbar and drawer, and sends two server requests. One
 * fetches the match types and adds them to the drawer menu; the other fetches all live matches.
 * Picking a drawer item repeats the match request, unfiltered or with the chosen type's id, and
 * swaps in a new list adapter. Ads load from session settings unless MainActivity.mIsPeer is set.
 */
package com.galdarex.home.ui;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.adapter.MatchAdapter;
import com.galdarex.home.adapter.MatchTypeAdapter;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Match;
import com.galdarex.home.model.MatchType;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMatchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Match types parsed in getAllMatchTypes, in response order. get_click_position searches this
     * list by name to get the id for a filtered request. It stays null until that response has
     * been parsed.
     */
    private ArrayList<MatchType> matchTypes;

    private Toolbar toolbar;
    private TextView txt_title;
    private ImageView img_cat,img_back;
    private ExpandableListView matchList;
    private ContentLoadingProgressBar loader;
    private LinearLayout adContainer;
    private BannerView bannerView;
    private PowerManager pm;

    private DisplayImageOptions options;
    /**
     * Replaced by a new instance after every successful match response. The group-expand listener
     * calls into it, which works because groups only exist once an adapter is attached.
     */
    private MatchAdapter adapter;
    /**
     * Drawer menu, captured in setUpActionBar before getAllMatchTypes runs, so the response
     * handler can append one item per recognised match type.
     */
    private Menu menu;
    private DrawerLayout drawer;
    private Spinner matchTypeSpinner;
    private MatchTypeAdapter spinnerAdapter;
    private Session session;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceManager.getDefaultSharedPreferences(this);

        // Sends a screen-view hit through the application's shared tracker before any layout work.
        Tracker t = ((TVTAP) this.getApplication()).getDefaultTracker();
        t.setScreenName("ScheduleActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());


        // Runs before setContentView so the layout is inflated with the resources of the chosen
        // locale.
        setlanguage();

        setContentView(R.layout.activity_livematches);


        // Initialiser
        session = new Session(this);
        // session must be assigned before init, because init calls loadAd, which reads the ad
        // choices from it.
        pm = (PowerManager) getSystemService(POWER_SERVICE);

        init();


    }
    //Set language function
    private void  setlanguage(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Reads the stored language name. "English" maps to "en" and "French" to "fr". Any other
        // value, including the empty default when nothing is saved, falls back to "it".
        String lang_code = prefs.getString("s_LanguageSettings", "");



        Locale myLocale;

        if(lang_code.equals("English"))
            myLocale  = new Locale("en");
        else if(lang_code.equals("French"))
            myLocale  = new Locale("fr");
        else
            myLocale  = new Locale("it");

        Locale.setDefault(myLocale);
        android.content.res.Configuration config = getResources().getConfiguration();
        config.setLocale(myLocale);

        createConfigurationContext(config);
        // Updates this activity's own resources in place, so later getString calls and layout
        // inflation use the new locale.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    //Init Function is responsible for finding the id of views and intilize the variables
    private void init(){


        // txt_title has to be found before setUpActionBar, which sets its text.
        txt_title = findViewById(R.id.txt_title);
        setUpActionBar();
        matchList = findViewById(R.id.live_match_list);
        loader = findViewById(R.id.loader);
        adContainer = findViewById(R.id.ad_container);
        bannerView = findViewById(R.id.bannerView);
        img_cat = findViewById(R.id.btn_cat);
        img_back = findViewById(R.id.btn_back);

        // Toggles the right-side drawer: it closes the drawer if open and opens it otherwise.
        img_cat.setOnClickListener(v -> {
            if(drawer.isDrawerOpen(Gravity.RIGHT)) {
                drawer.closeDrawer(Gravity.RIGHT);
            }else{
                drawer.openDrawer(Gravity.RIGHT);
            }

        });
        img_back.setOnClickListener(v -> finish());

        //call api
        getLiveMatches();

        // Ads run only when peer mode is off. An empty Constants.showAds triggers
        // Constants.getOurAd, a value of "1" shows the ad dialog with the stored image and
        // download links, and any other value shows nothing.
        if (!MainActivity.mIsPeer) {
            loadAd();
            if(Constants.showAds.equalsIgnoreCase("")) {
                Constants.getOurAd(this);
            } else if(Constants.showAds.equalsIgnoreCase("1")) {
                Constants.showOurAdsDialog(this, Constants.ourAdImageLink, Constants.ourAdDownloadLink);
            }
        }

        //Expand only one item
        matchList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Remembers the last expanded group across callbacks. The start value of -1 means no
            // group has been expanded yet.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding a different group collapses the previous one, so at most one stays
                // open. For example, expanding group 2 and then group 5 collapses 2 and stores 5.
                // Expanding the same group again skips the collapse.
                if(groupPosition != previousGroup){
                    matchList.collapseGroup(previousGroup);
                }
                previousGroup = groupPosition;
                adapter.getGroup(groupPosition);
            }
        });



    }


    //This function is responsible to load ad on main screen
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        //load ads according to which one is active.
        if (session.getSelectedMainScreenAd().equals("a1dincube")){
            bannerView.loadAd(new BannerAdRequest());
        }else {
            if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {
                AdView adView = new AdView(this);
                adView.setAdUnitId(session.getBannerAd());
                // SMART_BANNER lets the banner size itself to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                runOnUiThread(() -> {
                    adContainer.addView(adView);
                });
                // The container is made visible only on this path, so it stays hidden when the
                // BannerView branch is taken or no banner id is stored.
                adContainer.setVisibility(View.VISIBLE);
                adView.loadAd(adRequest);
            }
        }
        // An interstitial appears only when the schedule-screen flag is on and an interstitial id
        // is stored, whichever banner path ran above.
        if (session.getScheduleScreenAdEnable()) {
            if (session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
                ChooseAd();
            }
        }
    }
    /**
     * Chooses the interstitial source from the live-match-screen setting. "oura1d" shows the app's
     * own ad, "a1dincube" goes through Utils.loadApplovinAd, and any other value loads through
     * Utils.ShowAdmobAd with the stored id.
     */
    private void ChooseAd(){
        if (session.getSelectedLiveMatchScreenAd().equals("oura1d")){
            Utils.ShowOurAd(this);
        }else if (session.getSelectedLiveMatchScreenAd().equals("a1dincube")) {
            Utils.loadApplovinAd(this);
        } else {
            Utils.ShowAdmobAd(this,session.getIntersitialAd());
        }
    }
    private void setUpActionBar(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's built-in title and up button are turned off. txt_title shows the title
        // instead. It starts as the all_matches string, which onNavigationItemSelected compares
        // menu titles against.
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        txt_title.setText(R.string.all_matches);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        // Kept so the match-type response can add items later. It must be assigned before
        // getAllMatchTypes below.
        menu = navigationView.getMenu();


        // Falls back to no_img for empty or failed image URIs, caches in memory and on disk,
        // decodes as RGB_565 and fades images in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Runs last in setup, after drawer, menu and options are ready, because its response
        // handler writes into menu.
        getAllMatchTypes();

    }

    //Get All Matches Type From Server And Save In List
    private void getAllMatchTypes(){

        // Modal dialog that blocks the screen until the response arrives. The callback dismisses
        // it first, whatever the outcome.
        final ProgressDialog dialog = ProgressDialog.show(this, null, "Please wait...");
        final Map<String,String> postParams = new HashMap<>();
        postParams.put("username","-1");
        // Sends the "get_all_match_types" request tag with a URL built by Utils.Generator from the
        // endpoint and the "-1" key.
        ApiManager.get().post("get_all_match_types",
                Utils.Generator(this,
                        "https://livetv-api.example/tv/index.php?case=get_all_match_types", "-1"),
                postParams, new RequestResponseListener<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject result) {
                        dialog.dismiss();
                        // A null or false result is dropped without any message. The drawer then
                        // keeps only its static items and matchTypes stays unset.
                        if(success != null && success){
                            try {
                                //success
                                int code = result.getInt("success");

                                // Only a positive "success" code is parsed. Zero or a negative
                                // code leaves the list and the menu untouched.
                                if (code > 0) {
                                    // Each successful response starts a new list rather than
                                    // appending to an earlier one.
                                    matchTypes = new ArrayList<MatchType>();
                                    JSONObject msg = result.getJSONObject("msg");
                                    JSONArray type_array = msg.getJSONArray("match_types");




                                    for (int i=0;i<type_array.length();i++){

                                        JSONObject typeObj = type_array.getJSONObject(i);
                                        // Each type keeps its "pk_id", which the filtered match
                                        // request sends as match_type.
                                        MatchType type = new MatchType(typeObj.getString("pk_id"),typeObj.getString("name"),typeObj.getString("img"));

                                        matchTypes.add(type);

                                        // Every type goes into matchTypes, but a drawer item with
                                        // an icon is created only for these thirteen exact names.
                                        // Other names stay in the list with no way to select them
                                        // from the drawer.
                                        if (type.getName().equals("All Matches"))
                                            menu.add(type.getName()).setIcon(R.drawable.allsports);
                                        else if (type.getName().equals("Boxing"))
                                            menu.add(type.getName()).setIcon(R.drawable.boxing);
                                        else if (type.getName().equals("Cricket"))
                                            menu.add(type.getName()).setIcon(R.drawable.cricket);
                                        else if (type.getName().equals("Darts"))
                                            menu.add(type.getName()).setIcon(R.drawable.darts);
                                        else if (type.getName().equals("Football"))
                                            menu.add(type.getName()).setIcon(R.drawable.football);
                                        else if (type.getName().equals("Golf"))
                                            menu.add(type.getName()).setIcon(R.drawable.golf);
                                        else if (type.getName().equals("MotoGP"))
                                            menu.add(type.getName()).setIcon(R.drawable.motogp);
                                        else if (type.getName().equals("NBA"))
                                            menu.add(type.getName()).setIcon(R.drawable.nba);
                                        else if (type.getName().equals("NFL"))
                                            menu.add(type.getName()).setIcon(R.drawable.nfl);
                                        else if (type.getName().equals("NHL"))
                                            menu.add(type.getName()).setIcon(R.drawable.nhl);
                                        else if (type.getName().equals("Rugby"))
                                            menu.add(type.getName()).setIcon(R.drawable.rugby);
                                        else if (type.getName().equals("Tennis"))
                                            menu.add(type.getName()).setIcon(R.drawable.tennis);
                                        else if (type.getName().equals("WWE"))
                                            menu.add(type.getName()).setIcon(R.drawable.wwe);


                                    }

                                }

                            } catch (JSONException e) {
                                // Types parsed before the failing entry remain in the list and the
                                // menu. Later entries are skipped.
                                e.printStackTrace();
                            }
                        }
                    }
                });


    }

    /**
     * Linear search for an exact name match. It returns the index of the first hit, or 0 when
     * nothing matches. For example, with [All Matches, Football], "Football" gives 1 and "Golf"
     * gives 0.
     */
    private int get_click_position(String name){

        for (int i = 0;i<matchTypes.size();i++){
            if (matchTypes.get(i).getName().equals(name)){
                return i;
            }
        }
        return 0;

    }

    public void getLiveMatches(){



        // Shows the loader and hides the list only when the loader is currently hidden. A second
        // call while a request is pending therefore leaves the views as they are.
        if(loader.getVisibility() == View.GONE){
            loader.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);

        }

        final Map<String,String> postParams = new HashMap<>();
        postParams.put("username","-1");
        // The unfiltered request also sends a payload from Utils.getPayload, under a key taken
        // from the mainP string resource.
        postParams.put(getString(R.string.mainP), Utils.getPayload(this));

        ApiManager.get().post("get_live_matches",
                Utils.Generator(this,
                        "https://livetv-api.example/tv/index.php?case=get_live_matches", "-1"),
                postParams, new RequestResponseListener<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject result) {
                        // The loader is hidden before any branch. The list becomes visible again
                        // only on the success path, so after any failure it stays hidden behind
                        // the snackbar.
                        loader.setVisibility(View.GONE);
                        // A null result is reported as no internet and false as a generic failure.
                        // Only true goes on to parsing.
                        if(success != null){
                            if(success){
                                try {

                                    int code = result.getInt("success");

                                     if (code > 0) {
                                        ArrayList<Match> matches = new ArrayList<Match>();
                                        JSONObject msg = result.getJSONObject("msg");
                                        JSONArray match_array = msg.getJSONArray("matches");
                                        for (int i=0;i<match_array.length();i++){

                                            JSONObject matchObj = match_array.getJSONObject(i);

                                            // Each match's "channels" array becomes Channels
                                            // objects. Fields are copied from the JSON, with two
                                            // empty strings and the constant "live" in fixed
                                            // slots, and link_to_play is set separately.
                                            ArrayList<Channels> channels = new ArrayList<Channels>();
                                            JSONArray channelObj = matchObj.getJSONArray("channels");

                                            for (int j=0;j<channelObj.length();j++){

                                                JSONObject channel = channelObj.getJSONObject(j);
                                                Channels channel_model = new Channels(channel.getString("pk_id"),
                                                        channel.getString("channel_name"),
                                                        channel.getString("img"),
                                                        channel.getString("http_stream"),
                                                        "",
                                                        "",
                                                        channel.getString("rtmp_stream"),
                                                        channel.getString("cat_id"),
                                                        "live",
                                                        channel.getString("country"));

                                                channel_model.setLinktoplay(channel.getString("link_to_play"));

                                                channels.add(channel_model);

                                            }

                                            // A missing key in any match or channel throws
                                            // JSONException and aborts the whole parse.
                                            Match match = new Match(matchObj.getString("pk_id"),
                                                    matchObj.getString("name"),
                                                    matchObj.getString("series_type"),
                                                    matchObj.getString("match_type_id"),
                                                    matchObj.getString("mtype_img"),
                                                    matchObj.getString("start_time"),
                                                    matchObj.getString("end_time"),
                                                    matchObj.getString("is_live"),
                                                    matchObj.getString("start_date"),

                                                    channels

                                                    );

                                            matches.add(match);

                                        }


                                         // The adapter is built only after both loops finish. A
                                         // parse error part-way through therefore discards every
                                         // match parsed so far and leaves the previous adapter in
                                         // place.
                                         adapter = new MatchAdapter(LiveMatchActivity.this, matches, false);
                                         matchList.setAdapter(adapter);
                                        matchList.setVisibility(View.VISIBLE);

                                    } else {

                                        // A zero or negative code is reported as no live matches.
                                        // The earlier list stays hidden.
                                        Utils.showSnackBar(findViewById(android.R.id.content),
                                                "No live match to show right now");

                                    }
                                }catch (JSONException e){
                                    // Any JSON parse failure, such as a missing key or a wrong
                                    // type, is reported with this authorisation message rather
                                    // than as a parse error.
                                    Utils.showSnackBar(findViewById(android.R.id.content),
                                            "Not Authorized user. Please contact at support@streamapp.example");
                                }

                            }else {
                                Utils.showSnackBar(findViewById(android.R.id.content),
                                        "Somthing went wrong. Please try again.");
                            }
                        }else {

                            Utils.showSnackBar(findViewById(android.R.id.content), "No Internet.");
                        }
                    }
                });
    }



    /**
     * Same flow and parsing as the unfiltered version, but it sends match_type and no payload. The
     * Generator key is "-1" joined with the filter, so a filter of "3" gives "-13".
     */
    public void getLiveMatches(String filter){

        if(loader.getVisibility() == View.GONE){
            loader.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);

        }

        final Map<String,String> postParams = new HashMap<>();
        postParams.put("username","-1");
        postParams.put("match_type",filter);

        ApiManager.get().post("get_live_matches_by_type",
                Utils.Generator(this,
                        "https://livetv-api.example/tv/index.php?case=get_live_matches_by_type", "-1"+filter),
                postParams, new RequestResponseListener<JSONObject>() {
                    @Override
                    public void onResult(Boolean success, JSONObject result) {
                        loader.setVisibility(View.GONE);
                        if(success != null){
                            if(success){

                                try {

                                    int code = result.getInt("success");

                                    if (code > 0) {
                                        ArrayList<Match> matches = new ArrayList<Match>();
                                        JSONObject msg = result.getJSONObject("msg");
                                        JSONArray match_array = msg.getJSONArray("matches");
                                        for (int i=0;i<match_array.length();i++){

                                            JSONObject matchObj = match_array.getJSONObject(i);

                                            ArrayList<Channels> channels = new ArrayList<Channels>();
                                            JSONArray channelObj = matchObj.getJSONArray("channels");

                                            for (int j=0;j<channelObj.length();j++){

                                                JSONObject channel = channelObj.getJSONObject(j);
                                                Channels channel_model = new Channels(channel.getString("pk_id"),
                                                        channel.getString("channel_name"),
                                                        channel.getString("img"),
                                                        channel.getString("http_stream"),
                                                        "",
                                                        "",
                                                        channel.getString("rtmp_stream"),
                                                        channel.getString("cat_id"),
                                                        "live",
                                                        channel.getString("country"));

                                                channel_model.setLinktoplay(channel.getString("link_to_play"));

                                                channels.add(channel_model);

                                            }

                                            Match match = new Match(matchObj.getString("pk_id"),
                                                    matchObj.getString("name"),
                                                    matchObj.getString("series_type"),
                                                    matchObj.getString("match_type_id"),
                                                    matchObj.getString("mtype_img"),
                                                    matchObj.getString("start_time"),
                                                    matchObj.getString("end_time"),
                                                    matchObj.getString("is_live"),
                                                    matchObj.getString("start_date"),

                                                    channels

                                            );

                                            matches.add(match);

                                        }


                                         // Replaces the previous adapter, so the list now shows
                                         // only matches of the selected type.
                                         adapter = new MatchAdapter(LiveMatchActivity.this, matches, false);
                                         matchList.setAdapter(adapter);
                                         matchList.setVisibility(View.VISIBLE);

                                    } else {

                                        Utils.showSnackBar(findViewById(android.R.id.content),
                                                "No live match to show right now");

                                    }
                                }catch (JSONException e){
                                    // Logs the parse error before showing the same message as the
                                    // unfiltered request.
                                    e.printStackTrace();
                                    Utils.showSnackBar(findViewById(android.R.id.content),
                                            "Not Authorized user. Please contact at support@streamapp.example");
                                }


                            }else {
                                Utils.showSnackBar(findViewById(android.R.id.content),
                                        "Somthing went wrong. Please try again.");
                            }
                        }else {
                            Utils.showSnackBar(findViewById(android.R.id.content), "No Internet.");
                        }
                    }
                });
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Closes the drawer first, then shows the selected item's title as the screen title.
        drawer.closeDrawer(Gravity.RIGHT);
        // Menu titles match the names stored in matchTypes, because the items were created from
        // those names.
        String category = menuItem.getTitle().toString();
        txt_title.setText(category);

        // A title equal to the all_matches string requests every match. Any other title is
        // resolved to its type. For example, "Football" at index 1 sends that type's pk_id as the
        // filter.
        if (category.equals(getString(R.string.all_matches))){
            getLiveMatches();
        }
        else
        {
            //i need to pass id of category

            getLiveMatches(matchTypes.get(get_click_position(category)).getPkID());
        }



        // Returning true marks the item as handled and selected in the drawer.
        return true;
    }


   @Override
   public boolean onOptionsItemSelected(MenuItem item) {

       switch (item.getItemId()) {

           // The home button closes the activity. The event is still passed to the superclass
           // afterwards.
           case android.R.id.home:
               finish();
               break;
       }
       return super.onOptionsItemSelected(item);
   }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics sees when this activity starts
        // and stops.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
