/* Stand-in for the station framework: the "history:" ord query; "^Name" names this station's history Name. */
package javax.baja.history;

import javax.baja.naming.OrdQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;

public class HistoryQuery
  implements OrdQuery
{
  public HistoryQuery(String body) { this.body = body; }

  public String getScheme() { return "history"; }

  public String getBody() { return body; }

  public BObject resolve(BObject base)
  {
    String id = body.startsWith("^") ? "/" + Sys.getStation().getStationName() + "/" + body.substring(1) : body;
    BHistoryService svc = (BHistoryService)Sys.getService(BHistoryService.TYPE);
    return (BObject)svc.getDatabase().resolveHistory(BHistoryId.make(id));
  }

  private final String body;
}
