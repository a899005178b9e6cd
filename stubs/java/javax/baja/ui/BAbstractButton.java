/* Stand-in for the station framework: a button that runs a command or offers a menu. */
package javax.baja.ui;

import javax.baja.gx.BInsets;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BButtonStyle;

public abstract class BAbstractButton extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractButton.class);

  /** Fired when the user presses the button. */
  public static final Topic actionPerformed = newTopic(0, null);

  /** Supplies the menu a menu button drops down. */
  public interface MenuController
  {
    boolean isMenuDistinct();
    BMenu getMenu(BAbstractButton button);
  }

  public Command getCommand() { return command; }

  public MenuController getMenuController() { return menuController; }

  public void setMenuController(MenuController menuController) { this.menuController = menuController; }

  public void setButtonStyle(BButtonStyle style) { this.style = style; }

  public void setPadding(BInsets padding) { this.padding = padding; }

  protected Command command;
  private MenuController menuController;
  private BButtonStyle style;
  private BInsets padding;
}
