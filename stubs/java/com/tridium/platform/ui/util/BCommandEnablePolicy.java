/* Stand-in for the station framework: when a bound command is enabled, by the number of selected rows. */
package com.tridium.platform.ui.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BCommandEnablePolicy extends BObject
{
  public static final BCommandEnablePolicy always = new BCommandEnablePolicy(0, Integer.MAX_VALUE);
  public static final BCommandEnablePolicy singleSelection = new BCommandEnablePolicy(1, 1);
  public static final BCommandEnablePolicy anySelection = new BCommandEnablePolicy(1, Integer.MAX_VALUE);

  private BCommandEnablePolicy(int min, int max) { this.min = min; this.max = max; }

  public boolean isEnabled(int selectedCount) { return selectedCount >= min && selectedCount <= max; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCommandEnablePolicy.class);

  private final int min, max;
}
