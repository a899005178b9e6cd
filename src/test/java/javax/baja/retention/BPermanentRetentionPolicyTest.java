/*
 * Tests that the permanent policy keeps both jobs run from one prototype, and that its string and
 * binary encodings are empty and both decode to the DEFAULT instance.
 */
package javax.baja.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import example.BExamplePrototype;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.StationFixture;

import org.junit.Test;

public class BPermanentRetentionPolicyTest
  extends StationFixture
{
  @Test
  public void keepsEveryJob()
    throws Exception
  {
    boot(true, "ok", "fail1");
    BExamplePrototype p = prototype();
    BBatchJob[] jobs = { run(p, "ok"), run(p, "fail1") };
    // The policy runs against the prototype, and both jobs must still be kept afterwards.
    BPermanentRetentionPolicy.DEFAULT.executePolicy(p);
    assertTrue(kept(jobs[0]));
    assertTrue(kept(jobs[1]));
  }

  @Test
  public void stringRoundTrip() throws Exception
  {
    BPermanentRetentionPolicy p = new BPermanentRetentionPolicy();
    assertEquals("", p.encodeToString());
    // assertSame, not assertEquals: decoding the empty string must give back the DEFAULT instance
    // itself.
    assertSame(BPermanentRetentionPolicy.DEFAULT, p.decodeFromString(p.encodeToString()));
  }

  @Test
  public void binaryRoundTripWritesNothing() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new BPermanentRetentionPolicy().encode(new DataOutputStream(bytes));
    // Nothing is written, so the decode below reads from an empty stream and must still give
    // DEFAULT.
    assertEquals(0, bytes.size());
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertSame(BPermanentRetentionPolicy.DEFAULT, BPermanentRetentionPolicy.DEFAULT.decode(in));
  }
}
