/*
 * Static helpers that build two kinds of table: job lists with inline open and dispose buttons in
 * one column, and job log viewers. ListTableController hit-tests 20-pixel zones at the right end
 * of the buttons column, tracks which row is hovered and whether the mouse is down, and invokes
 * the commands when a single click is released. ListTableRenderer reads that controller state to
 * place the icons and draw their borders, so the renderer works only on a table whose controller
 * is a ListTableController. Log tables pair LogModel, which keeps first-line copies of each item's
 * message and details, with LogController, which opens an item's full text on double-click.
 */
package com.tridium.batchJob.ui;

import com.tridium.platform.ui.util.BCommandBoundTable;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.ui.theme.Theme;
import com.tridium.ui.theme.WidgetTheme;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.gx.RectGeom;
import javax.baja.job.BJob;
import javax.baja.job.BJobState;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BTextEditorPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;

/**
 * JobTable is a static utility class.
 */
public class JobTable
{

  ////////////////////////////////////////////////////////////////
  // Make
  ////////////////////////////////////////////////////////////////

  /**
   * Make a table that displays a list of job instances.
   */
  public static BCommandBoundTable makeListTable(TableModel model,
    CommandBindings commands, int buttonsCol, Command open, Command dispose)
  {
    // Passing null for open or dispose hides that button for both hit-testing and painting.
    return makeListTable(model, new ListTableController(
      commands, buttonsCol, open, dispose));
  }

  /**
   * Make a table that displays a list of job instances.
   */
  public static BCommandBoundTable makeListTable(TableModel model,
    int buttonsCol, Command open, Command dispose)
  {
    // Starts from an empty CommandBindings, so the table has no other bound commands.
    return makeListTable(model, new ListTableController(
      new CommandBindings(), buttonsCol, open, dispose));
  }

  public static BCommandBoundTable makeListTable(TableModel model,
    ListTableController c)
  {
    // The renderer casts the table's controller to ListTableController, which is why both are
    // attached together here.
    BCommandBoundTable t = new BCommandBoundTable(model, c);
    t.setCellRenderer(new ListTableRenderer());
    return t;
  }

  /**
   * Show the details of a job log in a modal dialog.
   */
  public static void showLogDialog(BWidget owner, String detailsLog)
    throws Exception
  {
    // JobLog.decode may throw on malformed text; the exception propagates to the caller.
    JobLog log = JobLog.decode(detailsLog);
    showLogDialog(owner, log);
  }

  /**
   * Show the details of a job log in a modal dialog.
   */
  public static void showLogDialog(BWidget owner, BJob job)
    throws Exception
  {
    // Reads the job's log and sends it through its string form into the decoding overload.
    showLogDialog(owner, job.readLog().toString());
  }

  /**
   * Show the details of a job log in a modal dialog.
   */
  public static void showLogDialog(BWidget owner, JobLog log)
  {
    BTable table = makeLogDisplay(log);
    BConstrainedPane pane = new BConstrainedPane(table);
    // The dialog size is fixed at 800 by 400 whatever the log length.
    pane.setFixedSize(800.0, 400.0);
    BDialog.open(owner, lexJobLog, pane, 1);
  }

  /**
   * Make a display table to look at job log.
   */
  public static BTable makeLogDisplay(JobLog log)
  {
    return new BTable(new LogModel(log), new LogController());
  }

  /**
   * Make a blank log display which can be loaded later.
   */
  public static BTable makeLogDisplay()
  {
    // Shows zero rows until one of LogModel's load methods is called.
    return new BTable(new LogModel(), new LogController());
  }

  /**
   * Map a JobState to icon.
   */
  public static BImage stateToIcon(BJobState state)
  {
    // Ordinals 2 and 3 share the canceled icon, and any ordinal outside 1 to 5 falls back to
    // unknownIcon.
    switch(state.getOrdinal())
    {
      case 1: return runningIcon;
      case 2: return canceledIcon;
      case 3: return canceledIcon;
      case 4: return successIcon;
      case 5: return failedIcon;
      default: return unknownIcon;
    }
  }

  /**
   * Map a JobLogItem to icon.
   */
  public static BImage itemToIcon(JobLogItem item)
  {
    // Item ids map differently from state ordinals. Any other id gets the message icon.
    switch(item.getId())
    {
      case JobLogItem.RUNNING: return runningIcon;
      case JobLogItem.CANCELED: return canceledIcon;
      case JobLogItem.SUCCESS: return successIcon;
      case JobLogItem.FAILED: return failedIcon;
      default: return messageIcon;
    }
  }

  ////////////////////////////////////////////////////////////////
  // Inner Classes
  ////////////////////////////////////////////////////////////////

