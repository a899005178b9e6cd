/*
 * Shows a permanent retention policy as a fixed label with nothing to edit.
 */
package com.tridium.retention.ui;

import javax.baja.retention.BPermanentRetentionPolicy;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BPermanentRetentionPolicyFE extends BWbFieldEditor
{
  public BPermanentRetentionPolicyFE()
  {
    // The label shows the policy type's display name, looked up with a null context.
    this.setContent(
      new BLabel(BPermanentRetentionPolicy.TYPE.getTypeInfo().getDisplayName(null)));
  }

  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    // Returns the loaded object unchanged, since there is no input to read.
    return obj;
  }

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BPermanentRetentionPolicyFE.class);

}
