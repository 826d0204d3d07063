/*
 * Sends form-encoded POST requests with OkHttp and adapts OkHttp's asynchronous Callback to the
 * two-method ResponseCallback. Each post resolves its endpoint through serverUrl, which a system
 * property can redirect to another host. It encodes the params as a form body and enqueues the
 * call on a newly built client. OkCallback then turns the outcome into onSuccess with the body or
 * onFailure with an exception.
 */
package app.cutout.ui;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class NetClient {

    /**
     * The call returns at once; the result arrives later on an OkHttp thread after at most 15 s
     * for connect, write or read.
     */
    public static void postMatting(Map<String, String> params, ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(serverUrl("https://materials.example/Material_library/public/V2/Matting/getGroupMatting"))
                .post(buildFormBody(params)).build();
        new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(15, TimeUnit.SECONDS)//设置连接超时时间
                .build().newCall(request).enqueue(new OkCallback(request, callback));
    }

    /**
     * Same as postMatting except for the endpoint and a 10 s connect timeout.
     */
    public static void postSegment(Map<String, String> params, ResponseCallback callback) {
        Request request = new Request.Builder()
                .url(serverUrl("https://segment.example/Ad_library/public/and/Segment/getSegment"))
                .post(buildFormBody(params)).build();
        new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(15, TimeUnit.SECONDS)//设置写的超时时间
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .build().newCall(request).enqueue(new OkCallback(request, callback));
    }

    /**
     * The system property cutout.server (e.g. http://127.0.0.1:8765), when set, replaces the
     * scheme and host of the url; the path stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("cutout.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * A null callback makes both events be ignored.
     */
    public static final class OkCallback implements Callback {
        public ResponseCallback callback;
        public Request request;

        public OkCallback(Request request, ResponseCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public final void onFailure(Call call, final IOException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            if (callback != null) {
                try {
                    // Only a successful HTTP status delivers its body to onSuccess; an error status
                    // throws here. An exception from reading the body or from onSuccess itself is
                    // passed to onFailure on the same callback.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        // A 404, for example, reaches the callback as IOException "HTTP 404"; for
                        // matting this triggers the cached fallback.
                        throw new IOException("HTTP " + response.code());
                    }
                    callback.onSuccess(body);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }
        }
    }

    public interface ResponseCallback {
        void onSuccess(String result);

        void onFailure(Exception e);
    }

    /**
     * Pairs are form-url-encoded in the map's iteration order, which is unspecified for the
     * HashMap that requestMatting passes.
     */
    public static RequestBody buildFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
