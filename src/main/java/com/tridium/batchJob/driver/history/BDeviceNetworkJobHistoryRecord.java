/*
 * Extends the batch-job history record with the network ord and device list of a
 * BDeviceNetworkJob, which updateJob copies from the job. doRead and doWrite add these two values
 * to the base record's stream, each as one UTF string after the fields the superclass handles.
 */
package com.tridium.batchJob.driver.history;

import com.tridium.batchJob.history.BBatchJobHistoryRecord;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.agent.BIAgent;
import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BValueList;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BIDeviceNetworkJobSummary;
import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceNetworkJobHistoryRecord
  extends BBatchJobHistoryRecord
  implements BIAgent, BIDeviceNetworkJobSummary                                        
{
  public static final Property networkOrd = newProperty(1, BOrd.NULL, null);
  public static final Property devicesToProcess = newProperty(1, BValueList.DEFAULT, null);
  
  public static final Type TYPE = Sys.loadType(BDeviceNetworkJobHistoryRecord.class);

  public BOrd getNetworkOrd()                    { return  (BOrd)get(networkOrd);  } 
  public void setNetworkOrd(BOrd v)              {         set(networkOrd, v, null); }
  
  public BValueList getDevicesToProcess()           { return  (BValueList)get(devicesToProcess);  } 
  public void setDevicesToProcess(BValueList v)     {         set(devicesToProcess, v, null); }
  
  
  public Type getType() { return TYPE; }

  public void updateJob(BBatchJob job)
  {
    super.updateJob(job);
    // The job is cast to BDeviceNetworkJob, so any other BBatchJob fails here with
    // ClassCastException after the superclass has already updated its own fields.
    setNetworkOrd(((BDeviceNetworkJob)job).getNetworkOrd());
    setDevicesToProcess(((BDeviceNetworkJob)job).getDevicesToProcess());
  }

  protected void doRead(DataInput in)
    throws IOException
  {
    super.doRead(in);
    // Reads must follow the exact order doWrite uses: superclass data, then network ord, then
    // device list; changing only one side misaligns the stream.
    setNetworkOrd((BOrd)BOrd.DEFAULT.decodeFromString(in.readUTF()));
    setDevicesToProcess((BValueList)BValueList.DEFAULT.decodeFromString(in.readUTF()));
  }

  protected void doWrite(DataOutput out)
    throws IOException
  {
    super.doWrite(out);
    out.writeUTF(getNetworkOrd().encodeToString());
    out.writeUTF(getDevicesToProcess().encodeToString());
  }
  

}
