/* Stand-in for the station framework: a mouse event at a point, with its click count. */
package javax.baja.ui.event;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMouseEvent extends BWidgetEvent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMouseEvent.class);

  /** A plain left-button event; no real mouse sends any. */
  public BMouseEvent(double x, double y, int clickCount)
  {
    this.x = x;
    this.y = y;
    this.clickCount = clickCount;
  }

  public double getX() { return x; }

  public double getY() { return y; }

  public int getClickCount() { return clickCount; }

  public boolean isPopupTrigger() { return false; }

  public boolean isButton3Down() { return false; }

  private final double x, y;
  private final int clickCount;
}
