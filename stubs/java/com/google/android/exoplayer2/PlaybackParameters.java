// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): playback speed parameters, only passed to listeners.
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
