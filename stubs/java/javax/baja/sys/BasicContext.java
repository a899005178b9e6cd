/* Stand-in for the station framework: a plain Context over a base context and facets. */
package javax.baja.sys;

import javax.baja.user.BUser;

public class BasicContext
  implements Context
{
  public BasicContext(Context base, BFacets facets)
  {
    this.base = base;
    this.facets = facets == null ? BFacets.DEFAULT : facets;
  }

  public BUser getUser() { return base == null ? null : base.getUser(); }
  public BFacets getFacets() { return facets; }
  public BObject getFacet(String name) { return facets.get(name); }
  public String getLanguage() { return base == null ? Sys.getLanguage() : base.getLanguage(); }

  private Context base;
  private BFacets facets;
}
