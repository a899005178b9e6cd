/* Stand-in for the station framework: the table's input handler, reached by the table's cells. */
package javax.baja.ui.table;

import javax.baja.ui.BWidgetShell;
import javax.baja.ui.event.BMouseEvent;

public class TableController
{
  public BTable getTable() { return table; }

  public TableModel getModel() { return table.getModel(); }

  public TableSelection getSelection() { return table.getSelection(); }

  public BWidgetShell getShell() { return table.getShell(); }

  /** A press selects the row. */
  protected void cellPressed(BMouseEvent event, int row, int col) { getSelection().select(row, true); }

  protected void cellReleased(BMouseEvent event, int row, int col) {}

  protected void cellDoubleClicked(BMouseEvent event, int row, int col) {}

  /** Called when the table's rows or selection change. */
  protected void selectionChanged() {}

  BTable table;
}
