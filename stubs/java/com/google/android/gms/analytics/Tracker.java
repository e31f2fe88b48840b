// Stand-in for the Google Analytics SDK's Tracker: no analytics service here, so send() sends
// nothing; the screen name and the last hit are only kept in memory. Made by
// GoogleAnalytics.getInstance(context).newTracker(trackingId).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        kept.put("screen", screenName);
        lastHit = kept;
    }
}
