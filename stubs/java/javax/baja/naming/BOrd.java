/* Stand-in for the station framework: an ord, a "|"-joined chain of scheme:body queries naming an object. */
package javax.baja.naming;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.equals("null") || s.length() == 0 ? NULL : new BOrd(s); }
  public static BOrd make(OrdQuery q) { return new BOrd(q.getScheme() + ":" + q.getBody()); }
  public static BOrd make(BOrd base, OrdQuery q) { return make(base, make(q)); }
  public static BOrd make(BOrd base, BOrd child)
  {
    if (base == null || base.isNull()) return child;
    if (child == null || child.isNull()) return base;
    return new BOrd(base.s + "|" + child.s);
  }

  /** The local session of the started station. */
  public static BLocalSession toSession(BObject obj)
  {
    if (Sys.getStation() == null) throw new UnresolvedException("No station");
    return BLocalSession.INSTANCE;
  }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL || s.equals("null"); }

  /** The queries of this ord; schemes outside this package come from scheme.<name> declarations. */
  public OrdQuery[] parse()
  {
    List l = new ArrayList();
    if (!isNull())
    {
      String[] parts = s.split("\\|", -1);
      for (int i = 0; i < parts.length; i++)
      {
        String p = parts[i].trim();
        int c = p.indexOf(':');
        if (c < 0) throw new IllegalArgumentException("Invalid ord: " + s);
        String scheme = p.substring(0, c);
        String body = p.substring(c + 1);
        String cls = Sys.getRegistry().getSchemeClass(scheme);
        if (cls == null) l.add(new Query(scheme, body));
        else
        {
          try { l.add(Class.forName(cls).getConstructor(String.class).newInstance(body)); }
          catch (Exception e) { throw new IllegalArgumentException("Cannot make " + scheme + " query: " + e, e); }
        }
      }
    }
    return (OrdQuery[])l.toArray(new OrdQuery[l.size()]);
  }

  public BObject get() { return get(null); }

  /** Resolves each query in turn, starting from base (may be null); UnresolvedException when nothing. */
  public BObject get(BObject base)
  {
    if (isNull()) throw new UnresolvedException("null ord");
    OrdQuery[] q = parse();
    BObject target = base;
    for (int i = 0; i < q.length; i++)
    {
      target = q[i].resolve(target);
      if (target == null) throw new UnresolvedException(s);
    }
    return target;
  }

  public BObject resolve(BObject base) { return get(base); }

  public int hashCode() { return s.hashCode(); }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public String toString() { return s; }
  public String toString(javax.baja.sys.Context cx) { return s; }

  public void encode(DataOutput out) throws IOException { out.writeUTF(s); }
  public BObject decode(DataInput in) throws IOException { return make(in.readUTF()); }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String s;

  /** The schemes served here: local, station, slot, h, service. */
  static class Query
    implements OrdQuery
  {
    Query(String scheme, String body)
    {
      this.scheme = scheme;
      this.body = body;
    }

    public String getScheme() { return scheme; }
    public String getBody() { return body; }
    public String toString() { return scheme + ":" + body; }

    public BObject resolve(BObject base)
    {
      BStation station = base instanceof BComponent && ((BComponent)base).isMounted() ?
        ((BComponent)base).getComponentSpace().getStation() : Sys.getStation();
      if (station == null) throw new UnresolvedException("No station: " + this);
      // In this stub both schemes give the station, unlike the framework, where local: names the
      // local host and station: the station under it.
      if (scheme.equals("local") || scheme.equals("station")) return station;
      if (scheme.equals("h")) return station.getComponentSpace().findByHandle(body);
      if (scheme.equals("service"))
      {
        try { return Sys.getService(Sys.getType(body)); }
        catch (RuntimeException e) { throw new UnresolvedException(toString(), e); }
      }
      if (scheme.equals("slot"))
      {
        BObject t = body.startsWith("/") || !(base instanceof BComplex) ? station : base;
        String[] names = body.split("/");
        for (int i = 0; i < names.length && t != null; i++)
          if (names[i].length() > 0) t = ((BComplex)t).get(names[i]);
        return t;
      }
      throw new UnresolvedException("Unknown scheme: " + this);
    }

    private final String scheme;
    private final String body;
  }
}
