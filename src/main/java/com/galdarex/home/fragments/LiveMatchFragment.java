/*
 * Shows the matches that are live right now as an expandable list, where each match opens into its
 * channels. onCreateView inflates the layout and calls init, which looks up the list and loader,
 * starts the fetch and installs an expand listener. getLiveMatches hides the list behind the
 * loader and posts a request. Its callback turns the JSON reply into Match objects, each holding
 * its Channels, and hands them to a new MatchAdapter. Each failure branch leaves the list hidden
 * and shows a snackbar message instead.
 */
package com.galdarex.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.galdarex.home.R;
import com.galdarex.home.adapter.MatchAdapter;
import com.galdarex.home.adapter.MatchTypeAdapter;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Match;
import com.galdarex.home.model.MatchType;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveMatchFragment extends Fragment {
    private DisplayImageOptions options;
    private Session        session;
    private ExpandableListView matchList;
    private ContentLoadingProgressBar loader;
    private MatchTypeAdapter spinnerAdapter;
    /**
     * Stays null until the first successful reply; the expand listener reads it, but groups only
     * exist once it has been set.
     */
    private MatchAdapter adapter;
    private Spinner matchTypeSpinner;
    private ArrayList<MatchType> matchTypes;

// show live matches
    private void init(View root) {

        // Both views must be looked up before getLiveMatches, which reads the loader's visibility
        // and toggles the list.
        matchList   = root.findViewById(R.id.live_match_list);
        loader      = root.findViewById(R.id.loader);
        getLiveMatches(root);
        //  keeps only one group expanded: when a different group expands, the previously
        //  expanded one is collapsed. On the very first call nothing is collapsed.
        matchList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Lives inside the anonymous listener, so the last expanded position persists across
            // callbacks for this list only.
            int previousGroup = -1;
            @Override
            public void onGroupExpand(int groupPosition) {

                if(groupPosition!=previousGroup) {

                    LiveMatchFragment.this.matchList.collapseGroup(previousGroup);
                }

                previousGroup = groupPosition;
                LiveMatchFragment.this.adapter.getGroup(groupPosition);

            }
        });
    }

    public void getLiveMatches(final View view) {

        // Views are swapped only when the loader is gone, so a repeated call while already loading
        // leaves the visible state as it is.
        if (loader.getVisibility()==View.GONE) {

            loader.setVisibility(View.VISIBLE);
            matchList.setVisibility(View.GONE);
        }

        // The username is sent as the literal "-1", and the same "-1" is the last argument to
        // Utils.Generator; the payload key comes from a string resource.
        Map<String, String> postParam = new HashMap<>();
        postParam.put("username", "-1");
        postParam.put(getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_live_matches", Utils.Generator(getActivity(), "https://streams.example/tv/index.php?case=get_live_matches", "-1"), postParam, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean status, JSONObject result) {

                // The loader is hidden on every outcome, before the status is examined.
                loader.setVisibility(View.GONE);
                // status has three states: null is reported as no connection, false as a generic
                // failure, and true means there is a reply to parse.
                if (status != null) {

                    if (status) {

                        try {
                            // A success value of 0 or below means there are no matches; for
                            // example, success 0 shows the empty-state snackbar and the list stays
                            // hidden.
                            if (result.getInt("success")>0) {

                                ArrayList<Match> data = new ArrayList<>();
                                JSONObject msgObj = result.getJSONObject("msg");

                                JSONArray matchArray    = msgObj.getJSONArray("matches");
                                for(int i=0;i<matchArray.length();i++) {

                                    Match       match      = null;
                                    JSONObject  matchObj   = matchArray.getJSONObject(i);
                                    // Every match must carry a channels array; a missing key
                                    // throws JSONException and aborts the whole list, not just
                                    // this match.
                                    JSONArray   channelArr = matchObj.getJSONArray("channels");
                                    ArrayList<Channels> channels = new ArrayList<>();
                                    for (int iterator = 0; iterator < channelArr.length(); iterator++) {

                                        JSONObject jsonObject = channelArr.getJSONObject(iterator);
                                        // The two empty strings fill the secondary stream slots of
                                        // Channels, which this reply does not provide.
                                        Channels channelItem  = new Channels(jsonObject.getString("pk_id"), jsonObject.getString("channel_name"), jsonObject.getString("img"), jsonObject.getString("http_stream"), "", "", jsonObject.getString("rtmp_stream"), jsonObject.getString("cat_id"), jsonObject.getString("cat_name"), jsonObject.getString("country"));
                                        channelItem.setLinktoplay(jsonObject.getString("link_to_play"));
                                        channels.add(channelItem);
                                    }
                                    match = new Match(matchObj.getString("pk_id"),matchObj.getString("name"),matchObj.getString("series_type"),matchObj.getString("match_type_id"),matchObj.getString("mtype_img"),matchObj.getString("start_time"),matchObj.getString("end_time"),matchObj.getString("is_live"),matchObj.getString("start_date"), channels);
                                    data.add(match);
                                }
                                // A fresh adapter replaces any earlier one, and the list is made
                                // visible only here, after the whole reply has parsed.
                                adapter = new MatchAdapter(getActivity(),data, true);
                                matchList.setAdapter(adapter);
                                matchList.setVisibility(View.VISIBLE);
                            }
                            else {

                                Utils.showSnackBar(getView(), "No live match to show right now");
                            }
                        }
                        catch (JSONException e) {

                            // Any parse failure, including a single missing field, ends up here
                            // with the authorization message.
                            Utils.showSnackBar(getView(), "Not Authorized user. Please contact at contact@support.example");
                        }
                    }
                    else {

                        Utils.showSnackBar(getView(), "Somthing went wrong. Please try again.");
                    }
                }
                else {

                    Utils.showSnackBar(getView(), "No Internet.");
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_livematches, container, false);

        init(view);
        return view;
    }
}
