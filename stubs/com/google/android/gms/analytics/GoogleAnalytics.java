// Stand-in (plain) for the analytics SDK, which no registry serves: hands out trackers that keep
// what they are sent on this machine. Nothing leaves the machine.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public Tracker newTracker(String trackingId) {
        // The tracking ID is ignored, so every tracker here behaves alike.
        return new Tracker();
    }
}
