/*
 * When run, logs the WorkSpec id under DelayedWorkTracker's tag and then passes that WorkSpec to
 * the tracker's GreedyScheduler.
 */
package app.work;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

public final class ScheduleWorkRunnable implements Runnable {

   public final DelayedWorkTracker tracker;
   public final WorkSpec workSpec;


   public ScheduleWorkRunnable(DelayedWorkTracker tracker, WorkSpec workSpec) {
      this.tracker = tracker;
      this.workSpec = workSpec;
   }

   @Override
   public final void run() {
      Logger.get().debug(DelayedWorkTracker.TAG, new StringBuilder("Scheduling work ").append(this.workSpec.id).toString());
      // Scheduling happens on whichever thread runs this object, not when it is constructed.
      this.tracker.scheduler.schedule(this.workSpec);
   }
}
