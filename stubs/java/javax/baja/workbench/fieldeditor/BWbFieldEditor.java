/* Stand-in for the station framework: an editor of one value; makeFor finds it through the registry. */
package javax.baja.workbench.fieldeditor;

import javax.baja.agent.AgentFilter;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

public class BWbFieldEditor extends BWbEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);

  /** A new instance of the first field editor agent on the value's type. */
  public static BWbFieldEditor makeFor(BObject value)
  {
    return (BWbFieldEditor)Sys.getRegistry().getAgents(value.getType().getTypeInfo())
      .filter(AgentFilter.is(TYPE)).getDefault().getInstance();
  }
}
