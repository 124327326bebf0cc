// Stand-in (plain) for the analytics SDK's tracker: keeps the screen of each hit it is sent.
// Nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

    private String screenName;
    private final List<String> sentScreens = new ArrayList<>();

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Records the tracker's screen name only, ignoring any field in the hit map itself.
        sentScreens.add(screenName);
    }

    public List<String> getSentScreens() {
        return sentScreens;
    }
}
