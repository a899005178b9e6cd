/* Stand-in for the station framework: a value that can live in a property. */
package javax.baja.sys;

public abstract class BValue
  extends BObject
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValue.class);

  public BValue newCopy() { return newCopy(false); }
  public BValue newCopy(boolean exact) { return this; }
  public BValue newCopy(CopyHints hints) { return newCopy(hints != null && !hints.defaultOnClone); }
}
