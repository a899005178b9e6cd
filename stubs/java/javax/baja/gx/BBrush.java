/* Stand-in for the station framework: a paint brush; only carried around, never painted with. */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBrush extends BObject
{
  public BBrush(BColor color) { this.color = color; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBrush.class);

  private final BColor color;
}
