/*
 * Runs batch jobs as a station service and manages their history and temporary files. Jobs enter
 * through submitJob, which prepares them and invokes the submitJobAction action, whose handler
 * submits them and returns a handle ord. Job and step summaries live in a summary manager created
 * from summaryManagerType. When that type differs from initialSummaryManagerType, serviceStarted
 * moves the summaries across once. started schedules hourly housekeeping, while serviceStarted
 * sets up alarm support and the disabled and fault status bits. doDisposeJob removes a job by its
 * start time, falling back to piece-by-piece cleanup of summaries and log files when no live job
 * or log file can be disposed.
 */
package javax.baja.batchJob;

import com.tridium.batchJob.BBatchJobHousekeepingJob;
import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentList;
import javax.baja.alarm.AlarmSupport;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.registry.TypeInfo;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;

/**
 * Implements BIAlarmSource so that alerts raised through newAlert can be acknowledged through the
 * ackAlarm action, which doAckAlarm handles.
 */
public class BBatchJobService
  extends BAbstractService
  implements BIAlarmSource
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "jobQueue"

  /**
   * Slot for the <code>jobQueue</code> property.
   * @see javax.baja.batchJob.BBatchJobService#getJobQueue
   * @see javax.baja.batchJob.BBatchJobService#setJobQueue
   */
  public static final Property jobQueue = newProperty(0, new BThreadPoolJobQueue(1), null);

  /**
   * Get the <code>jobQueue</code> property.
   * @see javax.baja.batchJob.BBatchJobService#jobQueue
   */
  public BThreadPoolJobQueue getJobQueue() { return (BThreadPoolJobQueue)get(jobQueue); }

  /**
   * Set the <code>jobQueue</code> property.
   * @see javax.baja.batchJob.BBatchJobService#jobQueue
   */
  public void setJobQueue(BThreadPoolJobQueue v) { set(jobQueue, v, null); }

  //endregion Property "jobQueue"

  //region Property "alarmClass"

  /**
   * Slot for the <code>alarmClass</code> property.
   * @see javax.baja.batchJob.BBatchJobService#getAlarmClass
   * @see javax.baja.batchJob.BBatchJobService#setAlarmClass
   */
  public static final Property alarmClass = newProperty(0, "defaultAlarmClass", BFacets.make("fieldEditor", BString.make("alarm:AlarmClassFE")));

  /**
   * Get the <code>alarmClass</code> property.
   * @see javax.baja.batchJob.BBatchJobService#alarmClass
   */
  public String getAlarmClass() { return getString(alarmClass); }

  /**
   * Set the <code>alarmClass</code> property.
   * @see javax.baja.batchJob.BBatchJobService#alarmClass
   */
  public void setAlarmClass(String v) { setString(alarmClass, v, null); }

  //endregion Property "alarmClass"

  //region Property "summaryManagerType"

  /**
   * Slot for the <code>summaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#getSummaryManagerType
   * @see javax.baja.batchJob.BBatchJobService#setSummaryManagerType
   */
  public static final Property summaryManagerType = newProperty(1, BTypeSpec.make("batchJob", "HistoryJobSummaryManager"), null);

  /**
   * Get the <code>summaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#summaryManagerType
   */
  public BTypeSpec getSummaryManagerType() { return (BTypeSpec)get(summaryManagerType); }

  /**
   * Set the <code>summaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#summaryManagerType
   */
  public void setSummaryManagerType(BTypeSpec v) { set(summaryManagerType, v, null); }

  //endregion Property "summaryManagerType"

  //region Property "initialSummaryManagerType"

  /**
   * Slot for the <code>initialSummaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#getInitialSummaryManagerType
   * @see javax.baja.batchJob.BBatchJobService#setInitialSummaryManagerType
   */
  public static final Property initialSummaryManagerType = newProperty(5, BTypeSpec.make("batchJob", "HistoryJobSummaryManager"), null);

  /**
   * Get the <code>initialSummaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#initialSummaryManagerType
   */
  public BTypeSpec getInitialSummaryManagerType() { return (BTypeSpec)get(initialSummaryManagerType); }

  /**
   * Set the <code>initialSummaryManagerType</code> property.
   * @see javax.baja.batchJob.BBatchJobService#initialSummaryManagerType
   */
  public void setInitialSummaryManagerType(BTypeSpec v) { set(initialSummaryManagerType, v, null); }

  //endregion Property "initialSummaryManagerType"

  //region Action "submitJobAction"

  /**
   * Slot for the <code>submitJobAction</code> action.
   * @see javax.baja.batchJob.BBatchJobService#submitJobAction(BBatchJob a)
   */
  public static final Action submitJobAction = newAction(4, new BBatchJob(), null);

  /**
   * Invoke the <code>submitJobAction</code> action.
   * @see javax.baja.batchJob.BBatchJobService#submitJobAction
   */
  public BOrd submitJobAction(BBatchJob a) { return (BOrd)invoke(submitJobAction, a, null); }

  //endregion Action "submitJobAction"

  //region Action "makeTempFilePath"

  /**
   * Slot for the <code>makeTempFilePath</code> action.
   * @see javax.baja.batchJob.BBatchJobService#makeTempFilePath(BString a)
   */
  public static final Action makeTempFilePath = newAction(4, BString.DEFAULT, null);

  /**
   * Invoke the <code>makeTempFilePath</code> action.
   * @see javax.baja.batchJob.BBatchJobService#doMakeTempFilePath
   */
  public BString makeTempFilePath(BString a) { return (BString)invoke(makeTempFilePath, a, null); }

  //endregion Action "makeTempFilePath"

  //region Action "disposeJob"

  /**
   * Slot for the <code>disposeJob</code> action.
   * @see javax.baja.batchJob.BBatchJobService#disposeJob(BAbsTime a)
   */
  public static final Action disposeJob = newAction(4, BAbsTime.NULL, null);

  /**
   * Invoke the <code>disposeJob</code> action.
   * @see javax.baja.batchJob.BBatchJobService#doDisposeJob
   */
  public void disposeJob(BAbsTime a) { invoke(disposeJob, a, null); }

  //endregion Action "disposeJob"

  //region Action "ackAlarm"

  /**
   * Slot for the <code>ackAlarm</code> action.
   * @see javax.baja.batchJob.BBatchJobService#ackAlarm(BAlarmRecord a)
   */
  public static final Action ackAlarm = newAction(4, new BAlarmRecord(), null);

  /**
   * Invoke the <code>ackAlarm</code> action.
   * @see javax.baja.batchJob.BBatchJobService#doAckAlarm
   */
  public BBoolean ackAlarm(BAlarmRecord a) { return (BBoolean)invoke(ackAlarm, a, null); }

  //endregion Action "ackAlarm"

  //region Action "purgeDisposedHistory"

  /**
   * Slot for the <code>purgeDisposedHistory</code> action.
   * @see javax.baja.batchJob.BBatchJobService#purgeDisposedHistory()
   */
  public static final Action purgeDisposedHistory = newAction(4, null);

  /**
   * Invoke the <code>purgeDisposedHistory</code> action.
   * @see javax.baja.batchJob.BBatchJobService#doPurgeDisposedHistory
   */
  public void purgeDisposedHistory() { invoke(purgeDisposedHistory, null, null); }

  //endregion Action "purgeDisposedHistory"

  //region Action "performHousekeeping"

  /**
   * Slot for the <code>performHousekeeping</code> action.
   * @see javax.baja.batchJob.BBatchJobService#performHousekeeping()
   */
  public static final Action performHousekeeping = newAction(4, null);

  /**
   * Invoke the <code>performHousekeeping</code> action.
   * @see javax.baja.batchJob.BBatchJobService#doPerformHousekeeping
   */
  public void performHousekeeping() { invoke(performHousekeeping, null, null); }

  //endregion Action "performHousekeeping"

  //region Topic "jobDisposed"

  /**
   * Slot for the <code>jobDisposed</code> topic.
   * @see javax.baja.batchJob.BBatchJobService#fireJobDisposed
   */
  public static final Topic jobDisposed = newTopic(4, null);

  /**
   * Fire an event for the <code>jobDisposed</code> topic.
   * @see javax.baja.batchJob.BBatchJobService#jobDisposed
   */
  public void fireJobDisposed(BAbsTime event) { fire(jobDisposed, event, null); }

  //endregion Topic "jobDisposed"

