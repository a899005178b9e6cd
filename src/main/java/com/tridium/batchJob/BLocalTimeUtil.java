package com.tridium.batchJob;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.baja.file.BIFile;
import javax.baja.io.ValueDocDecoder;
import javax.baja.space.BComponentSpace;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * BLocalTimeUtil accounts for daylight savings when local timezone
 * adjustments are made to an absolute time.
 * 
 */
public final class BLocalTimeUtil
  extends BSimple
{

  
  
//  Type 

  public static final BLocalTimeUtil DEFAULT = new BLocalTimeUtil();

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BLocalTimeUtil.class);
  
  /**
   * Change the timezone of an absolute time property, satisfying daylight 
   * savings requirements.
   * 
   * @param component component containing the absolute time
   * @param property property of the absolute time
   * @param timezone new local timezone
   */
  public static void updateAbsTimeZone(BComponent component, Property property, BTimeZone timezone)
  {
    // A null or null-valued zone leaves the property untouched.
    if (timezone == null || timezone.isNull())
    { return; }
    BAbsTime originalTime = (BAbsTime)component.get(property);
    BAbsTime newTime = getAdjustedTimeZone(originalTime, timezone);
    // The property is cleared and the space synced before the adjusted time is set, so the null is
    // pushed as its own change first. Without a BComponentSpace only the two sets happen. A failed
    // sync is printed and does not stop the final set.
    component.set(property, BAbsTime.NULL);
    if (component.getSpace() instanceof BComponentSpace)
    {
      try
      {
        ((BComponentSpace)component.getSpace()).sync();
      }
      catch (Exception e) { e.printStackTrace(); }
    }
    component.set(property, newTime);
  }
  

  /**
   * Decode a bog file, replacing BAbsTime with a local copy that
   * simply returns itself as a decoded type.
   * 
   * @param file file to decode
   * @return decoded object
   */
  public static BValue decodeBogFile(BIFile file)
    throws Exception
  {
    ValueDocDecoder.BogDecoderPlugin plugin = new ValueDocDecoder.BogDecoderPlugin(file);
    // The resolver swaps in this class for BAbsTime slots while decoding.
    plugin.setTypeResolver(TYPE_RESOLVER);
    return new ValueDocDecoder(plugin).decodeDocument();
  }
  
  public static final ValueDocDecoder.BogTypeResolver TYPE_RESOLVER =
    new ValueDocDecoder.BogTypeResolver()
    {
      public BValue newInstance(ValueDocDecoder d, BComplex parent, String slot, Property prop, String type)
      {
        BValue val = super.newInstance(d, parent, slot, prop, type);
        // Only the exact BogDecoderPlugin class qualifies, not subclasses, and other plugins get
        // the normal BAbsTime. The returned DEFAULT then parses the stored text through
        // decodeFromString.
        if (val instanceof BAbsTime && d.getPlugin().getClass() == ValueDocDecoder.BogDecoderPlugin.class)
        { return BLocalTimeUtil.DEFAULT; }
        return val;
      }
    };
  
  /**
   * Get the adjusted time zone for a BAbsTime object, respecting
   * any daylight savings changes.
   * 
   * @param timestamp timestamp to adjust
   * @param timezone timezone to adjust the timestamp time to
   * @return adjusted timestamp
   */
  public static BAbsTime getAdjustedTimeZone(BAbsTime timestamp, BTimeZone timezone)
  {
    
    // Only the zone changes, never the instant. When both zones give the same offset at that
    // instant, the original is returned as is, even if the zones differ.
    if (timezone == null || timezone.isNull() || hasEquivalentUtcOffset(timestamp, timezone))
    { return timestamp; }
    
    
    // The same millis, shown in the new zone.
    return BAbsTime.make(timestamp.getMillis(), timezone);
  }
  
  /**
   * Get the utc offset for a time
   * 
   * @param time local timestamp
   * @return millis offset of local time from UTC 
   */
  public static int getUtcOffset(BAbsTime time)
  { return time.getTimeZone().getUtcOffset(time.getMillis()); }
  
  /**
   * Determine whether an absolute time has an equivalent offset from
   * UTC with respect to a timezone.
   * 
   * @param time timestamp to check
   * @param timeZone timezone to compare against
   * @return true if both offsets from UTC are equal at that time
   */
  public static boolean hasEquivalentUtcOffset(BAbsTime time, BTimeZone timeZone)
  { return getUtcOffset(time) == timeZone.getUtcOffset(time.getMillis()); }
  

