/* Stand-in for the station framework: escapes characters a rule rejects as $xx (or $uxxxx) hex. */
package com.tridium.util;

public abstract class EscUtil
{
  public abstract boolean isStart(int ch);
  public abstract boolean isPart(int ch);

  public String escape(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '$' && (i == 0 ? isStart(c) : isPart(c))) { b.append(c); continue; }
      String h = Integer.toHexString(c);
      if (c < 0x100) b.append('$').append(h.length() < 2 ? "0" + h : h);
      else b.append("$u").append("0000".substring(h.length())).append(h);
    }
    return b.toString();
  }

  public String unescape(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '$') { b.append(c); continue; }
      if (s.charAt(i + 1) == 'u') { b.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
      else { b.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
    }
    return b.toString();
  }

  /** Slot names: a letter first, then letters, digits and '_'. */
  public static final EscUtil slot = new EscUtil()
  {
    public boolean isStart(int ch) { return ch < 0x80 && Character.isLetter(ch); }
    public boolean isPart(int ch) { return ch < 0x80 && (Character.isLetterOrDigit(ch) || ch == '_'); }
  };

  /** Ord text: printable ascii other than '|' and '$'. */
  public static final EscUtil ord = new EscUtil()
  {
    public boolean isStart(int ch) { return isPart(ch); }
    public boolean isPart(int ch) { return ch > 0x20 && ch < 0x7f && ch != '|' && ch != '$'; }
  };
}
