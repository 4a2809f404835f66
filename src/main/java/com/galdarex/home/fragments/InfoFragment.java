/*
 * Shows a channel's detail screen. It reads the channel, the player name and a source number from
 * the fragment arguments. It then asks the server for the channel's current links and either shows
 * an EPG page in a WebView or, when the external player is chosen, opens the first HTTP stream
 * with an ACTION_VIEW intent. The server reply replaces the channel field. The source buttons and
 * the player dialog then finish the host activity and start one of two player activities with that
 * channel and a source number. The request path depends on the native library loaded in the static
 * block.
 */
package com.galdarex.home.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;

import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.ui.ExoMediaPlayerHTTPActivity;
import com.galdarex.home.ui.IJKMediaPlayerRTMPActivity;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.DBHandler;
import com.galdarex.home.utils.Security;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener {

    /**
     * Source number as a string, "1" to "3". It selects which source button is highlighted in init
     * and is passed to a player when one is chosen from the dialog. It defaults to "1" when the
     * argument is absent.
     */
    private String SOURCE_TO_PLAY = "1";
    String key = "YOUR_KEY_HERE";
    /**
     * Starts as the parcelable argument, and each successful getChannelById reply replaces it.
     * Later clicks therefore launch players with the refreshed links.
     */
    private Channels channel;
    private WebView webView;

    private Button btnChangePlayer;
    Button webview_ad;

    private TextView channel_name;
    private ImageButton btnSource1, btnSource2, btnSource3;
    private LinearLayout source_layout;
    private ContentLoadingProgressBar loader;

    private DBHandler db;
    private int linkType;
    private String PlayerName;
    private Session session;

    static {
        // Loads the native library at class initialisation, before TokenURL can be called. If the
        // library cannot be loaded, the class fails to initialise and the fragment cannot be
        // created.
        System.loadLibrary("compression");
    }

    public static native byte[] Crypt(byte[] data, byte[] keys, int doEncrypt, String ivParameter, String salt, int keySize);

    /**
     * Native call. Its result is hex-decoded with Security.convertHexToString and used as the
     * first argument of every ApiManager post made in getChannelById.
     */
    public static native String TokenURL(String pack);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info, container, false);

        // getArguments() must be non-null and carry "channel". "playername" has no default, so the
        // equals calls in the dialog and in onClick need it to be supplied. "source_number" falls
        // back to "1".
        channel = getArguments().getParcelable("channel");
        PlayerName = getArguments().getString("playername");
        SOURCE_TO_PLAY = getArguments().getString("source_number", "1");
        db = new DBHandler(getContext());
        session = new Session(getActivity());
        init(v);
        return v;
    }


    /**
     * Binds the views, shows the advert button only when the session enables it, and highlights
     * the button for SOURCE_TO_PLAY. It then starts a request that loads the EPG. The click
     * listeners must be attached before the user can interact, because onClick dispatches on these
     * ids.
     */
    private void init(View v) {

        loader = v.findViewById(R.id.loader);
        source_layout = v.findViewById(R.id.source_layout);
        channel_name = v.findViewById(R.id.channel_name);
        btnSource1 = v.findViewById(R.id.source1);
        btnSource2 = v.findViewById(R.id.source2);
        btnSource3 = v.findViewById(R.id.source3);
        webview_ad = v.findViewById(R.id.webview_ad);


        channel_name.setText(channel.getChannelName());

        // The advert button stays in its layout visibility unless the session flag is set. When
        // shown, it blinks through the loaded animation, and clicking it opens the session's
        // advert link.
        if (session.getWebViewAdEnable()) {
            webview_ad.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blinking_animation);
            webview_ad.startAnimation(animation);
        }
        // Exactly one source button turns green for "1", "2" or "3". Any other value highlights
        // none.
        if (SOURCE_TO_PLAY.equals("1")) {
            btnSource1.setBackgroundResource(R.drawable.ic_source_one_green);
        } else if (SOURCE_TO_PLAY.equals("2")) {
            btnSource2.setBackgroundResource(R.drawable.ic_source_two_green);
        } else if (SOURCE_TO_PLAY.equals("3")) {
            btnSource3.setBackgroundResource(R.drawable.ic_source_three_green);
        }
        btnChangePlayer = v.findViewById(R.id.changeplayer);
        webView = v.findViewById(R.id.webView1);
        btnChangePlayer.setOnClickListener(this);
        btnSource1.setOnClickListener(this);
        btnSource2.setOnClickListener(this);
        btnSource3.setOnClickListener(this);
        webview_ad.setOnClickListener(this);

        // Passes true, so the reply is used to show the EPG rather than to open a player. The
        // loader shown below stays until the page or the placeholder message finishes.
        getChannelById(channel.getPkId(), true);

        loader.setVisibility(View.VISIBLE);
    }

    private String parse_url(String url) {
        return "jjjjj";
    }


    /**
     * Posts the username from the session and the channel id, then handles the JSON reply on the
     * callback. A null isSuccess is reported as no connection, and false as a generic failure. On
     * success with "success" > 0, the first object of msg.channel becomes the new channel and the
     * alternate source buttons are revealed. req_for_EPG chooses between loading the EPG and
     * opening the stream externally. Any exception while reading the reply, such as a missing key,
     * shows the not-authorized snackbar instead.
     */
    private void getChannelById(final String pk_id, final boolean req_for_EPG) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", session.getCRCVal());
        params.put("channel_id", pk_id);
        try {
            // Utils.validateAppSignature can throw NameNotFoundException. In that case the stack
            // trace is printed and no request is sent, so the screen gets no EPG and no snackbar.
            ApiManager.get().post(Security.convertHexToString(TokenURL(Utils.validateAppSignature(getActivity()))),
                    Utils.Generator(getContext(), "https://tvapi.example/tv/index.php?case=update_channel_links", "-1" + pk_id), params, new RequestResponseListener<JSONObject>() {
                        @Override
                        public void onResult(Boolean isSuccess, JSONObject jsonResponse) {

                            if (isSuccess != null) {
                                if (isSuccess) {
                                    try {
                                        if (jsonResponse.getInt("success") > 0) {

                                            // Only the first element of the channel array is used.
                                            // An empty array throws, which lands in the catch
                                            // below.
                                            JSONObject jsonObject = jsonResponse.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);

                                            channel = new Channels(
                                                    jsonObject.getString("pk_id"),
                                                    jsonObject.getString("channel_name"),
                                                    jsonObject.getString("img"),
                                                    parse_url(jsonObject.getString("http_stream")),
                                                    parse_url((jsonObject.getString("http_stream2"))),
                                                    parse_url(jsonObject.getString("http_stream3")),
                                                    parse_url(jsonObject.getString("rtmp_stream")),
                                                    jsonObject.getString("cat_id"),
                                                    jsonObject.getString("cat_name"),
                                                    jsonObject.getString("country")
                                            );
                                            channel.setLinktoplay(jsonObject.getString("link_to_play"));

                                            String epg_link = jsonObject.getString("epg_link");
                                            String epg_link_usa = jsonObject.getString("epg_link_usa");


                                            // The source row is shown when either alternate stream
                                            // differs from the literal "dummytext". Each button is
                                            // then revealed on its own, so the row can appear with
                                            // just one extra button.
                                            if (!channel.getHttpStream2().equals("dummytext") || !channel.getHttpStream3().equals("dummytext")) {
                                                source_layout.setVisibility(View.VISIBLE);
                                            }

                                            if (!channel.getHttpStream2().equals("dummytext")) {
                                                btnSource2.setVisibility(View.VISIBLE);
                                            }
                                            if (!channel.getHttpStream3().equals("dummytext")) {
                                                btnSource3.setVisibility(View.VISIBLE);
                                            }
                                            // False comes from the "External Player" choice in the
                                            // dialog. Every linkType case opens the first HTTP
                                            // stream through useExternalPlayer.
                                            if (!req_for_EPG) {
                                                //get intent if dialog is of type epg or external
                                                switch (linkType) {

                                                    case 1:
                                                        useExternalPlayer(channel.getHttpStream());
                                                        break;
                                                    case 2:
                                                        useExternalPlayer(channel.getHttpStream());
                                                        break;
                                                    default:
                                                        useExternalPlayer(channel.getHttpStream());
                                                        break;
                                                }
                                            } else {
                                                //if their is ukepg link then show uk epg else usa epg
                                                if (!epg_link.equals("")) {
                                                    startWebView(epg_link, "UK");
                                                } else if (!epg_link_usa.equals("")) {
                                                    startWebView(epg_link_usa, "USA");
                                                } else {
                                                    show_WebView_msg();
                                                }
                                            }
                                        } else {
                                            Utils.showSnackBar(getView(), "No Channel to against this id!");
                                        }
                                    } catch (Exception e) {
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
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * Configures the shared WebView and loads an EPG page. urltype must be "UK" or "USA" for
     * onPageFinished to hide page elements, and the loader is hidden once the page finishes.
     * JavaScript is enabled first because the clean-up runs as javascript: URLs.
     */
    private void startWebView(String url, String urltype) {
        // Returning true consumes the long press, so no text selection or context menu appears.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            // Prevent Long Press
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //Disable long press
        webView.setLongClickable(false);
        webView.setWebViewClient(new WebViewClient() {

            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // Each statement hides one element through a separate javascript: load. If an id
                // is absent from the page, only that statement fails and the others still run.
                if (urltype.equals("UK")) {
                    webView.loadUrl("javascript:document.getElementsByTagName(\"h1\")[0].setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"rbm_preferences_region\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"rbm_mainNav\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"rbm_footer\").setAttribute(\"style\",\"display:none;\");");
                } else if (urltype.equals("USA")) {

                    webView.loadUrl("javascript:document.getElementsByTagName(\"nav\")[0].setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"twc-header\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"twc-tophat\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"twc-utilitybar\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"twc-tophat-bg\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"wgridCalendarScroller\").setAttribute(\"style\",\"display:none;\");");
                    webView.loadUrl("javascript:document.getElementById(\"watchtv-widget\").setAttribute(\"style\",\"display:none;\");");

                    // After the USA header elements are hidden, the view scrolls 300 pixels down.
                    view.scrollTo(0, 300);

                }


                // The loader is hidden for every finished page, including labels other than UK or
                // USA.
                loader.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL into the same view and returning true keeps navigation inside
                // the WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        //Disable long press
        webView.setLongClickable(false);

        //disable touch on web-view
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the release event is consumed. Down and move events still reach the
                // WebView, so dragging scrolls the page, but the release that would complete a tap
                // on a link does not.
                return (event.getAction() == MotionEvent.ACTION_UP);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultFontSize(10);
        if (urltype.equals("UK")) {
            // A UK link is loaded directly. Any other label goes through the USA page on the API
            // host, with the link encoded as a query value.
            webView.loadUrl(url);
        } else {
            //else if usa channel
            webView.loadUrl("https://tvapi.example/tv/epg_usa.php?url=" + Uri.encode(url));
        }

    }

    //shows the placeholder message when no EPG link is available
    private void show_WebView_msg() {

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            // Prevent Long Press
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //Disable long press
        webView.setLongClickable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        // The message comes from a string resource and is loaded as HTML text in UTF-8.
        String htmlmsg = getString(R.string.epg_msg);


        webView.loadData(String.format(" %s ", htmlmsg), "text/html", "utf-8");
        // The loader is hidden as soon as the data is handed to the view, without waiting for a
        // page-finished callback.
        loader.setVisibility(View.GONE);

    }

    private boolean isPackageExisted(String targetPackage) {
        List<ApplicationInfo> packages;
        PackageManager pm;

        pm = getContext().getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }

    /**
     * Hands the link to whatever app handles ACTION_VIEW for that URI. If no app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    private void useExternalPlayer(String channelLink) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channelLink)));
    }

    private void playVideoInMX(String channelLink) {

        if (isPackageExisted("com.mxtech.videoplayer.ad")) {
            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
            mxIntent.setDataAndType(Uri.parse(channelLink), "application/*");
            mxIntent.setPackage("com.mxtech.videoplayer.ad");
            mxIntent.setClassName("com.mxtech.videoplayer.ad", "com.mxtech.videoplayer.ad.ActivityScreen");
            startActivity(mxIntent);
        } else if (isPackageExisted("com.mxtech.videoplayer.pro")) {
            Intent mxIntent = new Intent(Intent.ACTION_VIEW);
            mxIntent.setDataAndType(Uri.parse(channelLink), "application/*");
            mxIntent.setPackage("com.mxtech.videoplayer.pro");
            mxIntent.setClassName("com.mxtech.videoplayer.pro", "com.mxtech.videoplayer.ActivityScreen");
            startActivity(mxIntent);
        } else {
            Toast.makeText(getContext(), "Please Install MXPlayer to play videos.", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Builds a dialog whose radio buttons select the player. The initial choice is the second
     * button for "easyplayer" and the first otherwise, so a button is always checked when Play is
     * pressed. The Play handler matches the checked button's visible text, so these strings must
     * match the labels in the layout.
     */
    public void showPlayerDialog(final Context context) {
        RadioGroup radioGroup;
        RadioButton radioButton1, radioButton2;
        Button play;
        ImageButton ibtnclose;
        LayoutInflater li = LayoutInflater.from(context);

        final View dialogLayout = li.inflate(R.layout.choose_player_dialog, null, false);
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        ibtnclose = dialogLayout.findViewById(R.id.btn_close);
        radioGroup = dialogLayout.findViewById(R.id.radios);
        radioButton1 = dialogLayout.findViewById(R.id.player1);
        radioButton2 = dialogLayout.findViewById(R.id.player2);
        play = dialogLayout.findViewById(R.id.play);

        if (PlayerName.equals("easyplayer")) {
            radioButton2.setChecked(true);
        } else {
            radioButton1.setChecked(true);
        }


        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get selected radio button from radioGroup
                int selectedId = radioGroup.getCheckedRadioButtonId();
                // find the radiobutton by returned id
                RadioButton radioButton = dialogLayout.findViewById(selectedId);
                // findViewById returns the checked button. Because one is always pre-checked,
                // selectedId is not -1 here.
                String playerName = radioButton.getText().toString();
                if (playerName.equals("GO Player")) {

                    // The session flag is set before the switch. finish() only schedules the host
                    // activity to close, so the same activity can still start the player on the
                    // next line.
                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                            .putExtra("channel", channel).putExtra("source_number", SOURCE_TO_PLAY));

                } else if (playerName.equals("Smart Player")) {

                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel).putExtra("source_number", SOURCE_TO_PLAY));

                } else if (playerName.equals("External Player")) {
                    session.setIsUserOnPlayerActivity(true);
                    // Refetches the channel with req_for_EPG false. The reply then opens the first
                    // HTTP stream in an external app instead of reloading the EPG.
                    getChannelById(channel.getPkId(), false);
                }
                // The dialog closes after every Play press, including when the text matches no
                // branch.
                alertDialog.dismiss();
            }
        });
        ibtnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //set view to dialog
        alertDialog.setView(dialogLayout);
        //show dialog
        alertDialog.show();


    }

    private void getWebVideoCasterIntent() {

        if (!isPackageInstalled()) {
            Toast.makeText(getActivity(), "Please use Web Video Caster App for better performance", Toast.LENGTH_LONG).show();
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getHttpStream())));

    }

    private boolean isPackageInstalled() {
        PackageManager pm = getContext().getPackageManager();
        try {
            pm.getPackageInfo("com.instantbits.cast.webvideo", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Source buttons choose the player first by PlayerName: "easyplayer" always uses the IJK
        // activity. Otherwise link_to_play "1" selects the IJK activity and any other value
        // selects the Exo activity. The pressed button fixes the source number sent, regardless of
        // SOURCE_TO_PLAY.
        switch (v.getId()) {
            case R.id.changeplayer:
                showPlayerDialog(getActivity());
                break;
            case R.id.source1:
                if (PlayerName.equals("easyplayer")) {
                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel).putExtra("source_number", "1"));
                } else {
                    session.setIsUserOnPlayerActivity(true);
                    // getLinktoplay comes from the server reply. If no reply has arrived yet, it
                    // holds whatever the argument parcel carried.
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "1"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "1"));
                    }

                }
                break;
            case R.id.source2:
                if (PlayerName.equals("easyplayer")) {
                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel).putExtra("source_number", "2"));
                } else {
                    session.setIsUserOnPlayerActivity(true);
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "2"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "2"));
                    }

                }
                break;
            case R.id.source3:
                if (PlayerName.equals("easyplayer")) {
                    session.setIsUserOnPlayerActivity(true);
                    getActivity().finish();
                    getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                            .putExtra("channel", channel).putExtra("source_number", "3"));
                } else {
                    session.setIsUserOnPlayerActivity(true);
                    if (channel.getLinktoplay().equals("1")) {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), IJKMediaPlayerRTMPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "3"));
                    } else {
                        getActivity().finish();
                        getActivity().startActivity(new Intent(getActivity(), ExoMediaPlayerHTTPActivity.class)
                                .putExtra("channel", channel).putExtra("source_number", "3"));
                    }

                }
                break;
            case R.id.webview_ad:
                // Opens the session's advert link with ACTION_VIEW, leaving the host activity
                // running.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(session.getWebViewAdLink())));
                break;
        }
    }

}
