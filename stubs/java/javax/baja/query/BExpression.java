/* Stand-in for the station framework: a query predicate evaluated against one object. */
package javax.baja.query;

import javax.baja.sys.BObject;

public abstract class BExpression
{
  /** True when the target matches this expression. */
  public abstract boolean eval(BObject target);
}
