/* Stand-in for the station framework: a value encodable to and from a string and a data stream. */
package javax.baja.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.sys.BObject;

public interface BIEncodable
  extends javax.baja.sys.BInterface
{
  void encode(DataOutput out) throws IOException;
  BObject decode(DataInput in) throws IOException;
  String encodeToString() throws IOException;
  BObject decodeFromString(String s) throws IOException;
}
