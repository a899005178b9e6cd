/* Stand-in for the station framework: slot name escaping. */
package javax.baja.naming;

import com.tridium.util.EscUtil;

public class SlotPath
{
  public static String escape(String name) { return EscUtil.slot.escape(name); }
  public static String unescape(String name) { return EscUtil.slot.unescape(name); }
}
