package com.tridium.batchJob.ui;

import com.tridium.util.EscUtil;

import java.io.IOException;

import javax.baja.io.BIEncodable;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;

/**
 * This class provides for encoding and decoding of view query parameters
 * used to pass a BIEncodable to a dynamic view component.  The separator
 * used between the BIEncodable type spec and the escaped encoded string
 * is the colon character; since the type spec itself contains a colon,
 * decoding splits at the second colon.
 */
public class ViewQueryParameter
{
  public static BObject decode(String s)
    throws IOException
  {
    // The type spec itself holds a colon, so the split is at the second colon. Example: "a:B:xyz"
    // gives type "a:B" and payload "xyz". Fewer than two colons, or a leading colon, throws
    // IOException.
    int n = s.indexOf(':');
    if (n < 1) throw new IOException("Invalid View Query Parameter Format");
    int m = s.indexOf(':', n + 1);
    if (m < 1) throw new IOException("Invalid View Query Parameter Format");
    BIEncodable out = (BIEncodable) Sys.getType(s.substring(0, m)).getInstance();
    s = escaper.unescape(s.substring(m + 1));
    return out.decodeFromString(s);
  }

  public static String encode(BIEncodable object)
    throws IOException
  {
    String typeSpec = object.getType().getTypeInfo().toString();
    String encoded = escaper.escape(object.encodeToString());
    // Yields "typeSpec:escapedPayload". Colons inside the payload are safe because decode splits
    // only at the second colon.
    return typeSpec + ":" + encoded;
  }

/////////////////////////////////////////////////////////
// Attributes
/////////////////////////////////////////////////////////

  private static final EscUtil escaper = new EscUtil()
  {
    // Beyond the ordinary rules, these five characters are never accepted as plain, so the escaper
    // encodes them.
    public boolean isStart(int c)
    {
      return EscUtil.ord.isStart(c)
        && c != ';' && c != '%' && c != '=' && c != ',' && c != '?';
    }

    public boolean isPart(int c)
    {
      return EscUtil.ord.isPart(c)
        && c != ';' && c != '%' && c != '=' && c != ',' && c != '?';
    }
  };
}
