package javax.baja.batchJob;

import javax.baja.job.BJobState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BIJobStepSummary summarises one step details of a batch job run.
 */
public interface BIJobStepSummary
  extends BInterface
{
  Type TYPE = Sys.loadType(BIJobStepSummary.class);

  /**
   * Update this summary from the step details.
   */
  void update(BJobStepDetails stepDetails);

  /**
   * Get the summarised step details, mounted or read back from their log file.
   */
  BJobStepDetails getStepDetails(BObject parentObj)
    throws Exception;

  /**
   * Get the job the step ran in.
   */
  BBatchJob getJob(BObject parentObj)
    throws Exception;

  BTypeSpec getStepType();

  String getStepDescription();

  BJobState getStepState();

  BAbsTime getStartTime();

  BAbsTime getLocalStartTime();

  BAbsTime getEndTime();

  BAbsTime getJobStartTime();
}
