/* Stand-in for the station framework: a named log printing to standard error. */
package javax.baja.log;

import java.util.HashMap;
import java.util.Map;

public class Log
{
  public static synchronized Log getLog(String name)
  {
    Log l = (Log)LOGS.get(name);
    if (l == null) LOGS.put(name, l = new Log(name));
    return l;
  }

  private Log(String name) { this.name = name; }

  public void error(String msg) { error(msg, null); }
  public void error(String msg, Throwable e) { print("ERROR", msg, e); }
  public void message(String msg) { message(msg, null); }
  public void message(String msg, Throwable e) { print("MESSAGE", msg, e); }
  public void trace(String msg) { trace(msg, null); }
  /**
   * Trace is always dropped here, unlike the framework, which prints it when tracing is enabled.
   */
  public void trace(String msg, Throwable e) {}

  private void print(String level, String msg, Throwable e)
  {
    System.err.println("[" + name + "] " + level + ": " + msg);
    if (e != null) e.printStackTrace();
  }

  private static final Map LOGS = new HashMap();
  private final String name;
}
