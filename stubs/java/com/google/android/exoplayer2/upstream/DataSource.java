// Stand-in for ExoPlayer 2 (a renderer, not rebuilt here): a data source factory only carries the user agent of its requests.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        /**
         * ExoPlayer's factory has createDataSource instead.
         */
        String getUserAgent();
    }
}
