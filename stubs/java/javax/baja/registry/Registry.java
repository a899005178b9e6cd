/* Stand-in for the station framework: the type registry built from every module's META-INF/baja declarations. */
package javax.baja.registry;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;

public final class Registry
{
  public static final Registry INSTANCE = new Registry();

  private Registry()
  {
    try
    {
      ClassLoader cl = Registry.class.getClassLoader();
      for (Enumeration e = cl.getResources("META-INF/baja"); e.hasMoreElements();)
      {
        URL url = (URL)e.nextElement();
        // Resources inside jar files are skipped, so only declarations in class path directories
        // are registered, unlike the framework, whose registry also covers the types packaged in
        // module jars.
        if (!"file".equals(url.getProtocol())) continue;
        File[] files = new File(url.toURI()).listFiles();
        if (files == null) continue;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++)
          if (files[i].getName().endsWith(".properties")) read(files[i]);
      }
    }
    catch (Exception e) { throw new RuntimeException("Cannot read declarations", e); }
  }

  private void read(File f) throws Exception
  {
    String module = f.getName().substring(0, f.getName().length() - ".properties".length());
    final Map ordered = new LinkedHashMap();
    Properties p = new Properties()
    {
      public synchronized Object put(Object k, Object v) { ordered.put(k, v); return super.put(k, v); }
    };
    InputStream in = new java.io.FileInputStream(f);
    try { p.load(in); } finally { in.close(); }
    for (Object o : ordered.entrySet())
    {
      Map.Entry e = (Map.Entry)o;
      String key = ((String)e.getKey()).trim();
      String value = ((String)e.getValue()).trim();
      if (key.startsWith("type."))
      {
        TypeInfo t = new TypeInfo(module, key.substring(5), value);
        declared.add(t);
        bySpec.put(t.toString(), t);
        byClass.put(value, t.toString());
      }
      else if (key.startsWith("agent."))
      {
        for (StringTokenizer st = new StringTokenizer(value, ","); st.hasMoreTokens();)
        {
          String target = st.nextToken().trim();
          List l = (List)agents.get(target);
          if (l == null) agents.put(target, l = new ArrayList());
          l.add(module + ":" + key.substring(6));
        }
      }
      else if (key.startsWith("file.")) fileTypes.put(key.substring(5), value);
      else if (key.startsWith("scheme.")) schemes.put(key.substring(7), value);
    }
  }

  /** The declared spec of a class, or null. */
  public static String specOf(String className) { return (String)INSTANCE.byClass.get(className); }

  public synchronized TypeInfo getType(String spec) { return (TypeInfo)bySpec.get(spec); }

  synchronized void loaded(TypeInfo t) { if (!bySpec.containsKey(t.toString())) bySpec.put(t.toString(), t); }

  /** Declared types that are, extend or implement base. */
  public TypeInfo[] getTypes(TypeInfo base) { return types(base, false); }

  /** Declared concrete (not abstract, not interface) types that are, extend or implement base. */
  public TypeInfo[] getConcreteTypes(TypeInfo base) { return types(base, true); }

  private TypeInfo[] types(TypeInfo base, boolean concrete)
  {
    List l = new ArrayList();
    for (int i = 0; i < declared.size(); i++)
    {
      TypeInfo t = (TypeInfo)declared.get(i);
      if (t.is(base) && (!concrete || !t.isAbstract())) l.add(t);
    }
    return (TypeInfo[])l.toArray(new TypeInfo[l.size()]);
  }

  /** Agents on a type: its own first, then its supertypes' and interfaces'. */
  public AgentList getAgents(TypeInfo target)
  {
    LinkedHashSet anc = new LinkedHashSet();
    for (Class c = target.getTypeClass(); c != null; c = c.getSuperclass()) anc.add(c);
    List classes = new ArrayList(anc);
    for (int i = 0; i < classes.size(); i++) interfaces((Class)classes.get(i), anc);
    LinkedHashSet specs = new LinkedHashSet();
    specs.add(target.toString());
    for (Object o : anc)
    {
      String spec = specOf(((Class)o).getName());
      if (spec != null) specs.add(spec);
    }
    List result = new ArrayList();
    LinkedHashSet seen = new LinkedHashSet();
    for (Object o : specs)
    {
      List l = (List)agents.get(o);
      if (l == null) continue;
      for (int i = 0; i < l.size(); i++)
      {
        TypeInfo a = getType((String)l.get(i));
        if (a != null && seen.add(a.toString())) result.add(new AgentInfo(a, target));
      }
    }
    return new AgentList((AgentInfo[])result.toArray(new AgentInfo[result.size()]));
  }

  private static void interfaces(Class c, LinkedHashSet into)
  {
    Class[] is = c.getInterfaces();
    for (int i = 0; i < is.length; i++) if (into.add(is[i])) interfaces(is[i], into);
  }

  /** Type of the file object for a file extension (file.<ext> declarations), or null. */
  public TypeInfo getFileType(String ext)
  {
    String spec = (String)fileTypes.get(ext);
    return spec == null ? null : getType(spec);
  }

  /** Class name of the OrdQuery for a scheme (scheme.<name> declarations), or null. */
  public String getSchemeClass(String scheme) { return (String)schemes.get(scheme); }

  private final List declared = new ArrayList();
  private final Map bySpec = new HashMap();
  private final Map byClass = new HashMap();
  private final Map agents = new HashMap();
  private final Map fileTypes = new HashMap();
  private final Map schemes = new HashMap();
}
