package javax.baja.batchJob.driver;

import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIDeviceStepSummary summarises one device job step run on one device.
 */
public interface BIDeviceStepSummary
  extends BIJobStepSummary
{
  Type TYPE = Sys.loadType(BIDeviceStepSummary.class);

  /**
   * Get the batch id of the device the step ran on.
   */
  BSimple getDeviceId();
}
