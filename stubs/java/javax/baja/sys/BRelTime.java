/* Stand-in for the station framework: a relative time (duration) in milliseconds. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class BRelTime
  extends BSimple
  implements Comparable
{
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime makeHours(int h) { return new BRelTime(h * 3600000L); }

  public static final BRelTime DEFAULT = new BRelTime(0);
  public static final BRelTime HOUR = makeHours(1);

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  public int compareTo(Object o) { return Long.compare(millis, ((BRelTime)o).millis); }
  public int hashCode() { return Long.hashCode(millis); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }

  /**
   * Prints the bare millisecond count with an "ms" suffix, so HOUR gives "3600000ms", whereas the
   * framework's BRelTime formats a duration for display.
   */
  public String toString(Context cx) { return millis + "ms"; }

  public void encode(DataOutput out) throws IOException { out.writeLong(millis); }
  public BObject decode(DataInput in) throws IOException { return make(in.readLong()); }
  public String encodeToString() { return String.valueOf(millis); }
  public BObject decodeFromString(String s) throws IOException
  {
    try { return make(Long.parseLong(s)); }
    catch (NumberFormatException e) { throw new IOException("Invalid reltime: " + s); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);

  private final long millis;
}
