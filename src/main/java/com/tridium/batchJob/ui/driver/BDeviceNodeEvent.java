/*
 * A widget event that carries check nodes from the device tree. The constructors seed the list
 * with one node or a whole array, addNode appends more, and getNodes copies the list into a new
 * CheckNode array in insertion order.
 */
package com.tridium.batchJob.ui.driver;

import java.util.ArrayList;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;
import javax.baja.ui.tree.TreeNode;

/**
 * Widget event carrying device tree nodes.
 */
public class BDeviceNodeEvent
  extends BWidgetEvent
{
  public Type getType() { return TYPE; }
  public final static Type TYPE = Sys.loadType(BDeviceNodeEvent.class);

  public BDeviceNodeEvent() {}
  /**
   * Passes event id 1 and the source widget to BWidgetEvent.
   */
  public BDeviceNodeEvent(BWidget widget) { super(1, widget); }

  public BDeviceNodeEvent(BWidget widget, BDeviceTree.CheckNode node)
  {
    this(widget);
    nodes.add(node);
  }

  public BDeviceNodeEvent(BWidget widget, BDeviceTree.CheckNode[] value)
  {
    this(widget);
    for (int i=0; i<value.length; i++)
      nodes.add(value[i]);
  }

  /**
   * Add a node
   */
  public void addNode(TreeNode node)
  {
    // Only CheckNode instances belong here, because getNodes copies into a CheckNode array and
    // toArray throws ArrayStoreException for any other type.
    nodes.add(node);

  }

  public BDeviceTree.CheckNode[] getNodes()
  {
    BDeviceTree.CheckNode[] nodeArray = 
        new BDeviceTree.CheckNode[nodes.size()];
    nodes.toArray(nodeArray);
    return nodeArray;
  }

  private ArrayList nodes = new ArrayList();
}
