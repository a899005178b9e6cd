/* Stand-in for the station framework: a tree widget holding its model, controller, renderer and selection. */
package javax.baja.ui.tree;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTree extends BWidget
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTree.class);

  public BTree() {}

  public BTree(TreeModel model, TreeController controller)
  {
    setModel(model);
    setController(controller);
  }

  public TreeModel getModel() { return model; }

  public void setModel(TreeModel model)
  {
    this.model = model;
    model.tree = this;
  }

  public TreeController getController() { return controller; }

  public void setController(TreeController controller)
  {
    this.controller = controller;
    controller.tree = this;
  }

  public TreeNodeRenderer getNodeRenderer() { return renderer; }

  public void setNodeRenderer(TreeNodeRenderer renderer) { this.renderer = renderer; }

  public TreeSelection getSelection() { return selection; }

  public void setSelection(TreeSelection selection) { this.selection = selection; }

  public void toggleExpanded(TreeNode node) { node.setExpanded(!node.isExpanded()); }

  /** The node on the row at y, counting the shown nodes (roots, and children of expanded nodes) top down. */
  public TreeNode yToTreeNode(double y)
  {
    int[] row = { (int)Math.floor(y / renderer.getHeight()) };
    for (int i = 0; i < model.getRootCount(); ++i)
    {
      TreeNode n = rowNode(model.getRoot(i), row);
      if (n != null) return n;
    }
    return null;
  }

  private static TreeNode rowNode(TreeNode node, int[] row)
  {
    if (row[0]-- == 0) return node;
    if (node.isExpanded())
      for (int i = 0; i < node.getChildCount(); ++i)
      {
        TreeNode n = rowNode(node.getChild(i), row);
        if (n != null) return n;
      }
    return null;
  }

  private TreeModel model;
  private TreeController controller;
  private TreeNodeRenderer renderer = new TreeNodeRenderer();
  private TreeSelection selection = new TreeSelection();
}
