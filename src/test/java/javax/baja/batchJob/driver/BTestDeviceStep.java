package javax.baja.batchJob.driver;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.driver.BDevice;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A device step, as a driver holds one: logs the device, notes what it can read while it runs and
 * fails for a device named "fail...".
 */
public class BTestDeviceStep
  extends BDeviceJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestDeviceStep.class);

  /** What the latest run saw: its thread, and the job's and its own log as readLog gave them. */
  public static volatile String thread;
  public static volatile BString jobLog, stepLog;

  /** A job over the named devices of the network at networkOrd: one stage "devices" of n such steps. */
  public static BDeviceNetworkJob job(BOrd networkOrd, BSimple[] ids, int n)
    throws Exception
  {
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    for (int i = 0; i < n; i++) stage.addStep(new BTestDeviceStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd, ids);
    job.addStage(stage);
    return job;
  }

  /** The messages of an encoded job log, one a line. */
  public static String text(BString log)
  {
    StringBuffer s = new StringBuffer();
    JobLogItem[] items = JobLog.decode(log.getString()).getItems();
    for (int i = 0; i < items.length; i++) s.append(items[i].getMessage(null)).append('\n');
    return s.toString();
  }

  protected void doRun(BBatchJobService svc, BDeviceStepDetails details, BDevice d, DeviceNetworkJobOp op)
    throws Exception
  {
    details.message("batchJobExample", "ExampleStep.visited", d.getName());
    thread = Thread.currentThread().getName();
    jobLog = details.getJob().readLog();
    stepLog = details.readLog();
    // step logs are named by their start millisecond: the next details must start later
    while (System.currentTimeMillis() <= details.getStartTime().getMillis()) Thread.yield();
    if (d.getName().startsWith("fail")) throw new Exception("device " + d.getName() + " does not answer");
  }
}
