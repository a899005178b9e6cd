package javax.baja.batchJob.driver;

import java.io.IOException;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.BatchJobOp;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Array;

/**
 * 
 * The DeviceNetworkJob runs a batch job on a set of devices of a device network.
 */

public class BDeviceNetworkJob 
  extends BBatchJob
{
/*-
  class BDeviceNetworkJob
  {
    properties
    {
      networkOrd : BOrd 
        -- the device network to use.
        default { [BOrd.NULL] }

      devicesToProcess : BValueList
        -- a list of DeviceIds to run the job against.
        default { [BValueList.DEFAULT] }
    }
  }
-*/
  
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "networkOrd"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>networkOrd</code> property.
   * the device network to use.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#getNetworkOrd
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#setNetworkOrd
   */ 
  public static final Property networkOrd = newProperty(1, BOrd.NULL, null);
  
  /**
   * Get the <code>networkOrd</code> property.
   * the device network to use.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#networkOrd
   */
  public BOrd getNetworkOrd() { return (BOrd)get(networkOrd); } 
  
  /**
   * Set the <code>networkOrd</code> property.
   * the device network to use.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#networkOrd
   */
  public void setNetworkOrd(BOrd v) { set(networkOrd, v, null); } 

////////////////////////////////////////////////////////////////
// Property "devicesToProcess"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>devicesToProcess</code> property.
   * a list of DeviceIds to run the job against.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#getDevicesToProcess
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#setDevicesToProcess
   */ 
  public static final Property devicesToProcess = newProperty(1, BValueList.DEFAULT, null);
  
  /**
   * Get the <code>devicesToProcess</code> property.
   * a list of DeviceIds to run the job against.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#devicesToProcess
   */
  public BValueList getDevicesToProcess() { return (BValueList)get(devicesToProcess); } 
  
  /**
   * Set the <code>devicesToProcess</code> property.
   * a list of DeviceIds to run the job against.
   * @see javax.baja.batchJob.driver.BDeviceNetworkJob#devicesToProcess
   */
  public void setDevicesToProcess(BValueList v) { set(devicesToProcess, v, null); } 

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetworkJob.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BDeviceNetworkJob()
  {
  }

  /**
   * devicesToProcess keeps its default list.
   */
  public BDeviceNetworkJob(BOrd networkOrd)
  {
    setNetworkOrd(networkOrd);
  }

  public BDeviceNetworkJob(BOrd networkOrd, BSimple deviceId) throws IOException
  {
    this(networkOrd);
    // This makes a one-element list. IOException comes from BValueList.make.
    setDevicesToProcess(BValueList.make(deviceId));
  }
  
  public BDeviceNetworkJob(BOrd networkOrd, BSimple[] deviceIds) throws IOException
  {
    this(networkOrd);
    setDevicesToProcess(BValueList.make(deviceIds));
  }

  /**
   * Each call returns a new op bound to the given context. Ops are not shared between runs.
   */
  public BatchJobOp makeOp(Context cx)
  {
    return new DeviceNetworkJobOp(cx);
  }

  /**
   * Return the device network to use, based on the NetworkOrd property.
   */
  public BDeviceNetwork getNetwork()
  {
    // The ord is resolved relative to this job. The cast fails if the ord points at something
    // other than a device network.
    return (BDeviceNetwork)getNetworkOrd().get(this);
  }

  /**
   * Return the list of devices this job will process.
   * Devices listed in the DevicesToProcess property that cannot be found are skipped.
   */
  public BDevice[] getDevices()
  {
    // Each listed id is resolved through the network's batch agent. The result keeps list order,
    // and an empty list gives an empty array.
    BDeviceNetwork network = getNetwork();
    BNetworkBatchAgent agent = BNetworkBatchAgent.get(network, null);
    BValue[] deviceIds = getDevicesToProcess().toArray();
    
    Array devices = new Array(BDevice.class);
    
    for(int i = 0; i < deviceIds.length; i++)
    {
      try
      {
        // Each list entry must be a BSimple device id, or the cast throws.
        BDevice device = agent.getBatchDevice(network, (BSimple)deviceIds[i]);
      
        // An unknown id is logged and skipped. An id that cannot be resolved is skipped without
        // logging. Neither stops the remaining ids.
        if (device == null)
          log().message("batchJob", "DeviceNetworkJob.deviceNotFound", deviceIds[i].toString(null));
        else
          devices.add(device);
      }
      catch(UnresolvedException ex)
      {
      }
    }
    // trim returns a BDevice[] sized to the devices actually found.
    return (BDevice[])devices.trim();
  }
  
}
