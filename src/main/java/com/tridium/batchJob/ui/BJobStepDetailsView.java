/*
 * Shows one batch-job step in a workbench view: a two-column grid of labelled values (description,
 * start, end, state) on top, the step's log in a table in the centre and command buttons on the
 * right. doLoadValue clears the grid and buttons, adds a link to the nearest enclosing batch job
 * if there is one, and then calls loadDetails. loadDetails fills the labels, loads the log text
 * into the table model and adds a refresh command. If the step is mounted and not complete, it
 * also subscribes to the step's events. handleComponentEvent then keeps the labels current, and
 * when the state becomes complete it reloads the log and disables refresh.
 */
package com.tridium.batchJob.ui;

import com.tridium.platform.ui.util.BButtonPane;
import com.tridium.platform.ui.util.CommandUtil;
import com.tridium.platform.ui.util.LabelUtil;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStepDetails;
import javax.baja.gx.BInsets;
import javax.baja.job.BJobState;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.table.BTable;
import javax.baja.util.Lexicon;
import javax.baja.util.LexiconText;
import javax.baja.workbench.view.BWbComponentView;

public class BJobStepDetailsView extends BWbComponentView
{
  
////////////////////////////////////////////////////////////////

  protected JobTable.LogModel           model;
  
  protected BGridPane                   upperPane;
  protected BButtonPane                 buttons;

  protected Command                     refreshLogCommand;

////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  public BJobStepDetailsView()
  {
    // Registration is done by hand in loadDetails, only for mounted steps that are still running,
    // so finished or unmounted steps never get live updates.
    autoRegisterForComponentEvents = false;

    upperPane    = new BGridPane(2);
    upperPane.setHalign(BHalign.left);
    buttons      = new BButtonPane();

    // The model is taken from the table so that loading text into it later changes what the table
    // shows; the cast relies on makeLogDisplay building its table with a LogModel.
    BTable table = JobTable.makeLogDisplay();
    model = (JobTable.LogModel)table.getModel();
    
    BEdgePane pane = new BEdgePane();
    pane.setTop(new BBorderPane(upperPane, BInsets.make(4, 5, 4, 5)));
    pane.setRight(new BBorderPane(buttons, BInsets.make(4, 5, 4, 5)));
    pane.setCenter(new BBorderPane(new BScrollPane(table), BBorder.inset, BInsets.DEFAULT));
   
    setContent(new BBorderPane(pane, BBorder.inset, BInsets.make(0, 0, 0, 0)));
  }

////////////////////////////////////////////////////////////////
// Reflection
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobStepDetailsView.class);

