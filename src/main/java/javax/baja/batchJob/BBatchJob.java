package javax.baja.batchJob;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BLocalTimeUtil;

import java.io.IOException;

import javax.baja.file.BIFile;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.job.JobCancelException;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.retention.BILastModifiedRetainable;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.Array;
import javax.baja.util.BFolder;
import javax.baja.util.Lexicon;

/**
 * The BBatchJob class is a job made up of stages, with support for
 * log files, retention policies, and alerts.
 * <p>
 * <b>Extending the BBatchJob</b>
 * <pre>
 * Add all the necessary stages to the inherited stages folder. Each stage
 * is run in turn by doRun.
 * </pre>
 */
public class BBatchJob
        extends BJob
        implements BILastModifiedRetainable
{

    /** Slot for the @batchJob:SubmitUser@ property. */
    public static final Property submitUser = newProperty(1, "unknown", null);

    /** Slot for the @batchJob:AlertOnStepFailure@ property. */
    public static final Property alertOnStepFailure = newProperty(1, true, null);

    /** Slot for the @batchJob:AlertOnJobSuccess@ property. */
    public static final Property alertOnJobSuccess = newProperty(1, false, null);

    /** Slot for the @batchJob:Stages@ property. */
    public static final Property stages = newProperty(1, new BFolder(), null);

    /** Slot for the @batchJob:PrototypeOrd@ property. */
    public static final Property prototypeOrd = newProperty(65, BOrd.NULL, null);

    /** Type for @BBatchJob@. */
    public static final Type TYPE = Sys.loadType(BBatchJob.class);
    /**
     * Get the @batchJob:SubmitUser@ property.
     * @see #submitUser
     */
    public String getSubmitUser() { return getString(submitUser); }

    /**
     * Set the @batchJob:SubmitUser@ property.
     * @see #submitUser
     */
    public void setSubmitUser(String v) { setString(submitUser, v, null); }
    /**
     * Get the @batchJob:AlertOnStepFailure@ property.
     * @see #alertOnStepFailure
     */
    public boolean getAlertOnStepFailure() { return getBoolean(alertOnStepFailure); }
    /**
     * Set the @batchJob:AlertOnStepFailure@ property.
     * @see #alertOnStepFailure
     */
    public void setAlertOnStepFailure(boolean v) { setBoolean(alertOnStepFailure, v, null); }
    /**
     * Get the @batchJob:AlertOnJobSuccess@ property.
     * @see #alertOnJobSuccess
     */
    public boolean getAlertOnJobSuccess() { return getBoolean(alertOnJobSuccess); }
    /**
     * Set the @batchJob:AlertOnJobSuccess@ property.
     * @see #alertOnJobSuccess
     */
    public void setAlertOnJobSuccess(boolean v) { setBoolean(alertOnJobSuccess, v, null); }
    /**
     * Get the @batchJob:Stages@ property.
     * @see #stages
     */
    public BFolder getStages() { return (BFolder)get(stages); }

    /**
     * Set the @batchJob:Stages@ property.
     * @see #stages
     */
    public void setStages(BFolder v) { set(stages, v, null); }
    /**
     * Get the @batchJob:PrototypeOrd@ property.
     * @see #prototypeOrd
     */
    public BOrd getPrototypeOrd() { return (BOrd)get(prototypeOrd); }

    /**
     * Set the @batchJob:PrototypeOrd@ property.
     * @see #prototypeOrd
     */
    public void setPrototypeOrd(BOrd v) { set(prototypeOrd, v, null); }
    public Type getType() { return TYPE; }
    public BBatchJob()
    {
    }

    /**
     * Constructor with a set of job stages.
     */
    public BBatchJob(BJobStage[] stages)
    {
        // Each stage goes through addStage, so it is stored under its escaped stage name in the
        // stages folder.
        for (int i = 0; i < stages.length; i++)
        {
            addStage(stages[i]);
        }
    }

    /**
     * Constructor with a single job stage.
     *
     * @param stage The stage of this job.
     */
    public BBatchJob(BJobStage stage)
    {
        addStage(stage);
    }

    /**
     * Finds a currently mounted batch job derived from the submission time.
     *
     * @param submitTime the submission time of the job. This corresponds
     *                   to the start time of some historical batch job or
     *                   instance
     * @param context    the context of the find operation.
     *
     * @return the resolved job
     */
    public static BBatchJob findMounted(BAbsTime submitTime, BObject context)
    {
        // Resolved against the given context's space, so this finds only jobs the job service
        // currently holds. Finished jobs that have been removed are found through find instead.
        BJobService svc = (BJobService)BOrd.make("service:baja:JobService").get(context);
        svc.lease(2);
        BJob[] jobs = svc.getJobs();
        for (int i = 0; i < jobs.length; i++)
        {
            BJob j = jobs[i];
            // Start time serves as the job's identity because doSubmit stamps it from
            // Clock.time(). The first match is returned, and null means no mounted job has that
            // time.
            if ((j instanceof BBatchJob) && submitTime.equals(j.getStartTime()))
            {
                return (BBatchJob)j;
            }
        }
        return null;
    }

    public static BBatchJob find(BAbsTime submitTime, BObject context)
    {
        return find(null, submitTime, context);
    }

    /**
     * Finds a batch job in either a mounted or unmounted state.
     * Resolution first checks mounted jobs and falls back to a
     * job log file lookup. Returns null on a lookup failure.
     *
     * @return the resolved job
     */
    public static BBatchJob find(Type type, BAbsTime submitTime, BObject context)
    {
        // check mounted jobs
        BBatchJob job = findMounted(submitTime, context);
        if (job != null)
        {
            return job;
        }

        // fall back to historical lookup
        try
        {
            // Any failure here, including an unresolvable log file, is printed and turned into
            // null, so callers of find must handle null.
            return BBatchJobLogFile.find(type, submitTime, context).getJob();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    // the persisted log file once there is one, otherwise the job itself
    public BObject getOrdBase()
    {
        // jobFile is set by complete, setLogFile or getLogFile, so ords resolve against the job
        // until its log file is known.
        if (jobFile == null)
        {
            return this;
        }
        else
        {
            return jobFile;
        }
    }

    public BAbsTime getLastModified()
    {
        // Unfinished jobs have a null end time, so retention ages them from their start time.
        if (getEndTime().isNull())
        {
            return getStartTime();
        }
        else
        {
            return getEndTime();
        }
    }

    /**
     * Adds a new stage to the job.
     */
    public void addStage(BJobStage stage)
    {
        // Escaping lets stage names with characters that slot names forbid be stored. getStage
        // escapes the same way, so lookups take the unescaped stage name.
        getStages().add(SlotPath.escape(stage.getStageName()), stage);
    }

    /**
     * Gets a job stage by name. Returns null if the stage is not found.
     */
    public BJobStage getStage(String name)
    {
        Property prop = getStages().getProperty(SlotPath.escape(name));
        return (prop == null) ? null : (BJobStage)getStages().get(prop);
    }

    public BJobStage[] getAllStages()
    {
        Array stageList = new Array(BJobStage.class);
        // Only BJobStage children are collected, in slot order; other folder children are skipped.
        // An empty folder gives an empty array.
        for (SlotCursor i = getStages().getProperties(); i.next(BJobStage.class);)
        {
            stageList.add(i.get());
        }
        return (BJobStage[])stageList.trim();
    }

    public BJobStepDetails[] getJobStepDetails()
    {
        Array jsdList = new Array(BJobStepDetails.class);
        BJobStage[] jsList = getAllStages();
        for (int i = 0; i < jsList.length; i++)
        {
            // Step details are flattened in stage order, then step order within each stage.
            BJobStepDetails[] jsdListForStage = jsList[i].getJobStepDetails();
            for (int j = 0; j < jsdListForStage.length; j++)
            {
                jsdList.add(jsdListForStage[j]);
            }
        }
        return (BJobStepDetails[])jsdList.trim();
    }

    /**
     * Constructs a BatchJobOp implementation for the job
     */
    public BatchJobOp makeOp(Context cx)
    {
        return new BatchJobOpImpl(cx);
    }

    /**
     * Gets the job dispatcher for the job
     */
    public IJobDispatcher getDispatcher()
    {
        return ((BBatchJobService)Sys.getService(BBatchJobService.TYPE)).getJobQueue();
    }

    public void prepareJob(BObject target)
            throws Exception
    {
        for (SlotCursor i = getStages().getProperties(); i.next(BJobStage.class);)
        {
            ((BJobStage)i.get()).prepareStage(target);
        }
    }

    public boolean isCanceled()
    {
        // Canceling counts as canceled so that stages calling checkCanceled stop before the job
        // reaches its final canceled state.
        return getJobState() == BJobState.canceling ||
               getJobState() == BJobState.canceled;
    }

    public final void doCancel(Context cx)
            throws Exception
    {
        // A running job is only marked canceling here; doRun sees the stage results and completes
        // it as canceled.
        if (getJobState().isRunning())
        {
            setJobState(BJobState.canceling);
        }
        else if (getJobState().isComplete())
        {
            // ignore cancel request -- job has already completed
        }
        else
        {
            // A job that is neither running nor finished, for example one still queued, is
            // completed as canceled at once.
            complete(BJobState.canceled);
        }
        // The dispatcher is told in every branch, even when the job had already finished.
        getDispatcher().cancel(this, cx);
    }

    public void doSubmit(Context cx)
    {
        if (cx != null)
        {
            // With a null context the previous submitUser is kept, which defaults to "unknown".
            setSubmitUser(String.valueOf(cx.getUser()));
        }
        // State, start time, progress and log are reset before dispatch. This matters because a
        // job created by newCopy carries its prototype's values.
        setJobState(BJobState.unknown);
        // This start time is the key that findMounted, find and the job summary lookup use.
        setStartTime(Clock.time());
        setProgress(-1);
        resetLog();
        getDispatcher().dispatch(this, cx);
    }

    public void doRun(Context cx)
    {
        BatchJobOp op = makeOp(cx);

        BBatchJobService svc = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);

        boolean someFailed = false;
        boolean someCanceled = false;

        BJobStage[] jsList = getAllStages();
        // Every stage runs even after an earlier stage fails. The outcome is decided afterwards,
        // and failure outranks cancel: results of success, canceled and failed give failed.
        for (int i = 0; i < jsList.length; i++)
        {
            BJobState result = jsList[i].doRun(svc, this, op);
            if (result == BJobState.failed)
            {
                someFailed = true;
            }
            else if (result == BJobState.canceled || result == BJobState.canceling)
            {
                someCanceled = true;
            }
        }

        if (someFailed)
        {
            log().failed("batchJob", "BatchJob.someStepsFailed");
            complete(BJobState.failed);
        }
        else if (someCanceled)
        {
            log().failed("batchJob", "BatchJob.jobCanceled");
            complete(BJobState.canceled);
        }
        else
        {
            success();
        }
    }

    /**
     * Disposes the stages, the log file and the job summary of this job.
     */
    public void doDispose(Context cx)
    {
        // protect mounted and executing jobs from deletion
        if (getJobState().isRunning())
        {
            // These checks run before anything is torn down, so a rejected dispose leaves the job
            // untouched.
            throw new IllegalStateException("Cannot dispose while running");
        }

        if (Sys.getStation() == null)
        {
            throw new IllegalStateException("Cannot dispose outside of station vm");
        }

        BBatchJobService svc = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);

        // The state is reset before teardown so the job no longer reports its completed state
        // while it is being disposed.
        setJobState(BJobState.unknown);

        BJobStage[] jsList = getAllStages();
        for (int i = 0; i < jsList.length; i++)
        {
            try
            {
                // A stage that fails to dispose is logged, and the remaining stages are still
                // disposed.
                jsList[i].doDispose(cx);
            }
            catch (Exception e)
            {
                Log.getLog("batchJob").error("Error disposing stage", e);
            }
        }

        try
        {
            BBatchJobLogFile log = BBatchJobLogFile.find(this, null);
            try
            {
                Log.getLog("batchJob").trace("Deleting log file " + log.getFilePath().getBody());
                log.delete();
            }
            catch (IOException e)
            {
                Log.getLog("batchJob").error("Error deleting log file " + log.getFilePath(), e);
            }
        }
        catch (UnresolvedException e)
        {
            // A job with no persisted log file is a normal case here and is only traced.
            Log.getLog("batchJob").trace("Log file not found", e);
        }

        // remove from parent if the job is still mounted
        if (getParent() instanceof BJobService)
        {
            try
            {
                ((BComponent)getParent()).remove(this);
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        try
        {
            // Summary removal and the disposed notification run even if earlier steps failed.
            // Errors from summary removal are dropped.
            svc.getJobSummaryManager().disposeJobSummary(getType(), getStartTime());
        }
        catch (Exception e)
        {
            // ignore
        }
        svc.notifyDisposed(this);
    }

    /**
     * Completes the job, persists its log file and writes its job summary.
     */
    public void complete(BJobState resultState)
    {
        // The base completion runs first so that the end time and final state are set before the
        // log file and summary are written from them.
        super.complete(resultState);
        try
        {
            // If persisting throws, resetLog is skipped and the log stays in memory.
            jobFile = BBatchJobLogFile.create(this);

            // if we have a prototype, tell him that we're done.
            if (!getPrototypeOrd().isNull())
            {
                ((BBatchJobPrototype)getPrototypeOrd().get(this)).jobComplete(this, jobFile);
            }
            // free memory
            resetLog();
        }
        catch (Exception e)
        {
            Log.getLog("batchJob").error("error persisting job", e);
        }

        BBatchJobService svc = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);

        // auto-alert job success if enabled
        if (getJobState() == BJobState.success && getAlertOnJobSuccess() && jobFile != null)
        {
            // The alert points at the persisted log file rather than the job, so none is raised
            // when that file could not be written.
            svc.newAlert(Lexicon.make("batchJob").getText("BatchJob.successAlarmMessage"), jobFile.getOrdInSession());
        }

        try
        {
            // The summary is written on every completion. Checked exceptions are rethrown
            // unchecked, so a failure here propagates to the caller of complete.
            svc.getJobSummaryManager().write(svc.getJobSummaryManager().makeJobSummary(this));
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new BajaRuntimeException(e);
        }

    }

    /**
     * Reads the log from the mounted file.
     */
    public BString doReadLog()
    {
        // A completed job's in-memory log has been cleared by complete, so the log is read from
        // the persisted file. With no file the result is an empty BString.
        if (getJobState().isComplete())
        {
            BBatchJobLogFile f = (BBatchJobLogFile)getLogFile();
            if (f == null)
            {
                return BString.DEFAULT;
            }
            else
            {
                try
                {
                    return f.getLogContents();
                }
                catch (RuntimeException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    throw new BajaRuntimeException(e);
                }
            }
        }
        else
        {
            return super.doReadLog();
        }
    }


    public void setLogFile(BIFile logFile)
    {
        jobFile = (BBatchJobLogFile)logFile;
    }

    public BIFile getLogFile()
    {
        if (jobFile == null)
        {
            // The file is looked up once and cached; setLogFile replaces the cached value.
            jobFile = BBatchJobLogFile.find(this, null);
        }
        return jobFile;
    }

    public BIcon getIcon()
    {
        return icon;
    }

    public void checkCanceled()
    {
        if (isCanceled())
        {
            // Stages call this to abort their work once a cancel has been requested.
            throw new JobCancelException();
        }
    }

    /**
     * Moves the start, end and heartbeat times of an unmounted job, and the
     * times of its step details, to the given display time zone.
     */

    public void setDisplayTimeZone(BTimeZone tz)
    {
        // Only unmounted jobs are rezoned, since this rewrites their time properties in place.
        if(isMounted())
            throw new IllegalStateException("cannot call setDisplayTimeZone on mounted job");
        if(tz == null || tz.isNull())
            throw new IllegalArgumentException("displayTz cannot be null");
        // The original zone is recorded only on the first call, so later calls keep it for
        // getLocalStartTime.
        if (startTimeLocalTz.isNull())
        {
            startTimeLocalTz = getStartTime().getTimeZone();
        }
        BLocalTimeUtil.updateAbsTimeZone(this, startTime,tz);
        BLocalTimeUtil.updateAbsTimeZone(this, endTime,tz);
        BLocalTimeUtil.updateAbsTimeZone(this, heartbeatTime, tz);
        BJobStepDetails[] details = getJobStepDetails();
        for(int i=0;i<details.length;i++)
        {
            details[i].setDisplayTimeZone(tz);
        }
    }

    public void setStartTimeLocalZone(BTimeZone timeZone)
    {
        startTimeLocalTz = timeZone;
    }

    public BAbsTime getLocalStartTime()
    {
        // With no recorded zone and a session present, the station's platform time zone is
        // fetched. Any failure is swallowed.
        if(startTimeLocalTz.isNull()  && getSession() != null)
        {
            try
            {
                BComponent platformService = (BComponent)BOrd.make("service:platform:SystemPlatformService").get(this);
                platformService.lease();
                setStartTimeLocalZone((BTimeZone)platformService.get("timeZone"));
            }
            catch(Exception e){}
        }
        // If no zone is known, the start time is returned unadjusted.
        if(startTimeLocalTz.isNull())
        {
            return getStartTime();
        }
        return BLocalTimeUtil.getAdjustedTimeZone(getStartTime(),startTimeLocalTz);
    }

///////////////////////////////////////////////////////////////////////////////////
//
// Instance Variables
//
///////////////////////////////////////////////////////////////////////////////////

    private final static BIcon icon = BIcon.std("provisioning.png");

    /**
     * Internal reference to the job file for the archived job.
     */
    private BBatchJobLogFile jobFile = null;

    /**
     * NULL means the job's local zone is not known yet.
     */
    private BTimeZone startTimeLocalTz = BTimeZone.NULL;

}
