/*
 * Workbench view that edits a batch job prototype's retention policy and check frequency and lists
 * that prototype's jobs in a table, newest first, with commands to submit, view the log, open,
 * cancel and dispose jobs. The constructor builds the field editors, command bindings and buttons.
 * doLoadValue fills the editors and the Model, which merges unfinished jobs found under the job
 * service with the summaries the prototype lists, keyed by start time. Model.load then registers
 * the view for events from both services, and handleComponentEvent feeds job additions, changes
 * and disposals back into the Model. doSaveValue writes back only the two editor values.
 */
package com.tridium.batchJob.ui;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.platform.ui.util.LabelUtil;
import com.tridium.retention.ui.BRetentionPolicyFE;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BBatchJobPrototype;
import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobQueryManager;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.retention.BRetentionPolicy;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

/**
 *  BPrototypeJobList is used to edit a BBatchJobPrototype.
 * 
 */
public class BPrototypeJobList extends BWbComponentView
  implements CommandBindings.Support 
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  /**
   * Return the Type for this class.
   */
  public Type getType()
    { return TYPE; }
  
  /** The type */
  public static final Type TYPE = Sys.loadType(BPrototypeJobList.class);



  public BPrototypeJobList()
  {
    // Automatic registration is off because registration is done explicitly in Model.load and in
    // handleComponentEvent, so the view hears only from the services and jobs it chose.
    autoRegisterForComponentEvents = false;
    
    BGridPane tops = new BGridPane(2);
    tops.setHalign(BHalign.left);
    LabelUtil.addLabelWidgetPair(tops, LexiconText.make("batchJob", "PrototypeJobList.retentionPolicy"),
      retentionPolicyFe = new BRetentionPolicyFE());
    LabelUtil.addLabelWidgetPair(tops, LexiconText.make("batchJob", "PrototypeJobList.checkFrequency"),
      checkFrequencyFe = BWbFieldEditor.makeFor(BRelTime.HOUR));
    // An edit in either field editor fires pluginModified, which is linked to setModified so the
    // view is marked dirty and can be saved.
    this.linkTo(null, retentionPolicyFe, BWbPlugin.pluginModified, setModified);
    this.linkTo(null, checkFrequencyFe, BWbPlugin.pluginModified, setModified);

    CommandBindings bindings = new CommandBindings();
    bindings.setSupport(this);
    // Log and open read a single row via getSelection().getRow(), so they need exactly one
    // selected row; cancel and dispose accept several, and setBoundCommandEnabled adds job-state
    // checks on top of these policies.
    bindings.addCommand(logCommand = new LogCommand(this), BCommandEnablePolicy.singleSelection);
    OpenCommand openCommand;
    bindings.addCommand(openCommand = new OpenCommand(this), BCommandEnablePolicy.singleSelection);
    bindings.addCommand(cancelCommand = new CancelCommand(this), BCommandEnablePolicy.anySelection);
    bindings.addCommand(disposeCommand = new DisposeCommand(this), BCommandEnablePolicy.anySelection);
    // Double-clicking a row shows that job's log.
    bindings.setDoubleClickCommand(logCommand);
    
    BGridPane buttons = new BGridPane(1);
    buttons.setValign(BValign.top);
    buttons.setColumnAlign(BHalign.fill);
    buttons.setRowGap(4.0);
    BAbstractButton button;
    // Submit is not added to the bindings, so it stays enabled with no rows selected.
    buttons.add(null, button = new BButton(new SubmitCommand(this), true, false));
      button.setPadding(BInsets.make(2.0, 2.0, 2.0, 2.0));
    buttons.add(null, button = new BButton(logCommand, true, false));
      button.setPadding(BInsets.make(2.0, 2.0, 2.0, 2.0));
    buttons.add(null, button = new BButton(openCommand, true, false));
      button.setPadding(BInsets.make(2.0, 2.0, 2.0, 2.0));
    buttons.add(null, button = new BButton(cancelCommand, true, false));
      button.setPadding(BInsets.make(2.0, 2.0, 2.0, 2.0));
    buttons.add(null, button = new BButton(disposeCommand, true, false));
      button.setPadding(BInsets.make(2.0, 2.0, 2.0, 2.0));
    
    BTable table = JobTable.makeListTable(model = new Model(this), bindings, 
                                          COL_BUTTONS, 
                                          openCommand, disposeCommand);
    // Multiple selection lets cancel and dispose act on several rows at once.
    table.setMultipleSelection(true); 
    
    // Left empty here and filled with the shell's refresh and save commands on each load.
    this.lowerButtons = new BButtonPane();
    
    // The field editors go at the top, the shell buttons at the bottom, the command buttons on the
    // right with the left slot empty, and the scrolling table in the center.
    BEdgePane content = new BEdgePane(
            new BBorderPane(tops, BInsets.make(4,5,4,5)),
            new BBorderPane(lowerButtons, BInsets.make(4,5,4,5)),
            null, new BBorderPane(buttons, 0, 0, 0, 3),
            new BBorderPane(new BScrollPane(table), BBorder.inset, BInsets.DEFAULT));
    setContent(new BBorderPane(content, BBorder.inset, BInsets.make(0, 0, 0, 0)));
  }


