package javax.baja.batchJob.driver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.job.JobCancelException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device step, as a driver holds one, that logs the device and then waits until the test lets it
 * go, the job or the device is canceled, or 20 s have passed. Only devices whose name starts with
 * the prefix given to reset wait; the others pass at once.
 */
public class BBlockingStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBlockingStep.class);

  /** One permit per device that entered doRun. */
  public static final Semaphore entered = new Semaphore(0);
  /** The steps wait for a permit here; release(n) lets n devices through. */
  public static final Gate gate = new Gate();

  private static volatile String prefix = "";
  private static volatile boolean open;

  /** Empties both semaphores and closes the gate; every device waits. */
  public static void reset() { reset(""); }

  /** Empties both semaphores and closes the gate; only devices named prefix... wait. */
  public static void reset(String devicePrefix)
  {
    entered.drainPermits();
    gate.drainPermits();
    open = false;
    prefix = devicePrefix;
  }

  /** Lets every device through until the next reset. */
  public static void open() { open = true; }

  /** Adds a blocking step to the prototype's "devices" stage and returns the prototype. */
  public static <P extends BBatchJobPrototype> P addTo(P p)
  {
    ((BForEachDeviceStage)p.getJobPrototype().getStage("devices")).addStep(new BBlockingStep());
    return p;
  }

  /** Waits (bounded) until a device has entered doRun. */
  public static boolean awaitEntered()
    throws InterruptedException
  {
    return entered.tryAcquire(10, TimeUnit.SECONDS);
  }

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    try
    {
      if (!d.getName().startsWith(prefix)) return;
      details.message("batchJobExample", "ExampleStep.visited", d.getName());
      entered.release();
      try { for (int n = 0; n < 800 && !open && !gate.tryAcquire(25, TimeUnit.MILLISECONDS); n++) checkCanceled(d); }
      catch (JobCancelException e) { gate.useUp(); throw e; }
    }
    finally
    {
      // step logs are named by their start millisecond: the next details must start later
      while (System.currentTimeMillis() <= details.getStartTime().getMillis()) Thread.yield();
    }
  }

  /** A device that a cancel stops uses up the permit meant for it, so that permit lets no other device through. */
  public static final class Gate
    extends Semaphore
  {
    Gate() { super(0); }
    void useUp() { reducePermits(1); }
  }
}
