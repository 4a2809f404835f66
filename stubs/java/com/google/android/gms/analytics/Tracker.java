// Stand-in for Google Analytics (its classes aren't served): keeps the hits it is sent, with the screen name of each.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private String screenName;
    private final List<Map<String, String>> hits = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            kept.put("&cd", screenName);
        }
        // Hits stay in this list; nothing is sent over the network.
        hits.add(kept);
    }
}
