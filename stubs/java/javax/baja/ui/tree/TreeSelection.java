/* Stand-in for the station framework: the selected nodes of a tree. */
package javax.baja.ui.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeSelection
{
  public TreeNode[] getNodes() { return nodes.toArray(new TreeNode[0]); }

  public void select(TreeNode node) { if (!nodes.contains(node)) nodes.add(node); }

  public void deselectAll() { nodes.clear(); }

  private final List<TreeNode> nodes = new ArrayList<>();
}
