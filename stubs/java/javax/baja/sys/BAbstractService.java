/* Stand-in for the station framework: base of station services (status, enabled, fault cause). */
package javax.baja.sys;

import javax.baja.status.BStatus;

public abstract class BAbstractService
  extends BComponent
{
  public static final Property status = newProperty(1, BStatus.ok, null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(1, "", null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractService.class);

  public Type[] getServiceTypes() { return new Type[] { getType() }; }

  public void serviceStarted() {}
  public void serviceStopped() {}

  /** Marks the service as failed to configure, with the reason. */
  public void configFail(String reason)
  {
    // Only a flag and the cause are set here; the framework's configFail also sets the fault bit
    // in status.
    fatalFault = true;
    setFaultCause(reason);
  }

  public boolean isFatalFault() { return fatalFault; }

  private boolean fatalFault;
}
