/* Stand-in for the station framework: an ordered list of agents, the first being the default. */
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  public AgentList(AgentInfo[] agents) { this.agents = agents; }

  public int size() { return agents.length; }
  public AgentInfo get(int i) { return agents[i]; }
  public AgentInfo getDefault() { return agents.length == 0 ? null : agents[0]; }
  public AgentInfo[] list() { return (AgentInfo[])agents.clone(); }

  public AgentList filter(AgentFilter f)
  {
    List l = new ArrayList();
    for (int i = 0; i < agents.length; i++) if (f.include(agents[i])) l.add(agents[i]);
    return new AgentList((AgentInfo[])l.toArray(new AgentInfo[l.size()]));
  }

  private AgentInfo[] agents;
}
