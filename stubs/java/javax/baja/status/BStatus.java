/* Stand-in for the station framework: status bits (1 disabled, 2 fault, ...). */
package javax.baja.status;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus
  extends BSimple
{
  public static final BStatus ok = new BStatus(0);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  private BStatus(int bits) { this.bits = bits; }

  public int getBits() { return bits; }

  public int hashCode() { return bits; }
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }

  public void encode(DataOutput out) throws IOException { out.writeInt(bits); }
  public BObject decode(DataInput in) throws IOException { return make(in.readInt()); }
  public String encodeToString() { return Integer.toHexString(bits); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Integer.parseInt(s, 16)); }
    catch (NumberFormatException e) { throw new IOException("Invalid status: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  /**
   * Only the bits are kept; the framework's BStatus also carries facets, which this encoding
   * leaves out.
   */
  private final int bits;
}
