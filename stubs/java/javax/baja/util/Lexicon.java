/* Stand-in for the station framework: the texts of a module read from META-INF/baja/<module>.lexicon. */
package javax.baja.util;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import javax.baja.sys.BajaRuntimeException;

public class Lexicon
{
  public static synchronized Lexicon make(String module)
  {
    Lexicon l = (Lexicon)CACHE.get(module);
    if (l == null) CACHE.put(module, l = new Lexicon(module));
    return l;
  }

  private Lexicon(String module)
  {
    this.module = module;
    try
    {
      for (Enumeration e = Lexicon.class.getClassLoader().getResources("META-INF/baja/" + module + ".lexicon"); e.hasMoreElements();)
      {
        InputStream in = ((URL)e.nextElement()).openStream();
        try { props.load(new java.io.InputStreamReader(in, "UTF-8")); } finally { in.close(); }
      }
    }
    catch (java.io.IOException e) { throw new BajaRuntimeException(e); }
  }

  /** The text for key, or null when the lexicon lacks it. */
  public String get(String key) { return props.getProperty(key); }

  /** The text for key, or the key itself when the lexicon lacks it. */
  public String getText(String key) { return props.getProperty(key, key); }

  public String getText(String key, Object[] args) { return MessageFormat.format(getText(key), args); }

  private static final Map CACHE = new HashMap();
  private final String module;
  private final Properties props = new Properties();
}
