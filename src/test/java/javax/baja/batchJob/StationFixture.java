package javax.baja.batchJob;

import example.BExamplePrototype;

import java.io.File;

import javax.baja.alarm.BAlarmService;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BForEachDeviceStage;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.file.BFileSystem;
import javax.baja.history.BHistoryService;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;
import javax.baja.util.BTypeSpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Boots a station in a temporary folder, as a station's config would: job, history and alarm
 * services, the batch job service, and a device network "Network" with the named devices.
 */
public abstract class StationFixture
{
  @Rule public TemporaryFolder home = new TemporaryFolder();

  protected BStation station;
  protected BBatchJobService service;
  protected BDeviceNetwork network;

  protected BStation boot(boolean withHistory, String... devices)
    throws Exception
  {
    return boot(home.getRoot(), withHistory, devices);
  }

  protected BStation boot(File folder, boolean withHistory, String... devices)
    throws Exception
  {
    station = new BStation("test", folder);
    station.getServices().add("JobService", new BJobService());
    if (withHistory) station.getServices().add("HistoryService", new BHistoryService());
    station.getServices().add("AlarmService", new BAlarmService());
    service = new BBatchJobService();
    station.getServices().add("BatchJobService", service);
    network = new BDeviceNetwork();
    for (int i = 0; i < devices.length; i++) network.add(devices[i], new BDevice());
    station.add("Network", network);
    beforeStart();
    station.start();
    return station;
  }

  /** Mounts what must be in the station before it starts (at steady state); none by default. */
  protected void beforeStart()
    throws Exception
  {
  }

  /** Submits a job whose stage runs driver.BBlockingStep, which waits in each device until released. */
  protected BDeviceNetworkJob submitBlocking(String... devices)
    throws Exception
  {
    BForEachDeviceStage stage = new BForEachDeviceStage("devices");
    stage.addStep(new BBlockingStep());
    BDeviceNetworkJob job = new BDeviceNetworkJob(networkOrd(), ids(devices));
    job.addStage(stage);
    job = (BDeviceNetworkJob)service.submitJob(job, null);
    // jobs are keyed by their start millisecond: the next job must start later
    while (System.currentTimeMillis() <= job.getStartTime().getMillis()) Thread.yield();
    return job;
  }

  /** Stops the station, replaces the batch job service by one with these summary manager types and starts it again. */
  protected void restartWithManagers(BTypeSpec initial, BTypeSpec current)
  {
    station.stop();
    station.getServices().remove(service);
    service = new BBatchJobService();
    service.setInitialSummaryManagerType(initial);
    service.setSummaryManagerType(current);
    station.getServices().add("BatchJobService", service);
    station.start();
  }

  @After
  public void stopStation()
  {
    if (station != null) station.stop();
  }

  protected static BOrd networkOrd() { return BOrd.make("station:|slot:/Network"); }

  protected static BSimple[] ids(String... names)
  {
    BSimple[] ids = new BSimple[names.length];
    for (int i = 0; i < names.length; i++) ids[i] = BString.make(names[i]);
    return ids;
  }

  /** A prototype mounted as "Prototype" whose job runs the example step over the devices. */
  protected BExamplePrototype prototype(String... devices)
    throws Exception
  {
    BExamplePrototype p = new BExamplePrototype(networkOrd(), ids(devices));
    station.add("Prototype", p);
    return p;
  }

  /** Waits until the job's summary has been written, which complete does last. */
  protected BBatchJob awaitSummary(BBatchJob job)
    throws Exception
  {
    for (int n = 0; n < 200 && summary(job) == null; n++) Thread.sleep(25);
    return job;
  }

  /** Runs one job of the prototype over the devices, waits for its summary and for the clock to pass its end. */
  protected BBatchJob run(BBatchJobPrototype p, String... devices)
    throws Exception
  {
    BBatchJob job = awaitSummary(submit(p, devices));
    while (!job.getEndTime().isBefore(BAbsTime.now())) Thread.sleep(1);
    return job;
  }

  /** Submits one job of the prototype over the devices. */
  protected BBatchJob submit(BBatchJobPrototype p, String... devices)
    throws Exception
  {
    ((BDeviceNetworkJob)p.getJobPrototype()).setDevicesToProcess(BValueList.make(ids(devices)));
    return p.submit();
  }

  /** Whether the job still has its summary and its log file (a disposed job has neither). */
  protected boolean kept(BBatchJob job)
    throws Exception
  {
    boolean logged = BFileSystem.INSTANCE.findFile(job.getLogFile().getFilePath()) != null;
    if (logged != (summary(job) != null)) throw new AssertionError("summary and log file disagree");
    return logged;
  }

  protected BIBatchJobSummary summary(BBatchJob job)
    throws Exception
  {
    Cursor c = service.getJobQueryManager().listJobSummaries(job.getType(), service);
    while (c.next())
    {
      BIBatchJobSummary s = (BIBatchJobSummary)c.get();
      if (s.getStartTime().equals(job.getStartTime())) return s;
    }
    return null;
  }
}
