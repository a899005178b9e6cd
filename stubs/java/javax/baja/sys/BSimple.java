/* Stand-in for the station framework: an immutable value encoded to and from a string. */
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.data.BIDataValue;
import javax.baja.io.BIEncodable;

public abstract class BSimple
  extends BValue
  implements BIEncodable, BIDataValue
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimple.class);

  public abstract void encode(DataOutput out) throws IOException;
  public abstract BObject decode(DataInput in) throws IOException;
  public abstract String encodeToString() throws IOException;
  public abstract BObject decodeFromString(String s) throws IOException;

  public boolean isNull() { return false; }

  public String toString(Context cx)
  {
    try { return encodeToString(); }
    catch (IOException e) { throw new BajaRuntimeException(e); }
  }
}
