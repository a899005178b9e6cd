/* Stand-in for the station framework: a pane laying its children out in a row. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

public class BFlowPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFlowPane.class);

  public BFlowPane(BHalign halign) { this.halign = halign; }

  public void add(String name, BWidget child) { addChild(child); }

  private final BHalign halign;
}
