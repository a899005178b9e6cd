package com.tridium.batchJob;

import com.tridium.batchJob.history.BHistoryJobSummaryManager;
import com.tridium.batchJob.history.BJobStepHistoryRecord;
import com.tridium.util.TimeFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.data.BIDataValue;
import javax.baja.file.BAbstractFile;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFileStore;
import javax.baja.file.FilePath;
import javax.baja.io.ValueDocEncoder;
import javax.baja.naming.BOrd;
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
import javax.baja.util.BTypeSpec;

/**
 * BBatchJobStepLogFile contains the job step logs for a 
 * particular job
 */
public class BBatchJobStepLogFile
  extends BAbstractFile
{

  
  
//  Type 

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BBatchJobStepLogFile.class);

  
//  Construction
  
  public BBatchJobStepLogFile(BIFileStore fileStore)
  { super(fileStore); }
  
  public BBatchJobStepLogFile() { super(); }

//  Lookup methods  

  /**
   * Find the job step log.  Use the properly localized time!
   * 
   * @param details job step details
   * @param context context object
   * @return job step log
   */
  public static BBatchJobStepLogFile find(BJobStepDetails details, BObject context)
  {
    // The file path is made into an ord and resolved against context, so the file is looked up in
    // whatever space context reaches.
    return (BBatchJobStepLogFile)
      BOrd.make(
        pathFor(
          details.getStepType(),
          details.getLocalStartTime(), context)).get(context);
  }


  /**
   * Find the job step log.  Use the properly localized time!
   * 
   * @param type step type
   * @param time step start time
   * @param context context object
   * @return job step log
   */
  public static BBatchJobStepLogFile find(BTypeSpec type, BAbsTime time, BObject context)
  {
    return (BBatchJobStepLogFile)
      BOrd.make(pathFor(type, time, context))
        .get(context);
  }

  /**
   * Find the job step log from a step summary.
   * 
   * @param summary job step summary
   * @param context context object
   * @return job step log
   */
  public static BBatchJobStepLogFile find(BIJobStepSummary summary, BObject context)
  {
    // Uses the summary's local start time, which must be the same value create named the file
    // with.
    return (BBatchJobStepLogFile)
      BOrd.make(
        pathFor(
          summary.getStepType(),
          summary.getLocalStartTime(), context)).get(context);
  }

  /**
   * Find the job step log.  This assumes the current station
   * timezone is the one the log was recorded in.
   * 
   * @param details job step details
   */
  public static BBatchJobStepLogFile findLocal(BJobStepDetails details)
  {
    // With no context the ord is resolved without a base, so the station's own file space and
    // current timezone are assumed.
    return (BBatchJobStepLogFile)
      BOrd.make(
        pathFor(
          details.getStepType(),
          details.getLocalStartTime(), null)).get();
  }

  /**
   * Find the job step log.  This assumes the current station
   * timezone is the same as it was during the step
   * 
   * @param type step type
   * @param time step start time
   */
  public static BBatchJobStepLogFile findLocal(BTypeSpec type, BAbsTime time)
  {
    return (BBatchJobStepLogFile)
      BOrd.make(pathFor(type, time, null))
        .get();
  }
  
  /**
   * Find the job step log.  This assumes the current station
   * timezone is the same as it was during the step
   * 
   * @param record job step history record
   */
  public static BBatchJobStepLogFile findLocal(BJobStepHistoryRecord record)
  {
    return (BBatchJobStepLogFile)
      BOrd.make(
        pathFor(
          record.getStepType(),
          record.getLocalStartTime(), null)).get();
  }

  
  /**
   * Create a new job step log file
   * @param details job step details
   * @param startTime job start time, localized to the job timezone
   * @return job step log
   */
  public static BBatchJobStepLogFile create(BJobStepDetails details, BAbsTime startTime)
    throws IOException
  {
    // The file name uses the step's own local start time. The startTime argument is only stored in
    // the body, as jobStartTime, so the parent job log can be found later.
    BBatchJobStepLogFile file = (BBatchJobStepLogFile)
      BFileSystem.INSTANCE.makeFile(pathFor(details.getStepType(), details.getLocalStartTime(), null));
    OutputStream out = file.getOutputStream();
    ValueDocEncoder encoder = new ValueDocEncoder(out);
    // Transients are encoded, so transient properties of the step details copy are stored as well.
    encoder.setEncodeTransients(true);
    BComponent data = new BComponent();
    data.add("stepDetails", details.newCopy());
    data.add("jobStartTime", startTime);
    data.add("logContents", BString.make(details.log().encode()));
    // Zipping must be switched on before encodeDocument writes anything.
    encoder.setZipped(true);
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
  
  public BJobStepDetails getDetails() throws Exception
  {
    parse();
    return details;
  }

  public BAbsTime getJobStartTime() throws Exception
  {
    parse();
    return jobStartTime;
  }

  public BString getLogContents() throws Exception
  {
    parse();
    return logContents;
  }
  
  /**
   * Get the job that this step log belongs to
   * @return job
   */
  public BBatchJob getJob() throws Exception
  { return getJobLogFile().getJob(); }
  
  /**
   * Get the job log file for this step log
   * @return job log file
   */
  public BBatchJobLogFile getJobLogFile() throws Exception
  { return BBatchJobLogFile.find(getJobStartTime(), this); }
  
  
  /**
   * Get the step start time from the file name
   */
  public BAbsTime getFilenameTime()
  {
    try
    {
      // The name is read back with STEP_FILENAME_FORMAT in the station's local zone. A name that
      // does not fit raises BajaRuntimeException.
      SimpleDateFormat format =
        new SimpleDateFormat(STEP_FILENAME_FORMAT);
      format.setTimeZone(BTimeZone.getLocal().getJavaTimeZone());
      java.util.Date d = format.parse(getFileName());
      return BAbsTime.make(d.getTime());
    }
    catch (ParseException e)
    { throw new BajaRuntimeException("Invalid log file name"); }
  }
  
  /**
   * This method parses file contents
   */
  private void parse() throws Exception
  {
    // A null details marks the file as not yet parsed. It is decoded once and cached until
    // setStore clears it.
    if (details == null)
    {
      // Decoding through BLocalTimeUtil turns stored times into fixed-offset zones built from
      // their encoded offsets.
      BComponent data = (BComponent)BLocalTimeUtil.decodeBogFile(this);
      details = (BJobStepDetails)data.get("stepDetails");
      jobStartTime = (BAbsTime)data.get("jobStartTime");
      // Points the decoded details back at this file.
      details.setLogFile(this);
      logContents = (BString)data.get("logContents");
      // A document with no logContents gives the default string rather than null.
      if (logContents == null)
      { logContents = BString.DEFAULT; }
    }
  }

//  File System
  
  public void setStore(BIFileStore store)
  {
    super.setStore(store);
    // Both cached values are dropped so the next access re-reads from the new store.
    details = null;
    jobStartTime = null;
  }
  
  public String getMimeType() { return "application/niagara-batch-job-step-log"; }
  
  public String getNavDescription(Context cx) { return null; }

  public boolean hasNavChildren() { return false; }
  
  public BINavNode[] getNavChildren()
  { return new BINavNode[0]; }

  public BINavNode getNavChild(String name)
  { return null; }


//  Access

  private static FilePath pathFor(BTypeSpec stepType, BAbsTime time, BObject context)
  {
    // The path is ^batchJob/logs/<module>_<typeName>/<timestamp>.bjsl. It shares the directory
    // scheme with job logs and is told apart by the .bjsl extension and the step history record
    // type.
    TypeInfo stepHistoryRecordTI = BHistoryJobSummaryManager.getStepHistoryRecordType(stepType.getTypeInfo());
    return new FilePath("^batchJob/logs")
      .merge(stepHistoryRecordTI.getModuleName() + "_" + stepHistoryRecordTI.getTypeName())
      .merge(TimeFormat.format(time, TIMESTAMP_FORMAT) + ".bjsl");
  }
  
  private BJobStepDetails details = null;
  private BAbsTime jobStartTime = null;
  private BString logContents = null;

  /**
   * This parse pattern must match the names produced with TIMESTAMP_FORMAT; change the two
   * together.
   */
  public static final String STEP_FILENAME_FORMAT = "yyyyMMdd_HHmmss.SSS.'bjsl'";

  public static final BFacets TIMESTAMP_FORMAT =
    BFacets.make(
      new String[] { "timeFormat", "showDate", "showTime", "showSeconds", "showMilliseconds" },
      new BIDataValue[] { BString.make("YYYYMMDD_HHmmss"), BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE, BBoolean.TRUE });

}
