package javax.baja.batchJob.driver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A device step, as a driver holds one: logs the device, then waits for the gate, heeding cancels. */
public class BHoldStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHoldStep.class);

  /** Steps wait until this opens (at most 20 s). */
  public static volatile CountDownLatch gate = new CountDownLatch(0);

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    details.message("batchJobExample", "ExampleStep.visited", d.getName());
    for (int n = 0; n < 800 && !gate.await(25, TimeUnit.MILLISECONDS); n++) checkCanceled(d);
  }
}
