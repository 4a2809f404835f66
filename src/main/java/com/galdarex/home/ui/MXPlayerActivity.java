/*
 * Opens a channel in an external video player app. onCreate reads the Channels extra, and
 * getValidLink posts its id to a server and rebuilds the channel from the reply: each stream URL
 * is Base64-decoded and passed through the native Crypt method. It then either plays the single
 * source or shows a dialog to pick one of two or three. Every fetched channel is also stored in a
 * recently watched list of at most 20 entries. Unless MainActivity.mIsPeer is set, an interstitial
 * or an in-house image ad is shown first, chosen by values held in Session.
 */
package com.galdarex.home.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.Security;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MXPlayerActivity extends AppCompatActivity {

    /**
     * Starts as the extra from the launching intent and is used there only for its id;
     * getValidLink then replaces it with the server copy, which showSourceDialog reads when a
     * source is played.
     */
    private Channels channel;
    /**
     * Created in onCreate before loadAd and getValidLink, which both read ad settings and the user
     * value from it.
     */
    private Session session;

    /**
     * View the snackbar messages in getValidLink attach to; set from R.id.root in onCreate.
     */
    protected View rootView;
    /**
     * Key bytes handed to the native Crypt call in parse_url.
     */
    String key = "ww23qq8811hh22aa";

    /**
     * Picks the ad source from the stored player-screen ad setting: one value shows the in-house
     * image dialog, a second goes to a Utils ad loader, and any other value falls through to the
     * interstitial.
     */
    private void ChooseAd() {

        if (session.getSelectedPlayerScreenAd().equals("oura1d")) {
            ShowOurAd();
        } else if (session.getSelectedPlayerScreenAd().equals("a1dincube")) {
            Utils.loadApplovinAd(MXPlayerActivity.this);
        } else {
            ShowAdmobAd();
        }
    }

    /**
     * Appends the channel to the recently watched list stored under RECENTLY_WATCHED_LIST and
     * writes it back; returns true on every path, and with no stored list a new one holds just
     * this channel.
     */
    private boolean SaveChannel(Channels tmpChannel) {
        List<Channels> channelsList;
        ComplexPreferences mSharedPreferences;

        mSharedPreferences = ComplexPreferences.getComplexPreferences(this, "mypref", MODE_PRIVATE);

        Recently_Watched_List obj_Recently_Watched_List = mSharedPreferences.getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class);
        channelsList = new ArrayList<>();
        if (obj_Recently_Watched_List != null) {
            if (obj_Recently_Watched_List.getChannels() != null) {
                channelsList = obj_Recently_Watched_List.getChannels();
                // Trims the oldest entry so the list stays at 20 or fewer after the append; the
                // trim runs before the name check, so 20 stored entries with one match go 20 to 19
                // to 18, and the append gives 19.
                if (channelsList.size() >= 20) {
                    channelsList.remove(0);
                }
                // Entries match by channel name, not id, so a channel watched again moves to the
                // end instead of appearing twice.
                for (int i = 0; i < channelsList.size(); i++) {
                    if (channelsList.get(i).getChannelName().equals(tmpChannel.getChannelName())) {
                        channelsList.remove(i);
                    }
                }
            }
        }
        channelsList.add(tmpChannel);
        Recently_Watched_List list = new Recently_Watched_List();
        list.setChannels(channelsList);
        mSharedPreferences.putObject("RECENTLY_WATCHED_LIST", list);
        mSharedPreferences.commit();
        return true;
    }

    public native String TokenURL(String Url);

    private void ShowAdmobAd() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("1")
                .build();
        // The ad unit id comes from Session; loadAd has already checked that it is non-empty.
        final InterstitialAd interstitial = new InterstitialAd(MXPlayerActivity.this);
        interstitial.setAdUnitId(session.getIntersitialAd());
        interstitial.loadAd(adRequest);
        // Showing waits for the load callback, and the session flag is set just before the ad is
        // shown.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    session.setIsUserOnPlayerActivity(true);
                    interstitial.show();
                }

            }
        });
    }

    /**
     * Shows an in-house ad as an image in a dialog: tapping the image opens a web page in a
     * browser and the close button dismisses the dialog.
     */
    private void ShowOurAd() {

        // Empty or failed loads fall back to the no_img drawable; the image is cached in memory
        // and on disk and fades in over 300 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        View dialView = LayoutInflater.from(this).inflate(R.layout.our_ad_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        ImageButton btnClose = dialView.findViewById(R.id.btnClose);
        ImageView ourAd = dialView.findViewById(R.id.our_ad);
        // The loading callbacks are empty, so the dialog is shown whether or not the image has
        // arrived.
        ImageLoader.getInstance().displayImage("https://streamhost.example/tv/our_a1d.png", ourAd, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        });

        ourAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://streamhost.example/tv/our_a1d.php"));
                startActivity(browserIntent);

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(dialView);
        dialog.show();
    }

    /**
     * Requests the playable links for a channel id and decides how to play them. The endpoint is
     * the native TokenURL result converted from hex by Security. In the listener, a null result is
     * shown as no connection, false as a generic failure, and only true is parsed.
     */
    private void getValidLink(String id) {
        final Map<String, String> parms = new HashMap<>();
        parms.put("username", session.getCRCVal());
        parms.put("channel_id", id);
        // The key of the payload parameter comes from a string resource.
        parms.put(getString(R.string.mainP), Utils.getPayload(MXPlayerActivity.this));

        ApiManager apiManager = ApiManager.get();
        apiManager.post(Security.convertHexToString(TokenURL("nothing")), Utils.Generator2(MXPlayerActivity.this, "https://streamhost.example/tv/index.php?case=get_valid_link_revision", "-1" + id), parms, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean result, JSONObject arg) {
                if (result != null) {
                    if (result) {
                        try {
                            String success = arg.getInt("success") + "";
                            // Only a positive success value is read further; zero or below shows
                            // the no-channel message.
                            if (Integer.parseInt(success) > 0) {
                                JSONObject jsonObject = arg.getJSONObject("msg");
                                JSONArray channels = jsonObject.getJSONArray("channel");
                                // Only the first element of msg.channel is used.
                                JSONObject objectChannel = channels.getJSONObject(0);

                                // Every stream field goes through parse_url, while id, name,
                                // image, category and country are stored as received.
                                channel = new Channels(objectChannel.getString("pk_id"),
                                        objectChannel.getString("channel_name"),
                                        objectChannel.getString("img"),
                                        parse_url(objectChannel.getString("http_stream")),
                                        parse_url(objectChannel.getString("http_stream2")),
                                        parse_url(objectChannel.getString("http_stream3")),
                                        parse_url(objectChannel.getString("rtmp_stream1")),
                                        objectChannel.getString("cat_id"),
                                        objectChannel.getString("cat_name"),
                                        objectChannel.getString("country")
                                );
                                channel.setRtmpStream2(parse_url(objectChannel.getString("rtmp_stream2")));
                                channel.setRtmpStream3(parse_url(objectChannel.getString("rtmp_stream3")));
                                channel.setLinktoplay(objectChannel.getString("link_to_play"));
                                // Saved before playback starts, so the channel is recorded even if
                                // the source dialog is closed without playing.
                                SaveChannel(channel);

                                // A second HTTP stream equal to "dummytext" marks a one-source
                                // channel, played at once. A link_to_play of "0" picks the HTTP
                                // stream and any other value the RTMP one, and finish closes this
                                // screen once the player intent is sent.
                                if (channel.getHttpStream2().equals("dummytext")) {
                                    if (channel.getLinktoplay().equals("0")) {
                                        playVideoInMX(channel.getHttpStream());
                                    } else {
                                        playVideoInMX(channel.getRtmpStream());
                                    }
                                    finish();
                                } else {

                                    // With a real second stream the third sets the count:
                                    // "dummytext" there gives a two-source dialog, otherwise
                                    // three.
                                    if (channel.getHttpStream3().equals("dummytext")) {
                                        showSourceDialog(MXPlayerActivity.this, 2);
                                    } else {
                                        showSourceDialog(MXPlayerActivity.this, 3);
                                    }
                                }
                            } else {
                                Utils.showSnackBar(rootView, "No Channel to against this id!");
                            }

                        } catch (JSONException e) {
                            Utils.showSnackBar(rootView, "Not Authorized user. Please contact at contact@streamhost.example");

                        }
                    } else {
                        Utils.showSnackBar(rootView, "Somthing went wrong. Please try again.");
                    }
                } else {
                    Utils.showSnackBar(rootView, "No Internet.");
                }
            }
        });
    }

    public native byte[] Crypt(byte[] crypted, byte[] key_param, int key_offset, String flag, String password, int keyid);

    /**
     * Scans every installed application for an exact package name match; returns false when none
     * matches.
     */
    private boolean isPackageExisted(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Ads run only when the player-screen ad switch is on and an interstitial id is stored.
     */
    private void loadAd() {
        if (session.getPlayerScreenAdEnable() && session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
                ChooseAd();
        }
    }

    // Stream URLs arrive Base64-encoded and are decrypted natively
    private String parse_url(String base64) {
        byte[] data;
        data = Base64.decode(base64, Base64.DEFAULT);
        // Offset 0 and the fixed flag, password and key id are passed as they stand; the output
        // bytes become a String in the platform default charset.
        data = Crypt(data, key.getBytes(), 0, "nothing", "nothing", 0);
        return new String(data);
    }

    private void playVideoInMX(String url) {
        if (isPackageExisted("com.mxtech.videoplayer.ad")) {
            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
            mxIntent.setDataAndType(Uri.parse(url), "application/*");
            mxIntent.setPackage("com.mxtech.videoplayer.ad");
            mxIntent.setClassName("com.mxtech.videoplayer.ad",
                    "com.mxtech.videoplayer.ad.ActivityScreen");
            startActivity(mxIntent);
        } else if (isPackageExisted("com.mxtech.videoplayer.pro")) {
            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
            mxIntent.setDataAndType(Uri.parse(url), "application/*");
            mxIntent.setPackage("com.mxtech.videoplayer.pro");
            mxIntent.setClassName("com.mxtech.videoplayer.pro",
                    "com.mxtech.videoplayer.ActivityScreen");
            startActivity(mxIntent);
        } else {
            Toast.makeText(this, "Please Install MXPlayer to play streams.", Toast.LENGTH_LONG).show();
            // The market: scheme needs a store app to handle it; without one,
            // ActivityNotFoundException is caught and the same listing opens by its https address.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mxtech.videoplayer.ad")));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mxtech.videoplayer.ad")));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native library backs TokenURL and Crypt, so it must load before getValidLink runs at
        // the end of this method.
        System.loadLibrary("compression");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String themeData = sharedPreferences.getString("s_themeSettings", "");

        setContentView(R.layout.activity_mxplayer);

        rootView = findViewById(R.id.root);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sends a screen view for this activity to the application's analytics tracker.
        TVTAP application = (TVTAP) getApplication();
        Tracker statstracker = application.getDefaultTracker();
        statstracker.setScreenName("PlayerActivity");
        statstracker.send(new HitBuilders.ScreenViewBuilder().build());
        session = new Session(this);
        // When MainActivity.mIsPeer is true, no ad is requested on this screen.
        if (!MainActivity.mIsPeer) {
            loadAd();
            if (session.getSelectedMainScreenAd().equals("adincube")) {
            }
        }
        // The launching intent must carry a Channels parcelable under "channel"; only its id is
        // used before the server reply replaces it.
        channel = getIntent().getParcelableExtra("channel"); //Bundle data passed from another activity
        getValidLink(channel.getPkId());
    }

    /**
     * Lets the user pick one of two or three sources; a count of 2 hides the third radio button,
     * and any other count leaves all three visible.
     */
    public void showSourceDialog(Context context, int howMuchSources) {
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.choose_source_dialog, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();

        ImageButton btnCross = dialogLayout.findViewById(R.id.btn_close);
        final RadioGroup grp = dialogLayout.findViewById(R.id.radios);
        RadioButton source1 = dialogLayout.findViewById(R.id.source1);
        RadioButton source2 = dialogLayout.findViewById(R.id.source2);
        RadioButton source3 = dialogLayout.findViewById(R.id.source3);

        if (howMuchSources == 2) {
            source3.setVisibility(View.GONE);
        }
        Button play = dialogLayout.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is read from the checked button's label, so the layout labels must
                // read exactly Source 1, Source 2 and Source 3; a label matching none just
                // dismisses the dialog.
                int radioButtonId = grp.getCheckedRadioButtonId();
                RadioButton radioButton = dialogLayout.findViewById(radioButtonId);
                String value = radioButton.getText().toString();
                if (value.equals("Source 1")) {
                    // As in getValidLink, link_to_play "0" selects the HTTP stream of the chosen
                    // source and any other value the RTMP one.
                    if (channel.getLinktoplay().equals("0")) {
                        playVideoInMX(channel.getHttpStream());
                    } else {
                        playVideoInMX(channel.getRtmpStream());
                    }
                    finish();
                } else if (value.equals("Source 2")) {
                    if (channel.getLinktoplay().equals("0")) {
                        playVideoInMX(channel.getHttpStream2());
                    } else {
                        playVideoInMX(channel.getRtmpStream2());
                    }
                    finish();
                } else if (value.equals("Source 3")) {
                    if (channel.getLinktoplay().equals("0")) {
                        playVideoInMX(channel.getHttpStream3());
                    } else {
                        playVideoInMX(channel.getRtmpStream3());
                    }
                    finish();
                }
                // Reached on every path, including after finish.
                dialog.dismiss();
            }
        });

        btnCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(dialogLayout);
        dialog.show();
    }

}
