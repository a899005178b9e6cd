/* Stand-in for the station framework: a simple double value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BDouble
  extends BSimple
{
  public static BDouble make(double v) { return new BDouble(v); }
  public static final BDouble DEFAULT = new BDouble(0d);

  private BDouble(double v) { this.v = v; }

  public double getDouble() { return v; }

  public int hashCode() { return Double.hashCode(v); }
  public boolean equals(Object o) { return o instanceof BDouble && Double.valueOf(((BDouble)o).v).equals(Double.valueOf(v)); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }
  /**
   * This stub encodes with String.valueOf, so NaN and the infinities come out as NaN, Infinity and
   * -Infinity. The framework's BDouble writes them as nan, +inf and -inf.
   */
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Double.parseDouble(s)); }
    catch (NumberFormatException e) { throw new IOException("Invalid double: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double v;
}
