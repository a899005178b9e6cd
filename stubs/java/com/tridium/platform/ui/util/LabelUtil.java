/* Stand-in for the station framework: adds a label and its widget to a two column grid. */
package com.tridium.platform.ui.util;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.LexiconText;

public class LabelUtil
{
  public static void addLabelWidgetPair(BGridPane grid, LexiconText label, BWidget widget)
  {
    grid.add(null, new BLabel(label.getText()));
    grid.add(null, widget);
  }
}
