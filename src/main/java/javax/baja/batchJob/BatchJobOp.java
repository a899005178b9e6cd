package javax.baja.batchJob;

import javax.baja.sys.Context;

/**
 * BatchJobOp is the context of one job run; stages and steps keep attributes on it.
 */
public interface BatchJobOp
  extends Context
{
  /**
   * Set an attribute and return its previous value, or null.
   */
  Object setAttribute(Object name, Object value);

  /**
   * Get an attribute, or null.
   */
  Object getAttribute(Object name);

  /**
   * Remove an attribute and return it, or null.
   */
  Object removeAttribute(Object name);

  /**
   * Remove all the attributes.
   */
  void removeAllAttributes();
}
