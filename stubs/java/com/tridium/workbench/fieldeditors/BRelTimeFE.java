/* Stand-in for the station framework: the field editor of a BRelTime, holding the time being edited. */
package com.tridium.workbench.fieldeditors;

import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BRelTimeFE extends BWbFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTimeFE.class);

  /** The user enters a time: it is shown and the editor is modified. */
  public void setValue(BRelTime value)
  {
    this.value = value;
    setModified();
  }

  protected void doLoadValue(BObject value, Context cx) { this.value = (BRelTime)value; }

  protected BObject doSaveValue(BObject value, Context cx) { return this.value; }

  private BRelTime value;
}
