/*
 * Keeps a process-wide switch for ad toasts. The switch can be turned on directly, or by six quick
 * taps on a given view, and isEnableAdToast reads it.
 */
package com.miribex.levelad;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

public class AdUtil {
    /**
     * Nothing shown here sets this back to false, so once on it stays on for the life of the
     * process.
     */
    private static boolean sEnableAdToast;

    public static void enableAdToast() {
        sEnableAdToast = true;
    }

    public static void enableAdToast(View view, final Context activity) {
        // Index 0 counts taps and index 1 holds the uptime of the first tap in the current run. An
        // array is used because the anonymous listener can only capture final locals.
        final long[] clickCount = {0, 0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCount[0]++;
                if (clickCount[1] == 0) {
                    clickCount[1] = SystemClock.uptimeMillis();
                }
                // Example: if the first tap comes at 1000 ms and the sixth at 2400 ms, the gap is
                // 1400 ms, which is within 1500, so the count resets and the switch turns on.
                if (clickCount[0] == 6 && SystemClock.uptimeMillis() - clickCount[1] <= 1500) {
                    clickCount[0] = 0;
                    clickCount[1] = 0;
                    Toast.makeText(activity, "已开启广告Toast", Toast.LENGTH_LONG).show();
                    enableAdToast();
                } else if (clickCount[0] >= 6) {
                    // Six taps that came too slowly start the count again.
                    clickCount[0] = 0;
                    clickCount[1] = 0;
                }
            }
        });
    }

    public static boolean isEnableAdToast() {
        return sEnableAdToast;
    }
}
