/*
 * Cancels batch jobs at several points, using BBlockingStep as a latch. Its entered semaphore
 * counts steps that have begun, and its gate holds each step until a permit is released. Before
 * each test the blocking step is reset and a station boots with devices a, b and c. The tests
 * cancel a running job, a queued job, single devices, and a device before its turn. Each then
 * waits for the summary and checks the states of the job, its devices and its step details.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.batchJob.driver.BTestDeviceStep;
import javax.baja.job.BJobState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;

import org.junit.Before;
import org.junit.Test;

public class BBatchJobCancelTest
  extends StationFixture
{
  @Before
  public void arm() throws Exception
  {
    // Resets the step's semaphores before boot so counts left from earlier tests cannot satisfy
    // awaitEntered.
    BBlockingStep.reset();
    boot(true, "a", "b", "c");
  }

  @Test
  public void cancelRunningJobStopsItsStagesAtCheckCanceled()
    throws Exception
  {
    // The job runs over a and b; only a's step enters and blocks at the gate.
    BDeviceNetworkJob job = submitBlocking("a", "b");
    assertTrue(BBlockingStep.awaitEntered());
    synchronized (job.getStage("devices")) // the step checks for a cancel under this lock: it cannot end the job before the read
    {
      job.cancel();
      assertEquals(BJobState.canceling, job.getJobState());
    }
    // Two permits release a, and would also let b pass if it ever entered its step.
    BBlockingStep.gate.release(2);
    awaitSummary(job);
    assertEquals(BJobState.canceled, job.getJobState());
    assertEquals(BJobState.canceled, summary(job).getJobState());
    BJobStepDetails[] details = job.getJobStepDetails();
    assertEquals(2, details.length);
    assertEquals(BJobState.canceled, details[0].getState());
    assertEquals(BJobState.canceled, details[1].getState());
    // awaitEntered already took a's permit, so zero remaining means no second step began.
    assertEquals("device b never entered its step", 0, BBlockingStep.entered.availablePermits());
  }

  @Test
  public void cancelQueuedJobBehindARunningOneNeverRunsIt()
    throws Exception
  {
    BDeviceNetworkJob running = submitBlocking("a");
    assertTrue(BBlockingStep.awaitEntered());
    // The second job waits behind the blocked one, so its state is still unknown.
    BDeviceNetworkJob queued = submitBlocking("b");
    assertEquals(BJobState.unknown, queued.getJobState());
    queued.cancel();
    assertEquals(BJobState.canceled, queued.getJobState());
    BAbsTime ended = queued.getEndTime();
    while (System.currentTimeMillis() <= ended.getMillis()) Thread.yield();
    queued.cancel();
    assertEquals("a second cancel does not complete it again", ended, queued.getEndTime());
    BDeviceNetworkJob last = submitBlocking("c");
    // Three permits cover a and c, with one spare; b was canceled and never enters.
    BBlockingStep.gate.release(3);
    awaitSummary(last);
    assertEquals(BJobState.success, running.getJobState());
    assertEquals(BJobState.canceled, queued.getJobState());
    assertEquals(BJobState.canceled, summary(queued).getJobState());
    // The canceled queued job never ran, so it has no step details.
    assertEquals(0, queued.getJobStepDetails().length);
    assertEquals("only c entered after a", 1, BBlockingStep.entered.availablePermits());
  }

  @Test
  public void cancelDeviceStopsThatDeviceWhileTheOthersGoOn()
    throws Exception
  {
    BDeviceNetworkJob job = submitBlocking("a", "b", "c");
    assertTrue(BBlockingStep.awaitEntered());
    BForEachDeviceStage stage = (BForEachDeviceStage)job.getStage("devices");
    // Device a is canceled while inside its step; one permit lets it finish, and then b enters.
    stage.cancelDevice(BString.make("a"));
    BBlockingStep.gate.release();
    assertTrue(BBlockingStep.awaitEntered());
    // b is canceled through its step details, found at index 1 in device order, and two permits
    // release b and c.
    job.getJobStepDetails()[1].cancel();
    BBlockingStep.gate.release(2);
    awaitSummary(job);
    assertEquals(BJobState.canceled, stage.getDeviceState(BString.make("a")));
    assertEquals(BJobState.canceled, stage.getDeviceState(BString.make("b")));
    assertEquals(BJobState.success, stage.getDeviceState(BString.make("c")));
    assertEquals(BJobState.success, job.getJobStepDetails()[2].getState());
  }

  @Test
  public void deviceCanceledBeforeItsTurnIsSkippedByEveryStage()
    throws Exception
  {
    // Two per-device stages: the first blocks on each device and the second runs the test device
    // step.
    BForEachDeviceStage devices = new BForEachDeviceStage("devices"), after = new BForEachDeviceStage("after");
    devices.addStep(new BBlockingStep());
    after.addStep(new BTestDeviceStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a", "b", "c"));
    job.addStage(devices);
    job.addStage(after);
    // The job returned by submitJob is kept, and the stage is read again from that job rather than
    // used from the one built here.
    job = (BDeviceNetworkJob)service.submitJob(job, null);
    assertTrue(BBlockingStep.awaitEntered());
    devices = (BForEachDeviceStage)job.getStage("devices");
    // c is canceled while a is still blocked, before c reaches either stage.
    devices.cancelDevice(BString.make("c"));
    BBlockingStep.gate.release(3);
    awaitSummary(job);
    assertEquals(BJobState.canceled, devices.getDeviceState(BString.make("c")));
    assertEquals("a and b in both stages, c in neither", 4, job.getJobStepDetails().length);
    // With a canceled device, the job as a whole ends canceled even though a and b succeeded.
    assertEquals(BJobState.canceled, job.getJobState());
  }
}
