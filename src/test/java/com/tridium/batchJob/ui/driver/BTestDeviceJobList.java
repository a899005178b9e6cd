package com.tridium.batchJob.ui.driver;

import javax.baja.driver.BDevice;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A driver's device job list: a view on its devices. */
public class BTestDeviceJobList
  extends BDeviceJobList
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestDeviceJobList.class);

  protected BDevice getDevice() { return (BDevice)getCurrentValue(); }
}
