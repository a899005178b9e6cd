/* Stand-in for the station framework: the rows and columns a table shows. */
package javax.baja.ui.table;

public abstract class TableModel
{
  public abstract int getRowCount();

  public abstract int getColumnCount();

  public abstract String getColumnName(int col);

  public abstract Object getValueAt(int row, int col);

  public BTable getTable() { return table; }

  public TableSelection getSelection() { return table.getSelection(); }

  /** The rows changed; the table's commands look at them again. */
  public void updateTable(boolean resize)
  {
    if (table != null) table.updated();
  }

  BTable table;
}
