/* Stand-in for the station framework: a list of history records answered by a history or a query. */
package javax.baja.history;

import java.util.ArrayList;

import javax.baja.collection.BICollection;
import javax.baja.collection.BIList;
import javax.baja.collection.BITable;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFilter;

public class BHistoryCollection
  extends BObject
  implements BIList
{
  public BHistoryCollection(BObject[] records) { this.records = records; }

  public int size() { return records.length; }

  public BObject get(int index) { return records[index]; }

  public BObject[] list() { return (BObject[])records.clone(); }

  public BObject[] list(BObject[] into)
  {
    BObject[] a = into.length >= records.length ? into :
      (BObject[])java.lang.reflect.Array.newInstance(into.getClass().getComponentType(), records.length);
    System.arraycopy(records, 0, a, 0, records.length);
    return a;
  }

  public boolean contains(BValue value)
  {
    for (int i = 0; i < records.length; i++) if (records[i].equals(value)) return true;
    return false;
  }

  public BIList toList() { return this; }

  /**
   * Always throws in this stub, while the library's history collections can also be read as a
   * table.
   */
  public BITable toTable() { throw new UnsupportedOperationException(); }

  public BICollection filter(IFilter f)
  {
    ArrayList l = new ArrayList();
    for (int i = 0; i < records.length; i++) if (f.accept(records[i])) l.add(records[i]);
    return new BHistoryCollection((BObject[])l.toArray(new BObject[l.size()]));
  }

  public Cursor cursor()
  {
    return new Cursor()
    {
      public Context getContext() { return null; }
      public boolean next() { return ++index < records.length; }
      public boolean next(Class<?> cls)
      {
        while (next()) if (cls.isInstance(get())) return true;
        return false;
      }
      public boolean nextComponent() { return next(BComponent.class); }
      public BObject get()
      {
        if (index < 0 || index >= records.length) throw new IllegalStateException("Cursor not on a record");
        return records[index];
      }
      private int index = -1;
    };
  }

  private final BObject[] records;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryCollection.class);
}
