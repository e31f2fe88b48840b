// Stand-in for the Google Analytics SDK's HitBuilders: builds a hit as a plain map (keys of this
// stand-in's own choosing) for Tracker.send, which sends nothing: no analytics service here.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {

        private String category;
        private String action;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("type", "event");
            hit.put("category", category);
            hit.put("action", action);
            return hit;
        }
    }
}
