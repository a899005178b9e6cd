/* Stand-in for the station framework: marker of types registered as agents on other types. */
package javax.baja.agent;

import javax.baja.sys.BInterface;

public interface BIAgent
  extends BInterface
{
}
