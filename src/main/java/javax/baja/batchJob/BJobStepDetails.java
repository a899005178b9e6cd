package javax.baja.batchJob;

import com.tridium.batchJob.BLocalTimeUtil;

import javax.baja.file.BIFile;
import javax.baja.job.BJobState;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

/**
 * BJobStepDetails captures details of a BJobStep.
 */
public abstract class BJobStepDetails
  extends BComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Property "stageName"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code stageName} property.
   * @see #getStageName
   * @see #setStageName
   */
  public static final Property stageName = newProperty(1, "", null);
  
  /**
   * Get the {@code stageName} property.
   * @see #stageName
   */
  public String getStageName() { return getString(stageName); }
  
  /**
   * Set the {@code stageName} property.
   * @see #stageName
   */
  public void setStageName(String v) { setString(stageName, v, null); }

////////////////////////////////////////////////////////////////
// Property "stepType"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code stepType} property.
   * @see #getStepType
   * @see #setStepType
   */
  public static final Property stepType = newProperty(1, BTypeSpec.NULL, null);
  
  /**
   * Get the {@code stepType} property.
   * @see #stepType
   */
  public BTypeSpec getStepType() { return (BTypeSpec)get(stepType); }
  
  /**
   * Set the {@code stepType} property.
   * @see #stepType
   */
  public void setStepType(BTypeSpec v) { set(stepType, v, null); }

////////////////////////////////////////////////////////////////
// Property "stepDescription"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code stepDescription} property.
   * @see #getStepDescription
   * @see #setStepDescription
   */
  public static final Property stepDescription = newProperty(1, "", null);
  
  /**
   * Get the {@code stepDescription} property.
   * @see #stepDescription
   */
  public String getStepDescription() { return getString(stepDescription); }
  
  /**
   * Set the {@code stepDescription} property.
   * @see #stepDescription
   */
  public void setStepDescription(String v) { setString(stepDescription, v, null); }

////////////////////////////////////////////////////////////////
// Property "state"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code state} property.
   * @see #getState
   * @see #setState
   */
  public static final Property state = newProperty(1, BJobState.running, null);
  
  /**
   * Get the {@code state} property.
   * @see #state
   */
  public BJobState getState() { return (BJobState)get(state); }
  
  /**
   * Set the {@code state} property.
   * @see #state
   */
  public void setState(BJobState v) { set(state, v, null); }

////////////////////////////////////////////////////////////////
// Property "startTime"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code startTime} property.
   * @see #getStartTime
   * @see #setStartTime
   */
  public static final Property startTime = newProperty(1, BAbsTime.NULL, null);
  
  /**
   * Get the {@code startTime} property.
   * @see #startTime
   */
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }
  
  /**
   * Set the {@code startTime} property.
   * @see #startTime
   */
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }

////////////////////////////////////////////////////////////////
// Property "endTime"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code endTime} property.
   * @see #getEndTime
   * @see #setEndTime
   */
  public static final Property endTime = newProperty(1, BAbsTime.NULL, null);
  
  /**
   * Get the {@code endTime} property.
   * @see #endTime
   */
  public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }
  
  /**
   * Set the {@code endTime} property.
   * @see #endTime
   */
  public void setEndTime(BAbsTime v) { set(endTime, v, null); }

////////////////////////////////////////////////////////////////
// Action "readLog"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code readLog} action.
   * @see #readLog()
   */
  public static final Action readLog = newAction(0, null);
  
  /**
   * Invoke the {@code readLog} action.
   * @see #readLog
   */
  public BString readLog() { return (BString)invoke(readLog, null, null); }

////////////////////////////////////////////////////////////////
// Action "cancel"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code cancel} action.
   * @see #cancel()
   */
  public static final Action cancel = newAction(4, null);
  
  /**
   * Invoke the {@code cancel} action.
   * @see #cancel
   */
  public void cancel() { invoke(cancel, null, null); }