  /**
   * ListTableController handles the open and dispose buttons
   * in the buttons column.
   */
  public static class ListTableController
    extends CommandBindings.TableController
  {
    /**
     * Either command may be null, which removes that button.
     */
    public ListTableController(CommandBindings commands, int buttonsCol,
      Command open, Command dispose)
    {
      super(commands);

      this.buttonsCol  = buttonsCol;
      this.disposeCommand = dispose;
      this.openCommand    = open;
    }

    protected void cellEntered(BMouseEvent event, int row, int col)
    {
      // Entering a cell is handled as a move, so hover state and status text update at once.
      cellMoved(event, row, col);
    }

    /**
     * Dispose occupies the rightmost 20 pixels of the buttons cell. The x value is made
     * cell-relative and then shifted by the horizontal scroll position. Example: cell x 100, width
     * 120, event x 205 gives 105, which is greater than 100, so the point is over dispose.
     */
    private boolean overDispose(int row, double x)
    {
      // check if disabled
      if (disposeCommand == null) return false;

      // test
      RectGeom r = getTable().getCellBounds(row, buttonsCol);
      x -= r.x();
      if (getTable().getHscrollBar().isVisible())
        x += getTable().getHscrollBar().getPosition();
      double w = r.width();
      // A cell narrower than 20 pixels has no dispose zone.
      if (w < 20.0d) return false;
      return x > w - 20.0d;
    }

    /**
     * Open sits in the 20 pixels just left of dispose when dispose is shown, and in the rightmost
     * 20 pixels otherwise. Example: width 120 with dispose gives an open zone where x is above 80
     * and at most 100.
     */
    private boolean overOpen(int row, double x)
    {
      // check if disabled
      if (openCommand == null) return false;

      // test
      RectGeom r = getTable().getCellBounds(row, buttonsCol);
      x -= r.x();
      if (getTable().getHscrollBar().isVisible())
        x += getTable().getHscrollBar().getPosition();
      double w = r.width();
      if (disposeVisible())
      {
        if (w < 40.0d) return false;
        if (x > w - 20.0d) return false;
        return x > w - 40.0d;
      }
      else
      {
        if (w < 20.0d) return false;
        return x > w - 20.0d;
      }
    }

    protected void cellPressed(BMouseEvent event, int row, int col)
    {
      // The renderer reads this flag to draw the hovered button sunken.
      mouseDown = true;

      super.cellPressed(event, row, col);

      // Repainting only the buttons column is enough, because that is the only column whose look
      // depends on the press.
      if (col == buttonsCol)
        getTable().repaint();
    }

    protected void cellReleased(BMouseEvent event, int row, int col)
    {
      mouseDown = false;

      super.cellReleased(event, row, col);

      if (col == buttonsCol)
      {
        getTable().repaint();
        // Only a plain single click acts. Popup triggers and double clicks are ignored here. The
        // two zones do not overlap, so at most one command runs.
        if (!event.isPopupTrigger() && event.getClickCount() == 1)
        {
          if (overDispose(row, event.getX()) && disposeCommand.isEnabled())
          {
            disposeCommand.invoke();
          }
          if (overOpen(row, event.getX()))
          {
            // The clicked row is selected before the open command's enabled state is checked, so
            // the selection changes even when open is disabled.
            getSelection().select(row, true);
            if (openCommand.isEnabled())
              openCommand.invoke();
          }
        }
      }
    }

    /**
     * At most one of hoveredDisposeRow and hoveredOpenRow holds a row; -1 means nothing is
     * hovered. Moving out of the buttons column clears both along with the status text.
     */
    protected void cellMoved(BMouseEvent event, int row, int col)
    {
      BWidgetShell shell = getShell();
      if (col == buttonsCol)
      {
        if (overDispose(row, event.getX()))
        {
          if (shell != null) shell.showStatus(disposeCommand.getDescription());
          hoveredDisposeRow = row;
          hoveredOpenRow = -1;
        }
        else if (overOpen(row, event.getX()))
        {
          if (shell != null) shell.showStatus(openCommand.getDescription());
          hoveredDisposeRow = -1;
          hoveredOpenRow = row;
        }
        else
        {
          if (shell != null) shell.showStatus("");
          hoveredDisposeRow = -1;
          hoveredOpenRow = -1;
        }
        getTable().repaint();
      }
      else
      {
        if (hoveredDisposeRow != -1)
        {
          if (shell != null) shell.showStatus("");
          hoveredDisposeRow = -1;
          getTable().repaint();
        }
        if (hoveredOpenRow != -1)
        {
          if (shell != null) shell.showStatus("");
          hoveredOpenRow = -1;
          getTable().repaint();
        }
      }
    }

    /**
     * Only clears hover state for the row being left, so a stale exit event for another row leaves
     * the current hover alone.
     */
    protected void cellExited(BMouseEvent event, int row, int col)
    {
      if (col == buttonsCol)
      {
        BWidgetShell shell = getShell();
        if (hoveredDisposeRow == row)
        {
          if (shell != null) shell.showStatus("");
          hoveredDisposeRow = -1;
          getTable().repaint();
        }
        if (hoveredOpenRow == row)
        {
          if (shell != null) shell.showStatus("");
          hoveredOpenRow = -1;
          getTable().repaint();
        }
      }
    }

    /**
     * These accessors are the state the renderer reads on every paint.
     */
    public int getRowHoveredOpen() { return hoveredOpenRow; }

    public int getRowHoveredDispose() { return hoveredDisposeRow; }

    public boolean isMouseDown() { return mouseDown; }

    public int getButtonsCol() { return buttonsCol; }

    public boolean openVisible() { return openCommand != null; }

    public boolean disposeVisible() { return disposeCommand != null; }

    /**
     * -1 means no row is hovered.
     */
    private int hoveredDisposeRow = -1, hoveredOpenRow = -1;
    private boolean mouseDown = false;
    private int buttonsCol;
    private Command disposeCommand = null;
    private Command openCommand    = null;
  }

