/*
 * Delays work starts: schedule posts a runnable that passes the spec to the processor at its next
 * run time. The tracker keeps one pending runnable per work id, so scheduling again or cancelling
 * drops the earlier one. The map is a plain HashMap with no locking.
 */
package work.delayed;

import androidx.work.Logger;
import androidx.work.RunnableScheduler;

import java.util.HashMap;
import java.util.Map;

import model.WorkSpec;

public class DelayedWorkTracker
{
  public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
  public final WorkProcessor processor;
  public final RunnableScheduler scheduler;
  public final Map runnables;
  
  public DelayedWorkTracker(WorkProcessor paramWorkProcessor, RunnableScheduler paramRunnableScheduler)
  {
    processor = paramWorkProcessor;
    scheduler = paramRunnableScheduler;
    runnables = new HashMap();
  }
  
  public void schedule(final WorkSpec paramWorkSpec)
  {
    // Removing and cancelling any earlier runnable for this id first means a second schedule
    // replaces the run instead of doubling it.
    Runnable localRunnable = (Runnable)runnables.remove(paramWorkSpec.id);
    if (localRunnable != null) {
      scheduler.cancel(localRunnable);
    }
    localRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        Logger.get().debug(DelayedWorkTracker.TAG, "Scheduling work " + paramWorkSpec.id);
        processor.startWork(paramWorkSpec);
      }
    };
    runnables.put(paramWorkSpec.id, localRunnable);
    long currentTime = System.currentTimeMillis();
    // Delay is next run time minus now: a run 5000 ms ahead gives 5000, while a time already
    // passed gives a negative delay handed to the scheduler unchanged.
    scheduler.scheduleWithDelay(paramWorkSpec.calculateNextRunTime() - currentTime, localRunnable);
  }
  
  public void cancel(String paramString)
  {
    Runnable localRunnable = (Runnable)runnables.remove(paramString);
    if (localRunnable != null) {
      scheduler.cancel(localRunnable);
    }
  }
}
