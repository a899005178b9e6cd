/* Stand-in for the station framework: a simple long value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BLong
  extends BSimple
{
  public static BLong make(long v) { return new BLong(v); }
  public static final BLong DEFAULT = new BLong(0L);

  private BLong(long v) { this.v = v; }

  public long getLong() { return v; }

  public int hashCode() { return Long.hashCode(v); }
  public boolean equals(Object o) { return o instanceof BLong && Long.valueOf(((BLong)o).v).equals(Long.valueOf(v)); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }
  public String encodeToString() { return String.valueOf(v); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Long.parseLong(s)); }
    catch (NumberFormatException e) { throw new IOException("Invalid long: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);

  private final long v;
}
