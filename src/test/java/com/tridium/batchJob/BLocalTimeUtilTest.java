/*
 * Checks that BLocalTimeUtil.DEFAULT decodes a timestamp into the instant it names, keeps the
 * offset written with it as the time's zone, and rejects a timestamp without an offset with
 * IOException.
 */
package com.tridium.batchJob;

import static org.junit.Assert.*;

import java.io.IOException;
import java.time.Instant;

import javax.baja.sys.BAbsTime;
import javax.baja.timezone.BTimeZone;

import org.junit.Test;

public class BLocalTimeUtilTest
{
  @Test
  public void readsStoredTimesWithTheirOwnOffsets()
    throws Exception
  {
    // An offset of +05:30 is 19 800 000 ms, so 10:20:30.456 local time is 04:50:30.456 UTC.
    BAbsTime t = decode("2021-06-15T10:20:30.456+05:30");
    assertEquals(Instant.parse("2021-06-15T04:50:30.456Z").toEpochMilli(), t.getMillis());
    assertEquals("UTC+05:30", t.getTimeZone().getId());
    assertEquals(19800000, t.getTimeZone().getUtcOffset(t.getMillis()));

    // A single fraction digit means 500 ms, and 23:00 at -08:00 is 07:00 UTC on the next day.
    t = decode("2021-12-01T23:00:00.5-08:00");
    assertEquals(Instant.parse("2021-12-02T07:00:00.500Z").toEpochMilli(), t.getMillis());
    assertEquals(-28800000, t.getTimeZone().getUtcOffset(t.getMillis()));

    t = decode("2021-06-15T10:20:30Z");
    assertEquals(Instant.parse("2021-06-15T10:20:30Z").toEpochMilli(), t.getMillis());
    // A trailing "Z" maps to the BTimeZone.UTC instance itself.
    assertSame(BTimeZone.UTC, t.getTimeZone());

    try { decode("2021-06-15T10:20:30"); fail("no offset"); } catch (IOException e) {}
  }

  private static BAbsTime decode(String s)
    throws IOException
  {
    return (BAbsTime)BLocalTimeUtil.DEFAULT.decodeFromString(s);
  }
}
