/*
 * Shows a device network batch job in a workbench view. The view has three parts: a header of
 * user, start, end and state labels; a table with one row for each job step details component; and
 * a row of buttons for viewing the log, the job list, cancelling the job or a device, and
 * disposing the job. doLoadValue leases the job, fills the header, loads the Model from the job's
 * step details, and only then registers for component events on the job tree. handleComponentEvent
 * keeps the header and rows current as properties change and as steps and details are added.
 * Button enablement follows the job state, and for cancel device it also follows the selected
 * device's state through setBoundCommandEnabled.
 */
package com.tridium.batchJob.ui.driver;

import com.tridium.batchJob.ui.JobTable;
import com.tridium.batchJob.ui.ViewQueryParameter;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.BCommandEnablePolicy;
import com.tridium.platform.ui.util.CommandBindings;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.platform.ui.util.LabelUtil;

import java.util.HashSet;
import java.util.Set;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.BJobStep;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.file.BIFile;
import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.ViewQuery;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Array;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.view.BWbComponentView;

/**
 * DeviceNetworkJobView displays the state of a deviceNetworkJob while
 * it is running.
 */
public class BDeviceNetworkJobView
  extends BWbComponentView
  implements CommandBindings.Support
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetworkJobView.class);

  /**
   * Builds the whole widget tree once, before any job is known. Cancel job and dispose start
   * disabled and stay so until doLoadValue checks them.
   */
  public BDeviceNetworkJobView()
  {
    // component events are registered for explicitly
    autoRegisterForComponentEvents = false;

    // title
    BGridPane titlePane = new BGridPane(2);
    // The grid above has two columns, so each LabelUtil call adds a caption and its value label on
    // one row.
    titlePane.setHalign(BHalign.left);
    userLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(titlePane,
      LexiconText.make("batchJob", "DeviceNetworkJobView.user"), userLabel);
    startedLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(titlePane,
      LexiconText.make("batchJob", "DeviceNetworkJobView.started"), startedLabel);
    endedLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(titlePane,
      LexiconText.make("batchJob", "DeviceNetworkJobView.ended"), endedLabel);
    stateLabel = new BLabel();
    LabelUtil.addLabelWidgetPair(titlePane,
      LexiconText.make("batchJob", "DeviceNetworkJobView.state"), stateLabel);

    CommandBindings bindings = new CommandBindings();

    // Setup the open command.  This will be bound to a double click.
    bindings.addCommand(openCommand = new OpenCommand(this), BCommandEnablePolicy.singleSelection);
    bindings.setDoubleClickCommand(openCommand);

    // Setup the cancelDeviceCommand
    bindings.addCommand(cancelDeviceCommand = new CancelDeviceCommand(this), BCommandEnablePolicy.singleSelection);

    // The view is the support object for these bindings, so enable requests for the bound commands
    // pass through setBoundCommandEnabled, which can refuse to enable cancel device.
    bindings.setSupport(this);

    // getColumnOffset is called from the constructor, so a subclass override runs before the
    // subclass's own fields are initialized. The result is kept in a static field shared by every
    // instance, and it shifts the buttons column handed to the table.
    columnOffset = getColumnOffset();

    // Setup table
    table = JobTable.makeListTable(model = new Model(this), bindings,
      COL_BUTTONS + columnOffset, openCommand, null);

    BButtonPane buttons = new BButtonPane();
    // The order of adds is the order of the buttons. Cancel device is the same instance that is
    // bound to the table, so its selection-driven enablement also shows on the button.
    buttons.add(new ViewLogCommand(this));

    // Only add job list command if ord is setup
    if (getJobListOrd() != null)
    {
      // getJobListOrd is read during construction, so an override must not depend on state that is
      // set later.
      buttons.add(new JobListCommand(this));
    }
    buttons.add(cancelJobCommand = new CancelJobCommand(this));
    buttons.add(cancelDeviceCommand);
    buttons.add(disposeCommand = new DisposeCommand(this));

    // Pack the widgets together
    BBorderPane borderPane = new BBorderPane(titlePane,
      BInsets.make(4, 5, 4, 5));

    BBorderPane borderTable = new BBorderPane(new BScrollPane(table),
      BBorder.inset, BInsets.DEFAULT);

    // The title pane and the button pane sit on two edges, the scrolled table fills the centre,
    // and the two null arguments leave the remaining edges empty.
    BEdgePane edgePane = new BEdgePane(borderPane,
      new BBorderPane(buttons, BInsets.make(4, 5, 4, 5)), null, null, borderTable);
    setContent(new BBorderPane(edgePane, BBorder.inset,
      BInsets.make(0, 0, 0, 0)));
  }

  /**
   * Load the view.
   */
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    // The cast requires the loaded value to be a BDeviceNetworkJob. The commands act on this job
    // field.
    job = (BDeviceNetworkJob)value;

    // Lease the job for this view
    job.lease(Integer.MAX_VALUE);

    // Setup displayed info
    userLabel.setText(job.getSubmitUser());
    // Times and state are shown through toString as they stand at load time. Later changes reach
    // the labels through handleComponentEvent.
    startedLabel.setText(job.getStartTime().toString());
    endedLabel.setText(job.getEndTime().toString());
    stateLabel.setText(job.getJobState().toString());

    // Load the step details.
    model.load(job);

    // Update button command states.
    cancelJobCommand.checkEnabled();
    disposeCommand.checkEnabled();

    // Registration comes after the rows are loaded. The depth of Integer.MAX_VALUE lets events
    // from the job's steps and their details reach handleComponentEvent.
    registerForComponentEvents(job, Integer.MAX_VALUE);
  }

  /**
   * Return the BOrd of the jobService job list.
   * Should be overriden in subclasses that want a command to view
   * the list.
   */
  protected BOrd getJobListOrd()
  {
    // Null means no job list button is added and no jump to the list happens after dispose.
    return null;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  public BDeviceNetworkJob getDeviceNetworkJob() { return (BDeviceNetworkJob)getCurrentValue(); }

  /**
   * Get the base ord for the job.
   */
  public BObject getOrdBase()
  {
    // Goes through getCurrentValue cast to BDeviceNetworkJob. The result is the base used to
    // resolve the log, service and session ords in the commands.
    return getDeviceNetworkJob().getOrdBase();
  }

  ////////////////////////////////////////////////////////////////
  // Component Events
  ////////////////////////////////////////////////////////////////

  /**
   * Handle a job component's changed.
   */
  public void handleComponentEvent(BComponentEvent event)
  {
    // Only property changes of the job update the header; a child added to the job goes on to the
    // branches below. A job state change is the one case that also re-evaluates the cancel and
    // dispose buttons.
    if (event.getSourceComponent() instanceof BDeviceNetworkJob && event.getId() == BComponentEvent.PROPERTY_CHANGED &&
        event.getSlot().isProperty())
    {
      Property p = (Property)event.getSlot();
      // Every header label is set from the toString of the new property value.
      String str = event.getValue().toString();

      // Property changes other than these four leave the header as it is.
      if (p == BDeviceNetworkJob.submitUser)
        userLabel.setText(str);
      else if (p == BDeviceNetworkJob.startTime)
        startedLabel.setText(str);
      else if (p == BDeviceNetworkJob.endTime)
        endedLabel.setText(str);
      else if (p == BDeviceNetworkJob.jobState)
      {
        stateLabel.setText(str);
        cancelJobCommand.checkEnabled();
        disposeCommand.checkEnabled();
      }
    }
    else if (event.getSourceComponent() instanceof BJobStepDetails)
    {
      // Update rows
      model.updateDetails( (BJobStepDetails)event.getSourceComponent() );
    }
    else if (event.getId() == BComponentEvent.PROPERTY_ADDED &&
             event.getValue() instanceof BJobStepDetails)
    {
      // Step is added, update model and register.
      {
        // The new details component goes into the model and is then registered, so its later changes arrive through the branch above.
        model.updateDetails( (BJobStepDetails)event.getValue() );

        // Register for events
        registerForComponentEvents((BComponent)event.getValue(), Integer.MAX_VALUE);
      }
    }
    else if (event.getId() == BComponentEvent.PROPERTY_ADDED &&
             event.getValue() instanceof BJobStep)
    {
      // A new job step started, register and add the details that are already there.
      BJobStep step = (BJobStep)event.getValue();
      // Registering the step lets details added under it later arrive here as PROPERTY_ADDED
      // events. Details mounted before this point are picked up by the loop below.
      registerForComponentEvents(step, Integer.MAX_VALUE);

      // Add the already mounted details
      BJobStepDetails[] details = (BJobStepDetails[])step.getChildren(BJobStepDetails.class);
      // updateDetails skips details whose start time is already in the model, so overlap with the
      // details-added branch does not duplicate rows.
      for (int i = 0; i < details.length; ++i)
        model.updateDetails(details[i]);
    }
  }

  ////////////////////////////////////////////////////////////////
  // Model
  ////////////////////////////////////////////////////////////////

  protected void setModel(Model value)
  {
    // For subclasses that install their own Model. The new model is not reloaded from the job
    // here; the table shows whatever rows that model already holds.
    model = value;
    table.setModel(model);
    model.updateTable(true);
  }

  /**
   * Number of extra columns placed before the buttons column.
   */
  protected int getColumnOffset()
  {
    // Zero leaves the buttons column at COL_BUTTONS. A subclass returning 2, for example, makes
    // the constructor hand column 6 to the table.
    return 0;
  }

  /***************************************************************
   * Model
   ***************************************************************/

  protected static class Model
    extends TableModel
  {
    /**
     * Rows hold BJobStepDetails in the order first seen. startTimes holds each row's start time
     * and is the key that tells a new details component from one already shown.
     */
    protected Model(BDeviceNetworkJobView view)
    {
      this.view = view;

      rows = new Array(BJobStepDetails.class);
      startTimes = new HashSet();
    }

    /**
     * Adds jsd only when its start time is new; for an existing row it just refreshes the table,
     * which re-reads values from the row objects. For example, two details with equal start times
     * give a single row, holding the first one seen.
     */
    public synchronized void updateDetails(BJobStepDetails jsd)
    {
      // Is this an update or new log
      if (!startTimes.contains(jsd.getStartTime()))
      {
        rows.add(jsd);
        startTimes.add(jsd.getStartTime());
      }

      // Update the table
      updateTable(true);
    }

    /**
     * Replaces the rows and start-time keys together from the job's current details, so a reload
     * drops rows no longer present. This method and updateDetails are both synchronized on the
     * model, so they do not interleave.
     */
    public synchronized void load(BDeviceNetworkJob job)
      throws Exception
    {
      BJobStepDetails[] jsds = job.getJobStepDetails();

      Set times = new HashSet();
      for (int i = 0; i < jsds.length; ++i)
        times.add(jsds[i].getStartTime());

      // replace the rows
      rows = new Array(jsds);
      startTimes = times;

      updateTable(true);
    }

    public int getRowCount() { return rows.size(); }

    /**
     * Always five columns, COL_DEVICE through COL_BUTTONS, whatever the column offset is.
     */
    public int getColumnCount() { return COL_BUTTONS + 1; }

    public String getColumnName(int col)
    {
      switch(col)
      {
        case COL_DEVICE:
          return lex.getText("DeviceNetworkJobView.col.device");
        case COL_TYPE:
          return lex.getText("DeviceNetworkJobView.col.type");
        case COL_START:
          return lex.getText("DeviceNetworkJobView.col.start");
        case COL_END:
          return lex.getText("DeviceNetworkJobView.col.end");
        case COL_BUTTONS:
          return "";
      }
      // Any column outside 0 to 4 ends here.
      throw new ArrayIndexOutOfBoundsException();
    }

    public Object getValueAt(int row, int col)
    {
      switch(col)
      {
        case COL_DEVICE:
          // Device rows show the display name and fall back to the device id when the name is
          // empty. Other step details show the lexicon's "none" text.
          if (details(row) instanceof BDeviceStepDetails)
          {
            String deviceName = ((BDeviceStepDetails)details(row)).getDeviceDisplayName();
            if (deviceName.length()==0)
              deviceName = ((BDeviceStepDetails)details(row)).getDeviceId().toString();
            return deviceName;
          }
          else return lex.getText("DeviceNetworkJobView.col.device.none");
        case COL_TYPE:
          return details(row).getStepDescription();
        case COL_START:
          return details(row).getStartTime().toString();
        case COL_END:
          // A null end time shows as an empty cell rather than its string form.
          return details(row).getEndTime().isNull() ?
                 "" : details(row).getEndTime().toString();
        case COL_BUTTONS:
          // The buttons column yields the BJobState object itself, not text.
          return details(row).getState();
      }
      throw new ArrayIndexOutOfBoundsException();
    }

    public BJobStepDetails details(int row)
    {
      return (BJobStepDetails)rows.get(row);
    }

    public BImage getRowIcon(int row)
    {
      // The row icon follows the row's job state, as mapped by JobTable.
      return JobTable.stateToIcon(details(row).getState());
    }

    private final BDeviceNetworkJobView view;

    protected Array      rows;
    protected Set        startTimes;
  }

  ////////////////////////////////////////////////////////////////
  // Commands
  ////////////////////////////////////////////////////////////////

  private static class ViewLogCommand
    extends Command
  {
    public ViewLogCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.viewLogCommand");
      this.view = view;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Opens the job's log dialog anchored on the table. Any failure is reported through
        // CommandUtil, as in the other commands, rather than thrown.
        JobTable.showLogDialog(view.model.getTable(), view.job);
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  private static class JobListCommand
    extends Command
  {
    public JobListCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.jobListCommand");
      this.view = view;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // The relative job list ord is appended to the absolute ord of the session that holds the
        // job, so it resolves within that session.
        BOrd absJobList = BOrd.make(
          BOrd.toSession(view.getOrdBase()).getAbsoluteOrd(),
          view.getJobListOrd());

        view.getWbShell().hyperlink(absJobList);
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  private static class CancelJobCommand
    extends Command
  {
    public CancelJobCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.cancelJobCommand");
      this.view = view;
      setEnabled(false);
    }

    /**
     * Enables the command only while the job state is running. RuntimeExceptions pass through
     * unchanged, and checked exceptions are wrapped in BajaRuntimeException.
     */
    public void checkEnabled()
    {
      try
      {
        setEnabled(view.getDeviceNetworkJob().getJobState() == BJobState.running);
      }
      catch (RuntimeException e)
      {
        throw e;
      }
      catch (Exception e)
      {
        throw new BajaRuntimeException(e);
      }
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Cancels the whole job. The buttons are re-evaluated when the jobState change comes back
        // through handleComponentEvent.
        view.job.cancel();
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  private static class CancelDeviceCommand
    extends Command
  {
    public CancelDeviceCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.cancelDeviceCommand");
      this.view = view;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // Depends on the singleSelection policy for exactly one selected row. After the selected
        // details are cancelled, the selection is cleared.
        view.model.details(view.model.getSelection().getRow()).cancel();
        view.model.getSelection().deselectAll();
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  private static class OpenCommand
    extends Command
  {
    public OpenCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.openCommand");
      this.view = view;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        BJobStepDetails jsd = view.model.details(
          view.model.getTable().getSelection().getRow());

        // Finished steps open their log file, while steps still in progress open the details
        // component itself.
        if (jsd.getState().isComplete())
        {
          // Retrieve the log file
          BIFile log = jsd.findLogFile(view.getOrdBase());
          // Joins the log file's in-session ord to the nav ord of the job's base, and adds a
          // displayTzId view query that holds the time zone id of the step's start time, encoded
          // by ViewQueryParameter.
          BOrd ord = BOrd.make(
            BOrd.make(((BINavNode)view.getOrdBase()).getNavOrd(),
                      log.getOrdInSession()),
            new ViewQuery("?displayTzId=" +
                          ViewQueryParameter.encode(
            BString.make(jsd.getStartTime().
            getTimeZone().getId())))
            );
          view.getWbShell().hyperlink(ord);
        }
        else
          // Try and hyperlink the current ord of the interface.
          view.getWbShell().hyperlink(jsd.getNavOrd());
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  private static class DisposeCommand
    extends Command
  {
    public DisposeCommand(BDeviceNetworkJobView view)
    {
      super(view, lex, "DeviceNetworkJobView.disposeCommand");
      this.view = view;
      setEnabled(false);
    }

    public void checkEnabled()
    {
      // Enabled when no device network job is loaded or when the loaded job's state is complete,
      // so a job that has not completed cannot be disposed from here.
      setEnabled(!(view.getCurrentValue() instanceof BDeviceNetworkJob) ||
                 view.getDeviceNetworkJob().getJobState().isComplete());
    }

    public CommandArtifact doInvoke()
    {
      // Proceeds only on a confirmed dialog. It resolves the batch job service against the job's
      // ord base, jumps to the job list when one is configured, and then disposes the job
      // identified by its start time.
      try
      {
        // 4 is the "yes" answer of the confirm dialog
        if (4 == BDialog.confirm(view.model.getTable(),
          lex.getText("DeviceNetworkJobView.disposeCommand.dlgTitle"),
          lex.getText("DeviceNetworkJobView.disposeCommand.dlgMessage")))
        {
          // Lookup service
          BBatchJobService service = (BBatchJobService)BOrd.make("service:batchJob:BatchJobService").get(
            view.getOrdBase());

          // Hyperlink if valid job list view ord
          if (view.getJobListOrd() != null)
            view.getWbShell().hyperlink(
              BOrd.make(service.getAbsoluteOrd(),
                        view.getJobListOrd()));

          // Dispose the job
          service.disposeJob(view.job.getStartTime());
        }
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }

      return null;
    }

    private final BDeviceNetworkJobView view;
  }

  /**
   * Sets the enabled state of a bound command.
   * @param command  the command whose enabled state is being set.
   * @param enabled  the requested enabled state.
   */
  public void setBoundCommandEnabled(Command command, boolean enabled)
  {
    // The default behaviour is to set the enabled state from the input parameter. Here, the
    // cancel device command is only enabled if the selected device can still be cancelled.

    if (command == cancelDeviceCommand && enabled) // only change enable/disable if enabling
    {
      // Reads the one selected row, which the singleSelection policy guarantees before it asks to
      // enable.
      BJobStepDetails selectedDetails = model.details(model.getTable().getSelection().getRow());
      if (!(selectedDetails instanceof BDeviceStepDetails)) // this does not apply to the step header
      {
        command.setEnabled(false);
        return;
      }

      BDeviceStepDetails deviceDetails = (BDeviceStepDetails)selectedDetails;
      // The device's state comes from the job's for-each-device stage, keyed by the row's device
      // id, not from the row's own state.
      BJobState state = deviceDetails.getForEachDeviceStage(job).getDeviceState(deviceDetails.getDeviceId());
      // A device that is complete, or already canceling, keeps cancel device disabled.
      if (state.isComplete() || state == BJobState.canceling)
      {
        command.setEnabled(false);
        return;
      }
    }

    // Every other command, and any request to disable, passes through unchanged.
    command.setEnabled(enabled);
  }

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////

  private BLabel userLabel;
  private BLabel startedLabel;
  private BLabel endedLabel;
  private BLabel stateLabel;
  private BTable table;

  protected Model model;
  /**
   * Set by doLoadValue; the cancel, log and dispose commands act on this reference.
   */
  private BDeviceNetworkJob job = null;

  private CancelJobCommand cancelJobCommand;
  private CancelDeviceCommand cancelDeviceCommand;
  private DisposeCommand disposeCommand;
  private OpenCommand openCommand;

  private static final Lexicon lex = Lexicon.make("batchJob");

  // Table column numbers
  public static final int COL_DEVICE = 0;
  public static final int COL_TYPE = 1;
  public static final int COL_START = 2;
  public static final int COL_END = 3;
  public static final int COL_BUTTONS = 4;

  private static int columnOffset = 0;
}
