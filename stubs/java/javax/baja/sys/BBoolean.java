/* Stand-in for the station framework: a simple boolean value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;

  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }

  private BBoolean(boolean b) { this.b = b; }

  public boolean getBoolean() { return b; }

  public int hashCode() { return b ? 1 : 0; }
  public boolean equals(Object o) { return o instanceof BBoolean && ((BBoolean)o).b == b; }

  public void encode(DataOutput out) throws IOException { out.writeBoolean(b); }
  public BObject decode(DataInput in) throws IOException { return make(in.readBoolean()); }
  public String encodeToString() { return String.valueOf(b); }
  public BObject decodeFromString(String s) throws IOException
  {
    if (s.equals("true")) return TRUE;
    if (s.equals("false")) return FALSE;
    throw new IOException("Invalid boolean: " + s);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);

  private final boolean b;
}
