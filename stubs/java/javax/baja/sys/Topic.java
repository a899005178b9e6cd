/* Stand-in for the station framework: a topic slot, fired through BComponent.fire. */
package javax.baja.sys;

public class Topic
  extends Slot
{
  Topic(int flags, BFacets facets, Class owner) { super(flags, facets, owner); }
}
