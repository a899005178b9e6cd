/* Stand-in for the station framework: the service that holds submitted jobs as its children. */
package javax.baja.job;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService
  extends BAbstractService
{
  /** The jobs currently mounted under this service, in slot order. */
  public BJob[] getJobs()
  {
    return (BJob[])getChildren(BJob.class);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobService.class);
}