////////////////////////////////////////////////////////////////
// Load/save
////////////////////////////////////////////////////////////////
  
  protected void doLoadValue(BObject value, Context ctx)
    throws Exception
  {
    BBatchJobPrototype prototype = (BBatchJobPrototype) value;
    // Each editor gets a context that carries the property's slot facets, so the editor applies
    // the facets declared on the prototype.
    retentionPolicyFe.loadValue(prototype.getRetentionPolicy(), 
                                makePropertyContext(prototype, BBatchJobPrototype.retentionPolicy,
                                                    ctx));
    checkFrequencyFe.loadValue(prototype.getRetentionPolicyCheckFrequency(),
                               makePropertyContext(prototype,
                                              BBatchJobPrototype.retentionPolicyCheckFrequency,
                                              ctx));
    // Any exception from Model.load propagates out of doLoadValue.
    model.load(prototype);

    BWbShell shell = this.getWbShell();
    // The refresh and save buttons are added only when the view is hosted in a shell. The pane is
    // emptied first so a reload does not stack them.
    lowerButtons.removeAll();
    if (shell != null)
    {
      lowerButtons.add(shell.getRefreshCommand(), true, true);
      lowerButtons.add(shell.getSaveCommand(), true, true);
    }
  }

  private Context makePropertyContext(BBatchJobPrototype prototype, Property p,
                                      Context ctx)
  {
    // With no caller context, the slot facets themselves serve as the context; otherwise they are
    // wrapped with the caller's context in a BasicContext so neither is lost.
    if (ctx == null)
      return prototype.getSlotFacets(p);
    else
      return new BasicContext(ctx, prototype.getSlotFacets(p));
  }
  
  protected BObject doSaveValue(BObject value, Context ctx) 
    throws CannotSaveException, Exception
  {
    BBatchJobPrototype prototype = (BBatchJobPrototype) value;
    // Only the two editor values are written; the job table has nothing to save, and the same
    // prototype instance is returned.
    prototype.setRetentionPolicy((BRetentionPolicy) retentionPolicyFe.saveValue(
                                            prototype.getRetentionPolicy(), ctx));
    prototype.setRetentionPolicyCheckFrequency((BRelTime) checkFrequencyFe.saveValue(
                          prototype.getRetentionPolicyCheckFrequency(), ctx));
    return prototype;
  }



////////////////////////////////////////////////////////////////
// Utility
////////////////////////////////////////////////////////////////
  
  protected BBatchJobPrototype getPrototype() { return (BBatchJobPrototype)getCurrentValue(); }
  protected BBatchJobService getBatchJobService()
  {
    // Resolved once through the service ord relative to the current prototype and cached in the
    // field; later calls reuse it.
    if (batchJobService == null)
      batchJobService = (BBatchJobService)
        BOrd.make("service:batchJob:BatchJobService").get(getPrototype());
    return batchJobService;
  }
  protected BIJobQueryManager getQueryManager() { return getBatchJobService().getJobQueryManager(); }
  
  
