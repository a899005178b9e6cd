/* Stand-in for the station framework: the field editor of a BInteger, holding the number being edited. */
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BIntegerFE extends BWbFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIntegerFE.class);

  /** The user enters a number: it is shown and the editor is modified. */
  public void setValue(BInteger value)
  {
    this.value = value;
    setModified();
  }

  protected void doLoadValue(BObject value, Context cx) { this.value = (BInteger)value; }

  protected BObject doSaveValue(BObject value, Context cx) { return this.value; }

  private BInteger value;
}
