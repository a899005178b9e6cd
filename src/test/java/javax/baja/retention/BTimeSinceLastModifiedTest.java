/*
 * Tests that the time-since-last-modified policy measures its period from a job's end time, not
 * its start time, by pairing a quick job with one held open for at least a second, and that string
 * and binary encodings round-trip the period.
 */
package javax.baja.retention;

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
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

import org.junit.Test;

public class BTimeSinceLastModifiedTest
  extends StationFixture
{
  @Test
  public void disposesTheJobsWhoseEndTimePlusThePeriodIsBeforeNow()
    throws Exception
  {
    boot(true, "ok", "wait");
    BBlockingStep.reset("wait");
    // The blocking step holds the "wait" job open until the gate is released, so its end time can
    // be pushed past its start.
    BExamplePrototype p = BBlockingStep.addTo(prototype());
    BBatchJob old = run(p, "ok");
    // a long job: its start time is older than the period, its end time is not
    BBatchJob longRun = submit(p, "wait");
    assertTrue(BBlockingStep.awaitEntered());
    while (BAbsTime.now().getMillis() < longRun.getStartTime().getMillis() + 1000) Thread.sleep(10);
    BBlockingStep.gate.release();
    awaitSummary(longRun);
    // the long job ran 1000 ms or more: its start plus the period is 500 ms before now, its end after
    long period = BAbsTime.now().getMillis() - longRun.getStartTime().getMillis() - 500;
    new BTimeSinceLastModified(BRelTime.make(period)).executePolicy(p);
    assertFalse(kept(old));
    assertTrue(kept(longRun));
  }

  @Test
  public void stringRoundTrip() throws Exception
  {
    BTimeSinceLastModified p = new BTimeSinceLastModified(BRelTime.makeHours(3));
    BTimeSinceLastModified back = (BTimeSinceLastModified)BTimeSinceLastModified.DEFAULT.decodeFromString(p.encodeToString());
    // Equality of whole policies is checked first, then the decoded period itself, in case equals
    // ignores it.
    assertEquals(p, back);
    assertEquals(BRelTime.makeHours(3), back.getRetentionPeriod());
  }

  @Test
  public void binaryRoundTrip() throws Exception
  {
    BTimeSinceLastModified p = new BTimeSinceLastModified(BRelTime.makeHours(30));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    p.encode(new DataOutputStream(bytes));
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    // Thirty hours is used so the binary round trip carries a period longer than a day.
    assertEquals(p, BTimeSinceLastModified.DEFAULT.decode(in));
  }
}
