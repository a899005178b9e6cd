package com.tridium.batchJob.ui;

import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A job list, as a driver holds one: every device network job, shown on the network. */
public class BTestJobList
  extends BBatchJobList
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestJobList.class);

  protected Type getJobType() { return BDeviceNetworkJob.TYPE; }
}
