/*
 * Holds a GreedyScheduler, a RunnableScheduler and a map meant for pending work;
 * ScheduleWorkRunnable reads its scheduler and TAG to hand a WorkSpec on.
 */
package app.work;

import java.util.HashMap;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;
import androidx.work.impl.background.greedy.GreedyScheduler;

public final class DelayedWorkTracker {
   public static final String TAG;
   public final GreedyScheduler scheduler;
   public final RunnableScheduler runnableScheduler;
   /**
    * Created empty and declared as a raw HashMap, so its key and value types are unchecked.
    */
   public final HashMap pendingWork;

   static {
      // Shared with ScheduleWorkRunnable as the tag for its debug log.
      TAG = Logger.tagWithPrefix("DelayedWorkTracker");
   }

   public DelayedWorkTracker(GreedyScheduler scheduler, RunnableScheduler runnableScheduler) {
      this.scheduler = scheduler;
      this.runnableScheduler = runnableScheduler;
      this.pendingWork = new HashMap<>();
   }
}
