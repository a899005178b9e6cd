/* Stand-in for the station framework: draws table cells (paint code is never called). */
package javax.baja.ui.table;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BFont;
import javax.baja.gx.Graphics;

public class TableCellRenderer
{
  /** The cell being drawn. */
  public static class Cell
  {
    public int row, column;
    public double width, height;
  }

  public TableController getController() { return table.getController(); }

  public String getCellText(Cell cell) { return String.valueOf(table.getModel().getValueAt(cell.row, cell.column)); }

  public BFont getFont(Cell cell) { return Theme.table().getCellFont(); }

  public double getPreferredCellWidth(Cell cell) { return getFont(cell).width(getCellText(cell)); }

  public void paintCellBackground(Graphics g, Cell cell) {}

  public void paintCell(Graphics g, Cell cell) {}

  BTable table;
}
