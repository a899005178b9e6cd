package com.tridium.batchJob.history;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.baja.batchJob.BIBatchJobSummary;
import javax.baja.batchJob.BIJobSummaryManager;
import javax.baja.history.BHistoryCollection;
import javax.baja.sys.BObject;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A summary manager as another module would hand one in: as the old manager it holds its own
 * summaries (held) and records its removal; as the running manager it keeps no histories, holds
 * the summaries it imports and its housekeeping waits at gate.
 */
public class BTestSummaryManager
  extends BHistoryJobSummaryManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTestSummaryManager.class);

  public static final List<BIBatchJobSummary> held = new ArrayList<BIBatchJobSummary>();
  public static boolean removed;
  /** One permit per housekeeping pass begun; each pass waits for a gate permit. */
  public static final Semaphore housekeeping = new Semaphore(0);
  public static final Semaphore gate = new Semaphore(0);

  public static void reset() { held.clear(); removed = false; housekeeping.drainPermits(); gate.drainPermits(); }

  public String batchJobServiceStarted() { return null; }

  public void importSummaries(BIJobSummaryManager fromManager)
    throws Exception
  {
    for (Cursor c = fromManager.getAllJobSummaries(); c.next();) held.add((BIBatchJobSummary)c.get());
  }

  public Cursor getAllJobSummaries()
  {
    return new BHistoryCollection(held.toArray(new BObject[0])).cursor();
  }

  public void removeSummaryManager() { removed = true; }

  public void performHousekeeping()
    throws Exception
  {
    housekeeping.release();
    gate.tryAcquire(10, TimeUnit.SECONDS);
  }
}
