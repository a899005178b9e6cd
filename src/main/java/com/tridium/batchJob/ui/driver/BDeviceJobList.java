/*
 * An abstract Workbench view that lists the batch job steps touching one device, which a subclass
 * supplies through getDevice(). The model's load() builds the table from three places: steps of
 * unfinished device network jobs still under the job service, device job step summaries from the
 * query manager, and network job step summaries that include this device. It keeps three
 * collections and then registers the view for component events on both services.
 * handleComponentEvent then feeds new or changed step details back into the model, and drops a
 * whole job's rows when the batch job service fires jobDisposed. Rows are ordered newest step
 * start first, and three single-selection commands act on the selected row.
 */
package com.tridium.batchJob.ui.driver;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.batchJob.ui.JobTable;
import com.tridium.batchJob.ui.ViewQueryParameter;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BIJobQueryManager;
import javax.baja.batchJob.BIJobStepSummary;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.BIDeviceStepSummary;
import javax.baja.batchJob.driver.BINetworkStepSummary;
import javax.baja.batchJob.driver.BNetworkBatchAgent;
import javax.baja.batchJob.driver.BNetworkJobStep;
import javax.baja.batchJob.driver.BNetworkStepDetails;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

public abstract class BDeviceJobList extends BWbComponentView
{
  /**
   * Get the type of this component.
   */
  public Type getType(){ return TYPE; }

  /**
   * This component's type
   */
  public static final Type TYPE = Sys.loadType(BDeviceJobList.class);

  public BDeviceJobList()
  {
    // Automatic registration is turned off because load() registers on the job and batch job
    // services itself, and handleComponentEvent registers on each job, step or details component
    // added below them.
    autoRegisterForComponentEvents = false;

    // make commands to show up as buttons and double-click
    final CommandBindings commands = new CommandBindings();
    // The log command is kept in a field because it is also bound as the double-click command
    // below.
    commands.addCommand(logCommand = new LogCommand(this), BCommandEnablePolicy.singleSelection);
    final StepCommand stepCommand = new StepCommand(this);
    commands.addCommand(stepCommand, BCommandEnablePolicy.singleSelection);
    commands.addCommand(new JobCommand(this), BCommandEnablePolicy.singleSelection);
    commands.setDoubleClickCommand(logCommand);

    // make table and put in border pane
    model = new Model(this);
    // JobTable builds the list table, receiving the buttons column index and the step command; the
    // model's value in that column is the selected row's step state.
    final BTable list = JobTable.makeListTable(model, commands, COL_BUTTONS, stepCommand, null);
    // Single selection matches the singleSelection enable policy of all three commands, each of
    // which reads exactly one selected row.
    list.setMultipleSelection(false);

    setContent(new BBorderPane(
      new BEdgePane(null,
        new BBorderPane(new BButtonPane(commands.getCommands()), BInsets.make(4, 5, 4, 5)),
        null, null, new BBorderPane(new BScrollPane(list), BBorder.inset, BInsets.DEFAULT)),
      BBorder.inset, BInsets.make(0, 0, 0, 0)));
  }

