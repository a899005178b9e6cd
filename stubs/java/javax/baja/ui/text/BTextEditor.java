/* Stand-in for the station framework: a text editor holding its text. */
package javax.baja.ui.text;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTextEditor extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditor.class);

  public BTextEditor(String text, boolean editable)
  {
    this.text = text;
    this.editable = editable;
  }

  public String getText() { return text; }

  private final String text;
  private final boolean editable;
}
