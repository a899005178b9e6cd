/* Stand-in for the station framework: a property slot holding a value. */
package javax.baja.sys;

public class Property
  extends Slot
{
  Property(int flags, BValue def, BFacets facets, Class owner)
  {
    super(flags, facets, owner);
    this.def = def;
  }

  public BValue getDefaultValue() { return def; }
  public Type getType() { return def == null ? BValue.TYPE : def.getType(); }

  BValue def;
}
