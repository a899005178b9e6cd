/*
 * Runs a one-device job to its summary and checks which zone its times are shown in. A job read
 * back from its log file, and that job's step details, can take a display zone that a mounted job
 * refuses, while the getLocal times keep the zone the job ran in. Step summaries take the zone set
 * on their history's config.
 */
package javax.baja.batchJob;

import static javax.baja.batchJob.driver.BTestDeviceStep.job;
import static org.junit.Assert.*;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.history.BJobStepHistoryRecord;

import javax.baja.batchJob.driver.BTestDeviceStep;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.timezone.BTimeZone;

import org.junit.Test;

public class BBatchJobTimeZoneTest
  extends StationFixture
{
  @Test
  public void unmountedJobAndItsDetailsAreShownInTheDisplayZone()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("a"), 1), null));
    BTimeZone local = job.getStartTime().getTimeZone();
    BTimeZone display = otherZone(job.getStartTime());
    // A mounted job must throw IllegalStateException, so reaching fail means it accepted the zone.
    try { job.setDisplayTimeZone(display); fail("mounted"); } catch (IllegalStateException e) {}

    // The stored copy is found by the job's start time and is not mounted, so it accepts a display
    // zone.
    BBatchJob stored = BBatchJobLogFile.findLocal(job.getStartTime()).getJob();
    assertFalse(stored.isMounted());
    stored.setDisplayTimeZone(display);
    assertShown(display, job.getStartTime(), stored.getStartTime());
    assertShown(display, job.getEndTime(), stored.getEndTime());
    assertShown(local, job.getStartTime(), stored.getLocalStartTime());
    BJobStepDetails details = stored.getJobStepDetails()[0];
    BAbsTime stepStart = job.getJobStepDetails()[0].getStartTime();
    assertShown(display, stepStart, details.getStartTime());
    assertShown(local, stepStart, details.getLocalStartTime());
  }

  @Test
  public void summariesAreListedInTheirHistoryZone()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("a"), 1), null));
    BTimeZone zone = otherZone(job.getStartTime());
    BHistoryService history = (BHistoryService)Sys.getService(BHistoryService.TYPE);
    // The zone is set after the summary was written, so the test expects it to be applied when
    // summaries are listed.
    history.getDatabase().resolveHistory(BHistoryId.make("/test/DeviceStepHistoryRecord")).getConfig().setTimeZone(zone);
    Cursor c = service.getJobQueryManager().listStepSummaries(BTestDeviceStep.TYPE, service);
    assertTrue(c.next());
    BJobStepHistoryRecord summary = (BJobStepHistoryRecord)c.get();
    assertShown(zone, job.getStartTime(), summary.getLocalJobStartTime());
    assertShown(zone, job.getJobStepDetails()[0].getEndTime(), summary.getLocalEndTime());
  }

  /** A fixed zone three hours ahead of the time's own. */
  private static BTimeZone otherZone(BAbsTime t)
  {
    // For a start time at UTC+1 this gives a zone named "other" at UTC+4, using the offset in
    // force at that instant.
    return BTimeZone.make("other", t.getTimeZone().getUtcOffset(t.getMillis()) + 3 * 3600000);
  }

  /** actual is the instant expected, shown with the offset zone has there. */
  private static void assertShown(BTimeZone zone, BAbsTime expected, BAbsTime actual)
  {
    assertEquals(expected.getMillis(), actual.getMillis());
    // Only the offset at that instant is compared, so a zone with another name but the same offset
    // passes.
    assertEquals(zone.getUtcOffset(expected.getMillis()), actual.getTimeZone().getUtcOffset(expected.getMillis()));
  }
}
