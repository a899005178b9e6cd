/*
 * Boots a test station with and without a history service and checks what the batch job service
 * does on start: it either creates one history per record type under /test or reports a fault.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.sys.Sys;

import org.junit.Test;

public class BBatchJobServiceTest
  extends StationFixture
{
  @Test
  public void startCreatesOneHistoryPerRecordType()
    throws Exception
  {
    boot(true);
    BHistoryService history = (BHistoryService)Sys.getService(BHistoryService.TYPE);
    String[] records = { "DeviceNetworkJobHistoryRecord", "DeviceStepHistoryRecord", "NetworkStepHistoryRecord" };
    for (int i = 0; i < records.length; i++)
      assertTrue(records[i], history.getDatabase().exists(BHistoryId.make("/test/" + records[i])));
    // The mask 2 is the status bit that the next test expects to be set together with a fault
    // cause.
    assertEquals(0, service.getStatus().getBits() & 2);
  }

  @Test
  public void startWithoutHistoryServiceFailsConfig()
    throws Exception
  {
    boot(false);
    assertEquals(2, service.getStatus().getBits() & 2);
    assertEquals("HistoryJobSummaryManager requires that a HistoryService be installed", service.getFaultCause());
  }
}
