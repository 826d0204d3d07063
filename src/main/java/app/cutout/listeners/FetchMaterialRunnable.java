/*
 * Loads the matting material groups into a CutResRepository, from the network when the cached
 * response has expired and from the local cache otherwise. Expiry is read from the net_api_max_age
 * preferences, under keys built from the endpoint path plus "now" and "max_age". A network reply
 * comes back through the MattingFetcher listener. A successful reply stores a one-day max age and
 * is parsed into groups. An empty reply clears the groups, posts them to groupLiveData through the
 * repository handler and notifies observers.
 */
package app.cutout.listeners;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONObject;

import remoteconfig.RemoteConfigHolder;
import app.cutout.ui.MattingFetcher;

public final class FetchMaterialRunnable implements Runnable {

    public final CutResRepository repository;
    public final Context context;

    public FetchMaterialRunnable(CutResRepository repository, Context context) {
        this.repository = repository;
        this.context = context;
    }

    @Override
    public final void run() {
        MattingFetcher fetcher = new MattingFetcher(this.context);

        fetcher.listener = new MattingFetcher.CacheListener() {
            public final void onEmpty() {
                repository.groups.clear();
                repository.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        repository.groupLiveData.setValue(repository.groups);
                    }
                });
                CutResRepository.markChanged(repository);
                repository.notifyObservers();
            }

            public final void onSuccess(String response) {
                // 86,400,000 ms is one day.
                MattingFetcher.saveMaxAge(context, 86400000L);
                CutResRepository.parseGroups(repository, response, context);
            }
        };

        // Both values default to -1 when they were never stored.
        SharedPreferences prefs = this.context.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE);
        String baseUrl = "https://materials.example/Material_library/public/";
        String version = "V2/Matting/";
        String endpoint = "getGroupMatting_";

        long timestamp = prefs.getLong(baseUrl + version + endpoint + "now", -1L);
        long maxAge = prefs.getLong(baseUrl + version + endpoint + "max_age", -1L);

        // Request again when no max age is stored or the cached response is too old
        boolean cacheExpired = (maxAge == -1L) || (timestamp + maxAge <= System.currentTimeMillis());

        // For example, with now 1,000,000 and max age 86,400,000, the cache stays valid until the
        // clock reaches 87,400,000 ms.
        if (cacheExpired) {
            try {
                JSONObject payload = new JSONObject();
                payload.put("statue", 1);
                payload.put("package", "com.syneno.blend.effect.pics.cutout");

                Objects.requireNonNull(this.repository);
                // lock defaults to 1 and is sent as 0 only when the remote config value
                // material_lock is exactly "0"; any error while reading the config keeps it at 1.
                boolean locked = true;
                try {
                    RemoteConfigHolder holder = RemoteConfigHolder.getInstance();
                    String configValue = holder.getString("material_lock");
                    if (!TextUtils.isEmpty(configValue) && "0".equals(configValue)) {
                        locked = false;
                    }
                } catch (Exception ignored) {
                }

                payload.put("lock", locked ? 1 : 0);
                // ts is the current time in whole seconds.
                payload.put("ts", System.currentTimeMillis() / 1000L);

                SharedPreferences prefs2 = this.context.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE);
                // The max age is read again: requestMatting gets 1 when one is stored and 0 when
                // none is.
                long maxAge2 = prefs2.getLong(baseUrl + version + endpoint + "max_age", -1L);
                boolean hasMaxAge = maxAge2 != -1L;

                if (hasMaxAge) {
                    fetcher.requestMatting(payload, 1);
                } else {
                    fetcher.requestMatting(payload, 0);
                }
                // On this path the groups are filled only through the listener; the cache is not
                // read.
                return;
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, materials is cleared and the current groups are still published.
                this.repository.materials.clear();
                this.repository.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        repository.groupLiveData.setValue(repository.groups);
                    }
                });
                CutResRepository.markChanged(repository);
                repository.notifyObservers();
                return;
            }
        }

        // A cache that is still valid is parsed the same way as a fresh response.
        String cached = fetcher.readCache();
        CutResRepository.parseGroups(this.repository, cached, this.context);
    }
}
