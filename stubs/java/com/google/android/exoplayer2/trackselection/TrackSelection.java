// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): track selection is not modelled.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
