/* Stand-in for the station framework: registry entry of a type, loadable on demand. */
package javax.baja.registry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class TypeInfo
{
  TypeInfo(String module, String name, String className)
  {
    this.module = module;
    this.name = name;
    this.className = className;
  }

  /** The entry for a loaded Type (registered on first use when the type is not declared). */
  public static TypeInfo of(Type t)
  {
    Registry r = Registry.INSTANCE;
    TypeInfo info = r.getType(t.toString());
    if (info == null)
    {
      info = new TypeInfo(t.getModuleName(), t.getTypeName(), t.getTypeClass().getName());
      info.cls = t.getTypeClass();
      r.loaded(info);
      info = r.getType(t.toString());
    }
    return info;
  }

  public String getModuleName() { return module; }
  public String getTypeName() { return name; }
  public BTypeSpec getTypeSpec() { return BTypeSpec.make(module, name); }

  public Class getTypeClass()
  {
    if (cls == null)
    {
      try { cls = Class.forName(className, true, TypeInfo.class.getClassLoader()); }
      catch (ClassNotFoundException e) { throw new BajaRuntimeException("Cannot load " + this + ": " + className, e); }
    }
    return cls;
  }

  /**
   * The bare type name is returned here; the framework's display name comes from the module
   * lexicon.
   */
  public String getDisplayName(javax.baja.sys.Context cx) { return name; }
  public javax.baja.sys.BIcon getIcon(javax.baja.sys.Context cx) { return javax.baja.sys.BIcon.std(name + ".png"); }

  public boolean is(TypeInfo t) { return t.getTypeClass().isAssignableFrom(getTypeClass()); }
  public boolean is(Type t) { return t.getTypeClass().isAssignableFrom(getTypeClass()); }
  public boolean isAbstract() { return Modifier.isAbstract(getTypeClass().getModifiers()); }
  public boolean isInterface() { return getTypeClass().isInterface(); }

  /** The INSTANCE of a singleton, the DEFAULT of a simple, else a new instance (else any static instance). */
  public BObject getInstance()
  {
    Class c = getTypeClass();
    try
    {
      Object o = javax.baja.sys.BComplex.class.isAssignableFrom(c) ? null : field(c, "INSTANCE");
      if (o == null && !javax.baja.sys.BComplex.class.isAssignableFrom(c)) o = field(c, "DEFAULT");
      if (o != null) return (BObject)o;
      try
      {
        java.lang.reflect.Constructor k = c.getDeclaredConstructor();
        k.setAccessible(true);
        return (BObject)k.newInstance();
      }
      catch (NoSuchMethodException e)
      {
        Field[] f = c.getFields();
        for (int i = 0; i < f.length; i++)
          if (Modifier.isStatic(f[i].getModifiers()) && c.isInstance(f[i].get(null))) return (BObject)f[i].get(null);
        throw e;
      }
    }
    catch (java.lang.reflect.InvocationTargetException e) { throw new BajaRuntimeException(e.getTargetException()); }
    catch (Exception e) { throw new BajaRuntimeException("Cannot make " + this, e); }
  }

  private static Object field(Class c, String name) throws IllegalAccessException
  {
    try
    {
      Field f = c.getField(name);
      return Modifier.isStatic(f.getModifiers()) && c.isInstance(f.get(null)) ? f.get(null) : null;
    }
    catch (NoSuchFieldException e) { return null; }
  }

  public boolean equals(Object o) { return o instanceof TypeInfo && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public String toString() { return module + ":" + name; }

  private final String module;
  private final String name;
  private final String className;
  private Class cls;
}
