/*
 * Pairs a base context with its own attribute map. The context queries go to the base and fall
 * back when it is null: no user, default facets, no facet and the system language. The attributes
 * are stored only in this object and never reach the base.
 */
package javax.baja.batchJob;

import java.util.HashMap;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

public class BatchJobOpImpl
  implements BatchJobOp
{
  public BatchJobOpImpl(Context base)
  {
    this.base = base;
  }

  public Object setAttribute(Object name, Object value)
  { 
    // Returns the value the name held before, or null.
    return attributes.put(name, value); 
  }

  public Object getAttribute(Object name)
  {
    return attributes.get(name);
  }

  public Object removeAttribute(Object name)
  {
    return attributes.remove(name);
  }

  public void removeAllAttributes()
  {
    attributes.clear();
  }

  public Context getBase()
  {
    return base;
  }

  public BUser getUser()
  {
    return (base == null) ? null : base.getUser();
  }

  public BFacets getFacets()
  { 
    return base == null ? BFacets.DEFAULT : base.getFacets(); 
  }

  public BObject getFacet(String key)
  { 
    return base == null ? null : base.getFacet(key); 
  }

  public String getLanguage()
  {
    return base == null ? Sys.getLanguage() : base.getLanguage();
  }

  private Context base;
  /**
   * A plain HashMap, so null names and values are allowed and access is not synchronized.
   */
  private HashMap attributes = new HashMap();

}
