/*
 * Checks prototype submission and retention policy checks. Submitting runs a separate job instance
 * and fires an event with that job's handle ord, and getRetainables lists only jobs from the same
 * prototype. beforeStart adds prototype Early with a counting policy. The second test waits for
 * its run count to rise before any job, after one job, and at a short check frequency.
 */
package javax.baja.batchJob;

import static org.junit.Assert.*;

import example.BExamplePrototype;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.job.BJobState;
import javax.baja.retention.BIDomainRetentionPolicy;
import javax.baja.retention.BIRetentionPolicyDomain;
import javax.baja.retention.BRetentionPolicy;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.junit.Test;

public class BBatchJobPrototypeTest
  extends StationFixture
{
  @Test
  public void submitRunsACopyFiresJobCompleteAndListsOnlyItsOwnJobs()
    throws Exception
  {
    boot(true, "a", "b");
    BExamplePrototype p = prototype("a");
    // A second prototype over b, so the listing must leave out its job.
    BExamplePrototype other = new BExamplePrototype(networkOrd(), ids("b"));
    station.add("Other", other);
    List<BValue> fired = new CopyOnWriteArrayList<>();
    p.subscribe(e -> { if (e.getId() == BComponentEvent.TOPIC_FIRED) fired.add(e.getValue()); }, 1);

    BBatchJob job = awaitSummary(p.submit());
    awaitSummary(other.submit());

    // The submitted job is not the prototype's template, which stays in the unknown state.
    assertNotSame(p.getJobPrototype(), job);
    assertEquals(BJobState.unknown, p.getJobPrototype().getJobState());
    assertEquals(BJobState.success, job.getJobState());
    assertEquals(p.getHandleOrd(), job.getPrototypeOrd());
    // Exactly one fired event, carrying the job's handle ord.
    assertEquals(List.of(job.getHandleOrd()), fired);
    Cursor c = p.getRetainables();
    assertTrue(c.next());
    assertSame(job, c.get());
    assertFalse(c.next());
  }

  @Test
  public void checksAtSteadyStateOnCompletionAndAtTheChangedFrequency()
    throws Exception
  {
    boot(true, "a");
    BExamplePrototype p = (BExamplePrototype)station.get("Early");
    BCountingPolicy policy = (BCountingPolicy)p.getRetentionPolicy();
    // One run is expected with no job submitted, a second after a job completes, and at least five
    // once the frequency drops to 20 ms.
    await(policy, 1);
    run(p, "a");
    await(policy, 2);
    p.setRetentionPolicyCheckFrequency(BRelTime.make(20));
    await(policy, 5);
    // Set back to an hour so the policy does not keep running every 20 ms after the checks.
    p.setRetentionPolicyCheckFrequency(BRelTime.HOUR);
  }

  protected void beforeStart()
    throws Exception
  {
    // Adds prototype Early with an empty device list and the counting policy; the second test
    // reads it back by that name.
    BExamplePrototype p = new BExamplePrototype(networkOrd(), ids());
    p.setRetentionPolicy(new BCountingPolicy());
    station.add("Early", p);
  }

  private static void await(BCountingPolicy policy, int runs)
    throws Exception
  {
    // Polls every 25 ms for at most 200 rounds, about five seconds, stopping early once the count
    // is reached; the assertion message shows the count seen.
    for (int n = 0; n < 200 && policy.runs.get() < runs; n++) Thread.sleep(25);
    assertTrue("runs " + policy.runs, policy.runs.get() >= runs);
  }

  /** A domain policy that only counts its runs. */
  public static class BCountingPolicy
    extends BRetentionPolicy
    implements BIDomainRetentionPolicy
  {
    /**
     * Ignores the domain and only counts the call, on an AtomicInteger so the waiting test thread
     * sees it.
     */
    public void executePolicy(BIRetentionPolicyDomain domain) { runs.incrementAndGet(); }

    public void encode(DataOutput out) {}
    /**
     * Carries no data, so decoding returns this same instance.
     */
    public BObject decode(DataInput in) { return this; }
    public String encodeToString() { return ""; }
    public BObject decodeFromString(String s) { return this; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BCountingPolicy.class);

    final AtomicInteger runs = new AtomicInteger();
  }
}
