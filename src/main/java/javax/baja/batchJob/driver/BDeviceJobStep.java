/*
 * Runs one step of a batch job against one device at a time and records each run in a details
 * child under the step. Run is the fixed entry point: it makes the details, checks for
 * cancellation before and after the subclass's doRun, then settles the details as success,
 * canceled or failed. Cancellation is checked through the enclosing for-each-device stage, which
 * is found by walking up the parent chain.
 */
package javax.baja.batchJob.driver;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStage;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.job.JobCancelException;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * Device steps are steps that operate on a single device at a time.
 */
public abstract class BDeviceJobStep
  extends BJobStep
{
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceJobStep.class);

  public BDeviceJobStep()
  {
  }

  protected void doInit(BBatchJobService svc, DeviceNetworkJobOp op) throws Exception
  {
  }

  public void prepareStep(BObject target)
    throws Exception
  {

  }

  protected BDeviceStepDetails makeDetails(BDevice d)
  {
    BDeviceStepDetails details = new BDeviceStepDetails(d, this);
    // The details become a child slot named from the device's escaped display name, so
    // getJobStepDetails later finds them among this step's properties.
    add(SlotPath.escape(d.getDisplayName(null)), details, 4);
    return details;
  }

  public BJobStepDetails[] getJobStepDetails()
  {
    Array stepDetails = new Array(BJobStepDetails.class);
    SlotCursor c = getProperties();
    // Only property values that are BJobStepDetails are collected, and other slots are skipped.
    while(c.next(BJobStepDetails.class))
      stepDetails.add(c.get());
    return (BJobStepDetails[])stepDetails.trim();
  }

  public final BDeviceStepDetails run(BBatchJobService svc, BDevice d, DeviceNetworkJobOp op)
  {
    BDeviceStepDetails details = null;

    try
    {
      // If makeDetails throws, details stays null and run returns null with nothing recorded.
      details = makeDetails(d);

      checkCanceled(d);
      doRun(svc, details, d, op);
      checkCanceled(d);

      // doRun may already have settled the state, so success is applied only while it is still
      // running.
      if (details.getState().isRunning())
        details.success();
    }
    catch(JobCancelException ex)
    {
      if (details != null)
        details.canceled();
    }
    catch(Throwable ex)
    {
      if (details != null)
        details.failed(ex);
    }

    return details;
  }

  protected abstract void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception;

  public boolean canCombine(BDeviceJobStep other)
  {
    // By default steps never merge, so combine must only be called after canCombine returns true.
    return false;
  }

  public void combine(BDeviceJobStep other)
  {
    throw new IllegalStateException();
  }

  public boolean isCanceled()
  {
    return getJob().isCanceled();
  }

  public BBatchJob getJob()
  {
    return getStage().getJob();
  }

  public BJobStage getStage()
  {
    BComplex c = getParent();
    while(c != null && !(c instanceof BJobStage)) c = c.getParent();
    return (BJobStage)c;
  }

  public BForEachDeviceStage getForEachDeviceStage()
  {
    return (BForEachDeviceStage)getStage();
  }

  protected void checkCanceled(BDevice d)
  {
    // Cancellation is tracked per batch device id, so the device is first mapped to that id
    // through the network's agent.
    BNetworkBatchAgent agent = BNetworkBatchAgent.get(getForEachDeviceStage().getNetwork(), null);
    BSimple deviceID = agent.getBatchDeviceId(d);
    getForEachDeviceStage().checkCanceled(deviceID);
  }


}
