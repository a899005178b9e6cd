package javax.baja.retention;

import javax.baja.sys.BSimple;
import javax.baja.sys.Cursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRetentionPolicy is an abstract class that all retention policies should extend.
 *
 */
public abstract class BRetentionPolicy extends BSimple {
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return The Java type constant for this instance.
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRetentionPolicy.class);

  /**
   * Return an array of target types that can be managed by this policy.
   * By default all subclasses of BRetentionPolicy should return the
   * BIRetainable type.
   */
  public Type[] getApplicableRetainableTypes() {
    return new Type[] {BIRetainable.TYPE};
  }

  /**
   * Return an array of domain types this policy can be run over.
   */
  public Type[] getApplicableDomainTypes() {
    return new Type[] {BIRetentionPolicyDomain.TYPE};
  }


  /** 
   * Run the retention policy over the domain
   * 
   * @param domain - the object that is considered for retention by the policy
   */
   public void executePolicy(BIRetentionPolicyDomain domain)
   {
      // Only simple policies can run over a whole domain here. Each retainable from the domain
      // cursor goes, in cursor order, to the per-item executePolicy. Any other policy throws
      // UnsupportedOperationException unless a subclass overrides this method.
      if (this instanceof BISimpleRetentionPolicy)
      {
         // Each cursor element is cast to BIRetainable, so a domain yielding anything else throws
         // ClassCastException.
         for (Cursor c = domain.getRetainables(); c.next(); )
            ((BISimpleRetentionPolicy)this).executePolicy((BIRetainable)c.get());
      }
      else throw new UnsupportedOperationException();
   }

} // BRetentionPolicy
