/* Stand-in for the station framework: a font with plain metrics (no real glyphs are measured). */
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFont extends BObject
{
  public static BFont make(double size) { return new BFont(size); }

  private BFont(double size) { this.size = size; }

  /** Every character counts 0.6 of the size. */
  public double width(String s) { return s == null ? 0.0 : s.length() * size * 0.6; }

  public double getHeight() { return size * 1.2; }

  public double getAscent() { return size; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFont.class);

  private final double size;
}
