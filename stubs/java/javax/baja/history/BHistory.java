/* Stand-in for the station framework: an in-memory history keeping each record as the bytes its write gives. */
package javax.baja.history;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.baja.collection.BICollection;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistory
  extends BObject
  implements BIHistory
{
  BHistory(BHistoryConfig config) { this.config = config; }

  public BHistoryId getId() { return config.getId(); }

  public BHistoryConfig getConfig() { return config; }

  public Cursor scan() { return new BHistoryCollection(select(Long.MIN_VALUE, Long.MAX_VALUE)).cursor(); }

  public BICollection timeQuery(BAbsTime start, BAbsTime end)
  {
    return new BHistoryCollection(select(start == null || start.isNull() ? Long.MIN_VALUE : start.getMillis(),
                                        end == null || end.isNull() ? Long.MAX_VALUE : end.getMillis()));
  }

  /** Inserts the record in timestamp order, after records of the same time. */
  public synchronized void append(BHistoryRecord record)
  {
    long t = record.getTimestamp().getMillis();
    // The config's capacity is never applied here, so an append never drops old records, whereas
    // the library's histories keep to their capacity.
    int i = times.size();
    while (i > 0 && ((Long)times.get(i - 1)).longValue() > t) i--;
    times.add(i, Long.valueOf(t));
    data.add(i, bytes(record));
  }

  public synchronized void update(BHistoryRecord record, Context cx)
  {
    int i = times.indexOf(Long.valueOf(record.getTimestamp().getMillis()));
    if (i < 0) throw new BajaRuntimeException("No record at " + record.getTimestamp());
    data.set(i, bytes(record));
  }

  /** Removes the records older than the given time. */
  synchronized void clearOld(BAbsTime before)
  {
    while (!times.isEmpty() && ((Long)times.get(0)).longValue() < before.getMillis())
    {
      times.remove(0);
      data.remove(0);
    }
  }

  synchronized void clearAll()
  {
    times.clear();
    data.clear();
  }

  /** Fresh records decoded from the kept bytes, with timestamps within [from, to]. */
  private synchronized BObject[] select(long from, long to)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; i < times.size(); i++)
    {
      long t = ((Long)times.get(i)).longValue();
      if (t < from || t > to) continue;
      try
      {
        BHistoryRecord r = (BHistoryRecord)config.getRecordType().getInstance();
        r.read(new DataInputStream(new ByteArrayInputStream((byte[])data.get(i))), config.getTimeZone());
        list.add(r);
      }
      catch (IOException e) { throw new BajaRuntimeException(e); }
    }
    return (BObject[])list.toArray(new BObject[list.size()]);
  }

  private static byte[] bytes(BHistoryRecord record)
  {
    try
    {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(b);
      record.write(out);
      out.flush();
      return b.toByteArray();
    }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }

  private BHistoryConfig config;
  private final ArrayList times = new ArrayList();
  private final ArrayList data = new ArrayList();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistory.class);
}
