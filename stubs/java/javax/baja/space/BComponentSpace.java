/* Stand-in for the station framework: the component space of a station, which hands out handles. */
package javax.baja.space;

import java.util.HashMap;
import java.util.Map;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BComponentSpace
  extends BObject
{
  public BComponentSpace(BStation station) { this.station = station; }

  public BStation getStation() { return station; }

  /** Nothing to wait for: changes are applied at once. */
  public void sync() {}

  public synchronized BComponent findByHandle(Object handle) { return (BComponent)byHandle.get(handle); }

  /** Gives c a handle in this space (keeping the one it has when free). */
  public synchronized String register(BComponent c)
  {
    String h = (String)c.getHandle();
    if (h == null || (byHandle.get(h) != null && byHandle.get(h) != c)) h = Integer.toHexString(next++);
    byHandle.put(h, c);
    return h;
  }

  public synchronized void unregister(BComponent c) { byHandle.remove(c.getHandle()); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentSpace.class);

  private BStation station;
  private Map byHandle = new HashMap();
  private int next = 1;
}
