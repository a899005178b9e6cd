/* Stand-in for the station framework: the "file:" ord query; "^a/b" is a/b under the station home. */
package javax.baja.file;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;

public class FilePath
  implements OrdQuery
{
  public FilePath(String body) { this.body = body; }

  public String getScheme() { return "file"; }

  public String getBody() { return body; }

  /** This path with a name appended. */
  public FilePath merge(String name)
  {
    return new FilePath(body.endsWith("/") || body.length() == 0 ? body + name : body + "/" + name);
  }

  /** An empty body is the file space itself, otherwise the file at this path. */
  public BObject resolve(BObject base)
  {
    if (body.length() == 0) return BFileSystem.INSTANCE;
    BIFile f = BFileSystem.INSTANCE.findFile(this);
    if (f == null) throw new UnresolvedException("file:" + body);
    return (BObject)f;
  }

  public String toString() { return "file:" + body; }

  private final String body;
}
