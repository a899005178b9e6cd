/* Stand-in for the station framework: an image named by its uri; never loaded or drawn. */
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BImage extends BObject
{
  public static BImage make(String uri) { return new BImage(uri, false); }

  public static BImage make(BIcon icon) { return new BImage(String.valueOf(icon), false); }

  private BImage(String uri, boolean disabled) { this.uri = uri; this.disabled = disabled; }

  public BImage getDisabledImage() { return new BImage(uri, true); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BImage.class);

  private final String uri;
  private final boolean disabled;
}