//region Type
  
  /**
   * Get the <code>Type</code> instance associated with this class.
   */
  public Type getType() { return TYPE; }
  /** The <code>Type</code> instance associated with this class */
  public static final Type TYPE = Sys.loadType(BBatchJobService.class);

//endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  private static final FilePath BASE_DIR = new FilePath("^batchJob");

  /**
   * Reserves a path by invoking the makeTempFilePath action, so the choice of name runs in the
   * synchronized doMakeTempFilePath. It then looks up the file just created in the file space
   * reached by the "file:" ord.
   */
  public BIFile makeTempFile(String extension)
  {
    // The cast requires the "file:" ord, resolved from this component, to yield a BFileSpace.
    BFileSpace fileSpace = (BFileSpace)BOrd.make("file:").get(this);
    return fileSpace.findFile(new FilePath(makeTempFilePath(BString.make(extension)).toString()));
  }

  public void started() throws Exception
  {
    // Each hourly tick invokes the performHousekeeping action, which submits a new housekeeping
    // job. The ticket is kept so that stopped can cancel the schedule.
    purgeTicket = Clock.schedulePeriodically(this, BRelTime.HOUR, performHousekeeping, null);
  }

  public void stopped()
  {
    // The ticket is null if the service stops without started having run.
    if (purgeTicket != null) { purgeTicket.cancel(); }
  }

  public void changed(Property property, Context context)
  {
    // Changes made before the service runs are ignored, because serviceStarted builds the alarm
    // support and the status itself.
    if (!isRunning()) { return; }
    if (property == enabled)
    {
      // Recomputes the status bits, so turning the service off sets the disabled bit.
      updateStatus();
    }
    else if (property == alarmClass)
    {
      // Rebuilding the alarm support makes later alerts use the new alarm class.
      alarmSupport = new AlarmSupport(this, getAlarmClass());
    }
  }

  public Type[] getServiceTypes()
  {
    // Returns the same static array on every call, so callers share one instance.
    return serviceTypes;
  }

  public void serviceStarted()
  {
    // The flag limits summary migration and setup to one pass per run; serviceStopped clears it.
    if (serviceStarted) { return; }
    serviceStarted = true;

    BIJobSummaryManager jobSummaryManager = getJobSummaryManager();
    // A null result means the manager started; any other string is a failure reason that is handed
    // to configFail below.
    String failReason = jobSummaryManager.batchJobServiceStarted();
    if (failReason == null)
    {
      // Migration runs when the two type specs differ. For example, if initial is
      // HistoryJobSummaryManager and the configured type is X, the summaries are imported into X,
      // the old store is removed, and initial becomes X. On the next start the specs match and
      // this block is skipped.
      if (!getInitialSummaryManagerType().equals(getSummaryManagerType()))
      {
        try
        {
          BIJobSummaryManager oldManager = (BIJobSummaryManager)getInitialSummaryManagerType().getInstance();
          jobSummaryManager.importSummaries(oldManager);
          oldManager.removeSummaryManager();
          setInitialSummaryManagerType(getSummaryManagerType());
        }
        catch (Exception e)
        {
          // The failure path skips the update of initialSummaryManagerType, so the import is tried
          // again on the next start.
          e.printStackTrace();
          failReason = "Job summary import failed";
        }
      }
    }
    if (failReason != null)
    {
      // After configFail, execution continues, so alarm support and status are still set up.
      configFail(failReason);
    }

    alarmSupport = new AlarmSupport(this, getAlarmClass());
    updateStatus();
  }

  public void serviceStopped()
  {
    serviceStarted = false;
  }

  public void doPurgeDisposedHistory(Context cx) throws Exception
  {
    // Each call submits a fresh housekeeping job under the caller's context.
    new BBatchJobHousekeepingJob().submit(cx);
  }

  public void doPerformHousekeeping(Context cx) throws Exception
  {
    // This is the target of the hourly schedule set in started.
    new BBatchJobHousekeepingJob().submit(cx);
  }

  public void updateStatus()
  {
    // Starting from the current bits keeps every status bit other than disabled and fault. For
    // example, if the bits are 4, the service is off and there is no fatal fault, the result is 5.
    int newStatus = getStatus().getBits();

    // bit 1: disabled
    if (!getEnabled())
      newStatus |= 1;
    else
      newStatus &= ~1;

    // bit 2: fault
    if (isFatalFault())
      newStatus |= 2;
    else
      newStatus &= ~2;

    // oldStatus caches the last bits written, starting at -1, so setStatus runs only when the
    // computed bits differ from that cache.
    if (oldStatus == newStatus) { return; }
    setStatus(BStatus.make(newStatus));
    oldStatus = newStatus;
  }

  /**
   * Submit the specified job to the service.
   */
  public BBatchJob submitJob(BBatchJob job, Context context) throws Exception
  {
    // The job is prepared against this service before it is passed as the action argument.
    job.prepareJob(this);
    // The action returns an ord for the job's handle. The component space is synced before that
    // ord is resolved against this component.
    BOrd jobHandleOrd = (BOrd)invoke(submitJobAction, job, context);
    getComponentSpace().sync();
    return (BBatchJob)jobHandleOrd.get(this);
  }

  public BOrd doSubmitJobAction(BBatchJob job, Context context) throws Exception
  {
    // Handles are cleared before submitting, so the ord returned below belongs to this submission.
    job.clearHandles();
    job.submit(context);
    return job.getHandleOrd();
  }

  /**
   * Tries three ways in turn: dispose a matching running BBatchJob; else dispose the job read from
   * its local log file; else dispose step and job summaries one by one, delete the log file and
   * fire jobDisposed. The first two paths return without firing jobDisposed here.
   */
  public void doDisposeJob(BAbsTime jobStartTime) throws Exception
  {

      // If a running batch job has this start time, dispose the job...
      BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
      // Only the first BBatchJob whose start time equals the argument is disposed; jobs of other
      // kinds are skipped.
      for (int i=0; i<jobs.length; i++)
      {
        if (!(jobs[i] instanceof BBatchJob)) { continue; }

        if (jobStartTime.equals(jobs[i].getStartTime()))
        {
          jobs[i].dispose();
          return;
        }
      }

      // Otherwise, delete as much history as possible...
      BBatchJobLogFile jobLogFile = null;
      // If findLocal or the dispose throws, the stack trace is printed and the manual cleanup
      // below runs. jobLogFile stays set if findLocal succeeded.
      try
      {
        jobLogFile = BBatchJobLogFile.findLocal(jobStartTime);
        jobLogFile.getJob().dispose();
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      // Summaries of every concrete step type are gathered into this array before any are
      // disposed, and the disposal loop reads this copy.
      Array allStepStatusArray = new Array();
      TypeInfo[] stepTypes = Sys.getRegistry().getConcreteTypes(BJobStep.TYPE.getTypeInfo());
      for (int i=0; i<stepTypes.length; i++)
      {
        Type stepType = stepTypes[i].getTypeSpec().getResolvedType();
        // Selects the step summaries whose jobStartTime field equals the given start time.
        Cursor stepStatusCursor = getJobSummaryManager().listStepSummaries(stepType, "jobStartTime", jobStartTime, this);
        while (stepStatusCursor.next())
        {
          allStepStatusArray.add(stepStatusCursor.get());
        }
      }

      for (int i=0; i<allStepStatusArray.size(); i++)
      {
        BIJobStepSummary stepStatus = (BIJobStepSummary)allStepStatusArray.get(i);
        try
        {
          // Disposing the step details through the step's log file comes first.
          BBatchJobStepLogFile logFile = BBatchJobStepLogFile.find(stepStatus, this);
          try
          {
            logFile.getDetails().dispose();
          }
          catch (Exception e)
          {
            // When disposing the details fails, the summary is disposed directly, and any error
            // from that is ignored.
            try
            {
              getJobSummaryManager().disposeStepSummary(stepStatus.getStepType().getResolvedType(), stepStatus.getStartTime());
            }
            catch (Exception e3) {}
          }
        }
        catch (Exception e2)
        {
          // The same fallback applies when no log file can be found for the step.
          try
          {
            getJobSummaryManager().disposeStepSummary(stepStatus.getStepType().getResolvedType(), stepStatus.getStartTime());
          }
          catch (Exception e3) {}
        }
      }


      // Only the start time is known here, so disposal is attempted for every concrete BBatchJob
      // type, and failures for each type are ignored.
      TypeInfo[] jobTypes = Sys.getRegistry().getConcreteTypes(BBatchJob.TYPE.getTypeInfo());
      for (int i=0; i<jobTypes.length; i++)
      {
        try
        {
          getJobSummaryManager().disposeJobSummary(jobTypes[i].getTypeSpec().getResolvedType(), jobStartTime);
        }
        catch (Exception e3) { }
      }

      // Non-null only when findLocal succeeded but disposing its job failed.
      if (jobLogFile != null)
      {
        try
        {
          jobLogFile.delete();
        }
        catch (Exception e2) { }
      }

      // Fired once after the cleanup, however many of the disposals above failed.
      fireJobDisposed(jobStartTime);

  }

  public void notifyDisposed(BBatchJob job)
  {
    // Listeners get the same start-time event that doDisposeJob fires.
    fireJobDisposed(job.getStartTime());
  }

  /**
   * Synchronized so that two callers cannot both find the same free index between findFile and
   * makeFile. For example, with tmp0.csv present and tmp1.csv absent, "csv" yields
   * ^batchJob/tmp1.csv. The loop ends only when a file is created or an exception is thrown.
   */
  public synchronized BString doMakeTempFilePath(BString extensionStr)
  {
    for (int i=0; ; i++)
    {
      FilePath nextPath = BASE_DIR.merge("tmp"+i+"."+extensionStr.toString());
      if (BFileSystem.INSTANCE.findFile(nextPath) == null)
      {
        try
        {
          BFileSystem.INSTANCE.makeFile(nextPath);
          // The returned string is the body of the created path; makeTempFile wraps it back into a
          // FilePath.
          return BString.make(nextPath.getBody());
        }
        catch (RuntimeException e)
        {
          e.printStackTrace();
          // Runtime exceptions are rethrown unchanged; checked ones are wrapped below, because
          // this method declares none.
          throw e;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          throw new BajaRuntimeException(e);
        }
      }
    }
  }

  public static BIJobQueryManager getQueryManager(BIBatchJobSummary jobSummary) throws Exception
  {
    // Looks up registry agents for the summary's type and keeps those that are BIJobQueryManager.
    // It returns null when none match, and otherwise a new instance of the default agent's type.
    AgentList agentList =
      Sys.getRegistry().getAgents(jobSummary.getType().getTypeInfo());
    agentList = agentList.filter(AgentFilter.is(BIJobQueryManager.TYPE));
    if (agentList.size() == 0) { return null; }
    return (BIJobQueryManager)agentList.getDefault().getAgentType().getInstance();
  }

  public static BIJobQueryManager getQueryManager(BIJobStepSummary jobStepSummary) throws Exception
  {
    // Works as the job-summary overload does, but is keyed on the step summary's type.
    AgentList agentList =
      Sys.getRegistry().getAgents(jobStepSummary.getType().getTypeInfo());
    agentList = agentList.filter(AgentFilter.is(BIJobQueryManager.TYPE));
    if (agentList.size() == 0) { return null; }
    return (BIJobQueryManager)agentList.getDefault().getAgentType().getInstance();
  }

  public BIJobSummaryManager getJobSummaryManager()
  {
    // Sys.getStation() is null outside a station VM, so the call is rejected there.
    if (Sys.getStation() == null) { throw new IllegalStateException("getJobSummaryManager must be called from the supervisor VM"); }
    // The cast holds because getJobQueryManager returns the cached summaryManager field, which is
    // typed BIJobSummaryManager.
    return (BIJobSummaryManager)getJobQueryManager();
  }

  public BIJobQueryManager getJobQueryManager()
  {
    // Created once, on first use. A later change to summaryManagerType does not replace the cached
    // instance.
    if (summaryManager == null)
    {
      summaryManager = (BIJobSummaryManager)getSummaryManagerType().getInstance();
    }
    return summaryManager;
  }

  public void newAlert(String msgText, BOrd hyperlinkOrd)
  {
    if (alarmSupport != null)
    {
      try
      {
        // The alert carries msgText and hyperlinkOrd facets. Nothing is raised while alarmSupport
        // is null (before serviceStarted), and any exception is swallowed.
        alarmSupport.newAlert(BFacets.make(new String[] { "msgText", "hyperlinkOrd" }, new BString[] { BString.make(msgText), BString.make(hyperlinkOrd.toString()) }));
      }
      catch (Exception e) { }
    }
  }

  public BBoolean doAckAlarm(BAlarmRecord alarm)
  {
    try
    {
      // Skipped while alarmSupport is null, and ack errors are swallowed.
      if (alarmSupport != null) { alarmSupport.ackAlarm(alarm); }
    }
    catch (Exception e) { }
    // TRUE is returned even when there was no alarm support or the ack threw.
    return BBoolean.TRUE;
  }

  public BIcon getIcon()
  {
    return icon;
  }

  private static final BIcon icon = BIcon.std("provisioning.png");
  /**
   * Stays null until serviceStarted or an alarmClass change creates it.
   */
  private AlarmSupport alarmSupport = null;
  /**
   * Last status bits written by updateStatus.
   */
  private int oldStatus = -1;
  /**
   * Set by serviceStarted and cleared by serviceStopped.
   */
  private boolean serviceStarted = false;
  /**
   * Null until started schedules housekeeping.
   */
  private Clock.Ticket purgeTicket;
  /**
   * Cached manager from getJobQueryManager; no code here ever clears it.
   */
  private BIJobSummaryManager summaryManager = null;
  private static final Type[] serviceTypes = new Type[] { BBatchJobService.TYPE };
  /**
   * Log named "batchJob", shared through this public static field.
   */
  public static final Log log = Log.getLog("batchJob");
}
