/* Stand-in for the station framework: one entry of a job log, its text read from a lexicon. */
package javax.baja.job;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.util.Lexicon;

public class JobLogItem
{
  public static final int MESSAGE  = 0;
  public static final int RUNNING  = 1;
  public static final int CANCELED = 2;
  public static final int SUCCESS  = 3;
  public static final int FAILED   = 4;

  private static final String[] ID_TAGS = { "message", "running", "canceled", "success", "failed" };

  /**
   * With a null module the key is the message text itself, otherwise it is a lexicon key of that
   * module formatted with args.
   */
  public JobLogItem(int id, BAbsTime timestamp, String module, String key, String[] args, String details)
  {
    this.id = id;
    this.timestamp = timestamp;
    this.module = module;
    this.key = key;
    this.args = args;
    this.details = details;
  }

  public int getId() { return id; }

  public String getIdString(Context cx) { return id >= 0 && id < ID_TAGS.length ? ID_TAGS[id] : String.valueOf(id); }

  public BAbsTime getTimestamp() { return timestamp; }

  public String getMessage(Context cx)
  {
    if (key == null) return null;
    if (module == null) return key;
    return (args == null) ? Lexicon.make(module).getText(key) : Lexicon.make(module).getText(key, args);
  }

  public String getDetails(Context cx) { return details; }

  public String toString(Context cx)
  {
    String msg = getMessage(cx);
    if (msg == null) msg = "";
    return (details == null) ? msg : msg + "\n" + details;
  }

  static String stackTrace(Throwable ex)
  {
    if (ex == null) return null;
    StringWriter s = new StringWriter();
    ex.printStackTrace(new PrintWriter(s));
    return s.toString();
  }

  int id;
  BAbsTime timestamp;
  String module;
  String key;
  String[] args;
  String details;
}
