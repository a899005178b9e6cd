/*
 * Implements a retention policy under which retainables are kept indefinitely: its per-item
 * executePolicy does nothing, so the inherited domain loop visits each retainable without
 * disposing any. It has no state, so all instances compare equal, and every encode and decode path
 * either writes nothing or hands back the shared DEFAULT instance.
 */
package javax.baja.retention;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BPermanentRetentionPolicy is a retention policy that makes the Retainable
 * instance persistent.
 *
 */
public final class BPermanentRetentionPolicy
        extends BRetentionPolicy
        implements BISimpleRetentionPolicy, BIDomainRetentionPolicy {
    ///////////////////////////////////////////////////////////
    // BISimpleRetentionPolicy
    ///////////////////////////////////////////////////////////

    @Override
    public void executePolicy(BIRetainable retainable) {
        // Do Nothing
    }

    ///////////////////////////////////////////////////////////
    // Object
    ///////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object obj) {
        // Equality is by type alone because the policy holds no fields.
        return obj instanceof BPermanentRetentionPolicy;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps hashCode consistent with equals, since every instance is equal to
        // every other.
        return 0;
    }

    @Override
    public void encode(DataOutput out)
            throws IOException {
        // No state to write
    }

    @Override
    public BObject decode(DataInput in)
            throws IOException {
        // Nothing is read from the stream, matching encode, which writes nothing; the shared
        // instance is returned instead of a new one.
        return DEFAULT;
    }

    @Override
    public String encodeToString()
            throws IOException {
        return "";
    }

    @Override
    public BObject decodeFromString(String s)
            throws IOException {
        // The input string is ignored because there is no state to restore.
        return DEFAULT;
    }

    ///////////////////////////////////////////////////////////
    // Attributes
    ///////////////////////////////////////////////////////////

    /*
     * Shared instance returned when decoding.
     */
  public static final BPermanentRetentionPolicy DEFAULT = new BPermanentRetentionPolicy();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermanentRetentionPolicy.class);
} // End BPermanentRetentionPolicy class
