package javax.baja.batchJob.driver;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStage;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.job.JobCancelException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * BNetworkJobStep forms the base for network job steps.
 *
 */
public abstract class BNetworkJobStep
    extends BJobStep
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkJobStep.class);

  /**
   * Hook for subclasses to prepare before the job step operation is performed.
   * The default implementation does nothing.
   *
   * @param container the object to prepare the step with.
   *
   * @throws Exception if there is a problem.
   */
  public void prepareStep(BObject container)
    throws Exception
  {
  }

  /**
   * Create the information that will be exposed to the client as a {@link BNetworkStepDetails}.
   * This method adds a step details as a property with the name <i>details</i>,
   * a hidden <i>sub</i> property (does not show up as a property).
   *
   * @param devices the devices to be processed by the step;
   * this is the same array that will be passed to the
   * {@link #run(BBatchJobService,BDeviceNetwork,BDevice[],DeviceNetworkJobOp)}
   * method.
   */
  protected BNetworkStepDetails makeDetails(BDevice[]devices)
  {
    // Each run adds a new hidden details property, and getJobStepDetails returns all of them. The
    // devices array is passed on unchanged to the details constructor, which requires it to be
    // non-null.
    BNetworkStepDetails details = new BNetworkStepDetails(this, devices);
    add("details?", details, 4);
    return details;
  }

  /**
   * Return a list of all the {@link BJobStepDetails} property objects.
   */
  public BJobStepDetails[] getJobStepDetails()
  {
    // Collects every BJobStepDetails property in slot order. The result is an empty array when the
    // step has none.
    Array stepDetails = new Array(BJobStepDetails.class);
    for(SlotCursor c = getProperties(); c.next(BJobStepDetails.class);)
      stepDetails.add(c.get());
    return (BJobStepDetails[])stepDetails.trim();
  }

  /**
   * Run the step.  Subclasses perform the actual work by overriding #doRun.
   * <p>
   * This method creates the step details, calls #doRun and then updates
   * the state based on what happened (success, canceled or failed).
   *
   * @param batchJobService the batch job service.
   * @param network the network used with this step.
   * @param devices the list of devices to process with this step.
   * @param op the parent batch job operation.
   *
   * @return null or a BNetworkStepDetails that describes what
   * was done. A problem executing the step causes the step
   * to be considered as failed.
   */
  public final BNetworkStepDetails run(BBatchJobService batchJobService,
                                       BDeviceNetwork network,
                                       BDevice[]devices,
                                       DeviceNetworkJobOp op)
  {
    // Stays null if makeDetails throws, which is why both catch blocks check it. In that case run
    // returns null.
    BNetworkStepDetails details = null;
    try
    {
      details = makeDetails(devices);

      // Checking before doRun means a cancel that came in before the step started skips the work
      // entirely.
      checkCanceled();
      doRun(batchJobService, details, network, devices, op);

      checkCanceled();
      // Success is set only if doRun left the state running, so a failed or other state that doRun
      // set itself is kept.
      if (details.getState().isRunning()) details.success();
    }
    catch(JobCancelException e)
    {
      // This catch must stay ahead of the Throwable catch, or cancellation would be recorded as a
      // failure.
      if (details != null) details.canceled();
    }
    catch(Throwable t)
    {
      // Catches Errors too, so run never throws. Every problem ends up as a failed state on the
      // details.
      if (details != null) details.failed(t);
    }

    return details;
  }

  /**
   * Initialization hook for subclasses. The default implementation does nothing.
   *
   * @param batchJobService the batch job service.
   * @param op the parent batch job operation.
   *
   * @throws Exception if there is a problem.
   */
  protected void doInit(BBatchJobService batchJobService, DeviceNetworkJobOp op)
    throws Exception
  {
  }

  /**
   * Run the job execution for the given job step on the specified set of devices.
   * The job step performs any actions required on the entire set of devices.
   *
   * @param batchJobService the batch job service.
   * @param details the details of this step execution.
   * @param network the network to execute the job on.
   * @param devices the devices to perform the job on.
   * @param op the parent batch job operation.
   */
  protected abstract void doRun(BBatchJobService batchJobService,
                                BNetworkStepDetails details,
                                BDeviceNetwork network,
                                BDevice[]devices,
                                DeviceNetworkJobOp op)
    throws Exception;

  /**
   * Callback when the job is completed.
   * @param op the parent batch job operation.
   */
  public void jobComplete(DeviceNetworkJobOp op)
  {
  }

  /**
   * Check to see if this step can be combined with the specified step.
   *
   * @return true if it can, otherwise false.
   */
  public boolean canCombine(BNetworkJobStep step)
  {
    // The default never combines, so combine is reached only for subclasses that return true here.
    return false;
  }

  /**
   * Combine the specified steps into a step to be executed just once.
   * The default implementation throws an IllegalStateException.
   *
   * @param step the step to combine.
   */
  public void combine(BNetworkJobStep step)
  {
    // Subclasses that return true from canCombine must override this.
    throw new IllegalStateException();
  }

  /**
   * Return true if this job has been canceled.
   */
  public boolean isCanceled()
  {
    return getJob().isCanceled();
  }

  public BBatchJob getJob() { return getStage().getJob(); }

  /**
   * Get the stage which contains this step.
   */
  public BJobStage getStage()
  {
    // Walks up the parents to the nearest stage. Returns null when the step is not under a stage.
    BComplex c = getParent();
    while(c != null && !(c instanceof BJobStage))
      c = c.getParent();
    return (BJobStage)c;
  }

  public BNetworkJobStage getNetworkJobStage()
  {
    // Throws ClassCastException if the enclosing stage is not a BNetworkJobStage.
    return (BNetworkJobStage)getStage();
  }

  /**
   * run treats a JobCancelException thrown from here as cancellation, not failure.
   */
  protected void checkCanceled() { getNetworkJobStage().checkCanceled(); }
}
