/* Stand-in for the station framework: accepts or rejects objects. */
package javax.baja.util;

public interface IFilter
{
  boolean accept(Object obj);
}
