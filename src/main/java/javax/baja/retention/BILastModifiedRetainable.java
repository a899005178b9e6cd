package javax.baja.retention;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BILastModifiedRetainable is a retainable that knows when it was last modified.
 */
public interface BILastModifiedRetainable
  extends BIRetainable
{
  Type TYPE = Sys.loadType(BILastModifiedRetainable.class);

  /**
   * Get the time this retainable was last modified.
   */
  BAbsTime getLastModified();
}
