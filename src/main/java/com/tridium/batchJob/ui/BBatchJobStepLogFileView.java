/*
 * Displays a batch job step log file. doLoadValue reads the step details and job start time from
 * the file. It applies an optional display time zone taken from a displayTzId view query on the
 * shell's active ord. It then passes the details, the upper grid pane, the button pane and the log
 * table model to the details' default BJobStepDetailsView, which fills them in. The constructor
 * builds the layout once, so each load clears and refills the same panes.
 */
package com.tridium.batchJob.ui;

import com.tridium.batchJob.BBatchJobLogFile;
import com.tridium.batchJob.BBatchJobStepLogFile;
import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.CommandUtil;

import javax.baja.agent.AgentFilter;
import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.gx.BInsets;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.ViewQuery;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BBorder;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * BBatchJobStepLogFileView is a view of a batch job step log file.
 */
public class BBatchJobStepLogFileView extends BWbView
{
  
  // Type
  ////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobStepLogFileView.class);
  
  public BBatchJobStepLogFileView()
  {
    upperPane.setHalign(BHalign.left);
    buttons = new BButtonPane();

    // The table's model is kept in a field so that every later load writes into this same table.
    BTable table = JobTable.makeLogDisplay();
    model = (JobTable.LogModel)table.getModel();
    setContent(
      new BBorderPane(
        new BEdgePane(
          new BBorderPane(
            upperPane,
            BInsets.make(4.0, 5.0, 4.0, 5.0)),
          new BBorderPane(
            buttons,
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
  
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BBatchJobStepLogFile jsf = (BBatchJobStepLogFile)value;
    BJobStepDetails details = jsf.getDetails();
    BAbsTime startTime = jsf.getJobStartTime();

    BWbShell shell = BWbShell.getWbShell(this);
    // Stays null unless a displayTzId is found and decoded. GoJobCommand then leaves the view
    // query off its ord.
    BTimeZone displayTz = null;

    // See if we have a query string as part of our ord
    if (shell!=null)
    {
      OrdQuery queries[] = shell.getActiveOrd().parse();
      // Only the last query of the active ord is checked, so a displayTzId on an earlier ViewQuery
      // is ignored.
      if (queries[queries.length-1] instanceof ViewQuery)
      {
        ViewQuery viewQuery = (ViewQuery)queries[queries.length-1];
        String displayTzString = viewQuery.getParameter("displayTzId",null);
        if (displayTzString!=null)
        {
          // Any failure while decoding or looking up the zone is swallowed, and the details keep
          // their own time zone.
          try
          {
            displayTzString = ViewQueryParameter.decode(displayTzString).toString();
            displayTz = BTimeZone.getTimeZone(displayTzString);
            details.setDisplayTimeZone(displayTz);
          }
          catch(Exception e)
          {
            // keep the default display time zone
          }
        }
      }
    }

    BJobStepDetailsView view = (BJobStepDetailsView)details.getAgents().filter(AgentFilter.is(BJobStepDetailsView.TYPE)).getDefault().getInstance();

    // Both panes are cleared first because each load adds a new GoJobCommand and new details
    // content. Without this, repeated loads would stack duplicates.
    upperPane.removeAll();
    buttons.removeAll();
    buttons.add(new GoJobCommand(this,startTime,displayTz));
    view.loadDetails(this, value,details,upperPane,buttons,model);
  }

  private static class GoJobCommand extends Command
  {

    private BAbsTime jobStartTime;
    private BTimeZone displayTz;

    public GoJobCommand(BBatchJobStepLogFileView view, BAbsTime jobStartTime, BTimeZone displayTz)
    {
      super(view, lex, "JobStepDetailsView.goJobCommand");
      this.view = view;
      this.jobStartTime = jobStartTime;
      this.displayTz = displayTz;
    }

    public CommandArtifact doInvoke()
    {
      try
      {
        // A job that is still mounted is opened directly. Otherwise its log file is found by the
        // same start time and opened under the current value's nav ord, with the display time zone
        // carried forward as a displayTzId query.
        BBatchJob job = BBatchJob.findMounted(jobStartTime, view.getCurrentValue());
        BOrd ord;
        if (job == null)
        {
          BBatchJobLogFile jlf = BBatchJobLogFile.find(jobStartTime, view.getCurrentValue());
          ord = BOrd.make(((BINavNode)view.getCurrentValue()).getNavOrd(), jlf.getOrdInSession());
          if (displayTz!=null)
          {
            ord = BOrd.make(ord,new ViewQuery("?displayTzId=" + ViewQueryParameter.encode(BString.make(displayTz.getId()))));
          }
        }
        else
        {
          ord = job.getOrdInSession();
        }

        view.getWbShell().hyperlink(ord);
      }
      catch(Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }

    private final BBatchJobStepLogFileView view;

  }

  protected JobTable.LogModel model;
  /**
   * A two-column grid that the details view fills in during each load.
   */
  protected BGridPane upperPane = new BGridPane(2);
  protected BButtonPane buttons;
  private static final Lexicon lex = Lexicon.make("batchJob");

}
