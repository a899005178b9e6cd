/* Stand-in for the station framework: a FIFO queue whose todo waits for the next Runnable. */
package javax.baja.util;

import java.util.LinkedList;

public class Queue
  implements Worker.ITodo
{
  public synchronized void enqueue(Object o)
  {
    list.addLast(o);
    notifyAll();
  }

  public synchronized Object dequeue() { return list.isEmpty() ? null : list.removeFirst(); }

  /** Waits up to timeout millis for an item; null when none came. */
  public synchronized Object dequeue(long timeout) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeout;
    while (list.isEmpty())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) return null;
      wait(left);
    }
    return list.removeFirst();
  }

  public synchronized int size() { return list.size(); }
  public synchronized boolean isEmpty() { return list.isEmpty(); }

  public Runnable todo(int threadIndex) throws InterruptedException { return (Runnable)dequeue(500); }

  private final LinkedList list = new LinkedList();
}
