package javax.baja.retention;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BISimpleRetentionPolicy is a retention policy run over one retainable at a time.
 */
public interface BISimpleRetentionPolicy
  extends BInterface
{
  Type TYPE = Sys.loadType(BISimpleRetentionPolicy.class);

  /**
   * Run the policy over one retainable.
   */
  void executePolicy(BIRetainable retainable);

  /**
   * Get the retainable types this policy can manage.
   */
  Type[] getApplicableRetainableTypes();
}
