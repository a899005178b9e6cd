package javax.baja.batchJob.driver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A device step that keeps its job running on a device named "wait..." until the test releases it. */
public class BWaitStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWaitStep.class);

  /** Adds a wait step to the prototype's "devices" stage and returns the prototype. */
  public static <P extends BBatchJobPrototype> P addTo(P p)
  {
    ((BForEachDeviceStage)p.getJobPrototype().getStage("devices")).addStep(new BWaitStep());
    return p;
  }

  /** Waits (bounded) until a job is held in this step. */
  public static boolean awaitEntered()
    throws InterruptedException
  {
    return entered.tryAcquire(10, TimeUnit.SECONDS);
  }

  public static void release() { release.release(); }

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    if (!d.getName().startsWith("wait")) return;
    entered.release();
    release.acquire();
  }

  private static final Semaphore entered = new Semaphore(0);
  private static final Semaphore release = new Semaphore(0);
}
