/* Stand-in for the station framework: a push button. */
package javax.baja.ui;

import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BButton extends BAbstractButton
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButton.class);

  /**
   * Ignores showLabel and showIcon, which the framework's button uses to show or hide the label
   * and icon.
   */
  public BButton(Command command, boolean showLabel, boolean showIcon) { this.command = command; }

  public BButton(BImage image) { this.image = image; }

  private BImage image;
}