////////////////////////////////////////////////////////////////
// Action "dispose"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code dispose} action.
   * @see #dispose()
   */
  public static final Action dispose = newAction(4, null);
  
  /**
   * Invoke the {@code dispose} action.
   * @see #dispose
   */
  public void dispose() { invoke(dispose, null, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobStepDetails.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////

  /**
   * Default constructor.
   */
  public BJobStepDetails()
  {
  }
  
  /**
   * Construct from a step.
   */
  public BJobStepDetails(BJobStep step)
  {
    // Type, start time, description and stage name are copied into properties because step and log
    // are plain fields, not slots. When step is null, these properties are all that describe the
    // step.
    setStepType(step.getType().getTypeSpec());
    setStartTime(BAbsTime.now());
    setStepDescription(step.toString(null));
    setStageName(step.getStage().getStageName());
    this.step = step;
    this.log = new JobLog();
  }
  
//////////////////////////////////////////////////////////////////////////
// Access
//////////////////////////////////////////////////////////////////////////

  /**
   * Get the runtime step, or null if not set.
   */
  public BJobStep getStep() 
  { 
    return step; 
  }
  
  /**
   * Get the owning job.
   */
  public BBatchJob getJob()
  {
    // Null when no runtime step is attached. Every log-forwarding method below calls
    // getJob().log(), so they all require a step.
    return step == null ? null : step.getJob();
  }
  
  /**
   * Get the owning stage from the specified job.
   */ 
  public BJobStage getStage(BBatchJob job)
  {
    // Without a step, the stage is looked up by the stored stage name, so job must be non-null in
    // that case.
    return step == null ? job.getStage(getStageName()) : step.getStage();
  }
  
  /**
   * Get the owning stage or null if not available.
   */ 
  public BJobStage getStage()
  {
    return (step == null) ? null : step.getStage();
  }

//////////////////////////////////////////////////////////////////////////
// Polling
//////////////////////////////////////////////////////////////////////////
  
  /**
   * Read the job log.
   */   
  public abstract BString doReadLog()
    throws Exception;

  /**
   * Issue a cancel of this step.  
   */
  public abstract void doCancel()
    throws Exception;
    
  /**
   * Default implementation disposes the step summary.
   */
  public void doDispose() throws Exception
  {
    // The summary is found by resolved step type plus start time. Changing startTime after
    // completion would leave the written summary unmatched.
    BBatchJobService service = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);
    service.getJobSummaryManager().disposeStepSummary(getStepType().getResolvedType(), getStartTime());
  }

//////////////////////////////////////////////////////////////////////////
// Completion
//////////////////////////////////////////////////////////////////////////
  
  /**
   * Mark the step as success.
   */
  public void success() 
  { 
    // The success entry is logged before complete(), so it precedes the state change in both logs.
    success("batchJob", "JobStepDetails.success");
    complete(BJobState.success); 
  }
  
  /**
   * Mark the step as failed.
   */
  public void failed(Throwable err)      
  { 
    // The step description and the error are logged before the state becomes failed.
    failed("batchJob", "JobStepDetails.failed", getStepDescription(), err);    
    complete(BJobState.failed); 
  }

  /**
   * Mark the step as canceled.
   */
  public void canceled() 
  { 
    // Unlike success and failed, cancel adds no log entry of its own.
    complete(BJobState.canceled); 
  }

  /**
   * Complete the step in the specified state.
   */
  public void complete(BJobState state)
  {
    // Only terminal states are accepted. For example, passing running throws before any property
    // changes.
    if (!state.isComplete())
      throw new IllegalArgumentException("Cannot complete as " + state);
    setState(state);
    setEndTime(Clock.time());
    try
    {
      BBatchJobService service = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);
      // getJob() must be non-null here, so complete() needs an attached step. The summary is built
      // only after state and end time are set, so it records the final values.
      service.getJobSummaryManager().write(service.getJobSummaryManager().makeStepSummary(this, getJob().getStartTime()));
    }
    catch(RuntimeException e) { throw e; }
    catch(Exception e) { throw new BajaRuntimeException(e); }
  }

////////////////////////////////////////////////////////////////
// Log File
////////////////////////////////////////////////////////////////

  /**
   * Set the log file.
   */
  public abstract void setLogFile(BIFile file);
  
  /**
   * Get the log file if available.
   */
  public abstract BIFile getLogFile();

  /**
   * Find the log file.
   */
  public abstract BIFile findLogFile(BObject job)
    throws Exception;

