package javax.baja.batchJob.retention;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class BKeepNExecutionsRetentionPolicyTest
{
  @Test
  public void stringRoundTrip() throws Exception
  {
    BKeepNExecutionsRetentionPolicy p = new BKeepNExecutionsRetentionPolicy(5, false);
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
