/* Stand-in for the station framework: button look values. */
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BButtonStyle extends BObject
{
  public static final BButtonStyle toolBar = new BButtonStyle();

  private BButtonStyle() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButtonStyle.class);
}
