package javax.baja.batchJob;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.query.util.Predicates;
import javax.baja.retention.BIDomainRetentionPolicy;
import javax.baja.retention.BIRetentionPolicyDomain;
import javax.baja.retention.BPermanentRetentionPolicy;
import javax.baja.retention.BRetentionPolicy;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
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

/**
 * Batch jobs can be managed by a BBatchJobPrototype component.  A BBatchJobPrototype
 * is configured with an instance of your BBatchJob and a retention policy
 * to manage the extent of its history.  This is managed using the
 * BIRetentionPolicyDomain interface.
 * <p>
 * Each submission copies the configured job prototype and submits the copy.
 * When a job completes, the retention policy is enforced and the
 * jobComplete topic is fired.
 *
 * @see javax.baja.batchJob.BBatchJob
 * @see javax.baja.batchJob.BBatchJobService
 */
public abstract class BBatchJobPrototype
    extends BComponent
    implements BIRetentionPolicyDomain
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "retentionPolicy"

    /**
     * Slot for the {@code retentionPolicy} property.
     * The run-time history&apos;s retention policy.
     * @see #getRetentionPolicy
     * @see #setRetentionPolicy
     */
    public static final Property retentionPolicy = newProperty(0, new BPermanentRetentionPolicy(),
      BFacets.make(new String[]{"fieldEditor","retainableType","domainType"}, new BString[]{BString.make("batchJob:RetentionPolicyFE"),BString.make("batchJob:BatchJob"),BString.make("batchJob:BatchJobPrototype")}));

    /**
     * Get the {@code retentionPolicy} property.
     * The run-time history&apos;s retention policy.
     * @see #retentionPolicy
     */
    public BRetentionPolicy getRetentionPolicy() { return (BRetentionPolicy)get(retentionPolicy); }

    /**
     * Set the {@code retentionPolicy} property.
     * The run-time history&apos;s retention policy.
     * @see #retentionPolicy
     */
    public void setRetentionPolicy(BRetentionPolicy v) { set(retentionPolicy, v,null); }

    //endregion Property "retentionPolicy"

    //region Property "retentionPolicyCheckFrequency"

    /**
     * Slot for the {@code retentionPolicyCheckFrequency} property.
     * This sets the frequency for when the retentionPolicy gets called, so
     * that it can manage the history.
     * @see #getRetentionPolicyCheckFrequency
     * @see #setRetentionPolicyCheckFrequency
     */
    public static final Property retentionPolicyCheckFrequency = newProperty(0, BRelTime.HOUR, null);

    /**
     * Get the {@code retentionPolicyCheckFrequency} property.
     * This sets the frequency for when the retentionPolicy gets called, so
     * that it can manage the history.
     * @see #retentionPolicyCheckFrequency
     */
    public BRelTime getRetentionPolicyCheckFrequency() { return (BRelTime)get(retentionPolicyCheckFrequency); }

    /**
     * Set the {@code retentionPolicyCheckFrequency} property.
     * This sets the frequency for when the retentionPolicy gets called, so
     * that it can manage the history.
     * @see #retentionPolicyCheckFrequency
     */
    public void setRetentionPolicyCheckFrequency(BRelTime v) { set(retentionPolicyCheckFrequency, v,null); }

    //endregion Property "retentionPolicyCheckFrequency"

    //region Property "jobPrototype"

    /**
     * Slot for the {@code jobPrototype} property.
     * The job that will be submitted to the Batch Job Service each time
     * this prototype is asked to submit.   The BBatchJobPrototype.getRetainables()
     * method will report with the type of this job.
     * @see #getJobPrototype
     * @see #setJobPrototype
     */
    public static final Property jobPrototype = newProperty(4, new BBatchJob(), null);

    /**
     * Get the {@code jobPrototype} property.
     * The job that will be submitted to the Batch Job Service each time
     * this prototype is asked to submit.   The BBatchJobPrototype.getRetainables()
     * method will report with the type of this job.
     * @see #jobPrototype
     */
    public BBatchJob getJobPrototype() { return (BBatchJob)get(jobPrototype); }

    /**
     * Set the {@code jobPrototype} property.
     * The job that will be submitted to the Batch Job Service each time
     * this prototype is asked to submit.   The BBatchJobPrototype.getRetainables()
     * method will report with the type of this job.
     * @see #jobPrototype
     */
    public void setJobPrototype(BBatchJob v) { set(jobPrototype, v,null); }

    //endregion Property "jobPrototype"

    //region Action "submitJob"

    /**
     * Slot for the {@code submitJob} action.
     * Configure this prototype and submit a new job to the Batch Job Service.
     * @see #submitJob()
     */
    public static final Action submitJob = newAction(8, null);

    /**
     * Invoke the {@code submitJob} action.
     * Configure this prototype and submit a new job to the Batch Job Service.
     * @see #submitJob
     */
    public BOrd submitJob() { return (BOrd)invoke(submitJob, null, null); }

    //endregion Action "submitJob"

    //region Action "enforceRetentionPolicy"

    /**
     * Slot for the {@code enforceRetentionPolicy} action.
     * Execute the retention policy.
     * @see #enforceRetentionPolicy()
     */
    public static final Action enforceRetentionPolicy = newAction(0, null);

    /**
     * Invoke the {@code enforceRetentionPolicy} action.
     * Execute the retention policy.
     * @see #enforceRetentionPolicy
     */
    public void enforceRetentionPolicy() { invoke(enforceRetentionPolicy, null, null); }

    //endregion Action "enforceRetentionPolicy"

    //region Topic "jobComplete"

    /**
     * Slot for the {@code jobComplete} topic.
     * This topic is fired when job execution is complete.
     * @see #fireJobComplete(BOrd v)
     */
    public static final Topic jobComplete = newTopic(0, null);

    /**
     * Fire an event for the {@code jobComplete} topic.
     * This topic is fired when job execution is complete.
     * @see #jobComplete
     */
    public void fireJobComplete(BOrd v) { fire(jobComplete, v, null); }

    //endregion Topic "jobComplete"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    /**
     * The default job prototype is a plain BBatchJob; subclasses supply a job with stages through
     * the constructor or the property.
     */
    public static final Type TYPE = Sys.loadType(BBatchJobPrototype.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

//////////////////////////////////////////////////////////////////////////
//  Construction
//////////////////////////////////////////////////////////////////////////

    public BBatchJobPrototype() {}

    public BBatchJobPrototype(BBatchJob jobPrototype)
    {
        // The given job is kept as a template and is never run itself; each submission copies it.
        setJobPrototype(jobPrototype);
    }

    /**
     * Submit a new job based on this prototype, sync the component space
     * and return the submitted job.
     */
    public BBatchJob submit()
        throws Exception
    {
        // The action only returns the job's handle ord. Syncing the component space brings the new
        // job into this space before the ord is resolved.
        BOrd ord = submitJob();
        getComponentSpace().sync();
        return (BBatchJob)ord.get(this);
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // retained instance methods
    //
    ///////////////////////////////////////////////////////////////////////////////

    public void jobComplete(BBatchJob job, BIFile jobLog)
    {
        // Retention is enforced on every completion, before listeners are told through the topic.
        enforceRetentionPolicy();
        // The topic carries the job's handle ord rather than the log file.
        fireJobComplete(job.getHandleOrd());
    }

    /**
     * Lists all job summaries managed by this BBatchJobPrototype.
     * This method is called by the getRetainables() method.
     *
     * @return a cursor of the job summaries submitted by this prototype
     */
    public Cursor listBatchJobSummaries()
    {
        try
        {
            BBatchJobService jobSvc = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(this);
            jobSvc.lease(1);
            // Summaries are filtered by the prototype's job type and by prototypeOrd.
            // createJobInstance sets that field, so only jobs submitted by this prototype are
            // listed.
            return jobSvc.getJobQueryManager().listJobSummaries(getJobPrototype().getType(), Predicates.eq("prototypeOrd", getHandleOrd()), this);
        }
        catch (RuntimeException e)
        {
            // Checked exceptions are wrapped so this can serve the Cursor-returning
            // getRetainables.
            throw e;
        }
        catch (Exception e)
        {
            throw new BajaRuntimeException(e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // action methods
    //
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new job instance from the prototype, submits it and
     * returns its handle ord.
     */
    public BOrd doSubmitJob(Context cx)
        throws Exception
    {
        BBatchJob job = createJobInstance(cx);
        job.submit(cx);
        return job.getHandleOrd();
    }

    protected BBatchJob createJobInstance(Context cx) throws Exception
    {
        // A fresh copy per submission keeps the prototype's own state untouched by runs.
        BBatchJob job = (BBatchJob)getJobPrototype().newCopy();
        // This link is what lets complete call back jobComplete and lets listBatchJobSummaries
        // filter by prototype.
        job.setPrototypeOrd(getHandleOrd());
        return job;
    }

    public void doEnforceRetentionPolicy()
    {
        // The policy runs on its own thread so the action returns without waiting for it.
        new Thread()
        {
            public void run()
            {
                // A run already in progress makes this one return, so overlapping requests do not
                // execute the policy twice.
                synchronized(BBatchJobPrototype.this)
                {
                    if(enforcing)
                        return;
                    enforcing = true;
                }
                try
                {
                   ((BIDomainRetentionPolicy)getRetentionPolicy()).executePolicy(BBatchJobPrototype.this);
                    // (re)schedule the next policy invocation
                    if(retentionCheckTicket != null)
                        retentionCheckTicket.cancel();
                    // The next check is scheduled only after the policy returns without throwing.
                    // The old ticket is canceled first so that only one check is pending.
                    retentionCheckTicket = Clock.schedule(BBatchJobPrototype.this, getRetentionPolicyCheckFrequency(), enforceRetentionPolicy, null);
                }
                finally { enforcing = false; }
            }
        }.start();
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // BIRetentionPolicyDomain
    //
    ///////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the cursor of retainables.
     */
    public Cursor getRetainables()
    {
        // Summaries are exposed as job objects, resolved one at a time as the cursor advances.
        return new JobCursor(listBatchJobSummaries());
    }

    ///////////////////////////////////////////////////////////////////////////////
    //
    // other base overrides
    //
    ///////////////////////////////////////////////////////////////////////////////

    public void changed(Property property, Context context)
    {
        // Rescheduling only while running applies a new frequency at once instead of after the
        // next check.
        if (isRunning())
        {
            if (property == retentionPolicyCheckFrequency)
            {
                if(retentionCheckTicket != null)
                    retentionCheckTicket.cancel();
                // The previous ticket is canceled so a frequency change leaves a single pending
                // check.
                retentionCheckTicket = Clock.schedule(this, getRetentionPolicyCheckFrequency(), enforceRetentionPolicy, null);
            }
        }
        super.changed(property, context);
    }

    public void atSteadyState() throws Exception
    {
        // This first run also starts the self-rescheduling chain of checks.
        enforceRetentionPolicy();
    }

    public BIcon getIcon()
    {
        return icon;
    }

    /**
     * Cursor for iterating on Retainable objects.
     */
    private class JobCursor implements Cursor
    {
        public JobCursor(Cursor historyCursor)
        {
            this.historyCursor = historyCursor;
        }

        public Context getContext()
        {
            return null;
        }

        public boolean next()
        {
            // The cached job is cleared so that get resolves the summary the cursor now points at.
            job = null;
            return historyCursor.next();
        }

        public boolean nextComponent()
        {
            return next(BComponent.class);
        }

        public boolean next(Class type)
        {
            // Each summary is resolved to its job to test the type, and non-matching entries are
            // skipped.
            while (next())
            {
                if (type.isAssignableFrom(get().getClass()))
                {
                    return true;
                }
            }
            return false;
        }

        public BObject get()
        {
            // The job is resolved lazily and cached until the next advance.
            if (job == null)
            {
                BIBatchJobSummary summary = (BIBatchJobSummary)historyCursor.get();
                try
                {
                    job = summary.getJob(BBatchJobPrototype.this);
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
            return job;
        }

        private BBatchJob job = null;

        private Cursor historyCursor;
    }

///////////////////////////////////////////////////////////////////////////////////
//
// Fields
//
///////////////////////////////////////////////////////////////////////////////////

    private final static BIcon icon = BIcon.std("gears.png");
    /**
     * Both fields are package-private so the anonymous thread in doEnforceRetentionPolicy and
     * changed share them.
     */
    Clock.Ticket retentionCheckTicket = null;
    volatile boolean enforcing = false;
}
