package com.tridium.batchJob.ui;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A device step, as a driver holds one, that keeps its job running until it is canceled (10 s at most). */
public class BUntilCanceledStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUntilCanceledStep.class);

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    for (int n = 0; n < 400 && !isCanceled(); n++) Thread.sleep(25);
  }
}
