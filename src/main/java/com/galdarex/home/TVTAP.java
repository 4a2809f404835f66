/*
 * Runs once per process before any activity starts, so the image loader is ready before any screen
 * draws a channel image. One analytics tracker, named after the package, is created on first
 * request and shared by every screen; MainActivity reaches it by casting getApplication().
 */
package com.galdarex.home;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up Universal Image Loader for the channel images and holds the analytics
 * tracker the screens report to.
 */
public class TVTAP extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Synchronized so that two callers asking at the same moment still share one tracker; only the
     * first call creates it.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
