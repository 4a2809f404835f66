/*
 * Holds the app's shared settings: server URLs, request case names, session and database keys, and
 * user-facing error text. It also holds the state and UI for an in-app promotional ad. getOurAd
 * fetches ad options over the network and writes them into the mutable static fields.
 * showOurAdsDialog then shows a full-screen dialog built from an image link and a download link.
 * That dialog is stored in the single static alertDialog. The close button and the countdown in
 * startTimer both act on whichever dialog was created last, so only one ad dialog should be live
 * at a time.
 */
package com.galdarex.home.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.ContentLoadingProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.galdarex.home.R;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Constants {
    public  static final String BASE_2_0_URL ="https://tvapp.example/tv/";
    public  static final String BASE_URL ="https://tvapp.example/tv/";
    /**
     * Request URLs are formed by appending a case name to this prefix; getOurAd, for example, hits
     * URL + "get_our_a1d".
     */
    public  static final String URL = BASE_URL +"index.php?case=";
    public  static final String VERSION_CODE = "2.8";
    public  static final String CHROMECAST_APP_ID = "YOUR_CHROMECAST_APP_ID";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public  static final String USA_EPG_LINK = BASE_URL +"epg_usa.php?url=";




    /**
     * These three strings are keys for stored values, not values themselves, so changing them
     * orphans whatever was saved under the old key.
     */
    public static final String IS_LUMINATI_SDK_ENABLED = "sd1k_enabl1ed";
    public static final String IS_PEER = "i1s_p1eer";
    public static final String LAUNCH_COUNT = "launch_count";



    /**
     * Case names and path pieces sent to the server; each must match a name the server recognizes
     * exactly, since it is passed as text.
     */
    public static class APIConstants {
        public static final String TAG_ALL_CHANNELS = "get_all_channels";
        public static final String TAG_GET_VALID_LINK = "get_valid_link_revision";
        public static final String TAG_CHANNEL_BY_COUNTRY = "get_channel_by_country_revised";
        public static final String TAG_CHANNEL_BY_CATID = "get_channel_by_catid";
        public static final String TAG_GET_VERSION = "get_version";
        public static final String TAG_GET_ADS = "get_ads";
        public static final String TAG_GET_ADS_OPTION = "get_ads_option";
        public static final String TAG_GET_ANNOUNC = "get_announc";
        public static final String TAG_GET_OUR_ADS = "get_our_ad";
        public static final String TAG_GET_EPG_LINK = "get_epg";
        public static final String TAG_GET_EOPTION = "get_eoption";
        public static final String TAG_GET_CHAT_ROOM_LINK = "get_chat_room";
        public static final String TAG_GET_CHROMECAST_OPTION = "get_chromecast_option";
        public static final String TAG_GET_EMAIL ="get_email";
        public static final String TAG_GET_UPDATELINKS ="update_channel_links";
        public static final String TAG_GET_MATCHES ="get_live_matches";
        public static final String TAG_SEARCH ="search";
        public static final String TAG_INSERT_REPORT ="insert_report";
        public static final String TAG_INSERT_STAT ="insert_stat";
        public static final String TAG_REG_GCM_USER ="reg_gcm_user";
        public static final String TAG_URL_PATH ="index.php";
        public static final String TAG_USER_AGENT ="USER-AGENT-tvtap-APP-V2";
        public static final String TAG_GET_MATCHES_LEAGUEPASS ="get_leaguepass_matches";
        public static final String TAG_GET_MATCH_TYPES = "get_all_match_types";
        public static final String TAG_GET_MATCHES_BY_MATCH_TYPE = "get_live_matches_by_type";

    }

    /**
     * Keys for per-session values, such as which ad was chosen for each screen and the timer-ad
     * state; the strings themselves are what get stored.
     */
    public static class SessionConstants {

        public static final String SES_MAIN_SCREEN = "main_screen";
        public static final String SES_CAT_SCREEN = "cat_screen";
        public static final String SES_SCHEDULE_SCREEN = "schedule_screen";
        public static final String SES_SEARCH_SCREEN= "search_screen";
        public static final String SES_PLAYER_SCREEN= "player_screen";

        public static final String SES_FAV_SCREEN = "fav_screen";
        public static final String SES_EPG_SCREEN = "epg_screen";
        public static final String SES_ANNOUNCMENT_MSG = "announc_msg";
        public static final String SES_ADBANNER = "banner_ad";
        public static final String SES_ADINTERSIAL = "inter_ad";
        public static final String SES_TIMER_AD = "timer_ad";
        public static final String SES_TIMER_AD_Selected_AD = "timer_ad_selected-ad";

        public static final String SES_MAIN_SCREEN_AD_Selected_AD = "SES_MAIN_SCREEN_AD_Selected_AD";
        public static final String SES_FAV_SCREEN_AD_Selected_AD = "SES_FAV_SCREEN_AD_Selected_AD";
        public static final String SES_LIVE_MATCH_SCREEN_AD_Selected_AD = "SES_LIVE_MATCH_SCREEN_AD_Selected_AD";
        public static final String SES_SEARCH_SCREEN_AD_Selected_AD = "SES_SEARCH_SCREEN_AD_Selected_AD";
        public static final String SES_PLAYER_SCREEN_AD_Selected_AD = "SES_PLAYER_SCREEN_AD_Selected_AD";


        public static final String SES_TIMER_AD_INTERVAL = "timer_ad_interval";
        public static final String SES_CHROMECAST_OPTION = "chromcast_option";
        public static final String SES_IS_TIMER_AD_PENDING = "is_timer_ad_pending";
        public static final String SES_TIMER_AD_SERVICE_STATUS = "timer_ad_service_started";
        public static final String SES_USER_ON_PLAYER_ACTIVITY = "user_on_player_activity";
        public static final String SES_CHANNNEL_LINK = "SES_CHANNNEL_LINK";
        public static final String SES_CHANNNEL_PKID = "SES_CHANNNEL_PKID";
        public static final String SES_CHAT_ROOM = "chat_room";
        public static final String SES_WEBVIEW_AD = "SES_WEBVIEW_AD";
        public static final String SES_WEBVIEW_AD_REDIRECT_LINK = "SES_WEBVIEW_AD_REDIRECT_LINK";




    }

    /**
     * Schema names and version used by DBHandler. Raising DB_VERSION triggers DBHandler.onUpgrade,
     * which drops the favorites table and everything in it.
     */
    public static class DBConstants {
        public static final int DB_VERSION =1;
        public static final String DB_NAME ="tvtap_local_db";
        public static final String TABLE_FAV_CHANNELS="tbl_channel";

        public static final String FAV_KEY_PK_ID = "pk_id";
        public static final String FAV_KEY_CHANNEL_ID = "channel_id";
        public static final String FAV_KEY_CHANNEL_NAME = "channel_name";
        public static final String FAV_KEY_CHANNEL_IMG = "channel_img";
        public static final String FAV_KEY_HTTP_STREAM = "http_stream";
        public static final String FAV_KEY_RTSP_STREAM = "rtsp_stream";
        public static final String FAV_KEY_CAT_ID = "cat_id";
        public static final String FAV_KEY_CAT_NAME = "cat_name";
        public static final String FAV_KEY_COUNTRY_NAME = "country_name";

    }

    /**
     * Fixed messages meant to be shown to the user for network, unknown and authorization
     * failures.
     */
    public static class ErrorConstants {
        public static final String ERR_INTERNET ="No Internet.";
        public static final String ERR_UNKNOWN ="Somthing went wrong. Please try again.";
        public static final String ERR_AUTH ="Not Authorized user. Please contact at contact@tvapp.example";

    }
    public static class GCMConstants {
        public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
        public static final String TAG_APP_VERSION ="app_version";
        public static final String TAG_GCM_REG_ID ="gcm_reg_id";

    }

    public static final String tvtap_CUSTOM_INTENT = "com.livetv.android.livetv.tvtap.UPDATE_LISTS";
    public static final String tvtapLOG_CHROMECAST_LINK = "https://tvapp.example/tv/chromecast.png";


    /**
     * Filled in by getOurAd when a response arrives. Until then, and whenever a request fails,
     * they keep their previous values, starting from the empty string.
     */
    public static String showAds = "";
    public static String showDownloadBtn = "";
    public static String ourAdImageLink = "";
    public static String ourAdDownloadLink = "";
    public static final String OUR_AD_IMAGE_LINK = BASE_URL +"our_a1d.png";
    public static final String OUR_AD_REDIRECT_LINK = BASE_URL +"our_a1d.php";

    /**
     * Shared by showOurAdsDialog, the close-button handler and startTimer. Creating a new dialog
     * replaces the reference, so the older dialog can no longer be dismissed or made cancelable
     * through it.
     */
    private static AlertDialog alertDialog;



    /**
     * Fires an asynchronous request and returns at once. The static ad fields change later, on the
     * callback, and only when the call succeeded and the response's "succe1ss" value is above
     * zero.
     */
    public static void getOurAd(final Context mContext){
        String hitURL = URL + "get_our_a1d";

        ApiManager.get().post("get_our_a1d",
                Utils.Generator(mContext,hitURL,"-1"), new HashMap<String, String>(),
                new RequestResponseListener<JSONObject>() {
                    @Override
                    public void onResult(Boolean isSuccess, JSONObject result) {


                        // isSuccess is a boxed Boolean, so it is null-checked before unboxing;
                        // otherwise a null would throw NullPointerException inside the callback.
                        if(isSuccess!=null && isSuccess){
                            try{
                                if(result.getInt("succe1ss") >0){
                                    JSONObject msg = result.getJSONObject("m1sg");
                                    JSONObject adOptions = msg.getJSONObject("a1d_options");
                                    // Fields are assigned one at a time, so a JSONException on a
                                    // later getString leaves the earlier ones already updated. For
                                    // example, showAds can change while showDownloadBtn keeps its
                                    // old value.
                                    showAds = adOptions.getString("show_a1d1s");
                                    showDownloadBtn = adOptions.getString("sh1ow_down1load_b1tn");
                                    // The image and link fields are refreshed only when the show
                                    // flag is "1"; any other value leaves the previous links in
                                    // place.
                                    if(showAds.equalsIgnoreCase("1")) {
                                        Log.e("Co1ntentValu1es", "loa1dA1d: " + adOptions.getString("im1age_url"));
                                        Log.e("Co1ntentValu1es", "lin1k_t1o_op1en: " + adOptions.getString("link_to_op1en"));
                                        ourAdImageLink = adOptions.getString("im1age_url");
                                        ourAdDownloadLink = adOptions.getString("link_to_op1en");
                                    }


                                }


                            }catch (JSONException e){
                                e.printStackTrace();

                            }
                        }


                    }

                });
    }


    /**
     * Builds and shows a full-screen, non-cancelable dialog whose close button appears only after a
     * 10-second countdown; any exception is logged and swallowed.
     */
    public static void showOurAdsDialog(Activity mContext ,String imageLink , String downloadLink) {

        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                    mContext, android.R.style.Theme_Material_NoActionBar_Fullscreen);
            LayoutInflater inflater = mContext.getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_our_ads_dialog, null);
            builder.setView(view);
            final TextView timerView = view.findViewById(R.id.tv_timer);
            final ImageView dismissView = view.findViewById(R.id.tv_close_ad);
            final ImageView adImageView = view.findViewById(R.id.iv_image);
            final Button downloadBtn = view.findViewById(R.id.btn_download);

            final ContentLoadingProgressBar loaderView  = view.findViewById(R.id.loader);
            final ContentLoadingProgressBar timerLoaderView  = view.findViewById(R.id.loader_time);

            // Any non-empty value in showDownloadBtn hides the button. Only the initial empty
            // string leaves it visible.
            if(!showDownloadBtn.equalsIgnoreCase("")){
                downloadBtn.setVisibility(View.GONE);
            }
            // Both listener methods hide the loading spinner and return false. Returning false
            // lets Glide carry on with its default handling: the image is set on success, and the
            // error placeholder, if any, is shown on failure.
            Glide.with(adImageView).load(imageLink).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    loaderView.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    loaderView.setVisibility(View.GONE);
                    return false;
                }
            }).into(adImageView);
            // The close icon appears only after this many one-second ticks, and the dialog becomes
            // cancelable at the same time; see startTimer.
            int timerSecs = 10;
            startTimer(timerView,dismissView,timerLoaderView,timerSecs);

            // The null check covers a click arriving before builder.create() assigns the field.
            dismissView.setOnClickListener(view1 -> {
                if (null != alertDialog) {
                    alertDialog.dismiss();
                }
            });

            // Taps on the image are forwarded to the button, so the image and the button open the
            // same link.
            adImageView.setOnClickListener(v -> {
                downloadBtn.performClick();
            });

            downloadBtn.setOnClickListener(v -> {
                try {
                    String url = downloadLink;
                    if (!url.startsWith("htt1p://") && !url.startsWith("h1ttps://")) {
                        url = "htt1p://"+ url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            alertDialog = builder.create();
            // The status bar is switched to white while the dialog is up, and the dismiss listener
            // switches it to the other color when the dialog closes.
            updateStatusBarColor(mContext, Color.parseColor("#ffffff"));
            alertDialog.setOnDismissListener(dialog -> updateStatusBarColor(mContext, Color.parseColor("#007373")));
            if(alertDialog !=null){
                // Back presses cannot close the dialog until the countdown ends; startTimer turns
                // cancelable back on after the last tick.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down by rescheduling itself once per second with one less second each time. Starting
     * from 10, it runs with 10, 9, … 1; after the tick that sees 1, the else branch hides the
     * timer, reveals the close icon and makes the dialog cancelable, about 10 seconds after the
     * first call.
     */
    private static void startTimer(final TextView timerView, final ImageView dismissView, final ContentLoadingProgressBar timerLoad, final int timerSecs){
        try{
            timerView.setText(String.format(Locale.getDefault(), "",timerSecs));
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread. Otherwise the constructor throws, and the
            // exception is caught and logged.
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(() -> {
                if(timerSecs >1) {
                    startTimer(timerView, dismissView,timerLoad,timerSecs - 1);
                }else{
                    timerLoad.setVisibility(View.INVISIBLE);
                    timerView.setVisibility(View.GONE);
                    dismissView.setVisibility(View.VISIBLE);
                    // This acts on the static alertDialog rather than on the dialog that started
                    // the countdown, so it reaches whichever dialog was created most recently.
                    alertDialog.setCancelable(true);
                }
            }, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void updateStatusBarColor(Activity activity,int mColor) {

        // Window.setStatusBarColor exists only from API 21, so older devices skip the color change
        // entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // setStatusBarColor has an effect only while the window draws its own system-bar
            // backgrounds, which is why this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mColor);
        }
    }

}
