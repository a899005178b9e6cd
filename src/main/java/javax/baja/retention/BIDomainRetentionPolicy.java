package javax.baja.retention;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIDomainRetentionPolicy is a retention policy run over a whole domain.
 */
public interface BIDomainRetentionPolicy
  extends BInterface
{
  Type TYPE = Sys.loadType(BIDomainRetentionPolicy.class);

  /**
   * Run the policy over the retainables of the domain.
   */
  void executePolicy(BIRetentionPolicyDomain domain);

  /**
   * Get the domain types this policy can run over.
   */
  Type[] getApplicableDomainTypes();
}
