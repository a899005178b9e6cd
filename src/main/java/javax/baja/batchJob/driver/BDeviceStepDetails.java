package javax.baja.batchJob.driver;

import com.tridium.batchJob.BBatchJobStepLogFile;

import java.io.IOException;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.file.BIFile;
import javax.baja.job.BJobState;
import javax.baja.job.JobLog;
import javax.baja.log.Log;
import javax.baja.naming.UnresolvedException;
import javax.baja.platform.ICancelHint;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BDeviceStepDetails holds the result details from running a job step on a single device.
 */
public class BDeviceStepDetails
  extends BJobStepDetails
  implements ICancelHint
{  
  /*-
  class BDeviceStepDetails
  {
    properties
    {
      deviceId : BSimple
        default { [BString.DEFAULT] }
      
      deviceType : BTypeSpec
  	    default { [BTypeSpec.NULL] }
      
      deviceDisplayName : String
        default { "" }
    }
  }  
  -*/
  
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "deviceId"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceId</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#getDeviceId
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#setDeviceId
   */ 
  public static final Property deviceId = newProperty(1, BString.DEFAULT, null);
  
  /**
   * Get the <code>deviceId</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceId
   */
  public BSimple getDeviceId() { return (BSimple)get(deviceId); } 
  
  /**
   * Set the <code>deviceId</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceId
   */
  public void setDeviceId(BSimple v) { set(deviceId, v, null); } 

////////////////////////////////////////////////////////////////
// Property "deviceType"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceType</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#getDeviceType
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#setDeviceType
   */ 
  public static final Property deviceType = newProperty(1, BTypeSpec.NULL, null);
  
  /**
   * Get the <code>deviceType</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceType
   */
  public BTypeSpec getDeviceType() { return (BTypeSpec)get(deviceType); } 
  
  /**
   * Set the <code>deviceType</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceType
   */
  public void setDeviceType(BTypeSpec v) { set(deviceType, v, null); } 

////////////////////////////////////////////////////////////////
// Property "deviceDisplayName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the <code>deviceDisplayName</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#getDeviceDisplayName
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#setDeviceDisplayName
   */ 
  public static final Property deviceDisplayName = newProperty(1, "", null);
  
  /**
   * Get the <code>deviceDisplayName</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceDisplayName
   */
  public String getDeviceDisplayName() { return getString(deviceDisplayName); } 
  
  /**
   * Set the <code>deviceDisplayName</code> property.
   * @see javax.baja.batchJob.driver.BDeviceStepDetails#deviceDisplayName
   */
  public void setDeviceDisplayName(String v) { setString(deviceDisplayName, v, null); } 

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceStepDetails.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  public BDeviceStepDetails()
  {
  }
  
  /**
   * The step must already sit under a stage, because getStage() is used for the stage name. This
   * constructor creates the in-memory log that doReadLog prefers. The default constructor leaves
   * it unset.
   */
  public BDeviceStepDetails(BDevice device, BDeviceJobStep step)
  {
    super(step);
    setDevice(device);
    setStepType(step.getType().getTypeSpec());
    setStartTime(BAbsTime.now());
    setStepDescription(step.toString(null));
    setStageName(step.getStage().getStageName());
    setDeviceDisplayName(device.getDisplayName(null));
    
    this.step = step;
        
    this.log = new JobLog();
  }
  
  public void setDevice(BDevice device)
  {
    // Only the batch id and type spec are stored, not the device itself. getDevice therefore
    // resolves the device again on every call.
    setDeviceId(BNetworkBatchAgent.get(device.getNetwork(), null).getBatchDeviceId(device));
    setDeviceType(device.getType().getTypeSpec());
  }
  
  public BDevice getDevice()
  {
    // With no stage there is no network to resolve against.
    if (getStage() == null)
      return null;
    
    return  BNetworkBatchAgent.get(getForEachDeviceStage().getNetwork(), null).
      getBatchDevice(getForEachDeviceStage().getNetwork(), getDeviceId());
  }
  
  public BForEachDeviceStage getForEachDeviceStage()
  {
    return (BForEachDeviceStage)getStage();
  }
  
  /**
   * Looks up the stage through the given job rather than through this object's own parent chain.
   */
  public BForEachDeviceStage getForEachDeviceStage(BDeviceNetworkJob networkJob)
  {
    return (BForEachDeviceStage)getStage(networkJob);
  }

  /**
   * Running details move to canceling and the stage is told to cancel the device. Success and
   * failed are final and left unchanged. Any other state becomes canceled at once, and the stage
   * is still told.
   */
  public void doCancel()
  {  
    BJobState currentState = getState();
    
    if (currentState.isRunning())
    {
      setState(BJobState.canceling);
      getForEachDeviceStage().cancelDevice(getDeviceId());
    }
    else if (currentState != BJobState.success && currentState != BJobState.failed)
    {
      setState(BJobState.canceled);
      getForEachDeviceStage().cancelDevice(getDeviceId());
    }
  }

  public void doDispose()
    throws Exception
  {
    // Disposal is allowed only inside a station.
    if (Sys.getStation() == null)
      throw new IllegalStateException("Cannot dispose outside of supervisor vm");
    
    // The superclass dispose runs before the log file is removed.
    super.doDispose();

    // clean up log file
    try
    {
      // A missing log file is only traced. A failed delete is logged, and disposal still
      // completes.
      BBatchJobStepLogFile file = BBatchJobStepLogFile.find(this, null);
      try
      {
        Log.getLog("batchJob").trace("Deleting log file " + file.getFilePath().getBody());  
        file.delete();
      }
      catch(IOException ex)
      {
        Log.getLog("batchJob").error("Error deleting log file " + file.getFilePath().getBody(), ex);
      }
    }
    catch(UnresolvedException ex)
    {
      ex.printStackTrace();
      Log.getLog("batchJob").trace("Log file not found", ex);      
    }
  }
  
  ////////////////////////////////////////////////////////
  // State transitions
  ////////////////////////////////////////////////////////
    
  /**
   * Call to indicate that the details have succesfully completed.
   */ 
  public void success()
  {
    // The completion message carries the device id. The state is set only afterwards.
    success("batchJob", "DeviceStepDetails.stepCompleted", new String[]{getDeviceId().toString()});
    complete(BJobState.success);
  }
  
  /**
   * Call to indicate that the details have completed unsuccessfully.
   * 
   * @param cause the cause of the error if known, otherwise null
   */
  public void failed(Throwable cause)
  {
    // cause may be null. The message names both the step and the device.
    failed("batchJob", "DeviceStepDetails.stepFailed", new String[]{getStepDescription(), getDeviceId().toString()}, cause);
    complete(BJobState.failed);
  }
  
  private BBatchJobStepLogFile logFile = null;

  public void setLogFile(BIFile file)
  {
    // Only a BBatchJobStepLogFile is accepted; any other BIFile fails the cast.
    this.logFile = (BBatchJobStepLogFile)file;
  }
  
  public BIFile getLogFile()
  {
    // A found file is cached. A null result is not cached, so the lookup is retried on every call.
    if (this.logFile == null)
      logFile = BBatchJobStepLogFile.find(this, null);
    
    return logFile;
  }
  
  public BIFile findLogFile(BObject context) throws Exception
  {
    // The file is located by step type and local start time, not by this object.
    return BBatchJobStepLogFile.find(getStepType(), getLocalStartTime(), context);
  }
  
  public BString doReadLog()
  {
    // The in-memory log wins when present. Otherwise the contents are read from the log file, and
    // an empty string is returned when no file exists.
    if (log == null)
    {
      BBatchJobStepLogFile logFile = this.logFile;
      if (logFile == null)
        logFile = (BBatchJobStepLogFile)getLogFile();
      
      if (logFile == null)
        return BString.DEFAULT;
      
      // RuntimeExceptions pass through unchanged. Checked exceptions become BajaRuntimeException,
      // which keeps the cause.
      try
      {
        return logFile.getLogContents();
      }
      catch(RuntimeException ex)
      {
        // If it's already a RuntimeException, don't wrap it in another one
        throw ex;
      }
      catch(Exception ex)
      {
        throw new BajaRuntimeException(ex);
      }
    }
    
    return BString.make(log.encode());
  }
  
  public boolean isCanceled()
  {
    // Cancellation here is per device, unlike BDeviceJobStep.isCanceled, which reports the whole
    // job.
    return getForEachDeviceStage().isCanceled(getDeviceId());
  }


}
