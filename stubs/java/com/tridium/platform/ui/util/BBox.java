/* Stand-in for the station framework: an empty widget of a fixed size, used as a spacer. */
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BBox extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBox.class);

  public BBox(double width, double height)
  {
    this.width = width;
    this.height = height;
  }

  private final double width, height;
}