  /**
   * Load the value.
   */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // A full rebuild; incremental changes arrive afterwards through handleComponentEvent.
    model.load();
  }

  public void handleComponentEvent(BComponentEvent event)
  {
    // Events from the batch job service are checked only for the jobDisposed topic; any other
    // event from it is ignored.
    if (event.getSourceComponent() instanceof BBatchJobService)
    {
      // job disposed notification from the batch job service
      if (event.getId() == BComponentEvent.TOPIC_FIRED && event.getSlot() == BBatchJobService.jobDisposed)
      {
        // The topic value is the disposed job's start time, which is the key the model groups
        // summaries under.
        model.handleJobDisposed((BAbsTime) event.getValue());
      }
    }
    else
    {
      // something was added below a watched component
      if (event.getId() == BComponentEvent.PROPERTY_ADDED)
      {
        // For a newly added job, its existing details are pushed into the model first, and then
        // the view registers on the job so steps added to it later are also reported.
        if (event.getValue() instanceof BDeviceNetworkJob)
        {
          final BDeviceNetworkJob job = (BDeviceNetworkJob) event.getValue();

          final BJobStepDetails[] details = job.getJobStepDetails();
          for (int i = 0; i < details.length; i++)
          {
            // Each detail is updated on its own and a failure is only printed, so one bad detail
            // does not stop the rest.
            try { model.updateDetails(details[i]); } catch (Exception e) { e.printStackTrace(); }
          }

          // Integer.MAX_VALUE is passed as the depth, as in every registration in this view.
          this.registerForComponentEvents(job, Integer.MAX_VALUE);
        }
        else if (event.getValue() instanceof BJobStep)
        {
          final BJobStep step = (BJobStep) event.getValue();

          final BJobStepDetails[] details = step.getJobStepDetails();
          for (int i = 0; i < details.length; i++)
          {
            try { model.updateDetails(details[i]); } catch (Exception e) { e.printStackTrace(); }
          }

          this.registerForComponentEvents(step, Integer.MAX_VALUE);
        }
        else if (event.getValue() instanceof BJobStepDetails)
        {
          final BJobStepDetails details = (BJobStepDetails) event.getValue();
          try { model.updateDetails(details); } catch (Exception e) { e.printStackTrace(); }
          this.registerForComponentEvents(details, Integer.MAX_VALUE);
        }
      }
      else if (event.getSourceComponent() instanceof BJobStepDetails)
      {
        try { model.updateDetails((BJobStepDetails) event.getSourceComponent()); } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }

  /**
   * Resolved lazily through the device's batch agent on first call and then cached; nothing in
   * this class clears the cache, so it reflects the device returned at the first call.
   */
  protected BSimple getDeviceId()
  {
    if (deviceId == null) deviceId = BNetworkBatchAgent.get(getDevice()).getBatchDeviceId(getDevice());
    return deviceId;
  }

  /**
   * Cached the same way as the device id; the model compares its ord in space against network step
   * details.
   */
  protected BDeviceNetwork getNetwork()
  {
    if (network == null) network = BNetworkBatchAgent.get(getDevice()).getDeviceNetwork(getDevice());
    return network;
  }

  protected abstract BDevice getDevice();

  /**
   * Returns null unless the details sit under a job step whose job is a device network job.
   */
  protected BDeviceNetworkJob getJob(BJobStepDetails details)
  {
    if (details.getParent() instanceof BJobStep)
    {
      final BJobStep step = (BJobStep) details.getParent();
      if (step.getJob() instanceof BDeviceNetworkJob) return (BDeviceNetworkJob) step.getJob();
    }

    return null;
  }

  /**
   * Resolved once by ord relative to the view's current value and then cached; resolution errors
   * propagate to the caller.
   */
  protected BBatchJobService getBatchJobService()
    throws Exception
  {
    if (batchJobSvc == null)
    {
      batchJobSvc = (BBatchJobService) BOrd.make("service:batchJob:BatchJobService").get(
        (BComponent) getCurrentValue());
    }
    return batchJobSvc;
  }

  protected BIJobQueryManager getQueryManager()
    throws Exception
  {
    return getBatchJobService().getJobQueryManager();
  }
  
  ///////////////////////////////////////////////////////////////
  // Transient Fields
  ///////////////////////////////////////////////////////////////

  private Model model;
  private LogCommand logCommand;

  private BSimple deviceId = null;
  private BDeviceNetwork network = null;
  private BBatchJobService batchJobSvc = null;

  /**
   * Identifies one table row so that live step details can be matched to the summary already shown
   * for them. Both constructors must build equal keys for a details object and its summary.
   */
  private static class Key
  {
    public Key(BJobStepDetails details)
    {
      // Non-device details, such as network step details, get BString.DEFAULT as device id, so
      // they are told apart only by step start time and step type.
      if (details instanceof BDeviceStepDetails)
        deviceId = ((BDeviceStepDetails) details).getDeviceId();
      else deviceId = BString.DEFAULT;
      stepStart = details.getStartTime();
      stepType  = details.getStepType();
    }

    public Key(BIJobStepSummary summary)
    {
      if (summary instanceof BIDeviceStepSummary) deviceId = ((BIDeviceStepSummary) summary).getDeviceId();
      else                                        deviceId = BString.DEFAULT;
      stepStart = summary.getStartTime();
      stepType  = summary.getStepType();
    }

    private BSimple deviceId;
    private BAbsTime stepStart;
    private BTypeSpec stepType;

    /**
     * All three fields of both keys must be non-null here, or equals throws.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof Key)
      {
        final Key key = (Key) obj;
        return (key.deviceId.equals(deviceId) && key.stepStart.equals(stepStart) && key.stepType.equals(stepType));
      }
      else return false;
    }

    public String toString() { return deviceId + ":" + stepStart + ":" + stepType; }
    /**
     * Hashing the string form keeps hashCode consistent with equals, since equal device id, start
     * and type produce the same string.
     */
    public int hashCode() { return toString().hashCode(); }
  }

  /**
   * Keeps three views of the same summaries: rows in display order, summaryByKey for matching
   * updates, and summariesByJobStartTime for removing a disposed job's rows. Every mutating method
   * is synchronized and changes all three together.
   */
  static class Model extends TableModel
  {
    private Model(BDeviceJobList list)
    {
      this.list = list;
      rows = new Array(BIJobStepSummary.class);
      this.summaryByKey = new HashMap();
      this.summariesByJobStartTime = new HashMap();
    }

    /**
     * Details of any other kind are ignored.
     */
    public synchronized void updateDetails(BJobStepDetails details)
      throws Exception
    {
      if (details instanceof BDeviceStepDetails) updateDeviceStepDetails((BDeviceStepDetails) details);
      else if (details instanceof BNetworkStepDetails) updateNetworkStepDetails((BNetworkStepDetails) details);
    }

    /**
     * Mirrors updateDeviceStepDetails but filters on the network ord and requires a
     * BNetworkJobStep parent.
     */
    public synchronized void updateNetworkStepDetails(BNetworkStepDetails details)
      throws Exception
    {
      // if this is not about the device driver that we're looking for, ignore it
      if (!details.getNetworkOrd().equals(list.getNetwork().getOrdInSpace())) return;

      // does row exist?
      final Key key = new Key(details);
      // An existing summary means the step is already shown, so it is updated in place rather than
      // added twice.
      BIJobStepSummary summary = (BIJobStepSummary) summaryByKey.get(key);

      if (summary == null)
      {
        // if not, see if we can create one
        if (!(details.getParent() instanceof BNetworkJobStep)) return;

        // see if we can map to a device network job
        final BDeviceNetworkJob job = ((BDeviceNetworkJob) ((BNetworkJobStep) details.getParent()).getJob());
        // With no job there is no job start time to group under, so no row is created.
        if (job == null) return;

        // and create the summary and add it to the various collections
        summary = list.getQueryManager().makeStepSummary(details, job.getStartTime());
        Array summaries = (Array) summariesByJobStartTime.get(job.getStartTime());
        if (summaries == null)
        {
          summaries = new Array(BIJobStepSummary.class);
          // A job's group is created on its first step, so later steps of the same job land in the
          // same group.
          summariesByJobStartTime.put(job.getStartTime(), summaries);
        }
        summaries.add(summary);
        // New rows go to index 0 so that, as in load(), the most recent step is on top.
        rows.add(0, summary);
        summaryByKey.put(key, summary);
        updateTable(true);
      }

      // update existing record
      else
      {
        // The summary takes the new details' values; the row object and its key stay the same.
        summary.update(details);
        updateTable(true);
      }
    }

    /**
     * Only details whose device id equals this view's device id are considered.
     */
    public synchronized void updateDeviceStepDetails(BDeviceStepDetails details)
      throws Exception
    {
      // if this is not about the device that we're looking for, ignore it
      if (!details.getDeviceId().equals(list.getDeviceId())) return;

      // does row exist?
      final Key key = new Key(details);
      BIJobStepSummary summary = (BIJobStepSummary) summaryByKey.get(key);

      if (summary == null)
      {
        // if not, see if we can create one
        if (!(details.getParent() instanceof BDeviceJobStep)) return;

        // see if we can map to a device network job
        final BDeviceNetworkJob job = ((BDeviceNetworkJob) ((BDeviceJobStep) details.getParent()).getJob());
        if (job == null) return;

        // and create the summary and add it to the various collections
        summary = list.getQueryManager().makeStepSummary(details, job.getStartTime());
        Array summaries = (Array) summariesByJobStartTime.get(job.getStartTime());
        if (summaries == null)
        {
          summaries = new Array(BIJobStepSummary.class);
          summariesByJobStartTime.put(job.getStartTime(), summaries);
        }
        summaries.add(summary);
        // Inserted at the top, keeping newest-first order without re-sorting.
        rows.add(0, summary);
        summaryByKey.put(key, summary);
        updateTable(true);
      }

      // update existing record
      else
      {
        summary.update(details);
        updateTable(true);
      }
    }

    /**
     * Removes every row recorded for the job started at jobStart; an unknown start time leaves the
     * model unchanged.
     */
    public synchronized void handleJobDisposed(BAbsTime jobStart)
    {
      final Array summaries = (Array) summariesByJobStartTime.get(jobStart);
      if (summaries == null) return;

      for (int i = 0; i < summaries.size(); i++)
      {
        final BIJobStepSummary summary = (BIJobStepSummary) summaries.get(i);
        rows.remove(summary);
        // The key is rebuilt from the summary, so it finds the entry only when the summary's
        // device id, start and type equal those used when it was stored.
        summaryByKey.remove(new Key(summary));
      }
      summariesByJobStartTime.remove(jobStart);

      updateTable(false);
    }

    /**
     * Builds fresh collections and assigns them to the fields only at the end, so an exception
     * part way through leaves the previous table untouched.
     */
    public synchronized void load()
      throws Exception
    {
      final BJobService jobSvc = (BJobService) BOrd.make("service:baja:JobService").get(
        (BComponent) list.getCurrentValue());
      final BBatchJobService batchJobSvc = (BBatchJobService) BOrd.make("service:batchJob:BatchJobService").get(
        (BComponent) list.getCurrentValue());

      final Array newRows = new Array(BIJobStepSummary.class);
      final HashMap newSummariesByJobStartTime = new HashMap();
      final HashMap newSummaryByKey = new HashMap();

      // first iterate through job service and extract job steps for this device
      for (final SlotCursor j = jobSvc.getProperties(); j.next(BDeviceNetworkJob.class);)
      {
        final BDeviceNetworkJob job = (BDeviceNetworkJob) j.get();
        // Complete jobs are skipped here; rows for them can come only from the two query manager
        // listings below.
        if (job.getJobState().isComplete()) continue;

        // Stays null until a step of this job matches, so a job with no matching step adds no
        // empty group.
        Array summaries = null;

        final BJobStepDetails[] details = job.getJobStepDetails();
        for (int i = 0; i < details.length; i++)
        {
          if (details[i] instanceof BDeviceStepDetails)
          {
            // if this is about the device that we are looking, add it
            final BDeviceStepDetails deviceStep = (BDeviceStepDetails) details[i];
            // For example, a job with two device steps, only one for this device, adds one row and
            // a one-element group.
            if (deviceStep.getDeviceId().equals(list.getDeviceId()))
            {
              // construct summary from details and add to rows/index/map
              final BIJobStepSummary summary = list.getQueryManager().makeStepSummary(deviceStep, job.getStartTime());

              // structures
              if (summaries == null) summaries = new Array(BIJobStepSummary.class);
              summaries.add(summary);
              newSummaryByKey.put(new Key(deviceStep), summary);
              newRows.add(summary);
            }
          }
          else if (details[i] instanceof BNetworkStepDetails)
          {
            // if this is about the device driver network that we are looking for, add it
            final BNetworkStepDetails networkStep = (BNetworkStepDetails) details[i];
            // Network steps match when their network ord equals the ord of this device's network.
            if (networkStep.getNetworkOrd().equals(list.getNetwork().getOrdInSpace()))
            {
              // construct summary from details and add to rows/index/map
              final BIJobStepSummary summary = list.getQueryManager().makeStepSummary(networkStep, job.getStartTime());

              // structures
              if (summaries == null) summaries = new Array(BIJobStepSummary.class);
              summaries.add(summary);
              newSummaryByKey.put(new Key(networkStep), summary);
              newRows.add(summary);
            }
          }
        }

        // add collections of job step summaries
        if (summaries != null) newSummariesByJobStartTime.put(job.getStartTime(), summaries);
      }

      // device steps
      for (Cursor c = list.getQueryManager().listStepSummaries(BDeviceJobStep.TYPE, "deviceId", list.getDeviceId(), list.getDevice()); c.next(BIJobStepSummary.class);)
      {
        final BIJobStepSummary summary = (BIJobStepSummary) c.get();
        newRows.add(summary);
        newSummaryByKey.put(new Key(summary), summary);

        // do collection by start time
        Array summaries = (Array) newSummariesByJobStartTime.get(summary.getJobStartTime());
        if (summaries == null)
        {
          summaries = new Array(BIJobStepSummary.class);
          newSummariesByJobStartTime.put(summary.getJobStartTime(), summaries);
        }
        summaries.add(summary);
      }

      // device network summaries
      for (final Cursor c = list.getQueryManager().listStepSummaries(BNetworkJobStep.TYPE, list.getDevice()); c.next(BIJobStepSummary.class);)
      {
        final BINetworkStepSummary summary = (BINetworkStepSummary) c.get();

        // only add this device
        if (summary.getDevicesToProcess().contains(list.getDeviceId()))
        {
          newRows.add(summary);
          newSummaryByKey.put(new Key(summary), summary);

          Array summaries = (Array) newSummariesByJobStartTime.get(summary.getJobStartTime());
          if (summaries == null)
          {
            summaries = new Array(BIJobStepSummary.class);
            newSummariesByJobStartTime.put(summary.getJobStartTime(), summaries);
          }
          summaries.add(summary);
        }
      }

      // sort in reverse order: most recent run first
      final Array sortedRows = newRows.sort(new Comparator()
      {
        public int compare(Object left, Object right)
        {
          final BIJobStepSummary leftRow = (BIJobStepSummary) left;
          final BIJobStepSummary rightRow = (BIJobStepSummary) right;
          return -1 * leftRow.getStartTime().compareTo(rightRow.getStartTime());
        }
      });

      // All three collections are replaced together so that rows, keys and groups stay consistent.
      summaryByKey = newSummaryByKey;
      rows = sortedRows;
      summariesByJobStartTime = newSummariesByJobStartTime;
      updateTable(true);

      // Registration happens only after the new data is in place, so later events apply to the
      // rows just built.
      list.registerForComponentEvents(jobSvc, Integer.MAX_VALUE);
      list.registerForComponentEvents(batchJobSvc, Integer.MAX_VALUE);
    }

    public int getRowCount() { return rows.size(); }

    /**
     * One column for each COL_ constant, 0 to 3.
     */
    public int getColumnCount() { return 4; }

    public String getColumnName(int col)
    {
      switch (col)
      {
        case COL_STEP_DESC:  return lex.getText("DeviceJobList.col.stepDesc");
        case COL_STEP_START: return lex.getText("DeviceJobList.col.stepStart");
        case COL_STEP_END:   return lex.getText("DeviceJobList.col.stepEnd");
        case COL_BUTTONS:    return "";
      }
      // Any index outside the four columns is rejected.
      throw new ArrayIndexOutOfBoundsException();
    }

    public Object getValueAt(int row, int col)
    {
      switch (col)
      {
        case COL_STEP_DESC:  return summary(row).getStepDescription();
        case COL_STEP_START: return summary(row).getStartTime().toString();
        // A step that has not ended has no end time and shows an empty cell.
        case COL_STEP_END:   return summary(row).getEndTime() == null ? "" : summary(row).getEndTime().toString();
        // The buttons column carries the step state rather than text.
        case COL_BUTTONS:    return summary(row).getStepState();
      }
      throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Row order is that of rows, newest start first.
     */
    public BIJobStepSummary summary(int row) { return (BIJobStepSummary) rows.get(row); }

    /**
     * The row icon is derived from the same step state shown in the buttons column.
     */
    public BImage getRowIcon(int row) { return JobTable.stateToIcon(summary(row).getStepState()); }

    private Array rows;
    private Map summaryByKey;
    private Map summariesByJobStartTime;
    private final BDeviceJobList list;
  }

  /**
   * Column indexes shared by the model and the table setup; getColumnCount relies on there being
   * four.
   */
  public static final int COL_STEP_DESC    = 0;
  public static final int COL_STEP_START   = 1;
  public static final int COL_STEP_END     = 2;
  public static final int COL_BUTTONS      = 3;

  /**
   * Supplies the column headings and the labels of the three commands.
   */
  private static Lexicon lex = Lexicon.make("batchJob");


  ///////////////////////////////////////////////////////////////
  // Commands
  ///////////////////////////////////////////////////////////////

  private static class StepCommand extends Command
  {
    public StepCommand(BDeviceJobList list)
    {
      super(list, lex, "DeviceJobList.stepCommand");
      this.list = list;
    }

    public CommandArtifact doInvoke()
    {
      // init
      BOrd ord = null;
      try
      {
        final BIJobStepSummary summary = list.model.summary(list.model.getTable().getSelection().getRow());
        // Details are looked up relative to the current value, so steps that came from query
        // summaries resolve too.
        final BJobStepDetails details = summary.getStepDetails(list.getCurrentValue());

        // if still in job service, create direct link
        if (details.getParent() instanceof BJobStep)
        {
          ord = BOrd.make(((BComponent) list.getCurrentValue()).getAbsoluteOrd(), details.getHandleOrd());
        }

        // else go to step log
        else
        {
          // The log file is found from the step type and local start time.
          final BBatchJobStepLogFile logFile = BBatchJobStepLogFile.find(summary.getStepType(), summary.getLocalStartTime(), list.getCurrentValue());
          // The step start's time zone id is encoded with ViewQueryParameter and passed as the
          // displayTzId view query parameter.
          ord = BOrd.make(BOrd.make(((BComponent) list.getCurrentValue()).getAbsoluteOrd(), logFile.getOrdInSession()), new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(summary.getStartTime().getTimeZone().getId()))));
        }

        // handle
        list.getWbShell().hyperlink(ord);
      }
      catch (Exception ex)
      {
        // Any failure, including a missing selection or log file, is reported through CommandUtil
        // and the command still returns null.
        CommandUtil.error(this, ex);
      }

      return null;
    }

    final private BDeviceJobList list;
  }

  /**
   * Shows the selected step's log text in a dialog; this is also the double-click action.
   */
  private static class LogCommand extends Command
  {
    public LogCommand(BDeviceJobList list)
    {
      super(list, lex, "DeviceJobList.logCommand");
      this.list = list;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        final BJobStepDetails details = list.model.summary(list.model.getTable().getSelection().getRow()).getStepDetails(list.getCurrentValue());

        // The whole log is read and turned into a string before the dialog opens.
        JobTable.showLogDialog(list.model.getTable(), details.readLog().toString());
      }
      catch (Exception ex)
      {
        CommandUtil.error(this, ex);
      }
      return null;
    }

    private final BDeviceJobList list;
  }

  /**
   * Navigates to the job that owns the selected step: the live job if it is still under the job
   * service, otherwise its job log file.
   */
  private static class JobCommand extends Command
  {
    public JobCommand(BDeviceJobList list)
    {
      super(list, lex, "DeviceJobList.jobCommand");
      this.list = list;
    }

    public CommandArtifact doInvoke()
    {
      BOrd ord;
      try
      {
        // The result is cast to BDeviceNetworkJob because every row belongs to a device network
        // job.
        final BDeviceNetworkJob job = (BDeviceNetworkJob) list.model.summary(list.model.getTable().getSelection().getRow()).getJob(list.getCurrentValue());
        // If no job can be found, the command does nothing.
        if (job != null)
        {
          // A job still parented by the job service is linked directly by its absolute ord.
          if (job.getParent() instanceof BJobService) ord = job.getAbsoluteOrd();
          else
          {
            // else link to finished job log
            final BBatchJobLogFile logFile = BBatchJobLogFile.find(job, list.getCurrentValue());
            // As with step logs, the job start's time zone id is passed as the displayTzId view
            // query parameter.
            ord = BOrd.make(logFile.getAbsoluteOrd(), new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(job.getStartTime().getTimeZone().getId()))));
          }

          list.getWbShell().hyperlink(ord);
        }
      }
      catch (Exception ex)
      {
        // Errors are reported the same way as in the other two commands.
        CommandUtil.error(this, ex);
      }
      return null;
    }

    private final BDeviceJobList list;
  }
}
