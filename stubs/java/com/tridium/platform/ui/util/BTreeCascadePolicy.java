/* Stand-in for the station framework: whether a tree node's check change cascades to other nodes. */
package com.tridium.platform.ui.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTreeCascadePolicy extends BObject
{
  public static final BTreeCascadePolicy never = new BTreeCascadePolicy(false);
  public static final BTreeCascadePolicy always = new BTreeCascadePolicy(true);

  private BTreeCascadePolicy(boolean cascade) { this.cascade = cascade; }

  /** Whether a change to checked state value cascades. */
  public boolean cascade(boolean value) { return cascade; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTreeCascadePolicy.class);

  private final boolean cascade;
}
