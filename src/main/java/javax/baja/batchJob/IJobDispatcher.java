package javax.baja.batchJob;

import javax.baja.job.BJob;
import javax.baja.sys.Context;

/**
 * IJobDispatcher runs the batch jobs submitted to it.
 */
public interface IJobDispatcher
{
  /**
   * Queue the job to run.
   */
  void dispatch(BJob job, Context cx);

  /**
   * Told when the job is canceled.
   */
  void cancel(BJob job, Context cx);
}
