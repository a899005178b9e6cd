/* Stand-in for the station framework: a node of a tree model, with its parent and expanded state. */
package javax.baja.ui.tree;

import com.tridium.ui.theme.Theme;

import javax.baja.gx.BImage;

public abstract class TreeNode
{
  public TreeNode(TreeModel model) { this.model = model; }

  public TreeNode(TreeNode parent)
  {
    this.model = parent.getModel();
    this.parent = parent;
  }

  public TreeModel getModel() { return model; }

  public TreeNode getParent() { return parent; }

  public abstract int getChildCount();

  public abstract TreeNode getChild(int index);

  public abstract String getText();

  public abstract BImage getIcon();

  public boolean isExpanded() { return expanded; }

  public void setExpanded(boolean expanded) { this.expanded = expanded; }

  /** Left edge of the node: one expander width per level of depth. */
  public double getX()
  {
    int depth = 0;
    for (TreeNode p = parent; p != null; p = p.parent) ++depth;
    return depth * Theme.tree().getExpanderWidth();
  }

  public boolean inExpander(double x, double y)
  {
    return getChildCount() > 0 && x >= getX() && x < getX() + Theme.tree().getExpanderWidth();
  }

  /** Right of the expander is the node itself. */
  public boolean isSelection(double x, double y) { return x >= getX() + Theme.tree().getExpanderWidth(); }

  private final TreeModel model;
  private TreeNode parent;
  private boolean expanded;
}
