/* Stand-in for the station framework: a menu, a list of commands. */
package javax.baja.ui;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenu extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);

  public void add(String name, Command command) { commands.add(command); }

  public Command[] getCommands() { return commands.toArray(new Command[0]); }

  private final List<Command> commands = new ArrayList<>();
}
