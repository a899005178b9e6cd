/* Stand-in for the station framework: a "module:Name" type reference, resolved through the registry. */
package javax.baja.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTypeSpec
  extends BSimple
{
  public static BTypeSpec make(String module, String name) { return new BTypeSpec(module + ":" + name); }
  public static BTypeSpec make(String spec) { return spec.equals("null") ? NULL : new BTypeSpec(spec); }

  public static final BTypeSpec NULL = new BTypeSpec("null");
  public static final BTypeSpec DEFAULT = NULL;

  private BTypeSpec(String spec) { this.spec = spec; }

  public String getModuleName() { return spec.substring(0, spec.indexOf(':')); }
  public String getTypeName() { return spec.substring(spec.indexOf(':') + 1); }
  public boolean isNull() { return this == NULL || spec.equals("null"); }

  public TypeInfo getTypeInfo()
  {
    TypeInfo t = Sys.getRegistry().getType(spec);
    if (t == null) throw new BajaRuntimeException("Unknown type: " + spec);
    return t;
  }

  public Type getResolvedType() { return Sys.loadType(getTypeInfo().getTypeClass()); }
  public BObject getInstance() { return getTypeInfo().getInstance(); }

  public int hashCode() { return spec.hashCode(); }
  public boolean equals(Object o) { return o instanceof BTypeSpec && ((BTypeSpec)o).spec.equals(spec); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(spec); }
  public BObject decode(DataInput in) throws IOException { return make(in.readUTF()); }
  public String encodeToString() { return spec; }
  public BObject decodeFromString(String s) throws IOException
  {
    if (!s.equals("null") && s.indexOf(':') <= 0) throw new IOException("Invalid type spec: " + s);
    return make(s);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTypeSpec.class);

  private final String spec;
}
