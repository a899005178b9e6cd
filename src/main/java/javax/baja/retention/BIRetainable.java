package javax.baja.retention;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIRetainable is an object that a retention policy may dispose.
 */
public interface BIRetainable
  extends BInterface
{
  Type TYPE = Sys.loadType(BIRetainable.class);

  /**
   * Discard this retainable.
   */
  void dispose();
}
