/* Stand-in for the station framework: the framework type of a class ("module:Name"). */
package javax.baja.sys;

import java.lang.reflect.Modifier;
import javax.baja.registry.TypeInfo;
import javax.baja.util.BTypeSpec;

public final class Type
{
  Type(Class cls, String module, String name)
  {
    this.cls = cls;
    this.module = module;
    this.name = name;
  }

  public Class getTypeClass() { return cls; }
  public String getModuleName() { return module; }
  public String getTypeName() { return name; }
  public BTypeSpec getTypeSpec() { return BTypeSpec.make(module, name); }
  public TypeInfo getTypeInfo() { return TypeInfo.of(this); }
  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }
  public boolean isInterface() { return cls.isInterface(); }
  public boolean isAbstract() { return Modifier.isAbstract(cls.getModifiers()); }
  public BObject getInstance() { return getTypeInfo().getInstance(); }
  /**
   * In this stub the display name is the raw type name, whereas the framework looks up a localized
   * display name and falls back to a friendlier form of the name.
   */
  public String getDisplayName(Context cx) { return name; }
  public String toString() { return module + ":" + name; }

  private final Class cls;
  private final String module;
  private final String name;
}
