package com.tridium.batchJob.ui;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.StationFixture;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.table.BTable;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

import org.junit.After;
import org.junit.Before;

/** Opens job list views on a stand-in station through the workbench shell and finds their widgets. */
public abstract class JobListFixture
  extends StationFixture
{
  protected final BWbShell shell = new BWbShell();

  protected BWidget open(BComponent target)
  {
    shell.hyperlink(target.getAbsoluteOrd());
    return (BWidget)shell.getActiveView();
  }

  protected static <T> List<T> find(BWidget w, Class<T> cls)
  {
    List<T> found = new ArrayList<>();
    if (cls.isInstance(w)) found.add(cls.cast(w));
    for (BWidget k : (BWidget[])w.getChildren(BWidget.class)) found.addAll(find(k, cls));
    return found;
  }

  protected static BTable table(BWidget view) { return find(view, BTable.class).get(0); }

  protected static Command command(BWidget view, String label)
  {
    for (BAbstractButton b : find(view, BAbstractButton.class))
      if (b.getCommand() != null && b.getCommand().getLabel().equals(label)) return b.getCommand();
    throw new AssertionError("no command " + label);
  }

  /** The labels of the enabled row commands. */
  protected static String enabled(BWidget view)
  {
    StringBuilder s = new StringBuilder();
    for (String l : new String[] { "Log", "Open", "Cancel", "Dispose" })
      if (command(view, l).isEnabled()) s.append(s.length() == 0 ? "" : " ").append(l);
    return s.toString();
  }

  /** Gives p a job that runs step on the one device. */
  protected static void setJob(BBatchJobPrototype p, BDeviceJobStep step, String device)
    throws Exception
  {
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    stage.addStep(step);
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids(device));
    job.addStage(stage);
    p.setJobPrototype(job);
  }

  protected static BBatchJob awaitState(BBatchJob job, BJobState state)
    throws Exception
  {
    for (int n = 0; n < 200 && job.getJobState() != state; n++) Thread.sleep(25);
    BWbComponentView.sync();
    assertEquals(state, job.getJobState());
    return job;
  }

  /**
   * Rows: 0 the running job, 1 a completed one. Log and open want one row, cancel only running
   * (or queued) rows, dispose only complete ones; cancel asks first and cancels the selection.
   */
  protected static void checkCommands(BWidget view, BBatchJob running)
    throws Exception
  {
    BTable t = table(view);
    assertEquals("", enabled(view));
    t.getSelection().select(0, true);
    assertEquals("Log Open Cancel", enabled(view));
    t.getSelection().select(1, true);
    assertEquals("Log Open Dispose", enabled(view));
    t.getSelection().select(0, false);
    assertEquals("", enabled(view));

    t.getSelection().select(0, true);
    BDialog.confirmAnswer = 8;
    command(view, "Cancel").invoke();
    assertEquals(BJobState.running, running.getJobState());
    BDialog.confirmAnswer = 4;
    command(view, "Cancel").invoke();
    awaitState(running, BJobState.canceled);
    assertEquals(BJobState.canceled, t.getModel().getValueAt(0, 3));
    assertEquals("Log Open Dispose", enabled(view));
  }

  /** The job submitted last. */
  protected BBatchJob lastJob()
  {
    BJob[] jobs = ((BJobService)station.getServices().get("JobService")).getJobs();
    return (BBatchJob)jobs[jobs.length - 1];
  }

  /** Closes BBlockingStep's gate: a job that runs it stays running until it is canceled. */
  @Before
  public void closeGate() { BBlockingStep.reset(); }

  /** Ends jobs left running by BBlockingStep before the station stops. */
  @After
  public void cancelRunningJobs()
  {
    BDialog.confirmAnswer = 4;
    if (station == null) return;
    for (BJob job : ((BJobService)station.getServices().get("JobService")).getJobs())
      if (job.getJobState().isRunning()) job.cancel();
  }
}
