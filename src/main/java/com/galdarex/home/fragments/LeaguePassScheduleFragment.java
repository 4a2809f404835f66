/*
 * Fetches the list of upcoming league-pass matches once, when the view is created, and writes them
 * into a single TextView. Rows are grouped under an underlined date header, and a dotted separator
 * line comes before every header except the first. Failures and empty results are reported only
 * through snackbars, leaving the text untouched.
 */
package com.galdarex.home.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.galdarex.home.R;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaguePassScheduleFragment extends Fragment {

    private TextView txtevents;
    private ContentLoadingProgressBar loader;
    private Session session;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_leaguepass_schedule, container, false);
        init(view);

        return view;
    }
    private void init(View view) {

        session=new Session(getActivity());
        txtevents = view.findViewById(R.id.events);

       getEvents();
    }
    public void getEvents() {

        final Map<String, String> params = new HashMap<>();
        params.put("username", "-1");
        // The parameter name is read from a string resource and carries the payload built by
        // Utils.getPayload.
        params.put(getString(R.string.mainP), Utils.getPayload(getActivity()));

        ApiManager.get().post("get_leaguepass_matches",
                Utils.Generator(getActivity(), "https://tvapi.example/tv/index.php?case=get_live_matches", "-1"), params, new RequestResponseListener<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject jsonResponse) {
                        // A null isSuccess is reported as no connection and false as a generic
                        // failure. Only a success value above zero is parsed.
                        if (isSuccess != null) {
                            if (isSuccess) {
                                try {
                                    if (jsonResponse.getInt("success") > 0) {


                                        JSONArray items = jsonResponse.getJSONArray("msg");
                                        new ArrayList<>();
                                        String last_date="";
                                        // Grouping compares each start_date with the previous
                                        // row's, so the server order decides the grouping. For
                                        // dates A, A, B the output is header A, two rows, the
                                        // separator, header B and one row. Unsorted input would
                                        // repeat a header for each change.
                                        for (int i = 0; i < items.length(); i++) {

                                            if(!last_date.equals(items.getJSONObject(i).getString("start_date"))){

                                                // Skipping the separator for i == 0 keeps the dotted
                                                // line only between date groups.
                                                if(i != 0) {
                                                    txtevents.append("..............................................................");
                                                    txtevents.append("\n");
                                                }
                                                SpannableString content = new SpannableString(items.getJSONObject(i).getString("start_date"));
                                                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                                txtevents.append(content);
                                                txtevents.append("\n");
                                                txtevents.append("\n");

                                            }
                                            last_date=items.getJSONObject(i).getString("start_date");
                                            // Each row is the start time, match name and channel
                                            // name, separated by three tabs.
                                            txtevents.append(items.getJSONObject(i).getString("start_time"));
                                            txtevents.append("\t\t\t");
                                            txtevents.append(items.getJSONObject(i).getString("name"));
                                            txtevents.append("\t\t\t");
                                            txtevents.append(items.getJSONObject(i).getString("channel_name"));
                                            // Text is appended to whatever the view already holds,
                                            // so calling getEvents again adds the list a second
                                            // time.
                                            txtevents.append("\n");

                                        }

                                    } else {
                                        Utils.showSnackBar(getView(), "No events to show right now");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.showSnackBar(getView(), "Not Authorized user. Please contact at help@streamapp.example");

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



}
