/* Stand-in for the station framework: equality and conjunction expressions over named properties. */
package javax.baja.query.util;

import javax.baja.query.BExpression;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.util.BTypeSpec;

public class Predicates
{
  /**
   * True when the target's property of that name equals the value; times are equal by instant,
   * and a type spec matches the specs of its subtypes, as listings by an abstract type expect.
   */
  public static BExpression eq(final String property, final BObject value)
  {
    return new BExpression()
    {
      public boolean eval(BObject target)
      {
        if (!(target instanceof BComplex)) return false;
        BObject v = ((BComplex)target).get(property);
        if (v instanceof BAbsTime && value instanceof BAbsTime)
          return ((BAbsTime)v).getMillis() == ((BAbsTime)value).getMillis();
        if (v instanceof BTypeSpec && value instanceof BTypeSpec && !v.equals(value))
          return !((BTypeSpec)v).isNull() && ((BTypeSpec)v).getTypeInfo().is(((BTypeSpec)value).getTypeInfo());
        return v != null && v.equals(value);
      }
    };
  }

  public static BExpression and(final BExpression a, final BExpression b)
  {
    return new BExpression()
    {
      public boolean eval(BObject target) { return a.eval(target) && b.eval(target); }
    };
  }
}
