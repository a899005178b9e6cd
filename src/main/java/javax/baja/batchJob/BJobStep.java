package javax.baja.batchJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * A single unit of work inside a job stage. Subclasses supply the owning job and stage and the
 * details of the step.
 */
public abstract class BJobStep
  extends BComponent
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "factoryType"

  /**
   * Slot for the <code>factoryType</code> property.
   * @see javax.baja.batchJob.BJobStep#getFactoryType
   * @see javax.baja.batchJob.BJobStep#setFactoryType
   */
  public static final Property factoryType = newProperty(1, BTypeSpec.NULL, null);

  /**
   * Get the <code>factoryType</code> property.
   * @see javax.baja.batchJob.BJobStep#factoryType
   */
  public BTypeSpec getFactoryType() { return (BTypeSpec)get(factoryType); }

  /**
   * Set the <code>factoryType</code> property.
   * @see javax.baja.batchJob.BJobStep#factoryType
   */
  public void setFactoryType(BTypeSpec v) { set(factoryType, v, null); }

  //endregion Property "factoryType"

//region Type
  
  /**
   * Get the <code>Type</code> instance associated with this class.
   */
  public Type getType() { return TYPE; }
  /** The <code>Type</code> instance associated with this class */
  public static final Type TYPE = Sys.loadType(BJobStep.class);

//endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public abstract BBatchJob getJob();

  public abstract BJobStage getStage();

  /**
   * Called for each step when the job completes. Default does nothing.
   */
  public void jobComplete(BatchJobOp jobOp) {}

  public abstract BJobStepDetails[] getJobStepDetails();

  /**
   * Called with the finished details of this step. Default does nothing.
   */
  public void stepComplete(BJobStepDetails stepDetails, BatchJobOp jobOp) {}
}
