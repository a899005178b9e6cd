/* Stand-in for the station framework: the state of a job, an ordinal enum value. */
package javax.baja.job;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * In this stub the job state is a plain simple value, unlike the framework, where it is a frozen
 * enum.
 */
public final class BJobState
  extends BSimple
{
  public static final BJobState unknown   = new BJobState(0, "unknown");
  public static final BJobState running   = new BJobState(1, "running");
  public static final BJobState canceling = new BJobState(2, "canceling");
  public static final BJobState canceled  = new BJobState(3, "canceled");
  public static final BJobState success   = new BJobState(4, "success");
  public static final BJobState failed    = new BJobState(5, "failed");

  private static final BJobState[] ALL = { unknown, running, canceling, canceled, success, failed };

  private BJobState(int ordinal, String tag) { this.ordinal = ordinal; this.tag = tag; }

  public int getOrdinal() { return ordinal; }

  public String getTag() { return tag; }

  /** Running and canceling jobs are still executing. */
  public boolean isRunning() { return this == running || this == canceling; }

  /** Canceled, success and failed are final. */
  public boolean isComplete() { return this == canceled || this == success || this == failed; }

  public void encode(DataOutput out) throws IOException { out.writeUTF(tag); }

  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public String encodeToString() { return tag; }

  public BObject decodeFromString(String s) throws IOException
  {
    for (int i = 0; i < ALL.length; i++)
      if (ALL[i].tag.equals(s)) return ALL[i];
    throw new IOException("Invalid job state: " + s);
  }

  private final int ordinal;
  private final String tag;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobState.class);
}
