/* Stand-in for the station framework: horizontal alignment values. */
package javax.baja.ui.enums;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Only left and fill exist here; the framework's alignment enum also has center and right.
 */
public final class BHalign extends BObject
{
  public static final BHalign left = new BHalign();
  public static final BHalign fill = new BHalign();

  private BHalign() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHalign.class);
}
