/* Stand-in for the station framework: a text label. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BHalign;

public class BLabel extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabel.class);

  public BLabel() { this(""); }

  public BLabel(String text) { this.text = text; }

  public String getText() { return text; }

  public void setText(String text) { this.text = text; }

  public void setHalign(BHalign halign) { this.halign = halign; }

  private String text;
  private BHalign halign;
}
