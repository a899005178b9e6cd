/*
 * Tests the job list view that a batch job prototype opens. It covers which jobs the list shows
 * and in what order, how it follows jobs being added, finished and disposed, its row commands, and
 * the editors for the prototype's retention settings. Each test boots a station with named devices
 * and submits jobs through the prototype. It waits on them with awaitSummary or awaitState, then
 * opens the prototype in the workbench shell and reads the view's table model and command buttons.
 * BWbComponentView.sync lets pending view events through before row counts are checked.
 */
package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.driver.BDeviceNetworkJobView;
import com.tridium.workbench.fieldeditors.BRelTimeFE;

import example.BExamplePrototype;

import java.util.List;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.job.BJobState;
import javax.baja.retention.BTimeSinceLastModified;
import javax.baja.sys.BRelTime;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class BPrototypeJobListTest
  extends JobListFixture
{
  @Test
  public void listsOwnJobsNewestFirstAndFollowsEvents()
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = prototype("a");
    BBatchJob first = awaitSummary(p.submit());
    // A second prototype on the same network submits its own job. That job must not appear in p's
    // list, so the count of 2 below shows that the list holds only p's jobs.
    BExamplePrototype other = new BExamplePrototype(networkOrd(), ids("a"));
    station.add("Other", other);
    awaitSummary(other.submit());
    // Submitted after other's job, so second is the newest of p's jobs: row 0 must be second and
    // row 1 first.
    BBatchJob second = awaitSummary(p.submit());

    BWidget view = open(p);
    BTable t = table(view);
    TableModel m = t.getModel();
    assertEquals(2, m.getRowCount());
    // Rows are told apart by the start time text of each job.
    assertEquals(second.getStartTime().toString(), m.getValueAt(0, BPrototypeJobList.COL_JOB_START));
    assertEquals(first.getStartTime().toString(), m.getValueAt(1, BPrototypeJobList.COL_JOB_START));

    // The view's own Submit command adds a job. The open model must grow to 3 with the new job on
    // top, without the view being reopened.
    command(view, "Submit").invoke();
    BBatchJob third = awaitState(awaitSummary(lastJob()), BJobState.success);
    assertEquals(3, m.getRowCount());
    assertEquals(third.getStartTime().toString(), m.getValueAt(0, BPrototypeJobList.COL_JOB_START));
    // The buttons column holds the job's state, so once the job has succeeded the cell reads
    // BJobState.success.
    assertEquals(BJobState.success, m.getValueAt(0, BPrototypeJobList.COL_BUTTONS));

    // Log acts on one selected row; row 0 is the third job.
    t.getSelection().select(0, true);
    command(view, "Log").invoke();
    assertEquals("Job Log", BDialog.lastTitle);
    // Column 2 of the log dialog's table holds the message text; the first entry names the device.
    TableModel log = find((BWidget)BDialog.lastContent, BTable.class).get(0).getModel();
    assertEquals("Processing device a", log.getValueAt(0, 2));

    // Dispose removes the selected third job. sync comes before the count because the removal
    // reaches the model as an event, and the null summary shows the job is gone from the service
    // as well.
    command(view, "Dispose").invoke();
    BWbComponentView.sync();
    assertEquals(2, m.getRowCount());
    assertNull(summary(third));
    // A job of the other prototype finishing must not add a row here, so the count stays at 2.
    awaitState(awaitSummary(other.submit()), BJobState.success);
    assertEquals(2, m.getRowCount());

    // The rows are now second and first, so row 1 is the first job; Open shows it in its network
    // job view.
    t.getSelection().select(1, true);
    command(view, "Open").invoke();
    assertEquals(first, ((BDeviceNetworkJobView)shell.getActiveView()).getCurrentValue());
  }

  @Test
  public void editorsLoadAndSaveThePrototype()
    throws Exception
  {
    boot(true);
    BExamplePrototype p = prototype();
    // The policy is set before the view opens, so the first editor loads 48 hours. The second
    // editor, for the check frequency left untouched, reads one hour.
    p.setRetentionPolicy(new BTimeSinceLastModified(BRelTime.makeHours(48)));
    BWidget view = open(p);
    List<BRelTimeFE> fes = find(view, BRelTimeFE.class);
    assertEquals(BRelTime.makeHours(48), fes.get(0).getCurrentValue());
    assertEquals(BRelTime.HOUR, fes.get(1).getCurrentValue());

    // An edit marks the view modified. Save writes it back as a new BTimeSinceLastModified of 72
    // hours and clears the flag.
    fes.get(0).setValue(BRelTime.makeHours(72));
    assertTrue(((BPrototypeJobList)view).isModified());
    command(view, "Save").invoke();
    assertEquals(new BTimeSinceLastModified(BRelTime.makeHours(72)), p.getRetentionPolicy());
    assertFalse(((BPrototypeJobList)view).isModified());

    // The second editor saves into the check frequency separately from the policy.
    fes.get(1).setValue(BRelTime.makeHours(2));
    assertTrue(((BPrototypeJobList)view).isModified());
    command(view, "Save").invoke();
    // The view is then loaded again on the same prototype, and exactly one button may still carry
    // the shell's save command, so loading twice adds no second Save button.
    assertEquals(BRelTime.makeHours(2), p.getRetentionPolicyCheckFrequency());
    ((BPrototypeJobList)view).loadValue(p, null);
    assertEquals("a reload stacks no buttons", 1, find(view, BAbstractButton.class).stream().filter(b -> b.getCommand() == shell.getSaveCommand()).count());
  }

  @Test
  public void commandsFollowSelectionAndJobState()
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = prototype("a");
    awaitSummary(p.submit());
    // The prototype's job now runs a BBlockingStep, which stays running until canceled. The first
    // job is complete and the second stays running; newest first, these are the running row 0 and
    // completed row 1 that checkCommands expects.
    setJob(p, new BBlockingStep(), "a");
    BBatchJob running = awaitState(p.submit(), BJobState.running);
    checkCommands(open(p), running);
  }

  /** After a restart the jobs are no longer mounted: log reads the .bjl, open goes to its view in the job's zone. */
  @Test
  public void storedJobsOpenTheirLogFile()
    throws Exception
  {
    boot(true, "a");
    BBatchJob job = awaitSummary(prototype("a").submit());
    station.stop();
    boot(true, "a");
    // After the restart the list is built from what the station stored, and row 0 is the only job.
    BWidget view = open(prototype("a"));
    table(view).getSelection().select(0, true);
    command(view, "Log").invoke();
    TableModel log = find((BWidget)BDialog.lastContent, BTable.class).get(0).getModel();
    assertEquals("Processing device a", log.getValueAt(0, 2));

    command(view, "Open").invoke();
    assertTrue(shell.getActiveView() instanceof BBatchJobLogFileView);
    String ord = shell.getActiveOrd().toString();
    // The file path is not fixed, so only the view query and the trailing zone id of the job's
    // start time are checked.
    assertTrue(ord, ord.contains(".bjl|view:?displayTzId=") && ord.endsWith(job.getStartTime().getTimeZone().getId()));
  }
}
