/* Stand-in for the station framework: the selected rows of a table. */
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  TableSelection(BTable table) { this.table = table; }

  /** The selected rows in ascending order. */
  public synchronized int[] getRows() { return rows.stream().mapToInt(Integer::intValue).toArray(); }

  /** The first selected row, or -1. */
  public synchronized int getRow() { return rows.isEmpty() ? -1 : rows.first(); }

  /** Selects row; exclusive (or a single-selection table) deselects the others first. */
  public void select(int row, boolean exclusive)
  {
    synchronized (this)
    {
      if (exclusive || !table.isMultipleSelection()) rows.clear();
      rows.add(row);
    }
    table.updated();
  }

  public void deselectAll()
  {
    synchronized (this) { rows.clear(); }
    table.updated();
  }

  private final BTable table;
  private final TreeSet<Integer> rows = new TreeSet<>();
}
