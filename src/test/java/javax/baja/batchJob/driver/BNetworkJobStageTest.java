/*
 * Checks BNetworkJobStage using BTestNetworkStep. Each network step runs once with the whole
 * device list, logs into its own record type folder, and is listed as a step summary. A
 * for-each-device stage placed before it removes the devices that failed there, and a step that
 * fails stops the stage's later steps.
 */
package javax.baja.batchJob.driver;

import static javax.baja.batchJob.driver.BTestDeviceStep.text;
import static org.junit.Assert.*;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.StationFixture;
import javax.baja.file.BAbstractFile;
import javax.baja.job.BJobState;
import javax.baja.sys.Cursor;

import org.junit.Test;

public class BNetworkJobStageTest
  extends StationFixture
{
  @Test
  public void eachStepRunsOnceOverTheDevices()
    throws Exception
  {
    boot(true, "a", "b");
    BBatchJob job = awaitSummary(service.submitJob(networkJob(null, 2, "a", "b"), null));
    assertEquals(BJobState.success, job.getJobState());
    BJobStepDetails[] details = job.getJobStepDetails();
    assertEquals(2, details.length);
    for (int i = 0; i < details.length; i++)
    {
      assertEquals(BJobState.success, details[i].getState());
      // Each step's details keep the full device list the step was given.
      assertEquals(BValueList.make(ids("a", "b")), ((BNetworkStepDetails)details[i]).getDevicesToProcess());
      // The step logs one visit per device, and the closing "Step completed" line is not written
      // by its own doRun.
      assertEquals("Visited device a\nVisited device b\nStep completed\n", text(details[i].readLog()));
      // Network step logs go under the NetworkStepHistoryRecord folder rather than the device step
      // one.
      assertTrue(((BAbstractFile)details[i].getLogFile()).getFilePath().getBody().startsWith("^batchJob/logs/batchJob_NetworkStepHistoryRecord/"));
    }
    Cursor c = service.getJobQueryManager().listStepSummaries(BTestNetworkStep.TYPE, service);
    String summaries = "";
    while (c.next()) summaries += ((BINetworkStepSummary)c.get()).getStepState() + " ";
    assertEquals("success success ", summaries);
  }

  @Test
  public void stepGetsOnlyTheDevicesNotFailed()
    throws Exception
  {
    boot(true, "a", "fail1");
    BForEachDeviceStage devices = new BForEachDeviceStage("devices");
    devices.addStep(new BTestDeviceStep());
    BBatchJob job = awaitSummary(service.submitJob(networkJob(devices, 1, "a", "fail1"), null));
    BNetworkStepDetails details = (BNetworkStepDetails)job.getStage("network").getJobStepDetails()[0];
    // fail1 failed in the devices stage, so the network step receives only a and succeeds, while
    // the job as a whole is failed.
    assertEquals(BValueList.make(ids("a")), details.getDevicesToProcess());
    assertEquals(BJobState.success, details.getState());
    assertEquals(BJobState.failed, job.getJobState());
  }

  @Test
  public void failingStepStopsTheStage()
    throws Exception
  {
    boot(true, "a", "fail1");
    BBatchJob job = awaitSummary(service.submitJob(networkJob(null, 2, "a", "fail1"), null));
    assertEquals(BJobState.failed, job.getJobState());
    BJobStepDetails[] details = job.getJobStepDetails();
    // The second of the two steps never runs, so only one details record exists.
    assertEquals(1, details.length);
    assertEquals(BJobState.failed, details[0].getState());
    // The step logs each device before checking its name, so fail1 is logged ahead of the failure
    // message.
    assertTrue(text(details[0].readLog()).startsWith("Visited device a\nVisited device fail1\nStep failed: "));
  }

  /** A job over the named devices: the given stage if any, then a stage "network" of n network steps. */
  private static BDeviceNetworkJob networkJob(BForEachDeviceStage first, int n, String... devices)
    throws Exception
  {
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids(devices));
    if (first != null) job.addStage(first);
    BNetworkJobStage stage = new BNetworkJobStage("network");
    for (int i = 0; i < n; i++) stage.addStep(new BTestNetworkStep());
    job.addStage(stage);
    return job;
  }
}
