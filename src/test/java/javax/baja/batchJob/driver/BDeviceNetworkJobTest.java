/*
 * Runs device network jobs on a booted station and checks the for-each-device stage. Each step
 * runs over the devices in turn on the job queue thread, devices missing from the network are
 * logged and skipped, and a failing device fails the job and is left out of later steps. Steps
 * combine only when both accept each other. The test also counts the log files written per record
 * type and the step summaries that the query manager lists.
 */
package javax.baja.batchJob.driver;

import static javax.baja.batchJob.driver.BTestDeviceStep.job;
import static javax.baja.batchJob.driver.BTestDeviceStep.text;
import static org.junit.Assert.*;

import java.io.File;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.StationFixture;
import javax.baja.job.BJobState;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;

import org.junit.Test;

public class BDeviceNetworkJobTest
  extends StationFixture
{
  @Test
  public void submittedJobRunsEachStepOnEachDeviceFromTheQueue()
    throws Exception
  {
    boot(true, "a", "b");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("a", "b"), 2), null));
    assertEquals(BJobState.success, job.getJobState());
    // BTestDeviceStep records the thread of its latest run, and the test expects the job service's
    // queue thread.
    assertEquals("jobQueue:0", BTestDeviceStep.thread);
    BJobStepDetails[] details = job.getJobStepDetails();
    // Steps run in order, each over all devices, so two steps on a and b give a b a b.
    assertEquals("a b a b", deviceIds(details));
    for (int i = 0; i < details.length; i++) assertEquals(BJobState.success, details[i].getState());
    BForEachDeviceStage stage = (BForEachDeviceStage)job.getStage("devices");
    assertEquals(BJobState.success, stage.getDeviceState(BString.make("a")));
    assertEquals(BJobState.success, stage.getDeviceState(BString.make("b")));
    // There is one log file per step run on a device, four here, plus one for the job.
    assertEquals(4, logs("batchJob_DeviceStepHistoryRecord").length);
    assertEquals(1, logs("batchJob_DeviceNetworkJobHistoryRecord").length);
    Cursor c = service.getJobQueryManager().listStepSummaries(BTestDeviceStep.TYPE, service);
    String summaries = "";
    while (c.next()) summaries += ((BIDeviceStepSummary)c.get()).getDeviceId() + "=" + ((BIDeviceStepSummary)c.get()).getStepState() + " ";
    // Summaries come back grouped by device, unlike the run order checked above.
    assertEquals("a=success a=success b=success b=success ", summaries);
    assertEquals(BJobState.success, summary(job).getJobState());
  }

  @Test
  public void deviceTheNetworkLacksIsLoggedAndSkipped()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("ghost", "a"), 1), null));
    assertEquals(BJobState.success, job.getJobState());
    assertEquals("a", deviceIds(job.getJobStepDetails()));
    // ghost is listed for the job but the network has no such device, so it shows up only as a
    // line in the job log.
    assertTrue(text(job.readLog()).contains("Device not found: ghost\n"));
  }

  @Test
  public void failingDeviceFailsTheJobAndSkipsItsLaterSteps()
    throws Exception
  {
    boot(true, "a", "fail1", "b");
    BBatchJob job = awaitSummary(service.submitJob(job(networkOrd(), ids("a", "fail1", "b"), 2), null));
    assertEquals(BJobState.failed, job.getJobState());
    BForEachDeviceStage stage = (BForEachDeviceStage)job.getStage("devices");
    // fail1 fails in the first step, so the second step visits only a and b; the other devices
    // still succeed while the job as a whole fails.
    assertEquals("a fail1 b", deviceIds(stage.getAllSteps()[0].getJobStepDetails()));
    assertEquals("a b", deviceIds(stage.getAllSteps()[1].getJobStepDetails()));
    assertEquals(BJobState.failed, stage.getDeviceState(BString.make("fail1")));
    assertEquals(BJobState.success, stage.getDeviceState(BString.make("a")));
    assertEquals(BJobState.success, stage.getDeviceState(BString.make("b")));
    assertEquals(BJobState.failed, summary(job).getJobState());
  }

  @Test
  public void stepsCombineOnlyWhenEachAcceptsTheOther()
  {
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    // The first step accepts anything and the second accepts only itself, so the pair cannot merge
    // and both steps remain.
    stage.addStep(new BTestDeviceStep() {
      public boolean canCombine(BDeviceJobStep other) { return true; }
      public void combine(BDeviceJobStep other) {}
    });
    stage.addStep(new BTestDeviceStep() {
      public boolean canCombine(BDeviceJobStep other) { return other == this; }
    });
    assertEquals(2, stage.getCombinedSteps(null).length);
  }

  private static String deviceIds(BJobStepDetails[] details)
  {
    String s = "";
    for (int i = 0; i < details.length; i++) s += (i == 0 ? "" : " ") + ((BDeviceStepDetails)details[i]).getDeviceId();
    return s;
  }

  /** The log files in a record type folder under ^batchJob/logs. */
  private String[] logs(String folder)
  {
    // list returns null when the folder does not exist, which counts as no logs.
    String[] names = new File(home.getRoot(), "batchJob/logs/" + folder).list();
    return names == null ? new String[0] : names;
  }
}
