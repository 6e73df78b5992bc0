// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services analytics, which
// no registry serves). Builds the field maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        /**
         * Keys are plain names like "type", unlike Play services builders, which use Measurement
         * Protocol keys such as "&t" and "&ec".
         */
        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            fields.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            fields.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<>();
            fields.put("type", "screenview");
            return fields;
        }
    }
}
