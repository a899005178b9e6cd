package javax.baja.batchJob.driver;

import java.util.HashMap;
import java.util.Map;

import javax.baja.batchJob.BatchJobOpImpl;
import javax.baja.driver.BDevice;
import javax.baja.sys.Context;

/**
 * DeviceNetworkJobOp allows job step implementers in the driver framework
 * to keep attribute information relative to specific devices.  This prevents
 * polluting the device itself with information that is only relevant for a
 * given job.
 *
 */
public class DeviceNetworkJobOp
  extends BatchJobOpImpl
{
  
  /**
   * Constructor.
   */
  public DeviceNetworkJobOp(Context cx)
  {
    super(cx);

  }

  /**
   * Set the flag indicating that the given device had failed some operation
   * that the job was performing.  Some jobs may attempt to perform an 
   * operation ignoring failure, skipping the future operations.  The the 
   * operation can still fail for the device yet the status of the job should
   * be complete with errors.
   */
  public void setDeviceFailed(BDevice device)
  {
    // Only ever set to true. To clear it, use removeDeviceAttribute with the same name.
    setDeviceAttribute(device, "deviceFailed", Boolean.TRUE);
  }
  
  /**
   * Return the value of the device failed flag.
   */
  public boolean deviceFailed(BDevice device)
  {
    Boolean b = (Boolean)getDeviceAttribute(device, "deviceFailed");
    // A device with no recorded flag counts as not failed.
    return b != null && b.booleanValue();
  }
  
  /**
   * Associate an arbitrary attribute with the given device.  This information
   * is only stored in RAM and only stays as long as the job stays alive.
   * @return the old attribute object if one exists.
   */
  public Object setDeviceAttribute(
    BDevice device, Object name, Object value)
  {
    // Attributes are keyed by the device's ord in space. Two device objects with the same ord
    // share one map, and a device whose ord changes no longer sees its old attributes.
    Map m = (Map)getAttribute(device.getOrdInSpace());
    if (m == null)
    {
      // Created on the first set for a device. HashMap is not synchronized.
      m = new HashMap();
      setAttribute(device.getOrdInSpace(), m);
    }
    // Returns the previous value for this name, or null.
    return m.put(name, value);
  }

  /**
   * Get an arbitrary attribute for a given device.  The same object that
   * was set with the setDeviceAttribute method will be returned.
   * @return the attribute object if one exists or null.
   */
  public Object getDeviceAttribute(BDevice device, Object name)
  {
    Map m = (Map)getAttribute(device.getOrdInSpace());
    return m == null ? null : m.get(name);
  }

  /**
   * Remove an attribute for a given device.  
   * @return the attribute object if one exists or null.
   */
  public Object removeDeviceAttribute(BDevice device, Object name)
  {
    Map m = (Map)getAttribute(device.getOrdInSpace());
    return m == null ? null : m.remove(name);
  }

  /**
   * Remove all the attributes for a device.
   */
  public void removeAllDeviceAttributes(BDevice device)
  {
    // Drops the device's whole attribute map, not just single names.
    removeAttribute(device.getOrdInSpace());
  }
}
