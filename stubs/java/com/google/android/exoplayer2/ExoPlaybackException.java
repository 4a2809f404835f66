// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): the error a player reports when its media can't be opened.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
