/* Stand-in for the station framework: an rgb color. */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BColor extends BObject
{
  public static final BColor gray = new BColor(0x808080);
  public static final BColor black = new BColor(0x000000);

  /**
   * Private here, so only gray and black exist, unlike the library, which makes any color.
   */
  private BColor(int rgb) { this.rgb = rgb; }

  public BBrush toBrush() { return new BBrush(this); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BColor.class);

  private final int rgb;
}
