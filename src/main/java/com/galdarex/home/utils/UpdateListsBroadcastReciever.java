/*
 * Relays one broadcast action to a callback given at construction; onReceive calls OnUpdate only
 * when the intent's action matches exactly.
 */
package com.galdarex.home.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateListsBroadcastReciever extends BroadcastReceiver {
    public interface UpdateLists {
        void OnUpdate();
    }

    private UpdateLists lists;

    public UpdateListsBroadcastReciever(UpdateLists lists) {
        this.lists = lists;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant means an intent with a null action is ignored instead of
        // throwing.
        if ("com.livetv.android.livetv.tvtap.UPDATE_LISTS".equals(intent.getAction())){
            lists.OnUpdate();
        }
    }

}
