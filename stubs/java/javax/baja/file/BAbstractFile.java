/* Stand-in for the station framework: the base of file objects, reading and writing through a file store. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractFile
  extends BObject
  implements BIFile, BINavNode
{
  public BAbstractFile() {}

  public BAbstractFile(BIFileStore store) { this.store = store; }

  public void setStore(BIFileStore store) { this.store = store; }

  public FilePath getFilePath() { return store.getFilePath(); }

  public String getFileName()
  {
    String body = getFilePath().getBody();
    return body.substring(body.lastIndexOf('/') + 1);
  }

  public String getExtension() { return BFileSystem.extension(getFileName()); }

  public InputStream getInputStream() throws IOException { return store.getInputStream(); }

  public OutputStream getOutputStream() throws IOException { return store.getOutputStream(); }

  public void delete() throws IOException { store.delete(); }

  public BOrd getOrdInSession() { return BOrd.make("file:" + getFilePath().getBody()); }

  public BOrd getAbsoluteOrd() { return BOrd.make("local:|file:" + getFilePath().getBody()); }

  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public String getNavDescription(Context cx) { return getFilePath().getBody(); }

  /**
   * Always false in this stub, even for folders, whose contents the library's file classes offer
   * as nav children.
   */
  public boolean hasNavChildren() { return false; }

  public BINavNode[] getNavChildren() { return new BINavNode[0]; }

  public BINavNode getNavChild(String name) { return null; }

  private BIFileStore store;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractFile.class);
}
