/*
 * Tests BDeviceJobList, the view a device opens that lists the job steps run on it. Rows are
 * matched to jobs by the start time of each job's first step details and are expected newest
 * first. The tests check that the list follows running, canceled, new and disposed jobs, and what
 * the Log, Job, Step and open commands show. holdJob keeps a job running on a BBlockingStep until
 * ViewFixture opens the gate after each test.
 */
package com.tridium.batchJob.ui.driver;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.BBatchJobLogFileView;
import com.tridium.batchJob.ui.BBatchJobStepLogFileView;
import com.tridium.batchJob.ui.ViewFixture;

import example.BExamplePrototype;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BNetworkJobStage;
import javax.baja.batchJob.driver.BTestNetworkStep;
import javax.baja.driver.BDevice;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.ui.table.TableModel;

import org.junit.Test;

public class BDeviceJobListTest
  extends ViewFixture
{
  BOrd deviceA() { return ((BDevice)network.get("a")).getAbsoluteOrd(); }

  static String start(BBatchJob job) { return job.getJobStepDetails()[0].getStartTime().toString(); }

  static boolean shows(TableModel rows, int row, BBatchJob job)
  {
    // The bound check makes shows return false instead of throwing while await polls and rows have
    // not yet arrived.
    return row < rows.getRowCount() && start(job).equals(rows.getValueAt(row, BDeviceJobList.COL_STEP_START));
  }

  @Test
  public void listsTheDevicesStepsNewestFirstAndLive()
    throws Exception
  {
    boot(true, "a", "b");
    BExamplePrototype p = prototype("a", "b");
    BBatchJob first = awaitSummary(p.submit()), second = awaitSummary(p.submit());
    // The held job runs on device a only. Waiting for its step details means its row exists when
    // the view opens, giving held, second, first from the top.
    BBatchJob held = holdJob("a");
    await("held step started", () -> held.getJobStepDetails().length == 1);

    TableModel rows = table(open(deviceA())).getModel();
    assertEquals(3, rows.getRowCount());
    assertTrue(shows(rows, 0, held) && shows(rows, 1, second) && shows(rows, 2, first));
    assertEquals(BJobState.running, rows.getValueAt(0, BDeviceJobList.COL_BUTTONS));

    // Only the step is canceled; the buttons cell learns of it by event, so the check polls.
    held.getJobStepDetails()[0].cancel();
    await("held step canceled", () -> rows.getValueAt(0, BDeviceJobList.COL_BUTTONS) == BJobState.canceled);
    BBatchJob third = awaitSummary(p.submit());
    // The new job's step goes on top, making four rows.
    await("third job's step of a on top", () -> rows.getRowCount() == 4 && shows(rows, 0, third));

    // Disposing the first job by its start time drops its step row, leaving second at the bottom.
    service.disposeJob(first.getStartTime());
    await("first job's step gone", () -> rows.getRowCount() == 3);
    assertTrue(shows(rows, 2, second));
  }

  @Test
  public void commandsOpenStepLogAndJob()
    throws Exception
  {
    boot(true, "a");
    BBatchJob stored = awaitSummary(prototype("a").submit());
    BBatchJob held = holdJob("a");
    await("held step started", () -> held.getJobStepDetails().length == 1);
    BDeviceJobList view = (BDeviceJobList)open(deviceA());
    // Nothing is selected, so Log is disabled.
    assertFalse(button(view, "Log").isEnabled());
    // Row 1 is the stored job's finished step; row 0 is the held running one.
    table(view).getSelection().select(1, true);
    button(view, "Log").invoke();
    assertTrue(dialogRows().get(0).contains("Visited device a"));
    // For a finished job, Job opens its .bjl view; the Started field matches the stored job's
    // start.
    button(view, "Job").invoke();
    assertTrue(shell.getActiveView() instanceof BBatchJobLogFileView);
    assertEquals(stored.getStartTime().toString(), field(shell.getActiveView(), "Started"));

    view = (BDeviceJobList)open(deviceA());
    // Opening a finished step goes to its .bjsl view with a zone query in the ord.
    clickOpen(table(view), 1);
    assertTrue("stored step: its log file", shell.getActiveView() instanceof BBatchJobStepLogFileView);
    assertTrue(shell.getActiveOrd().toString().contains("?displayTzId="));
    assertEquals(stored.getJobStepDetails()[0].getStartTime().toString(), field(shell.getActiveView(), "Started"));

    view = (BDeviceJobList)open(deviceA());
    table(view).getSelection().select(0, true);
    // For a running step, Step opens the live step details object itself.
    button(view, "Step").invoke();
    assertSame("running step: its details", held.getJobStepDetails()[0], shell.getActiveView().getCurrentValue());

    view = (BDeviceJobList)open(deviceA());
    table(view).getSelection().select(0, true);
    // A running job has no log file yet, so Job leaves the same view active.
    button(view, "Job").invoke();
    assertSame("a running job has no log file yet: nothing opened", view, shell.getActiveView());
  }

  @Test
  public void networkStepRowIsUpdatedWhenTheStepEnds()
    throws Exception
  {
    boot(true, "a");
    TableModel rows = table(open(deviceA())).getModel();
    BNetworkJobStage stage = new BNetworkJobStage("network");
    stage.addStep(new BTestNetworkStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a"));
    job.addStage(stage);
    // Permits left from earlier are drained and held is set before the submit, so the network step
    // can be seen running before it is let go below.
    BTestNetworkStep.release.drainPermits();
    BTestNetworkStep.held = true;
    job = (BDeviceNetworkJob)service.submitJob(job, null);
    await("running network step row", () -> rows.getRowCount() == 1 && rows.getValueAt(0, BDeviceJobList.COL_BUTTONS) == BJobState.running);
    BTestNetworkStep.held = false;
    BTestNetworkStep.release.release();
    // When the step ends its row is updated in place, to success with its end time, instead of a
    // new row being added.
    BJobStepDetails step = awaitSummary(job).getJobStepDetails()[0];
    await("network step row ended", () -> rows.getValueAt(0, BDeviceJobList.COL_BUTTONS) == BJobState.success);
    assertEquals(step.getEndTime().toString(), rows.getValueAt(0, BDeviceJobList.COL_STEP_END));
  }
}
