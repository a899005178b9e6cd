/* Stand-in for the station framework: an action slot, invoked through BComponent.invoke. */
package javax.baja.sys;

public class Action
  extends Slot
{
  Action(int flags, BValue paramDefault, BFacets facets, Class owner)
  {
    super(flags, facets, owner);
    this.paramDefault = paramDefault;
  }

  BValue paramDefault;
}