////////////////////////////////////////////////////////////////
// Wb View 
////////////////////////////////////////////////////////////////
  
  protected void doLoadValue(BObject obj, Context cx) throws Exception
  {
    // Clearing first keeps repeated loads from stacking duplicate label pairs and buttons.
    upperPane.removeAll();
    buttons.removeAll(); 
    BJobStepDetails details = (BJobStepDetails)obj;
    // offer a link to the nearest enclosing batch job, if any
    BComplex p = details.getParent(); 
    // Walks up the parent chain and stops at the first BBatchJob; if it reaches the root (null)
    // without one, no go-job button is added.
    while(p != null) 
    {
       if (p instanceof BBatchJob) 
       {
         buttons.add(new GoJobCommand(this, (BBatchJob)p));
         break;
       }
       p = p.getParent(); 
    }
    loadDetails(this, obj, details, upperPane, buttons, model); 
  }
  
  /**
   * Each call creates new value labels and a new refresh command and stores them in fields, and
   * keeps the given model. Event handling and refresh update whichever were given last.
   */
  public void loadDetails(BWidget context, BObject obj, BJobStepDetails stepDetails, BGridPane upperPane, BButtonPane buttons, JobTable.LogModel model) throws Exception
  {
    // Called from doLoadValue this is the same model built in the constructor; another caller's
    // model becomes the one that refresh and event handling write to.
    this.model = model;
    typeLabel = new BLabel();
    startedLabel = new BLabel();
    endedLabel= new BLabel();
    stateLabel = new BLabel();
    
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "JobStepDetailsView.type"), typeLabel);
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "JobStepDetailsView.started"), startedLabel);
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "JobStepDetailsView.ended"), endedLabel);
    LabelUtil.addLabelWidgetPair(upperPane, LexiconText.make("batchJob", "JobStepDetailsView.state"), stateLabel);
             
    typeLabel.setText(stepDetails.getStepDescription());
    startedLabel.setText(stepDetails.getStartTime().toString());
    endedLabel.setText(stepDetails.getEndTime().toString());
    stateLabel.setText(stepDetails.getState().toString());
    // The whole log is read and loaded as one string; a read failure propagates out of
    // loadDetails, after the labels are already set.
    model.load(stepDetails.readLog().toString());
     
    refreshLogCommand = new RefreshLogCommand(this, stepDetails);
    // A completed step cannot produce more log, so refresh starts disabled for it.
    refreshLogCommand.setEnabled(!stepDetails.getState().isComplete());
    buttons.add(refreshLogCommand);
    
    // Events are only wanted while the step can still change its times, state or log.
    if (stepDetails.isMounted() && !stepDetails.getState().isComplete()) 
    {
         registerForComponentEvents(stepDetails, Integer.MAX_VALUE);
    }             
  }

  public void handleComponentEvent(BComponentEvent event) 
  {
    // Events from any other component type are ignored.
    if (event.getSourceComponent() instanceof BJobStepDetails) 
    {
      // only property changes are of interest
      if (event.getId() != BComponentEvent.PROPERTY_CHANGED)
        return;
    
      if (event.getSlot() == BJobStepDetails.startTime)
      {
        startedLabel.setText(event.getValue().toString());
      }
      else if (event.getSlot() == BJobStepDetails.endTime)
      {
        endedLabel.setText(event.getValue().toString());  
      }
      else if (event.getSlot() == BJobStepDetails.state)
      {
        BJobState state = (BJobState)event.getValue();
        // On completion the log is read one last time. If that read throws, the command stays
        // enabled, and the state label is still updated below.
        if (state.isComplete())
        {
          try 
          { 
            model.load(((BJobStepDetails)event.getSourceComponent()).readLog().toString()); 
            refreshLogCommand.setEnabled(false);
          }
          catch (Exception e) { }
        }
        // Runs for every state change, complete or not.
        stateLabel.setText(event.getValue().toString());  
      }
    }
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////
    
  public static class RefreshLogCommand extends Command 
  {
    public RefreshLogCommand(BJobStepDetailsView view, BJobStepDetails details)
    {
      super(view, lex, "JobStepDetailsView.refreshLogCommand");
      this.view = view;
      this.details=details;
    }

    /**
     * Replaces the table's contents with a fresh read of the log; a failure is reported through
     * CommandUtil.error instead of thrown, and null is returned as no artifact.
     */
    public CommandArtifact doInvoke() 
    {
      try
      {
        view.model.load(details.readLog().toString());
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }
    
    private BJobStepDetails details;
    private final BJobStepDetailsView view;
  }
    
  protected static class GoJobCommand extends Command 
  {
    public GoJobCommand(BJobStepDetailsView view, BBatchJob job)
    {
      super(view, lex, "JobStepDetailsView.goJobCommand");
      this.view = view;
      this.job=job;
    }

    public CommandArtifact doInvoke() 
    {
      try
      {
        // Navigates the workbench shell to the enclosing job's nav ord.
        view.getWbShell().hyperlink(job.getNavOrd());
      }
      catch (Exception e)
      {
        CommandUtil.error(this, e);
      }
      return null;
    }
    
    private BBatchJob job;
    private final BJobStepDetailsView view;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  
  private BLabel typeLabel;
  /**
   * These labels are recreated on each loadDetails call; the event handler writes to whichever set
   * was created last.
   */
  private BLabel startedLabel;
  private BLabel endedLabel;
  private BLabel stateLabel;
  
////////////////////////////////////////////////////////////////
// Localization
////////////////////////////////////////////////////////////////
    
  private static final Lexicon lex = Lexicon.make("batchJob");
  
}
