/* Example driver code: a prototype whose job runs BExampleStep over the given devices of a network. */
package example;

import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Builds its job prototype only in the two-argument constructor; the no-argument constructor sets
 * nothing.
 */
public class BExamplePrototype
  extends BBatchJobPrototype
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExamplePrototype.class);

  public BExamplePrototype() {}

  public BExamplePrototype(BOrd networkOrd, BSimple[] deviceIds)
    throws Exception
  {
    // One stage, named "devices", that runs a single BExampleStep for each device of the job.
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    stage.addStep(new BExampleStep());
    // The job covers the network at networkOrd and only the device ids passed in.
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd, deviceIds);
    job.addStage(stage);
    // A step that throws, such as BExampleStep on a device whose name contains "fail", then
    // produces an alert.
    job.setAlertOnStepFailure(true);
    setJobPrototype(job);
  }
}
