/* Stand-in for the station framework: a collection of rows. */
package javax.baja.collection;

public interface BITable
  extends BICollection
{
}
