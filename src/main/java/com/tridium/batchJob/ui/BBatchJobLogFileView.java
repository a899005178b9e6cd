package com.tridium.batchJob.ui;

import com.tridium.batchJob.BBatchJobLogFile;

import javax.baja.agent.AgentFilter;
import javax.baja.batchJob.BBatchJob;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.ViewQuery;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * BBatchJobLogFileView is a view of a batch job log file.
 * It gets the batch job and just loads that in its place.
 */
public class BBatchJobLogFileView extends BWbView
{

  // Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobLogFileView.class);

  /**
   * The log file's job is shown in place of the file, using the job's default editor. The log file
   * is attached to the job before the editor loads the job.
   */
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BBatchJobLogFile jlf = (BBatchJobLogFile)value;
    BBatchJob job = jlf.getJob();
    job.setLogFile(jlf);

    BWbShell shell = BWbShell.getWbShell(this);

    // See if we have a query string as part of our ord
    if (shell!=null)
    {
      // Only the last query of the active ord is checked. Its displayTzId parameter, as written by
      // the list's open command, sets the job's display time zone. A decode or lookup failure
      // keeps the default.
      OrdQuery queries[] = shell.getActiveOrd().parse();
      if (queries[queries.length-1] instanceof ViewQuery)
      {
        ViewQuery viewQuery = (ViewQuery)queries[queries.length-1];
        String displayTzId = viewQuery.getParameter("displayTzId",null);
        if (displayTzId!=null)
        {
          try
          {
            displayTzId = ViewQueryParameter.decode(displayTzId).toString();
            BTimeZone tz = BTimeZone.getTimeZone(displayTzId);
            job.setDisplayTimeZone(tz);
          }
          catch(Exception e)
          {
            // keep the default display time zone
          }
        }
      }
    }

    BWbEditor view = (BWbEditor)job.getAgents().filter(AgentFilter.is(BWbEditor.TYPE)).getDefault().getInstance();

    // The editor becomes this view's content before it is loaded with the job.
    setContent(view);
    view.loadValue(job, cx);
  }

}
