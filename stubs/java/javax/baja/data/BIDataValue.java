/* Stand-in for the station framework: marker of simple values usable as facet values. */
package javax.baja.data;

import javax.baja.sys.BInterface;

public interface BIDataValue
  extends BInterface
{
}
