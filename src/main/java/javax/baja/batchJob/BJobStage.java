package javax.baja.batchJob;

import javax.baja.job.BJobState;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

public abstract class BJobStage
  extends BComponent
{
  public BJobStage() {}

  public BJobStage(String jobStageName) 
  { 
    setStageName(jobStageName);
  }

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "stageName"

  /**
   * Slot for the <code>stageName</code> property.
   * @see javax.baja.batchJob.BJobStage#getStageName
   * @see javax.baja.batchJob.BJobStage#setStageName
   */
  public static final Property stageName = newProperty(1, "", null);

  /**
   * Get the <code>stageName</code> property.
   * @see javax.baja.batchJob.BJobStage#stageName
   */
  public String getStageName() { return getString(stageName); }

  /**
   * Set the <code>stageName</code> property.
   * @see javax.baja.batchJob.BJobStage#stageName
   */
  public void setStageName(String v) { setString(stageName, v, null); }

  //endregion Property "stageName"

  //region Property "stageState"

  /**
   * Slot for the <code>stageState</code> property.
   * @see javax.baja.batchJob.BJobStage#getStageState
   * @see javax.baja.batchJob.BJobStage#setStageState
   */
  public static final Property stageState = newProperty(1, BJobState.unknown, null);

  /**
   * Get the <code>stageState</code> property.
   * @see javax.baja.batchJob.BJobStage#stageState
   */
  public BJobState getStageState() { return (BJobState)get(stageState); }

  /**
   * Set the <code>stageState</code> property.
   * @see javax.baja.batchJob.BJobStage#stageState
   */
  public void setStageState(BJobState v) { set(stageState, v, null); }

  //endregion Property "stageState"

//region Type
  
  /**
   * Get the <code>Type</code> instance associated with this class.
   */
  public Type getType() { return TYPE; }
  /** The <code>Type</code> instance associated with this class */
  public static final Type TYPE = Sys.loadType(BJobStage.class);

//endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BBatchJob getJob()
  {
    // Walks up through any depth of ancestors. Returns null when the stage is not under a
    // BBatchJob.
    BComplex parent = getParent();
    while ((parent != null) && !(parent instanceof BBatchJob))
    {
      parent = parent.getParent();
    }
    return (BBatchJob)parent;
  }

  /**
   * Default does nothing. Subclasses override it to set up from the given component.
   */
  public void prepareStage(BObject container) throws Exception {}

  public abstract BJobState doRun(BBatchJobService batchJobService, BBatchJob job, BatchJobOp jobOp);

  public abstract BJobStep[] getAllSteps();

  /**
   * Flattens the details of all steps in step order, keeping each step's own order. Returns an
   * empty array when there are no steps.
   */
  public BJobStepDetails[] getJobStepDetails()
  {
    Array jobStepDetailsArray = new Array(BJobStepDetails.class);
    BJobStep[] stepList = getAllSteps();
    for (int i=0; i<stepList.length; i++)
    {
      BJobStepDetails[] stepDetails = stepList[i].getJobStepDetails();
      for (int j=0; j<stepDetails.length; j++) { jobStepDetailsArray.add(stepDetails[j]); }
    }
    return (BJobStepDetails[])jobStepDetailsArray.trim();
  }

  public abstract void addStep(BJobStep newStep);

  /**
   * Default does nothing. Subclasses may release stage resources here.
   */
  public void doDispose(Context cx)
  {
  }

  public abstract void removeAllSteps();
}
