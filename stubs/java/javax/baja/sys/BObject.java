/* Stand-in for the station framework: root of every framework object. */
package javax.baja.sys;

public abstract class BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObject.class);

  public BObject asObject() { return this; }
  public BComplex asComplex() { return (BComplex)this; }

  /**
   * In this stub every object's icon is null, whereas the framework's BObject gives a default icon
   * for its type.
   */
  public BIcon getIcon() { return null; }

  public javax.baja.agent.AgentList getAgents() { return getAgents(null); }
  public javax.baja.agent.AgentList getAgents(Context cx) { return Sys.getRegistry().getAgents(getType().getTypeInfo()); }

  public String toString(Context cx) { return getType().getTypeName(); }
  public String toString() { return toString(null); }
}
