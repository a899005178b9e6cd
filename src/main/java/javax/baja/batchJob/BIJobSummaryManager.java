package javax.baja.batchJob;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIJobSummaryManager stores the summaries of batch jobs and their steps in the station.
 */
public interface BIJobSummaryManager
  extends BIJobQueryManager
{
  Type TYPE = Sys.loadType(BIJobSummaryManager.class);

  /**
   * Called when the batch job service starts: null on success, else the reason it failed.
   */
  String batchJobServiceStarted();

  /**
   * Copy every job summary and its step summaries from another manager.
   */
  void importSummaries(BIJobSummaryManager fromManager)
    throws Exception;

  /**
   * Remove everything this manager stores.
   */
  void removeSummaryManager()
    throws Exception;

  /**
   * Get a cursor on every job summary stored.
   */
  Cursor getAllJobSummaries()
    throws Exception;

  /**
   * Drop the stored summaries no longer needed.
   */
  void performHousekeeping()
    throws Exception;

  void write(BIBatchJobSummary jobSummary)
    throws Exception;

  void write(BIJobStepSummary stepSummary)
    throws Exception;

  /**
   * Mark the job summary of the job started at jobStartTime disposed.
   */
  void disposeJobSummary(Type jobType, BAbsTime jobStartTime)
    throws Exception;

  /**
   * Mark the step summary started at startTime disposed.
   */
  void disposeStepSummary(Type stepType, BAbsTime startTime)
    throws Exception;
}
