/*
 * Starts AdShowService from the receiving context each time a broadcast arrives, so all work
 * happens in that service and none in the receiver.
 */
package com.galdarex.home.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdShowBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = " com.livetv.android.apps.tvtap.utils.AdShowService" ;
    public static final int REQUEST_CODE = 381 ;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newIntent = new Intent(context,AdShowService.class);
        context.startService(newIntent);
    }
}
