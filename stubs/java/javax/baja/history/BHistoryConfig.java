/* Stand-in for the station framework: the configuration of a history: id, record type, capacity, time zone. */
package javax.baja.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public class BHistoryConfig
  extends BComponent
{
  /**
   * Only these four properties exist in this stub; the library's history config carries further
   * settings.
   */
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property recordType = newProperty(0, BTypeSpec.NULL, null);
  public static final Property capacity = newProperty(0, BCapacity.UNLIMITED, null);
  public static final Property timeZone = newProperty(0, BTimeZone.NULL, null);

  public BHistoryId getId() { return (BHistoryId)get(id); }
  public BTypeSpec getRecordType() { return (BTypeSpec)get(recordType); }
  public BTimeZone getTimeZone() { return (BTimeZone)get(timeZone); }
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }

  public BHistoryConfig() {}

  public BHistoryConfig(BHistoryId id, BTypeSpec recordType, BCapacity capacity)
  {
    set(BHistoryConfig.id, id, null);
    set(BHistoryConfig.recordType, recordType, null);
    set(BHistoryConfig.capacity, capacity, null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
}
