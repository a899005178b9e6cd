/* Stand-in for the station framework: the history service, owner of the in-memory history database. */
package javax.baja.history;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryService
  extends BAbstractService
{
  public HistoryDatabase getDatabase() { return database; }

  private final HistoryDatabase database = new HistoryDatabase();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryService.class);
}
