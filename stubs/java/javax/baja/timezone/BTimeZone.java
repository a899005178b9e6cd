/* Stand-in for the station framework: a time zone with an id, offsets and its java zone. */
package javax.baja.timezone;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeZone
  extends BSimple
{
  public static final BTimeZone UTC = new BTimeZone("UTC", new SimpleTimeZone(0, "UTC"));
  public static final BTimeZone NULL = new BTimeZone("null", new SimpleTimeZone(0, "UTC"));
  public static final BTimeZone DEFAULT = NULL;

  /** A zone with a fixed offset from UTC. */
  public static BTimeZone make(String id, int utcOffset) { return new BTimeZone(id, new SimpleTimeZone(utcOffset, id)); }

  public static BTimeZone getLocal() { return getTimeZone(TimeZone.getDefault().getID()); }

  /** The zone for an id: UTC, UTC+hh:mm / UTC-hh:mm fixed offsets, or a java zone id. */
  public static BTimeZone getTimeZone(String id)
  {
    if (id.equals("null")) return NULL;
    if (id.equals("UTC") || id.equals("Z")) return UTC;
    if (id.startsWith("UTC") && (id.charAt(3) == '+' || id.charAt(3) == '-'))
    {
      String[] hm = id.substring(4).split(":");
      int off = Integer.parseInt(hm[0]) * 3600000 + (hm.length > 1 ? Integer.parseInt(hm[1]) * 60000 : 0);
      return make(id, id.charAt(3) == '-' ? -off : off);
    }
    return new BTimeZone(id, TimeZone.getTimeZone(id));
  }

  private BTimeZone(String id, TimeZone java)
  {
    this.id = id;
    this.java = java;
  }

  public String getId() { return id; }
  public TimeZone getJavaTimeZone() { return java; }
  public int getUtcOffset(long millis) { return java.getOffset(millis); }
  public boolean isNull() { return this == NULL; }

  public String toString(Context cx) { return id; }

  public int hashCode() { return id.hashCode(); }
  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone)o).id.equals(id); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(id); }
  public BObject decode(DataInput in) throws IOException { return getTimeZone(in.readUTF()); }
  public String encodeToString() { return id; }
  public BObject decodeFromString(String s) { return getTimeZone(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private final String id;
  private final TimeZone java;
}
