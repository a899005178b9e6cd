/* Stand-in for the station framework: one agent registered on a type. */
package javax.baja.agent;

import javax.baja.registry.TypeInfo;

public class AgentInfo
{
  public AgentInfo(TypeInfo agentType, TypeInfo target)
  {
    this.agentType = agentType;
    this.target = target;
  }

  public TypeInfo getAgentType() { return agentType; }
  public javax.baja.sys.BObject getInstance() { return agentType.getInstance(); }
  public String toString() { return agentType.toString(); }

  private TypeInfo agentType;
  private TypeInfo target;
}
