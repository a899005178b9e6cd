/*
 * A step factory whose only stage type is the base BJobStage, so it counts as valid for any stage,
 * and whose makeStep ignores every argument and returns a new BBlockingStep.
 */
package javax.baja.batchJob.ui;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStage;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A driver's step factory for stages of every kind. */
public class BTestAnyStepFactory
  extends BJobStepFactory
{
  public static final BTestAnyStepFactory INSTANCE = new BTestAnyStepFactory();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestAnyStepFactory.class);

  /**
   * The base stage type here is what lets BJobStepFactoryTest find this factory valid for a
   * BNetworkJobStage.
   */
  public Type[] getStageTypes() { return new Type[] { BJobStage.TYPE }; }

  public String getDescription(Context cx) { return "Adds a step to any stage"; }

  public BJobStep makeStep(BWidget parent, BBatchJob batchJob, BObject target, BObject component, Context cx) { return new BBlockingStep(); }
}
