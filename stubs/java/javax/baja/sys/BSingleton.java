/* Stand-in for the station framework: base of objects with one shared INSTANCE. */
package javax.baja.sys;

public abstract class BSingleton
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSingleton.class);
}
