package app.cutout.listeners;

import com.applovin.exoplayer2.a.q_2;
import com.applovin.exoplayer2.a.t_2;
import com.applovin.exoplayer2.e.b.c_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.internal.a_2;

import config.RemoteConfigHolder;

public final class OnFetchCompleteListener implements OnCompleteListener<Void> {

    public final RemoteConfigHolder configManager;

    public OnFetchCompleteListener(RemoteConfigHolder configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // Only a successful task starts the follow-up chain. A failed one is dropped without
        // logging.
        if (task.isSuccessful()) {
            RemoteConfigHolder holder = configManager;
            a_2 fetchHandler = holder.remoteConfig;
            long interval = fetchHandler.h.a.getLong("minimum_fetch_interval_in_seconds", a_2.j);
            // The last step runs on holder.executor. The stored minimum fetch interval is read
            // before the chain starts, with a_2.j as its default.
            fetchHandler.f.b().continueWithTask(fetchHandler.c, new q_2(fetchHandler, interval, 3))
                    .onSuccessTask(t_2.D)
                    .onSuccessTask(holder.executor, new c_2(holder, 7));
        }
    }
}