  /**
   * ListTableRenderer renders the buttons in the buttons column.
   */
  public static class ListTableRenderer
    extends TableCellRenderer
  {
    protected ListTableController controller()
    {
      return (ListTableController) getController();
    }

    /**
     * Rows are at least 20 pixels tall so the 18-pixel button borders fit; larger fonts use their
     * height plus 3.
     */
    public double getCellHeight()
    {
      return Math.max(Theme.table().getCellFont().getHeight() + 3.0d, 20.0d);
    }

    public double getPreferredCellWidth(Cell cell)
    {
      double w = super.getPreferredCellWidth(cell);
      // Widens the buttons column to leave room for the two 20-pixel icon slots beside the text.
      if (cell.column == controller().getButtonsCol()) w += 37.0d;
      return w;
    }

    private void paintImageBorder(Graphics g, Cell cell, double x)
    {
      g.push();
      try
      {
        double w = 18.0d;
        double h = 18.0d;
        // The 18-by-18 border is centered vertically in the cell, starting at the given x.
        g.translate(x, (cell.height - h) / 2.0d);

        WidgetTheme theme = Theme.toggleButton();

        g.setBrush(theme.getControlForeground());
        g.strokeRect(0.0d, 0.0d, w - 1.0d, h - 1.0d);

          // outer bevel
        if (controller().isMouseDown())
          g.setBrush(theme.getControlShadow());
        else
          g.setBrush(theme.getControlHighlight());
        // Top and left edges. While the mouse is down they take the shadow color, so the hovered
        // button looks pressed.
        g.strokeLine(1.0d, 1.0d, w - 3.0d, 1.0d);
        g.strokeLine(1.0d, 1.0d, 1.0d, h - 3.0d);

          // inner bevel
        if (controller().isMouseDown())
          g.setBrush(theme.getControlShadow());
        else
          g.setBrush(theme.getControlAuxiliary());
        // Right and bottom edges complete the bevel.
        g.strokeLine(w - 2.0d, 1.0d, w - 2.0d, h - 2.0d);
        g.strokeLine(1.0d, h - 2.0d, w - 2.0d, h - 2.0d);
      }
      finally { g.pop(); }
    }

    public void paintCell(Graphics g, Cell cell)
    {
      // Lays out right to left: text first, then the open and dispose slots. Example: width 200,
      // text width 50 gives tw 52 and px 146, or 106 with both buttons. Text is drawn at 106, open
      // at 158, and dispose at 178.
      if (cell.column == controller().getButtonsCol())
      {
        paintCellBackground(g, cell);

        // Centers a 16-pixel icon vertically.
        double y = (cell.height - 16.0d) / 2.0d;
        String text = getCellText(cell);
        BFont font = getFont(cell);
        double tw = font.width(text) + 2.0d;
        double px = cell.width  - tw - 2.0d;
        if (controller().openVisible()) px -= 20.0d;
        if (controller().disposeVisible()) px -= 20.0d;
        g.setFont(font);
        // The text baseline is the font ascent plus 2 from the cell top, not centered like the
        // icons.
        g.drawString(text, px, font.getAscent() + 2.0d);
        px += tw;

        if (controller().openVisible())
        {
          // The border is drawn only on the hovered row's open button.
          if (controller().getRowHoveredOpen() == cell.row) paintImageBorder(g, cell, px);
          g.drawImage(openIcon, px + 1.0d, y);
          px += 20.0d;
        }
        if (controller().disposeVisible())
        {
          if (controller().getRowHoveredDispose() == cell.row) paintImageBorder(g, cell, px);
          g.drawImage(disposeIcon, px + 1.0d, y);
        }
      }
      else
        super.paintCell(g, cell);
    }
  }

