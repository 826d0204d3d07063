/*
 * A single shared instance loads a JSON file from the app assets into a string on a background
 * executor. LevelTestGroupUtils falls back on that string when the remote config is unusable, and
 * it also reads the app ad version used to judge the remote JSON. setLocalJsonFile starts the
 * load. Until the task finishes, getLocalJsonAd returns null, so reads made before then see no
 * local config.
 */
package com.miribex.levelad;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import executor.AdExecutor;

public class LevelAdLocalJsonManager {
    /**
     * volatile so the string written on the executor thread is visible to readers on other
     * threads.
     */
    private volatile String localJsonAd = null;
    private String localJsonFile = null;

    private static volatile LevelAdLocalJsonManager instance;

    /**
     * The lowest ad_json_version the remote JSON may carry and still be used; it defaults to 1.
     */
    private int app_ad_version = 1;

    public static LevelAdLocalJsonManager getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (LevelAdLocalJsonManager.class) {
                if (instance == null) {
                    instance = new LevelAdLocalJsonManager();
                }
            }
        }
        return instance;
    }

    public void setLocalJsonFile(Context ctx, String name) {
        localJsonFile = name;
        getFromAssets(ctx, name);
    }

    private void getFromAssets(final Context context, final String fileName) {
        AdExecutor.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                InputStream is = null;
                BufferedInputStream bufferedInputStream = null;
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                try {
                    is = context.getAssets().open(fileName);
                    bufferedInputStream = new BufferedInputStream(is);
                    byte lt[] = new byte[8192 / 2];
                    int len = 0;
                    while ((len = bufferedInputStream.read(lt)) > 0) {
                        arrayOutputStream.write(lt, 0, len);
                    }

                } catch (IOException e) {
                } finally {
                    try {
                        // Closing the buffered stream also closes the asset stream it wraps. If
                        // open failed, both are null and nothing is closed.
                        if (bufferedInputStream != null){
                            bufferedInputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }

                // Stores into the shared instance rather than this object. toString decodes the
                // bytes with the platform default charset.
                instance.setLocalJsonAd(arrayOutputStream.toString());
            }
        });
    }

    private void setLocalJsonAd(String string) {
        localJsonAd = string;
    }

    public int getApp_ad_version() {
        return app_ad_version;
    }

    public String getLocalJsonAd() {
        return localJsonAd;
    }


    public String getLocalJsonFile() {
        return localJsonFile;
    }

    public void setApp_ad_version(int app_ad_version) {
        this.app_ad_version = app_ad_version;
    }
}
