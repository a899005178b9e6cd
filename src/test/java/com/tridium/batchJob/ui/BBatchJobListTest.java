/*
 * Tests the batch job list opened on the network. Its rows cover every job of the type, newest
 * first, including a job submitted directly to the service, and a job that runs later adds a row.
 * Disposing the selected row removes both the row and the job's summary, and the commands follow
 * the selection and the state of a running job.
 */
package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import example.BExamplePrototype;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.job.BJobState;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.Test;

public class BBatchJobListTest
  extends JobListFixture
{
  @Test
  public void listsEveryJobOfItsTypeNewestFirstAndFollowsEvents()
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = prototype("a");
    BBatchJob first = awaitSummary(p.submit());
    // A copy of the job prototype, submitted straight to the service, is still listed as a job of
    // the type.
    BBatchJob direct = awaitSummary(service.submitJob((BBatchJob)p.getJobPrototype().newCopy(), null));

    BWidget view = open(network);
    assertTrue(view instanceof BTestJobList);
    BTable t = table(view);
    TableModel m = t.getModel();
    assertEquals(2, m.getRowCount());
    // Newest first: row 0 is the direct job and row 1 the first one.
    assertEquals(direct.getStartTime().toString(), m.getValueAt(0, BBatchJobList.COL_JOB_START));
    assertEquals(first.getStartTime().toString(), m.getValueAt(1, BBatchJobList.COL_JOB_START));

    BBatchJob third = awaitState(awaitSummary(p.submit()), BJobState.success);
    assertEquals(3, m.getRowCount());
    assertEquals(third.getStartTime().toString(), m.getValueAt(0, BBatchJobList.COL_JOB_START));
    // The buttons column holds the job's state.
    assertEquals(BJobState.success, m.getValueAt(0, BBatchJobList.COL_BUTTONS));

    t.getSelection().select(0, true);
    command(view, "Dispose").invoke();
    BWbComponentView.sync();
    assertEquals(2, m.getRowCount());
    // Dispose removes the job's summary as well as its row.
    assertNull(summary(third));
  }

  @Test
  public void commandsFollowSelectionAndJobState()
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = prototype("a");
    awaitSummary(p.submit());
    // A blocking step keeps the next job running, so the commands are checked against a job in
    // that state.
    setJob(p, new BBlockingStep(), "a");
    BBatchJob running = awaitState(p.submit(), BJobState.running);
    checkCommands(open(network), running);
  }
}
