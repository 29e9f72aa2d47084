/*
 * Stand-in for Google Analytics' HitBuilders: an event hit as the measurement protocol's
 * parameters (&t, &ec, &ea, &el).
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {

    public static class EventBuilder {
        /**
         * A TreeMap keeps the logged hits in key order, while the real builder keeps no order.
         */
        private final Map<String, String> hit = new TreeMap<String, String>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new TreeMap<String, String>(hit);
        }
    }
}
