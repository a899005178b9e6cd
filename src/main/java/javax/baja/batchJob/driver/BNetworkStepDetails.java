package javax.baja.batchJob.driver;

import com.tridium.batchJob.BBatchJobStepLogFile;

import java.io.IOException;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.BValueList;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.file.BIFile;
import javax.baja.job.BJobState;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BNetworkStepDetails is a specific step details
 * that augments {@link BJobStepDetails}
 * by keeping the list of devices to operate on.
 *
 */
public class BNetworkStepDetails extends BJobStepDetails
{
  /*-
   class BNetworkStepDetails
   {
   properties
   {
   networkType: BTypeSpec
   {
   @ Network TypeSpec.
   }
   networkOrd: BOrd
   {
   @ Network Ord.
   }
   devicesToProcess: BValueList
   {
   @ List of devices to process.
   }
   }
   }
   -*/
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $javax.baja.batchJob.driver.BNetworkStepDetails(1690333347)1.0$ @*/

////////////////////////////////////////////////////////////////
// Property "networkType"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>networkType</code> property.
   * Network TypeSpec.
   * @see #getNetworkType
   * @see #setNetworkType
   */
  public static final Property networkType = newProperty(1, BTypeSpec.NULL, null);

  /**
   * Get the <code>networkType</code> property.
   * Network TypeSpec.
   * @see #networkType
   */
  public BTypeSpec getNetworkType() { return (BTypeSpec)get(networkType); }

