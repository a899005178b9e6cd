/* Stand-in for the station framework: a node of the navigation tree. */
package javax.baja.nav;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;
import javax.baja.sys.Context;

public interface BINavNode
  extends BInterface
{
  BOrd getNavOrd();
  String getNavDescription(Context cx);
  boolean hasNavChildren();
  BINavNode[] getNavChildren();
  BINavNode getNavChild(String name);
}
