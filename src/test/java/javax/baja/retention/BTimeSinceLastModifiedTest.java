package javax.baja.retention;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.baja.sys.BRelTime;

import org.junit.Test;

public class BTimeSinceLastModifiedTest
{
  @Test
  public void stringRoundTrip() throws Exception
  {
    BTimeSinceLastModified p = new BTimeSinceLastModified(BRelTime.makeHours(3));
    BTimeSinceLastModified back = (BTimeSinceLastModified)BTimeSinceLastModified.DEFAULT.decodeFromString(p.encodeToString());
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
    assertEquals(p, BTimeSinceLastModified.DEFAULT.decode(in));
  }
}
