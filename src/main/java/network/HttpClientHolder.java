/*
 * getClient is synchronized so that two threads never each build a client on first use; every
 * caller shares one instance.
 */
package network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the image downloaders, built on first use.
 */
public final class HttpClientHolder {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
