/* Stand-in for the station framework: vertical alignment values. */
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BValign extends BObject
{
  public static final BValign top = new BValign();

  private BValign() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValign.class);
}
