/* Stand-in for the station framework: a worker whose threads run what its todo source hands out. */
package javax.baja.util;

public abstract class Worker
{
  /** Source of work: returns the next Runnable (or null when none came in time). */
  public interface ITodo
  {
    Runnable todo(int threadIndex) throws InterruptedException;
  }

  public abstract void start(String name);
  public abstract void stop();
  public abstract boolean isRunning();
}
