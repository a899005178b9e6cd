/* Stand-in for the station framework: fonts, sizes and brushes of a kind of widget. */
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BFont;

public class WidgetTheme
{
  public BFont getCellFont() { return font; }

  public double getExpanderWidth() { return 12.0; }

  public BBrush getControlForeground() { return BColor.black.toBrush(); }

  public BBrush getControlShadow() { return BColor.gray.toBrush(); }

  public BBrush getControlHighlight() { return BColor.gray.toBrush(); }

  public BBrush getControlAuxiliary() { return BColor.gray.toBrush(); }

  private final BFont font = BFont.make(12.0);
}
