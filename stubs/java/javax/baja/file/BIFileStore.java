/* Stand-in for the station framework: the storage behind a file object. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFileStore
{
  FilePath getFilePath();

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;

  void delete() throws IOException;
}
