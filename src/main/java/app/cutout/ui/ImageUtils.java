/*
 * Static helpers. One RSA-encrypts a string with a Base64 public key. One finds the bounding box
 * of a bitmap's visible pixels. One reports whether a Wi-Fi or mobile network is connected.
 */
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
     * 11, e.g. 245 UTF-8 bytes for a 2048-bit key; longer input throws. The Base64.DEFAULT output
     * contains line breaks.
     */
    public static String rsaEncrypt(String data, String publicKeyStr) throws Exception {
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.DEFAULT);
    }

    /**
     * Returns an empty Rect for a null or recycled bitmap, or when no sampled pixel is visible.
     * Otherwise it returns the box padded by 5 pixels and clamped, with right and bottom as
     * inclusive pixel indices. Example: on a 100x80 bitmap opaque over x 20..60 and y 10..50, the
     * scans find top 10, bottom 49, left 20 and right 59. The result is Rect(15, 5, 64, 54).
     */
    public static Rect getContentBounds(Bitmap bitmap) {
        if (bitmap != null) {
            int step;
            if (!bitmap.isRecycled()) {
                int top;
                int bottom;
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // 获取 不透明 物体跨度 [l,t,r,b]
                int[] bounds = {0, 0, width - 1, height - 1};

                int x;
                int right;
                int y;
                // The array holds every pixel as an ARGB int. A 1000x1000 bitmap therefore takes 4
                // MB here.
                int[] pixels = new int[width * height];
                // 全部像素点
                if (!bitmap.isRecycled()) {
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                }
                boolean found = false;
                step = 2;
                // Only every second row and column is sampled. The top and left scans start at 0
                // and look at even indices only. The bottom and right scans start at the last
                // index and look at indices of its parity.
                for (y = 0; y < height; y += step) {
                    for (x = 0; x < width; x += step) {
                        // Shifting right by 24 and masking with 255 extracts the alpha byte. A
                        // pixel counts as content when its alpha is above 30.
                        if (((pixels[(y * width) + x] >> 24) & 255) > 30) {
                            found = true;
                            bounds[1] = y;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (!found) {
                    return new Rect(0, 0, 0, 0);
                }
                found = false;
                // If this scan finds nothing, bounds[3] keeps its initial height - 1. The right
                // scan below likewise leaves bounds[2] at width - 1.
                for (y = height - 1; y >= 0; y -= step) {
                    for (x = 0; x < width; x += step) {
                        if (((pixels[(y * width) + x] >> 24) & 255) > 30) {
                            found = true;
                            bounds[3] = y;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                found = false;
                for (x = 0; x < width; x += step) {
                    for (y = 0; y < height; y += step) {
                        if (((pixels[(y * width) + x] >> 24) & 255) > 30) {
                            found = true;
                            bounds[0] = x;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                if (!found) {
                    return new Rect(0, 0, 0, 0);
                }
                found = false;
                for (x = width - 1; x >= 0; x -= step) {
                    for (y = 0; y < height; y += step) {
                        if (((pixels[(y * width) + x] >> 24) & 255) > 30) {
                            found = true;
                            bounds[2] = x;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
                // Each side is widened by 5 pixels. It is then clamped to the valid index range
                // 0..width-1 or 0..height-1.
                bounds[0] = bounds[0] - 5;
                bounds[0] = bounds[0] < 0 ? 0 : bounds[0];
                bounds[1] = bounds[1] - 5;
                top = bounds[1];
                if (top < 0) {
                    top = 0;
                }
                bounds[1] = top;
                bounds[2] = bounds[2] + 5;
                right = bounds[2];
                if (right >= width) {
                    right = width - 1;
                }
                bounds[2] = right;
                bounds[3] = bounds[3] + 5;
                bottom = bounds[3];
                if (bottom >= height) {
                    bottom = height - 1;
                }
                bounds[3] = bottom;
                return new Rect(bounds[0], bounds[1], bounds[2], bounds[3]);
            }
        }
        return new Rect(0, 0, 0, 0);
    }

    /**
     * A null context gives false. Only the Wi-Fi and mobile network types are checked, so a
     * connection of any other type also gives false.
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
