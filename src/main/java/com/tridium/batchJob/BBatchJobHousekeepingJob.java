/*
 * Runs housekeeping on the batch job service's job summary manager as a job, using a static flag
 * checked and set under a shared lock so overlapping runs from any instance return early.
 */
package com.tridium.batchJob;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.job.BSimpleJob;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBatchJobHousekeepingJob runs housekeeping on the batch job
 * service's job summary manager.  Only one run is active at a time.
 */
public class BBatchJobHousekeepingJob
  extends BSimpleJob
{

  
  
//  Type 
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobHousekeepingJob.class);

//  Execution
  
  public void run(Context context)
    throws Exception
  {
    log().message("batchJob", "BatchJobHousekeepingJob.starting");
    synchronized(ACTIVE_MONITOR)
    {
      // An overlapping run returns here without doing housekeeping, though it has already logged
      // its starting message.
      if (active)
      { return; }
      active = true;
    }
    
    // The finally block clears the flag even if the service lookup or housekeeping throws, so
    // later runs are not blocked.
    try
    {
      BBatchJobService batchJobService = (BBatchJobService)Sys.getService(BBatchJobService.TYPE);
      batchJobService.getJobSummaryManager().performHousekeeping();
    }
    finally
    { synchronized(ACTIVE_MONITOR) { active = false; } }
  }
  
  private static final String ACTIVE_MONITOR = "BatchJobHousekeepingJob.active";
  private static boolean active = false;  

}
