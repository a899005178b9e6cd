/* Stand-in for the station framework: a row of buttons, one per command. */
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;

public class BButtonPane extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButtonPane.class);

  public BButtonPane() {}

  public BButtonPane(Command[] commands)
  {
    for (int i = 0; i < commands.length; ++i) add(commands[i]);
  }

  public void add(Command command) { add(command, true, false); }

  public void add(Command command, boolean showLabel, boolean showIcon)
  {
    addChild(new BButton(command, showLabel, showIcon));
  }
}
