/*
 * Tests how the history query manager lists job and step summaries by type, by property value and
 * by expression, and that disposing a job drops its summaries from every listing. One job comes
 * from the example prototype over device "a". The other is a test job over "a" and "fail1", built
 * by BTestDeviceStep.job, and it fails on "fail1".
 */
package com.tridium.batchJob.history;

import static javax.baja.batchJob.driver.BTestDeviceStep.job;
import static org.junit.Assert.*;

import example.BExampleStep;

import java.util.ArrayList;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobQueryManager;
import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.StationFixture;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BIDeviceStepSummary;
import javax.baja.batchJob.driver.BTestDeviceStep;
import javax.baja.job.BJobState;
import javax.baja.query.util.Predicates;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;

import org.junit.Test;

public class BHistoryJobSummaryManagerTest
  extends StationFixture
{
  @Test
  public void listsByTypePropertyAndExpressionLeavingDisposedOut()
    throws Exception
  {
    boot(true, "a", "fail1");
    BBatchJobPrototype p = prototype("a");
    BBatchJob ok = awaitSummary(p.submit());
    BBatchJob failed = awaitSummary(service.submitJob(job(networkOrd(), ids("a", "fail1"), 1), null));
    BIJobQueryManager q = service.getJobQueryManager();

    assertEquals(2, list(q.listJobSummaries(BDeviceNetworkJob.TYPE, service)).size());
    // Filtering by jobState failed leaves only the second job.
    assertStarts(failed, q.listJobSummaries(BDeviceNetworkJob.TYPE, "jobState", BJobState.failed, service));
    // Matching prototypeOrd against the prototype's handle ord picks out the prototype's job only.
    assertStarts(ok, q.listJobSummaries(BDeviceNetworkJob.TYPE, Predicates.eq("prototypeOrd", p.getHandleOrd()), service));

    // both step types write to one history: each lists its own
    assertEquals(1, list(q.listStepSummaries(BExampleStep.TYPE, service)).size());
    // Only the test job's step for "fail1" matches, and that step failed.
    ArrayList steps = list(q.listStepSummaries(BTestDeviceStep.TYPE, "deviceId", BString.make("fail1"), service));
    assertEquals(1, steps.size());
    assertEquals(BJobState.failed, ((BIDeviceStepSummary)steps.get(0)).getStepState());
    // The expression filter finds the test job's one successful step, the one on device "a".
    steps = list(q.listStepSummaries(BTestDeviceStep.TYPE, Predicates.eq("stepState", BJobState.success), service));
    assertEquals(BString.make("a"), ((BIDeviceStepSummary)steps.get(0)).getDeviceId());
    assertEquals(1, steps.size());

    // getQueryManager maps a job summary or a step summary back to the manager that made it.
    assertTrue(BBatchJobService.getQueryManager((BIBatchJobSummary)list(q.listJobSummaries(BDeviceNetworkJob.TYPE, service)).get(0)) instanceof BHistoryJobSummaryManager);
    assertTrue(BBatchJobService.getQueryManager((BIJobStepSummary)steps.get(0)) instanceof BHistoryJobSummaryManager);

    // Every BTestDeviceStep summary came from the failed job, so none are listed after it is
    // disposed.
    failed.dispose();
    assertStarts(ok, q.listJobSummaries(BDeviceNetworkJob.TYPE, service));
    assertEquals(0, list(q.listStepSummaries(BTestDeviceStep.TYPE, service)).size());
  }

  /**
   * Drains the cursor into a list in cursor order.
   */
  private static ArrayList list(Cursor c)
  {
    ArrayList list = new ArrayList();
    while (c.next()) list.add(c.get());
    return list;
  }

  /** The cursor gives one job summary, of the given job. */
  private static void assertStarts(BBatchJob job, Cursor c)
  {
    ArrayList list = list(c);
    assertEquals(1, list.size());
    assertEquals(job.getStartTime(), ((BIBatchJobSummary)list.get(0)).getStartTime());
  }
}
