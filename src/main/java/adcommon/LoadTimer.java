/*
 * Measures how long a native ad waterfall took to load and reports that time.
 */
package adcommon;

import java.util.HashMap;
import java.util.Map;

import analytics.AnalyticsReporter;

/**
 * Times a native ad waterfall from its start, named by the network of its first ad, and reports the
 * time in ms to the analytics.
 */
public class LoadTimer {
    /**
     * The caller must set this when the waterfall starts. report subtracts it from the current
     * time, so if it stays 0 the report gives the time since the epoch.
     */
    public long startTime;
    private final String firstAdType;
    private final String part;

    public LoadTimer(String firstAdType, String part) {
        this.firstAdType = firstAdType;
        this.part = part;
    }

    public void report() {
        Map<String, String> params = new HashMap<>();
        params.put("network", firstAdType);
        params.put("time", String.valueOf(System.currentTimeMillis() - startTime));
        // The event name is part plus "_load_time", so a part of "x" logs "x_load_time".
        AnalyticsReporter.logEvent(part + "_load_time", params);
    }
}
