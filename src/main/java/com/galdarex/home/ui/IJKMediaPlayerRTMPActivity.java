/*
 * onCreate loads the native library, reads the Channels extra and requests a link. On success the
 * first entry's rtmp_stream1 is Base64-decoded, run through native Crypt with the key field and
 * handed to play. play prepares asynchronously and starts when prepared. onStop releases the
 * player and clears the session's on-player flag, and onRestart fetches a new link for a fresh
 * player. Every failure along the way ends in a snackbar on rootView with no playback.
 */
package com.galdarex.home.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.galdarex.home.R;
import com.galdarex.home.model.Channels;
import com.galdarex.home.utils.ApiClient.ApiManager;
import com.galdarex.home.utils.Security;
import com.galdarex.home.utils.Session;
import com.galdarex.home.utils.Utils;
import com.galdarex.home.utils.webservice.RequestResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays source 1 of a channel whose link_to_play is "1": asks for the channel's valid links, as
 * MXPlayerActivity does, and plays its decrypted RTMP stream with the IJK player on a surface.
 */
public class IJKMediaPlayerRTMPActivity extends AppCompatActivity {

    private Channels channel;
    private Session session;
    private IjkMediaPlayer videoPlayer;
    private SurfaceView surfaceView;
    private ContentLoadingProgressBar progressbar;
    protected View rootView;
    /**
     * Passed to Crypt as bytes, with key offset 0.
     */
    String key = "ww23qq8811hh22aa";

    /**
     * Returns a hex string, which Security.convertHexToString turns into the POST URL.
     */
    public native String TokenURL(String Url);

    public native byte[] Crypt(byte[] crypted, byte[] key_param, int key_offset, String flag, String password, int keyid);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TokenURL and Crypt are native, so the library must load before getValidLink.
        System.loadLibrary("compression");
        setContentView(R.layout.activity_ijkmedia_rtmp_player);
        rootView = findViewById(R.id.root);
        surfaceView = findViewById(R.id.surface_view);
        progressbar = findViewById(R.id.loader);
        session = new Session(this);
        // The Channels extra must be present, because its pkId is read here and again in
        // onRestart.
        channel = getIntent().getParcelableExtra("channel");
        getValidLink(channel.getPkId());
    }

    /** The same request and failure snackbars as MXPlayerActivity.getValidLink. */
    private void getValidLink(String id) {
        // The request carries the session's CRC value as username, the channel id, and a payload
        // under a key taken from string resources.
        final Map<String, String> parms = new HashMap<>();
        parms.put("username", session.getCRCVal());
        parms.put("channel_id", id);
        parms.put(getString(R.string.mainP), Utils.getPayload(IJKMediaPlayerRTMPActivity.this));

        ApiManager apiManager = ApiManager.get();
        // The second argument comes from Utils.Generator2 with the fixed URL and "-1" joined to
        // the id, so id "42" gives "-142".
        apiManager.post(Security.convertHexToString(TokenURL("nothing")), Utils.Generator2(IJKMediaPlayerRTMPActivity.this, "https://streamhost.example/tv/index.php?case=get_valid_link_revision", "-1" + id), parms, new RequestResponseListener<JSONObject>() {
            @Override
            public void onResult(Boolean result, JSONObject arg) {
                // A null result means no network and false means a failed call. A success of 0 or
                // less means no channel, and a missing key or an empty channel array throws
                // JSONException, which shows the authorization snackbar.
                if (result != null) {
                    if (result) {
                        try {
                            if (arg.getInt("success") > 0) {
                                // Only the first channel's RTMP stream of source 1 is played.
                                JSONObject objectChannel = arg.getJSONObject("msg").getJSONArray("channel").getJSONObject(0);
                                play(parse_url(objectChannel.getString("rtmp_stream1")));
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

    // Stream URLs arrive Base64-encoded and are decrypted natively
    private String parse_url(String base64) {
        byte[] data;
        // Base64.DEFAULT accepts the padded standard alphabet with line breaks.
        data = Base64.decode(base64, Base64.DEFAULT);
        data = Crypt(data, key.getBytes(), 0, "nothing", "nothing", 0);
        // The decrypted bytes are read with the platform default charset.
        return new String(data);
    }

    /** The progress bar shows until the player is prepared; then playback starts. */
    private void play(String url) {
        progressbar.setVisibility(View.VISIBLE);
        // Each call builds a new player; the previous one is released only in onStop.
        videoPlayer = new IjkMediaPlayer();
        try {
            videoPlayer.setDataSource(url);
        } catch (IOException e) {
            Utils.showSnackBar(rootView, "Somthing went wrong. Please try again.");
            return;
        }
        videoPlayer.setDisplay(surfaceView.getHolder());
        videoPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                progressbar.setVisibility(View.GONE);
                videoPlayer.start();
            }
        });
        // prepareAsync returns at once, and playback begins in the prepared listener, which also
        // hides the loader.
        videoPlayer.prepareAsync();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player was released in onStop; coming back asks for a fresh link, as the HTTP player does.
        getValidLink(channel.getPkId());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop so other code reading the session sees the player screen as left.
        session.setIsUserOnPlayerActivity(false);
        // The player is null when stop comes before play ran, for example after a failed link
        // request.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }
}
