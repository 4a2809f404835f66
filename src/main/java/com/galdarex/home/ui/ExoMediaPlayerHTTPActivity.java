/*
 * Plays a channel's live stream in an ExoPlayer view. init reads the channel and source number
 * from the intent, wires the views and calls loadAd, which shows any ads and ends with
 * getValidLink. getValidLink asks the backend for the channel, rebuilds the channel field from the
 * JSON reply (each stream URL decoded by parse_url through Base64 and the native Crypt), and
 * passes the chosen stream to playVideo, which builds a new HLS player and binds the control
 * listeners each time. onStop releases the player and, when not casting, sets the flag that makes
 * onResume fetch a fresh link. Cast connect and disconnect move playback to the receiver through
 * PushtoChromeCast, or back to the local player through getValidLinkOnRefresh.
 */
package com.galdarex.home.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.appnext.banners.BannerAdRequest;
import com.appnext.banners.BannerView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;
import com.galdarex.home.R;
import com.galdarex.home.TVTAP;
import com.galdarex.home.adapter.FragmentPagerAdapter;
import com.galdarex.home.fragments.FavoriteFragment;
import com.galdarex.home.fragments.LiveMatchFragment;
import com.galdarex.home.fragments.RelatedChannelsFragment;
import com.galdarex.home.model.Channels;
import com.galdarex.home.model.Recently_Watched_List;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.ComplexPreferences;
import com.galdarex.home.utils.Constants;
import com.galdarex.home.utils.DBHandler;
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
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.casty.Casty;
import pl.droidsonroids.casty.MediaData;

public class ExoMediaPlayerHTTPActivity extends AppCompatActivity {

    /**
     * Native routine from the library that onCreate loads. parse_url is its only caller here, and
     * it passes the decoded bytes, the key field's bytes, a length of 0, the string "nothing"
     * twice and a mode of 0, then uses the returned bytes as a URL string.
     */
    public native byte[] Crypt(byte[] in, byte[] key_bytes,
                               int key_len, final String token, final String source, int encrypt_or_decrypt);


