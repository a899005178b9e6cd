/* Stand-in for the station framework: the local file space: real files under the station home ("^"). */
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileSystem
  extends BFileSpace
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  private BFileSystem() {}

  public BIFile findFile(FilePath path)
  {
    File f = toFile(path);
    return f.exists() ? make(path, f) : null;
  }

  /** Creates the file (empty) and its folders when missing, and returns its file object. */
  public BIFile makeFile(FilePath path)
    throws IOException
  {
    File f = toFile(path);
    f.getParentFile().mkdirs();
    if (!f.exists() && !f.createNewFile()) throw new IOException("Cannot create " + path);
    return make(path, f);
  }

  /** The java file a path names: "^" is the station home. */
  static File toFile(FilePath path)
  {
    String body = path.getBody();
    if (body.startsWith("^")) body = body.substring(1);
    return new File(Sys.getStation().getHome(), body);
  }

  /** A file object of the type declared for the extension, on a store for that file. */
  static BIFile make(FilePath path, File f)
  {
    BAbstractFile file;
    if (f.isDirectory()) file = new BDirectory();
    else
    {
      TypeInfo t = Sys.getRegistry().getFileType(extension(f.getName()));
      file = (t == null) ? new BDataFile() : (BAbstractFile)t.getInstance();
    }
    file.setStore(new Store(path, f));
    return file;
  }

  static String extension(String name)
  {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? "" : name.substring(dot + 1);
  }

  static class Store
    implements BIFileStore
  {
    Store(FilePath path, File file) { this.path = path; this.file = file; }

    public FilePath getFilePath() { return path; }
    public InputStream getInputStream() throws IOException { return new FileInputStream(file); }
    public OutputStream getOutputStream() throws IOException { return new FileOutputStream(file); }
    public void delete() throws IOException
    {
      if (file.exists() && !file.delete()) throw new IOException("Cannot delete " + path);
    }

    final FilePath path;
    final File file;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileSystem.class);
}
