/* Stand-in for the station framework: a scroll bar; nothing is laid out, so it is hidden at position 0. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BScrollBar extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScrollBar.class);

  public boolean isVisible() { return false; }

  public double getPosition() { return 0.0; }
}
