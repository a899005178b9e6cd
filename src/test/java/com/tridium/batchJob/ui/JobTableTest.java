/*
 * Tests JobTable: the state icons and buttons column of a job list's table, and the job log table
 * and its dialogs. The first test drives the list table's controller with mouse events at chosen x
 * positions and reads the model's row icons. The second builds a JobLog, encodes it, and reads the
 * table shown by showLogDialog.
 */
package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.driver.BDeviceNetworkJobView;

import example.BExamplePrototype;
import example.BExampleStep;


import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.job.BJobState;
import javax.baja.job.JobLog;
import javax.baja.sys.BString;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.text.BTextEditor;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class JobTableTest
  extends JobListFixture
{
  /** Rows running, failed, success; the buttons cell (column 3, 100 wide) has open at 60-80, dispose past 80. */
  @Test
  public void listTableShowsStateIconsAndButtonsOpenAndDispose()
    throws Exception
  {
    // Device "fail" is used so that one job fails.
    boot(true, "a", "fail");
    BExamplePrototype p = prototype("a");
    awaitSummary(p.submit());
    // Three jobs with different outcomes; listed newest first they are running, failed and
    // success.
    setJob(p, new BExampleStep(), "fail");
    BBatchJob failed = awaitSummary(p.submit());
    setJob(p, new BBlockingStep(), "a");
    BBatchJob running = awaitState(p.submit(), BJobState.running);

    BWidget view = open(p);
    BTable t = table(view);
    BPrototypeJobList.Model m = (BPrototypeJobList.Model)t.getModel();
    assertSame(JobTable.runningIcon, m.getRowIcon(0));
    assertSame(JobTable.failedIcon, m.getRowIcon(1));
    assertSame(JobTable.successIcon, m.getRowIcon(2));
    // The row icon follows the state change once the job is canceled.
    running.cancel();
    awaitState(running, BJobState.canceled);
    assertSame(JobTable.canceledIcon, m.getRowIcon(0));

    JobTable.ListTableController c = (JobTable.ListTableController)t.getController();
    // x = 390 falls in column 3 at offset 90, past 80, so row 2's dispose button is hovered and
    // the status line shows its hint.
    c.cellMoved(new BMouseEvent(390, 5, 1), 2, 3);
    assertEquals(2, c.getRowHoveredDispose());
    assertEquals("Dispose the selected jobs", shell.getStatus());
    // Dispose acts on the selection, so row 2 is selected before the release.
    t.getSelection().select(2, true);
    c.cellReleased(new BMouseEvent(390, 5, 1), 2, 3);
    BWbComponentView.sync();
    assertEquals(2, m.getRowCount());

    // x = 370 is offset 70 in column 3, inside the open range, so row 1, the failed job, opens in
    // its network job view.
    c.cellReleased(new BMouseEvent(370, 5, 1), 1, 3);
    assertEquals(failed, ((BDeviceNetworkJobView)shell.getActiveView()).getCurrentValue());
  }

  @Test
  public void logTableShowsFirstLinesAndDialogsShowAll()
    throws Exception
  {
    // Three entries: the start, a two-line message and a failure with an exception.
    JobLog log = new JobLog();
    log.start("Run");
    log.message("one\ntwo");
    log.failed("bad", new Exception("boom"));
    JobTable.showLogDialog(null, log.encode());
    assertEquals("Job Log", BDialog.lastTitle);
    BTable t = find((BWidget)BDialog.lastContent, BTable.class).get(0);
    JobTable.LogModel m = (JobTable.LogModel)t.getModel();
    assertEquals(3, m.getRowCount());
    // The cell shows only the first line of the message, while export gives the full text. Column
    // 3 holds the exception's string.
    assertEquals("one", m.getValueAt(1, 2));
    assertEquals(BString.make("one\ntwo"), m.export(1, 2));
    assertSame(JobTable.runningIcon, m.getRowIcon(0));
    assertSame(JobTable.messageIcon, m.getRowIcon(1));
    assertSame(JobTable.failedIcon, m.getRowIcon(2));
    assertEquals("java.lang.Exception: boom", m.getValueAt(2, 3));

    // A double click on the message row opens a detail dialog with the full text.
    ViewFixture.doubleClick(t, 1, 2);
    assertEquals("Log Details", BDialog.lastTitle);
    assertTrue(find((BWidget)BDialog.lastContent, BTextEditor.class).get(0).getText().contains("one\ntwo"));
  }
}
