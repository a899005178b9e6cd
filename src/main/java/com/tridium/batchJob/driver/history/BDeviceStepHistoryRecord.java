/*
 * Records one device step of a batch job in history: the device id and device type are copied from
 * BDeviceStepDetails, while the full step details are loaded lazily from the step log file. The
 * record is serialized as the base step record followed by the device id's type spec, the id
 * itself, then the device type, all as UTF strings.
 */
package com.tridium.batchJob.driver.history;

import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.batchJob.history.BJobStepHistoryRecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.agent.BIAgent;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BIDeviceStepSummary;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BDeviceStepHistoryRecord
  extends BJobStepHistoryRecord
  implements BIAgent, BIDeviceStepSummary
{
  public static final Property deviceId = newProperty(1, BString.DEFAULT, null);
  public static final Property deviceType = newProperty(1, BTypeSpec.NULL, null);
  
  public static final Type TYPE = Sys.loadType(BDeviceStepHistoryRecord.class);

  public BSimple getDeviceId()       { return (BSimple)get(deviceId); }
  public void setDeviceId(BSimple v) {         set(deviceId, v, null); }
  
  public BTypeSpec getDeviceType()       { return (BTypeSpec)get(deviceType); }
  public void setDeviceType(BTypeSpec v) {         set(deviceType, v, null); }
  
  public Type getType() { return TYPE; }
  
  public BDeviceStepHistoryRecord() {}

  public BDeviceStepHistoryRecord(BDeviceStepDetails details, BAbsTime startTime)
  {
    super(details, startTime);
    update(details);
  }

  public BJobStepDetails getStepDetails(BObject parent)
    throws Exception
  { 
    // read the details from the step log file if not already done
    if(stepDetails == null)
      try
      {
        // If the log file cannot be resolved, stepDetails stays null and null is returned, so a
        // later call tries the lookup again. Once found, the details are cached and given the
        // record's local zone for start time and the timestamp's zone for display.
        stepDetails = BBatchJobStepLogFile.find(getStepType(), getLocalStartTime(), parent).getDetails();
        stepDetails.setStartTimeLocalZone(localTz);
        stepDetails.setDisplayTimeZone(getTimestamp().getTimeZone());
      }
      catch(UnresolvedException x)
      {
        // do nothing
      }
    
    return stepDetails;
  }

  public void update(BJobStepDetails details)
  {
    super.update(details);

    // update it with the details passed in
    setDeviceId(((BDeviceStepDetails)details).getDeviceId());
    setDeviceType(((BDeviceStepDetails)details).getDeviceType());
  }

  protected void doRead(DataInput in)
    throws IOException
  {
    super.doRead(in);
    // The device id may be any BSimple, so its concrete type is written first; reading decodes
    // that type spec, creates an instance of it, and uses that instance to decode the id string.
    setDeviceId((BSimple)((BSimple)((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF())).getInstance()).decodeFromString(in.readUTF()));
    setDeviceType((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF()));
  }

  protected void doWrite(DataOutput out)
    throws IOException
  {
    super.doWrite(out);
    out.writeUTF(getDeviceId().getType().getTypeSpec().encodeToString());
    out.writeUTF(getDeviceId().encodeToString());
    out.writeUTF(getDeviceType().encodeToString());
  }
  
}
