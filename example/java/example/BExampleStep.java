/* Example driver code: a device step that logs a message for each device and fails for a device whose name contains "fail". */
package example;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BExampleStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExampleStep.class);

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    details.message("batchJobExample", "ExampleStep.visited", d.getName());
    // a real device takes a while to answer; step logs are keyed by their start millisecond
    Thread.sleep(10);
    if (d.getName().indexOf("fail") >= 0)
      throw new Exception("device " + d.getName() + " does not answer");
  }
}
