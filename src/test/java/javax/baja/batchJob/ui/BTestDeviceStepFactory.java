/*
 * A step factory whose single stage type is BForEachDeviceStage, so BJobStepFactoryTest expects it
 * to refuse a BNetworkJobStage, and whose makeStep builds a BExampleStep.
 */
package javax.baja.batchJob.ui;

import example.BExampleStep;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/** A driver's step factory for for-each-device stages. */
public class BTestDeviceStepFactory
  extends BJobStepFactory
{
  public static final BTestDeviceStepFactory INSTANCE = new BTestDeviceStepFactory();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestDeviceStepFactory.class);

  public Type[] getStageTypes() { return new Type[] { BForEachDeviceStage.TYPE }; }

  public String getDescription(Context cx) { return "Adds a step that visits each device"; }

  /**
   * Ignores every argument and returns a new step on each call; the factory test checks the result
   * with instanceof.
   */
  public BJobStep makeStep(BWidget parent, BBatchJob batchJob, BObject target, BObject component, Context cx) { return new BExampleStep(); }
}
