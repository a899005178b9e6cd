/* Stand-in for the station framework: the folder of a station that holds its services. */
package javax.baja.sys;

public class BServiceContainer
  extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BServiceContainer.class);
}
