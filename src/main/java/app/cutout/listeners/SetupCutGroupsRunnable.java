/*
 * Wraps MainActivity.setupCutGroups as a Runnable so it can be posted, and prints any failure
 * instead of letting it escape.
 */
package app.cutout.listeners;

import com.syneno.blend.effect.pics.cutouterapp.MainActivity;

public final class SetupCutGroupsRunnable implements Runnable {

    public final MainActivity activity;

    public SetupCutGroupsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Throwable is caught, so even an Error during setup is only logged.
        try {
            MainActivity.setupCutGroups(activity);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
