/*
 * Tests BDeviceNetworkJobView, the view of one device network job. It covers the per-device step
 * rows, the State and Ended fields, and the Cancel Job, Cancel Device, Dispose, View Log and Job
 * List commands. Running jobs are held on BBlockingStep so rows can be watched as steps start, end
 * and are canceled; rows change by event, so those checks go through await. A finished job is
 * shown in ListedView so that the Job List command has a target.
 */
package com.tridium.batchJob.ui.driver;

import static com.tridium.batchJob.ui.driver.BDeviceNetworkJobView.*;
import static org.junit.Assert.*;

import com.tridium.batchJob.ui.BPrototypeJobList;
import com.tridium.batchJob.ui.ViewFixture;
import com.tridium.batchJob.ui.ViewQueryParameter;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BTestDeviceStep;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BString;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

import org.junit.Test;

public class BDeviceNetworkJobViewTest
  extends ViewFixture
{
  /** As a driver's subclass names its job list. */
  static class ListedView extends BDeviceNetworkJobView
  {
    /**
     * A job list ord gives the view a Job List button; the plain view opened through the shell in
     * the first test has none.
     */
    protected BOrd getJobListOrd() { return BOrd.make("slot:/Prototype"); }
  }

  @Test
  public void runningJobRowsFollowStepsAndCancels()
    throws Exception
  {
    boot(true, "a", "b");
    BDeviceNetworkJob job = holdJob("a", "b");
    // Waiting until a's blocking step is entered means exactly one row exists.
    assertTrue(BBlockingStep.awaitEntered());
    BDeviceNetworkJobView view = (BDeviceNetworkJobView)open(job.getAbsoluteOrd());
    TableModel rows = table(view).getModel();
    await("row of a", () -> rows.getRowCount() == 1);
    assertEquals("a", rows.getValueAt(0, COL_DEVICE));
    BJobStepDetails a = job.getJobStepDetails()[0];
    assertEquals(a.getStepDescription(), rows.getValueAt(0, COL_TYPE));
    assertEquals(a.getStartTime().toString(), rows.getValueAt(0, COL_START));
    // A running step has an empty end cell.
    assertEquals("", rows.getValueAt(0, COL_END));
    assertEquals("running", field(view, "State"));
    Command cancelJob = button(view, "Cancel Job"), cancelDevice = button(view, "Cancel Device"), dispose = button(view, "Dispose");
    assertNull(button(view, "Job List"));
    // Cancel Device needs a selected row, and Dispose stays disabled while the job runs.
    assertTrue(cancelJob.isEnabled() && !dispose.isEnabled() && !cancelDevice.isEnabled());

    table(view).getSelection().select(0, true);
    assertTrue(cancelDevice.isEnabled());
    // Canceling a's step lets the job move on to b: a's row gets its end time and the canceled
    // state, and a running row for b is added.
    cancelDevice.invoke();
    await("a canceled, b started", () -> rows.getRowCount() == 2 && a.getEndTime().toString().equals(rows.getValueAt(0, COL_END)));
    assertEquals(BJobState.canceled, rows.getValueAt(0, COL_BUTTONS));
    assertEquals("b", rows.getValueAt(1, COL_DEVICE));
    assertEquals(BJobState.running, rows.getValueAt(1, COL_BUTTONS));

    // Canceling the whole job also ends b's step and fills State and Ended; Dispose then becomes
    // enabled.
    cancelJob.invoke();
    await("job canceled", () -> "canceled".equals(field(view, "State")));
    assertEquals(BJobState.canceled, rows.getValueAt(1, COL_BUTTONS));
    assertEquals(job.getEndTime().toString(), field(view, "Ended"));
    assertTrue(!cancelJob.isEnabled() && dispose.isEnabled());
  }

  @Test
  public void finishedJobShowsLogsOpensStepsAndDisposes()
    throws Exception
  {
    boot(true, "a", "fail1");
    // The device fail1 makes the second row's step fail.
    BBatchJob job = awaitSummary(prototype("a", "fail1").submit());
    // The view is added to the shell and loaded directly, so it is a ListedView rather than the
    // view the shell would pick.
    ListedView view = new ListedView();
    shell.add("listed", view);
    view.loadValue(job, null);
    BTable table = table(view);
    assertEquals(2, table.getModel().getRowCount());
    assertEquals(BJobState.failed, table.getModel().getValueAt(1, COL_BUTTONS));
    assertFalse(button(view, "Cancel Job").isEnabled());
    table.getSelection().select(0, true);
    // A step that is already done cannot be canceled.
    assertFalse("device already done", button(view, "Cancel Device").isEnabled());

    button(view, "View Log").invoke();
    assertTrue(dialogRows().stream().anyMatch(r -> r.contains("Processing device fail1")));

    // Opening row 1 goes to fail1's step log file view, with the step's own zone encoded into
    // displayTzId.
    clickOpen(table, 1);
    assertEquals("the step's log file view", "fail1", field(shell.getActiveView(), "Device"));
    String zone = job.getJobStepDetails()[1].getStartTime().getTimeZone().getId();
    assertTrue(shell.getActiveOrd().toString().endsWith("?displayTzId=" + ViewQueryParameter.encode(BString.make(zone))));

    // Job List follows slot:/Prototype, resolved on the local station, to a BPrototypeJobList.
    button(view, "Job List").invoke();
    assertTrue(shell.getActiveView() instanceof BPrototypeJobList);
    assertEquals("local:|station:|slot:/Prototype", shell.getActiveOrd().toString());

    // With answer 2 the Dispose Job dialog is shown but the job stays mounted. With 4 it is
    // disposed, and its summary is gone.
    BDialog.confirmAnswer = 2;
    button(view, "Dispose").invoke();
    assertEquals("Dispose Job", BDialog.lastTitle);
    assertTrue(job.isMounted());
    BDialog.confirmAnswer = 4;
    button(view, "Dispose").invoke();
    assertFalse(job.isMounted());
    assertNull(summary(job));
  }

  @Test
  public void doubleClickOpensTheLogOfAFinishedStepWhileItsJobRuns()
    throws Exception
  {
    boot(true, "a", "b");
    BDeviceNetworkJob job = holdJob("a", "b");
    assertTrue(BBlockingStep.awaitEntered());
    // One gate permit lets a's step finish, and the second wait is for b's step to enter, giving a
    // done and b running.
    BBlockingStep.gate.release();
    assertTrue(BBlockingStep.awaitEntered());
    BDeviceNetworkJobView view = (BDeviceNetworkJobView)open(job.getAbsoluteOrd());
    BTable table = table(view);
    await("a done, b running", () -> table.getModel().getRowCount() == 2 && table.getModel().getValueAt(0, COL_BUTTONS) == BJobState.success);
    // A step with its own details added to the running job brings a third row without the view
    // being reopened.
    BTestDeviceStep late = new BTestDeviceStep();
    late.add("late", new BDeviceStepDetails());
    job.add("late", late);
    await("a step added to the job brings its details", () -> table.getModel().getRowCount() == 3);
    table.getSelection().select(0, true);
    // A double click on a's finished row opens its step log file even though the job is still
    // running.
    doubleClick(table, 0, COL_DEVICE);
    assertEquals("the step's log file view", "a", field(shell.getActiveView(), "Device"));
    assertEquals(job.getJobStepDetails()[0].getStartTime().toString(), field(shell.getActiveView(), "Started"));
  }
}