  /**
   * LogModel provides a table model of a job log.
   */
  public static class LogModel
    extends TableModel
  {
    /**
     * Starts empty; getRowCount returns 0 until load is called.
     */
    public LogModel() {}

    public LogModel(JobLog log)
    {
      load(log);
    }

    public void load(BJob job)
      throws Exception
    {
      load(job.readLog().toString());
    }

    public void load(String detailsLog)
      throws Exception
    {
      load(JobLog.decode(detailsLog));
    }

    public void load(JobLog log)
    {
      // Messages and details are cut to their first line for display. The full text stays on the
      // items for export and the double-click dialog.
      items = log.getItems();
      messages = new String[items.length];
      details = new String[items.length];
      for (int i=0; i<items.length; ++i)
      {
        messages[i] = firstLine(items[i].getMessage(null));
        details[i]    = firstLine(items[i].getDetails(null));
      }

      // Tells the table the model changed after a reload.
      updateTable(true);
    }

    private String firstLine(String s)
    {
      // Null becomes an empty string, so the display arrays never hold null.
      if (s == null) return "";
      int n = s.indexOf('\n');
      if (n < 0) return s;
      else return s.substring(0, n);
    }

    public int getRowCount() { return items == null ? 0 : items.length; }

    public int getColumnCount() { return 4; }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case 0: return lexStatus;
        case 1: return lexTimestamp;
        case 2: return lexMessage;
        case 3: return lexDetails;
        // An out-of-range column yields a "???" placeholder rather than throwing.
        default: return "???";
      }
    }

    public Object getValueAt(int row, int col)
    {
      switch(col)
      {
        case 0: return items[row].getIdString(null);
        case 1: return items[row].getTimestamp();
        case 2: return messages[row];
        case 3: return details[row];
        default: return "???";
      }
    }

    public Object getSubject(int row)
    {
      return items[row];
    }

    /**
     * Exports the full, untruncated strings, unlike getValueAt. Null text becomes BString.DEFAULT.
     */
    public BObject export(int row, int col)
    {
      switch(col)
      {
        case 0: return export(items[row].getIdString(null));
        case 1: return items[row].getTimestamp();
        case 2: return export(items[row].getMessage(null));
        case 3: return export(items[row].getDetails(null));
        default: return BString.DEFAULT;
      }
    }

    private BString export(String s)
    {
      if (s == null)
        return BString.DEFAULT;
      else
        return BString.make(s);
    }

    public BImage getRowIcon(int row)
    {
      return itemToIcon(items[row]);
    }

    private JobLogItem[] items;
    private String[]     messages, details;
  }

  private static class LogController
    extends TableController
  {
    public void cellDoubleClicked(BMouseEvent event, int row, int col)
    {
      LogModel model = (LogModel)getModel();
      // Reads the model's items directly, so this controller works only with a LogModel.
      JobLogItem item = model.items[row];
      // Shows the item's complete text, not the first-line copy displayed in the table.
      BWidget details = new BTextEditorPane(new BTextEditor(item.toString(null), false), 40, 80);
      BDialog.open(getTable(), lexLogDetails, details, 1);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public final static BImage unknownIcon   = BImage.make("module://icons/x16/job/unknown.png");
  public final static BImage runningIcon   = BImage.make("module://icons/x16/job/running.png");
  public final static BImage canceledIcon  = BImage.make("module://icons/x16/job/failed.png");
  public final static BImage successIcon   = BImage.make("module://icons/x16/job/success.png");
  public final static BImage failedIcon    = BImage.make("module://icons/x16/job/failed.png");
  public final static BImage messageIcon   = BImage.make("module://icons/x16/info.png");

  public final static BImage openIcon    = BImage.make("module://icons/x16/doubleArrowRight.png");
  public final static BImage disposeIcon = BImage.make("module://icons/x16/close.png");

  public final static Lexicon lex    = Lexicon.make("batchJob");
  /**
   * Column and dialog labels are resolved once, when the class loads.
   */
  public final static String lexStatus       = UiLexicon.bajaui.getText("status");
  public final static String lexTimestamp    = UiLexicon.bajaui.getText("timestamp");
  public final static String lexMessage      = UiLexicon.bajaui.getText("message");
  public final static String lexDetails      = UiLexicon.bajaui.getText("details");
  public final static String lexCancel       = UiLexicon.bajaui.getText("cancel");
  public final static String lexLog          = UiLexicon.bajaui.getText("log");
  public final static String lexJobLog       = UiLexicon.bajaui.getText("job.log");
  public final static String lexLogDetails   = UiLexicon.bajaui.getText("log.details");

}
