/* Stand-in for the station framework: raises a source's alerts into the alarm service and acks them. */
package javax.baja.alarm;

import java.util.UUID;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;

public class AlarmSupport
{
  public AlarmSupport(BIAlarmSource source, String alarmClass)
  {
    this.source = source;
    this.alarmClass = alarmClass;
  }

  /**
   * Makes an alert record from the alarm data and routes it to the station's alarm service.
   */
  public BAlarmRecord newAlert(BFacets alarmData)
  {
    BAlarmRecord r = new BAlarmRecord();
    r.setUuid(UUID.randomUUID().toString());
    r.setTimestamp(Clock.time());
    r.setSource(((BComponent)source).getOrdInSession());
    r.setAlarmClass(alarmClass);
    r.setAlarmData(alarmData);
    service().routeAlarm(r);
    return r;
  }

  public void ackAlarm(BAlarmRecord alarm)
  {
    service().ackAlarm(alarm);
  }

  private static BAlarmService service()
  {
    return (BAlarmService)Sys.getService(BAlarmService.TYPE);
  }

  private final BIAlarmSource source;
  private final String alarmClass;
}
