/* Stand-in for the station framework: a workbench widget with one content widget, inside a shell. */
package javax.baja.workbench;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWbPlugin extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbPlugin.class);

  /** Fired each time the plugin is marked modified. */
  public static final Topic pluginModified = newTopic(0, null);

  public BWbShell getWbShell() { return BWbShell.getWbShell(this); }

  public void setContent(BWidget content) { setChild("content", content); }
}
