/* Stand-in for the station framework: the "view:" part of an ord, a view id and ?name=value;... parameters. */
package javax.baja.naming;

import javax.baja.sys.BObject;

public class ViewQuery
  implements OrdQuery
{
  public ViewQuery(String body) { this.body = body; }

  public String getScheme() { return "view"; }
  public String getBody() { return body; }
  public String toString() { return "view:" + body; }

  public String getParameter(String name, String def)
  {
    int q = body.indexOf('?');
    if (q < 0) return def;
    String[] params = body.substring(q + 1).split(";");
    for (int i = 0; i < params.length; i++)
    {
      int eq = params[i].indexOf('=');
      if (eq > 0 && params[i].substring(0, eq).equals(name)) return params[i].substring(eq + 1);
    }
    return def;
  }

  /** A view query leaves the target as it is. */
  public BObject resolve(BObject base) { return base; }

  private final String body;
}
