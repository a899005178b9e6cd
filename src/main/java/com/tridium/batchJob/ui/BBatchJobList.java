package com.tridium.batchJob.ui;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobQueryManager;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BBatchJobList is the base class for batch job list views.
 */
public abstract class BBatchJobList extends BWbComponentView  implements CommandBindings.Support
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobList.class);

  /**
   * The commands are built before the table because the table receives the bindings, the open
   * command and the dispose command.
   */
  public BBatchJobList()
  {
    // component events are registered for explicitly in Model.load()
    autoRegisterForComponentEvents = false;

    CommandBindings cb = new CommandBindings();
    cb.setSupport(this);

    // Log is also the double-click command, so, like open, it needs exactly one selected row;
    // cancel and dispose act on every selected row.
    cb.addCommand(logCommand = new LogCommand(this), BCommandEnablePolicy.singleSelection);
    Command open = new OpenCommand(this);
    cb.addCommand(open, BCommandEnablePolicy.singleSelection);
    cb.addCommand(cancelCommand = new CancelCommand(this), BCommandEnablePolicy.anySelection);
    cb.addCommand(disposeCommand = new DisposeCommand(this), BCommandEnablePolicy.anySelection);
    cb.setDoubleClickCommand(logCommand);

    // The offset is read once, before the table exists, and moves the buttons column. For example,
    // an offset of 2 puts the buttons in column 3+2 = 5.
    columnOffset = getColumnOffset();

    // The model field is assigned inline so the table and the commands, which reach rows through
    // this field, use the same model.
    table = JobTable.makeListTable(model = new Model(this), cb, COL_BUTTONS+columnOffset, open, disposeCommand);
    table.setMultipleSelection(true);
    setContent(
      new BBorderPane(
        new BEdgePane(
          null,
          new BBorderPane(
            new BButtonPane(cb.getCommands()),
            BInsets.make(4.0, 5.0, 4.0, 5.0)),
          null,
          null,
          new BBorderPane(
            new BScrollPane(table),
            BBorder.inset,
            BInsets.DEFAULT)),
        BBorder.inset,
        BInsets.make(0.0, 0.0, 0.0, 0.0)));
  }

  /**
   * Each load rebuilds every row from the job service and the job store, then registers for events
   * again.
   */
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    model.load();
  }

  /**
   * Get the job type used in this list.
   *
   * @return BBatchJob.TYPE or a subclass of BBatchJob.
   */
  protected abstract Type getJobType();

  /**
   * Handle events from the batch job service,
   * the job service and the jobs listened to.
   *
   * @param event the event.
   */
  public void handleComponentEvent(BComponentEvent event)
  {
    // The two service checks come first. Any other source counts as a job only when its type
    // equals getJobType() exactly, so an event from a job of a subtype is ignored.
    if (event.getSourceComponent() instanceof BBatchJobService)
    {
      // a job was disposed, so remove it from the list
      if (event.getId() == BComponentEvent.TOPIC_FIRED && event.getSlot() == BBatchJobService.jobDisposed)
        model.handleJobDisposed((BAbsTime)event.getValue());
    }
    else if (event.getSourceComponent() instanceof BJobService)
    {
      // a job of our type was added to the job service,
      // so add it to the list and listen to its changes
      if (event.getId() == BComponentEvent.PROPERTY_ADDED && event.getValue().getType().equals(getJobType()))
      {
        // The type check above guarantees a job of getJobType(), which is BBatchJob or a subclass
        // of it.
        BBatchJob batchJob = (BBatchJob)event.getValue();
        model.updateJob(batchJob);
        // After this, changes to the job arrive through the last branch and update its row.
        registerForComponentEvents(batchJob, 1);
      }
    }
    else if (event.getSourceComponent().getType().equals(getJobType()))
    {
      // otherwise the event came from a batch job
      // that we listen to, so update it in the list.
      model.updateJob((BBatchJob)event.getSourceComponent());
    }
  }

  /**
   * The service is resolved relative to the current value on first use and then cached. Nothing in
   * this class resets the cache.
   */
  public BBatchJobService getBatchJobService()
  {
    if (batchJobService == null)
      batchJobService = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(getCurrentValue());

    return batchJobService;
  }

  public BIJobQueryManager getQueryManager()
  {
    return getBatchJobService().getJobQueryManager();
  }

  /**
   * handleComponentEvent and the commands use the model field, so the new model also takes over
   * event handling and selection.
   */
  protected void setModel(Model model)
  {
    this.model = model;
    table.setModel(model);

    model.updateTable(true);
  }

  /**
   * Get a column offset. By default this
   * method returns zero but can be overridden
   * to return another column offset. It is called
   * during construction, so subclasses must only
   * return a value that does not vary over time.
   *
   * @return an offset.
   */
  protected int getColumnOffset()
  {
    return 0;
  }

  /**
   * Called when a bound command is enabled or disabled.
   * Cancel is only enabled when all selected jobs are running
   * or unknown, and dispose only when all selected jobs are complete.
   */
  public void setBoundCommandEnabled(Command command, boolean enabled)
  {
    // The state checks can only disable a command. A command is enabled only when the policy
    // allows it and every selected job passes the check. With an empty selection the loops do
    // nothing and the policy's value is used.
    if (command == disposeCommand)
    {
      int[] rows = model.getSelection().getRows();
      for(int i=0; i<rows.length; i++)
        if (!model.summary(rows[i]).getJobState().isComplete())
        {
          command.setEnabled(false);
          return;
        }
    }
    else if (command == cancelCommand)
    {
      int[] rows = model.getSelection().getRows();
      for(int i=0; i<rows.length; i++)
        if (model.summary(rows[i]).getJobState() != BJobState.running && model.summary(rows[i]).getJobState() != BJobState.unknown)
        {
          command.setEnabled(false);
          return;
        }
    }

    command.setEnabled(enabled);
  }

  ////////////////////////////////////////////////////////////////
  // CancelCommand
  ////////////////////////////////////////////////////////////////

  private static class CancelCommand extends Command
  {
    public CancelCommand(BBatchJobList parent)
    {
      super(parent, lex, "BatchJobList.cancelCommand");
      batchJobList = parent;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // The rows are read from the table selection only after the dialog is confirmed. Any
        // exception is reported through CommandUtil.error instead of escaping the command.
        if (4 == BDialog.confirm(batchJobList.model.getTable(), lex.getText("BatchJobList.cancelCommand.dlgTitle"), lex.getText("BatchJobList.cancelCommand.dlgMessage")))
        {
          batchJobList.model.cancel(batchJobList.model.getTable().getSelection().getRows());
        }
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BBatchJobList batchJobList;
  }

  ////////////////////////////////////////////////////////////////
  // DisposeCommand
  ////////////////////////////////////////////////////////////////

  private static class DisposeCommand extends Command
  {
    public DisposeCommand(BBatchJobList parent)
    {
      super(parent, lex, "BatchJobList.disposeCommand");
      batchJobList = parent;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Disposal only sends requests to the service. The rows leave the list when the service
        // reports jobDisposed.
        if (4 == BDialog.confirm(batchJobList.model.getTable(), lex.getText("BatchJobList.disposeCommand.dlgTitle"), lex.getText("BatchJobList.disposeCommand.dlgMessage")))
        {
          batchJobList.model.dispose(batchJobList.model.getTable().getSelection().getRows());
        }
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BBatchJobList batchJobList;
  }
  ////////////////////////////////////////////////////////////////
  // LogCommand
  ////////////////////////////////////////////////////////////////

  private static class LogCommand extends Command
  {
    public LogCommand(BBatchJobList parent)
    {
      super(parent, lex, "BatchJobList.logCommand");
      batchJobList = parent;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Only the single selected row is used. Its summary resolves the job relative to the
        // current value.
        BBatchJob job = batchJobList.model.summary(batchJobList.model.getTable().getSelection().getRow()).getJob(batchJobList.getCurrentValue());
        JobTable.showLogDialog(batchJobList.model.getTable(), job);
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BBatchJobList batchJobList;
  }

  ////////////////////////////////////////////////////////////////
  // OpenCommand
  ////////////////////////////////////////////////////////////////

  private static class OpenCommand extends Command
  {
    public OpenCommand(BBatchJobList parent)
    {
      super(parent, lex, "BatchJobList.openCommand");
      batchJobList = parent;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        BBatchJob job = batchJobList.model.summary(batchJobList.model.getTable().getSelection().getRow()).getJob(batchJobList.getCurrentValue());

        BOrd ord;
        // A job still held by the job service is opened by its handle under the batch job service.
        // Otherwise its log file is opened, with the job's start time zone id encoded into a
        // displayTzId view query. The log views read that parameter back.
        if (job.getParent() instanceof BJobService)
        {
          ord = BOrd.make(batchJobList.getBatchJobService().getAbsoluteOrd(), job.getHandleOrd());
        }
        else
        {
          BBatchJobLogFile jlf = BBatchJobLogFile.find(job, batchJobList.getCurrentValue());
          ord = BOrd.make(BOrd.make(batchJobList.getBatchJobService().getAbsoluteOrd(), jlf.getOrdInSession()),
                          new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(job.getStartTime().getTimeZone().getId()))));
        }

        batchJobList.getWbShell().hyperlink(ord);
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BBatchJobList batchJobList;
  }

  ////////////////////////////////////////////////////////////////
  // Model
  ////////////////////////////////////////////////////////////////

  protected static class Model extends TableModel
  {
    /**
     * Invariant: every row has an entry in summaryByStartTime keyed by its start time, so start
     * time serves as a job's identity.
     */
    protected Model(BBatchJobList parent)
    {
      rows = new Array(BIBatchJobSummary.class);
      summaryByStartTime = new HashMap();
      batchJobList = parent;
    }

    public synchronized void updateJob(BBatchJob job)
    {
      // see if the job already exists in the table
      BIBatchJobSummary summary = (BIBatchJobSummary)summaryByStartTime.get(job.getStartTime());
      // A new job goes to row 0, keeping the newest-first order that load() sorts. The selection
      // is cleared because the insert shifts every row index.
      if (summary == null)
      {
        // if the job does not exist in the table then create it
        // and stick it at the top.
        getSelection().deselectAll();
        BIBatchJobSummary newSummary = batchJobList.getQueryManager().makeJobSummary(job);
        rows.add(0, newSummary);
        summaryByStartTime.put(job.getStartTime(), newSummary);
      }
      else
        summary.updateJob(job);

      updateTable(true);
    }

    public synchronized void handleJobDisposed(BAbsTime startTime)
    {
      // if the disposed job exists in this model, then get rid of it.
      BIBatchJobSummary summary = (BIBatchJobSummary)summaryByStartTime.get(startTime);
      // A start time that is not in this model is ignored.
      if (summary != null)
      {
        getSelection().deselectAll();
        rows.remove(summary);
        summaryByStartTime.remove(startTime);
        updateTable(false);
      }
    }

    public synchronized void dispose(int[] toDispose) 
    {
      for(int i=0; i<toDispose.length; i++)
        batchJobList.getBatchJobService().disposeJob(summary(toDispose[i]).getStartTime());
    }

    /**
     * The first job that fails to cancel stops the loop. Later rows are not cancelled and the
     * exception goes to the caller.
     */
    public synchronized void cancel(int[] toCancel) throws Exception
    {
      for(int i=0; i<toCancel.length; i++)
        summary(toCancel[i]).getJob(batchJobList.getCurrentValue()).cancel();
    }

    /**
     * Rows are built in temporaries and swapped in at the end, so a failure partway through leaves
     * the previous rows and map in place. Events are registered for only once the rows exist.
     */
    public synchronized void load() throws Exception
    {
      getSelection().deselectAll();
      BJobService jobService = (BJobService)BOrd.make("service:baja:JobService").get(batchJobList.getCurrentValue());

      // lease the job service so its jobs are available
      jobService.lease(2);

      // make a temp holder
      Array newRows = new Array(BIBatchJobSummary.class);
      Map newSummaryByStartTime = new HashMap();

      // first get all of the jobs running at the moment and create summaries
      Class jobClass = batchJobList.getJobType().getTypeClass();
      SlotCursor jobCursor = jobService.getProperties();
      while (jobCursor.next(jobClass))
      {
        BBatchJob job = (BBatchJob)jobCursor.get();
        // Complete jobs are skipped here, so only incomplete jobs come from the job service. The
        // store query below supplies the rest.
        if (!job.getJobState().isComplete())
        {
          BIBatchJobSummary summary = batchJobList.getQueryManager().makeJobSummary(job);
          newRows.add(summary);
          newSummaryByStartTime.put(job.getStartTime(), summary);
        }
      }

      // now get the jobs from the store
      Cursor c = batchJobList.getQueryManager().listJobSummaries(batchJobList.getJobType(), batchJobList.getCurrentValue());

      // for each of these summaries...
      while (c.next(BIBatchJobSummary.class))
      {
        // make a new row
        BIBatchJobSummary summary = (BIBatchJobSummary)c.get();
        newRows.add(summary);
        newSummaryByStartTime.put(summary.getStartTime(), summary);
      }

      // Newest first: with start times of 10:00 and 11:00, the 11:00 job sorts to row 0.
      newRows = newRows.sort(new Comparator()
        {
          public int compare(Object o1, Object o2)
          {
            BIBatchJobSummary summary1 = (BIBatchJobSummary)o1;
            BIBatchJobSummary summary2 = (BIBatchJobSummary)o2;

            // we want to sort more recent dates to the top, so the
            // result of compareTo is multiplied by -1 to reverse the order.

            return -1 * summary1.getStartTime().compareTo(summary2.getStartTime());
          }
        });
      summaryByStartTime = newSummaryByStartTime;
      rows = newRows;
      updateTable(true);

      // now that everything is loaded, listen to the job service
      // and the batch job service for added and disposed jobs.
      batchJobList.registerForComponentEvents(jobService, 2);
      batchJobList.registerForComponentEvents(batchJobList.getBatchJobService(), 1);
    }

    public int getRowCount() { return rows.size(); }

    /**
     * The columns are the three data columns plus the buttons column, which is the last.
     */
    public int getColumnCount() { return BBatchJobList.COL_BUTTONS + 1; }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case BBatchJobList.COL_JOB_START:
          return lex.getText("BatchJobList.col.jobStart");
        case BBatchJobList.COL_JOB_END:
          return lex.getText("BatchJobList.col.jobEnd");
        case BBatchJobList.COL_JOB_USER:
          return lex.getText("BatchJobList.col.user");
        case BBatchJobList.COL_BUTTONS:
          return "";
        default:
          throw new ArrayIndexOutOfBoundsException();
      }
    }

    public Object getValueAt(int row, int col)
    {
      switch(col)
      {
        case BBatchJobList.COL_JOB_START:
          return summary(row).getStartTime().toString();
        case BBatchJobList.COL_JOB_END:
          // A job with no end time shows an empty cell.
          return summary(row).getEndTime() == null ? "" : summary(row).getEndTime().toString();
        case BBatchJobList.COL_JOB_USER:
          return summary(row).getSubmitUser();
        case BBatchJobList.COL_BUTTONS:
          // The buttons column carries the job state itself, not text.
          return summary(row).getJobState();
        default:
          throw new ArrayIndexOutOfBoundsException();
      }
    }

    public BIBatchJobSummary summary(int row) { return (BIBatchJobSummary)rows.get(row); }

    public BImage getRowIcon(int row) { return JobTable.stateToIcon(summary(row).getJobState()); }

    protected Array rows;
    protected Map summaryByStartTime;
    private final BBatchJobList batchJobList;
  }

  private BTable table;
  private Model model;
  private BBatchJobService batchJobService = null;
  private static Lexicon lex = Lexicon.make("batchJob");

  private LogCommand logCommand;
  private DisposeCommand disposeCommand;
  private CancelCommand cancelCommand;

  public final static int COL_JOB_START = 0;
  public final static int COL_JOB_END = 1;
  public final static int COL_JOB_USER = 2;
  public final static int COL_BUTTONS = 3;
  private static int columnOffset = 0;

}
