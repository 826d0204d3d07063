/*
 * Holds the storage and media permission name arrays and two static slots, currentTask and
 * pendingTask, each able to keep an effect selection for a MainActivity. CutTask and
 * PendingCutTask carry the same data and have the same refresh. Each holds its activity through a
 * WeakReference and, on refresh, passes cutRes and cutGroups to onEffectSelected while that
 * activity is still reachable.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.CutGroupRes;
import com.syneno.blend.effect.pics.cutouterapp.CutRes;
import com.syneno.blend.effect.pics.cutouterapp.MainActivity;

import java.lang.ref.WeakReference;
import java.util.List;

public final class CutResTasks {

    /**
     * Android permission names for reading and writing external storage, kept as plain strings.
     */
    public static final String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Android permission names for reading images and video.
     */
    public static final String[] mediaPermissions = {
            "android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO"
    };

    /**
     * Both slots start empty and are static, so they are shared process-wide; nothing in this
     * class sets or clears them.
     */
    public static CutTask currentTask = null;
    public static PendingCutTask pendingTask = null;

    public static final class CutTask {
        public final CutRes cutRes;
        public final List<CutGroupRes> cutGroups;

        /**
         * The weak reference lets the activity be collected while a task is still stored, and
         * refresh then returns without doing anything.
         */
        public final WeakReference<MainActivity> activityRef;

        public CutTask(MainActivity activity, CutRes cutRes, List<CutGroupRes> cutGroups) {
            this.activityRef = new WeakReference<>(activity);
            this.cutRes = cutRes;
            this.cutGroups = cutGroups;
        }

        public final void refresh() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onEffectSelected(cutRes, cutGroups);
        }
    }

    public static final class PendingCutTask {
        public final CutRes cutRes;
        public final List<CutGroupRes> cutGroups;

        public final WeakReference<MainActivity> activityRef;

        public PendingCutTask(MainActivity activity, CutRes cutRes, List<CutGroupRes> cutGroups) {
            this.activityRef = new WeakReference<>(activity);
            this.cutRes = cutRes;
            this.cutGroups = cutGroups;
        }

        public final void refresh() {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onEffectSelected(cutRes, cutGroups);
        }
    }
}
