/* Stand-in for the station framework: the context a call is made in (user, facets, language). */
package javax.baja.sys;

import javax.baja.user.BUser;

public interface Context
{
  BUser getUser();
  BFacets getFacets();
  BObject getFacet(String name);
  String getLanguage();

  Context DEFAULT = new BasicContext(null, null);
  Context READ = new BasicContext(null, null);
}
