/*
 * Tests BKeepNExecutionsRetentionPolicy on jobs run through an example prototype. It covers which
 * completed jobs the policy disposes by count, both counting every state and counting only
 * successes. It also checks that a still-running job survives both this policy and a
 * time-since-modified policy, and that the policy round-trips in string and binary form. A job
 * counts as kept while both its summary and its log file exist.
 */
package javax.baja.batchJob.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import example.BExamplePrototype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.StationFixture;
import javax.baja.batchJob.driver.BBlockingStep;
import javax.baja.job.BJobState;
import javax.baja.retention.BTimeSinceLastModified;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Cursor;

import org.junit.Test;

public class BKeepNExecutionsRetentionPolicyTest
  extends StationFixture
{
  @Test
  public void keepsTheNewestNCompletedJobsWhateverTheirState()
    throws Exception
  {
    boot(true, "ok", "fail1");
    BExamplePrototype p = prototype();
    // run waits for each job's summary and for its end time to pass, so the three jobs are ordered
    // oldest first.
    BBatchJob[] jobs = { run(p, "ok"), run(p, "fail1"), run(p, "ok") };
    // Keeping 2 of 3 disposes only the oldest, a success, and keeps the failed one, since every
    // state counts.
    new BKeepNExecutionsRetentionPolicy(2, false).executePolicy(p);
    assertFalse(kept(jobs[0]));
    assertTrue(kept(jobs[1]));
    assertTrue(kept(jobs[2]));
  }

  @Test
  public void countingOnlySuccessfulKeepsTheFailuresNewerThanTheNthSuccess()
    throws Exception
  {
    boot(true, "ok", "fail1");
    BExamplePrototype p = prototype();
    // oldest first; newest first this is failed, success, failed, success, failed
    BBatchJob[] jobs = { run(p, "fail1"), run(p, "ok"), run(p, "fail1"), run(p, "ok"), run(p, "fail1") };
    assertEquals(BJobState.failed, jobs[0].getJobState());
    // With N = 2 counting only successes, the second newest success is jobs[1], so it and
    // everything newer are kept and only the older jobs[0] is disposed.
    new BKeepNExecutionsRetentionPolicy(2, true).executePolicy(p);
    assertFalse(kept(jobs[0]));
    for (int i = 1; i < jobs.length; i++) assertTrue("job " + i, kept(jobs[i]));
  }

  @Test
  public void aRunningJobIsNeverDisposed()
    throws Exception
  {
    boot(true, "ok", "wait");
    // Only devices whose names start with "wait" block, so the "ok" run finishes at once.
    BBlockingStep.reset("wait");
    BExamplePrototype p = BBlockingStep.addTo(prototype());
    BBatchJob done = run(p, "ok");
    BBatchJob running = submit(p, "wait");
    try
    {
      assertTrue(BBlockingStep.awaitEntered());
      // a summary of the running job, so that the prototype lists it among its retainables
      service.getJobSummaryManager().write(service.getJobSummaryManager().makeJobSummary(running));
      assertEquals(2, count(p));
      // Keeping none disposes the completed job, but the running one must stay.
      new BKeepNExecutionsRetentionPolicy(0, false).executePolicy(p);
      // its last modified time is its start time, not its (null) end time
      new BTimeSinceLastModified(BRelTime.HOUR).executePolicy(p);
      assertFalse(kept(done));
      assertEquals(BJobState.running, running.getJobState());
      assertEquals(1, count(p));
    }
    finally
    {
      // Lets the blocked device through so the station does not stop with a job still waiting.
      BBlockingStep.gate.release();
      run(p, "ok"); // queued behind it: the running job has ended
    }
  }

  private static int count(BExamplePrototype p)
  {
    int n = 0;
    for (Cursor c = p.getRetainables(); c.next(); ) n++;
    return n;
  }

  @Test
  public void stringRoundTrip() throws Exception
  {
    BKeepNExecutionsRetentionPolicy p = new BKeepNExecutionsRetentionPolicy(5, false);
    // The string form is the count and the flag joined by a comma.
    assertEquals("5,false", p.encodeToString());
    BKeepNExecutionsRetentionPolicy back = (BKeepNExecutionsRetentionPolicy)BKeepNExecutionsRetentionPolicy.DEFAULT.decodeFromString("5,false");
    assertEquals(p, back);
    assertEquals(5, back.getNumberToRetain());
    assertEquals(false, back.getCountOnlySuccessful());
  }

  @Test
  public void binaryRoundTrip() throws Exception
  {
    BKeepNExecutionsRetentionPolicy p = new BKeepNExecutionsRetentionPolicy(3, true);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    p.encode(new DataOutputStream(bytes));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals(p, BKeepNExecutionsRetentionPolicy.DEFAULT.decode(in));
  }
}
