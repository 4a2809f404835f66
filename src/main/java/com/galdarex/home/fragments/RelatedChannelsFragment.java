/*
 * Shows the channels in the same category as the channel passed in the fragment arguments, plus
 * controls to pick a stream source or a player for that channel. onCreateView loads the native
 * library, reads the channel and source number from the arguments and runs init, which wires the
 * views and requests the channel's full record; onActivityCreated then requests the category list.
 * getChannelById decodes each stream URL through parse_url and the native Crypt, stores the result
 * in the shared channel field and reveals source buttons for extra streams. Source buttons and the
 * player dialog finish the host activity and start a player with that channel, while a broadcast
 * receiver, registered while the fragment is active, rebuilds the list adapter.
 */
package com.galdarex.home.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.home.R;
import com.galdarex.home.adapter.CustomAdapter;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.IJKMediaPlayerRTMPActivity;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Security;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.UpdateListsBroadcastReciever;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedChannelsFragment extends Fragment implements UpdateListsBroadcastReciever.UpdateLists, View.OnClickListener {
    /**
     * Set from the arguments in onCreateView, then replaced in getChannelById by the decoded
     * record; the click handlers pass whichever one is current to the player.
     */
    private Channels                       channel;
    /**
     * Recreated on each category request and filled in its callback; OnUpdate rebuilds the adapter
     * from it.
     */
    private ArrayList<Channels> channels;
    private RecyclerView                   channelList;
    private ContentLoadingProgressBar      loader;
    private CustomAdapter                  adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Session session;
    private LinearLayout source_layout;
    private ImageButton btnSource1;
    private ImageButton btnSource2;
    private ImageButton btnSource3;
    private Button btnChangePlayer;
    /**
     * Selected stream source, "1", "2" or "3", overwritten from the arguments with "1" as the
     * default; it picks the highlighted button and is forwarded to the player from the dialog.
     */
    private String SOURCE_TO_PLAY = "1";
    /**
     * Null while unregistered; the lifecycle methods use null as the registration flag.
     */
    private UpdateListsBroadcastReciever bdReceiver;

    /**
     * Fetches every channel in category id and shows them in a fresh CustomAdapter; the list is
     * reset before the request so the callback adds only this reply's channels.
     */
    private void getChannelByCatId(int id) {

        channels = new ArrayList<>();
        loader.setVisibility(View.VISIBLE);

        Map<String, String> postParam = new HashMap<>();
        postParam.put("username", session.getCRCVal());
        postParam.put("cat_id", String.valueOf(id));
        postParam.put(getString(R.string.mainP), Utils.getPayload(getActivity()));

        // The last Generator argument is the id followed by "-1"; for example, id 7 gives "7-1".
        ApiManager.get().post("get_channel_by_catid", Utils.Generator(getContext(), "https://streams.example/tv/index.php?case=get_channel_by_catid", String.valueOf(id)+"-1"), postParam, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean status, JSONObject result) {

                loader.setVisibility(View.GONE);
                if (status != null) {

                    if (status) {

                        try {

                            // A success value of 0 or less is treated as an empty category.
                            if (result.getInt("success")>0) {

                                JSONObject msgObj   = result.getJSONObject("msg");
                                JSONArray list      = msgObj.getJSONArray("channels");
                                for(int i=0;i<list.length();i++) {


                                    Channels channel    = null;
                                    JSONObject object   = list.getJSONObject(i);
                                    // Only the basic fields are read here; all four stream slots
                                    // are filled with empty strings, so items in this list carry
                                    // no playable URLs of their own.
                                    channel    = new Channels(object.getString("pk_id"), object.getString("channel_name"), object.getString("img"), "", "","", "", object.getString("cat_id"), object.getString("cat_name"), object.getString("country"));
                                    channel.setLinktoplay(object.getString("link_to_play"));
                                    channels.add(channel);
                                }
                                adapter = new CustomAdapter(false, true, channels);
                                channelList.setAdapter(adapter);
                                channelList.setVisibility(View.VISIBLE);

                            }
                            else {

                                Utils.showSnackBar( getView(),"No channel to show right now!");
                            }
                        }
                        catch (JSONException e) {

                            e.printStackTrace();
                            Utils.showSnackBar( getView(), "Not Authorized user. Please contact at contact@support.example");
                        }
                    }
                    else {

                        Utils.showSnackBar( getView(), "Somthing went wrong. Please try again.");
                    }
                }
                else {

                    Utils.showSnackBar( getView(), "No Internet.");
                }
            }
        });
    }

    /**
     * Requests one channel's full record and decodes its stream URLs. With req_for_EPG true it
     * also hands the first HTTP stream to the external player once decoded; with false it only
     * updates channel and the source buttons.
     */
    private void getChannelById(String   pkid, boolean req_for_EPG) {

        Map<String, String> postParam = new HashMap<>();
        postParam.put("username", session.getCRCVal());
        postParam.put("channel_id", pkid);
        try {
            postParam.put(getString(R.string.mainP), Utils.getPayload(getActivity()));
            // The request tag comes from the native TokenURL applied to the validateAppSignature
            // result, then passed through convertHexToString. The last Generator argument is "-1"
            // followed by pkid; for example, pkid "42" gives "-142". If NameNotFoundException is
            // thrown here, only the stack trace is printed and no request is sent.
            ApiManager.get().post(Security.convertHexToString(TokenURL(Utils.validateAppSignature(getActivity()))), Utils.Generator(getContext(), "https://streams.example/tv/index.php?case=update_channel_links", "-1"+pkid), postParam, new RequestResponseListener<JSONObject>() {
                @Override
                public void onResult(Boolean status, JSONObject result) {

                    if (status != null) {

                        if (status) {

                            try {

                                JSONObject jsonObject;
                                if (result.getInt("success")>0) {

                                    // Only the first element of the channel array is used; an
                                    // empty array throws and lands in the catch below.
                                    JSONArray list  = result.getJSONObject("msg").getJSONArray("channel");
                                    jsonObject      = list.getJSONObject(0);
                                    // All four stream fields go through parse_url, which
                                    // Base64-decodes each one and then runs the native Crypt on
                                    // the bytes.
                                    channel         = new Channels(jsonObject.getString("pk_id"), jsonObject.getString("channel_name"), jsonObject.getString("img"), parse_url(jsonObject.getString("http_stream")), parse_url(jsonObject.getString("http_stream2")), parse_url(jsonObject.getString("http_stream3")), parse_url(jsonObject.getString("rtmp_stream")), jsonObject.getString("cat_id"), jsonObject.getString("cat_name"), jsonObject.getString("country"));
                                    channel.setLinktoplay(jsonObject.getString("link_to_play"));

                                    // The source row appears when either extra stream differs from
                                    // the "dummytext" sentinel, and each button then shows only
                                    // for its own stream. Visibility is only ever turned on here,
                                    // never off.
                                    if (!channel.getHttpStream2().equals("dummytext") || !channel.getHttpStream3().equals("dummytext")) {

                                        source_layout.setVisibility(View.VISIBLE);
                                    }


                                    if (!channel.getHttpStream2().equals("dummytext")) {

                                        btnSource2.setVisibility(View.VISIBLE);
                                    }

                                    if (!channel.getHttpStream3().equals("dummytext")) {

                                        btnSource3.setVisibility(View.VISIBLE);
                                    }

                                    if (req_for_EPG) {

                                        useExternalPlayer(channel.getHttpStream());
                                    }
                                }
                                else {

                                    Utils.showSnackBar( getView(),"No Channel to against this id!");
                                }
                            }
                            catch (Exception e) {

                                // This catch takes any Exception, including decoding failures in
                                // parse_url, not just JSON errors.
                                Utils.showSnackBar( getView(), "Not Authorized user. Please contact at contact@support.example");
                            }
                        }
                        else {

                            Utils.showSnackBar( getView(), "Somthing went wrong. Please try again.");
                        }
                    }
                    else {

                        Utils.showSnackBar( getView(), "No Internet.");
                    }
                }
            });
        }

        catch (PackageManager.NameNotFoundException e) {

            // When this happens no request was sent, so the views stay as they were and the user
            // sees no message.
            e.printStackTrace();
        }

    }

    /**
     * Order matters: the receiver, session and every view, including the source buttons, must
     * exist before getChannelById, whose callback toggles them.
     */
    private void init(View view) {

        bdReceiver = new UpdateListsBroadcastReciever(this);
        session = new Session(getContext());
        channelList = view.findViewById(R.id.channel_list);
        loader = view.findViewById(R.id.loader);
        layoutManager = new LinearLayoutManager(getContext());
        channelList.setLayoutManager(layoutManager);
        adapter = new CustomAdapter(false, true, new ArrayList<Channels>());
        channelList.setAdapter(adapter);
        // Unregistered in both onPause and onDestroy; onResume registers a new one after a pause.
        getActivity().registerReceiver(bdReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));


        source_layout   = view.findViewById(R.id.source_layout);
        btnSource1      = view.findViewById(R.id.source1);
        btnSource2      = view.findViewById(R.id.source2);
        btnSource3      = view.findViewById(R.id.source3);

        // Highlights the button for the current source; any other value leaves all three buttons
        // unhighlighted.
        if (SOURCE_TO_PLAY.equals("1")){
            btnSource1.setBackgroundResource(R.drawable.ic_source_one_green);
        }
        else if (SOURCE_TO_PLAY.equals("2")){
            btnSource2.setBackgroundResource(R.drawable.ic_source_two_green);
        }
        else if (SOURCE_TO_PLAY.equals("3")){
            btnSource3.setBackgroundResource(R.drawable.ic_source_three_green);
        }

        btnChangePlayer = view.findViewById(R.id.changeplayer);

        btnChangePlayer.setOnClickListener(this);
        btnSource1.setOnClickListener(this);
        btnSource2.setOnClickListener(this);
        btnSource3.setOnClickListener(this);

        // channel must already be set, which onCreateView does from the arguments before calling
        // init.
        getChannelById(channel.getPkId(), false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The category id is parsed as an int, so a non-numeric cat id throws
        // NumberFormatException; this runs after onCreateView, so the loader and list already
        // exist.
        getChannelByCatId(Integer.parseInt(channel.getCatId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        System.loadLibrary("compression");
        View view = inflater.inflate(R.layout.fragment_related_channels, container, false);

        // getArguments must be non-null and must hold the channel; the source number defaults to
        // "1".
        channel             = getArguments().getParcelable("channel");
        SOURCE_TO_PLAY     = getArguments().getString("source_number","1");
        init(view);
        return view;
    }

    /**
     * Its bytes, in the platform default charset, are passed as the key argument to Crypt.
     */
    String key = "CRYPT_KEY_PLACEHOLDER";

    /**
     * Base64.decode runs with flag 0 (DEFAULT), and Crypt is called with mode 0, the two "nothing"
     * strings and offset 0. The returned bytes become a String in the default charset. Malformed
     * Base64 throws IllegalArgumentException, which the catch in getChannelById handles.
     */
    private String parse_url(String encodedUrl) {

        byte[] urldecodedbytes  =   Base64.decode(encodedUrl, 0);
        byte[] buff             =   Crypt(urldecodedbytes,key.getBytes(),0,"nothing","nothing",0);
        return new String(buff);
    }

    /**
     * Implemented in the native library loaded in onCreateView; calling it before that load raises
     * UnsatisfiedLinkError.
     */
    public native byte[] Crypt(byte[] srcbuff, byte[] key, int mode, String sharedpref, String filename, int offset);
    public native String TokenURL(String packageName);

    /**
     * Called through the broadcast receiver; it rebuilds the adapter from the current channels
     * list, which holds whatever the last category request added.
     */
    @Override
    public void OnUpdate() {

        adapter = new CustomAdapter(false, true, channels);
        adapter.notifyDataSetChanged();
        channelList.setAdapter(adapter);
    }

    /**
     * onPause normally has already unregistered the receiver and set it to null, so this acts only
     * if a receiver is still held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (bdReceiver!=null) {

            getActivity().unregisterReceiver(bdReceiver);
            bdReceiver = null;

        }
    }

    /**
     * A new receiver is registered only when none is held, so the first resume after init, which
     * already registered one, does not register twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bdReceiver == null) {
            bdReceiver = new UpdateListsBroadcastReciever(this);
            getActivity().registerReceiver(bdReceiver, new IntentFilter("com.livetv.android.livetv.tvtap.UPDATE_LISTS"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (bdReceiver!=null) {

            getActivity().unregisterReceiver(bdReceiver);
            bdReceiver = null;

        }
    }

    /**
     * Scans every installed application for an exact package name match and returns false when
     * none matches.
     */
    private boolean isPackageExisted(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm = getActivity().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
    private void playVideoInMX(String path){

        if (isPackageExisted("com.mxtech.videoplayer.ad")){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "application/*");
            intent.setPackage("com.mxtech.videoplayer.ad");
            intent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            startActivity(intent);
        }
        else if (isPackageExisted("com.mxtech.videoplayer.pro")){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(path), "application/*");
            intent.setPackage("com.mxtech.videoplayer.pro");
            intent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            startActivity(intent);
        }
        else {

            Toast.makeText(getContext(), "Please Install MXPlayer to play streams.", Toast.LENGTH_LONG).show();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
            }
        }
    }
    /**
     * Single entry point for the external player, reached only from getChannelById with
     * req_for_EPG true.
     */
    private void useExternalPlayer(String path){
        playVideoInMX(path);

    }

    @Override
    public void onClick(View v) {

        // Each source button marks the session as on the player, finishes the host activity and
        // starts a player with the channel and that source number. Source 1 with linktoplay "1"
        // picks the RTMP player class; every other case picks the HTTP one.
        switch (v.getId()) {

            case R.id.changeplayer:
                showPlayerDialog(getActivity());
                break;

            case R.id.source1:


                session.setIsUserOnPlayerActivity(true);

                if (channel.getLinktoplay().equals("1")){
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class).putExtra("channel", channel).putExtra("source_number","1"));
                }else{
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel).putExtra("source_number","1"));
                }
                break;

            case R.id.source2:

                session.setIsUserOnPlayerActivity(true);


                if (channel.getLinktoplay().equals("1")){
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel).putExtra("source_number","2"));
                }else{
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel).putExtra("source_number","2"));
                }
                break;
            case R.id.source3:

                session.setIsUserOnPlayerActivity(true);


                if (channel.getLinktoplay().equals("1")){
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel).putExtra("source_number","3"));
                }else{
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class).putExtra("channel", channel).putExtra("source_number","3"));
                }
                break;
        }

    }

    /**
     * Builds the player-choice dialog with the first radio button checked. Play reads the label of
     * the checked button: "GO Player" and "Smart Player" both open the HTTP player with the
     * current source number. A label containing "External Player" refetches the channel with
     * req_for_EPG true, and the dialog is dismissed after any choice.
     */
    public void showPlayerDialog(Context context){


        LayoutInflater li = LayoutInflater.from(context);
        final View dialogLayout = li.inflate(R.layout.choose_player_dialog, null, false);

        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        ImageButton close = dialogLayout.findViewById(R.id.btn_close);

        final RadioGroup radioGroup;
        RadioButton playerGO, playerSmart;
        Button playButton;

        radioGroup = dialogLayout.findViewById(R.id.radios);
        playerGO = dialogLayout.findViewById(R.id.player1);
        playerSmart = dialogLayout.findViewById(R.id.player2);
        playButton = dialogLayout.findViewById(R.id.play);

        playerGO.setChecked(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();

                RadioButton radioButton = dialogLayout.findViewById(selectedId);

                String whichPlayer = radioButton.getText().toString();

                // Matching is on the visible label text, so changing the layout's strings changes
                // which branch runs.
                if (whichPlayer.equals("GO Player")) {

                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity()
                            .startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                    .putExtra("channel", channel).putExtra("source_number",SOURCE_TO_PLAY));

                } else if (whichPlayer.equals("Smart Player")) {
                    session.setIsUserOnPlayerActivity(true);

                    getActivity().finish();
                    getActivity()
                            .startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                    .putExtra("channel", channel).putExtra("source_number",SOURCE_TO_PLAY));
                }
                else if (whichPlayer.contains("External Player")) {
                    session.setIsUserOnPlayerActivity(true);


                    // The external player starts only after the fresh record arrives and has been
                    // decoded, not at this point.
                    getChannelById(channel.getPkId(), true);
                }


                alertDialog.dismiss();

            }

        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertDialog.dismiss();
            }
        });
        // set the custom layout
        alertDialog.setView(dialogLayout);
        alertDialog.show();
    }

}
