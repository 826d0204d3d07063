/*
 * Puts a single key and value into a map and forwards it to AnalyticsReporter.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Events with one parameter, reported through AnalyticsReporter.
 */
public final class EventLogger {

    public static void logEvent(String event, String value) {
        // The event name also serves as the parameter key, so logEvent("a", "b") sends event a
        // with {a: b}.
        logEvent(event, event, value);
    }

    public static void logEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        AnalyticsReporter.logEvent(event, params);
    }
}
