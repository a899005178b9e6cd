package com.tridium.batchJob.ui;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.baja.batchJob.StationFixture;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.naming.BOrd;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;
import javax.baja.workbench.view.BWbView;

import org.junit.After;

/** A station and a workbench shell, with the reads a user makes of the views it opens. */
public abstract class ViewFixture
  extends StationFixture
{
  protected final BWbShell shell = new BWbShell();
  private BDeviceNetworkJob held;

  @After
  public void openGate()
    throws Exception
  {
    BDialog.confirmAnswer = 4;
    BBlockingStep.open();
    if (held != null) awaitSummary(held);
  }

  protected BWbView open(BOrd ord)
  {
    shell.hyperlink(ord);
    return shell.getActiveView();
  }

  /** Submits a job whose BBlockingStep waits on each device until BBlockingStep.open() is called. */
  protected BDeviceNetworkJob holdJob(String... devices)
    throws Exception
  {
    BBlockingStep.reset();
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    stage.addStep(new BBlockingStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids(devices));
    job.addStage(stage);
    return held = (BDeviceNetworkJob)service.submitJob(job, null);
  }

  /** Polls until cond holds, letting workbench events through (at most 10 s). */
  protected static void await(String what, BooleanSupplier cond)
    throws Exception
  {
    for (int n = 0; n < 400 && !cond.getAsBoolean(); n++)
    {
      Thread.sleep(25);
      BWbComponentView.sync();
    }
    assertTrue(what, cond.getAsBoolean());
  }

  protected static <T> List<T> find(BWidget w, Class<T> cls, List<T> out)
  {
    if (cls.isInstance(w)) out.add(cls.cast(w));
    for (BWidget kid : (BWidget[])w.getChildren(BWidget.class)) find(kid, cls, out);
    return out;
  }

  /** The text of the label beside the caption label. */
  protected static String field(BWidget w, String caption)
  {
    List<BLabel> labels = find(w, BLabel.class, new ArrayList<BLabel>());
    for (int i = 0; i < labels.size() - 1; ++i)
      if (labels.get(i).getText().equals(caption)) return labels.get(i + 1).getText();
    return null;
  }

  /** The command of the button with this label, or null. */
  protected static Command button(BWidget w, String label)
  {
    for (BAbstractButton b : find(w, BAbstractButton.class, new ArrayList<BAbstractButton>()))
      if (b.getCommand().getLabel().equals(label)) return b.getCommand();
    return null;
  }

  protected static BTable table(BWidget w) { return find(w, BTable.class, new ArrayList<BTable>()).get(0); }

  /** A click on the row's open button, at the right end of the buttons column (left of dispose). */
  protected static void clickOpen(BTable table, int row)
  {
    JobTable.ListTableController c = (JobTable.ListTableController)table.getController();
    BMouseEvent click = new BMouseEvent(c.getButtonsCol() * 100.0 + (c.disposeVisible() ? 70.0 : 90.0), row * 20.0, 1);
    c.cellPressed(click, row, c.getButtonsCol());
    c.cellReleased(click, row, c.getButtonsCol());
  }

  /** A double click on the cell, as the table's controller gets it. */
  protected static void doubleClick(BTable table, int row, int col)
    throws Exception
  {
    Method dbl = TableController.class.getDeclaredMethod("cellDoubleClicked", BMouseEvent.class, int.class, int.class);
    dbl.setAccessible(true);
    dbl.invoke(table.getController(), new BMouseEvent(0, 0, 2), row, col);
  }

  /** The rows of the table in the last dialog, each as its cells joined by "|". */
  protected static List<String> dialogRows()
  {
    TableModel m = table((BWidget)BDialog.lastContent).getModel();
    List<String> rows = new ArrayList<String>();
    for (int r = 0; r < m.getRowCount(); ++r)
    {
      String s = "";
      for (int c = 0; c < m.getColumnCount(); ++c) s += m.getValueAt(r, c) + "|";
      rows.add(s);
    }
    return rows;
  }
}
