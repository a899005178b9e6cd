/* Stand-in for the station framework: the tree's input handler. */
package javax.baja.ui.tree;

import javax.baja.ui.event.BMouseEvent;

public class TreeController
{
  public BTree getTree() { return tree; }

  /** Selects only node, or clears the selection for null. */
  public void mouseSelection(TreeNode node, BMouseEvent event)
  {
    tree.getSelection().deselectAll();
    if (node != null) tree.getSelection().select(node);
  }

  /** The select action of a node (a double click) opens or closes it. */
  public void doSelectAction(TreeNode node, double x, double y)
  {
    if (node.getChildCount() > 0) tree.toggleExpanded(node);
  }

  /** No popup menu is shown. */
  public void popup(BMouseEvent event, TreeNode node) {}

  BTree tree;
}
