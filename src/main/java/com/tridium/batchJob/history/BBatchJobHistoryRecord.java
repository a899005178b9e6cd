/*
 * Keeps a summary of one batch job as a history record: job type, state, prototype ord, end time,
 * submitting user and a disposed flag, with the job's start time held in the record's own
 * timestamp. updateJob copies these values from a live job and caches that job, and getJob returns
 * the cached job or else looks it up by start time shifted into the local zone. doWrite and doRead
 * move the six properties in one fixed order. The local zone is not stored, so it must be set
 * through setLocalTimeZone before local times or a lookup depend on it.
 */
package com.tridium.batchJob.history;

import com.tridium.batchJob.BLocalTimeUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.history.BHistoryRecord;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public abstract class BBatchJobHistoryRecord extends BHistoryRecord implements BIBatchJobSummary, BIBatchHistoryRecord                                   
{                                                                                                                                                        
   /**
    * These defaults are what a record built with the no-args constructor holds until updateJob or
    * doRead fills it.
    */
   public final static Property jobType         = newProperty(1, BTypeSpec.NULL,   null);                                                          
   public final static Property jobState        = newProperty(1, BJobState.unknown, null);
   public final static Property prototypeOrd    = newProperty(1, BOrd.NULL,        null);
   public final static Property endTime         = newProperty(1, BAbsTime.NULL,    null);
   public final static Property submitUser      = newProperty(1, "unknown",        null);
   public final static Property disposed        = newProperty(1, false,            null);                                               
                                                                                                                                                       
   // Property access                                                                                                                                    
   public BTypeSpec getJobType()               { return (BTypeSpec)get(jobType); }                                                                     
   public void setJobType(BTypeSpec v)         { set(jobType, v, null); }                                                                              

   public BJobState getJobState()              { return (BJobState)get(jobState); }                                                                    
   public void setJobState(BJobState v)        { set(jobState, v, null); }

   public BOrd getPrototypeOrd()               { return (BOrd)get(prototypeOrd); }                                                                     
   public void setPrototypeOrd(BOrd v)         { set(prototypeOrd, v, null); }
   public BAbsTime getEndTime()                { return (BAbsTime)get(endTime); }                                                                     
   public void setEndTime(BAbsTime v)          { set(endTime, v, null); }
   public String getSubmitUser()               { return getString(submitUser); }                                                                       
   public void setSubmitUser(String v)         { setString(submitUser, v, null); }
   public boolean getDisposed()                { return getBoolean(disposed); }                                                                        
   public void setDisposed(boolean v)          { setBoolean(disposed, v, null); }                                                                      

   public Type getType()                       { return TYPE; }                                                                                        
   public final static Type TYPE = Sys.loadType(BBatchJobHistoryRecord.class);

   /** No-args constructor. */
   public BBatchJobHistoryRecord() { }

   /** Construct a record from the given job. */
   protected BBatchJobHistoryRecord(BBatchJob job) throws UnresolvedException { updateJob(job); }



   /** Update the job details of this batch job summary. */
   public void updateJob(BBatchJob job) {
      // Caching the job here lets getJob return it later without a lookup.
      this.job = job;
      setSubmitUser(job.getSubmitUser());
      // The spec comes from the job's runtime type, so a subclass of BBatchJob records its own
      // type.
      setJobType(job.getType().getTypeSpec());
      setJobState(job.getJobState());
      // The start time has no property of its own. It goes into the record timestamp through
      // setStartTime.
      setStartTime(job.getStartTime());
      setEndTime(job.getEndTime());
      setPrototypeOrd(job.getPrototypeOrd());
   }
   

   public BBatchJob getJob(BObject parentObj) throws Exception
   {
      if(job == null)
      {
         // The lookup key is the stored start time moved into localTz, so the local zone set
         // earlier decides which job is found.
         job = BBatchJob.find(BLocalTimeUtil.getAdjustedTimeZone(getStartTime(), localTz), parentObj);
         // A job found here that is not mounted shows times in the zone carried by the stored
         // start time.
         job.setStartTimeLocalZone(localTz);
         if(!job.isMounted())
            job.setDisplayTimeZone(getStartTime().getTimeZone());
      }

      return job;
   }

   /**
    * Because start time is the timestamp, doWrite and doRead do not write or read it.
    */
   public void setStartTime(BAbsTime v) { this.setTimestamp(v); }
   public BAbsTime getStartTime() { return getTimestamp(); }

   public void setLocalTimeZone(BTimeZone v) {
      if(!localTz.equals(v))
         localTz = v;
   }

   public BAbsTime getLocalStartTime() {
      return BLocalTimeUtil.getAdjustedTimeZone(getStartTime(), localTz);
   }
   /**
    * The record holds UTF strings of varying length, so its size is not fixed.
    */
   public boolean isFixedSize() { return false; }

   /**
    * Read implementation.
    */
   protected void doRead(DataInput in)
      throws IOException
   {
      // The zone is not in the stream, so after a read it is NULL until setLocalTimeZone is called
      // again.
      localTz = BTimeZone.NULL;
      // Fields are read in the same order doWrite writes them. Changing one side without the other
      // misreads every later field.
      setJobType((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF()));
      setJobState((BJobState)BJobState.unknown.decodeFromString(in.readUTF()));
      setPrototypeOrd((BOrd)BOrd.DEFAULT.decodeFromString(in.readUTF()));
      setEndTime((BAbsTime)BAbsTime.DEFAULT.decodeFromString(in.readUTF()));
      setSubmitUser(in.readUTF());
      setDisposed(in.readBoolean());
   }

   /**
    * Write implementation.
    */
   protected void doWrite(DataOutput out)
      throws IOException
   {
      // Each value is written as its string encoding through writeUTF, which throws if an encoded
      // string exceeds 65535 bytes.
      out.writeUTF(getJobType().encodeToString());
      out.writeUTF(getJobState().encodeToString());
      out.writeUTF(getPrototypeOrd().encodeToString());
      out.writeUTF(getEndTime().encodeToString());
      out.writeUTF(getSubmitUser());
      out.writeBoolean(getDisposed());
   }


   /**
    * Set by updateJob or by the first successful lookup in getJob.
    */
   private BBatchJob job;
   private BTimeZone localTz = BTimeZone.NULL;
   
}
