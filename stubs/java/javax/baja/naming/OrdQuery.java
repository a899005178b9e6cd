/* Stand-in for the station framework: one "scheme:body" part of an ord, resolved against the previous part's target. */
package javax.baja.naming;

import javax.baja.sys.BObject;

public interface OrdQuery
{
  String getScheme();
  String getBody();

  /** The target of this query given the previous query's target (or the ord's base, may be null). */
  BObject resolve(BObject base);
}
