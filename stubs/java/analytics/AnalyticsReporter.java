package analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics reporting SDK, which is not served: each event is written to the log
 * under the tag "AnalyticsReporter".
 */
public final class AnalyticsReporter {

    public static class Builder {
        public boolean logEnabled;

        public void build(Context context) {
            Log.i("AnalyticsReporter", "started");
        }
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i("AnalyticsReporter", event + " " + params);
    }
}
