package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's helpers (see AppLovinSdk). */
public class AppLovinSdkUtils {

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Height only here; AppLovin's Size also has a width.
     */
    public static class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
