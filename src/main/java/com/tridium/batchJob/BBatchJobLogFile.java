package com.tridium.batchJob;

import com.tridium.batchJob.history.BHistoryJobSummaryManager;
import com.tridium.util.TimeFormat;

import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.baja.batchJob.BBatchJob;
import javax.baja.data.BIDataValue;
import javax.baja.file.BAbstractFile;
import javax.baja.file.BFileSpace;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.nav.BINavNode;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * BBatchJobLogFile contains the job logs for a particular job
 */
public class BBatchJobLogFile
  extends BAbstractFile
{

  
  
//  Type 

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBatchJobLogFile.class);
  
//  Construction
  
  public BBatchJobLogFile(BIFileStore fileStore)
  { super(fileStore); }

  public BBatchJobLogFile() { super(); }
  
//  Lookup methods

  /**
   * Find the log file for a particular job.  This method
   * only works with the job time synched to the Station time.
   * 
   * @param startTime job start time
   * @param context context or object
   * @return log file
   */
  public static BBatchJobLogFile find(BAbsTime startTime, BObject context)
  { return find(null, startTime, context); }

  /**
   * Find the log file for a particular job.  This method
   * only works with the job time synched to the Station time.
   * If it's important to find the log files acting in their proper
   * timezone, use find(startTime, context).
   * 
   * @param type type of BAbstractJob
   * @param startTime job start time
   * @param context context or object
   * @return log file
   */
  public static BBatchJobLogFile find(Type type, BAbsTime startTime, BObject context)
  {
    // A null start time cannot form a file name, so it is treated as not found.
    if (startTime.isNull())
    { throw new UnresolvedException(); }
    // Resolving "file:" against context picks the file space that context reaches, not necessarily
    // the local one.
    BFileSpace fileSpace = (BFileSpace)BOrd.make("file:").get(context);
    BBatchJobLogFile logFile = null;
    // With no type, every registered BBatchJob type is tried in registry order and the first
    // existing file is returned. Types with no mapped history record type give no path and are
    // skipped.
    if (type == null)
    {
      TypeInfo[] jobs =
        Sys.getRegistry().getTypes(BBatchJob.TYPE.getTypeInfo());
      for (int i = 0; i < jobs.length; i++)
      {
        FilePath p = pathFor(jobs[i], startTime, context);
        if (p == null) continue;        
        logFile = (BBatchJobLogFile)fileSpace.findFile(p);
        if (logFile != null)
        { return logFile; }
      }
    }
    else
    {
      FilePath p = pathFor(type.getTypeInfo(), startTime, context);
      logFile = p == null ? null : (BBatchJobLogFile)fileSpace.findFile(p);
      if (logFile != null)
      { return logFile; }
    }
    // Reached when no candidate path holds a file, including when no job types are registered.
    throw new UnresolvedException();
  }
  
  /**
   * Find the log file for a particular job.  This method
   * only works with the job time synched to the Station time.
   * If it's important to find the log files acting in their proper
   * timezone, use find(startTime, context).
   * 
   * @param startTime job start time, adjusted to the local timezone
   * @return log file
   */
  public static BBatchJobLogFile findLocal(BAbsTime startTime)
  { return findLocal(null, startTime); }
  
  /**
   * Find the log file for a particular job.  This method
   * only works with the job time synched to the Station time.
   * If it's important to find the log files acting in their proper
   * timezone, use find(startTime, context).
   * 
   * @param type type of BAbstractJob
   * @param startTime job start time, adjusted to the local timezone
   * @return log file
   */
  public static BBatchJobLogFile findLocal(Type type, BAbsTime startTime)
  {
    if (startTime.isNull())
    { throw new UnresolvedException(); }
    BBatchJobLogFile logFile = null;
    // Unlike find, this searches only concrete job types and always uses the local file system.
    if (type == null)
    {
      TypeInfo[] jobs =
        Sys.getRegistry().getConcreteTypes(BBatchJob.TYPE.getTypeInfo());
      for (int i = 0; i < jobs.length; i++)
      {
        FilePath f = pathFor(jobs[i], startTime, null);
        if (f == null) continue;
        logFile = (BBatchJobLogFile)BFileSystem.INSTANCE.findFile(f);
        if (logFile != null)
        { return logFile; }
      }
    }
    else
    {
      logFile = (BBatchJobLogFile)BFileSystem.INSTANCE.findFile(pathFor(type.getTypeInfo(), startTime, null));
      if (logFile != null)
      { return logFile; }
    }
    throw new UnresolvedException();
  }
  
  /**
   * Find the log file for a particular job, using the job's
   * LocalStartTime.
   * 
   * @param job job to find the log file for
   * @param context context object
   * @return log file
   */
  public static BBatchJobLogFile find(BBatchJob job, BObject context)
    throws UnresolvedException
  {
    // The check is on the start time, but the path is built from the local start time, the same
    // value create uses to name the file.
    if (job.getStartTime().isNull())
    { throw new UnresolvedException(); }
    return BBatchJobLogFile.find(job.getType(), job.getLocalStartTime(), context);
  }
  
  /**
   * Create a new log file for a job
   * @param job to log
   * @return log file
   */
  public static BBatchJobLogFile create(BBatchJob job)
    throws Exception
  {
    // The file name comes from the job's local start time. find(job, context) rebuilds the name
    // the same way, so the two must stay in step.
    BBatchJobLogFile file = (BBatchJobLogFile)
      BFileSystem.INSTANCE.makeFile(pathFor(job.getType().getTypeInfo(), job.getLocalStartTime(), null));
    OutputStream out = file.getOutputStream();
    ValueDocEncoder encoder = new ValueDocEncoder(out);
    // Transients are encoded, so transient properties of the job copy are stored as well.
    encoder.setEncodeTransients(true);
    encoder.setZipped(true);
    BComponent data = new BComponent();
    data.add("job", job.newCopy());
    data.add("logContents", BString.make(job.log().encode()));
    try
    {
      encoder.encodeDocument(data);
    }
    finally
    {
      // The encoder is closed before the stream so its zipped output is complete first.
      encoder.close();
      out.close();
    }
    return file;
  }
  
