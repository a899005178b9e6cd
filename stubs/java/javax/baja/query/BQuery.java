/* Stand-in for the station framework: a query, here only its where expression. */
package javax.baja.query;

public class BQuery
{
  public BQuery where(BExpression expression)
  {
    this.where = expression;
    return this;
  }

  public BExpression getWhere() { return where; }

  private BExpression where;
}
