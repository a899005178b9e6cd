/* Stand-in for the station framework: modal dialogs, answered at once as a user would. */
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDialog extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDialog.class);

  /** What every confirm dialog answers: 4 (yes) unless a run sets another answer. */
  public static int confirmAnswer = 4;

  /** Title and content (a widget, or the message text) of the last dialog shown. */
  public static String lastTitle;
  public static Object lastContent;

  /** Shows content with the given buttons; the user closes it. */
  public static void open(BWidget owner, String title, BWidget content, int buttons)
  {
    show(title, content);
  }

  public static int confirm(BWidget owner, String title, String message)
  {
    show(title, message);
    return confirmAnswer;
  }

  public static void error(BWidget owner, String title, String message)
  {
    show(title, message);
  }

  static void show(String title, Object content)
  {
    lastTitle = title;
    lastContent = content;
  }
}
