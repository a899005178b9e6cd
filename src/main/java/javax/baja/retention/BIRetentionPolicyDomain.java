package javax.baja.retention;

import javax.baja.sys.BInterface;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIRetentionPolicyDomain holds the retainables that a domain retention policy runs over.
 */
public interface BIRetentionPolicyDomain
  extends BInterface
{
  Type TYPE = Sys.loadType(BIRetentionPolicyDomain.class);

  /**
   * Get a cursor of the BIRetainables in this domain.
   */
  Cursor getRetainables();
}
