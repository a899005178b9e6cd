/* Stand-in for the station framework: the root nodes a tree shows. */
package javax.baja.ui.tree;

public abstract class TreeModel
{
  public abstract int getRootCount();

  public abstract TreeNode getRoot(int index);

  public BTree getTree() { return tree; }

  /** The nodes changed; the tree lays itself out again. */
  public void updateTree()
  {
    if (tree != null) tree.relayout();
  }

  BTree tree;
}