////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////
  
  public void handleComponentEvent(BComponentEvent event)
  {
    if (event.getSourceComponent() instanceof BBatchJobService)
    {
      // The jobDisposed topic carries the disposed job's start time, which is the key the Model
      // uses to find the row.
      if (event.getId() == BComponentEvent.TOPIC_FIRED
        && event.getSlot() == BBatchJobService.jobDisposed)
      {
        model.handleJobDisposed((BAbsTime)event.getValue());
      }
    }
    
    else if (event.getSourceComponent() instanceof BJobService)
    {
      // A new BBatchJob child of the job service is a newly started job; after updating the model,
      // the view registers on the job itself so its later state changes reach the last branch
      // below.
      if (event.getId() == BComponentEvent.PROPERTY_ADDED
        && event.getValue() instanceof BBatchJob)
      {
        BBatchJob job = (BBatchJob)event.getValue();
        // updateJob ignores jobs of other prototypes, so events from those jobs leave the table
        // unchanged.
        model.updateJob(job);
        this.registerForComponentEvents(job, 1);
      }
    }
    
    else if (event.getSourceComponent() instanceof BBatchJob)
    {
      BBatchJob job = (BBatchJob)event.getSourceComponent();
      model.updateJob(job);
    }
  }

  public void setBoundCommandEnabled(Command cmd, boolean on)
  {
    // Dispose is disabled if any selected job is not complete; cancel is disabled if any selected
    // job is neither running nor unknown. Otherwise the policy's value is used. Example: selecting
    // one running and one completed job disables both commands.
    if (cmd == disposeCommand)
    {
      int[] rows = model.getSelection().getRows();
      for (int i=0; i<rows.length; ++i)
        if (!model.summary(rows[i]).getJobState().isComplete())
         { cmd.setEnabled(false);
           return; }
    }
    else if (cmd == cancelCommand)
    {
      int[] rows = model.getSelection().getRows();
      for (int i=0; i<rows.length; ++i)
        if (model.summary(rows[i]).getJobState() != BJobState.running &&
            model.summary(rows[i]).getJobState() != BJobState.unknown)
         { cmd.setEnabled(false);
           return; }
    }
    cmd.setEnabled(on);
  }


////////////////////////////////////////////////////////////////
// Data
////////////////////////////////////////////////////////////////
  
  protected Model model;
  protected LogCommand logCommand;
  protected DisposeCommand disposeCommand;
  protected CancelCommand cancelCommand;
  /**
   * Null until the first getBatchJobService call fills it.
   */
  protected BBatchJobService batchJobService = null;
  protected BButtonPane lowerButtons;
  protected BWbFieldEditor checkFrequencyFe;
  protected BRetentionPolicyFE retentionPolicyFe;

  protected static final Lexicon LEX = Lexicon.make("batchJob");

