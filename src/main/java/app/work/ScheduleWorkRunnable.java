package app.work;

import logging.WorkLog;

import strings.StringBuilders;

import workmodel.WorkEntry;

public final class ScheduleWorkRunnable implements Runnable {

   public final DelayedWorkTracker tracker;
   public final WorkEntry workSpec;


   public ScheduleWorkRunnable(DelayedWorkTracker tracker, WorkEntry workSpec) {
      this.tracker = tracker;
      this.workSpec = workSpec;
   }

   @Override
   public final void run() {
      WorkLog.get().debug(DelayedWorkTracker.TAG, StringBuilders.newBuilder("Scheduling work ").append(this.workSpec.id).toString());
      this.tracker.scheduler.schedule(this.workSpec);
   }
}
