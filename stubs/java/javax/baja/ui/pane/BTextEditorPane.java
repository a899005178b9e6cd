/* Stand-in for the station framework: a pane showing a text editor in a number of rows and columns. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;

public class BTextEditorPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);

  public BTextEditorPane(BTextEditor editor, int rows, int columns)
  {
    this.rows = rows;
    this.columns = columns;
    setChild("editor", editor);
  }

  private final int rows, columns;
}
