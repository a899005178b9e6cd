/* Stand-in for the station framework: a folder of the file space. */
package javax.baja.file;

import java.io.File;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDirectory
  extends BAbstractFile
{
  /** The files and folders in this folder, by name. */
  public BIFile[] listFiles()
  {
    String[] names = BFileSystem.toFile(getFilePath()).list();
    if (names == null) return new BIFile[0];
    java.util.Arrays.sort(names);
    BIFile[] files = new BIFile[names.length];
    for (int i = 0; i < names.length; i++)
    {
      FilePath p = getFilePath().merge(names[i]);
      files[i] = BFileSystem.make(p, BFileSystem.toFile(p));
    }
    return files;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDirectory.class);
}
