/* Stand-in for the station framework: a job run under the job service, with state, times and a log. */
package javax.baja.job;

import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJob
  extends BComponent
{
  public static final Property jobState = newProperty(1, BJobState.unknown, null);
  public static final Property progress = newProperty(1, -1, null);
  public static final Property startTime = newProperty(1, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(1, BAbsTime.NULL, null);
  public static final Property heartbeatTime = newProperty(1, BAbsTime.NULL, null);

  public static final Action cancel = newAction(0, null);
  public static final Action dispose = newAction(0, null);
  public static final Action readLog = newAction(0, null);

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public BAbsTime getStartTime() { return (BAbsTime)get(startTime); }
  public void setStartTime(BAbsTime v) { set(startTime, v, null); }
  public BAbsTime getEndTime() { return (BAbsTime)get(endTime); }
  public void setEndTime(BAbsTime v) { set(endTime, v, null); }
  public BAbsTime getHeartbeatTime() { return (BAbsTime)get(heartbeatTime); }
  public void setHeartbeatTime(BAbsTime v) { set(heartbeatTime, v, null); }

  public void cancel() { invoke(cancel, null, null); }
  public void dispose() { invoke(dispose, null, null); }
  public BString readLog() { return (BString)invoke(readLog, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJob.class);

////////////////////////////////////////////////////////////////
// Submit and run
////////////////////////////////////////////////////////////////

  /**
   * Mounts this job under the station's job service and calls doSubmit.
   */
  public void submit(Context cx)
  {
    // This stub's submit returns nothing, unlike the framework, whose submit returns the ord of
    // the submitted job.
    BJobService svc = (BJobService)Sys.getService(BJobService.TYPE);
    svc.add("job?", this);
    doSubmit(cx);
  }

  /**
   * Default: stamps the start time, marks the job running and calls doRun.
   */
  public void doSubmit(Context cx)
  {
    setStartTime(Clock.time());
    setHeartbeatTime(getStartTime());
    setJobState(BJobState.running);
    try { doRun(cx); }
    catch (Exception e) { failed(e); }
  }

  public abstract void doRun(Context cx)
    throws Exception;

  public void doCancel(Context cx)
    throws Exception
  {
    if (getJobState().isRunning()) setJobState(BJobState.canceling);
    else if (!getJobState().isComplete()) complete(BJobState.canceled);
  }

  public void doDispose(Context cx)
  {
    if (getParent() instanceof BJobService) ((BJobService)getParent()).remove(this);
  }

  public BString doReadLog()
  {
    return BString.make(log().encode());
  }

////////////////////////////////////////////////////////////////
// Completion
////////////////////////////////////////////////////////////////

  public void complete(BJobState state)
  {
    setEndTime(Clock.time());
    setHeartbeatTime(getEndTime());
    setJobState(state);
  }

  public void success()
  {
    complete(BJobState.success);
  }

  public void failed(Throwable err)
  {
    log().failed(String.valueOf(err), err);
    complete(BJobState.failed);
  }

////////////////////////////////////////////////////////////////
// Log
////////////////////////////////////////////////////////////////

  public JobLog log() { return log; }

  public void resetLog() { log = new JobLog(); }

  private JobLog log = new JobLog();
}
