/*
 * Checks alerts raised by the batch job service. A failed device step produces one alarm in the
 * default class whose hyperlink resolves to that step's log file, and the service can acknowledge
 * it. With success alerts turned on and the alarm class changed, a finished job produces one alarm
 * in that class linking to the job log.
 */
package javax.baja.batchJob;

import static javax.baja.batchJob.driver.BTestDeviceStep.job;
import static org.junit.Assert.*;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;

import org.junit.Test;

public class BBatchJobServiceAlertTest
  extends StationFixture
{
  @Test
  public void stepFailureAlertLinksToTheStepLogAndIsAcked()
    throws Exception
  {
    boot(true, "a", "fail1");
    awaitSummary(service.submitJob(job(networkOrd(), ids("a", "fail1"), 1), null));
    // The job over a and fail1 leaves exactly one alarm, for fail1's failed step.
    BAlarmRecord[] alerts = alarms().getRecords();
    assertEquals(1, alerts.length);
    assertEquals("defaultAlarmClass", alerts[0].getAlarmClass());
    assertTrue(alerts[0].getAlarmData().get("msgText").toString().contains(" failed for device fail1\n"));
    // The alarm's hyperlink resolves to the step log file, whose details name fail1 and its failed
    // state.
    BDeviceStepDetails details = (BDeviceStepDetails)((BBatchJobStepLogFile)link(alerts[0])).getDetails();
    assertEquals(BString.make("fail1"), details.getDeviceId());
    assertEquals(BJobState.failed, details.getState());

    // ackAlarm returns TRUE, and the stored record then reads as acknowledged.
    assertEquals(BBoolean.TRUE, service.ackAlarm(alerts[0]));
    assertTrue(alarms().getRecords()[0].isAcknowledged());
  }

  @Test
  public void jobSuccessAlertLinksToTheJobLogWithTheChangedAlarmClass()
    throws Exception
  {
    boot(true, "a");
    // Alarms raised after this change use the new class name.
    service.setAlarmClass("batchAlerts");
    BDeviceNetworkJob job = job(networkOrd(), ids("a"), 1);
    job.setAlertOnJobSuccess(true);
    BBatchJob done = awaitSummary(service.submitJob(job, null));
    BAlarmRecord[] alerts = alarms().getRecords();
    assertEquals(1, alerts.length);
    assertEquals("batchAlerts", alerts[0].getAlarmClass());
    assertEquals("Batch job completed successfully", alerts[0].getAlarmData().get("msgText").toString());
    // This hyperlink resolves to the job log file instead, and its job has the finished job's
    // start time.
    assertEquals(done.getStartTime(), ((BBatchJobLogFile)link(alerts[0])).getJob().getStartTime());
  }

  private static BAlarmService alarms() { return (BAlarmService)Sys.getService(BAlarmService.TYPE); }

  private BObject link(BAlarmRecord alert)
  {
    // Builds an ord from the alarm data's hyperlinkOrd text and resolves it with the station as
    // base.
    return BOrd.make(alert.getAlarmData().get("hyperlinkOrd").toString()).get(station);
  }
}
