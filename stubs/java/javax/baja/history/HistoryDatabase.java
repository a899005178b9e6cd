/* Stand-in for the station framework: the history service's in-memory database of histories by id. */
package javax.baja.history;

import java.util.HashMap;

import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;

public class HistoryDatabase
{
  public synchronized BIHistory createHistory(BHistoryConfig config)
  {
    BHistory h = new BHistory(config);
    // Silently replaces any history under the same id here, while the library's database refuses a
    // duplicate id.
    histories.put(config.getId().toString(), h);
    return h;
  }

  public synchronized boolean exists(BHistoryId id)
  {
    return histories.containsKey(id.toString());
  }

  public synchronized BIHistory resolveHistory(BHistoryId id)
  {
    BHistory h = (BHistory)histories.get(id.toString());
    if (h == null) throw new UnresolvedException("history:" + id);
    return h;
  }

  public void clearOldRecords(BHistoryId id, BAbsTime before, Context cx)
  {
    ((BHistory)resolveHistory(id)).clearOld(before);
  }

  public void clearAllRecords(BHistoryId id, Context cx)
  {
    ((BHistory)resolveHistory(id)).clearAll();
  }

  public synchronized void deleteHistory(BHistoryId id, Context cx)
  {
    histories.remove(id.toString());
  }

  private final HashMap histories = new HashMap();
}
