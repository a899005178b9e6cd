/* Stand-in for the station framework: commands bound to a table, enabled by their policy on its selection. */
package com.tridium.platform.ui.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;

public class CommandBindings
{
  /** Has the last word on enabling a bound command. */
  public interface Support
  {
    void setBoundCommandEnabled(Command command, boolean enabled);
  }

  /** The controller of a bound table: selection changes update the commands, a double click runs one. */
  public static class TableController extends javax.baja.ui.table.TableController
  {
    public TableController(CommandBindings bindings)
    {
      this.bindings = bindings;
      bindings.controller = this;
    }

    protected void selectionChanged() { bindings.update(); }

    protected void cellDoubleClicked(BMouseEvent event, int row, int col)
    {
      Command c = bindings.doubleClickCommand;
      if (c != null && c.isEnabled()) c.invoke();
    }

    private final CommandBindings bindings;
  }

  public void setSupport(Support support) { this.support = support; }

  public void addCommand(Command command, BCommandEnablePolicy policy)
  {
    commands.add(command);
    policies.add(policy);
    update();
  }

  public void setDoubleClickCommand(Command command) { doubleClickCommand = command; }

  public Command[] getCommands() { return commands.toArray(new Command[0]); }

  /** Applies each command's policy to the bound table's selection, through the support if any. */
  void update()
  {
    if (controller == null || controller.getTable() == null) return;
    int n = controller.getSelection().getRows().length;
    for (int i = 0; i < commands.size(); ++i)
    {
      boolean on = policies.get(i).isEnabled(n);
      if (support != null) support.setBoundCommandEnabled(commands.get(i), on);
      else commands.get(i).setEnabled(on);
    }
  }

  private final List<Command> commands = new ArrayList<>();
  private final List<BCommandEnablePolicy> policies = new ArrayList<>();
  private Support support;
  private Command doubleClickCommand;
  private TableController controller;
}
