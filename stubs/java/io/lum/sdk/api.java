// Stand-in for the peer SDK io.lum.sdk (an outside service, not rebuilt here): popup shows the
// choice dialog peer_dialog_e1; the choice (1 = peer, 4 = not peer) goes to the selection
// listener; opt_out reports 4 at once.
package io.lum.sdk;

import android.app.Activity;
import android.content.Context;

public class api {

    public interface on_selection_listener {
        void on_user_selection(int choice);
    }

    private static on_selection_listener selection_listener;

    public static void set_selection_listener(on_selection_listener listener) {
        selection_listener = listener;
    }

    public static void popup(Activity activity, boolean force) {
        new peer_dialog_e1().show(activity.getFragmentManager(), "lumsdk_dialog");
    }

    public static void opt_out(Context context) {
        report(4);
    }

    static void report(int choice) {
        if (selection_listener != null) {
            selection_listener.on_user_selection(choice);
        }
    }
}
