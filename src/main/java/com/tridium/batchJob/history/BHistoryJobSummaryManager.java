package com.tridium.batchJob.history;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.batchJob.TZFixedHistoryCollectionsCursor;
import com.tridium.bql.query.BBqlEngine;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.BIJobSummaryManager;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.history.BCapacity;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.HistoryQuery;
import javax.baja.naming.BOrd;
import javax.baja.query.BExpression;
import javax.baja.query.BQuery;
import javax.baja.query.util.Predicates;
import javax.baja.registry.Registry;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.ServiceNotFoundException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Batch Job stores job history using multiple histories of type
 * BBatchJobHistoryRecord.  One history is created per job type.
 */

public class BHistoryJobSummaryManager extends BComponent
  implements BIJobSummaryManager
{

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BHistoryJobSummaryManager.class);

////////////////////////////////////////////////////////////////
// Operations
////////////////////////////////////////////////////////////////

    /**
     * Make a job summary history record from a BBatchJob.  Callers may
     * subclass to create custom records.  The returned job
     * summary must be an instance of BBatchJobHistoryRecord.
     *
     *  @param job The BBatchJob to be summarized
     *  @return The summary, or null if no record type is registered for the job
     */
    public BIBatchJobSummary makeJobSummary(BBatchJob job)
    {
        // Returns null, not an error, when the job type has no registered record type.
        TypeInfo historyRecordType = getJobHistoryRecordType(job.getType().getTypeInfo());
        if(historyRecordType==null) return null;
        BIBatchJobSummary s = (BIBatchJobSummary)historyRecordType.getInstance();
        s.updateJob(job);
        return s;
    }

    /**
     * Make a job step summary history record from a JobStepDetails.  Callers may
     * subclass to create custom records.  The returned step
     * summary must be an instance of BJobStepHistoryRecord.
     *
     *  @param details JobStepDetails to be summarized.  These details are obtained
     *                 from a BJobStep during a job's execution.
     *  @param jobStartTime The startTime of the BBatchJob containing the
     *                 details
     *
     *  @return The summary
     */
    public BIJobStepSummary makeStepSummary(BJobStepDetails details, BAbsTime jobStartTime)
    {
        BJobStepHistoryRecord r = makeStepRecord(details);
        // The step record carries the start time of its job, which ties the step to that job's
        // summary.
        r.setJobStartTime(jobStartTime);
        return r;
    }

    /**
     *  @see #listJobSummaries(Type, BExpression, BObject)
     */
    public Cursor listJobSummaries(Type jobType, BObject context)
        throws Exception
    {
        return listJobSummaries(jobType, (BExpression)null, context);
    }

    /**
     * @see #listJobSummaries(Type, BExpression, BObject)
     */
    public Cursor listJobSummaries(Type jobType, String property, BSimple value, BObject context)
        throws Exception
    {
        return listJobSummaries(jobType, Predicates.eq(property, value), context);
    }

    /**
     * List all job summaries of a specific type.
     *
     *   @param jobType The BBatchJob type
     *   @param expression A query expression, or null for all
     *                     known instances.
     *   @param context A context component used to resolve ords in
     *                     the expression
     *   @return A cursor on BIBatchJobSummary
     */
    public Cursor listJobSummaries(Type jobType, BExpression expression, BObject context)
    {
        // filter by disposed and jobType
        BExpression root =
            Predicates.eq("disposed", BBoolean.FALSE);
        // The caller's expression is ANDed ahead of the disposed filter, so disposed summaries are
        // never listed. Example: expression p becomes and(and(p, disposed=false), jobType=spec).
        if(expression!=null)
            root = Predicates.and(expression, root);
        expression =
            Predicates.and(root, Predicates.eq("jobType", jobType.getTypeSpec()));

        // Gather all history records that are instances of jobType

        // Discover the corresponding History records
        TypeInfo[] historyRecordTypes = getJobHistoryRecordTypes(jobType.getTypeInfo());

        // Create the HistoryQueries
        TZFixedHistoryCollectionsCursor.Entry[] entries = new TZFixedHistoryCollectionsCursor.Entry[historyRecordTypes.length];
                                                                   // implicity scoped in context
        BQuery q = new BQuery().where(expression);
        // One engine and one query are compiled against each record type's ord.
        BBqlEngine engine = new BBqlEngine();
        for(int i=0; i<historyRecordTypes.length; i++)
        {
            // One query per record type, scoped to the session of context, so context must resolve
            // to a session. The history is named by "^" plus the record type name.
            BOrd ord = BOrd.make(BOrd.toSession(context).getAbsoluteOrd(),
                       new HistoryQuery("^" + historyRecordTypes[i].getTypeName()));

            // source the TimeZone from the history record
            // so that the timestamp can be properly read
            BIHistory history = (BIHistory)ord.get();
            // Each history's own time zone goes with its results so the merged cursor reads
            // timestamps in that zone.
            BTimeZone tz = history.getConfig().getTimeZone();

            // With no registered record types, the array is empty and the returned cursor yields
            // nothing.
            entries[i] =
                new TZFixedHistoryCollectionsCursor.Entry(tz, engine.compile(q, ord).execute());
        }

        // Return the list
        return new TZFixedHistoryCollectionsCursor(entries);
    }

    /**
     *  @see #listStepSummaries(Type, BExpression, BObject)
     */
    public Cursor listStepSummaries(Type stepType, BObject context)
        throws Exception
    {
        return listStepSummaries(stepType, (BExpression)null, context);
    }

    /**
     * @see #listStepSummaries(Type, BExpression, BObject)
     */
    public Cursor listStepSummaries(Type stepType, String property, BSimple value, BObject context)
        throws Exception
    {
        return listStepSummaries(stepType, Predicates.eq(property, value), context);
    }

    /**
     * List all step summaries of a specific type.
     *
     *   @param stepType The BJobStep type
     *   @param expression A query expression, or null for all
     *                     known instances.
     *   @param context A context component used to resolve ords in
     *                     the expression
     *   @return A cursor on BIJobStepSummary
     */
    public Cursor listStepSummaries(Type stepType, BExpression expression, BObject context)
    {
        // filter by disposed and stepType
        BExpression root =
            Predicates.eq("disposed", BBoolean.FALSE);
        // Same filter shape as listJobSummaries, keyed on stepType instead of jobType.
        if(expression!=null)
            root = Predicates.and(expression, root);
        expression =
            Predicates.and(root, Predicates.eq("stepType", stepType.getTypeSpec()));

        // Gather all history records that are instances of stepType

        // Discover the corresponding History records
        TypeInfo[] historyRecordTypes = getStepHistoryRecordTypes(stepType.getTypeInfo());

        // Create the HistoryQueries
        TZFixedHistoryCollectionsCursor.Entry[] entries = new TZFixedHistoryCollectionsCursor.Entry[historyRecordTypes.length];
                                                                   // implicity scoped in context
        BQuery q = new BQuery().where(expression);
        BBqlEngine engine = new BBqlEngine();
        for(int i=0; i<historyRecordTypes.length; i++)
        {
            BOrd ord = BOrd.make(BOrd.toSession(context).getAbsoluteOrd(),
                       new HistoryQuery("^" + historyRecordTypes[i].getTypeName()));

            // source the TimeZone from the history record
            // so that the timestamp can be properly read
            BIHistory history = (BIHistory)ord.get();
            BTimeZone tz = history.getConfig().getTimeZone();

            entries[i] =
                new TZFixedHistoryCollectionsCursor.Entry(tz, engine.compile(q, ord).execute());
        }

        // Return the list
        return new TZFixedHistoryCollectionsCursor(entries);
    }

    /**
     * Called when the batch job service starts.  Check for needed histories.
     * If any do not exist, create them, clear the existing ones and refill
     * all of them from the log files.
     *
     * @return null if success, otherwise an error string.
     */
    public String batchJobServiceStarted()
    {
        // Make sure the HistoryService has been started before using it.
        try
        {
            ((BHistoryService)Sys.getService(Sys.getType("history:HistoryService"))).serviceStarted();
        }
        catch(ServiceNotFoundException e)
        {
            // Per the contract, a non-null string means failure; null means success.
            return "HistoryJobSummaryManager requires that a HistoryService be installed";
        }

        try
        {
            // Get RecordTypeInfo[]s for the BBatchJob and BJobStep types that are going to be histories.
            RecordTypeInfo[] jobTypeInfos = getJobRecordTypeInfo();
            RecordTypeInfo[] stepTypeInfos = getStepRecordTypeInfo();

            // Look for missing histories
            missingHistoryCheck:
            {
                // Need at least one missing History to need to check
                for(int i=0; i<jobTypeInfos.length; i++)
                    if(jobTypeInfos[i].history==null)
                        break missingHistoryCheck;

                for(int i=0; i<stepTypeInfos.length; i++)
                    if(stepTypeInfos[i].history==null)
                        break missingHistoryCheck;

                // no histories are missing
                return null;
            }

            // Create histories where none exist.  Otherwise, just clear them.
            BHistoryService historyService =
                (BHistoryService)(BOrd.make("service:history:HistoryService").get());
            // Existing histories are cleared because every log file is replayed below; without the
            // clear, replayed records would be appended next to the ones already there.
            for(int i=0; i<jobTypeInfos.length; i++)
            {
                // Create a new history if need be
                if(jobTypeInfos[i].history==null)
                    createHistory(historyService, jobTypeInfos[i].info);
                else
                    historyService.getDatabase().clearAllRecords(jobTypeInfos[i].history.getId(), null);
            }
            for(int i=0; i<stepTypeInfos.length; i++)
            {
                // Create a new history if need be
                if(stepTypeInfos[i].history==null)
                    createHistory(historyService, stepTypeInfos[i].info);
                else
                    historyService.getDatabase().clearAllRecords(stepTypeInfos[i].history.getId(), null);
            }

            // Copy the job and step log files to their corresponding histories
            BDirectory batchJobLogs =
                (BDirectory)BFileSystem.INSTANCE.findFile(new FilePath("^batchJob/logs"));

            // With no log directory the histories stay as created or cleared, which is empty.
            if(batchJobLogs != null)
            {
                BIFile[] typeLogs = batchJobLogs.listFiles();

                for(int i=0; i<typeLogs.length; i++)
                {
                    // Only subdirectories are read; plain files directly under the logs directory
                    // are ignored.
                    if(!(typeLogs[i] instanceof BDirectory))
                        continue; // each type is a directory

                    BIFile[] logs = ((BDirectory)typeLogs[i]).listFiles();

                    // sort first by type then by timestamp

                    TreeMap jobLogs = new TreeMap();
                    // Both maps are keyed by filename time, so iteration is in ascending time
                    // order. Two logs of one kind with equal filename time collide, and only the
                    // one put last is replayed.
                    TreeMap stepLogs = new TreeMap();

                    // sort the logs by job-step and log timestamp

                    for(int j=0; j<logs.length; j++)
                    {
                        if( logs[j] instanceof BBatchJobLogFile )
                            jobLogs.put(((BBatchJobLogFile)logs[j]).getFilenameTime(), logs[j]);
                        else if( logs[j] instanceof BBatchJobStepLogFile )
                            stepLogs.put(((BBatchJobStepLogFile)logs[j]).getFilenameTime(), logs[j]);
                    }

                    // now add history records from the sorted logs

                    for(Iterator iter = jobLogs.values().iterator(); iter.hasNext();)
                    {
                        BBatchJobLogFile file = (BBatchJobLogFile)iter.next();
                        BBatchJob job = file.getJob();
                        writeJobHistory(job);
                    }

                    // Within each type directory, all job records are appended before any step
                    // record.
                    for(Iterator iter = stepLogs.values().iterator(); iter.hasNext();)
                    {
                        BBatchJobStepLogFile file = (BBatchJobStepLogFile)iter.next();
                        BJobStepDetails details = file.getDetails();
                        writeStepHistory(details, file.getJobStartTime());
                    }
                }
            }

            return null;
        }
        catch(Exception e)
        {
            // Any failure while creating, clearing or replaying is reported through the return
            // string, not thrown. Histories may be left partly refilled.
            e.printStackTrace();
            return "History initialization failed";
        }
    }

    /**
     * Copies every job summary, and its step summaries, from another manager into these histories.
     */
    public void importSummaries(BIJobSummaryManager fromManager)
        throws Exception
    {
        BBatchJob job;

        // For each summary from the other manager, the job is rebuilt against this manager. Its
        // summary is written first, then one step summary per step detail, all stamped with the
        // job's start time.
        for(Cursor i = fromManager.getAllJobSummaries(); i.next();)
        {
            job = ((BIBatchJobSummary)i.get()).getJob(this);
            write(makeJobSummary(job));
            BJobStepDetails[] details = job.getJobStepDetails();
            for(int j=0; j<details.length; j++)
                write(makeStepSummary(details[j], job.getStartTime()));
        }
    }

    /**
     * Perform housekeeping on all the histories: in each history, clear
     * the records older than the first record that is not disposed.
     */
    public void performHousekeeping()
        throws Exception
    {
        BHistoryService historyService =
            (BHistoryService)(BOrd.make("service:history:HistoryService").get());

////////////////////

        // Get all the types of job and step agents that could be live in the database.
        HashSet historyIds = new HashSet();

        // All concrete job types are checked, because record histories are found only through
        // them.
        TypeInfo[] agents = Sys.getRegistry().getConcreteTypes(BBatchJob.TYPE.getTypeInfo());

        jobLoop:
        for(int i=0; i<agents.length; i++)
        {
            try
            {
                TypeInfo jobRecordType = getJobHistoryRecordType(agents[i]);
                if(jobRecordType==null) continue;
                BIHistory history = getHistory(jobRecordType);
                // Several job types can map to one record type and so to one history. The id
                // string is the key, so each history is housekept once per pass.
                if(history!=null && !historyIds.contains(history.getId().toString()))
                {
                    historyIds.add(history.getId().toString());
                    Cursor c = history.scan();
                    // Stops at the first record in scan order whose disposed flag is false.
                    // Clearing records older than its start time keeps that record and every later
                    // one, and the labelled continue skips the rest of this history. If every
                    // record is disposed, nothing is cleared.
                    while(c.next(BBatchJobHistoryRecord.class))
                    {
                        BBatchJobHistoryRecord record = (BBatchJobHistoryRecord)c.get();
                        if(!record.getDisposed())
                        {
                            historyService.getDatabase().clearOldRecords(history.getId(), record.getStartTime(), null);
                            continue jobLoop;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

////////////////////

        // Get all the types of job and step agents that could be live in the database.
        agents = Sys.getRegistry().getConcreteTypes(BJobStep.TYPE.getTypeInfo());
        // Reset so the step pass removes duplicates only among step histories.
        historyIds.clear();

        stepLoop:
        for(int i=0; i<agents.length; i++)
        {
            try
            {
                TypeInfo stepRecordType = getStepHistoryRecordType(agents[i]);
                if(stepRecordType==null) continue;
                BIHistory history = getHistory(stepRecordType);
                if(!historyIds.contains(history.getId().toString()))
                {
                    historyIds.add(history.getId().toString());
                    for(Cursor c = history.scan(); c.next(BJobStepHistoryRecord.class); )
                    {
                        BJobStepHistoryRecord record = (BJobStepHistoryRecord)c.get();
                        if(!record.getDisposed())
                        {
                            historyService.getDatabase().clearOldRecords(history.getId(), record.getStartTime(), null);
                            continue stepLoop;
                        }
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

////////////////////////////////////////////////////////////////
// Writing History Records
////////////////////////////////////////////////////////////////

    /**
     * @see javax.baja.batchJob.BIJobSummaryManager
     */
    public void write(BIBatchJobSummary jobSummary)
        throws Exception
    {
        try
        {
            BIHistory history = getHistory(jobSummary.getType().getTypeInfo());
            // The summary must be a BBatchJobHistoryRecord; its own type name selects the history.
            history.append((BBatchJobHistoryRecord)jobSummary);
        }
        catch(RuntimeException e)
        {
            // Runtime exceptions pass through unchanged; checked ones are wrapped so callers see a
            // BajaRuntimeException.
            throw e;
        }
        catch(Exception e)
        {
            throw new BajaRuntimeException(e);
        }
    }

    /**
     * @see javax.baja.batchJob.BIJobSummaryManager
     */
    public void write(BIJobStepSummary stepSummary)
        throws Exception
    {
        try
        {
            BIHistory history = getHistory(stepSummary.getType().getTypeInfo());
            // The step summary must be a BJobStepHistoryRecord; its own type name selects the
            // history.
            history.append((BJobStepHistoryRecord)stepSummary);
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new BajaRuntimeException(e);
        }
    }

////////////////////////////////////////////////////////////////
// Removing History Records
////////////////////////////////////////////////////////////////

    /**
     * Mark a job summary as disposed in history.  Find the record
     * whose timestamp matches <code>jobStartTime</code>
     * and update it.
     *
     * @param jobSummaryType the type of the job summary
     * @param jobStartTime the start time of the BBatchJob
     */
    public void disposeJobSummary(Type jobSummaryType, BAbsTime jobStartTime)
        throws Exception
    {
        TypeInfo[] jobRecordTypes = getJobHistoryRecordTypes(jobSummaryType.getTypeInfo());

        for(int i=0; i<jobRecordTypes.length; i++)
            try
            {
                BBatchJobHistoryRecord toDispose = null;
                BIHistory history = getHistory(jobRecordTypes[i]);

                Cursor c = history.timeQuery(jobStartTime, jobStartTime).cursor();
                while(c.next(BBatchJobHistoryRecord.class))
                {
                    BBatchJobHistoryRecord record = (BBatchJobHistoryRecord)((BBatchJobHistoryRecord)c.get()).newCopy();
                    // The time query spans one instant, and the millisecond compare confirms the
                    // match. A second match throws instead of choosing one. The change is made on
                    // the copy and written back through history.update.
                    if(record.getTimestamp().getMillis() == jobStartTime.getMillis())
                        if(toDispose==null)
                            toDispose = record;
                        else
                            throw new BajaRuntimeException("Multiple records exist for start time");
                }

                if( toDispose == null )
                {
                    // Not found in this history, so the next record type is tried. If none
                    // matches, the method returns without error.
                    System.out.println("history not found! " + jobStartTime.getMillis());
                    continue; // not found
                }

                // A record already disposed is not written again.
                if(!toDispose.getDisposed())
                {
                    toDispose.setDisposed(true);
                    history.update(toDispose, null);
                }

                // Stops after the first record history that held a matching record; later record
                // types are not visited.
                return;
            }
            catch(RuntimeException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new BajaRuntimeException(e);
            }
    }

    /**
     * Mark a step summary as disposed in history.  Find the record
     * for <code>jobStartTime</code> in each step record history
     * and update it.
     */
    public void disposeStepSummary(Type jobStepSummaryType, BAbsTime jobStartTime)
        throws Exception
    {
        TypeInfo[] stepRecordTypes = getStepHistoryRecordTypes(jobStepSummaryType.getTypeInfo());

        for(int i=0; i<stepRecordTypes.length; i++)
            try
            {
                BJobStepHistoryRecord toDispose = null;
                BIHistory history = getHistory(stepRecordTypes[i]);

                Cursor c = history.timeQuery(jobStartTime, jobStartTime).cursor();
                while(c.next(BJobStepHistoryRecord.class))
                {
                    BJobStepHistoryRecord record = (BJobStepHistoryRecord)((BJobStepHistoryRecord)c.get()).newCopy();
                    // Unlike the job variant, any record the time query returns counts as a match,
                    // and every step record history is visited rather than stopping at the first
                    // hit.
                    if(toDispose==null)
                        toDispose = record;
                    else
                        throw new BajaRuntimeException("Multiple records exist for start time");
                }

                if( toDispose == null )
                    continue; // not found

                // The update is written even when the record was already disposed.
                toDispose.setDisposed(true);
                history.update(toDispose, null);
            }
            catch(RuntimeException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new BajaRuntimeException(e);
            }
    }

    /**
     * @see javax.baja.batchJob.BIJobSummaryManager
     */
    public void removeSummaryManager()
        throws Exception
    {
        BHistoryService historyService =
            (BHistoryService)Sys.getService(BHistoryService.TYPE);

        // One history is deleted per concrete job record type, then one per concrete step record
        // type below. A record type with no history is passed over.
        TypeInfo[] agents = Sys.getRegistry().getConcreteTypes(BBatchJobHistoryRecord.TYPE.getTypeInfo());
        for(int i=0; i<agents.length; i++)
        {
            BIHistory history = getHistory(agents[i]);
            if(history != null)
                historyService.getDatabase().deleteHistory(history.getId(), null);
        }

        agents = Sys.getRegistry().getConcreteTypes(BJobStepHistoryRecord.TYPE.getTypeInfo());
        for(int i=0; i<agents.length; i++)
        {
            BIHistory history = getHistory(agents[i]);
            if(history != null)
                historyService.getDatabase().deleteHistory(history.getId(), null);
        }
    }

////////////////////////////////////////////////////////////////
// Load All job summaries
////////////////////////////////////////////////////////////////

    public Cursor getAllJobSummaries()
        throws Exception
    {
        return new AllJobSummaries();
    }
    
    protected class AllJobSummaries
        implements Cursor
    {
        public AllJobSummaries()
        {
            types = Sys.getRegistry().getConcreteTypes(BBatchJobHistoryRecord.TYPE.getTypeInfo());
            typeIdx = -1;
        }

        /**
         * @see javax.baja.sys.Cursor#getContext()
         */
        public Context getContext() { return null; }

        /**
         * @see javax.baja.sys.Cursor#next()
         */
        public boolean next()
        {
            try
            {
                // innerCursor null means the current history is exhausted or none is open yet.
                // typeIdx starts at -1, so with two types it goes 0, then 1, and after the second
                // history ends, next returns false. With no types it returns false at once.
                for(;;)
                    if(innerCursor==null)
                        if(typeIdx >= types.length-1) return false;
                        else
                        {
                            typeIdx++;
                            innerCursor = getHistory(types[typeIdx]).scan();
                        }
                    else
                        if(innerCursor.next())
                            return true;
                        else
                            innerCursor = null;
            }
            catch(RuntimeException e)
            {
                throw e;
            }
            catch(Exception e)
            {
                throw new BajaRuntimeException(e);
            }
        }

        /**
         * @see javax.baja.sys.Cursor#nextComponent()
         */
        public boolean nextComponent()
        {
            return next(BComponent.class);
        }

        /**
         * @see javax.baja.sys.Cursor#next(Class)
         */
        public boolean next(Class clazz)
        {
            // Records not assignable to clazz are skipped by advancing further.
            while(next())
                if(clazz.isAssignableFrom(get().getClass()))
                    return true;
            return false;
        }

        /**
         * @see javax.baja.sys.Cursor#get()
         */
        public BObject get()
        {
            // After next returns false, innerCursor is null, so get throws.
            if(innerCursor==null)
                throw new IllegalStateException("Attempt to read cursor before beginning or after end");
            return innerCursor.get();
        }

        private TypeInfo[] types;
        private int typeIdx;
        private Cursor innerCursor = null;
    }

////////////////////////////////////////////////////////////////
// Utilities
////////////////////////////////////////////////////////////////

    /**
     * From the BBatchJob's TypeInfo, find the BBatchJobHistoryRecord's
     * TypeInfo.
     * @see #getJobHistoryRecordTypes(TypeInfo)
     *
     * @param jobTypeInfo the TypeInfo of a BBatchJob subtype
     * @return the TypeInfo, null if none
     */
    public static TypeInfo getJobHistoryRecordType(TypeInfo jobTypeInfo)
    {
        // Rejects types outside BBatchJob with IllegalArgumentException instead of returning null.
        if(!jobTypeInfo.is(BBatchJob.TYPE.getTypeInfo()))
            throw new IllegalArgumentException("Not a BBatchJob subtype: " + jobTypeInfo);

        Registry registry = Sys.getRegistry();

        AgentList agentList =
            registry.getAgents(jobTypeInfo).filter(
                AgentFilter.is(BBatchJobHistoryRecord.TYPE));

        // With several registered record agents, the default one is used for writing.
        // getJobHistoryRecordTypes returns all of them for listing and disposing.
        if( agentList.size() == 0 ) return null;

        return agentList.getDefault().getAgentType();
    }

    /**
     * From the BJobStep's TypeInfo, find the BJobStepHistoryRecord's
     * TypeInfo.
     * @see #getStepHistoryRecordTypes(TypeInfo)
     *
     * @param stepTypeInfo the TypeInfo of a BJobStep subtype
     * @return the TypeInfo, null if none
     */
    public static TypeInfo getStepHistoryRecordType(TypeInfo stepTypeInfo)
    {
        // Rejects types outside BJobStep with IllegalArgumentException.
        if(!stepTypeInfo.is(BJobStep.TYPE.getTypeInfo()))
            throw new IllegalArgumentException("Not a BJobStep subtype");

        Registry registry = Sys.getRegistry();

        AgentList agentList =
            registry.getAgents(stepTypeInfo).filter(
                AgentFilter.is(BJobStepHistoryRecord.TYPE));

        // Same rule as for jobs: null when no record agent exists, else the default agent.
        if( agentList.size() == 0 ) return null;

        return agentList.getDefault().getAgentType();
    }

////////////////////////////////////////////////////////////////
// Internals
////////////////////////////////////////////////////////////////

    /**
     * Make a record of the BJobStepHistoryRecord type registered for the
     * step type and update it from the details.
     */
    protected BJobStepHistoryRecord makeStepRecord(BJobStepDetails details)
    {
        // get the correct record type
        TypeInfo recordType = getStepHistoryRecordType(details.getStepType().getTypeInfo());
        // Assumes a record type is registered for the step type. makeStepSummary and
        // writeStepHistory both build records through this method.
        BJobStepHistoryRecord record = (BJobStepHistoryRecord)recordType.getInstance();
        record.update(details);
        return record;
    }

    /**
     * From the BBatchJob's TypeInfo, find the BBatchJobHistoryRecords'
     * TypeInfos.
     * @see #getJobHistoryRecordType(TypeInfo)
     *
     * @param jobTypeInfo the TypeInfo of a BBatchJob subtype
     * @return the TypeInfos, empty if none
     */
    protected TypeInfo[] getJobHistoryRecordTypes(TypeInfo jobTypeInfo)
    {
        if(!jobTypeInfo.is(BBatchJob.TYPE.getTypeInfo()))
            throw new IllegalArgumentException("Not a BBatchJob subtype: " + jobTypeInfo);

        Registry registry = Sys.getRegistry();

        AgentList agentList =
            registry.getAgents(jobTypeInfo).filter(
                AgentFilter.is(BBatchJobHistoryRecord.TYPE));

        AgentInfo[] jobAgents = agentList.list();
        // An empty array when no record agent is registered, so callers loop zero times.
        TypeInfo[] jobRecordTypes = new TypeInfo[jobAgents.length];
        for(int i=0; i<jobAgents.length; i++)
            jobRecordTypes[i] = jobAgents[i].getAgentType();
        return jobRecordTypes;
    }

    /**
     * From the BJobStep's TypeInfo, find the BJobStepHistoryRecords'
     * TypeInfos.
     * @see #getStepHistoryRecordType(TypeInfo)
     *
     * @param stepTypeInfo the TypeInfo of a BJobStep subtype
     * @return the TypeInfos, empty if none
     */
    protected TypeInfo[] getStepHistoryRecordTypes(TypeInfo stepTypeInfo)
    {
        if(!stepTypeInfo.is(BJobStep.TYPE.getTypeInfo()))
            throw new IllegalArgumentException("Not a BJobStep subtype");

        Registry registry = Sys.getRegistry();

        AgentList agentList =
            registry.getAgents(stepTypeInfo).filter(
                AgentFilter.is(BJobStepHistoryRecord.TYPE));

        AgentInfo[] stepAgents = agentList.list();
        // An empty array when no record agent is registered, so callers loop zero times.
        TypeInfo[] stepRecordTypes = new TypeInfo[stepAgents.length];
        for(int i=0; i<stepAgents.length; i++)
            stepRecordTypes[i] = stepAgents[i].getAgentType();
        return stepRecordTypes;
    }

    /**
     * RecordTypeInfo is a utility class used by {@link #getJobRecordTypeInfo}
     * and {@link #getStepRecordTypeInfo}.
     */
    protected static class RecordTypeInfo
    {
        public RecordTypeInfo(TypeInfo info, BIHistory history)
        {
            this.info = info;
            this.history = history;
        }

        public boolean equals(Object rhs)
        {
            if(rhs instanceof RecordTypeInfo)
            {
                RecordTypeInfo t = (RecordTypeInfo)rhs;
                // Equal when module and type name match. The history field plays no part, so the
                // HashSets below keep one entry per record type.
                return t.info.getModuleName().equals(info.getModuleName()) &&
                    t.info.getTypeName().equals(info.getTypeName());
            }
            return false;
        }

        public int hashCode()
        {
            return info.hashCode();
        }

        public TypeInfo info;
        public BIHistory history;
    }

    /**
     * From each concrete BBatchJob type found, shim in to the associated
     * BBatchJobHistoryRecord TypeInfo and existing History, if any.
     *
     * @return an array of RecordTypeInfo
     */
    protected RecordTypeInfo[] getJobRecordTypeInfo()
        throws Exception
    {
        // Gather the histories
        TypeInfo[] jobTypes = Sys.getRegistry().getConcreteTypes(BBatchJob.TYPE.getTypeInfo());
        HashSet typeInfos = new HashSet();
        for(int i=0; i<jobTypes.length; i++)
        {
            TypeInfo jobRecordType = getJobHistoryRecordType(jobTypes[i]);

            if(jobRecordType==null) continue;

            // HashSet.add keeps the entry already present, so a record type reached from several
            // job types is added once.
            typeInfos.add(new RecordTypeInfo(jobRecordType, getHistory(jobRecordType)));
        }

        // Create the array of job TypeInfos
        RecordTypeInfo[] recordTypeInfos = new RecordTypeInfo[typeInfos.size()];
        // Array order follows the HashSet and is unspecified.
        typeInfos.toArray(recordTypeInfos);
        return recordTypeInfos;
    }

    /**
     * From each concrete BJobStep type found, shim in to the associated
     * BJobStepHistoryRecord TypeInfo and existing History, if any.
     *
     * @return an array of RecordTypeInfo
     */
    protected RecordTypeInfo[] getStepRecordTypeInfo()
        throws Exception
    {
        // Gather the BJobStepHistoryRecord TypeInfos
        TypeInfo[] stepTypes = Sys.getRegistry().getConcreteTypes(BJobStep.TYPE.getTypeInfo());
        HashSet typeInfos = new HashSet();
        for(int i=0; i<stepTypes.length; i++)
        {
            TypeInfo stepRecordType = getStepHistoryRecordType(stepTypes[i]);
            if(stepRecordType==null) continue;

            typeInfos.add(new RecordTypeInfo(stepRecordType, getHistory(stepRecordType)));
        }

        // Create the array of step TypeInfos
        RecordTypeInfo[] recordTypeInfos = new RecordTypeInfo[typeInfos.size()];
        typeInfos.toArray(recordTypeInfos);
        return recordTypeInfos;
    }

    /**
     * Create a new history of type typeInfo.
     *
     * @param historyService The HistoryService
     * @param typeInfo The type of history to create
     */
    protected void createHistory(BHistoryService historyService, TypeInfo typeInfo)
        throws Exception
    {
        // name the history
        BHistoryId id = BHistoryId.make("/" + Sys.getStation().getStationName() + "/" + typeInfo.getTypeName());

        // Create a config for the new history
        BHistoryConfig config = new BHistoryConfig(id, typeInfo.getTypeSpec(), BCapacity.UNLIMITED);
        // The list methods read this zone back to interpret timestamps.
        config.setTimeZone(BTimeZone.getLocal());

        // Ask the Service to create the new History
        historyService.getDatabase().createHistory(config);
    }

    /**
     * Appends the summary of one job replayed from a log file.
     */
    protected void writeJobHistory(BBatchJob job)
    {
        try
        {
            TypeInfo historyRecordType = getJobHistoryRecordType(job.getType().getTypeInfo());
            // Job types with no registered record type are skipped silently during replay.
            if(historyRecordType!=null)
            {
                BIHistory history = getHistory(historyRecordType);
                history.append((BHistoryRecord)makeJobSummary(job));
            }
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new BajaRuntimeException(e);
        }
    }

    /**
     * Appends the record of one step replayed from a log file.
     */
    protected void writeStepHistory(BJobStepDetails details, BAbsTime jobStartTime)
    {
        try
        {
            TypeInfo historyRecordType = getStepHistoryRecordType(details.getStepType().getTypeInfo());
            // Step types with no registered record type are skipped silently during replay.
            if(historyRecordType!=null)
            {
                BIHistory history = getHistory(historyRecordType);
                history.append((BHistoryRecord)makeStepSummary(details, jobStartTime));
            }
        }
        catch(RuntimeException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new BajaRuntimeException(e);
        }
    }

    protected BIHistory getHistory(TypeInfo recordType)
        throws Exception
    {
        // Get this station's name.
        if( Sys.getStation() == null )
            throw new IllegalStateException( "Not in a running station" );
        // Histories are named per station, so this requires a running station.
        String stationName = Sys.getStation().getStationName();

        // Use the station name and record name to discover the right History
        BHistoryService service = (BHistoryService)(BOrd.make("service:history:HistoryService").get());
        // The id has the form "/" + station name + "/" + record type name, for example
        // "/s1/MyJobRecord". It must match the id built in createHistory, or histories created
        // there are never found.
        BHistoryId id = BHistoryId.make("/" + stationName + "/" + recordType.getTypeName());

        // Null means no history yet. The startup check treats a null history as missing.
        if(service.getDatabase().exists(id))
            return service.getDatabase().resolveHistory(id);
        else
            return null;
    }

}
