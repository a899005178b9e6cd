/*
 * Tests check-box cascading in the device tree by simulating mouse presses on check boxes through
 * the tree controller. The network holds a device a, a device omitted, and a folder Floor holding
 * c and d; the tree is given a set holding "omitted", and its model then shows two roots. After
 * each click the test compares the model's checked devices with the node list carried by each
 * fired node event. The events field collects those lists in firing order, so later assertions
 * index it by click count.
 */
package com.tridium.batchJob.ui.driver;

import static org.junit.Assert.*;

import com.tridium.batchJob.ui.driver.BDeviceTree.CheckNode;
import com.tridium.batchJob.ui.driver.BDeviceTree.DeviceNode;
import com.tridium.batchJob.ui.driver.BDeviceTree.DeviceTreeModel;
import com.tridium.batchJob.ui.driver.BDeviceTree.FolderNode;
import com.tridium.platform.ui.util.BTreeCascadePolicy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.baja.batchJob.StationFixture;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BString;
import javax.baja.ui.event.BMouseEvent;

import org.junit.Test;

public class BDeviceTreeTest
  extends StationFixture
{
  BDeviceTree tree;
  /**
   * One entry per fired node event, holding that event's nodes in the order the event gives them.
   */
  final List<List<CheckNode>> events = new ArrayList<List<CheckNode>>();

  /** A click on the check box of the node on this row (rows of 20, expander 12 per level). */
  void clickCheckBox(int row, int depth)
  {
    // Places the press inside the check box from the row and depth, e.g. row 2 at depth 1 gives x
    // = 12 + 12 + 9 = 33 and y = 40 + 10 = 50, the vertical middle of that row.
    tree.getDeviceTreeController().mousePressed(new BMouseEvent(depth * 12.0 + 12.0 + 9.0, row * 20.0 + 10.0, 1));
  }

  /**
   * Drains the iterator into a list so its order can be compared with assertEquals.
   */
  static List<Object> list(Iterator it)
  {
    List<Object> l = new ArrayList<Object>();
    it.forEachRemaining(l::add);
    return l;
  }

  @Test
  public void checksCascadeToFolderDevicesAndBackUp()
    throws Exception
  {
    boot(true, "a", "omitted");
    BDeviceFolder folder = new BDeviceFolder();
    network.add("Floor", folder);
    BDevice c = new BDevice(), d = new BDevice();
    folder.add("c", c);
    folder.add("d", d);
    tree = new BDeviceTree(network, Collections.singleton(BString.make("omitted")));
    tree.subscribe(e -> { if (e.getId() == BComponentEvent.TOPIC_FIRED) events.add(Arrays.asList(((BDeviceNodeEvent)e.getValue()).getNodes())); }, 1);
    DeviceTreeModel model = tree.getDeviceTreeModel();
    assertEquals(2, model.getRootCount());
    FolderNode floor = (FolderNode)model.getRoot(1);
    assertEquals("Floor", floor.getText());
    DeviceNode nodeC = (DeviceNode)floor.getChild(0), nodeD = (DeviceNode)floor.getChild(1);
    assertSame(d, nodeD.getDevice());

    // Row 0 is device a and row 1 is the Floor folder; checking the folder cascades down to c and
    // d, and the event lists the folder before its children.
    clickCheckBox(1, 0);
    assertEquals(Arrays.asList(c, d), list(model.getCheckedDevices()));
    assertEquals(Arrays.asList(floor, nodeC, nodeD), events.get(0));

    // With the ancestor policy set to always, unchecking c also unchecks its parent folder, and
    // the event lists c before the folder.
    tree.getDeviceTreeController().setCascadeAncestorPolicy(BTreeCascadePolicy.always);
    clickCheckBox(2, 1);
    assertFalse(floor.isChecked());
    assertEquals(Arrays.asList(nodeC, floor), events.get(1));
    assertEquals(Arrays.asList(d), list(model.getCheckedDevices()));
    // Passing false gives the unchecked devices instead: a, which was never clicked, and c.
    assertEquals(Arrays.asList(network.get("a"), c), list(model.getCheckedDevices(false)));

    // Once c is disabled, a click on its box fires no event, and re-checking the folder leaves c
    // unchecked. The event holds only the folder, since d was already checked.
    nodeC.setCheckEnabled(false);
    clickCheckBox(2, 1);
    assertEquals("a disabled box ignores clicks", 2, events.size());
    clickCheckBox(1, 0);
    assertTrue(floor.isChecked());
    assertFalse("a cascade passes a disabled node by", nodeC.isChecked());
    assertEquals(Arrays.asList(floor), events.get(2));
  }
}
