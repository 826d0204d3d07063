package app.work;

import java.util.HashMap;

import logging.WorkLog;

import runner.DelayRunner;

public final class DelayedWorkTracker {
   public static final String TAG;
   public final WorkScheduler scheduler;
   public final DelayRunner tracker;
   /**
    * Created empty. As a raw HashMap, its key and value types are not checked.
    */
   public final HashMap pendingWork;

   static {
      TAG = WorkLog.withPrefix("DelayedWorkTracker");
   }

   public DelayedWorkTracker(WorkScheduler scheduler, DelayRunner runner) {
      this.scheduler = scheduler;
      this.tracker = runner;
      this.pendingWork = new HashMap<>();
   }
}
