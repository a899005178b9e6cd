/*
 * Implements a retention policy that disposes a last-modified retainable once its retention period
 * has elapsed since its last modification. The inherited domain executePolicy calls the per-item
 * executePolicy for each retainable, and the per-item check casts to BILastModifiedRetainable, so
 * only the type advertised by getApplicableRetainableTypes may be passed. The only state is the
 * retention period, which defaults to seven days and drives equality, hashing and serialization;
 * the binary form is the period's string form written with writeUTF.
 */
package javax.baja.retention;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTimeSinceLastModified is a BRetentionPolicy that discards
 * a BILastModifiedRetainable after a specified time period has elapsed
 * since it was last modified.
 *
 */
public final class BTimeSinceLastModified
        extends BRetentionPolicy
        implements BISimpleRetentionPolicy, BIDomainRetentionPolicy {

    public BTimeSinceLastModified() {
    }

    public BTimeSinceLastModified(BRelTime retentionPeriod) {
        setRetentionPeriod(retentionPeriod);
    }

    @Override
    public Type[] getApplicableRetainableTypes() {
        return new Type[]{BILastModifiedRetainable.TYPE};
    }

    @Override
    public void executePolicy(BIRetainable retainable) {
        // Disposes when the last-modified time plus the period is strictly before now; for
        // example, an item modified at 09:00 with a one-hour period is disposed by any check after
        // 10:00, while at exactly 10:00 it is kept.
        if (((BILastModifiedRetainable) retainable).getLastModified().add(
                getRetentionPeriod()).isBefore(BAbsTime.now())) {
            retainable.dispose();
        }
    }

    ///////////////////////////////////////////////////////////
    // Object overrides
    ///////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof BTimeSinceLastModified) &&
                ((BTimeSinceLastModified) obj).getRetentionPeriod().equals(getRetentionPeriod());
    }

    @Override
    public int hashCode() {
        // Hashes the period alone, matching equals, which compares only the period.
        return retentionPeriod.hashCode();
    }

    @Override
    public void encode(DataOutput out)
            throws IOException {
        out.writeUTF(encodeToString());
    }

    @Override
    public BObject decode(DataInput in)
            throws IOException {
        return decodeFromString(in.readUTF());
    }

    @Override
    public String encodeToString()
            throws IOException {
        return getRetentionPeriod().encodeToString();
    }

    @Override
    public BObject decodeFromString(String s)
            throws IOException {
        // Builds a new instance instead of changing this one, so DEFAULT stays unchanged; both
        // decode and encode go through this string path.
        return new BTimeSinceLastModified((BRelTime) BRelTime.DEFAULT.decodeFromString(s));
    }

////////////////////////////////////////////////////////////////
// retentionPeriod
////////////////////////////////////////////////////////////////

  /**
   * Time after the last modification before the Retainable is discarded.
   */
  private BRelTime retentionPeriod = BRelTime.make(7L * 24L * 60L * 60L * 1000L);

  /**
   * Get the retention period.
   */
  public BRelTime getRetentionPeriod() { return retentionPeriod; }

  /**
   * Set the retention period.
   */
  public void setRetentionPeriod(BRelTime retentionPeriod) { this.retentionPeriod = retentionPeriod; }

    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////
    public static final BTimeSinceLastModified DEFAULT = new BTimeSinceLastModified();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeSinceLastModified.class);
} // BTimeSinceLastModified
