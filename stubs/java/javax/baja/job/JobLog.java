/* Stand-in for the station framework: a job's list of log items, encoded to and decoded from a string. */
package javax.baja.job;

import java.util.ArrayList;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;

public class JobLog
{
  public JobLog() {}

////////////////////////////////////////////////////////////////
// Items
////////////////////////////////////////////////////////////////

  public synchronized void add(JobLogItem item) { items.add(item); }

  public synchronized int size() { return items.size(); }

  public synchronized JobLogItem getItem(int i) { return (JobLogItem)items.get(i); }

  public synchronized JobLogItem[] getItems() { return (JobLogItem[])items.toArray(new JobLogItem[items.size()]); }

  private void item(int id, String module, String key, String[] args, Throwable ex)
  {
    add(new JobLogItem(id, Clock.time(), module, key, args, JobLogItem.stackTrace(ex)));
  }

////////////////////////////////////////////////////////////////
// Start / end
////////////////////////////////////////////////////////////////

  public void start(String message) { item(JobLogItem.RUNNING, null, message, null, null); }
  public void start(String module, String key, String[] args) { item(JobLogItem.RUNNING, module, key, args, null); }

  public void endSuccess() { end(JobLogItem.SUCCESS, null, null, null, null); }
  public void endSuccess(String message) { end(JobLogItem.SUCCESS, null, message, null, null); }
  public void endSuccess(String module, String key, String[] args) { end(JobLogItem.SUCCESS, module, key, args, null); }

  public void endFailed(Throwable ex) { end(JobLogItem.FAILED, null, null, null, ex); }
  public void endFailed(String message) { end(JobLogItem.FAILED, null, message, null, null); }
  public void endFailed(String message, Throwable ex) { end(JobLogItem.FAILED, null, message, null, ex); }
  public void endFailed(String module, String key, String[] args) { end(JobLogItem.FAILED, module, key, args, null); }
  public void endFailed(String module, String key, String[] args, Throwable ex) { end(JobLogItem.FAILED, module, key, args, ex); }

  public void end(int status, String message, Throwable ex) { end(status, null, message, null, ex); }

  /**
   * Ends the latest started item: it takes the status, the error, and the message when one is
   * given. With no started item open, a new item is added.
   */
  public synchronized void end(int status, String module, String key, String[] args, Throwable ex)
  {
    for (int i = items.size() - 1; i >= 0; i--)
    {
      JobLogItem it = (JobLogItem)items.get(i);
      if (it.id != JobLogItem.RUNNING) continue;
      it.id = status;
      if (key != null) { it.module = module; it.key = key; it.args = args; }
      if (ex != null) it.details = JobLogItem.stackTrace(ex);
      return;
    }
    item(status, module, key, args, ex);
  }

////////////////////////////////////////////////////////////////
// Single items
////////////////////////////////////////////////////////////////

  public void message(String message) { item(JobLogItem.MESSAGE, null, message, null, null); }
  public void message(String module, String key) { item(JobLogItem.MESSAGE, module, key, null, null); }
  public void message(String module, String key, String arg) { item(JobLogItem.MESSAGE, module, key, new String[] { arg }, null); }
  public void message(String module, String key, String[] args) { item(JobLogItem.MESSAGE, module, key, args, null); }

  public void success(String message) { item(JobLogItem.SUCCESS, null, message, null, null); }
  public void success(String module, String key) { item(JobLogItem.SUCCESS, module, key, null, null); }
  public void success(String module, String key, String arg) { item(JobLogItem.SUCCESS, module, key, new String[] { arg }, null); }
  public void success(String module, String key, String[] args) { item(JobLogItem.SUCCESS, module, key, args, null); }

  public void failed(String message) { item(JobLogItem.FAILED, null, message, null, null); }
  public void failed(String message, Throwable ex) { item(JobLogItem.FAILED, null, message, null, ex); }
  public void failed(String module, String key) { item(JobLogItem.FAILED, module, key, null, null); }
  public void failed(String module, String key, Throwable ex) { item(JobLogItem.FAILED, module, key, null, ex); }
  public void failed(String module, String key, String arg) { item(JobLogItem.FAILED, module, key, new String[] { arg }, null); }
  public void failed(String module, String key, String arg, Throwable ex) { item(JobLogItem.FAILED, module, key, new String[] { arg }, ex); }
  public void failed(String module, String key, String[] args) { item(JobLogItem.FAILED, module, key, args, null); }
  public void failed(String module, String key, String[] args, Throwable ex) { item(JobLogItem.FAILED, module, key, args, ex); }

////////////////////////////////////////////////////////////////
// Encoding: one line per item, fields id|millis|module|key|details|args... escaped
////////////////////////////////////////////////////////////////

  public synchronized String encode()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < items.size(); i++)
    {
      JobLogItem it = (JobLogItem)items.get(i);
      s.append(it.id).append('|').append(it.timestamp.getMillis());
      s.append('|').append(esc(it.module)).append('|').append(esc(it.key)).append('|').append(esc(it.details));
      if (it.args != null)
        for (int j = 0; j < it.args.length; j++) s.append('|').append(esc(it.args[j]));
      s.append('\n');
    }
    return s.toString();
  }

  public static JobLog decode(String s)
  {
    JobLog log = new JobLog();
    String[] lines = s.split("\n");
    for (int i = 0; i < lines.length; i++)
    {
      if (lines[i].length() == 0) continue;
      String[] f = lines[i].split("\\|", -1);
      String[] args = null;
      if (f.length > 5)
      {
        args = new String[f.length - 5];
        for (int j = 0; j < args.length; j++) args[j] = unesc(f[5 + j]);
      }
      log.add(new JobLogItem(Integer.parseInt(f[0]), BAbsTime.make(Long.parseLong(f[1])),
        unesc(f[2]), unesc(f[3]), args, unesc(f[4])));
    }
    return log;
  }

  private static String esc(String s)
  {
    if (s == null) return "\\0";
    return s.replace("\\", "\\\\").replace("|", "\\p").replace("\n", "\\n").replace("\r", "\\r");
  }

  private static String unesc(String s)
  {
    if (s.equals("\\0")) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) { b.append(c); continue; }
      char n = s.charAt(++i);
      b.append(n == 'p' ? '|' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
    }
    return b.toString();
  }

  private final ArrayList items = new ArrayList();
}
