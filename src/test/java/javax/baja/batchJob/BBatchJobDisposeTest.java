/*
 * Runs an example job over a and b, then disposes it by start time in three ways. It disposes the
 * job while it is mounted, after removing it from the job service, and after also deleting its log
 * file. Each way must remove the summary, the step summaries and both kinds of log file, and fire
 * a single jobDisposed event with the job's start time. The last test checks that dispose throws
 * while a step is running and again once the station has stopped.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import example.BExampleStep;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.file.BIFile;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Subscriber;
import javax.baja.sys.Sys;

import org.junit.Test;

public class BBatchJobDisposeTest
  extends StationFixture
{
  /**
   * Start times carried by jobDisposed events on the service, in firing order.
   */
  private final List<BAbsTime> disposed = new ArrayList<BAbsTime>();

  /** Boots, follows jobDisposed and runs one example job over a and b to its summary. */
  private BBatchJob runJob()
    throws Exception
  {
    boot(true, "a", "b");
    service.subscribe(new Subscriber()
    {
      public void event(BComponentEvent e)
      {
        if (e.getId() == BComponentEvent.TOPIC_FIRED && e.getSlotName().equals("jobDisposed")) disposed.add((BAbsTime)e.getValue());
      }
    }, 1);
    // One job log (.bjl) and one step log per device (.bjsl) exist before any dispose.
    BBatchJob job = awaitSummary(prototype("a", "b").submit());
    assertEquals(1, logs(".bjl"));
    assertEquals(2, logs(".bjsl"));
    return job;
  }

  private long logs(String ext)
    throws Exception
  {
    File dir = new File(home.getRoot(), "batchJob/logs");
    if (!dir.exists()) return 0;
    // Walks the log directory recursively and counts paths ending in the extension; a missing
    // directory counts as zero.
    try (Stream<Path> s = Files.walk(dir.toPath())) { return s.filter(p -> p.toString().endsWith(ext)).count(); }
  }

  private void assertAllDisposed(BBatchJob job)
    throws Exception
  {
    assertNull(summary(job));
    // next() returning false means no step summary of the example step type is left.
    assertFalse(service.getJobQueryManager().listStepSummaries(BExampleStep.TYPE, service).next());
    assertEquals(0, logs(".bjl") + logs(".bjsl"));
    assertEquals(1, disposed.size());
    assertEquals(job.getStartTime(), disposed.get(0));
  }

  private BJobService jobService() { return (BJobService)Sys.getService(BJobService.TYPE); }

  @Test
  public void disposeJobOfAMountedJob()
    throws Exception
  {
    BBatchJob job = runJob();
    // Disposing a mounted job also removes it from the job service.
    service.disposeJob(job.getStartTime());
    assertEquals(0, jobService().getJobs().length);
    assertAllDisposed(job);
  }

  @Test
  public void disposeJobOfAnUnmountedJobGoesThroughItsLogFile()
    throws Exception
  {
    BBatchJob job = runJob();
    jobService().remove(job);
    service.disposeJob(job.getStartTime());
    assertAllDisposed(job);
  }

  @Test
  public void disposeJobWithoutJobOrJobLogDisposesSummariesOneByOne()
    throws Exception
  {
    BBatchJob job = runJob();
    jobService().remove(job);
    ((BIFile)job.getLogFile()).delete();
    service.disposeJob(job.getStartTime());
    assertAllDisposed(job);
  }

  @Test
  public void disposeIsRefusedWhileRunningAndOutsideAStation()
    throws Exception
  {
    BBlockingStep.reset();
    boot(true, "a");
    BDeviceNetworkJob job = submitBlocking("a");
    assertTrue(BBlockingStep.awaitEntered());
    // The step is still held at the gate, so the job counts as running and dispose throws.
    try { job.dispose(); fail(); }
    catch (IllegalStateException e) { assertEquals("Cannot dispose while running", e.getMessage()); }
    BBlockingStep.gate.release();
    awaitSummary(job);
    // Once the station stops, dispose throws again with another message, and the finished job
    // keeps its success state.
    station.stop();
    try { job.dispose(); fail(); }
    catch (IllegalStateException e) { assertEquals("Cannot dispose outside of station vm", e.getMessage()); }
    assertEquals(BJobState.success, job.getJobState());
  }
}
