/* Stand-in for the station framework: the local session, the way into the local station. */
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLocalSession
  extends BObject
{
  public static final BLocalSession INSTANCE = new BLocalSession();

  private BLocalSession() {}

  public BOrd getAbsoluteOrd() { return BOrd.make("local:|station:"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalSession.class);
}