////////////////////////////////////////////////////////////////
// JobLogOp
////////////////////////////////////////////////////////////////

  public void start(String logKey)
  {
    // Each log operation goes first to this step's own log, then to the job's log. The step log
    // holds only this step's entries, while the job log collects every step's.
    log.start(logKey);
    getJob().log().start(logKey);    
  }

  public void start(String module, String logKey, String[] logArgs)
  {
    log.start(module, logKey, logArgs);
    getJob().log().start(module, logKey, logArgs);    
  }

  public void start(String module, String logKey, String logArg)
  {                                                           
    // The single argument is wrapped as a one-element array for both logs.
    log.start(module, logKey, new String[] {logArg });                       
    getJob().log().start(module, logKey, new String[] {logArg });    
  }                                                           

  public void start(String module, String key)
  { 
    // Passes null arguments for a message key that takes none.
    log.start(module, key, null); 
    getJob().log().start(module, key, null);
  }                                      
   
  public void endSuccess(String logKey)
  {
    log.endSuccess(logKey);               
    getJob().log().endSuccess(logKey);
  }                                 

  public void endSuccess(String module, String logKey, String[] logArgs)
  {
    log.endSuccess(module, logKey, logArgs);
    getJob().log().endSuccess(module, logKey, logArgs);
  }                                                  

  public void endSuccess()             
  {          
    log.endSuccess(); 
    getJob().log().endSuccess();
  }                                       

  public void endFailed(String logKey, Throwable ex)
  {
    log.endFailed(logKey, ex);               
    getJob().log().endFailed(logKey, ex);
  }                                              

  public void endFailed(String module, String logKey, String[] logArgs, Throwable ex)
  {
    log.endFailed(module, logKey, logArgs, ex);                                           
    getJob().log().endFailed(module, logKey, logArgs, ex);    
  }                                                           

  public void endFailed(Throwable ex)
  { 
    log.endFailed(ex); 
    getJob().log().endFailed(ex);
  }                                      

  public void endFailed(String key)
  {                                                           
    log.endFailed(key);                               
    getJob().log().endFailed(key);    
  }                                                           

  public void endFailed(String module, String logKey, String[] logArgs)
  { 
    log.endFailed(module, logKey, logArgs); 
    getJob().log().endFailed(module, logKey, logArgs);    
  } 

  public void end(int status, String message, Throwable err)
  {
    log.end(status, message, err);
    getJob().log().end(status, message, err);    
  }

  public void end(int status, String module, String logKey, String[] logArgs, Throwable ex)
  {
    log.end(status, module, logKey, logArgs, ex);
    getJob().log().end(status, module, logKey, logArgs, ex);    
  }

  public void message(String logKey)
  {                                                   
    log.message(logKey);                                  
    getJob().log().message(logKey);    
  }                                                           
                                                              
  public void message(String module, String logKey, String[] logArgs)
  { 
    log.message(module, logKey, logArgs); 
    getJob().log().message(module, logKey, logArgs);    
  } 
                                                              
  public void message(String module, String logKey, String logArg)
  {                                                           
    log.message(module, logKey, logArg);                 
    getJob().log().message(module, logKey, logArg);    
  }                                                           
                                                              
  public void message(String module, String key) 
  { 
    log.message(module, key);                        
    getJob().log().message(module, key);                        
  } 

  public void success(String logKey)
  {
    log.success(logKey);      
    getJob().log().success(logKey);
  }

  public void success(String module, String logKey, String[] logArgs)
  {                                           
    this.log.success(module, logKey, logArgs);                   
    getJob().log().success(module, logKey, logArgs);    
  }
                                                              
  public void success(String module, String logKey, String logArg)
  {                                                      
    this.log.success(module, logKey, logArg);                     
    getJob().log().success(module, logKey, logArg);    
  }                                                           

  public void success(String module, String key)
  { 
    log.success(module, key);
    getJob().log().success(module, key);                           
  } 

  public void failed(String logKey, Throwable ex) 
  {                      
    log.failed(logKey, ex);
    getJob().log().failed(logKey, ex);    
  } 

  public void failed(String module, String logKey, String[] logArgs, Throwable ex)
  { 
    this.log.failed(module, logKey, logArgs, ex);                   
    getJob().log().failed(module, logKey, logArgs, ex);    
  }
  public void failed(String module, String logKey, String logArg, Throwable ex)
  {                                                      
    this.log.failed(module, logKey, logArg, ex);                     
    getJob().log().failed(module, logKey, logArg, ex);    
  }                                                           
                 
  public void failed(String module, String key, Throwable ex)
  {
    log.failed(module, key, ex);                                        
    getJob().log().failed(module, key, ex);    
  } 

  public void failed(String logKey)
  { 
    log.failed(logKey);               
    getJob().log().failed(logKey);    
  }                                      
  
  public void failed(String module, String logKey, String[] logArgs) 
  {                    
    this.log.failed(module, logKey, logArgs);                   
    getJob().log().failed(module, logKey, logArgs);    
  } 
                                                              
  public void failed(String module, String logKey, String logArg)
  {                                                      
    this.log.failed(module, logKey, logArg);                     
    getJob().log().failed(module, logKey, logArg);    
  }           
  
  public void failed(String module, String key)
  {
    log.failed(module, key);                                        
    getJob().log().failed(module, key);    
  } 

  public void add(JobLogItem item)
  {
    log.add(item);
    getJob().log().add(item);              
  }

  /**
   * Null after resetLog() or when built with the default constructor.
   */
  public JobLog log()
  {
    return log;
  }
  
