/* Stand-in for the station framework: the look of the widgets, one plain theme for all. */
package com.tridium.ui.theme;

public class Theme
{
  public static WidgetTheme table() { return plain; }

  public static WidgetTheme tree() { return plain; }

  public static WidgetTheme toggleButton() { return plain; }

  private static final WidgetTheme plain = new WidgetTheme();
}
