/* Stand-in for the station framework: a named member of a complex (property, action or topic). */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class Slot
{
  Slot(int flags, BFacets facets, Class owner)
  {
    this.flags = flags;
    this.facets = facets == null ? BFacets.DEFAULT : facets;
    this.owner = owner;
  }

  public String getName()
  {
    if (name == null && owner != null) nameFields(owner);
    return name;
  }

  public int getFlags() { return flags; }
  public BFacets getFacets() { return facets; }
  public boolean isFrozen() { return owner != null; }
  public boolean isDynamic() { return owner == null; }
  public boolean isProperty() { return this instanceof Property; }
  public String toString() { return getName(); }

  /** Names each static Property/Action/Topic field of cls after its field; returns them in order. */
  static java.util.List nameFields(Class cls)
  {
    java.util.List list = new java.util.ArrayList();
    Field[] f = cls.getDeclaredFields();
    for (int i = 0; i < f.length; i++)
    {
      if (!Modifier.isStatic(f[i].getModifiers()) || !Slot.class.isAssignableFrom(f[i].getType())) continue;
      try
      {
        f[i].setAccessible(true);
        Slot s = (Slot)f[i].get(null);
        if (s == null || s.owner != cls) continue;
        if (s.name == null) s.name = f[i].getName();
        list.add(s);
      }
      catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
    }
    return list;
  }

  String name;
  int flags;
  BFacets facets;
  final Class owner;
}
