/* Stand-in for the station framework: an immutable map of named values describing a slot or context. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import javax.baja.data.BIDataValue;
import javax.baja.util.BTypeSpec;

public final class BFacets
  extends BSimple
  implements Context
{
  public static final BFacets DEFAULT = new BFacets(new LinkedHashMap());

  public static BFacets make(String key, BObject value)
  {
    Map m = new LinkedHashMap();
    m.put(key, value);
    return new BFacets(m);
  }

  public static BFacets make(String[] keys, BIDataValue[] values)
  {
    Map m = new LinkedHashMap();
    for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
    return new BFacets(m);
  }

  public static BFacets make(Map map) { return new BFacets(new LinkedHashMap(map)); }

  private BFacets(Map m) { this.m = m; }

  public javax.baja.user.BUser getUser() { return null; }
  public BFacets getFacets() { return this; }
  public BObject getFacet(String key) { return get(key); }
  public String getLanguage() { return Sys.getLanguage(); }

  public BObject get(String key) { return (BObject)m.get(key); }
  public String gets(String key, String def) { Object v = m.get(key); return v == null ? def : v.toString(); }
  public boolean getb(String key, boolean def) { Object v = m.get(key); return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def; }
  public boolean isNull() { return m.isEmpty(); }

  public int hashCode() { return m.hashCode(); }
  public boolean equals(Object o) { return o instanceof BFacets && ((BFacets)o).m.equals(m); }

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  /** key=module:Type:value pairs joined with '|'. */
  public String encodeToString() throws IOException
  {
    StringBuffer s = new StringBuffer();
    for (Object o : m.entrySet())
    {
      Map.Entry e = (Map.Entry)o;
      BSimple v = (BSimple)e.getValue();
      if (s.length() > 0) s.append('|');
      s.append(e.getKey()).append('=').append(v.getType()).append(':').append(v.encodeToString());
    }
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    Map m = new LinkedHashMap();
    for (StringTokenizer st = new StringTokenizer(s, "|"); st.hasMoreTokens();)
    {
      String t = st.nextToken();
      int eq = t.indexOf('=');
      int c1 = t.indexOf(':', eq);
      int c2 = t.indexOf(':', c1 + 1);
      BSimple v = (BSimple)BTypeSpec.make(t.substring(eq + 1, c2)).getInstance();
      m.put(t.substring(0, eq), v.decodeFromString(t.substring(c2 + 1)));
    }
    return new BFacets(m);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFacets.class);

  private final Map m;
}
