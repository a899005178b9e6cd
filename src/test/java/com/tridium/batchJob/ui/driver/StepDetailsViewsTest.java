/*
 * Opens step detail views and checks their labelled fields, their log table and their Refresh Log
 * and Go To Job commands. The first test holds a device job inside a blocking step and opens its
 * row from the job view. It reads the fields while the step runs, adds a log message and
 * refreshes, then releases the step and waits for the final state before going back to the job.
 * The second test runs a network stage step to completion and opens its details view directly by
 * its ord.
 */
package com.tridium.batchJob.ui.driver;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.BJobStepDetailsView;
import com.tridium.batchJob.ui.ViewFixture;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BNetworkJobStage;
import javax.baja.batchJob.driver.BTestNetworkStep;
import javax.baja.ui.Command;
import javax.baja.ui.table.TableModel;

import org.junit.Test;

/** BDeviceStepDetailsView and BJobStepDetailsView on mounted step details. */
public class StepDetailsViewsTest
  extends ViewFixture
{
  @Test
  public void runningDeviceStepFollowsItsLogToTheEnd()
    throws Exception
  {
    boot(true, "a");
    BDeviceNetworkJob job = holdJob("a");
    // awaitEntered returns only once the step is inside its body, so the view opened next reports
    // the running state.
    assertTrue(BBlockingStep.awaitEntered());
    BDeviceNetworkJobView jobView = (BDeviceNetworkJobView)open(job.getAbsoluteOrd());
    // The table fills asynchronously, so the test waits for the row of device a before clicking
    // it.
    await("row of a", () -> table(jobView).getModel().getRowCount() == 1);
    clickOpen(table(jobView), 0);
    BDeviceStepDetailsView view = (BDeviceStepDetailsView)shell.getActiveView();
    BJobStepDetails details = job.getJobStepDetails()[0];
    assertEquals("a", field(view, "Device"));
    assertEquals(details.getStepDescription(), field(view, "Type"));
    assertEquals(details.getStartTime().toString(), field(view, "Started"));
    assertEquals("running", field(view, "State"));
    TableModel log = table(view).getModel();
    assertEquals("Visited device a", log.getValueAt(0, 2));

    // Adds a lexicon message whose argument takes the place of the device name, so the text
    // becomes "Visited device again" in log column 2.
    details.message("batchJobExample", "ExampleStep.visited", "again");
    Command refresh = button(view, "Refresh Log");
    assertTrue(refresh.isEnabled());
    refresh.invoke();
    assertEquals("Visited device again", log.getValueAt(1, 2));

    BBlockingStep.open();
    // Waits on both fields because the end time reads "null" until it is set, and the state can
    // turn to success before that.
    await("step done", () -> "success".equals(field(view, "State")) && !"null".equals(field(view, "Ended")));
    assertEquals(details.getEndTime().toString(), field(view, "Ended"));
    assertEquals("Step completed for device a", log.getValueAt(log.getRowCount() - 1, 2));
    // After the step has finished, Refresh Log is disabled.
    assertFalse(refresh.isEnabled());

    button(view, "Go To Job").invoke();
    assertSame(job, shell.getActiveView().getCurrentValue());
  }

  @Test
  public void finishedNetworkStepShowsItsLog()
    throws Exception
  {
    boot(true, "a");
    BNetworkJobStage stage = new BNetworkJobStage("network");
    stage.addStep(new BTestNetworkStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids("a"));
    job.addStage(stage);
    // awaitSummary blocks until the job's summary exists, so the step details read next are in
    // their final state.
    awaitSummary(service.submitJob(job, null));
    BJobStepDetails details = job.getJobStepDetails()[0];
    BJobStepDetailsView view = (BJobStepDetailsView)open(details.getAbsoluteOrd());
    assertEquals(details.getStepDescription(), field(view, "Type"));
    assertEquals("success", field(view, "State"));
    assertEquals("Visited device a", table(view).getModel().getValueAt(0, 2));
    // The step finished before the view opened, so Refresh Log starts disabled.
    assertFalse(button(view, "Refresh Log").isEnabled());
  }
}
