package com.tridium.retention.ui;

import com.tridium.workbench.fieldeditors.BRelTimeFE;

import java.util.HashMap;

import javax.baja.retention.BTimeSinceLastModified;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BTimeSinceLastModifiedFE extends BWbFieldEditor
{
  public BTimeSinceLastModifiedFE()
  {
    BFlowPane outerPane = new BFlowPane(BHalign.left);

    outerPane.add(null, new BLabel(Lexicon.make("batchJob").getText("TimeSinceLastModifiedFE.label")));
    outerPane.add(null, retentionPeriodFE = new BRelTimeFE());
    // Edits to the period mark this editor modified.
    linkTo(retentionPeriodFE, BRelTimeFE.pluginModified, this.setModified);

    this.setContent(outerPane);
  }

  /**
   * Sets readonly on sub components
   * @param readonly
   */
  protected void doSetReadonly(final boolean readonly)
  {
    retentionPeriodFE.setReadonly(readonly);
  }

  /**
   * Load the value onto the FE subcomponents
   * @param obj
   * @param cx
   */
  protected void doLoadValue(final BObject obj, final Context cx)
  {
    BTimeSinceLastModified rp = (BTimeSinceLastModified)obj;
    // The shared relTimeFacets are used instead of cx, so the period always shows days and hides
    // seconds and milliseconds.
    retentionPeriodFE.loadValue(rp.getRetentionPeriod(), relTimeFacets);
  }

  /**
   * Save the value of the FE components to a BTimeSinceLastModified
   * @param obj
   * @param cx
   * @return BTimeSinceLastModified
   * @throws Exception
   */
  protected BObject doSaveValue(BObject obj, Context cx) throws Exception
  {
    BRelTime retentionPeriod = (BRelTime)retentionPeriodFE.saveValue(cx);

    // Builds a new policy from the edited period. The passed-in obj is never changed.
    return new BTimeSinceLastModified(retentionPeriod);
  }

  /**
   * Return the type for this Field Editor
   */
  public Type getType() { return TYPE; }

  private BRelTimeFE retentionPeriodFE;

  private static BFacets relTimeFacets;
  /**
   * The facets are built once and shared by every instance of this editor.
   */
  static
  {
    HashMap map = new HashMap();
    map.put("showDay", BBoolean.TRUE);
    map.put("showSeconds", BBoolean.FALSE);
    map.put("showMilliseconds", BBoolean.FALSE);
    relTimeFacets = BFacets.make(map);
  }

  public static final Type TYPE = Sys.loadType(BTimeSinceLastModifiedFE.class);

}
