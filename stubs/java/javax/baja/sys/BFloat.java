/* Stand-in for the station framework: a simple float value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BFloat
  extends BSimple
{
  public static BFloat make(float v) { return new BFloat(v); }
  public static final BFloat DEFAULT = new BFloat(0f);

  private BFloat(float v) { this.v = v; }

  public float getFloat() { return v; }

  public int hashCode() { return Float.hashCode(v); }
  public boolean equals(Object o) { return o instanceof BFloat && Float.valueOf(((BFloat)o).v).equals(Float.valueOf(v)); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Float.parseFloat(s)); }
    catch (NumberFormatException e) { throw new IOException("Invalid float: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);

  private final float v;
}
