/* Stand-in for the station framework: a dialog with command buttons, answered at once as a user would. */
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;

public class BCommandDialog extends BDialog
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommandDialog.class);

  /** The user picks this row in the dialog's table when none is picked (-1: none)... */
  public static int row = 0;
  /** ...then presses the command at this index. */
  public static int answer = 0;

  /** Returns the pressed command's result, or 0 when that command is disabled (the dialog is closed). */
  public static int open(BWidget owner, String title, BWidget content, DialogCommand[] commands)
  {
    lastTitle = title;
    lastContent = content;
    BTable table = findTable(content);
    if (table != null && row >= 0 && row < table.getModel().getRowCount() && table.getSelection().getRow() < 0)
      table.getSelection().select(row, true);
    result = 0;
    if (commands[answer].isEnabled()) commands[answer].invoke();
    return result;
  }

  private static BTable findTable(BWidget w)
  {
    if (w instanceof BTable) return (BTable)w;
    BWidget[] kids = (BWidget[])w.getChildren(BWidget.class);
    for (int i = 0; i < kids.length; ++i)
    {
      BTable t = findTable(kids[i]);
      if (t != null) return t;
    }
    return null;
  }

  static int result;
}
