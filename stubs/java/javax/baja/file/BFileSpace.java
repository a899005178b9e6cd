/* Stand-in for the station framework: a space of files looked up by path. */
package javax.baja.file;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFileSpace
  extends BObject
{
  /** The file at the path, or null when there is none. */
  public abstract BIFile findFile(FilePath path);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSpace.class);
}
