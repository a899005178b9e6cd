/* Stand-in for the station framework: an alarm service that keeps every routed alarm in memory. */
package javax.baja.alarm;

import java.util.ArrayList;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmService
  extends BAbstractService
{
  public synchronized void routeAlarm(BAlarmRecord alarm)
  {
    alarms.add(alarm);
  }

  /** Marks the kept record with the alarm's uuid acknowledged. */
  public synchronized void ackAlarm(BAlarmRecord alarm)
  {
    for (int i = 0; i < alarms.size(); i++)
    {
      BAlarmRecord r = (BAlarmRecord)alarms.get(i);
      if (r.getUuid().equals(alarm.getUuid()) && !r.isAcknowledged()) r.setAckTime(Clock.time());
    }
  }

  /** The kept alarms, oldest first. */
  public synchronized BAlarmRecord[] getRecords()
  {
    return (BAlarmRecord[])alarms.toArray(new BAlarmRecord[alarms.size()]);
  }

  private final ArrayList alarms = new ArrayList();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
}
