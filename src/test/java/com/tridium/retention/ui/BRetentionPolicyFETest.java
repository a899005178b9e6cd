/*
 * Tests the general retention policy field editor. The menu of policy types it offers depends on
 * the context facets or on the editor's retainable and domain types. Choosing a type swaps in that
 * type's inner editor, and edits made there flow out as modified events and into the saved value.
 * The helpers walk the widget tree to find inner editors, labels and the one button that has a
 * menu controller.
 */
package com.tridium.retention.ui;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.retention.BKeepNExecutionsRetentionPolicyFE;
import com.tridium.workbench.fieldeditors.BIntegerFE;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import java.util.ArrayList;
import java.util.List;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.retention.BKeepNExecutionsRetentionPolicy;
import javax.baja.retention.BPermanentRetentionPolicy;
import javax.baja.retention.BTimeSinceLastModified;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.workbench.BWbPlugin;

import org.junit.Test;

public class BRetentionPolicyFETest
{
  /** The facets of a prototype's retentionPolicy slot: retainable batch jobs, prototype domain. */
  static final Context PROTOTYPE = BBatchJobPrototype.retentionPolicy.getFacets();

  /**
   * Collects matches in depth-first pre-order, with w ahead of its descendants.
   */
  static <T> List<T> findAll(BWidget w, Class<T> cls)
  {
    List<T> found = new ArrayList<>();
    if (cls.isInstance(w)) found.add(cls.cast(w));
    for (BWidget k : (BWidget[])w.getChildren(BWidget.class)) found.addAll(findAll(k, cls));
    return found;
  }

  /**
   * Returns the first match in the same pre-order, or null when nothing matches.
   */
  static <T> T find(BWidget w, Class<T> cls)
  {
    List<T> found = findAll(w, cls);
    return found.isEmpty() ? null : found.get(0);
  }

  /** The commands of the policy-type menu button. */
  static Command[] menu(BRetentionPolicyFE fe)
  {
    // Takes the first button that has a menu controller as the policy-type button and returns null
    // if there is none.
    for (BAbstractButton b : findAll(fe, BAbstractButton.class))
      if (b.getMenuController() != null) return b.getMenuController().getMenu(b).getCommands();
    return null;
  }

  /**
   * Loads the permanent default under cx so the menu is built for that context. The labels are
   * sorted so the result does not hang on menu order, then joined by spaces.
   */
  static String menuLabels(BRetentionPolicyFE fe, Context cx)
  {
    fe.loadValue(BPermanentRetentionPolicy.DEFAULT, cx);
    List<String> s = new ArrayList<>();
    for (Command c : menu(fe)) s.add(c.getLabel());
    java.util.Collections.sort(s);
    return String.join(" ", s);
  }

  static void choose(BRetentionPolicyFE fe, String label)
  {
    // Invokes every command whose label matches, not only the first.
    for (Command c : menu(fe)) if (c.getLabel().equals(label)) c.invoke();
  }

  @Test
  public void menuListsPoliciesMatchingDomainElseRetainableType()
  {
    // Under the prototype facets all three policy types are offered.
    assertEquals("KeepNExecutionsRetentionPolicy PermanentRetentionPolicy TimeSinceLastModified",
      menuLabels(new BRetentionPolicyFE(), PROTOTYPE));
    // With batch jobs as the retainable type and plain components as the domain, keep-N drops out;
    // with neither type nor facets, only the permanent policy is left.
    BRetentionPolicyFE fe = new BRetentionPolicyFE(BBatchJob.TYPE);
    fe.setDomainType(BComponent.TYPE);
    assertEquals("PermanentRetentionPolicy TimeSinceLastModified", menuLabels(fe, null));
    assertEquals("PermanentRetentionPolicy", menuLabels(new BRetentionPolicyFE(), null));
  }

  @Test
  public void policyTypeChangeSwapsInnerEditorAndSavesIt()
    throws Exception
  {
    BRetentionPolicyFE fe = new BRetentionPolicyFE();
    fe.loadValue(BPermanentRetentionPolicy.DEFAULT, PROTOTYPE);
    BPermanentRetentionPolicyFE permanent = find(fe, BPermanentRetentionPolicyFE.class);
    assertEquals("PermanentRetentionPolicy", find(permanent, BLabel.class).getText());
    // Saving with no edit gives back the same DEFAULT instance, not a copy.
    assertSame(BPermanentRetentionPolicy.DEFAULT, fe.saveValue(null));
    int[] events = new int[1];
    // Counts pluginModified events fired on the outer editor.
    fe.subscribe(e -> { if (e.getSlot() == BWbPlugin.pluginModified) events[0]++; }, 1);

    // Choosing another type fires one modified event, marks the editor modified and removes the
    // permanent editor from the tree.
    choose(fe, "KeepNExecutionsRetentionPolicy");
    assertTrue(fe.isModified());
    assertEquals(1, events[0]);
    assertNull(find(fe, BPermanentRetentionPolicyFE.class));
    // An edit inside the inner editor surfaces as a second modified event on the outer editor.
    find(find(fe, BKeepNExecutionsRetentionPolicyFE.class), BIntegerFE.class).setValue(BInteger.make(5));
    assertEquals(2, events[0]);
    BKeepNExecutionsRetentionPolicy saved = (BKeepNExecutionsRetentionPolicy)fe.saveValue(null);
    assertEquals(5, saved.getNumberToRetain());

    // Choosing the type already shown leaves the editor reported as unmodified.
    choose(fe, "KeepNExecutionsRetentionPolicy");
    assertFalse(fe.isModified());
  }

  @Test
  public void timeSinceLastModifiedLoadsEditsAndSaves()
    throws Exception
  {
    BRetentionPolicyFE fe = new BRetentionPolicyFE();
    // 48 hours loads into the relative-time editor of the time-since-last-modified editor without
    // marking anything modified.
    fe.loadValue(new BTimeSinceLastModified(BRelTime.makeHours(48)), PROTOTYPE);
    BRelTimeFE period = find(find(fe, BTimeSinceLastModifiedFE.class), BRelTimeFE.class);
    assertEquals(BRelTime.makeHours(48), period.getCurrentValue());
    assertFalse(fe.isModified());
    period.setValue(BRelTime.makeHours(72));
    assertTrue(fe.isModified());
    // The saved policy equals a new 72-hour policy by value.
    assertEquals(new BTimeSinceLastModified(BRelTime.makeHours(72)), fe.saveValue(null));
  }
}
