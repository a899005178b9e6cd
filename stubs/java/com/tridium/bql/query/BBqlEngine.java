/* Stand-in for the station framework: compiles a query against an ord and keeps the records its expression matches. */
package com.tridium.bql.query;

import java.util.ArrayList;

import javax.baja.collection.BICollection;
import javax.baja.history.BIHistory;
import javax.baja.history.BHistoryCollection;
import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;

public class BBqlEngine
{
  public Compiled compile(BQuery query, BOrd ord)
  {
    return new Compiled(query, ord);
  }

  public static class Compiled
  {
    Compiled(BQuery query, BOrd ord) { this.query = query; this.ord = ord; }

    /** Resolves the ord to a history and returns its records that match the where expression. */
    public BICollection execute()
    {
      BExpression where = query.getWhere();
      ArrayList list = new ArrayList();
      for (Cursor c = ((BIHistory)ord.get()).scan(); c.next();)
        if (where == null || where.eval(c.get())) list.add(c.get());
      return new BHistoryCollection((BObject[])list.toArray(new BObject[list.size()]));
    }

    private final BQuery query;
    private final BOrd ord;
  }
}
