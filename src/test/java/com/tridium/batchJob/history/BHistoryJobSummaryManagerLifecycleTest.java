/*
 * Tests how the history summary manager keeps its records across a station's life: housekeeping
 * and purging of disposed jobs, replay of the job log files into fresh histories on restart, and
 * switching to or from another summary manager. Jobs run over device "a" with the example
 * prototype. Results are checked by scanning the "/test/DeviceNetworkJobHistoryRecord" and
 * "/test/DeviceStepHistoryRecord" histories and comparing the job start times found there.
 */
package com.tridium.batchJob.history;

import static org.junit.Assert.*;

import com.tridium.batchJob.BBatchJobHousekeepingJob;
import com.tridium.batchJob.driver.history.BDeviceNetworkJobHistoryRecord;

import example.BExamplePrototype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.StationFixture;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.HistoryDatabase;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;

import org.junit.Before;
import org.junit.Test;

public class BHistoryJobSummaryManagerLifecycleTest
  extends StationFixture
{
  /**
   * BTestSummaryManager keeps static state, which would otherwise carry over from one test to the
   * next.
   */
  @Before
  public void clear() { BTestSummaryManager.reset(); }

  /** Boots and runs n example jobs over device a, one after the other. */
  private BBatchJob[] runJobs(int n)
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = prototype("a");
    BBatchJob[] jobs = new BBatchJob[n];
    // Each submission waits for its summary before the next, so the jobs run in order and their
    // records appear in submission order.
    for (int i = 0; i < n; i++) jobs[i] = awaitSummary(p.submit());
    return jobs;
  }

  private static HistoryDatabase db() { return ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase(); }

  /** The job start times of the records kept in a history, in its order. */
  private static List<Long> jobTimes(String recordType)
  {
    List<Long> times = new ArrayList<Long>();
    for (Cursor c = db().resolveHistory(BHistoryId.make("/test/" + recordType)).scan(); c.next();)
    {
      BHistoryRecord r = (BHistoryRecord)c.get();
      // Step records are compared by their job's start time rather than their own timestamp, so
      // both histories line up with the same list of job times.
      times.add((r instanceof BJobStepHistoryRecord ? ((BJobStepHistoryRecord)r).getJobStartTime() : r.getTimestamp()).getMillis());
    }
    return times;
  }

  private static List<Long> times(BBatchJob... jobs)
  {
    List<Long> times = new ArrayList<Long>();
    for (int i = 0; i < jobs.length; i++) times.add(jobs[i].getStartTime().getMillis());
    return times;
  }

  /**
   * Waits up to about 5 s until no housekeeping job in the job service is incomplete, and returns
   * at once if there is none.
   */
  private static void awaitHousekeeping()
    throws Exception
  {
    for (int n = 0; n < 200; n++)
    {
      boolean done = true;
      BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
      for (int i = 0; i < jobs.length; i++)
        if (jobs[i] instanceof BBatchJobHousekeepingJob && !jobs[i].getJobState().isComplete()) done = false;
      if (done) return;
      Thread.sleep(25);
    }
    fail("housekeeping did not end");
  }

  @Test
  public void housekeepingClearsRecordsBeforeTheFirstNotDisposedAndKeepsEveryLaterOne()
    throws Exception
  {
    BBatchJob[] jobs = runJobs(3);
    // Jobs 0 and 2 are disposed; housekeeping clears only the records before job 1, the first job
    // not disposed, so job 2's records stay although it is disposed.
    service.disposeJob(jobs[0].getStartTime());
    service.disposeJob(jobs[2].getStartTime());
    service.performHousekeeping();
    awaitHousekeeping();
    assertEquals(times(jobs[1], jobs[2]), jobTimes("DeviceNetworkJobHistoryRecord"));
    assertEquals(times(jobs[1], jobs[2]), jobTimes("DeviceStepHistoryRecord"));
  }

  @Test
  public void purgeKeepsEveryRecordWhenAllAreDisposed()
    throws Exception
  {
    BBatchJob[] jobs = runJobs(2);
    service.disposeJob(jobs[0].getStartTime());
    service.disposeJob(jobs[1].getStartTime());
    // With every job disposed there is no job that is not disposed, so every record is kept.
    service.purgeDisposedHistory();
    awaitHousekeeping();
    assertEquals(times(jobs), jobTimes("DeviceNetworkJobHistoryRecord"));
    assertEquals(times(jobs), jobTimes("DeviceStepHistoryRecord"));
  }

  @Test
  public void restartReplaysTheLogFilesIntoFreshHistories()
    throws Exception
  {
    BBatchJob[] jobs = runJobs(2);
    List<Long> jobRecords = jobTimes("DeviceNetworkJobHistoryRecord");
    List<Long> stepRecords = jobTimes("DeviceStepHistoryRecord");
    assertEquals(times(jobs), jobRecords);
    station.stop();
    // Reboots from the same home root; the rebuilt histories must match the ones read before the
    // stop.
    boot(home.getRoot(), true, "a");
    assertEquals(jobRecords, jobTimes("DeviceNetworkJobHistoryRecord"));
    assertEquals(stepRecords, jobTimes("DeviceStepHistoryRecord"));
    BIBatchJobSummary s = summary(jobs[1]);
    assertEquals(jobs[1].getJobState(), s.getJobState());
    assertEquals(jobs[1].getEndTime(), s.getEndTime());
  }

  @Test
  public void changedSummaryManagerImportsTheOldSummariesRemovesTheOldManagerAndRecordsTheNewType()
    throws Exception
  {
    BBatchJob job = runJobs(1)[0];
    // The test manager holds this summary as the old manager's data, and the job and its history
    // records are then removed, so whatever appears after the restart must come from the import.
    BTestSummaryManager.held.add(summary(job));
    ((BJobService)Sys.getService(BJobService.TYPE)).remove(job);
    db().clearAllRecords(BHistoryId.make("/test/DeviceNetworkJobHistoryRecord"), null);
    db().clearAllRecords(BHistoryId.make("/test/DeviceStepHistoryRecord"), null);
    // The first type is the old manager and the second the new one.
    restartWithManagers(BTestSummaryManager.TYPE.getTypeSpec(), BHistoryJobSummaryManager.TYPE.getTypeSpec());
    assertEquals(times(job), jobTimes("DeviceNetworkJobHistoryRecord"));
    assertEquals(times(job), jobTimes("DeviceStepHistoryRecord"));
    assertEquals(job.getJobState(), summary(job).getJobState());
    assertTrue(BTestSummaryManager.removed);
    assertEquals(BHistoryJobSummaryManager.TYPE.getTypeSpec(), service.getInitialSummaryManagerType());
    // Bit 2 of the status stays clear here; a failed import sets it, as the last test shows.
    assertEquals(0, service.getStatus().getBits() & 2);
  }

  @Test
  public void changeAwayFromHistoriesPassesOverARecordTypeWithNoHistory()
    throws Exception
  {
    BBatchJob job = runJobs(1)[0];
    // Leaves a record type with no history, which the switch away from histories must pass over.
    db().deleteHistory(BHistoryId.make("/test/NetworkStepHistoryRecord"), null);
    restartWithManagers(BHistoryJobSummaryManager.TYPE.getTypeSpec(), BTestSummaryManager.TYPE.getTypeSpec());
    assertEquals(0, service.getStatus().getBits() & 2);
    assertEquals(1, BTestSummaryManager.held.size());
    assertEquals(job.getStartTime(), BTestSummaryManager.held.get(0).getStartTime());
    // The old manager's histories are removed once the import succeeds.
    assertFalse(db().exists(BHistoryId.make("/test/DeviceNetworkJobHistoryRecord")));
    assertFalse(db().exists(BHistoryId.make("/test/DeviceStepHistoryRecord")));
    assertEquals(BTestSummaryManager.TYPE.getTypeSpec(), service.getInitialSummaryManagerType());
  }

  @Test
  public void failedSummaryImportGivesConfigFailAndKeepsTheOldManager()
    throws Exception
  {
    boot(true);
    BDeviceNetworkJobHistoryRecord lost = new BDeviceNetworkJobHistoryRecord();
    lost.setStartTime(BAbsTime.make(1000));
    // A bare job record with start time 1000 is the old manager's only summary, and importing it
    // fails.
    BTestSummaryManager.held.add(lost);
    restartWithManagers(BTestSummaryManager.TYPE.getTypeSpec(), BHistoryJobSummaryManager.TYPE.getTypeSpec());
    // Status bit 2 is set and the fault cause named; the old manager is neither removed nor
    // replaced as the initial type.
    assertEquals(2, service.getStatus().getBits() & 2);
    assertEquals("Job summary import failed", service.getFaultCause());
    assertFalse(BTestSummaryManager.removed);
    assertEquals(BTestSummaryManager.TYPE.getTypeSpec(), service.getInitialSummaryManagerType());
  }
}
