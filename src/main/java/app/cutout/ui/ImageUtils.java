package app.cutout.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class ImageUtils
{
    /**
     * The key must be the Base64 of an X.509 public key. PKCS#1 v1.5 caps input at key bytes minus
     * 11, e.g. 245 UTF-8 bytes for a 2048-bit key; longer input throws. Flag 0 is Base64.DEFAULT,
     * whose output contains line breaks.
     */
    public static String rsaEncrypt(String data, String publicKeyStr) throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, 0)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), 0);
    }

    /**
     * Returns the box of pixels with alpha above 30, padded by 5 px and clamped to the bitmap.
     * Right and bottom are the last included pixel indices. A null, recycled or fully transparent
     * bitmap gives Rect(0, 0, 0, 0).
     */
    public static Rect getContentBounds(Bitmap bitmap) {
        int minX = 0;
        int minY = 0;
        if (bitmap != null) {
            int step;
            if (!bitmap.isRecycled()) {
                int lastIndex;
                int i;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // 获取 不透明 物体跨度 [l,t,r,b]
                int[] maxbound = {0, 0, width - 1, height - 1};

                int float_x;
                int x;
                int float_y;
                // One int per pixel, so a 2000x2000 bitmap needs 16 MB here.
                int[] pixel_idxs = new int[width * height];
                // 全部像素点
                if (!bitmap.isRecycled()) {
                    bitmap.getPixels(pixel_idxs, 0, width, 0, 0, width, height);
                }
                boolean finded = false;
                // Only every second row and column is sampled, so a found edge can be off by one
                // pixel.
                step = 2;
                for (float_y = 0; float_y < height; float_y += step) {
                    for (float_x = 0; float_x < width; float_x += step) {
                        // Takes the alpha byte of the ARGB int; alpha of 30 or below counts as
                        // transparent.
                        if (((pixel_idxs[(float_y * width) + float_x] >> 24) & 255) > 30) {
                            finded = true;
                            maxbound[1] = float_y;
                            break;
                        }
                    }
                    if (finded) {
                        break;
                    }
                }
                // No sampled pixel is opaque enough, so the remaining scans are skipped.
                if (!finded) {
                    return new Rect(0, 0, 0, 0);
                }
                finded = false;
                for (float_y = height - 1; float_y >= 0; float_y -= step) {
                    for (float_x = 0; float_x < width; float_x += step) {
                        if (((pixel_idxs[(float_y * width) + float_x] >> 24) & 255) > 30) {
                            finded = true;
                            maxbound[3] = float_y;
                            break;
                        }
                    }
                    if (finded) {
                        break;
                    }
                }
                finded = false;
                for (float_x = 0; float_x < width; float_x += step) {
                    for (float_y = 0; float_y < height; float_y += step) {
                        if (((pixel_idxs[(float_y * width) + float_x] >> 24) & 255) > 30) {
                            finded = true;
                            maxbound[0] = float_x;
                            break;
                        }
                    }
                    if (finded) {
                        break;
                    }
                }
                if (!finded) {
                    return new Rect(0, 0, 0, 0);
                }
                finded = false;
                for (float_x = width - 1; float_x >= 0; float_x -= step) {
                    for (float_y = 0; float_y < height; float_y += step) {
                        if (((pixel_idxs[(float_y * width) + float_x] >> 24) & 255) > 30) {
                            finded = true;
                            maxbound[2] = float_x;
                            break;
                        }
                    }
                    if (finded) {
                        break;
                    }
                }
                // Example: width 100 with content from x=10 to x=97 becomes left 5 and right 99
                // after padding and clamping.
                lastIndex = 0;
                maxbound[lastIndex] = maxbound[lastIndex] - 5;
                lastIndex = 0;
                maxbound[lastIndex] = maxbound[lastIndex] < 0 ? 0 : maxbound[lastIndex];
                lastIndex = 1;
                maxbound[lastIndex] = maxbound[lastIndex] - 5;
                lastIndex = 1;
                i = maxbound[lastIndex];
                if (i < 0) {
                    i = 0;
                }
                maxbound[lastIndex] = i;
                lastIndex = 2;
                maxbound[lastIndex] = maxbound[lastIndex] + 5;
                lastIndex = 2;
                x = maxbound[lastIndex];
                if (x >= width) {
                    x = width - 1;
                }
                maxbound[lastIndex] = x;
                lastIndex = 3;
                maxbound[lastIndex] = maxbound[lastIndex] + 5;
                lastIndex = 3;
                step = maxbound[lastIndex];
                if (step >= height) {
                    step = height - 1;
                }
                maxbound[lastIndex] = step;
                return new Rect(maxbound[0], maxbound[1], maxbound[2], maxbound[3]);
            }
        }
        return new Rect(minX, minY, 0, 0);
    }

    /**
     * Only Wi-Fi and mobile are checked; other transports and a null context give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) || (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())) {
                return true;
            }
        }
        return false;
    }
}
