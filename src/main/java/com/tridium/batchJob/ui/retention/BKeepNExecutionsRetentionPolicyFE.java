/*
 * Edits a keep-N-executions retention policy with an integer editor for the number of executions
 * to keep and a checkbox for counting only successful ones. The constructor builds the widgets and
 * links each one's change event to setModified, so any edit marks this editor as modified.
 * doLoadValue copies the policy's two properties into the widgets. doSaveValue reads them back
 * into a newly built policy.
 */
package com.tridium.batchJob.ui.retention;

import com.tridium.platform.ui.util.LabelUtil;
import com.tridium.workbench.fieldeditors.BIntegerFE;

import javax.baja.batchJob.retention.BKeepNExecutionsRetentionPolicy;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * BKeepNExecutionsRetentionPolicyFE is a BWbFieldEditor for BKeepNExecutionsRetentionPolicy
 *
 */

public class BKeepNExecutionsRetentionPolicyFE extends BWbFieldEditor
{
  /**
   * Constructor.
   */
  public BKeepNExecutionsRetentionPolicyFE()
  {
    // The one-column outer grid stacks the labelled number row above the checkbox.
    BGridPane pane = new BGridPane(1);

    BGridPane inputPane = new BGridPane(2);
    LabelUtil.addLabelWidgetPair(inputPane, LexiconText.make(TYPE, "KeepNExecutionsRetentionPolicyFE.numberToRetain"),
                                 numberToRetainFE = new BIntegerFE());
    // Without this link, typing a new number would not flag this editor as modified.
    linkTo(numberToRetainFE, BIntegerFE.pluginModified, this.setModified);
    pane.add(null, inputPane);

    // The checkbox label comes from the batchJob lexicon, while the number label is keyed to this
    // type.
    pane.add(null, countOnlySuccessfulCheckBox = new BCheckBox(Lexicon.make("batchJob").getText("KeepNExecutionsRetentionPolicyFE.countOnlySuccessful")));
    linkTo(countOnlySuccessfulCheckBox, BCheckBox.actionPerformed, this.setModified);
    
    this.setContent(pane);
  }

  /**
   * Sets readonly on sub components
   * @param readonly
   */
  protected void doSetReadonly(final boolean readonly)
  {
    numberToRetainFE.setReadonly(readonly);
    // The checkbox has no readonly mode, so readonly is shown by disabling it.
    countOnlySuccessfulCheckBox.setEnabled(!readonly);
  }

  /**
   * Load the value onto the FE subcomponents
   * @param obj
   * @param cx
   */
  protected void doLoadValue(final BObject obj, final Context cx)
  {
    // The cast throws ClassCastException if any other type is loaded.
    BKeepNExecutionsRetentionPolicy rp = (BKeepNExecutionsRetentionPolicy)obj;
    // The primitive count is wrapped in a BInteger because the integer editor loads BObject
    // values.
    numberToRetainFE.loadValue(BInteger.make(rp.getNumberToRetain()), cx);
    countOnlySuccessfulCheckBox.setSelected(rp.getCountOnlySuccessful());
  }

  /**
   * Save the value of the FE components to the BKeepNExecutionsRetentionPolicy property
   * @param obj
   * @param cx
   * @return BKeepNExecutionsRetentionPolicy
   * @throws Exception
   */
  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    int numberToRetain = ((BInteger)numberToRetainFE.saveValue(cx)).getInt();
    boolean countOnlySuccessful = countOnlySuccessfulCheckBox.isSelected();

    // The passed-in obj is ignored, and a new policy is built from the widget state.
    return new BKeepNExecutionsRetentionPolicy(numberToRetain, countOnlySuccessful);
  }

  /**
   * Return the type for this Field Editor
   */
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BKeepNExecutionsRetentionPolicyFE.class);

  private BIntegerFE numberToRetainFE;
  private BCheckBox countOnlySuccessfulCheckBox;
}
