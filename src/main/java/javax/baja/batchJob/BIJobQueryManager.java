package javax.baja.batchJob;

import javax.baja.query.BExpression;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInterface;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIJobQueryManager makes and lists the summaries of batch jobs and their steps.
 */
public interface BIJobQueryManager
  extends BInterface
{
  Type TYPE = Sys.loadType(BIJobQueryManager.class);

  /**
   * Make a summary of the job.
   */
  BIBatchJobSummary makeJobSummary(BBatchJob job);

  /**
   * Make a summary of the step details of the job started at jobStartTime.
   */
  BIJobStepSummary makeStepSummary(BJobStepDetails details, BAbsTime jobStartTime);

  /**
   * List the job summaries of a job type: a cursor on BIBatchJobSummary.
   */
  Cursor listJobSummaries(Type jobType, BObject context)
    throws Exception;

  Cursor listJobSummaries(Type jobType, String property, BSimple value, BObject context)
    throws Exception;

  Cursor listJobSummaries(Type jobType, BExpression expression, BObject context);

  /**
   * List the step summaries of a step type: a cursor on BIJobStepSummary.
   */
  Cursor listStepSummaries(Type stepType, BObject context)
    throws Exception;

  Cursor listStepSummaries(Type stepType, String property, BSimple value, BObject context)
    throws Exception;

  Cursor listStepSummaries(Type stepType, BExpression expression, BObject context);
}
