/* Stand-in for the station framework: a pane holding one content widget inside a border and margins. */
package javax.baja.ui.pane;

import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BWidget;

public class BBorderPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);

  public BBorderPane(BWidget content, BBorder border, BInsets padding)
  {
    this.border = border;
    this.padding = padding;
    setChild("content", content);
  }

  public BBorderPane(BWidget content, BInsets padding) { this(content, null, padding); }

  public BBorderPane(BWidget content, double top, double right, double bottom, double left)
  {
    this(content, null, BInsets.make(top, right, bottom, left));
  }

  private final BBorder border;
  private final BInsets padding;
}
