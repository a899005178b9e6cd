/*
 * Keeps a summary of one step of a batch job as a history record: the owning job's start time, the
 * runtime type of the step details, step type, description, state, end time and a disposed flag,
 * with the step's start time held in the timestamp. update copies these from a BJobStepDetails and
 * caches it. getJob finds the owning job through its log file, keyed by the job start time in the
 * local zone. Subclasses supply getStepDetails. doWrite and doRead move the seven properties in a
 * fixed order. doRead also drops the cached job, the cached details and the local zone.
 */
package com.tridium.batchJob.history;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BLocalTimeUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.history.BHistoryRecord;
import javax.baja.job.BJobState;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public abstract class BJobStepHistoryRecord extends BHistoryRecord implements BIJobStepSummary, BIBatchHistoryRecord                  
{  
   public final static Property jobStartTime    = newProperty(1, BAbsTime.NULL,    null);       
   public final static Property detailsType     = newProperty(1, BTypeSpec.NULL,   null);
   public final static Property stepType        = newProperty(1, BTypeSpec.NULL,   null);
   public final static Property stepDescription = newProperty(1, "",               null);          
   public final static Property stepState       = newProperty(1, BJobState.unknown, null);
   public final static Property endTime         = newProperty(1, BAbsTime.NULL,    null);
   public final static Property disposed        = newProperty(1, false,            null);         



   // Property access                                                                                                                                    
   public BAbsTime getJobStartTime()                       { return (BAbsTime)get(jobStartTime); }                                                    
   public void setJobStartTime(BAbsTime v)                 { set(jobStartTime, v, null); }                                                            
   public BTypeSpec getDetailsType()                       { return (BTypeSpec)get(detailsType); }
   public void setDetailsType(BTypeSpec v)                 { set(detailsType, v, null); }
   public BTypeSpec getStepType()                          { return (BTypeSpec)get(stepType); }                                                       
   public void setStepType(BTypeSpec v)                    { set(stepType, v, null); }                                                                
   public String getStepDescription()                      { return getString(stepDescription); }                                                     
   public void setStepDescription(String v)                { setString(stepDescription, v, null); }                                                   
   public BJobState getStepState()                         { return (BJobState)get(stepState); }                                                      
   public void setStepState(BJobState v)                   { set(stepState, v, null); }                                                               
   public BAbsTime getEndTime()                            { return (BAbsTime)get(endTime); }                                                         
   public void setEndTime(BAbsTime v)                      { set(endTime, v, null); }                                      
   public boolean getDisposed()                            { return getBoolean(disposed); }                                                           
   public void setDisposed(boolean v)                      { setBoolean(disposed, v, null); }

   public Type getType()                                   { return TYPE; }                                                                           
   public final static Type TYPE = Sys.loadType(BJobStepHistoryRecord.class);

   protected BJobStepHistoryRecord() { }

   /**
    * The job start time is set before update because update only replaces it when the details have
    * a job. A step without a job therefore keeps the value passed in here.
    */
   protected BJobStepHistoryRecord(BJobStepDetails stepDetails, BAbsTime jobStartTime) {
      this.setJobStartTime(jobStartTime);
      
      this.update(stepDetails);
   }

   public void setStartTime(BAbsTime v) { this.setTimestamp(v); }
   public BAbsTime getStartTime() { return getTimestamp(); }

   public BBatchJob getJob(BObject parentObj) throws Exception {
      // The log file is found by the job start time in the local zone. An UnresolvedException
      // gives null and leaves job unset, so a later call tries again. Other exceptions reach the
      // caller.
      if(job == null) try {
         job = BBatchJobLogFile.find(getLocalJobStartTime(), parentObj).getJob();
         job.setStartTimeLocalZone(localTz);
         // The display zone is always the zone carried by the stored job start time, whether or
         // not the job is mounted.
         job.setDisplayTimeZone(getJobStartTime().getTimeZone());
      } catch (UnresolvedException e) { return null; }

      return job;
   }

   /**
    * Update updates the state of this job step from that of the stepDetails
    */
   public void update(BJobStepDetails stepDetails) {
      if(stepDetails.getJob() != null) setJobStartTime(stepDetails.getJob().getStartTime());
      setStepType(stepDetails.getStepType());
      // The details object is cast to BObject, so details of another kind throw ClassCastException
      // here.
      setDetailsType(((BObject)stepDetails).getType().getTypeSpec());

      // Only the instant is compared, not the zone. If the stored start is 1000 ms in one zone and
      // the details give 1000 ms in another, the stored value and its zone stay as they are.
      if(getStartTime().getMillis() != stepDetails.getStartTime().getMillis())
         setStartTime(stepDetails.getStartTime());
      setStepState(stepDetails.getState());
      // The end time follows the same rule as the start time: it is only replaced when the millis
      // differ.
      if(getEndTime().getMillis() != stepDetails.getEndTime().getMillis())
      setEndTime(stepDetails.getEndTime());
      setStepDescription(stepDetails.getStepDescription());
      // The details are cached last, after every property has been copied from them.
      this.stepDetails = stepDetails;
   }
   
   /**
    * Subclasses decide how to return the details, for example from the stepDetails cache or by a
    * lookup under parentObj.
    */
   public abstract BJobStepDetails getStepDetails(BObject parentObj) throws Exception;

   public void setLocalTimeZone(BTimeZone v) {
      if(!localTz.equals(v))
      {
         localTz = v;
      }
   }
   /**
    * All three local getters shift a stored time into localTz, which is NULL until
    * setLocalTimeZone is called.
    */
   public BAbsTime getLocalJobStartTime() {
      return BLocalTimeUtil.getAdjustedTimeZone(getJobStartTime(), localTz);
   }
   public BAbsTime getLocalStartTime() {
      return BLocalTimeUtil.getAdjustedTimeZone(getStartTime(), localTz);
   }
   public BAbsTime getLocalEndTime() {
      return BLocalTimeUtil.getAdjustedTimeZone(getEndTime(), localTz);
   }
   public boolean isFixedSize()
   {
      return false;
   }

   /**
    * Read implementation.
    */
   protected void doRead(DataInput in)
      throws IOException
   {
      // localTz is not in the stream and must be set again after each read. The cached job and
      // details belong to the record read before, so they are dropped too.
      localTz = BTimeZone.NULL;      
      job = null;
      stepDetails = null;
      // The read order must match doWrite exactly, starting with the job start time. The step
      // start is not read here because it is the record timestamp.
      setJobStartTime((BAbsTime)BAbsTime.DEFAULT.decodeFromString(in.readUTF()));
      setDetailsType((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF()));                                                                               
      setStepType((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF()));                                                                                  
      setStepDescription(in.readUTF());
      setStepState((BJobState)BJobState.unknown.decodeFromString(in.readUTF()));
      setEndTime((BAbsTime)BAbsTime.DEFAULT.decodeFromString(in.readUTF()));
      setDisposed(in.readBoolean());
   }

   /**
    * Write implementation.
    */
   protected void doWrite(DataOutput out)
      throws IOException
   {
      // Strings are written with writeUTF, so each encoded value must stay within 65535 bytes.
      out.writeUTF(getJobStartTime().encodeToString());                                                                                                      
      out.writeUTF(getDetailsType().encodeToString());
      out.writeUTF(getStepType().encodeToString());
      out.writeUTF(getStepDescription());
      out.writeUTF(getStepState().encodeToString());
      out.writeUTF(getEndTime().encodeToString());
      out.writeBoolean(getDisposed());
   }


   /**
    * Set by update and cleared by doRead. It is protected so subclasses can use it in
    * getStepDetails.
    */
   protected BJobStepDetails stepDetails = null;
   /**
    * Filled by a successful lookup in getJob and cleared by doRead.
    */
   protected BBatchJob job = null;
   protected BTimeZone localTz = BTimeZone.NULL;

}
