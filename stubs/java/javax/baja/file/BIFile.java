/* Stand-in for the station framework: a file object of a file space. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;

public interface BIFile
  extends BInterface
{
  FilePath getFilePath();

  /** The name with its extension. */
  String getFileName();

  String getExtension();

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  void delete() throws IOException;

  BOrd getOrdInSession();

  BOrd getAbsoluteOrd();
}
