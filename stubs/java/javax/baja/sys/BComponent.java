/* Stand-in for the station framework: a component with dynamic slots, actions, topics, events and a place in the station. */
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import javax.baja.naming.BLocalSession;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.space.BComponentSpace;

public class BComponent
  extends BComplex
  implements BINavNode
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponent.class);

  public static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets, WALKER.getCallerClass()); }
  public static Action newAction(int flags, BValue paramDefault, BFacets facets) { return new Action(flags, paramDefault, facets, WALKER.getCallerClass()); }
  public static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets, WALKER.getCallerClass()); }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    Property p = addSlot(name, value, flags, facets);
    if (value instanceof BComplex) mountChild((BComplex)value);
    added(p, cx);
    fireEvent(new BComponentEvent(BComponentEvent.PROPERTY_ADDED, this, p, value, cx));
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(BComplex child) { remove(child.getPropertyInParent(), null); }
  public void remove(Property p) { remove(p, null); }
  public void remove(Property p, Context cx)
  {
    if (p == null || p.isFrozen()) throw new IllegalArgumentException("Cannot remove " + p);
    BValue old = get(p);
    if (old == null) throw new IllegalArgumentException("No property " + p);
    if (old instanceof BComplex) ((BComplex)old).unmounting();
    slotList().remove(p);
    values.remove(p);
    if (old instanceof BComplex) ((BComplex)old).parent(null, null);
    removed(p, old, cx);
    fireEvent(new BComponentEvent(BComponentEvent.PROPERTY_REMOVED, this, p, old, cx));
  }

  public void removeAll()
  {
    Object[] p = slotList().toArray();
    for (int i = 0; i < p.length; i++) if (p[i] instanceof Property && ((Property)p[i]).isDynamic()) remove((Property)p[i], null);
  }

  public void rename(Property p, String newName) { rename(p, newName, null); }
  public void rename(Property p, String newName, Context cx)
  {
    // A name already in use gives IllegalArgumentException here, where the framework throws
    // DuplicateSlotException.
    if (p.isFrozen() || getSlot(newName) != null) throw new IllegalArgumentException("Cannot rename " + p + " to " + newName);
    String old = p.name;
    p.name = newName;
    renamed(p, old, cx);
    fireEvent(new BComponentEvent(BComponentEvent.PROPERTY_RENAMED, this, p, get(p), cx));
  }

  BComponent[] getChildComponents()
  {
    List l = new ArrayList();
    for (SlotCursor c = getProperties(); c.next(BComponent.class);) l.add(c.get());
    return (BComponent[])l.toArray(new BComponent[0]);
  }

  public Object[] getChildren(Class cls)
  {
    List l = new ArrayList();
    for (SlotCursor c = getProperties(); c.next(cls);) l.add(c.get());
    return l.toArray((Object[])java.lang.reflect.Array.newInstance(cls, l.size()));
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void changed(Property property, Context cx) {}
  public void added(Property property, Context cx) {}
  public void removed(Property property, BValue oldValue, Context cx) {}
  public void renamed(Property property, String oldName, Context cx) {}
  public void fired(Topic topic, BValue event, Context cx) {}
  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void atSteadyState() throws Exception {}

  void propertyChanged(Property p, BValue v, Context cx)
  {
    changed(p, cx);
    fireEvent(new BComponentEvent(BComponentEvent.PROPERTY_CHANGED, this, p, v, cx));
  }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    String n = action.getName();
    String name = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
    Method[] m = getClass().getMethods();
    for (int i = 0; i < m.length; i++)
    {
      if (!m[i].getName().equals(name)) continue;
      Class[] pt = m[i].getParameterTypes();
      Object[] args;
      if (pt.length == 0) args = new Object[0];
      else if (pt.length == 1 && Context.class.isAssignableFrom(pt[0]) && !(arg instanceof Context)) args = new Object[] { cx };
      else if (pt.length == 1 && (arg == null || pt[0].isInstance(arg))) args = new Object[] { arg };
      else if (pt.length == 2 && (arg == null || pt[0].isInstance(arg)) && Context.class.isAssignableFrom(pt[1])) args = new Object[] { arg, cx };
      else continue;
      try
      {
        m[i].setAccessible(true);
        return (BValue)m[i].invoke(this, args);
      }
      catch (InvocationTargetException e)
      {
        Throwable t = e.getTargetException();
        if (t instanceof RuntimeException) throw (RuntimeException)t;
        if (t instanceof Error) throw (Error)t;
        throw new BajaRuntimeException(t);
      }
      catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
    }
    throw new BajaRuntimeException("No method " + name + " on " + getClass().getName());
  }

  public void fire(Topic topic, BValue event, Context cx)
  {
    // No links are followed here; in the framework, firing a topic also passes the event along its
    // links to the linked slots.
    fired(topic, event, cx);
    fireEvent(new BComponentEvent(BComponentEvent.TOPIC_FIRED, this, topic, event, cx));
  }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  public void subscribe(Subscriber s, int depth)
  {
    synchronized (subscribers)
    {
      unsubscribe(s);
      subscribers.add(new Object[] { s, Integer.valueOf(depth) });
    }
  }

  public void unsubscribe(Subscriber s)
  {
    synchronized (subscribers)
    {
      for (int i = subscribers.size() - 1; i >= 0; i--)
        if (((Object[])subscribers.get(i))[0] == s) subscribers.remove(i);
    }
  }

  void fireEvent(BComponentEvent e)
  {
    int d = 0;
    for (BComplex c = this; c != null; c = c.parent, d++)
    {
      if (!(c instanceof BComponent)) continue;
      List subs = ((BComponent)c).subscribers;
      Object[] a;
      synchronized (subs) { a = subs.toArray(); }
      for (int i = 0; i < a.length; i++)
      {
        Object[] s = (Object[])a[i];
        if (((Integer)s[1]).intValue() > d) ((Subscriber)s[0]).event(e);
      }
    }
  }

