/* Stand-in for the station framework: an icon named by its image file. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BIcon
  extends BSimple
{
  /**
   * In this stub, BIcon.std keeps the given name as it is, whereas the framework's BIcon.std
   * resolves the name against its standard icon folder.
   */
  public static BIcon std(String name) { return new BIcon(name); }

  private BIcon(String name) { this.name = name; }

  public int hashCode() { return name.hashCode(); }
  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon)o).name.equals(name); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(name); }
  public BObject decode(DataInput in) throws IOException { return std(in.readUTF()); }
  public String encodeToString() { return name; }
  public BObject decodeFromString(String s) { return std(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);

  private final String name;
}
