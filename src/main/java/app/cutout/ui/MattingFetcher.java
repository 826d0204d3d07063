/*
 * Owns the disk cache for the matting response and the listener that hears results, and starts
 * requests. requestMatting encrypts a JSON payload and posts it through NetClient with a
 * MattingCacheCallback, which writes the cache and calls the listener. readCache reads the same
 * entry back as a fallback. Every entry is keyed by md5Key of the one endpoint URL. saveMaxAge
 * stores an age limit in shared preferences, apart from the cache.
 */
package app.cutout.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONObject;

import com.jakewharton.disklrucache.DiskLruCache;

public final class MattingFetcher {
    /**
     * Stays null if open fails; every cache path here and in MattingCacheCallback checks for null
     * and then skips caching.
     */
    public DiskLruCache diskCache;
    /**
     * Both callbacks check it for null, so results are dropped while it is unset.
     */
    public CacheListener listener;

    public MattingFetcher(Context context) {
        try {
            String name = context.getPackageName();
            File cacheDir = new File(context.getFilesDir().getAbsolutePath() + "/.mattingcache/" + name + "/json/");
            // App version 1 and one value per entry; 10L << 20 is 10485760 bytes, the size above
            // which DiskLruCache evicts least recently used entries.
            diskCache = DiskLruCache.open(cacheDir, 1, 1, 10L << 20);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final String readCache() {
        if (diskCache != null) {
            try {
                String key = md5Key("https://materials.example/Material_library/public/V2/Matting/getGroupMatting");
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    // The value is read through an editor on the snapshot, which is committed
                    // unchanged and flushed so the entry is not left open for editing.
                    DiskLruCache.Editor editor = snapshot.edit();
                    String value = editor.getString(0);
                    editor.commit();
                    diskCache.flush();
                    return value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final void requestMatting(JSONObject payload, int mode) {
        try {
            String data = payload.toString();
            // The payload travels as RSA ciphertext in the form field data. If encryption or
            // posting throws, the error is only printed and no callback runs, so the listener
            // hears nothing.
            String encryptData = ImageUtils.rsaEncrypt(data,
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAy48p6N+rzz26tGHOQ645\nsRbonoEcMRtUX8OYWEa2iCvo5yqFTsQ7/2s5qJReiLA3Lq3U/pj7ghm6KCofJRT4\nu+hdxEmg8uzOdsQch6XJTwsQZimDo4T9e9Eye5uP8wtL7CgolvWvSwkfWywSip58\nPgz4EEFry1ZLMNizc2tD4cbhrbjT0B41+7hEGoNEf/VjyyNIyF6GqMllZ0hQA9PC\negreqTl3BoGDXP3fb/dlqwoSne3zvTyeB+AZ8Mt2rHALYje1VEQfHFZGDBgdwHjo\nktco/LnJPdJxSrUz51OMlTtfpSJKTBpiMT+c0sZU8/KauC4zRgnjBgzkt6AIbNuD\n7QIDAQAB");
            HashMap<String, String> params = new HashMap<>();
            params.put("data", encryptData);
            NetClient.postMatting(params, new MattingCacheCallback(this, mode));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The time and the max age are both in milliseconds, for example 3600000 for one hour.
     */
    public static void saveMaxAge(Context context, long maxAgeMillis) {
        SharedPreferences sp = context.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Both values go into the preferences file net_api_max_age, keyed by the URL plus _now and
        // _max_age. commit writes them synchronously.
        edit.putLong("https://materials.example/Material_library/public/V2/Matting/getGroupMatting_now",
                System.currentTimeMillis());
        edit.putLong("https://materials.example/Material_library/public/V2/Matting/getGroupMatting_max_age", maxAgeMillis);
        edit.commit();
    }

    public final String md5Key(String content) {
        String key;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            digest.update(content.getBytes());
            byte[] messageDigest = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                // Masking with 0xFF maps a signed byte to 0..255. For example, byte -1 becomes
                // 255, giving "ff", and byte 10 gives "a", padded to "0a". So 16 digest bytes
                // always yield 32 hex characters.
                String h = Integer.toHexString(0xFF & b);
                if (h.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(h);
            }
            key = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Used only if MD5 is unavailable; this is the decimal String.hashCode, which may
            // begin with a minus sign.
            key = String.valueOf(content.hashCode());
        }
        return key;
    }

    /**
     * Its methods are called on an OkHttp worker thread, not the Android main thread.
     */
    public interface CacheListener {
        void onEmpty();

        void onSuccess(String response);
    }

}
