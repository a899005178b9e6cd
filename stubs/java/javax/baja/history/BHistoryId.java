/* Stand-in for the station framework: the id of a history, "/station/name". */
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistoryId
  extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("");

  /**
   * Keeps the text as given; the library's class also splits an id into its device and history
   * names.
   */
  public static BHistoryId make(String id) { return new BHistoryId(id); }

  private BHistoryId(String id) { this.id = id; }

  public void encode(DataOutput out) throws IOException { out.writeUTF(id); }

  public BObject decode(DataInput in) throws IOException { return make(in.readUTF()); }

  public String encodeToString() { return id; }

  public BObject decodeFromString(String s) { return make(s); }

  private final String id;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryId.class);
}
