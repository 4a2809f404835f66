// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): bandwidth is not measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
