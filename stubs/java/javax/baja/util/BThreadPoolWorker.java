/* Stand-in for the station framework: a component whose worker threads run while it is started. */
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BThreadPoolWorker
  extends BComponent
{
  public static final Property maxThreads = newProperty(0, 1, null);
  public int getMaxThreads() { return getInt(maxThreads); }
  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BThreadPoolWorker.class);

  public BThreadPoolWorker() {}
  public BThreadPoolWorker(int threads) { setMaxThreads(threads); }

  public abstract Worker getWorker();

  public void started() throws Exception
  {
    Worker w = getWorker();
    if (w instanceof ThreadPoolWorker) ((ThreadPoolWorker)w).setMaxThreads(getMaxThreads());
    w.start(String.valueOf(getName()));
  }

  public void stopped() throws Exception { getWorker().stop(); }
}
