/* Stand-in for the station framework: a value made of named slots (frozen, then dynamic). */
package javax.baja.sys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BComplex
  extends BValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComplex.class);

////////////////////////////////////////////////////////////////
// Slot-o-matic
////////////////////////////////////////////////////////////////

  static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(flags, def, facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return new Property(flags, BBoolean.make(def), facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, int def, BFacets facets) { return new Property(flags, BInteger.make(def), facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, long def, BFacets facets) { return new Property(flags, BLong.make(def), facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, float def, BFacets facets) { return new Property(flags, BFloat.make(def), facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, double def, BFacets facets) { return new Property(flags, BDouble.make(def), facets, WALKER.getCallerClass()); }
  public static Property newProperty(int flags, String def, BFacets facets) { return new Property(flags, BString.make(def), facets, WALKER.getCallerClass()); }

  /** Frozen slots of a class, superclass first, each class in declaration order. */
  static synchronized List frozenSlots(Class cls)
  {
    List list = (List)FROZEN.get(cls);
    if (list == null)
    {
      list = new ArrayList();
      if (cls.getSuperclass() != null && BComplex.class.isAssignableFrom(cls.getSuperclass()))
        list.addAll(frozenSlots(cls.getSuperclass()));
      list.addAll(Slot.nameFields(cls));
      FROZEN.put(cls, list);
    }
    return list;
  }
  private static final Map FROZEN = new HashMap();

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  final List slotList()
  {
    if (slots == null)
    {
      synchronized (this)
      {
        if (slots == null)
        {
          List frozen = frozenSlots(getClass());
          for (int i = 0; i < frozen.size(); i++)
          {
            Slot s = (Slot)frozen.get(i);
            if (s instanceof Property)
            {
              BValue v = ((Property)s).def;
              if (v instanceof BComplex) { v = v.newCopy(true); ((BComplex)v).parent(this, (Property)s); }
              values.put(s, v);
            }
          }
          slots = new CopyOnWriteArrayList(frozen);
        }
      }
    }
    return slots;
  }

  public Slot getSlot(String name)
  {
    for (Object s : slotList()) if (((Slot)s).getName().equals(name)) return (Slot)s;
    return null;
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public SlotCursor getProperties()
  {
    List p = new ArrayList();
    for (Object s : slotList()) if (s instanceof Property) p.add(s);
    return new SlotCursor(this, (Slot[])p.toArray(new Slot[0]));
  }

  public BFacets getSlotFacets(Slot slot) { return slot.getFacets(); }

  public BComplex getParent() { return parent; }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    return propInParent == null ? getType().getDisplayName(cx) : javax.baja.naming.SlotPath.unescape(getName());
  }

////////////////////////////////////////////////////////////////
// Get and set
////////////////////////////////////////////////////////////////

  public BValue get(Property p) { slotList(); return (BValue)values.get(p); }

  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public void set(Property p, BValue v) { set(p, v, null); }
  public void set(String name, BValue v) { set(getProperty(name), v, null); }
  public void set(String name, BValue v, Context cx) { set(getProperty(name), v, cx); }

  public void set(Property p, BValue v, Context cx)
  {
    if (p == null || !slotList().contains(p)) throw new IllegalArgumentException("No property " + p + " on " + getType());
    // IllegalStateException is thrown here, where the framework throws AlreadyParentedException.
    if (v instanceof BComplex && ((BComplex)v).parent != null) throw new IllegalStateException("Value already parented: " + ((BComplex)v).getName());
    BValue old = (BValue)values.put(p, v);
    if (old instanceof BComplex) { ((BComplex)old).unmounting(); ((BComplex)old).parent(null, null); }
    if (v instanceof BComplex) { ((BComplex)v).parent(this, p); mounting((BComplex)v); }
    propertyChanged(p, v, cx);
  }

  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy(boolean exact)
  {
    BComplex copy;
    try
    {
      java.lang.reflect.Constructor c = getClass().getDeclaredConstructor();
      c.setAccessible(true);
      copy = (BComplex)c.newInstance();
    }
    catch (Exception e) { throw new BajaRuntimeException("Cannot copy " + getClass().getName(), e); }
    for (Object s : slotList())
    {
      if (!(s instanceof Property)) continue;
      Property p = (Property)s;
      BValue v = get(p).newCopy(exact);
      if (p.isFrozen())
      {
        copy.slotList();
        BValue old = (BValue)copy.values.put(p, v);
        if (old instanceof BComplex) ((BComplex)old).parent(null, null);
        if (v instanceof BComplex) ((BComplex)v).parent(copy, p);
      }
      else copy.addSlot(p.getName(), v, p.getFlags(), p.getFacets());
    }
    return copy;
  }

////////////////////////////////////////////////////////////////
// Internal
////////////////////////////////////////////////////////////////

  /** Adds a dynamic property without callbacks; returns it. */
  Property addSlot(String name, BValue v, int flags, BFacets facets)
  {
    if (v instanceof BComplex && ((BComplex)v).parent != null) throw new IllegalStateException("Value already parented: " + ((BComplex)v).getName());
    Property p;
    synchronized (this)
    {
      List l = slotList();
      if (name == null) name = v.getType().getTypeName() + "?";
      if (name.endsWith("?"))
      {
        String base = name.substring(0, name.length() - 1);
        name = base;
        for (int i = 1; getSlot(name) != null; i++) name = base + i;
      }
      else if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate slot name: " + name);
      p = new Property(flags, v, facets, null);
      p.name = name;
      values.put(p, v);
      l.add(p);
    }
    if (v instanceof BComplex) ((BComplex)v).parent(this, p);
    return p;
  }

  void parent(BComplex parent, Property prop)
  {
    this.parent = parent;
    this.propInParent = prop;
  }

  /** The nearest component at or above this complex. */
  BComponent component()
  {
    BComplex c = this;
    while (c != null && !(c instanceof BComponent)) c = c.parent;
    return (BComponent)c;
  }

  void mounting(BComplex child)
  {
    BComponent c = component();
    if (c != null) c.mountChild(child);
  }

  void unmounting() { BComponent.unmountTree(this); }

  void propertyChanged(Property p, BValue v, Context cx)
  {
    if (parent != null) parent.propertyChanged(propInParent, this, cx);
  }

  final Map values = new ConcurrentHashMap();
  private volatile List slots;
  BComplex parent;
  Property propInParent;
}
