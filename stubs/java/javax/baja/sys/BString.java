/* Stand-in for the station framework: a simple string value. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BString
  extends BSimple
{
  public static BString make(String s) { return s.length() == 0 ? DEFAULT : new BString(s); }
  public static final BString DEFAULT = new BString("");

  private BString(String s) { this.s = s; }

  public String getString() { return s; }
  public String toString(Context cx) { return s; }

  public int hashCode() { return s.hashCode(); }
  public boolean equals(Object o) { return o instanceof BString && ((BString)o).s.equals(s); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(s); }
  public BObject decode(DataInput in) throws IOException { return make(in.readUTF()); }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BString.class);

  private final String s;
}
