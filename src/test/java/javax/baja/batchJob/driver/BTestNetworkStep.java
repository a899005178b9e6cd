package javax.baja.batchJob.driver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A network step, as a driver holds one: logs the devices it gets and fails when one is named
 * "fail...". While held is set, each run first waits (at most 10 s) for a permit of release.
 */
public class BTestNetworkStep
  extends BNetworkJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestNetworkStep.class);

  public static volatile boolean held;
  public static final Semaphore release = new Semaphore(0);

  protected void doRun(BBatchJobService svc, BNetworkStepDetails details, BDeviceNetwork network, BDevice[] devices, DeviceNetworkJobOp op)
    throws Exception
  {
    if (held) release.tryAcquire(10, TimeUnit.SECONDS);
    for (int i = 0; i < devices.length; i++)
    {
      details.message("batchJobExample", "ExampleStep.visited", devices[i].getName());
      if (devices[i].getName().startsWith("fail")) throw new Exception("network step failed");
    }
    // step logs are named by their start millisecond: the next details must start later
    while (System.currentTimeMillis() <= details.getStartTime().getMillis()) Thread.yield();
  }
}
