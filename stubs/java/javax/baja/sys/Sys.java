/* Stand-in for the station framework: static access to types, the registry, the station and its services. */
package javax.baja.sys;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;

public final class Sys
{
  /** The Type of a class, made once; static slot fields are named after their fields. */
  public static Type loadType(Class cls)
  {
    synchronized (TYPES)
    {
      Type t = (Type)TYPES.get(cls);
      if (t != null) return t;
      String spec = Registry.specOf(cls.getName());
      if (spec == null)
      {
        String n = cls.getSimpleName();
        spec = "unknown:" + (n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1)) ? n.substring(1) : n);
      }
      t = new Type(cls, spec.substring(0, spec.indexOf(':')), spec.substring(spec.indexOf(':') + 1));
      TYPES.put(cls, t);
      Slot.nameFields(cls);
      t.getTypeInfo();
      return t;
    }
  }

  /** Type for a "module:Name" spec. */
  public static Type getType(String spec)
  {
    TypeInfo info = getRegistry().getType(spec);
    if (info == null) throw new BajaRuntimeException("Unknown type: " + spec);
    return info.getTypeSpec().getResolvedType();
  }

  public static Registry getRegistry() { return Registry.INSTANCE; }

  public static BStation getStation() { return station; }

  public static BComponent getService(Type type)
  {
    BStation s = station;
    if (s != null)
    {
      List l = s.services();
      for (int i = 0; i < l.size(); i++)
      {
        Type[] st = ((BAbstractService)l.get(i)).getServiceTypes();
        for (int j = 0; j < st.length; j++) if (st[j].is(type)) return (BComponent)l.get(i);
        if (((BComponent)l.get(i)).getType().is(type)) return (BComponent)l.get(i);
      }
    }
    throw new ServiceNotFoundException(String.valueOf(type));
  }

  public static String getLanguage() { return java.util.Locale.getDefault().getLanguage(); }

  static volatile BStation station;
  private static final Map TYPES = new HashMap();
}
