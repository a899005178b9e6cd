/*
 * Looks up jobs, logs and summaries by start time. While a job is mounted, find returns that very
 * instance. After it is removed from the job service, find loads a different instance with the
 * same start time and state, and an unmatched time gives null. The second test follows a step
 * summary from the query manager back to its step details and job. It then reads a newer record
 * into the old summary object to see which job it reports.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;

import example.BExampleStep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.history.BHistoryRecord;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;

import org.junit.Test;

public class BBatchJobFindTest
  extends StationFixture
{
  @Test
  public void findGivesTheMountedJobThenTheStoredOneAndTheirLogs()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(prototype("a").submit());
    BAbsTime start = job.getStartTime();
    assertSame(job, BBatchJob.findMounted(start, service));
    assertSame(job, BBatchJob.find(start, service));
    BBatchJobLogFile log = BBatchJobLogFile.find(start, service);
    // The service lookup and the local lookup resolve to the same file path.
    assertEquals(log.getFilePath().getBody(), BBatchJobLogFile.findLocal(start).getFilePath().getBody());
    BBatchJobStepLogFile stepLog = BBatchJobStepLogFile.find(job.getJobStepDetails()[0], service);
    assertEquals(BString.make("a"), ((BDeviceStepDetails)stepLog.getDetails()).getDeviceId());
    // The step log leads back to the same job log file.
    assertEquals(log.getFilePath().getBody(), stepLog.getJobLogFile().getFilePath().getBody());

    ((BJobService)Sys.getService(BJobService.TYPE)).remove(job);
    assertNull(BBatchJob.findMounted(start, service));
    BBatchJob stored = BBatchJob.find(start, service);
    assertNotSame(job, stored);
    assertEquals(start, stored.getStartTime());
    assertEquals(BJobState.success, stored.getJobState());
    // One millisecond later matches no job: find gives null and findLocal throws
    // UnresolvedException.
    BAbsTime other = BAbsTime.make(start.getMillis() + 1);
    assertNull(BBatchJob.find(other, service));
    try { BBatchJobLogFile.findLocal(other); fail(); } catch (UnresolvedException e) {}
  }

  @Test
  public void listedSummariesLeadBackToTheJobAndItsDetailsInTheirZone()
    throws Exception
  {
    boot(true, "a");
    BBatchJobPrototype p = prototype("a");
    BBatchJob job = run(p, "a");
    ((BJobService)Sys.getService(BJobService.TYPE)).remove(job);
    BIBatchJobSummary summary = summary(job);
    BBatchJob stored = summary.getJob(service);
    assertEquals(job.getStartTime(), stored.getStartTime());
    assertEquals(1, stored.getJobStepDetails().length);

    // Lists step summaries of the example step type whose jobStartTime equals this job's start
    // time.
    Cursor c = service.getJobQueryManager().listStepSummaries(BExampleStep.TYPE, "jobStartTime", job.getStartTime(), service);
    assertTrue(c.next());
    BIJobStepSummary step = (BIJobStepSummary)c.get();
    BDeviceStepDetails details = (BDeviceStepDetails)step.getStepDetails(service);
    assertEquals(BString.make("a"), details.getDeviceId());
    assertEquals(step.getStartTime(), details.getStartTime());
    assertEquals(stored.getStartTime(), step.getJob(service).getStartTime());
    // The job ran over a single device, so exactly one step summary matches.
    assertFalse(c.next());

    BBatchJob next = run(p, "a");
    c = service.getJobQueryManager().listStepSummaries(BExampleStep.TYPE, "jobStartTime", next.getStartTime(), service);
    assertTrue(c.next());
    // Writes the newer job's record to bytes and reads them into the earlier summary object, which
    // then reports the newer job.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ((BHistoryRecord)c.get()).write(new DataOutputStream(bytes));
    ((BHistoryRecord)step).read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    assertEquals("a record read again drops the job it held", next.getStartTime(), step.getJob(service).getStartTime());
  }
}
