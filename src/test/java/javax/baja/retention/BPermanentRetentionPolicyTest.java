package javax.baja.retention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class BPermanentRetentionPolicyTest
{
  @Test
  public void stringRoundTrip() throws Exception
  {
    BPermanentRetentionPolicy p = new BPermanentRetentionPolicy();
    assertEquals("", p.encodeToString());
    assertSame(BPermanentRetentionPolicy.DEFAULT, p.decodeFromString(p.encodeToString()));
  }

  @Test
  public void binaryRoundTripWritesNothing() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new BPermanentRetentionPolicy().encode(new DataOutputStream(bytes));
    assertEquals(0, bytes.size());
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertSame(BPermanentRetentionPolicy.DEFAULT, BPermanentRetentionPolicy.DEFAULT.decode(in));
  }
}
