package javax.baja.batchJob;

import javax.baja.job.BJobState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIBatchJobSummary summarises one batch job run.
 */
public interface BIBatchJobSummary
  extends BInterface
{
  Type TYPE = Sys.loadType(BIBatchJobSummary.class);

  /**
   * Update this summary from the job.
   */
  void updateJob(BBatchJob job);

  /**
   * Get the summarised job, mounted or read back from its log file.
   */
  BBatchJob getJob(BObject parentObj)
    throws Exception;

  BAbsTime getStartTime();

  BAbsTime getEndTime();

  BJobState getJobState();

  String getSubmitUser();
}
