/* Stand-in for the station framework: reads a ValueDocEncoder document back, making each value through its plugin's type resolver. */
package javax.baja.io;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.zip.ZipInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.baja.file.BIFile;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ValueDocDecoder
{
  public ValueDocDecoder(BogDecoderPlugin plugin) { this.plugin = plugin; }

  public BogDecoderPlugin getPlugin() { return plugin; }

  public BValue decodeDocument() throws Exception
  {
    InputStream in = new BufferedInputStream(plugin.file.getInputStream());
    try
    {
      in.mark(4);
      int b0 = in.read(), b1 = in.read();
      in.reset();
      if (b0 == 'P' && b1 == 'K')
      {
        ZipInputStream z = new ZipInputStream(in);
        z.getNextEntry();
        in = z;
      }
      Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      for (Node n = doc.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof Element) return decode(null, null, (Element)n);
      return null;
    }
    finally { in.close(); }
  }

  private BValue decode(BComplex parent, Property prop, Element e) throws Exception
  {
    String name = e.getAttribute("n");
    String type = e.getAttribute("t");
    BValue v = plugin.resolver.newInstance(this, parent, name, prop, type);
    if (v instanceof BSimple) return (BValue)((BSimple)v).decodeFromString(e.getAttribute("v"));
    BComplex c = (BComplex)v;
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (!(n instanceof Element)) continue;
      Element ce = (Element)n;
      String cn = ce.getAttribute("n");
      Property p = c.getProperty(cn);
      if (p != null && p.isFrozen()) c.set(p, decode(c, p, ce));
      else
      {
        BValue cv = decode(c, null, ce);
        if (c instanceof BComponent)
          ((BComponent)c).add(cn, cv, ce.hasAttribute("f") ? Integer.parseInt(ce.getAttribute("f")) : 0, null, null);
      }
    }
    return c;
  }

  /** Makes the value for each element of a document; simple values are then decoded from their text. */
  public static class BogTypeResolver
  {
    /** A new instance of a complex type, or an instance of a simple type to decode the text with. */
    public BValue newInstance(ValueDocDecoder d, BComplex parent, String slot, Property prop, String type)
    {
      TypeInfo info = Sys.getRegistry().getType(type);
      if (info == null) throw new BajaRuntimeException("Unknown type: " + type);
      return (BValue)info.getInstance();
    }
  }

  /** Reads a document from a file. */
  public static class BogDecoderPlugin
  {
    public BogDecoderPlugin(BIFile file) { this.file = file; }

    public void setTypeResolver(BogTypeResolver resolver) { this.resolver = resolver; }

    BIFile file;
    BogTypeResolver resolver = new BogTypeResolver();
  }

  private BogDecoderPlugin plugin;
}
