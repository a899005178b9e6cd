/* Stand-in for the station framework: selects agents of an AgentList. */
package javax.baja.agent;

import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** Agents whose type is, extends or implements t. */
  public static AgentFilter is(final Type t)
  {
    return new AgentFilter()
    {
      public boolean include(AgentInfo a) { return a.getAgentType().is(t); }
    };
  }
}
