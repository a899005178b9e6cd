/* Stand-in for the station framework: a table widget holding its model, controller, renderer and selection. */
package javax.baja.ui.table;

import javax.baja.gx.RectGeom;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BScrollBar;
import javax.baja.ui.BWidget;

public class BTable extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTable.class);

  public BTable(TableModel model, TableController controller)
  {
    this.controller = controller;
    controller.table = this;
    setCellRenderer(new TableCellRenderer());
    setModel(model);
  }

  public TableModel getModel() { return model; }

  public void setModel(TableModel model)
  {
    this.model = model;
    model.table = this;
    selection.deselectAll();
  }

  public TableController getController() { return controller; }

  public TableSelection getSelection() { return selection; }

  public boolean isMultipleSelection() { return multipleSelection; }

  public void setMultipleSelection(boolean multipleSelection) { this.multipleSelection = multipleSelection; }

  public void setCellRenderer(TableCellRenderer renderer)
  {
    this.renderer = renderer;
    renderer.table = this;
  }

  /** Nothing is laid out: every cell counts 100 wide and 20 high. */
  public RectGeom getCellBounds(int row, int col) { return new RectGeom(col * 100.0, row * 20.0, 100.0, 20.0); }

  public BScrollBar getHscrollBar() { return hscrollBar; }

  /** The rows or the selection changed. */
  void updated() { controller.selectionChanged(); }

  private TableModel model;
  private final TableController controller;
  private TableCellRenderer renderer;
  private final TableSelection selection = new TableSelection(this);
  private final BScrollBar hscrollBar = new BScrollBar();
  private boolean multipleSelection;
}