////////////////////////////////////////////////////////////////
// Space, handles and ords
////////////////////////////////////////////////////////////////

  public BComponentSpace getComponentSpace() { return space; }
  public BComponentSpace getSpace() { return space; }
  public BLocalSession getSession() { return space == null ? null : BLocalSession.INSTANCE; }
  public boolean isMounted() { return space != null; }
  public boolean isRunning() { return space != null && space.getStation().isRunning(); }
  public void lease() {}
  public void lease(int depth) {}

  public Object getHandle() { return handle; }
  public BOrd getHandleOrd() { return handle == null ? BOrd.NULL : BOrd.make("h:" + handle); }
  public BOrd getOrdInSpace() { return getHandleOrd(); }
  public BOrd getOrdInSession() { return handle == null ? BOrd.NULL : BOrd.make("station:|h:" + handle); }
  public BOrd getAbsoluteOrd() { return handle == null ? BOrd.NULL : BOrd.make("local:|station:|h:" + handle); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }
  public String getNavDescription(Context cx) { return getDisplayName(cx); }
  public boolean hasNavChildren() { return getChildComponents().length > 0; }
  public BINavNode[] getNavChildren() { return getChildComponents(); }
  public BINavNode getNavChild(String name) { return get(name) instanceof BComponent ? (BComponent)get(name) : null; }

  public void clearHandles()
  {
    if (space != null) return;
    handle = null;
    BComponent[] kids = getChildComponents();
    for (int i = 0; i < kids.length; i++) kids[i].clearHandles();
  }

  /** Mounts a newly parented child (and its tree) when this component is mounted; starts it when running. */
  void mountChild(BComplex child)
  {
    if (space == null) return;
    List l = new ArrayList();
    collect(child, l);
    for (int i = 0; i < l.size(); i++)
    {
      BComponent c = (BComponent)l.get(i);
      c.space = space;
      c.handle = space.register(c);
    }
    if (isRunning()) for (int i = 0; i < l.size(); i++) ((BComponent)l.get(i)).startComponent();
  }

  static void unmountTree(BComplex root)
  {
    List l = new ArrayList();
    collect(root, l);
    for (int i = l.size() - 1; i >= 0; i--)
    {
      BComponent c = (BComponent)l.get(i);
      if (c.space == null) continue;
      if (c.isRunning() && c.startedFlag)
      {
        try { c.stopped(); } catch (Exception e) { e.printStackTrace(); }
      }
      c.startedFlag = false;
      c.space.unregister(c);
      c.space = null;
    }
  }

  /** Components at and under c, depth first, parents before children. */
  static void collect(BComplex c, List l)
  {
    if (c instanceof BComponent) l.add(c);
    for (Object s : c.slotList())
    {
      Object v = s instanceof Property ? c.values.get(s) : null;
      if (v instanceof BComplex) collect((BComplex)v, l);
    }
  }

  /** Calls started() once. */
  void startComponent()
  {
    if (startedFlag) return;
    startedFlag = true;
    try { started(); } catch (Exception e) { e.printStackTrace(); }
  }

  BComponentSpace space;
  String handle;
  boolean startedFlag;
  private final List subscribers = new ArrayList();
}
