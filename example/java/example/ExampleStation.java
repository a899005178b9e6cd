/* Example: boots a stand-in station with the batch job service, runs one job over the named devices and prints what it did. */
package example;

import com.tridium.retention.ui.BRetentionPolicyFE;

import java.io.File;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobQueryManager;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BIDeviceStepSummary;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.history.BHistoryService;
import javax.baja.job.BJobService;
import javax.baja.job.JobLog;
import javax.baja.job.JobLogItem;
import javax.baja.naming.BOrd;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Cursor;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbComponentView;

/**
 * Command-line demo: args[0] is the station's home directory, and each further argument names one
 * device, used both as its slot name and as its batch id.
 */
public class ExampleStation
{
  public static void main(String[] args)
    throws Exception
  {
    // the host's part: a station with its services and a device network
    BStation station = new BStation("example", new File(args[0]));
    station.getServices().add("JobService", new BJobService());
    station.getServices().add("HistoryService", new BHistoryService());
    station.getServices().add("AlarmService", new BAlarmService());
    BBatchJobService service = new BBatchJobService();
    station.getServices().add("BatchJobService", service);
    BDeviceNetwork network = new BDeviceNetwork();
    // One id per device argument: the arguments "home a fail1" give the ids "a" and "fail1", and a
    // home directory alone gives an empty array.
    BSimple[] deviceIds = new BSimple[args.length - 1];
    for (int i = 1; i < args.length; i++)
    {
      network.add(args[i], new BDevice());
      deviceIds[i - 1] = BString.make(args[i]);
    }
    // The slot name must stay "Network" because the prototype's ord resolves the network by that
    // path.
    station.add("Network", network);
    BExamplePrototype prototype = new BExamplePrototype(BOrd.make("station:|slot:/Network"), deviceIds);
    station.add("Prototype", prototype);
    // The station starts only after the services, network and prototype are added, and the job is
    // submitted only after the start.
    station.start();

    // the caller's part: submit a job through the prototype and wait for its summary
    BBatchJob job = prototype.submit();
    // Summaries are listed by the prototypeOrd property and matched on start time, which
    // identifies this run, so a summary from another run of the same prototype does not end the
    // wait.
    BIJobQueryManager summaries = service.getJobQueryManager();
    while (!listed(summaries.listJobSummaries(job.getType(), "prototypeOrd", job.getPrototypeOrd(), service), job))
      Thread.sleep(50);

    System.out.println("job " + job.getStartTime() + " ended " + job.getJobState());
    // The log is read as a string and decoded into items, each printed with its id and message.
    JobLogItem[] items = JobLog.decode(job.readLog().getString()).getItems();
    for (int i = 0; i < items.length; i++)
      System.out.println("  " + items[i].getIdString(null) + " " + items[i].getMessage(null));
    BJobStepDetails[] details = job.getJobStepDetails();
    // Each cast to BDeviceStepDetails holds only because every step of this job is a device step.
    for (int i = 0; i < details.length; i++)
      System.out.println("step " + ((BDeviceStepDetails)details[i]).getDeviceId() + " " + details[i].getState());
    // Lists summaries of every job of this type, not only this prototype's.
    Cursor c = summaries.listJobSummaries(job.getType(), service);
    while (c.next())
    {
      BIBatchJobSummary s = (BIBatchJobSummary)c.get();
      System.out.println("job summary " + s.getStartTime() + " " + s.getJobState());
    }
    // Each step summary is tied to its job through the job's start time, printed last.
    c = summaries.listStepSummaries(BExampleStep.TYPE, service);
    while (c.next())
    {
      BIDeviceStepSummary s = (BIDeviceStepSummary)c.get();
      System.out.println("step summary " + s.getDeviceId() + " " + s.getStepState() + " of job " + s.getJobStartTime());
    }
    // The alarm service is resolved by its service ord against the station.
    BAlarmService alarms = (BAlarmService)BOrd.make("service:alarm:AlarmService").get(station);
    BAlarmRecord[] alerts = alarms.getRecords();
    for (int i = 0; i < alerts.length; i++)
    {
      // Each alert carries a hyperlinkOrd in its alarm data; resolving that ord against the
      // station shows which kind of component the alert points at, and only the first line of
      // msgText is printed.
      BOrd link = BOrd.make(alerts[i].getAlarmData().get("hyperlinkOrd").toString());
      System.out.println("alert " + alerts[i].getAlarmData().get("msgText").toString().split("\n")[0] + " -> " + link + " resolves to a " + link.get(station).getType().getTypeName());
    }

    // the workbench's part: the prototype's job list, through the workbench stand-in
    BWbShell shell = new BWbShell();
    shell.hyperlink(prototype.getAbsoluteOrd());
    // Called between opening the ord and reading the active view, so the view is read after the
    // open is processed.
    BWbComponentView.sync();
    BWidget view = shell.getActiveView();
    // find searches the view's widget tree for the retention policy field editor, and then for the
    // job table.
    System.out.println("view " + view.getType() + " retention policy " + ((BWbEditor)find(view, BRetentionPolicyFE.class)).getCurrentValue().getType());
    TableModel rows = ((BTable)find(view, BTable.class)).getModel();
    for (int i = 0; i < rows.getRowCount(); i++)
      System.out.println("row " + rows.getValueAt(i, 0) + " | " + rows.getValueAt(i, 1) + " | " + rows.getValueAt(i, 2) + " | " + rows.getValueAt(i, 3));
    station.stop();
  }

  /**
   * Depth-first search that returns w itself when it is a cls, or else the first match in child
   * order, searching each child's whole subtree before the next child; it returns null when
   * nothing matches.
   */
  private static BWidget find(BWidget w, Class cls)
  {
    if (cls.isInstance(w)) return w;
    Object[] kids = w.getChildren(BWidget.class);
    for (int i = 0; i < kids.length; i++)
    {
      BWidget found = find((BWidget)kids[i], cls);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Advances c as it goes and stops at the first summary whose start time equals the job's, so the
   * cursor cannot be read again afterwards.
   */
  private static boolean listed(Cursor c, BBatchJob job)
  {
    while (c.next())
      if (((BIBatchJobSummary)c.get()).getStartTime().equals(job.getStartTime())) return true;
    return false;
  }
}
