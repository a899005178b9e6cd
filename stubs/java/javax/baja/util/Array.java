/* Stand-in for the station framework: a growable array that trims to a typed java array. */
package javax.baja.util;

import java.util.ArrayList;

public class Array
{
  public Array() { this(Object.class); }
  public Array(Class type) { this.type = type; }
  public Array(Object[] a)
  {
    this(a.getClass().getComponentType());
    for (int i = 0; i < a.length; i++) list.add(a[i]);
  }

  public void add(Object o) { list.add(o); }
  public Object get(int i) { return list.get(i); }
  public int size() { return list.size(); }
  public boolean isEmpty() { return list.isEmpty(); }
  public boolean contains(Object o) { return list.contains(o); }
  public void add(int index, Object o) { list.add(index, o); }
  public boolean remove(Object o) { return list.remove(o); }
  public void clear() { list.clear(); }

  /** A java array of the element type holding the items. */
  public Object[] trim() { return list.toArray((Object[])java.lang.reflect.Array.newInstance(type, list.size())); }

  /** Sorts the items in place; returns this. */
  public Array sort(java.util.Comparator c)
  {
    java.util.Collections.sort(list, c);
    return this;
  }

  /** A new Array of the items the filter accepts. */
  public Array filter(IFilter f)
  {
    Array a = new Array(type);
    for (int i = 0; i < list.size(); i++) if (f.accept(list.get(i))) a.add(list.get(i));
    return a;
  }

  private Class type;
  private ArrayList list = new ArrayList();
}