  /**
   * Set the <code>networkType</code> property.
   * Network TypeSpec.
   * @see #networkType
   */
  public void setNetworkType(BTypeSpec v) { set(networkType, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "networkOrd"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>networkOrd</code> property.
   * Network Ord.
   * @see #getNetworkOrd
   * @see #setNetworkOrd
   */
  public static final Property networkOrd = newProperty(1, BOrd.NULL, null);

  /**
   * Get the <code>networkOrd</code> property.
   * Network Ord.
   * @see #networkOrd
   */
  public BOrd getNetworkOrd() { return (BOrd)get(networkOrd); }

  /**
   * Set the <code>networkOrd</code> property.
   * Network Ord.
   * @see #networkOrd
   */
  public void setNetworkOrd(BOrd v) { set(networkOrd, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "devicesToProcess"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the <code>devicesToProcess</code> property.
   * List of devices to process.
   * @see #getDevicesToProcess
   * @see #setDevicesToProcess
   */
  public static final Property devicesToProcess = newProperty(1, BValueList.DEFAULT, null);

  /**
   * Get the <code>devicesToProcess</code> property.
   * List of devices to process.
   * @see #devicesToProcess
   */
  public BValueList getDevicesToProcess() { return (BValueList)get(devicesToProcess); }

  /**
   * Set the <code>devicesToProcess</code> property.
   * List of devices to process.
   * @see #devicesToProcess
   */
  public void setDevicesToProcess(BValueList v) { set(devicesToProcess, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkStepDetails.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BNetworkStepDetails()
  {
  }

  public BNetworkStepDetails(BNetworkJobStep step, BDevice[] devices)
  {
    super(step);

    // The step's job must be a BDeviceNetworkJob, or this throws ClassCastException.
    setNetwork( ((BDeviceNetworkJob) step.getJob()).getNetwork() );

    // For an empty array, devicesToProcess keeps its default value.
    if (devices.length > 0 )
    {
      // The agent comes from the first device only and is used for all of them, so the devices are
      // expected to share one agent.
      BNetworkBatchAgent agent = BNetworkBatchAgent.get(devices[0]);
      // Ids stay in the same order as the devices array.
      BSimple[] devIds = new BSimple[devices.length];
      for (int i = 0; i < devIds.length; ++i)
         devIds[i] = agent.getBatchDeviceId(devices[i]);

      setDevicesToProcess(BValueList.make(devIds));
    }
  }

  /**
   * Stores the type spec and ord rather than the network object, so getNetwork can resolve it
   * later without a step.
   */
  public void setNetwork(BDeviceNetwork network)
  {
     setNetworkType(network.getType().getTypeSpec());
     setNetworkOrd(network.getOrdInSpace());
  }

  public BDeviceNetwork getNetwork()
  {
    // With no step, the network is resolved from the stored ord. The cast fails if that ord now
    // points at something else.
    if (step == null)
      return (BDeviceNetwork) getNetworkOrd().get();
    else
      return ( (BDeviceNetworkJob) step.getJob()).getNetwork();
  }

  public void doDispose()
    throws Exception
  {
    // Disposal is allowed only inside a station. Elsewhere it throws, and super.doDispose is not
    // called.
    if (Sys.getStation() != null )
    {
      super.doDispose();
      try
      {
        // An UnresolvedException here just means the step has no log file, so it is logged at
        // trace level only.
        BBatchJobStepLogFile logFile = BBatchJobStepLogFile.find(this, null);
        try
        {
          // A failed delete is logged and not rethrown, so disposal still completes.
          Log.getLog("batchJob").trace("Deleting log file " + logFile.getFilePath().getBody());
          logFile.delete();
        }
        catch (IOException io)
        {
          Log.getLog("batchJob").error("Error deleting log file " + logFile.getFilePath().getBody(), io);
        }
      }
      catch (UnresolvedException e)
      {
        e.printStackTrace();
        Log.getLog("batchJob").trace("Log file not found", e);  // no log file found
      }
    }
    else
    {
      throw new IllegalStateException("Cannot dispose outside of station vm");
    }
  }

  public BNetworkJobStage getNetworkJobStage()
  {
    return (BNetworkJobStage)getStage();
  }

  public BNetworkJobStage getNetworkJobStage( BDeviceNetworkJob job)
  {
    return (BNetworkJobStage)getStage(job);
  }

  /**
   * Plain field, not a property, so it is only a cache and is not persisted.
   */
  private BBatchJobStepLogFile logFile = null;

  /**
   * Set the log file of this step.
   */
  public void setLogFile(BIFile file) { this.logFile = (BBatchJobStepLogFile) file; }

  /**
   * Get the log file of this step, looking it up if not yet known.
   */
  public BIFile getLogFile()
  {
    // The lookup runs only on the first call that finds no cached file.
    if (logFile == null)
      logFile  = BBatchJobStepLogFile.find(this, null);
    return logFile;
  }


  public BIFile findLogFile(BObject detailsContainer)
    throws Exception
  {
    return BBatchJobStepLogFile.find(getStepType(), getLocalStartTime(), detailsContainer);
  }

  public void doCancel()
  {
    BJobState s = getState();
    // A running step only moves to canceling and is left to finish by itself. Success and failed
    // are terminal and stay unchanged.
    if (s.isRunning())
      setState(BJobState.canceling);
    else if (s != BJobState.success && s != BJobState.failed)
      setState(BJobState.canceled);
  }

  public BString doReadLog()
  {
  
  		// When log is set, its encoding is returned and the log file is never read.
  		if (log == null )
  		{
  			BBatchJobStepLogFile logFile = this.logFile;
  	    
  	    if (logFile == null)
  	      logFile = (BBatchJobStepLogFile)getLogFile();
  	      
  	    // Returns BString.DEFAULT when no log file is known.
  	    if (logFile == null) return BString.DEFAULT;
  	
  	    try
  	    {
  	      return logFile.getLogContents();
  	    }
  	    catch (RuntimeException e)
  	    {
  	      // Runtime exceptions pass through as they are; only checked ones are wrapped.
  	      throw e;
  	    }
  	    catch (Exception e)
  	    {
  	      throw new BajaRuntimeException(e);
  	    }
  	  }
  	  else
  	  {
  	  	return  BString.make(log.encode());
  	  }

  }
}
