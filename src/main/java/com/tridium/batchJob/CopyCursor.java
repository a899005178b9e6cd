/*
 * Wraps another Cursor and passes every navigation call straight through, changing only get(): a
 * current value that is a BValue comes back as a new copy made with the chosen CopyHints, while
 * any other BObject is returned as is.
 */
package com.tridium.batchJob;

import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.CopyHints;
import javax.baja.sys.Cursor;

/**
  * A Cursor that returns a copy of every value that its wrapped 
  * Cursor returns.
  */
public class CopyCursor 
  implements Cursor
{
  public CopyCursor(Cursor cursor)
  {
    this(cursor, copyHintsDefault);
  }
  
  public CopyCursor(Cursor cursor, boolean exact)
  {
    this(cursor, exact ? copyHintsExact : copyHintsDefault);
  }
  
  public CopyCursor(Cursor cursor, CopyHints hints)
  { 
    this.cursor = cursor;
    this.hints = hints;
  }

  public CopyHints getCopyHints()
  {
    return hints;
  }

  public Context getContext() 
  { 
    return cursor.getContext(); 
  }

  public boolean next()
  {
    return cursor.next();
  }

  public boolean nextComponent()
  {
    return cursor.nextComponent();
  } 

  public boolean next(Class clazz)
  {
    return cursor.next(clazz);
  }
  
  public BObject get()
  {
    BObject result = cursor.get();
    
    // Each call makes a fresh copy, so two get() calls at the same position return distinct
    // objects.
    if(result instanceof BValue)
      return ((BValue)result).newCopy(hints);
    
    return result;
  }
  
  private Cursor cursor;
  private CopyHints hints;
  
  protected static CopyHints copyHintsDefault = new CopyHints();
  protected static CopyHints copyHintsExact = new CopyHints();
  
  /**
   * The boolean constructor chooses between these two shared hint objects, which differ only in
   * defaultOnClone.
   */
  static
  {
    copyHintsDefault.defaultOnClone = true;
    copyHintsExact.defaultOnClone = false;
  }
}
