package remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which is not served: values are kept in memory, start empty
 * until setDefaultsAsync sets them, and every fetch completes at once. Each call is logged under
 * the tag "RemoteConfig".
 */
public final class RemoteConfigHolder {
    private static final RemoteConfigHolder INSTANCE = new RemoteConfigHolder();

    private final Map<String, String> values = new HashMap<>();

    public static RemoteConfigHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The settings are ignored in this stub, whereas Firebase applies their fetch timeout and
     * minimum fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(RemoteConfigSettings settings) {
        Log.i("RemoteConfig", "settings");
        return Tasks.forResult(null);
    }

    public void prepare() {
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Log.i("RemoteConfig", "fetch " + minimumFetchIntervalInSeconds);
        return Tasks.forResult(null);
    }

    /**
     * Always yields true in this stub, whereas Firebase yields true only when fetched values were
     * newly activated.
     */
    public Task<Boolean> fetchAndActivate() {
        Log.i("RemoteConfig", "fetchAndActivate");
        return Tasks.forResult(true);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        Log.i("RemoteConfig", "defaults " + defaults);
        synchronized (values) {
            values.clear();
            for (Map.Entry<String, Object> entry : defaults.entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        Log.i("RemoteConfig", "getString " + key);
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