    /**
     * Native routine, always called with "nothing". Its result goes through
     * Security.convertHexToString and becomes the first argument of every backend post in
     * getValidLink, getValidLinkOnRefresh and PushtoChromeCast.
     */
    public native String TokenURL(String version);


    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Each playVideo call replaces this player, and onDestroy, onStop and PushtoChromeCast release
     * it and set it to null. The play/pause listener checks for null because a tap can arrive
     * after one of those releases.
     */
    private SimpleExoPlayer videoPlayer;
    private RelativeLayout mediaController, playerContainer;
    private LinearLayout errorOverlay, hideAble, adContainer;
    private ContentLoadingProgressBar progressbar;
    private ImageView btnPlayPause, btnFullscreen, btnRefresh, btn_resize, player_icon, btn_tilt, btn_backchannel, btn_nextchannel;
    private BandwidthMeter bandwidthMeter;
    private TrackSelection.Factory videoTrackSelectionFactory;
    private TrackSelector trackSelector;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * hideControlsHandler is created in init. The touch listener in playVideo uses it to post
     * hideControlsRunnable 5000 ms after the controls are shown.
     */
    private Handler btnHandler = new Handler(), hideControlsHandler;
    /**
     * isFullScreen changes only inside fullscreen(). The home button and onBackPressed read it so
     * that they leave full screen before they close the activity. hideChatFragment clears
     * isChatFragmentOpen.
     */
    private boolean isFullScreen = false, isChatFragmentOpen = false, isChatFramgentFirstTime = true;
    private FrameLayout chatContainer;
    /**
     * Player_View holds the s_PlayerViewSettings preference, where "Full Player" means: start in
     * full screen with no restore button, no tabs and no banner. SOURCE_TO_PLAY selects stream 1,
     * 2 or 3 from the backend reply; any other value makes the fetch methods start no playback.
     */
    private String Player_View, PlayerName = "exoplayer", SOURCE_TO_PLAY = "1";
    private SharedPreferences SP;
    private BannerView bannerView;
    private Player.EventListener mExoPlayerEventListener;
    private Channels channel;
    /**
     * control_shown_once becomes true at the first STATE_READY, so later buffering and ready
     * cycles leave the controls as the user set them. isoreientation_portrait is the tilt button's
     * toggle state.
     */
    private boolean control_shown_once = false, isoreientation_portrait = false;
    private Session session;
    private Casty casty;
    private Runnable hideControlsRunnable;
    protected Toolbar toolbar;
    protected TabLayout tabs;
    protected ViewPager viewpager;
    protected View rootView;
    /**
     * The Cast connect and disconnect callbacks set iscastingtochromcast. onStop sets
     * isrefreshneeded when not casting, and onResume reads it to decide whether to fetch a new
     * link.
     */
    private boolean iscastingtochromcast = false, isrefreshneeded = false;
    /**
     * parse_url passes this string's bytes to Crypt as the key input.
     */
    String key = "CRYPT_KEY_PLACEHOLDER";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native library has to be loaded before the first call to Crypt or TokenURL. Those
        // calls begin in getValidLink, which init reaches through loadAd.
        System.loadLibrary("compression");
        SP = PreferenceManager.getDefaultSharedPreferences(this);
        Player_View = SP.getString("s_PlayerViewSettings", "");
        // The locale is applied before setContentView so that the layout inflates with strings in
        // the chosen language.
        setlanguage();
        // Get tracker.
        Tracker t = ((TVTAP) getApplication()).getDefaultTracker();
        // Set screen name.
        t.setScreenName("PlayerActivity");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_exomedia_http_player);
        // init comes after setContentView because it looks up every view with findViewById.
        init();
    }


    private void init() {
        session = new Session(this);
        // This flag is set to true here and by the ad paths, and set to false in onStop.
        session.setIsUserOnPlayerActivity(true);
        // Each launch adds one to the play count, and onStop compares the count with
        // getplayerad_frequency. For example, with a stored count of 2 and a frequency of 3, this
        // line stores 3, and onStop then shows an ad and resets the count to 0.
        session.setchannelplaycount(session.getchannelplaycount() + 1);
        casty = Casty.create(this)
                .withMiniController();
        channel = getIntent().getParcelableExtra("channel");
        // When no source_number extra is present, the first stream is played.
        SOURCE_TO_PLAY = getIntent().getExtras().getString("source_number", "1");
        // Without a channel parcel, only the toast below runs: no views are wired, no ads load and
        // no link is fetched.
        if (channel != null) {
            Tracker t = ((TVTAP) getApplication()).getDefaultTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory(channel.getCatName())
                    .setAction("View")
                    .setLabel(channel.getChannelName())
                    .build());
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
            getSupportActionBar().setHomeButtonEnabled(true);
            tabs = findViewById(R.id.tabs);
            rootView = findViewById(R.id.root);
            viewpager = findViewById(R.id.viewpager);
            hideAble = findViewById(R.id.hidable);
            btn_resize = findViewById(R.id.btn_resize);
            btn_tilt = findViewById(R.id.btn_tilt);
            errorOverlay = findViewById(R.id.error_overlay);
            playerContainer = findViewById(R.id.player_container);
            mediaController = findViewById(R.id.media_controller);
            btnPlayPause = findViewById(R.id.btn_playpause);
            btn_backchannel = findViewById(R.id.back_channel);
            btn_nextchannel = findViewById(R.id.next_channel);
            btnFullscreen = findViewById(R.id.btn_fullscreen);
            btnRefresh = findViewById(R.id.btn_refresh);
            adContainer = findViewById(R.id.ad_container);
            chatContainer = findViewById(R.id.container);
            progressbar = findViewById(R.id.loader);
            player_icon = findViewById(R.id.player_icon);
            simpleExoPlayerView = findViewById(R.id.simple_player);
            bannerView = findViewById(R.id.bannerView);

            // The tilt button stays hidden until fullscreen() enters full screen.
            btn_tilt.setVisibility(View.GONE);
            // In Full Player mode, fullscreen() runs once to enter full screen, and the restore
            // button is hidden so the user cannot return to the normal layout.
            if (Player_View.equals("Full Player")) {
                fullscreen();
                btnFullscreen.setVisibility(View.GONE);
            }
            if (SP.getString("s_themeSettings", "").equals("Teal")) {
                tabs.setBackgroundColor(Color.parseColor("#008080"));
            }
            // Peer users skip the in-house ad. showAds "-1" fetches the ad, "1" shows the dialog
            // with the stored links, and any other value shows nothing.
            if (!MainActivity.mIsPeer) {

                if (Constants.showAds.equalsIgnoreCase("-1")) {
                    Constants.getOurAd(ExoMediaPlayerHTTPActivity.this);
                } else if (Constants.showAds.equalsIgnoreCase("1")) {
                    Constants.showOurAdsDialog(ExoMediaPlayerHTTPActivity.this, Constants.ourAdImageLink, Constants.ourAdDownloadLink);
                }
            }

            // loadAd shows the player ads (none for peer users), then fetches the link.
            loadAd();


            // The runnable hides the playback buttons, the toolbar and the controller together. It
            // is the delayed half of the tap-to-show behaviour in playVideo.
            hideControlsHandler = new Handler();
            hideControlsRunnable = () -> {
                // Hide controller
                btnPlayPause.setVisibility(View.GONE);
                btn_backchannel.setVisibility(View.GONE);
                btn_nextchannel.setVisibility(View.GONE);
                hideToolbar();
                mediaController.setVisibility(View.GONE);

            };


            // When a Cast device connects, the casting flag is set and PushtoChromeCast fetches
            // cast links for the current channel. When it disconnects, the flag is cleared and
            // getValidLinkOnRefresh restarts local playback.
            casty.setOnConnectChangeListener(new Casty.OnConnectChangeListener() {
                @Override
                public void onConnected() {
                    iscastingtochromcast = true;
                    PushtoChromeCast(channel.getPkId());
                }

                @Override
                public void onDisconnected() {

                    iscastingtochromcast = false;
                    getValidLinkOnRefresh(channel.getPkId());

                }
            });

        } else {
            Toast.makeText(this, "Somthing went wrong. Please try again.", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // In the normal layout the home button first restores from full screen and closes the
        // activity only on a second press. In Full Player mode it closes at once.
        switch (item.getItemId()) {
            case android.R.id.home:

                if (!Player_View.equals("Full Player")) {
                    if (isFullScreen)
                        fullscreen();
                    else
                        finish();
                } else {
                    finish();
                }
                break;


        }
        // super also receives the home item, after the switch has handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The session's player-screen ad choice selects the ad: "oura1d" shows the in-house dialog,
     * "a1dincube" goes to Utils.loadApplovinAd, and every other value, including an empty one,
     * shows an AdMob interstitial.
     */
    private void ChooseAd() {
        if (session.getSelectedPlayerScreenAd().equals("oura1d")) {
            ShowOurAd();
        } else if (session.getSelectedPlayerScreenAd().equals("a1dincube")) {
            Utils.loadApplovinAd(this);
        } else {
            ShowAdmobAd();
        }

    }


    /**
     * Loads an interstitial with the unit ID stored in the session and shows it from onAdLoaded.
     * isLoaded is checked again there before show is called.
     */
    private void ShowAdmobAd() {
        final AdRequest adRequest =
                new AdRequest.Builder()

                        .build();
        final InterstitialAd interstitial = new InterstitialAd(ExoMediaPlayerHTTPActivity.this);
        interstitial.setAdUnitId(session.getIntersitialAd());


        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    // The player-activity flag is set to true again just before the ad covers the
                    // screen.
                    session.setIsUserOnPlayerActivity(true);
                    interstitial.show();
                }

            }
        });

    }

    /**
     * Builds a dialog with one image fetched from the backend. Tapping the image opens the ad page
     * through an ACTION_VIEW intent, and the close button dismisses the dialog.
     */
    private void ShowOurAd() {

        // RGB_565 uses two bytes per pixel instead of four. The no_img drawable is shown for an
        // empty URI or a failed load, and the image fades in over 300 ms.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_img)
                .showImageOnFail(R.drawable.no_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        View mydialog = LayoutInflater.from(ExoMediaPlayerHTTPActivity.this)
                .inflate(R.layout.our_ad_dialog, null, false);

        final AlertDialog dialog = new AlertDialog.Builder(ExoMediaPlayerHTTPActivity.this).create();
        ImageButton exitButton = mydialog.findViewById(R.id.btnClose);
        final ImageView downloadImage = mydialog.findViewById(R.id.our_ad);

        ImageLoader.getInstance().displayImage("https://tv-backend.example/tv/our_a1d.png", downloadImage, options, new SimpleImageLoadingListener() {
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

        downloadImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // ACTION_VIEW hands the link to whatever app the system resolves for it, usually a
                // browser.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tv-backend.example/tv/our_a1d.php")));
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(mydialog);
        dialog.show();

    }

    /**
     * onBackPressed calls this when isChatFragmentOpen is true. It starts the slide-down
     * animation, hides the container and clears the flag.
     */
    public void hideChatFragment() {
        Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        chatContainer.startAnimation(slideDown);
        chatContainer.setVisibility(View.GONE);
        isChatFragmentOpen = false;
    }


    /**
     * Toggles between the two layouts. Entering full screen hides the tabs area and the ads, shows
     * tilt, sets the full-screen window flag, forces sensor landscape and stretches the player to
     * the parent. Leaving reverses each step and restores the player_height dimension in portrait.
     */
    private void fullscreen() {


        if (!isFullScreen) {

            isFullScreen = true;
            hideAble.setVisibility(View.GONE);
            adContainer.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);
            btn_tilt.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            btnFullscreen.setBackgroundResource(R.drawable.ic_action_restore);
            // Raising the controller after the layout params change keeps it drawn above the
            // resized player.
            mediaController.bringToFront();

        } else {
            isFullScreen = false;
            hideAble.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);
            btn_tilt.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // FORCE_NOT_FULLSCREEN is added after FULLSCREEN is cleared so the window shows the
            // status bar again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.player_height));
            playerContainer.setLayoutParams(params);
            btnFullscreen.setBackgroundResource(R.drawable.ic_action_full);
            mediaController.bringToFront();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only in onStop while not casting, so the first resume after onCreate does not send a
        // second request on top of the one started in init(). Without a channel there is no link.
        if (isrefreshneeded && channel != null)
            getValidLinkOnRefresh(channel.getPkId());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is released and set to null so no later callback can use it, and no second
        // release happens.
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first leaves full screen, then closes the chat panel, and only then falls
        // through to the default action. In Full Player mode it goes straight to the default.
        if (!Player_View.equals("Full Player")) {
            if (isFullScreen)
                fullscreen();
            else if (isChatFragmentOpen)
                hideChatFragment();
            else
                super.onBackPressed();
        } else {
            super.onBackPressed();
        }


    }

    private void loadAd() {

        // Peer users only lose the banner. They still reach the link fetch at the end of this
        // method.
        if (MainActivity.mIsPeer) {
            bannerView.setVisibility(View.GONE);
        } else {
            final AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            // When the main-screen ad choice is "a1dincube", the layout's banner view loads.
            // Otherwise that view is hidden and an AdMob smart banner is added to adContainer,
            // provided a unit ID is set and the player is not in Full Player mode.
            if (session.getSelectedMainScreenAd().equals("a1dincube")) {
                bannerView.loadAd(new BannerAdRequest());
            } else {
                bannerView.setVisibility(View.GONE);
                if (session.getBannerAd().length() > 0 && !session.getBannerAd().equals("")) {

                    if (!Player_View.equals("Full Player")) {
                        final AdView adView = new AdView(ExoMediaPlayerHTTPActivity.this);
                        adView.setAdUnitId(session.getBannerAd());
                        adView.setAdSize(AdSize.SMART_BANNER);

                        // loadAd runs from init on the main thread, so runOnUiThread adds the view
                        // at once, before the container is made visible and the ad is requested.
                        this.runOnUiThread(() -> {
                            adContainer.addView(adView);
                        });
                        adContainer.setVisibility(View.VISIBLE);


                        adView.loadAd(adRequest);
                    }
                }
            }

            // Position 0 shows the interstitial when the player opens. Position 1 is handled in
            // onStop, based on the play count.
            if (session.getplayerad_position() == 0 && session.getPlayerScreenAdEnable()) {


                if (session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {

                    ChooseAd();


                }
            }

        }

        // The link fetch runs after whichever ad branch was taken. Playback waits for the backend
        // reply, not for the ad.
        getValidLink(channel.getPkId());


    }


    /**
     * Builds three tabs: related channels, favourites and schedule. With three pages, an offscreen
     * limit of 3 keeps every fragment alive while the user swipes.
     */
    private void setupViewPager(ViewPager viewPager) {
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getRelatedChannelFragment(), getString(R.string.related).toUpperCase());
        adapter.addFragment(new FavoriteFragment(), getString(R.string.favorites).toUpperCase());
        adapter.addFragment(new LiveMatchFragment(), getString(R.string.schedule));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     * The related-channels fragment receives the current channel and source number in its
     * arguments bundle.
     */
    private Fragment getRelatedChannelFragment() {
        Bundle b = new Bundle();
        b.putParcelable("channel", channel);
        b.putString("source_number", SOURCE_TO_PLAY);
        RelatedChannelsFragment frag = new RelatedChannelsFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * The Cast route button and player_menu are added only when the session's Chromecast option is
     * on. Returning true displays the menu in both cases.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (session.getChromeCastOption()) {
            casty.addMediaRouteMenuItem(menu);
            getMenuInflater().inflate(R.menu.player_menu, menu);
        }
        return true;
    }

    /**
     * Called after each successful backend reply. It hides the error overlay that PushtoChromeCast
     * may have left visible, discards any previous player and builds a new one, so a refresh or a
     * return from casting starts from a clean state.
     */
    public void playVideo(String vedio_url) {
        if (errorOverlay.getVisibility() == View.VISIBLE) {
            errorOverlay.setVisibility(View.INVISIBLE);
            simpleExoPlayerView.setVisibility(View.VISIBLE);
        }
        try {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
            // Adaptive track selection picks among the HLS variants based on the bandwidth this
            // meter measures.
            bandwidthMeter = new DefaultBandwidthMeter();
            videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            videoPlayer = ExoPlayerFactory.newSimpleInstance(ExoMediaPlayerHTTPActivity.this, trackSelector);
            // The data source sends a user agent built from the app and the "mediaPlayerhttp"
            // label.
            mediaDataSourceFactory = new DefaultDataSourceFactory(ExoMediaPlayerHTTPActivity.this, Util.getUserAgent(ExoMediaPlayerHTTPActivity.this, "mediaPlayerhttp"));
            simpleExoPlayerView.setPlayer(videoPlayer);
            simpleExoPlayerView.requestFocus();
            simpleExoPlayerView.setKeepScreenOn(true);
            // The controller and toolbar appear while the stream loads. The first STATE_READY
            // hides them.
            mediaController.setVisibility(View.VISIBLE); // HERE I ENABLE MY CONTROLLER
            showToolbar(); // if you want toolbar to appear on top


            Uri videoUri = Uri.parse(vedio_url);
            HlsMediaSource.Factory mediaSourceFactory =
                    new HlsMediaSource.Factory(mediaDataSourceFactory);
            // The URL is always treated as an HLS playlist, whatever its extension.
            MediaSource hlsMediaSource = mediaSourceFactory.createMediaSource(videoUri);

            videoPlayer.prepare(hlsMediaSource);

            videoPlayer.setPlayWhenReady(true);

            // The first resize mode is FILL, which matches the "DEFAULT" step of the resize cycle.
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            mExoPlayerEventListener = new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

                }

                @Override
                public void onLoadingChanged(boolean b) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // The loader shows during buffering and hides when the player is ready. Only
                    // the first ready state also hides the controls and the player icon.
                    if (playbackState == Player.STATE_BUFFERING) {
                        progressbar.setVisibility(View.VISIBLE);
                    } else if (playbackState == Player.STATE_READY) {
                        progressbar.setVisibility(View.GONE);
                        if (!control_shown_once) {
                            control_shown_once = true;
                            btnPlayPause.setBackgroundResource(R.drawable.ic_action_pause);
                            mediaController.setVisibility(View.GONE);
                            hideToolbar();
                            player_icon.setVisibility(View.GONE);
                        }

                    }
                }

                @Override
                public void onRepeatModeChanged(int i) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException e) {

                    // Any playback error fetches a fresh link for the current channel. The reply
                    // calls playVideo again, which rebuilds the player.
                    getValidLinkOnRefresh(channel.getPkId());

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }


            };


            videoPlayer.addListener(mExoPlayerEventListener);

            simpleExoPlayerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A tap hides the controls when they are visible. Otherwise it shows them and
                    // restarts the 5000 ms auto-hide. Removing pending callbacks first means only
                    // one hide is queued, so repeated taps push the timeout back.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (mediaController.getVisibility() == View.VISIBLE) {
                            btnPlayPause.setVisibility(View.GONE);
                            btn_backchannel.setVisibility(View.GONE);
                            btn_nextchannel.setVisibility(View.GONE);
                            hideToolbar();
                            mediaController.setVisibility(View.GONE);
                        } else {

                            mediaController.setVisibility(View.VISIBLE); // HERE I ENABLE MY CONTROLLER
                            btnPlayPause.setVisibility(View.VISIBLE);
                            btn_backchannel.setVisibility(View.VISIBLE);
                            btn_nextchannel.setVisibility(View.VISIBLE);
                            showToolbar(); // if you want toolbar to appear on top
                            hideControlsHandler.removeCallbacks(hideControlsRunnable);
                            hideControlsHandler.postDelayed(hideControlsRunnable, 5000);
                        }


                    }
                    // Returning true consumes the touch, so the view's own handling of the event
                    // does not run.
                    return true;
                }
            });

            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPlayWhenReady decides the toggle, so the icon reflects the requested
                    // state even while the player is buffering.
                    if (videoPlayer != null && videoPlayer.getPlayWhenReady()) {
                        videoPlayer.setPlayWhenReady(false);
                        btnPlayPause.setBackgroundResource(R.drawable.ic_action_play);
                    } else if (videoPlayer != null) {
                        videoPlayer.setPlayWhenReady(true);
                        btnPlayPause.setBackgroundResource(R.drawable.ic_action_pause);
                    }
                }
            });
            btnFullscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fullscreen();
                }
            });
            // Restarts the activity with the current channel, which may already have been rebuilt
            // from a backend reply. The new instance fetches its own link.
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    session.setIsUserOnPlayerActivity(true);
                    finish();
                    startActivity(getIntent().putExtra("channel", channel));
                }
            });
            btn_resize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each tap advances a three-step cycle. From DEFAULT it sets FILL and moves to
                    // SMALL_SIZE_IN_CENTER, then sets FIT and moves to LITTLE_RESIZE_FROM_DEFAULT,
                    // then sets FILL and moves back to DEFAULT. On screen this alternates FILL,
                    // FIT, FILL.
                    if (player_resize_option.value.equals("DEFAULT")) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        player_resize_option.value = "SMALL_SIZE_IN_CENTER";
                    } else if (player_resize_option.value.equals("SMALL_SIZE_IN_CENTER")) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                        player_resize_option.value = "LITTLE_RESIZE_FROM_DEFAULT";
                    } else if (player_resize_option.value.equals("LITTLE_RESIZE_FROM_DEFAULT")) {
                        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        player_resize_option.value = "DEFAULT";
                    }
                }
            });
            btn_tilt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tilt acts only in full screen. The switch to portrait also sets FIT and puts
                    // the resize cycle at LITTLE_RESIZE_FROM_DEFAULT, so the next resize tap
                    // returns to FILL.
                    if (isFullScreen) {
                        if (!isoreientation_portrait) {
                            isoreientation_portrait = true;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            player_resize_option.value = "LITTLE_RESIZE_FROM_DEFAULT";
                        } else {
                            isoreientation_portrait = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }

                    }
                }
            });
            btn_nextchannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DBHandler db = new DBHandler(ExoMediaPlayerHTTPActivity.this);

                    // With no favourites the button does nothing.
                    if (db.getAllFavorite().size() > 0) {


                        // The stored favourite index is increased and wraps to 0 at the list size.
                        // With 4 favourites and a stored index of 3, the index becomes 4, which is
                        // not below 4, so favourite 0 opens next.
                        int index = session.getFAVVal();
                        index = index + 1;
                        if (index >= db.getAllFavorite().size()) {
                            index = 0;
                            session.setFAVVal(0);
                        } else {
                            session.setFAVVal(index);
                        }


                        // The activity finishes and relaunches with the chosen favourite. init in
                        // the new instance increments the play count.
                        finish();
                        startActivity(getIntent().putExtra("channel", db.getAllFavorite().get(index)));

                    }
                }
            });
            btn_backchannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DBHandler db = new DBHandler(ExoMediaPlayerHTTPActivity.this);

                    if (db.getAllFavorite().size() > 0) {


                        // The stored index is decreased and wraps to the last favourite below 0.
                        // With 4 favourites and a stored index of 0, the index becomes -1, so
                        // favourite 3 opens.
                        int index = session.getFAVVal();
                        index = index - 1;
                        if (index < 0) {
                            index = db.getAllFavorite().size() - 1;
                            session.setFAVVal(index);
                        } else {
                            session.setFAVVal(index);
                        }


                        finish();
                        startActivity(getIntent().putExtra("channel", db.getAllFavorite().get(index)));

                    }
                }
            });
        } catch (Exception e) {
            // Any exception while the player or listeners are being built shows its message in a
            // dialog. The isFinishing check avoids showing a dialog on an activity that is
            // closing.
            AlertDialog mydialog = new AlertDialog.Builder(ExoMediaPlayerHTTPActivity.this).setMessage("Error while loading video: \n" + e.getMessage()).create();
            if (!isFinishing()) {
                mydialog.show();
            }
        }

    }

    @Override
    public void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        session.setIsUserOnPlayerActivity(false);
        // Position 1 counts launches. Once the count reaches the frequency, it resets to 0 even if
        // the ad itself is then skipped because it is disabled, has no unit ID, or the user is a
        // peer.
        if (session.getplayerad_position() == 1 && session.getchannelplaycount() >= session.getplayerad_frequency()) {
            session.setchannelplaycount(0);

            if (session.getPlayerScreenAdEnable()) {


                if (session.getIntersitialAd().length() > 0 && !session.getIntersitialAd().equals("")) {
                    if (!MainActivity.mIsPeer) {
                        ChooseAd();

                    }


                }
            }
        }


        // While casting, the receiver keeps playing, so no refresh is scheduled for the next
        // resume.
        if (!iscastingtochromcast)
            isrefreshneeded = true;

        // The player is released on every stop. onResume relies on isrefreshneeded to rebuild it.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    private void showToolbar() {
        // The action bar exists only after init has called setSupportActionBar, so these helpers
        // depend on init having found a channel.
        getSupportActionBar().show();
    }

    private void hideToolbar() {
        getSupportActionBar().hide();
    }

    /**
     * "English" maps to en and "French" maps to fr. Every other value, including an unset empty
     * preference, maps to it. The locale becomes the JVM default and is written into this
     * activity's resources configuration.
     */
    private void setlanguage() {
        SP = PreferenceManager.getDefaultSharedPreferences(this);
        String selected_Language = SP.getString("s_LanguageSettings", "");

        Locale myLocale;
        if (selected_Language.equals("English")) {
            myLocale = new Locale("en");
        } else if (selected_Language.equals("French")) {
            myLocale = new Locale("fr");
        } else {
            myLocale = new Locale("it");
        }

        Locale.setDefault(myLocale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(myLocale);
        createConfigurationContext(config);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

    }


    /**
     * Posts the session user value, the channel ID and a payload under the key from
     * R.string.mainP. The address comes from the native TokenURL, and the second argument is built
     * by Generator2 from the endpoint and "-1" plus the ID, so ID 42 gives "-142". A null result
     * means no connection, false means a failed request, and a success value of zero or less means
     * the backend has no channel for the ID.
     */
    private void getValidLink(String pkid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", session.getCRCVal());
        params.put("channel_id", pkid);
        params.put(getString(R.string.mainP), Utils.getPayload(this));
        ApiManager.get().post(Security.convertHexToString(TokenURL("nothing")), Utils.Generator2(this, "https://tv-backend.example/tv/index.php?case=get_valid_link_revision", "-1" + pkid), params, new RequestResponseListener<JSONObject>() {

            @Override
            public void onResult(Boolean success, JSONObject result) {
                if (success == null) {
                    Utils.showSnackBar(rootView, "No Internet.");
                } else {
                    if (success) {
                        try {
                            if (result.getInt("success") > 0) {


                                JSONObject job = result.getJSONObject("msg");


                                // Only the first element of msg.channel is used.
                                JSONObject obj_pc = job.getJSONArray("channel").getJSONObject(0);

                                // The http and rtmp stream fields are decrypted through parse_url,
                                // while link_to_play is stored as received. The reply replaces the
                                // channel field, so later refreshes, casts and restarts use this
                                // object.
                                channel = new Channels(obj_pc.getString("pk_id"), obj_pc.getString("channel_name"), obj_pc.getString("img"), parse_url(obj_pc.getString("http_stream")), parse_url(obj_pc.getString("http_stream2")), parse_url(obj_pc.getString("http_stream3")), parse_url(obj_pc.getString("rtmp_stream1")), obj_pc.getString("cat_id"), obj_pc.getString("cat_name"), obj_pc.getString("country"));

                                channel.setRtmpStream2(parse_url(obj_pc.getString("rtmp_stream2")));
                                channel.setRtmpStream3(parse_url(obj_pc.getString("rtmp_stream3")));
                                channel.setLinktoplay(obj_pc.getString("link_to_play"));


                                // Only this first fetch records the channel as recently watched
                                // and builds the tabs. The refresh and cast fetches skip both
                                // steps.
                                SaveChannel(channel);
                                if (!Player_View.equals("Full Player")) {
                                    setupViewPager(viewpager);
                                    tabs.setupWithViewPager(viewpager);
                                }

                                if (SOURCE_TO_PLAY.equals("1")) {
                                    playVideo(channel.getHttpStream());
                                } else if (SOURCE_TO_PLAY.equals("2")) {
                                    playVideo(channel.getHttpStream2());
                                } else if (SOURCE_TO_PLAY.equals("3")) {
                                    playVideo(channel.getHttpStream3());
                                }
                            } else {
                                Utils.showSnackBar(rootView, "No Channel to against this id!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON field that is missing or has the wrong type lands here, and
                            // the user sees the authorization message.
                            Utils.showSnackBar(rootView, "Not Authorized user. Please contact at contact@helpdesk.example");
                        }
                    } else {
                        Utils.showSnackBar(rootView, "Somthing went wrong. Please try again.");
                    }
                }
            }
        });
    }


    /**
     * Sends the same request as getValidLink but only restarts playback. It does not save the
     * channel to recents or rebuild the tabs. It catches every Exception, so a decode failure in
     * parse_url also shows the authorization message.
     */
    private void getValidLinkOnRefresh(String pkid) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", session.getCRCVal());
        params.put("channel_id", pkid);
        params.put(getString(R.string.mainP), Utils.getPayload(this));
        ApiManager.get().post(Security.convertHexToString(TokenURL("nothing")), Utils.Generator2(this, "https://tv-backend.example/tv/index.php?case=get_valid_link_revision", "-1" + pkid), params, new RequestResponseListener<JSONObject>() {

            @Override
            public void onResult(Boolean success, JSONObject result) {
                if (success == null) {
                    Utils.showSnackBar(rootView, "No Internet.");
                } else {
                    if (success) {
                        try {
                            if (result.getInt("success") > 0) {


                                JSONObject job = result.getJSONObject("msg");


                                JSONObject obj_pc = job.getJSONArray("channel").getJSONObject(0);

                                channel = new Channels(obj_pc.getString("pk_id"), obj_pc.getString("channel_name"), obj_pc.getString("img"), parse_url(obj_pc.getString("http_stream")), parse_url(obj_pc.getString("http_stream2")), parse_url(obj_pc.getString("http_stream3")), parse_url(obj_pc.getString("rtmp_stream1")), obj_pc.getString("cat_id"), obj_pc.getString("cat_name"), obj_pc.getString("country"));

                                channel.setRtmpStream2(parse_url(obj_pc.getString("rtmp_stream2")));
                                channel.setRtmpStream3(parse_url(obj_pc.getString("rtmp_stream3")));
                                channel.setLinktoplay(obj_pc.getString("link_to_play"));
                                if (SOURCE_TO_PLAY.equals("1")) {
                                    playVideo(channel.getHttpStream());
                                } else if (SOURCE_TO_PLAY.equals("2")) {
                                    playVideo(channel.getHttpStream2());
                                } else if (SOURCE_TO_PLAY.equals("3")) {
                                    playVideo(channel.getHttpStream3());
                                }
                            } else {
                                Utils.showSnackBar(rootView, "No Channel to against this id!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showSnackBar(rootView, "Not Authorized user. Please contact at contact@helpdesk.example");
                        }
                    } else {
                        Utils.showSnackBar(rootView, "Somthing went wrong. Please try again.");
                    }
                }
            }
        });


    }

    /**
     * Decodes the Base64 text, runs the bytes through the native Crypt with the key field, and
     * builds a string with the platform default charset, which is UTF-8 on Android. Malformed
     * Base64 makes Base64.decode throw IllegalArgumentException.
     */
    private String parse_url(String base64) {
        byte[] decoded = Base64.decode(base64, Base64.DEFAULT);
        byte[] decrypted = Crypt(decoded, key.getBytes(), 0, "nothing", "nothing", 0);
        return new String(decrypted);
    }

    /**
     * A static field, so the resize step is shared by every instance of this activity in the
     * process and survives the relaunches done by refresh and channel stepping.
     */
    private static class player_resize_option {
        static String value = "DEFAULT";
    }

    /**
     * Sends the same request as the other fetches but reads the chrome_cast_link fields into the
     * rtmp slots of the rebuilt channel. It then stops local playback and casts the selected
     * source through Casty.
     */
    private void PushtoChromeCast(String pkid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", session.getCRCVal());
        params.put("channel_id", pkid);
        params.put(getString(R.string.mainP), Utils.getPayload(this));
         ApiManager.get().post(Security.convertHexToString(TokenURL("nothing")), Utils.Generator2(this, "https://tv-backend.example/tv/index.php?case=get_valid_link_revision", "-1" + pkid), params, new RequestResponseListener<JSONObject>() {

            @Override
            public void onResult(Boolean success, JSONObject result) {
                if (success == null) {
                    Utils.showSnackBar(rootView, "No Internet.");
                } else {
                    if (success) {
                        try {
                            if (result.getInt("success") > 0) {


                                JSONObject job = result.getJSONObject("msg");


                                JSONObject obj_pc = job.getJSONArray("channel").getJSONObject(0);

                                channel = new Channels(obj_pc.getString("pk_id"), obj_pc.getString("channel_name"), obj_pc.getString("img"), parse_url(obj_pc.getString("http_stream")), parse_url(obj_pc.getString("http_stream2")), parse_url(obj_pc.getString("http_stream3")), parse_url(obj_pc.getString("chrome_cast_link1")), obj_pc.getString("cat_id"), obj_pc.getString("cat_name"), obj_pc.getString("country"));

                                channel.setRtmpStream2(parse_url(obj_pc.getString("chrome_cast_link2")));
                                channel.setRtmpStream3(parse_url(obj_pc.getString("chrome_cast_link3")));


                                // This metadata object is built here, but the cast request below
                                // takes its title and image from MediaData instead.
                                MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                                movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.getChannelName());

                                movieMetadata.addImage(new WebImage(Uri.parse("https://tv-backend.example/tv/chromecast.png")));
                                movieMetadata.addImage(new WebImage(Uri.parse("https://tv-backend.example/tv/chromecast.png")));


                                // The local player is released so it does not play alongside the
                                // receiver. The later disconnect callback rebuilds it through
                                // getValidLinkOnRefresh.
                                if (videoPlayer != null) {
                                    videoPlayer.release();
                                    videoPlayer = null;
                                }

                                // While the receiver plays, the local view is hidden behind the
                                // error overlay. playVideo hides the overlay again on return.
                                simpleExoPlayerView.setVisibility(View.GONE);
                                errorOverlay.setVisibility(View.VISIBLE);
                                progressbar.setVisibility(View.GONE);
                                player_icon.setVisibility(View.GONE);
                                // SOURCE_TO_PLAY chooses cast link 1, 2 or 3 in the same way the
                                // local fetches choose an http stream. Any other value casts
                                // nothing.
                                if (SOURCE_TO_PLAY.equals("1")) {

                                    MediaData mediaData = new MediaData.Builder(channel.getRtmpStream())
                                            .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                                            .setContentType("videos/mp4")
                                            .setMediaType(2)
                                            .setTitle(channel.getChannelName())
                                            .addPhotoUrl("https://tv-backend.example/tv/chromecast.png")
                                            .build();
                                    casty.getPlayer().loadMediaAndPlay(mediaData);


                                } else if (SOURCE_TO_PLAY.equals("2")) {

                                    MediaData mediaData = new MediaData.Builder(channel.getRtmpStream2())
                                            .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                                            .setContentType("videos/mp4")
                                            .setMediaType(2)
                                            .setTitle(channel.getChannelName())
                                            .addPhotoUrl("https://tv-backend.example/tv/chromecast.png")
                                            .build();
                                    casty.getPlayer().loadMediaAndPlay(mediaData);

                                } else if (SOURCE_TO_PLAY.equals("3")) {

                                    MediaData mediaData = new MediaData.Builder(channel.getRtmpStream3())
                                            .setStreamType(MediaData.STREAM_TYPE_BUFFERED)
                                            .setContentType("videos/mp4")
                                            .setMediaType(2)
                                            .setTitle(channel.getChannelName())
                                            .addPhotoUrl("https://tv-backend.example/tv/chromecast.png")
                                            .build();
                                    casty.getPlayer().loadMediaAndPlay(mediaData);

                                }
                            } else {
                                Utils.showSnackBar(rootView, "No Channel to against this id!");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.showSnackBar(rootView, "Not Authorized user. Please contact at contact@helpdesk.example");
                        }
                    } else {
                        Utils.showSnackBar(rootView, "Somthing went wrong. Please try again.");
                    }
                }
            }
        });
    }

    /**
     * Keeps a list of recently watched channels in the "mypref" ComplexPreferences under
     * RECENTLY_WATCHED_LIST, with the newest entry at the end. The return value is always true.
     */
    private boolean SaveChannel(Channels channel) {
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(ExoMediaPlayerHTTPActivity.this, "mypref",
                Context.MODE_PRIVATE);

        Recently_Watched_List recentlyList = complexPreferences.getObject("RECENTLY_WATCHED_LIST", Recently_Watched_List.class);

        List<Channels> currentChannel = new ArrayList<>();


        if (recentlyList != null) {
            if (recentlyList.getChannels() != null) {
                currentChannel = recentlyList.getChannels();
                // The cap is checked before duplicates are removed. With 20 stored entries and a
                // new channel, the oldest is dropped and the new one is added, giving 20. If the
                // channel is already among the 20, the oldest is dropped, the old copy is removed
                // and the new one is added, giving 19.
                if (currentChannel.size() >= 20) {
                    currentChannel.remove(0);
                }

                for (int z = 0; z < currentChannel.size(); z++) {
                    // Entries are matched by channel name, not by ID, so the channel moves to the
                    // end instead of appearing twice.
                    if (currentChannel.get(z).getChannelName().equals(channel.getChannelName())) {
                        currentChannel.remove(z);
                    }
                }

            }

        }
        currentChannel.add(channel);
        Recently_Watched_List list = new Recently_Watched_List();
        list.setChannels(currentChannel);
        // The rebuilt list is written back and committed under the same key it was read from.
        complexPreferences.putObject("RECENTLY_WATCHED_LIST", list);
        complexPreferences.commit();
        return true;
    }


    /**
     * Names the two places playback can happen: on the device or on a remote receiver.
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

}
