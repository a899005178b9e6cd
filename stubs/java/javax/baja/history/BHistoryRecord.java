/* Stand-in for the station framework: the base of history records: a timestamp plus the subclass's own fields. */
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public abstract class BHistoryRecord
  extends BComponent
{
  public static final Property timestamp = newProperty(1, BAbsTime.NULL, null);

  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  /** Writes the timestamp's instant, then the subclass's fields. */
  public void write(DataOutput out)
    throws IOException
  {
    out.writeLong(getTimestamp().getMillis());
    doWrite(out);
  }

  /** Reads what write wrote; the timestamp takes the given zone (the history's). */
  public void read(DataInput in, BTimeZone tz)
    throws IOException
  {
    long millis = in.readLong();
    setTimestamp((tz == null || tz.isNull()) ? BAbsTime.make(millis) : BAbsTime.make(millis, tz));
    doRead(in);
  }

  protected abstract void doWrite(DataOutput out)
    throws IOException;

  protected abstract void doRead(DataInput in)
    throws IOException;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryRecord.class);
}