////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  protected static class Model
    extends TableModel
  {
    /**
     * Rows hold summaries newest first, and summaryByStartTime maps each start time to the same
     * summary object; start time is the identity of a job throughout, so two jobs with equal start
     * times would share one map entry.
     */
    public Model(BPrototypeJobList jobList)
    {
      this.jobList = jobList;
      rows = new Array(BIBatchJobSummary.class);
      summaryByStartTime = new HashMap();
    }

    public synchronized void updateJob(BBatchJob job)
    {
      // Only jobs whose prototype ord equals the current prototype's ord in space are shown.
      if (job.getPrototypeOrd().equals(jobList.getPrototype().getOrdInSpace()))
      {
        BIBatchJobSummary summary = (BIBatchJobSummary)summaryByStartTime.get(job.getStartTime());
        // An unseen start time means a new job; it goes in at row 0, which keeps newest-first
        // order for a job that started after the others. The selection is cleared first because
        // inserting shifts every row index.
        if (summary == null) // job started
        {
          this.getSelection().deselectAll();
          summary = jobList.getQueryManager().makeJobSummary(job);
          rows.add(0, summary);
          summaryByStartTime.put(job.getStartTime(), summary);
        }
        else // known job changed
          summary.updateJob(job);
        
        updateTable(true);
      }
    }
    
    /**
     * Start times not in the map are ignored; otherwise the selection is cleared before removal
     * since the row indexes shift.
     */
    public synchronized void handleJobDisposed(BAbsTime jobStartTime)
    {
      BIBatchJobSummary summary = (BIBatchJobSummary)summaryByStartTime.get(jobStartTime);
      if (summary != null)
      {
        this.getSelection().deselectAll();
        rows.remove(summary);
        summaryByStartTime.remove(jobStartTime);
        updateTable(false);
      }
    }
    
    /**
     * Only asks the service to dispose each job by start time; rows leave the table later, when
     * the jobDisposed topic arrives at handleJobDisposed.
     */
    public synchronized void dispose(int[] rows)
    {
      for (int i = 0; i < rows.length; ++i)
        jobList.getBatchJobService().disposeJob(summary(rows[i]).getStartTime());
    }

    /**
     * Each live job is resolved relative to the current value; the first failure stops the loop,
     * leaving later rows uncancelled, and the exception goes to the calling command.
     */
    public synchronized void cancel(int[] rows)
      throws Exception
    {
      for (int i = 0; i < rows.length; ++i)
        summary(rows[i]).getJob(jobList.getCurrentValue()).cancel();
    }
    
    public synchronized void load(BBatchJobPrototype prototype)
      throws Exception
    {
      BJobService jobService = (BJobService) BOrd.make("service:baja:JobService").get(prototype);
      // The job service is leased before its properties are walked so the client copy holds its
      // job children.
      jobService.lease(2);
      
      BOrd prototypeOrdInSpace = prototype.getOrdInSpace();
      Array newRows = new Array(BIBatchJobSummary.class);
      Map newSummaryByStartTime = new HashMap();
      
      SlotCursor sc = jobService.getProperties();
      // Only unfinished jobs are taken from the job service; completed jobs reach the list through
      // the prototype's summaries below.
      while (sc.next(BBatchJob.class))
      {
        BBatchJob job = (BBatchJob) sc.get();
        if (job.getPrototypeOrd().equals(prototypeOrdInSpace) &&
            !job.getJobState().isComplete())
        {
          BIBatchJobSummary summary = jobList.getQueryManager().makeJobSummary(job);
          newRows.add(summary);
          newSummaryByStartTime.put(job.getStartTime(), summary);
        }
      }
      Cursor c = prototype.listBatchJobSummaries();
      while (c.next())
      {
        BIBatchJobSummary summary = (BIBatchJobSummary) c.get();
        newRows.add(summary);
        newSummaryByStartTime.put(summary.getStartTime(), summary);
      }
      
      // sort newest start times first.
      newRows = newRows.sort(new Comparator()
        {
          // Negating compareTo sorts descending. Example: start times 10:00 and 11:00 compare as
          // negative, times -1 gives positive, so 11:00 comes first.
          public int compare(Object o1, Object o2)
          {
            BIBatchJobSummary s1 = (BIBatchJobSummary) o1;
            BIBatchJobSummary s2 = (BIBatchJobSummary) o2;
            return (s1.getStartTime().compareTo(s2.getStartTime()) * -1);
          }
        });

      // The new list and map are fully built before replacing the old ones, so the table never
      // reads a half-built list.
      summaryByStartTime = newSummaryByStartTime;
      rows = newRows;
      this.getSelection().deselectAll();
      updateTable(true);
      // Registration comes after the rows are in place so added-job and jobDisposed events apply
      // to the loaded list.
      jobList.registerForComponentEvents(jobService, 2);
      jobList.registerForComponentEvents(jobList.getBatchJobService(), 1);
    }

    public int getRowCount() { return rows.size(); }
    /**
     * Four columns, indexed by the COL_ constants at the end of the class.
     */
    public int getColumnCount() { return 4; }
    public String getColumnName(int col)
    {
      switch (col)
      {
        case COL_JOB_START:
          return LEX.getText("BatchJobList.col.jobStart");
        case COL_JOB_END:
          return LEX.getText("BatchJobList.col.jobEnd");
        case COL_JOB_USER:
          return LEX.getText("BatchJobList.col.user");
        case COL_BUTTONS:
          return "";
        default:
          // Any column outside 0 to 3 throws.
          throw new ArrayIndexOutOfBoundsException();
      }
    }
    public Object getValueAt(int row, int col)
    {
      switch (col)
      {
        case COL_JOB_START:
          return summary(row).getStartTime().toString();
        case COL_JOB_END:
          // A summary with no end time shows an empty cell.
          return summary(row).getEndTime() == null ? "" : summary(row).getEndTime().toString();
        case COL_JOB_USER:
          return summary(row).getSubmitUser();
        case COL_BUTTONS:
          // The buttons column has an empty header and holds the job state rather than text.
          return summary(row).getJobState();
        default:
          throw new ArrayIndexOutOfBoundsException();
      }
    }

    public BIBatchJobSummary summary(int row) { return (BIBatchJobSummary) rows.get(row); }
    /**
     * The row icon is chosen from the same job state.
     */
    public BImage getRowIcon(int row) { return JobTable.stateToIcon(summary(row).getJobState()); }
    
    private Array rows;
    private Map summaryByStartTime;
    
    private final BPrototypeJobList jobList;
  }


