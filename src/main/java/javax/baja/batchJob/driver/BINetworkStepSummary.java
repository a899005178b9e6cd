package javax.baja.batchJob.driver;

import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.BValueList;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BINetworkStepSummary summarises one network job step run over its devices.
 */
public interface BINetworkStepSummary
  extends BIJobStepSummary
{
  Type TYPE = Sys.loadType(BINetworkStepSummary.class);

  /**
   * Get the ids of the devices the step ran over.
   */
  BValueList getDevicesToProcess();
}
