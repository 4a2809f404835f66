/*
 * Runs once per alarm and builds a fresh Session each time. A timer ad switched off after
 * scheduling therefore shows nothing. While the player is open, it only sets the pending flag in
 * the Session instead of interrupting playback. START_NOT_STICKY means the system does not restart
 * a killed service just to finish this work.
 */
package com.galdarex.home.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by AdShowBroadcastReceiver on each timer-ad alarm. With the timer ad on, it shows the
 * interstitial, or marks it pending while the user is on the player; then it stops itself.
 */
public class AdShowService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Session session = new Session(this);
        if (session.getTimerAdEnable()) {
            if (session.getIsUserOnPlayerActivity()) {
                session.setIsTimerAdPending(true);
            } else {
                Utils.ShowAdmobAd(this, session.getIntersitialAd());
            }
        }
        // stopSelf with this startId stops the service only if no newer start request has arrived
        // in the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
