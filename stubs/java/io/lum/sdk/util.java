// Stand-in for the peer SDK io.lum.sdk (an outside service, not rebuilt here): the device facts the dialogs ask for.
package io.lum.sdk;

import android.os.Build;

public class util {
    public static int sdk_version() {
        return Build.VERSION.SDK_INT;
    }
}
