/* Stand-in for the station framework: a simple int value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BInteger
  extends BSimple
{
  public static BInteger make(int v) { return new BInteger(v); }
  public static final BInteger DEFAULT = new BInteger(0);

  private BInteger(int v) { this.v = v; }

  public int getInt() { return v; }

  public int hashCode() { return Integer.hashCode(v); }
  public boolean equals(Object o) { return o instanceof BInteger && Integer.valueOf(((BInteger)o).v).equals(Integer.valueOf(v)); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Integer.parseInt(s)); }
    catch (NumberFormatException e) { throw new IOException("Invalid int: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInteger.class);

  private final int v;
}
