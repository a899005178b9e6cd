/*
 * Tests that a housekeeping request made while a housekeeping run is still active does not start a
 * second manager pass. The test summary manager releases a housekeeping permit for each pass and
 * then blocks at its gate, so the first job stays running while the test asks again, and a later
 * request after it ends housekeeps once more.
 */
package com.tridium.batchJob;

import static org.junit.Assert.*;

import com.tridium.batchJob.history.BTestSummaryManager;

import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.StationFixture;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;

import org.junit.Test;

public class BBatchJobHousekeepingJobTest
  extends StationFixture
{
  /**
   * Polls up to 200 times, 25 ms apart (about 5 s), for the job at index in the job service's list
   * to complete.
   */
  private static BJob awaitComplete(int index)
    throws Exception
  {
    for (int n = 0; n < 200; n++)
    {
      BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
      if (jobs.length > index && jobs[index].getJobState().isComplete()) return jobs[index];
      Thread.sleep(25);
    }
    throw new AssertionError("housekeeping job " + index + " did not end");
  }

  /** The service runs the test manager, whose housekeeping waits at its gate. */
  protected void beforeStart()
  {
    BTypeSpec manager = BTestSummaryManager.TYPE.getTypeSpec();
    service.setSummaryManagerType(manager);
    // Both types name the test manager, so the service runs it from the start.
    service.setInitialSummaryManagerType(manager);
  }

  @Test
  public void secondRunWhileOneIsActiveReturnsAtOnce()
    throws Exception
  {
    BTestSummaryManager.reset();
    boot(true);
    service.performHousekeeping();
    assertTrue(BTestSummaryManager.housekeeping.tryAcquire(10, TimeUnit.SECONDS));
    // The purge request finishes as job 1 while pass 0 is held; no housekeeping permit means no
    // second pass began.
    service.purgeDisposedHistory();
    assertEquals(BJobState.success, awaitComplete(1).getJobState());
    assertEquals(0, BTestSummaryManager.housekeeping.availablePermits());
    BTestSummaryManager.gate.release();
    assertEquals(BJobState.success, awaitComplete(0).getJobState());

    service.performHousekeeping();
    assertTrue("a run after the active one ended housekeeps again", BTestSummaryManager.housekeeping.tryAcquire(10, TimeUnit.SECONDS));
    BTestSummaryManager.gate.release();
    awaitComplete(2);
  }
}
