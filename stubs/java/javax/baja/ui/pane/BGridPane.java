/* Stand-in for the station framework: a pane laying its children out in rows of a number of columns. */
package javax.baja.ui.pane;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);

  public BGridPane(int columnCount) { this.columnCount = columnCount; }

  public void add(String name, BWidget child) { addChild(child); }

  public void setHalign(BHalign halign) { this.halign = halign; }

  public void setValign(BValign valign) { this.valign = valign; }

  public void setColumnAlign(BHalign columnAlign) { this.columnAlign = columnAlign; }

  public void setRowGap(double rowGap) { this.rowGap = rowGap; }

  private final int columnCount;
  private BHalign halign, columnAlign;
  private BValign valign;
  private double rowGap;
}
