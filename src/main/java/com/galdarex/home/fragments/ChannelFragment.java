/*
 * Shows one page of TV channels as a three-column grid or a vertical list, with the layout chosen
 * from the saved s_UISettings preference when the view is created. The cat_id and country
 * arguments pick the source: every channel, one category, one country, or a category within a
 * country from the remote API, or favourites from the local database. Each loader replaces the
 * shared channels field and builds a fresh CustomAdapter on whichever RecyclerView init looked up.
 * A broadcast receiver registered in init calls OnUpdate to rebind the list, and onResume asks
 * MainActivity to rebuild when the layout or home filter preference has changed since creation.
 */
package com.galdarex.home.fragments;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.home.R;
import com.galdarex.home.adapter.CustomAdapter;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.ui.MainActivity;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.UpdateListsBroadcastReciever;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFragment extends Fragment implements UpdateListsBroadcastReciever.UpdateLists {

    /**
     * The framework re-creates fragments through this no-argument constructor, so inputs arrive
     * through getArguments() in onCreateView rather than as constructor parameters.
     */
    public ChannelFragment() {
    }

    /**
     * Category from the cat_id argument: 0 or below means no category filter, and
     * MainActivity.FAVORITES_CAT_ID selects the local favourites.
     */
    private int catId;
    /**
     * Only the view that matches ListingSettings is looked up in init and the other stays null, so
     * each use sits behind the same Grid check.
     */
    private RecyclerView channelList,channelGrid;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Current data set: each loader replaces it, and OnUpdate rebinds whatever it holds at that
     * moment.
     */
    private ArrayList<Channels> channels;
    /**
     * Country filter from the arguments; the empty string means no country filter.
     */
    private String Country = "";
    private ContentLoadingProgressBar loader;
    protected CustomAdapter adapter;
    /**
     * Layout preference, read once in onCreateView: "Grid" takes the grid path in init and the
     * loaders, and any other value takes the list path.
     */
    private String ListingSettings;
    private Session session;

    /**
     * Root view kept for snackbars raised while init is still running inside onCreateView.
     */
    private View view;
    private UpdateListsBroadcastReciever bdReceiver;
    /**
     * Home screen preference as it was at creation, compared again in onResume.
     */
    private String homeFilter;

    /**
     * Loads recently watched channels from the private "mypref" complex preferences synchronously,
     * so the loader is shown and hidden within the same call. The stored list is copied before
     * Collections.reverse, so the stored object keeps its order while the entry saved last appears
     * first: stored A, B, C shows as C, B, A.
     */
    private void GetRecentlyWatched(){
        loader.setVisibility(View.VISIBLE);

        final String MY_PREF = "mypref";
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(), MY_PREF, Context.MODE_PRIVATE);
        Recently_Watched_List recentlyWatched = complexPreferences.getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class);

        // A missing stored object and a null channel list both end in a toast, and no adapter is
        // set.
        if(recentlyWatched != null && recentlyWatched.getChannels()!= null) {
            channels = new ArrayList<>(recentlyWatched.getChannels());
            Collections.reverse(channels);

            if(ListingSettings.equals("Grid")){

                adapter = new CustomAdapter(true,false,channels);
                channelGrid.setAdapter(adapter);
                channelGrid.setVisibility(View.VISIBLE);
            } else {
                adapter = new CustomAdapter(false,false,channels);
                channelList.setAdapter(adapter);
                channelList.setVisibility(View.VISIBLE);
            }

        }
        else{
            Toast.makeText(getActivity(), "No channel viewed recently!", Toast.LENGTH_LONG).show();
        }

        loader.setVisibility(View.GONE);
    }

    /**
     * Requests every channel with no filter. The request carries the session value as username and
     * the payload under the key held in the mainP string resource, and the Generator suffix is
     * "-1". The callback has three outcomes: a null state shows the no-internet snackbar, false
     * shows a generic error, and true parses the response.
     */
    private void getAllChannels() {
        // Replaced before the request, so the callback appends to an empty list rather than to the
        // previous page's data.
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("username", session.getCRCVal());
        params.put(getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_all_channels", Utils.Generator(getContext(), "https://api.example/tv/index.php?case=get_all_channels", "-1"), params, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean state, JSONObject response) {
                // Hidden first so that every outcome, parse failures included, clears the spinner.
                loader.setVisibility(View.GONE);
                if (state != null) {
                    if (state) {
                        try {
                            // A success value of 0 or below shows the empty message and keeps the
                            // previous adapter; a missing success key throws JSONException into
                            // the catch below.
                            if (response.getInt("success") > 0) {
                                JSONArray msg = response.getJSONObject("msg").getJSONArray("channels");
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject channels_obj = msg.getJSONObject(i);

                                    // Only id, name, image, category id, category name and country
                                    // come from the response; the four middle constructor slots
                                    // get empty strings.
                                    Channels channel = new Channels(channels_obj.getString("pk_id"), channels_obj.getString("channel_name"),
                                            channels_obj.getString("img"), "", "",
                                            "", "",channels_obj.getString("cat_id"),
                                            channels_obj.getString("cat_name"), channels_obj.getString("country"));
                                    // Every field is read with getString, so a single entry
                                    // missing any key aborts the loop, and the partly filled list
                                    // is then never bound.
                                    channel.setLinktoplay(channels_obj.getString("link_to_play"));
                                    channels.add(channel);
                                }
                                // Binds on the RecyclerView that init looked up; its layout
                                // manager comes from onActivityCreated.
                                if(ListingSettings.equals("Grid")){

                                    adapter = new CustomAdapter(true,false,channels);
                                    channelGrid.setAdapter(adapter);
                                    channelGrid.setVisibility(View.VISIBLE);
                                } else {
                                    adapter = new CustomAdapter(false,false,channels);
                                    channelList.setAdapter(adapter);
                                    channelList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showSnackBar(getView(), "No channel to show right now!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showSnackBar(getView(), "Not Authorized user. Please contact at contact@mail.example");
                        }
                    } else {
                        Utils.showSnackBar(getView(), "Somthing went wrong. Please try again.");
                    }
                } else {
                    Utils.showSnackBar(getView(), "No Internet.");
                }
            }
        });
    }
    /**
     * Same request and parsing as getAllChannels, limited to one category: cat_id is sent as a
     * parameter and also prefixes the Generator suffix, so category 12 gives "12-1".
     */
    private void getChannelByCatId(int cat_id) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("username", session.getCRCVal());
        params.put("cat_id", String.valueOf(cat_id));
        params.put(getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_channel_by_catid", Utils.Generator(getContext(), "https://api.example/tv/index.php?case=get_channel_by_catid", cat_id + "-1"), params, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean state, JSONObject response) {
                loader.setVisibility(View.GONE);
                if (state != null) {
                    if (state) {
                        try {
                            if (response.getInt("success") > 0) {
                                JSONArray msg = response.getJSONObject("msg").getJSONArray("channels");
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject channels_obj = msg.getJSONObject(i);

                                    Channels channel = new Channels(channels_obj.getString("pk_id"), channels_obj.getString("channel_name"),
                                            channels_obj.getString("img"),"", "",
                                            "", "",channels_obj.getString("cat_id"),
                                            channels_obj.getString("cat_name"), channels_obj.getString("country"));

                                    channel.setLinktoplay(channels_obj.getString("link_to_play"));

                                    channels.add(channel);
                                }

                                if(ListingSettings.equals("Grid")){

                                    adapter = new CustomAdapter(true,false,channels);
                                    channelGrid.setAdapter(adapter);
                                    channelGrid.setVisibility(View.VISIBLE);
                                } else {
                                    adapter = new CustomAdapter(false,false,channels);
                                    channelList.setAdapter(adapter);
                                    channelList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showSnackBar(getView(), "No channel to show right now!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showSnackBar(getView(), "Not Authorized user. Please contact at contact@mail.example");
                        }
                    } else {
                        Utils.showSnackBar(getView(), "Somthing went wrong. Please try again.");
                    }
                } else {
                    Utils.showSnackBar(getView(), "No Internet.");
                }
            }
        });
    }
    /**
     * Sends both cat_id and country, but the Generator suffix uses only the country, so country
     * "US" gives "US-1" whatever the category. Parsing and binding match the other network
     * loaders.
     */
    private void getChannelByCountry(int cat_id, String country) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("username", session.getCRCVal());
        params.put("cat_id", String.valueOf(cat_id));
        params.put("country", country);
        params.put(getActivity().getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_channel_by_country_revised", Utils.Generator(getContext(), "https://api.example/tv/index.php?case=get_channel_by_catid", country + "-1"), params, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean state, JSONObject response) {
                loader.setVisibility(View.GONE);
                if (state != null) {
                    if (state) {
                        try {
                            if (response.getInt("success") > 0) {
                                JSONArray msg = response.getJSONObject("msg").getJSONArray("channels");
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject channels_obj = msg.getJSONObject(i);

                                    Channels channel = new Channels(channels_obj.getString("pk_id"), channels_obj.getString("channel_name"),
                                            channels_obj.getString("img"), "", "",
                                            "", "",channels_obj.getString("cat_id"),
                                            channels_obj.getString("cat_name"), channels_obj.getString("country"));

                                    channel.setLinktoplay(channels_obj.getString("link_to_play"));

                                    channels.add(channel);
                                }

                                if(ListingSettings.equals("Grid")){

                                    adapter = new CustomAdapter(true,false,channels);
                                    channelGrid.setAdapter(adapter);
                                    channelGrid.setVisibility(View.VISIBLE);
                                } else {
                                    adapter = new CustomAdapter(false,false,channels);
                                    channelList.setAdapter(adapter);
                                    channelList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showSnackBar(getView(), "No channel to show right now!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showSnackBar(getView(), "Not Authorized user. Please contact at contact@mail.example");
                        }
                    }
                } else {
                    Utils.showSnackBar(getView(), "No Internet.");
                }
            }
        });
    }
    /**
     * Country-only variant, used when no category is set: no cat_id parameter is sent, and the
     * suffix is again the country plus "-1".
     */
    private void getChannelByCountry(String country) {
        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("username", session.getCRCVal());
        params.put("country", country);
        params.put(getActivity().getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_channel_by_country_revised", Utils.Generator(getContext(), "https://api.example/tv/index.php?case=get_channel_by_catid", country + "-1"), params, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean state, JSONObject response) {
                loader.setVisibility(View.GONE);
                if (state != null) {
                    if (state) {
                        try {
                            if (response.getInt("success") > 0) {
                                JSONArray msg = response.getJSONObject("msg").getJSONArray("channels");
                                for (int i = 0; i < msg.length(); i++) {
                                    JSONObject channels_obj = msg.getJSONObject(i);

                                    Channels channel = new Channels(channels_obj.getString("pk_id"), channels_obj.getString("channel_name"),
                                            channels_obj.getString("img"), "", "",
                                            "", "",channels_obj.getString("cat_id"),
                                            channels_obj.getString("cat_name"), channels_obj.getString("country"));
                                    channel.setLinktoplay(channels_obj.getString("link_to_play"));
                                    channels.add(channel);
                                }
                                if(ListingSettings.equals("Grid")){

                                    adapter = new CustomAdapter(true,false,channels);
                                    channelGrid.setAdapter(adapter);
                                    channelGrid.setVisibility(View.VISIBLE);
                                } else {
                                    adapter = new CustomAdapter(false,false,channels);
                                    channelList.setAdapter(adapter);
                                    channelList.setVisibility(View.VISIBLE);
                                }
                            } else {
                                Utils.showSnackBar(getView(), "No channel to show right now!");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showSnackBar(getView(), "Not Authorized user. Please contact at contact@mail.example");
                        }
                    } else {
                        Utils.showSnackBar(getView(), "Somthing went wrong. Please try again.");
                    }
                } else {
                    Utils.showSnackBar(getView(), "No Internet.");
                }
            }
        });
    }
    /**
     * Reads favourites synchronously from the local database, so there is no callback and the
     * loader goes visible and gone in one pass. The list returned by getAllFavorite replaces
     * channels outright, discarding the empty ArrayList assigned just before.
     */
    private void getFavouriteChannels() {
        loader.setVisibility(View.VISIBLE);
        channels = new ArrayList<>();
        DBHandler db = new DBHandler(getActivity());
        channels = db.getAllFavorite();
        if (channels.size() > 0) {
            if(ListingSettings.equals("Grid")){

                adapter = new CustomAdapter(true,false,channels);
                channelGrid.setAdapter(adapter);
                channelGrid.setVisibility(View.VISIBLE);
            } else {
                adapter = new CustomAdapter(false,false,channels);
                channelList.setAdapter(adapter);
                channelList.setVisibility(View.VISIBLE);
            }
        } else {
            Utils.showSnackBar(view, "No channel to show right now!");
        }
        loader.setVisibility(View.GONE);
    }

    /**
     * Looks up only the RecyclerView for the current layout, starts exactly one loader, then
     * registers the update receiver. The catId at or below 0 test comes first, so unfiltered and
     * country-only pages never reach the favourites or category branches. Examples: cat 0 with ""
     * loads all channels, cat 0 with "UK" loads that country, cat 7 with "" loads category 7, and
     * cat 7 with "UK" loads category 7 within that country.
     */
    private void init(View view) {
        loader = view.findViewById(R.id.loader);
        if(ListingSettings.equals("Grid")){
            channelGrid = view.findViewById(R.id.channel_grid);
            // Tells RecyclerView that adapter changes will not alter its own size, so it can skip
            // relayout of the grid on item updates.
            channelGrid.setHasFixedSize(true);
        } else
            channelList = view.findViewById(R.id.channel_list);

        if (catId <= 0) {
            if (!Country.equals("")) {
                getChannelByCountry(Country);
            } else {
                getAllChannels();
            }
        } else if (catId == MainActivity.FAVORITES_CAT_ID){
            getFavouriteChannels();
        }else {
            if (!Country.equals(""))
                getChannelByCountry(catId, Country);
            else
                getChannelByCatId(catId);
        }

        // Registered on the activity for the UPDATE_LISTS action, so it is tied to the activity
        // rather than to this view; onCreateView and onDestroy unregister it.
        getActivity().registerReceiver(bdReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
    }

    /**
     * Runs when the update broadcast arrives. Only the favourites page reloads its data; other
     * pages rebind the channels they already hold to a fresh adapter, so a list whose network load
     * has not finished is rebound as it stands.
     */
    @Override
    public void OnUpdate() {
        if (catId == MainActivity.FAVORITES_CAT_ID)
            getFavouriteChannels();

        if(ListingSettings.equals("Grid")){
            adapter = new CustomAdapter(true, false, channels);
            adapter.notifyDataSetChanged();
            channelGrid.setAdapter(adapter);
        }else {
            adapter = new CustomAdapter(false, false, channels);
            adapter.notifyDataSetChanged();
            channelList.setAdapter(adapter);
        }
    }

    /**
     * Runs after onCreateView, so the RecyclerView found in init exists. The grid starts at three
     * columns whatever the orientation, and onConfigurationChanged adjusts it later.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(ListingSettings.equals("Grid")){

            layoutManager = new GridLayoutManager(getActivity(), 3);
            channelGrid.setLayoutManager(layoutManager);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
            channelList.setLayoutManager(layoutManager);
        }


    }

    /**
     * Called when the configuration changes while the activity stays alive. In grid mode landscape
     * switches to four columns and portrait to three, and any other orientation value keeps the
     * current manager. A new GridLayoutManager replaces the old one each time.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if(ListingSettings.equals("Grid")){
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                layoutManager = new GridLayoutManager(getActivity(), 4);
                channelGrid.setLayoutManager(layoutManager);
            }
            else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                layoutManager = new GridLayoutManager(getActivity(), 3);
                channelGrid.setLayoutManager(layoutManager);
            }
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Reads both preferences, inflates the layout, takes the arguments, then swaps the broadcast
     * receiver before init starts loading. getArguments() must not be null: the fragment has to be
     * created with a bundle, even one holding only defaults.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When nothing is saved the defaults are "Grid" for layout and "All Channels" for the home
        // filter.
        ListingSettings = sharedPref.getString("s_UISettings", "Grid");
        homeFilter = sharedPref.getString("s_HomeSreenSettings", "All Channels");

        View view;
        // Only the exact value "List" inflates the list layout; every other value, the default
        // included, inflates the grid layout.
        if(ListingSettings.equals("List"))
            view = inflater.inflate(R.layout.fragment_channels_list, container, false);
        else
            view = inflater.inflate(R.layout.fragment_channels, container, false);

        // cat_id defaults to 0 and country to "", which together send init to the all-channels
        // request.
        catId = getArguments().getInt("cat_id", 0);
        Country = getArguments().getString("country", "");
        session = new Session(getContext());

        // A view rebuilt before onDestroy (the pager detached it) still has its receiver
        // registered: it goes before init registers the new one.
        if (bdReceiver != null)
            getActivity().unregisterReceiver(bdReceiver);
        // Built with this fragment as its UpdateLists target, so the broadcast reaches OnUpdate.
        bdReceiver = new UpdateListsBroadcastReciever(this);

        // Set before init: the favourites load runs inside it, before getView() has a value.
        this.view = view;
        init(view);
        return view;
    }


    /**
     * Clears the field after unregistering, so a later onCreateView on the same instance does not
     * unregister the same receiver a second time.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bdReceiver != null) {
            getActivity().unregisterReceiver(bdReceiver);
            bdReceiver = null;
        }
    }

    /**
     * Compares the saved preferences with the values captured in onCreateView, ignoring case. If
     * either differs, the first entry of MainActivity.settingsChangedCallbacks, which must exist,
     * is told the channel view changed, with false. Switching Grid to List in settings triggers
     * this on every resume until onCreateView runs again and captures the new values.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(!sharedPref.getString("s_UISettings", "Grid").equalsIgnoreCase(ListingSettings) || !sharedPref.getString("s_HomeSreenSettings", "All Channels").equalsIgnoreCase(homeFilter))
            MainActivity.settingsChangedCallbacks.get(0).onChannelViewChanged(false);
    }
}
