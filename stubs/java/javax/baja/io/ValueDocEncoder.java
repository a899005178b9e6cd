/* Stand-in for the station framework: writes a value tree as an XML document (type specs, simple values' encodeToString), zipped when asked. */
package javax.baja.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.SlotCursor;

public class ValueDocEncoder
{
  public ValueDocEncoder(OutputStream out) { this.out = out; }

  /**
   * Stored but never read: this encoder writes every property, transient or not, while the
   * library's encoder leaves transient slots out unless this is set.
   */
  public void setEncodeTransients(boolean b) { encodeTransients = b; }
  public void setZipped(boolean b) { zipped = b; }

  public void encodeDocument(BValue value) throws IOException
  {
    OutputStream os = out;
    if (zipped)
    {
      zip = new ZipOutputStream(out);
      zip.putNextEntry(new ZipEntry("file.xml"));
      os = zip;
    }
    w = new OutputStreamWriter(os, "UTF-8");
    w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc>\n");
    encode(null, value, "  ");
    w.write("</doc>\n");
    w.flush();
  }

  /** One element per value: <p n="name" t="module:Type" f="flags" v="text"/>, complex values hold their slots. */
  private void encode(Property prop, BValue v, String indent) throws IOException
  {
    w.write(indent + "<p");
    if (prop != null) w.write(" n=\"" + esc(prop.getName()) + "\"");
    w.write(" t=\"" + esc(v.getType().toString()) + "\"");
    if (prop != null && prop.isDynamic() && prop.getFlags() != 0) w.write(" f=\"" + prop.getFlags() + "\"");
    if (v instanceof BSimple)
    {
      w.write(" v=\"" + esc(((BSimple)v).encodeToString()) + "\"/>\n");
      return;
    }
    w.write(">\n");
    BComplex c = (BComplex)v;
    for (SlotCursor i = c.getProperties(); i.next();)
    {
      Property p = i.property();
      BValue pv = c.get(p);
      if (p.isFrozen() && pv instanceof BSimple && pv.equals(p.getDefaultValue())) continue;
      encode(p, pv, indent + "  ");
    }
    w.write(indent + "</p>\n");
  }

  private static String esc(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      switch (ch)
      {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        default:
          if (ch < 0x20) b.append("&#").append((int)ch).append(';');
          else b.append(ch);
      }
    }
    return b.toString();
  }

  public void close() throws IOException
  {
    if (w != null) w.flush();
    if (zip != null) zip.finish();
    out.flush();
  }

  private OutputStream out;
  private ZipOutputStream zip;
  private Writer w;
  private boolean encodeTransients;
  private boolean zipped;
}
