package com.tridium.batchJob;

import com.tridium.batchJob.history.BIBatchHistoryRecord;

import javax.baja.collection.BICollection;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.timezone.BTimeZone;

/**
  * Extends a Cursor to range over array of entries which comprise of 
  * timezone and objects implementing BIBatchHistoryRecord 
  * <code>TZFixedHistoryCollectionsCursor</code> is useful for iterating 
  * over historyRecords collections with the timezone of each collection.
  * @see BIBatchHistoryRecord
  * 
  */
public class TZFixedHistoryCollectionsCursor 
  implements Cursor
{
  public TZFixedHistoryCollectionsCursor(Entry[] entries)
  {
    this(entries, null);
  }
  
  public TZFixedHistoryCollectionsCursor(Entry[] entries, Context cx)
  { 
    this.cx = cx;
    this.entries = entries;
    this.ix = -1;
  }

  public Context getContext() 
  { 
    return cx; 
  }

  /**
   * Same skipping rule as CollectionsCursor. innerTz is changed only together with the inner
   * cursor, so get() always pairs a record with its own entry's zone.
   */
  public boolean next()
  {
    while(true)
    {
      if(innerHistoryRecordCursor == null)
      {
        if (ix < entries.length - 1)
        {
          ix++;
          // Every element of the entry's collection must implement BIBatchHistoryRecord, or get()
          // fails with a ClassCastException.
          this.innerHistoryRecordCursor = entries[ix].historyRecordCollection.cursor();
          this.innerTz = entries[ix].tz;
        }
        else return false;
      }
      else
      {
        if (innerHistoryRecordCursor.next()) return true;
        else innerHistoryRecordCursor = null;
      }
    }
  }

  public boolean nextComponent()
  {
    return next(BComponent.class);
  } 

  public boolean next(Class c)
  {
    // get() copies each element it tests, so filtering by class makes one copy per record visited.
    while(next())
    {
      if(c.isAssignableFrom(get().getClass()))
        return true;
    }
      
    return false;
  }
  
  /**
   * Returns a copy of the current BIBatchHistoryRecord with its local
   * timezone set to the timezone of the current entry
   **/      
  public BObject get()
  {
    // The record is copied, so setting the zone leaves the record held by the collection
    // unchanged.
    BIBatchHistoryRecord record = (BIBatchHistoryRecord)((BIBatchHistoryRecord)innerHistoryRecordCursor.get()).asObject().asComplex().newCopy();
    record.setLocalTimeZone(innerTz);
    return record.asObject();
  }
  
  public final static class Entry
  {
    /**
     * Construct a new instance.
     * @param tz The timezone of the history records
     * @param historyRecordCollection Collection of objects implementing BIBatchHistoryRecord
     */
    public Entry(BTimeZone tz, BICollection historyRecordCollection)
    {
      this.tz = tz;
      this.historyRecordCollection = historyRecordCollection;
    }
    
    protected BTimeZone tz;
    
    protected BICollection historyRecordCollection;
    
  }

  //The array of zone and historyRecordCollection
  protected Entry[] entries;

  /**
   * The inner cursor for current historyRecordCollection.  set to null when we should move to the next one.
   */
  protected Cursor innerHistoryRecordCursor = null;
  
  /**
   * The current localtime zone for historyRecordCollection.  
   */
  protected BTimeZone innerTz;
  
  /**
   * The current index into array of historyRecordCollections we are iterating.
   */
  protected int ix;
  
  protected Context cx;
  
}
