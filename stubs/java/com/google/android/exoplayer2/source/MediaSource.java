// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): what the stand-in player opens.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no such getter.
     */
    Uri getUri();

    String getUserAgent();
}
