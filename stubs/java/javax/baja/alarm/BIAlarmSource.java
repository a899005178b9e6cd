/* Stand-in for the station framework: an object that raises alarms and acknowledges them. */
package javax.baja.alarm;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BInterface;

public interface BIAlarmSource
  extends BInterface
{
  BBoolean ackAlarm(BAlarmRecord alarm);
}
