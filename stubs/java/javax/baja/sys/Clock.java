/* Stand-in for the station framework: the clock and timers that invoke actions later or periodically. */
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Clock
{
  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes action on target once after delay. */
  public static Ticket schedule(BComponent target, BRelTime delay, Action action, BValue arg)
  {
    return new Ticket(TIMER.schedule(task(target, action, arg), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  /** Invokes action on target every period (first after one period). */
  public static Ticket schedulePeriodically(BComponent target, BRelTime period, Action action, BValue arg)
  {
    long p = Math.max(1, period.getMillis());
    return new Ticket(TIMER.scheduleAtFixedRate(task(target, action, arg), p, p, TimeUnit.MILLISECONDS));
  }

  private static Runnable task(final BComponent target, final Action action, final BValue arg)
  {
    return new Runnable()
    {
      public void run()
      {
        // a stopped station's timers stop with it
        if (!target.isRunning()) return;
        try { target.invoke(action, arg, null); }
        catch (Throwable e) { e.printStackTrace(); }
      }
    };
  }

  public static class Ticket
  {
    Ticket(ScheduledFuture f) { this.f = f; }
    public void cancel() { f.cancel(false); }
    private ScheduledFuture f;
  }

  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r ->
  {
    Thread t = new Thread(r, "Clock");
    t.setDaemon(true);
    return t;
  });
}
