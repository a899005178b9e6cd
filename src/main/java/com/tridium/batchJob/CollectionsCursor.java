package com.tridium.batchJob;

import javax.baja.collection.BICollection;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;

/**
  * Extends a Cursor to range through the contents of an array of BICollections.
  * 
  * @see BICollection
  * 
  */
public class CollectionsCursor 
  implements Cursor
{
  public CollectionsCursor(BICollection[] collections)
  {
    this(collections, null);
  }
  
  public CollectionsCursor(BICollection[] collections, Context cx)
  { 
    this.cx = cx;
    this.collections = collections;
    // ix starts at -1 so the first call to next() moves to collection 0.
    this.ix = -1;
  }

  public Context getContext() 
  { 
    return cx; 
  }

  /**
   * Loops so that empty collections are skipped without returning. It returns false once the last
   * collection's cursor runs out, and at once for an empty array.
   */
  public boolean next()
  {
    while(true)
    {
      if(innerCursor == null)
      {
        if (ix < collections.length - 1)
        {
          ix++;
          innerCursor = collections[ix].cursor();
        }
        else return false;
      }
      else
      {
        if (innerCursor.next()) return true;
        else innerCursor = null;
      }
    }
  }

  public boolean nextComponent()
  {
    return next(BComponent.class);
  } 

  /**
   * Elements that are not instances of c are used up while searching and cannot be revisited.
   */
  public boolean next(Class c)
  {
    while(next())
    {
      if(c.isAssignableFrom(get().getClass()))
        return true;
    }
      
    return false;
  }
  
  /**
   * Only valid after next() has returned true; before that, or after it returns false, innerCursor
   * is null.
   */
  public BObject get()
  {
    return innerCursor.get();
  }

  protected BICollection[] collections;
  
  /**
    * The inner cursor for the current collection.  set to null when we should move to the next one.
    */
  protected Cursor innerCursor = null;
  
  /**
    * The current index into the collection we are iterating.
    */
  protected int ix;
  
  protected Context cx;
  
}