//  Access
  
  public BBatchJob getJob() throws Exception
  { 
    parse();
    return job;
  }

  public BString getLogContents() throws Exception
  {
    parse();
    return logContents;
  }
  
  /**
   * This method parses file contents
   */
  private void parse() throws Exception
  {
    // A null job marks the file as not yet parsed. It is decoded once and cached until setStore
    // clears it.
    if (job == null)
    {
      // Decoding through BLocalTimeUtil turns stored times into fixed-offset zones built from
      // their encoded offsets.
      BComponent data = (BComponent)BLocalTimeUtil.decodeBogFile(this);
      job = (BBatchJob)data.get("job");
      // Points the decoded job back at this file.
      job.setLogFile(this);
      logContents = (BString)data.get("logContents");
      // A document with no logContents gives the default string rather than null.
      if (logContents == null)
      { logContents = BString.DEFAULT; }
    }
  }
  

  /**
   * Get the job start time from the file name
   */
  public BAbsTime getFilenameTime()
  {
    try
    {
      // The name is read back with JOB_FILENAME_FORMAT in the station's local zone. A name that
      // does not fit the pattern raises BajaRuntimeException.
      SimpleDateFormat format =
        new SimpleDateFormat(JOB_FILENAME_FORMAT);
      format.setTimeZone(BTimeZone.getLocal().getJavaTimeZone());
      java.util.Date d = format.parse(getFileName());
      return BAbsTime.make(d.getTime());
    }
    catch (ParseException e)
    { throw new BajaRuntimeException("Invalid log file name"); }
  }
  

//  File System
  
  public void setStore(BIFileStore store)
  {
    super.setStore(store);
    // Dropping the cached job makes the next access re-read from the new store.
    job = null;
  }
  
  public String getMimeType() { return "application/niagara-batch-job-log"; }
  
  public String getNavDescription(Context cx) { return null; }

  public boolean hasNavChildren() { return false; }
  
  public BINavNode[] getNavChildren()
  { return new BINavNode[0]; }

  public BINavNode getNavChild(String name)
  { return null; }


//  Access

  private static FilePath pathFor(TypeInfo jobType, BAbsTime time, BObject context)
  {
    // The path is ^batchJob/logs/<module>_<typeName>/<timestamp>.bjl. The directory is named after
    // the history record type mapped to the job type, not the job type itself. No mapping gives a
    // null path.
    TypeInfo jobHistoryRecordTI = BHistoryJobSummaryManager.getJobHistoryRecordType(jobType);
    if (jobHistoryRecordTI == null)
      return null;
    else
      return new FilePath("^batchJob/logs")
        .merge(jobHistoryRecordTI.getModuleName() + "_" + jobHistoryRecordTI.getTypeName())
        .merge(TimeFormat.format(time, TIMESTAMP_FORMAT) + ".bjl");
  }
  
  private BBatchJob job = null;
  private BString logContents = null;
  
  /**
   * This parse pattern must match the names produced with TIMESTAMP_FORMAT; change the two
   * together.
   */
  public static final String JOB_FILENAME_FORMAT = "yyyyMMdd_HHmmss.SSS.'bjl'";

  public static final BFacets TIMESTAMP_FORMAT =
    BFacets.make(
      new String[] { "timeFormat", "showDate", "showTime", "showSeconds", "showMilliseconds" },
      new BIDataValue[] { BString.make("YYYYMMDD_HHmmss"), BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE });
  

}
