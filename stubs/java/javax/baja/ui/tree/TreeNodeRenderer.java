/* Stand-in for the station framework: draws tree nodes (paint code is never called). */
package javax.baja.ui.tree;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.Graphics;

public class TreeNodeRenderer
{
  public double getHeight() { return 20.0; }

  /** Expander, 16 px icon with a gap, then the text. */
  public double getWidth(TreeNode node)
  {
    return Theme.tree().getExpanderWidth() + 20.0 + Theme.tree().getCellFont().width(node.getText());
  }

  public BBrush getForeground(TreeNode node) { return Theme.tree().getControlForeground(); }

  public void paintNode(Graphics g, TreeNode node, double x, double y) {}
}
