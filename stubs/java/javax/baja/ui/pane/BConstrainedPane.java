/* Stand-in for the station framework: a pane giving its one content widget a fixed size. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BConstrainedPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BConstrainedPane.class);

  public BConstrainedPane(BWidget content) { setChild("content", content); }

  public void setFixedSize(double width, double height) { this.width = width; this.height = height; }

  private double width, height;
}
