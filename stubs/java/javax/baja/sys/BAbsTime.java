/* Stand-in for the station framework: an absolute time, an instant in milliseconds plus the zone it is shown in. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.baja.timezone.BTimeZone;

public final class BAbsTime
  extends BSimple
  implements Comparable
{
  public static BAbsTime make(long millis) { return new BAbsTime(millis, BTimeZone.getLocal(), false); }
  public static BAbsTime make(long millis, BTimeZone zone) { return new BAbsTime(millis, zone, false); }
  public static BAbsTime now() { return make(System.currentTimeMillis()); }

  public static final BAbsTime NULL = new BAbsTime(0, BTimeZone.UTC, true);
  public static final BAbsTime DEFAULT = new BAbsTime(0, BTimeZone.UTC, false);

  private BAbsTime(long millis, BTimeZone zone, boolean isNull)
  {
    this.millis = millis;
    this.zone = zone;
    this.isNull = isNull;
  }

  public long getMillis() { return millis; }
  public BTimeZone getTimeZone() { return zone; }
  public boolean isNull() { return isNull; }

  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public BAbsTime add(BRelTime r) { return make(millis + r.getMillis(), zone); }

  /** Equal when both are null or both are the same instant (whatever the zone). */
  public boolean equals(Object o)
  {
    if (!(o instanceof BAbsTime)) return false;
    BAbsTime t = (BAbsTime)o;
    return t.isNull == isNull && (isNull || t.millis == millis);
  }
  public int hashCode() { return isNull ? -1 : Long.hashCode(millis); }
  public int compareTo(Object o) { return Long.compare(millis, ((BAbsTime)o).millis); }

  public String toString(Context cx) { return encodeToString(); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  /** yyyy-MM-ddTHH:mm:ss.SSS in the time's zone, then Z or +hh:mm / -hh:mm; "null" for NULL. */
  public String encodeToString()
  {
    if (isNull) return "null";
    Calendar c = new GregorianCalendar(zone.getJavaTimeZone());
    c.setTimeInMillis(millis);
    StringBuffer s = new StringBuffer();
    pad(s, c.get(Calendar.YEAR), 4).append('-');
    pad(s, c.get(Calendar.MONTH) + 1, 2).append('-');
    pad(s, c.get(Calendar.DAY_OF_MONTH), 2).append('T');
    pad(s, c.get(Calendar.HOUR_OF_DAY), 2).append(':');
    pad(s, c.get(Calendar.MINUTE), 2).append(':');
    pad(s, c.get(Calendar.SECOND), 2).append('.');
    pad(s, c.get(Calendar.MILLISECOND), 3);
    int off = zone.getUtcOffset(millis);
    if (off == 0) return s.append('Z').toString();
    s.append(off < 0 ? '-' : '+');
    off = Math.abs(off) / 60000;
    pad(s, off / 60, 2).append(':');
    return pad(s, off % 60, 2).toString();
  }

  /** Reads the encodeToString form; the zone is the local one when its offset fits, else a fixed offset. */
  public BObject decodeFromString(String s) throws IOException
  {
    if (s.equals("null")) return NULL;
    try
    {
      Calendar c = new GregorianCalendar(BTimeZone.UTC.getJavaTimeZone());
      c.clear();
      c.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(5, 7)) - 1, Integer.parseInt(s.substring(8, 10)),
        Integer.parseInt(s.substring(11, 13)), Integer.parseInt(s.substring(14, 16)), Integer.parseInt(s.substring(17, 19)));
      int i = 19;
      int ms = 0;
      if (s.charAt(i) == '.') { ms = Integer.parseInt(s.substring(20, 23)); i = 23; }
      c.set(Calendar.MILLISECOND, ms);
      int off = 0;
      if (s.charAt(i) != 'Z')
      {
        off = (Integer.parseInt(s.substring(i + 1, i + 3)) * 60 + Integer.parseInt(s.substring(i + 4, i + 6))) * 60000;
        if (s.charAt(i) == '-') off = -off;
      }
      long millis = c.getTimeInMillis() - off;
      BTimeZone local = BTimeZone.getLocal();
      if (local.getUtcOffset(millis) == off) return make(millis, local);
      if (off == 0) return make(millis, BTimeZone.UTC);
      return make(millis, BTimeZone.getTimeZone("UTC" + s.substring(i)));
    }
    catch (RuntimeException e) { throw new IOException("Invalid abstime: " + s); }
  }

  private static StringBuffer pad(StringBuffer s, int v, int n)
  {
    String x = String.valueOf(v);
    for (int i = x.length(); i < n; i++) s.append('0');
    return s.append(x);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private final long millis;
  private final BTimeZone zone;
  private final boolean isNull;
}
