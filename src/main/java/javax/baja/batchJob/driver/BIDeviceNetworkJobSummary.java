package javax.baja.batchJob.driver;

import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIDeviceNetworkJobSummary summarises one device network job run.
 */
public interface BIDeviceNetworkJobSummary
  extends BIBatchJobSummary
{
  Type TYPE = Sys.loadType(BIDeviceNetworkJobSummary.class);
}
