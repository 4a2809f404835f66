// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here). prepare() really opens the media's URL
// (with the data source's user agent) on a worker thread and reports BUFFERING, then READY when an
// HLS playlist came back, or onPlayerError; listeners hear of it on the main thread. Nothing is decoded or drawn.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private volatile boolean released;

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Only stores the flag, whereas ExoPlayer also tells listeners through onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        released = true;
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    /**
     * READY here means only that the URL gave HTTP 200 and a first line of #EXTM3U; ExoPlayer
     * reaches READY once enough media is buffered to play.
     */
    public void prepare(MediaSource mediaSource) {
        mainHandler.post(() -> changeState(STATE_BUFFERING));
        new Thread(() -> {
            try {
                open(mediaSource);
                mainHandler.post(() -> changeState(STATE_READY));
            } catch (IOException e) {
                mainHandler.post(() -> {
                    if (released) return;
                    playbackState = STATE_IDLE;
                    for (Player.EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(e));
                    }
                });
            }
        }, "stand-in-player").start();
    }

    private void open(MediaSource mediaSource) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mediaSource.getUri().toString()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", mediaSource.getUserAgent());
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + mediaSource.getUri());
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                String first = reader.readLine();
                if (first == null || !first.trim().equals("#EXTM3U")) {
                    throw new IOException("Not an HLS playlist: " + mediaSource.getUri());
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private void changeState(int state) {
        if (released) return;
        playbackState = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
