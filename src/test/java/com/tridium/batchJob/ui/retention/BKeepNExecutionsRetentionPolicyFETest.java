/*
 * Checks the field editor made for a keep-N-executions policy. It loads the count into an integer
 * editor and the only-successful flag into a check box, and marks itself modified on an edit to
 * either. Reloading clears that mark. Saving builds a policy from the edited values, and the
 * loaded policy keeps its own flag.
 */
package com.tridium.batchJob.ui.retention;

import static org.junit.Assert.*;

import com.tridium.workbench.fieldeditors.BIntegerFE;

import javax.baja.batchJob.retention.BKeepNExecutionsRetentionPolicy;
import javax.baja.sys.BInteger;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

import org.junit.Test;

public class BKeepNExecutionsRetentionPolicyFETest
{
  /**
   * Depth-first search that checks w itself before its children and returns the first widget of
   * the class, or null when there is none.
   */
  static <T> T find(BWidget w, Class<T> cls)
  {
    if (cls.isInstance(w)) return cls.cast(w);
    for (BWidget k : (BWidget[])w.getChildren(BWidget.class))
      if (find(k, cls) != null) return find(k, cls);
    return null;
  }

  @Test
  public void loadsEditsMarkModifiedAndSaves()
    throws Exception
  {
    BKeepNExecutionsRetentionPolicy policy = new BKeepNExecutionsRetentionPolicy(3, false);
    BWbFieldEditor fe = BWbFieldEditor.makeFor(policy);
    assertTrue(fe instanceof BKeepNExecutionsRetentionPolicyFE);
    // Loading fills the inner widgets: the count editor gets 3 and the box is left unselected.
    fe.loadValue(policy, null);
    BIntegerFE count = find(fe, BIntegerFE.class);
    BCheckBox onlySuccessful = find(fe, BCheckBox.class);
    assertEquals(BInteger.make(3), count.getCurrentValue());
    assertFalse(onlySuccessful.isSelected());

    count.setValue(BInteger.make(7));
    assertTrue(fe.isModified());
    // Loading the policy again discards the pending edit and clears the modified mark.
    fe.loadValue(policy, null);
    assertFalse(fe.isModified());
    onlySuccessful.setSelected(true);
    // The action event is fired as a click would fire it, after which the editor reports modified.
    onlySuccessful.fire(BCheckBox.actionPerformed, null, null);
    assertTrue(fe.isModified());

    count.setValue(BInteger.make(7));
    // The saved value is a new policy (7, true), compared by value, while the policy that was
    // loaded still reads false.
    assertEquals(new BKeepNExecutionsRetentionPolicy(7, true), fe.saveValue(null));
    assertFalse(policy.getCountOnlySuccessful());
  }
}
