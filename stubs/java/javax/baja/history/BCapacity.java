/* Stand-in for the station framework: the record capacity of a history (only unlimited here). */
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCapacity
  extends BSimple
{
  public static final BCapacity UNLIMITED = new BCapacity();

  private BCapacity() {}

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String encodeToString() { return "unlimited"; }

  /**
   * Ignores its text and always gives UNLIMITED in this stub, while the library's class also
   * decodes capacities limited to a record count.
   */
  public BObject decodeFromString(String s) { return UNLIMITED; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCapacity.class);
}
