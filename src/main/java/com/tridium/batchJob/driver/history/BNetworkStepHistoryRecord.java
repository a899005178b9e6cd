/*
 * Records one network step of a batch job in history, holding the network type, network ord and
 * device list copied from BNetworkStepDetails, and loading the full step details lazily from the
 * step log file. Serialization appends these three values as UTF strings after the base step
 * record's data, in the same order for read and write.
 */
package com.tridium.batchJob.driver.history;

import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.batchJob.history.BJobStepHistoryRecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.agent.BIAgent;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.driver.BINetworkStepSummary;
import javax.baja.batchJob.driver.BNetworkStepDetails;
import javax.baja.naming.BOrd;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BNetworkStepHistoryRecord
  extends BJobStepHistoryRecord
  implements BIAgent, BINetworkStepSummary
{
  public static final Property networkType = newProperty(1, BTypeSpec.NULL, null);
  public static final Property networkOrd = newProperty(1, BOrd.NULL, null);
  public static final Property devicesToProcess = newProperty(1, BValueList.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BNetworkStepHistoryRecord.class);

  public BTypeSpec getNetworkType()       { return (BTypeSpec)get(networkType); }
  public void setNetworkType(BTypeSpec v) {         set(networkType, v, null); }
  
  public BOrd getNetworkOrd()     { return (BOrd)get(networkOrd); }
  public void setNetworkOrd(BOrd v) {         set(networkOrd, v, null); }
  
  public BValueList getDevicesToProcess()      { return (BValueList)get(devicesToProcess); }
  public void setDevicesToProcess(BValueList v) {         set(devicesToProcess, v, null); }

  public Type getType() { return TYPE; }

  public BNetworkStepHistoryRecord() {}

  public BNetworkStepHistoryRecord(BNetworkStepDetails details, BAbsTime startTime)
  {
    super(details, startTime);
    // update runs after the superclass constructor so the three network properties come from the
    // same details object; it casts to BNetworkStepDetails, so other details types fail there.
    update(details);
  }

  public BJobStepDetails getStepDetails(BObject parent)
    throws Exception
  {
    // read the details from the step log file if not already done
    if(stepDetails == null)
      try
      {
        // A missing log file raises UnresolvedException, which leaves stepDetails null so the
        // method returns null and retries on the next call; other exceptions propagate to the
        // caller. Found details are cached and given the local zone and the timestamp's zone.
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
    setNetworkType(((BNetworkStepDetails)details).getNetworkType());
    setNetworkOrd(((BNetworkStepDetails)details).getNetworkOrd());
    setDevicesToProcess(((BNetworkStepDetails)details).getDevicesToProcess());
  }

  protected void doRead(DataInput in)
    throws IOException
  {
    super.doRead(in);
    // This order must match doWrite exactly: network type, network ord, device list.
    setNetworkType((BTypeSpec)BTypeSpec.DEFAULT.decodeFromString(in.readUTF()));
    setNetworkOrd((BOrd)BOrd.DEFAULT.decodeFromString(in.readUTF()));
    setDevicesToProcess((BValueList)BValueList.DEFAULT.decodeFromString(in.readUTF()));
  }

  protected void doWrite(DataOutput out)
    throws IOException
  {
    super.doWrite(out);
    out.writeUTF(getNetworkType().encodeToString());
    out.writeUTF(getNetworkOrd().encodeToString());
    out.writeUTF(getDevicesToProcess().encodeToString());
  }
  
}
