/*
 * Notifies a listener that the channel view changed, passing whether it is big.
 */
package com.galdarex.home.utils;

public interface SettingsChangedCallback {
    void onChannelViewChanged(boolean isBig);
}
