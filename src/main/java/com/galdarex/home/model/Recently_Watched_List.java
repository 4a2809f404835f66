/*
 * The wrapper Gson stores for the recently-watched channels. A new instance holds a null list, and
 * that is what the clear-history dialog saves.
 */
package com.galdarex.home.model;

import java.util.List;

public class Recently_Watched_List {
    private List<Channels> channels;

    public List<Channels> getChannels() {
        return channels;
    }

    public void setChannels(List<Channels> channels) {
        this.channels = channels;
    }
}