//  Codecs

  /**
   * Decode from a binary DataInput.  This always throws UnsupportedOperationException.
   */
  public BObject decode(DataInput in)
    throws IOException
  { throw new UnsupportedOperationException(); }

  /**
   * Decode an object from an ascii string.  We currently support
   * ISO-8601 encoding.
   */
  public BObject decodeFromString(String s)
    throws IOException
  {
    char[] chars = s.toCharArray();
    // Any failure, including reading past the end of a short string, is reported as an IOException
    // naming the input.
    try
    {
      int i = 0;
      // Fields sit at fixed positions: a four-digit year, then two digits each for month, day,
      // hour, minute and second, with the separators checked between them.
      int year  = (chars[i++]-0x30)*1000 + (chars[i++]-0x30)*100   + (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      if (chars[i++] != '-') throw new Exception();
      int month = (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      if (chars[i++] != '-') throw new Exception();
      int day   = (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      if (chars[i++] != 'T') throw new Exception();
      int hour  = (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      if (chars[i++] != ':') throw new Exception();
      int min   = (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      if (chars[i++] != ':') throw new Exception();
      int sec   = (chars[i++]-0x30)*10 + (chars[i++]-0x30)*1;
      int ms    = 0;
      // The first fraction digit is required, up to two more are read, and any further digits are
      // skipped. So .5 gives 500 ms and .1234 gives 123 ms.
      if (chars[i] == '.')
      {
        i++;
        ms  = (chars[i++]-0x30)*100;
        if (0x30 <= chars[i] && chars[i] <= 0x39) ms += (chars[i++]-0x30)*10;
        if (0x30 <= chars[i] && chars[i] <= 0x39) ms += (chars[i++]-0x30)*1;
        while (i < chars.length && 0x30 <= chars[i] && chars[i] <= 0x39) i++;
      }

      int offsetMillis = 0;
      // A Z or a signed offset is required; a string that ends after the seconds fails.
      char plusMinusZ = chars[i++];
      StringBuffer tzbuf = new StringBuffer("UTC");
      if (plusMinusZ == 'Z')
      {
        // no offset, the time is in UTC
      }
      else if (plusMinusZ == '+' || plusMinusZ == '-')
      {
        tzbuf.append(plusMinusZ);
        tzbuf.append(chars[i]);
        int offsetHour = chars[i++]-0x30;

        // The hour offset may have one or two digits, so +5 and +05 both give 5 hours.
        if (i < chars.length && chars[i] != ':')
        {
          tzbuf.append(chars[i]);
          offsetHour = (offsetHour * 10) + (chars[i++]-0x30);
        }

        int offsetMin = 0;
        // Anything after the hour must be a colon and two minute digits, so +0530 is rejected.
        if (i < chars.length)
        {
          if (chars[i++] != ':') throw new Exception();
          tzbuf.append(':');
          tzbuf.append(chars[i]);
          tzbuf.append(chars[i+1]);
          offsetMin = (10 * (chars[i++]-0x30)) + (chars[i++]-0x30);
        }

        // For -05:30: 5*3600000 + 30*60000 = 19800000, negated to -19800000, with the zone named
        // UTC-05:30.
        offsetMillis = offsetHour * (1000*60*60) + offsetMin * (1000*60);
        if (plusMinusZ == '-' ) offsetMillis *= -1;
      }
      else throw new Exception();

      // A zero offset, from Z or +00:00, uses the shared UTC zone.
      BTimeZone timeZone = offsetMillis == 0 ? BTimeZone.UTC :
        BTimeZone.make(tzbuf.toString(), offsetMillis);
      Calendar calendar = new GregorianCalendar(timeZone.getJavaTimeZone());
      // Calendar months start at 0.
      calendar.set(year, month-1, day, hour, min, sec);
      // The six-field set leaves the milliseconds taken from the construction time, so they must
      // be set explicitly.
      calendar.set(Calendar.MILLISECOND, ms);
      long millis = calendar.getTime().getTime();
      return BAbsTime.make(millis, timeZone);
    }
    catch(Exception ex)
    {
      throw new IOException("Invalid BAbsTime: " + s);
    }
  }

  /**
   * Encode this value to a binary DataOutput.  This always throws
   * UnsupportedOperationException.
   */
  public void encode(DataOutput out)
    throws IOException
  { throw new UnsupportedOperationException(); }

  /**
   * Encode this value as an ascii string.  This always throws
   * UnsupportedOperationException.
   */
  public String encodeToString()
    throws IOException
  { throw new UnsupportedOperationException(); }



  /**
   * Equality is by identity, since the private constructor leaves DEFAULT as the only instance.
   */
  public boolean equals(Object other)
  { return this == other; }
  
//  Private 
  
  /** Constructor */
  private BLocalTimeUtil()
  {}
  
  
}
