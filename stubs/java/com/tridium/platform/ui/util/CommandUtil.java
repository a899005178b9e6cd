/* Stand-in for the station framework: reports a command's failure in an error dialog. */
package com.tridium.platform.ui.util;

import javax.baja.ui.BDialog;
import javax.baja.ui.Command;

public class CommandUtil
{
  public static void error(Command command, Exception e)
  {
    e.printStackTrace();
    BDialog.error(command.getOwner(), command.getLabel(), String.valueOf(e));
  }
}
