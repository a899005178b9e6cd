/* Stand-in for the station framework: a pane with top, bottom, left, right and center widgets. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BEdgePane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);

  public BEdgePane() {}

  public BEdgePane(BWidget top, BWidget bottom, BWidget left, BWidget right, BWidget center)
  {
    setTop(top);
    setChild("bottom", bottom);
    setChild("left", left);
    setRight(right);
    setCenter(center);
  }

  public void setTop(BWidget w) { setChild("top", w); }

  public void setRight(BWidget w) { setChild("right", w); }

  public void setCenter(BWidget w) { setChild("center", w); }
}