////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  /**
   * SubmitCommand is a command for submitting a new job from the prototype.
   */
  protected static class SubmitCommand
    extends Command
  {
    public SubmitCommand(BPrototypeJobList jobList)
    {
      super(jobList, LEX, "PrototypeJobList.submitCommand");
      this.jobList = jobList;
    }

    /**
     * The table is not touched here; rows change only through the model's event handlers.
     */
    public CommandArtifact doInvoke()
    {
      ((BBatchJobPrototype)jobList.getCurrentValue()).submitJob();
      return null;
    }

    private final BPrototypeJobList jobList;
  }

  /**
   * DisposeCommand is a command for disposing jobs
   */
  protected static class DisposeCommand
    extends Command
  {
    public DisposeCommand(BPrototypeJobList jobList)
    {
      super(jobList, LEX, "BatchJobList.disposeCommand");
      this.jobList = jobList;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // The selected rows are disposed only when the confirm dialog returns 4; any other result
        // does nothing.
        if (4 ==
          BDialog.confirm(jobList.model.getTable(),
            LEX.getText("BatchJobList.disposeCommand.dlgTitle"),
            LEX.getText("BatchJobList.disposeCommand.dlgMessage")))
          jobList.model.dispose(jobList.model.getTable().getSelection().getRows());
      }
      catch(Exception e)
      {
        // Failures are reported through CommandUtil.error, and null is returned since there is no
        // artifact to undo.
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BPrototypeJobList jobList;
  }

  /**
   * CancelCommand is a command for cancelling jobs
   */
  protected static class CancelCommand
    extends Command
  {
    public CancelCommand(BPrototypeJobList jobList)
    {
      super(jobList, LEX, "BatchJobList.cancelCommand");
      this.jobList = jobList;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Cancel runs only when the confirm dialog returns 4, using the rows selected at that
        // moment.
        if (4 ==
          BDialog.confirm(jobList.model.getTable(),
            LEX.getText("BatchJobList.cancelCommand.dlgTitle"),
            LEX.getText("BatchJobList.cancelCommand.dlgMessage")))
          jobList.model.cancel(jobList.model.getTable().getSelection().getRows());
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BPrototypeJobList jobList;
  }

  /**
   * LogCommand is a command for viewing the log file.
   */
  protected static class LogCommand
    extends Command 
  {
    public LogCommand(BPrototypeJobList jobList)
    {
      super(jobList, LEX, "BatchJobList.logCommand");
      this.jobList = jobList;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // The singleSelection policy guarantees one selected row, so getRow picks it.
        BIBatchJobSummary summary = jobList.model.summary(jobList.model.getTable().getSelection().getRow());
        BBatchJob job = summary.getJob(jobList.getCurrentValue());
        JobTable.showLogDialog(jobList.model.getTable(), job);
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BPrototypeJobList jobList;
  }

  /**
   * OpenCommand is a command for opening a BatchJob from a 
   * prototype.
   */
  protected static class OpenCommand
    extends Command 
  {
    public OpenCommand(BPrototypeJobList jobList)
    {
      super(jobList, LEX, "BatchJobList.openCommand");
      this.jobList = jobList;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        BOrd ord;
        BIBatchJobSummary summary = jobList.model.summary(jobList.model.getTable().getSelection().getRow());
        BBatchJob job = summary.getJob(jobList.getCurrentValue());
        // A job still under the job service is opened by its handle ord, resolved under the batch
        // job service's absolute ord; any other job is opened through its log file.
        if (job.getParent() instanceof BJobService)
          ord = BOrd.make(jobList.getBatchJobService().getAbsoluteOrd(), job.getHandleOrd());
        else
        {
          BBatchJobLogFile file = BBatchJobLogFile.find(job, jobList.getCurrentValue());
          // The view query passes the time zone id of the summary's start time, encoded, as
          // displayTzId so the log view shows times in that zone.
          ord = BOrd.make(BOrd.make(jobList.getBatchJobService().getAbsoluteOrd(), file.getOrdInSession()),
                          new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(summary.getStartTime().getTimeZone().getId()))));
        }
        // The resulting ord is followed in the hosting shell.
        jobList.getWbShell().hyperlink(ord);
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BPrototypeJobList jobList;
  }

  /**
   * Column indexes shared by the Model and by JobTable for the buttons column.
   */
  public static final int COL_JOB_START = 0;
  public static final int COL_JOB_END = 1;
  public static final int COL_JOB_USER = 2;
  public static final int COL_BUTTONS = 3;
}
