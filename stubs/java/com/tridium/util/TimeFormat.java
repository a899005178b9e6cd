/* Stand-in for the station framework: formats an absolute time in its own zone from timeFormat/show* facets. */
package com.tridium.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;

public class TimeFormat
{
  /** timeFormat uses YYYY/YY, MM, DD, HH, mm, ss; showSeconds=false drops seconds, showMilliseconds adds .SSS after them. */
  public static String format(BAbsTime time, BFacets facets)
  {
    String p = facets.gets("timeFormat", "YYYY-MM-DD HH:mm:ss");
    p = p.replace("YYYY", "yyyy").replace("YY", "yy").replace("DD", "dd");
    if (!facets.getb("showSeconds", true)) p = p.replace(":ss", "").replace("ss", "");
    else if (facets.getb("showMilliseconds", false)) p = p.replace("ss", "ss.SSS");
    SimpleDateFormat f = new SimpleDateFormat(p);
    f.setTimeZone(time.getTimeZone().getJavaTimeZone());
    return f.format(new Date(time.getMillis()));
  }
}
