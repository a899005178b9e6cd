package javax.baja.batchJob.driver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A device step, as a driver holds one, that logs the device and then waits until the test releases it. */
public class BBlockingStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBlockingStep.class);

  /** One permit per device that entered doRun. */
  public static final Semaphore entered = new Semaphore(0);
  /** The steps wait for a permit here; release(n) lets n devices through. */
  public static final Semaphore gate = new Semaphore(0);

  public static void reset() { entered.drainPermits(); gate.drainPermits(); }

  /** Waits (bounded) until a device has entered doRun. */
  public static void awaitEntered() throws InterruptedException
  {
    if (!entered.tryAcquire(10, TimeUnit.SECONDS)) throw new IllegalStateException("step never ran");
  }

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    details.message("batchJobExample", "ExampleStep.visited", d.getName());
    entered.release();
    gate.tryAcquire(10, TimeUnit.SECONDS);
  }
}