//////////////////////////////////////////////////////////////////////////
// Utility
//////////////////////////////////////////////////////////////////////////  
    
  /**
   * Reset the log.
   */ 
  public void resetLog()
  {
    // After this, the log-forwarding methods and getFailureAlarmMessage need log to be assigned
    // again.
    this.log = null;  
  }
  
  /**
   * Get the failure alarm message.
   */
  public String getFailureAlarmMessage()
  {
    return getFailureAlarmMessage(null);
  }

  /**
   * Get the failure alarm message: the text of the most recent
   * failed or canceled log item, or an empty string if there is none.
   */
  public String getFailureAlarmMessage(Context cx)
  {
    // Walks from newest to oldest, so the latest matching item wins. An empty log gives "".
    for (int i = log.size(); i > 0; --i)
    {
      JobLogItem item = log.getItem(i-1);
      if (item.getId() == JobLogItem.FAILED || item.getId() == JobLogItem.CANCELED)
        return item.toString(cx);
    }
    return "";
  }

//////////////////////////////////////////////////////////////////////////
// Time Management
//////////////////////////////////////////////////////////////////////////  

  /**
   * Set the display time zone of the start and end times.
   * Not allowed on mounted details.
   */
  public void setDisplayTimeZone(BTimeZone zone)
  {
    if (isMounted())
      throw new IllegalStateException("cannot call setDisplayTimeZone on mounted details");
    if (zone == null || zone.isNull())
      throw new IllegalArgumentException("displayTz cannot be null");
    // The original zone is recorded once, before the times are rewritten, so getLocalStartTime can
    // still show the start in that zone.
    if (startTimeLocalTz.isNull())
      setStartTimeLocalZone(getStartTime().getTimeZone());
    // Both stored times are rewritten in the display zone.
    BLocalTimeUtil.updateAbsTimeZone(this, startTime, zone);
    BLocalTimeUtil.updateAbsTimeZone(this, endTime, zone);
  }

  public void setStartTimeLocalZone(BTimeZone tz)
  {
    this.startTimeLocalTz = tz;
  }

  /**
   * Get the startTime for this step in the local time zone, if known.
   *
   * @return startTime of this step as displayed in the local time zone.
   */
  public BAbsTime getLocalStartTime()
  {
    // get the timezone for the station you are running on
    if (startTimeLocalTz.isNull() && (getSession() != null))
    {
      // Any failure leaves the zone NULL, and the unadjusted start time is returned.
      try
      {
        // The ord resolves relative to this component. Leasing loads the platform service's
        // timeZone slot before it is read.
        BComponent platformService = (BComponent)BOrd.make(SYS_PLATFORM_ORD).get(this);
        platformService.lease();
        setStartTimeLocalZone((BTimeZone)platformService.get("timeZone"));
      }
      catch(Exception e)
      {
      }
    }

    // With no known local zone, the start time is returned as stored.
    if (startTimeLocalTz.isNull()) return getStartTime();
    return BLocalTimeUtil.getAdjustedTimeZone(getStartTime(), startTimeLocalTz);
  }

  private static final String SYS_PLATFORM_ORD = "service:platform:SystemPlatformService";

//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////  

  protected BJobStep step = null;
  protected JobLog log = null;
  /**
   * NULL means the local zone is not yet known.
   */
  protected BTimeZone startTimeLocalTz = BTimeZone.NULL;



}
