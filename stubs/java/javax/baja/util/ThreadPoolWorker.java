/* Stand-in for the station framework: a worker running its todo source on a pool of daemon threads. */
package javax.baja.util;

public class ThreadPoolWorker
  extends Worker
{
  public ThreadPoolWorker(Worker.ITodo todo) { this.todo = todo; }

  public void setMaxThreads(int n) { maxThreads = Math.max(1, n); }
  public int getMaxThreads() { return maxThreads; }

  public synchronized void start(String name)
  {
    if (running) return;
    running = true;
    for (int i = 0; i < maxThreads; i++)
    {
      final int index = i;
      Thread t = new Thread(name + ":" + i)
      {
        public void run()
        {
          while (running)
          {
            try
            {
              Runnable r = todo.todo(index);
              if (r != null) r.run();
            }
            catch (InterruptedException e) { return; }
            catch (Throwable e) { e.printStackTrace(); }
          }
        }
      };
      t.setDaemon(true);
      t.start();
    }
  }

  public synchronized void stop() { running = false; }
  public boolean isRunning() { return running; }

  private final Worker.ITodo todo;
  private int maxThreads = 1;
  private volatile boolean running;
}
