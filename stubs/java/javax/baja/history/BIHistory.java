/* Stand-in for the station framework: a history: its config and its time ordered records. */
package javax.baja.history;

import javax.baja.collection.BICollection;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;

public interface BIHistory
  extends BInterface
{
  BHistoryId getId();

  BHistoryConfig getConfig();

  /** A cursor over fresh copies of all records, oldest first. */
  Cursor scan();

  /** The records whose timestamps lie within start and end (inclusive, by instant). */
  BICollection timeQuery(BAbsTime start, BAbsTime end);

  void append(BHistoryRecord record);

  /** Replaces the stored record that has the same timestamp. */
  void update(BHistoryRecord record, Context cx);
}
