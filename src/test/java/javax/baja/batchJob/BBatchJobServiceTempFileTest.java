/*
 * Checks that the batch job service names temporary files in ^batchJob by the lowest free tmpN
 * index, counted separately for each extension.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.BString;

import org.junit.Test;

public class BBatchJobServiceTempFileTest
  extends StationFixture
{
  @Test
  public void tempFilesTakeTheNextFreeNumberedName()
    throws Exception
  {
    boot(true);
    BFileSystem.INSTANCE.makeFile(new FilePath("^batchJob/tmp0.csv"));
    // tmp0.csv already exists, so csv starts at tmp1, and the test expects that name to count as
    // taken afterwards.
    assertEquals("^batchJob/tmp1.csv", service.makeTempFilePath(BString.make("csv")).toString());
    assertEquals("tmp2.csv", service.makeTempFile("csv").getFileName());
    assertEquals("^batchJob/tmp0.txt", service.makeTempFilePath(BString.make("txt")).toString());
  }
}
