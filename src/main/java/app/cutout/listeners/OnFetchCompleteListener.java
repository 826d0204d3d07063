package app.cutout.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import remoteconfig.RemoteConfigHolder;

public final class OnFetchCompleteListener implements OnCompleteListener<Void> {

    public final RemoteConfigHolder configManager;

    public OnFetchCompleteListener(RemoteConfigHolder configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // Only a successful fetch is activated. A failed one is dropped without logging.
        if (task.isSuccessful()) {
            configManager.fetchAndActivate();
        }
    }
}
