package com.tridium.batchJob.ui.driver;

import com.tridium.platform.ui.util.BTreeCascadePolicy;
import com.tridium.ui.theme.Theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.baja.batchJob.driver.BNetworkBatchAgent;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceFolder;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.tree.BTree;
import javax.baja.ui.tree.TreeController;
import javax.baja.ui.tree.TreeModel;
import javax.baja.ui.tree.TreeNode;
import javax.baja.ui.tree.TreeNodeRenderer;
import javax.baja.ui.tree.TreeSelection;

public class BDeviceTree
    extends BTree
{
 
  /**
   * Called once per public setChecked call with every node that changed.
   */
  public void fireNodeChecked(BDeviceNodeEvent ev)
  {
    this.fire(nodeChecked, ev, null);
  }


  public BDeviceTree()
  {
    // Always throws; only the constructor taking a network builds a usable tree.
    throw new UnsupportedOperationException();    
  }
  
  /**
   * Constructor for use when creating at runtime.
   */
  public BDeviceTree(BDeviceNetwork network, Set idsToOmit)
  {
    // The model builds every node, and leases the network and folders, during construction.
    super(new DeviceTreeModel(network, idsToOmit), new DeviceTreeController());
    this.setNodeRenderer(new DeviceTreeNodeRenderer());
    this.setSelection(new TreeSelection());
  }

  /* ------------------------------------------------------------------------
   * BTree Overrides 
   * ------------------------------------------------------------------------ */
    
  public void setModel(TreeModel model)
  {
    // Any model other than a DeviceTreeModel throws ClassCastException here.
    super.setModel((DeviceTreeModel)model);
  }
  
  public DeviceTreeModel getDeviceTreeModel() { return (DeviceTreeModel)getModel(); }

  public void setController(TreeController controller)
  {
    // Any controller other than a DeviceTreeController throws ClassCastException here.
    super.setController((DeviceTreeController)controller);
  }

  public DeviceTreeController getDeviceTreeController() { return (DeviceTreeController)getController(); }
  
  public DeviceTreeNodeRenderer getDeviceTreeNodeRenderer() { return (DeviceTreeNodeRenderer)getNodeRenderer(); }  

  /**
   * Fired with a BDeviceNodeEvent whenever setChecked runs through the four argument overload.
   */
  public static final Topic nodeChecked  = newTopic(0, null);

  ////////////////////////////////////////////////////////////////
  //Class
  ////////////////////////////////////////////////////////////////
  
  public static final Type TYPE = Sys.loadType(BDeviceTree.class);
  
  /**
   * @see javax.baja.sys.BObject#getType()
   */
  public Type getType() { return TYPE; }

  ////////////////////////////////////////////////////////////////
  //Controller
  ////////////////////////////////////////////////////////////////
  
  public static class DeviceTreeController
    extends TreeController
  {
    public void mousePressed(BMouseEvent ev)
    {
      getTree().requestFocus();
      double x = ev.getX();
      double y = ev.getY();
      // Every node in this model is a CheckNode, so the cast holds for any row hit.
      CheckNode node = (CheckNode)getTree().yToTreeNode(y);
      if (node != null)
      {
        // expander
        if (node.inExpander(x, y))
        {
          getTree().toggleExpanded(node);
        }
        
        // checkbox
        else if (node.inCheckBox(x, y))
        {
          // Clicks on a disabled checkbox are ignored.
          if(node.isCheckEnabled())
          {
            // Defaults are descendant always and ancestor never, so a click checks or unchecks the
            // whole subtree but leaves parents alone.
            node.toggleChecked(getCascadeDescendantPolicy(), getCascadeAncestorPolicy());
            getTree().relayout();
          }
        }
        
        // selection
        else if (node.isSelection(x, y))
        {
          mouseSelection(node, ev);
          // A right-button press selects but never runs the double-click action.
          if (!ev.isButton3Down())
          {
            // double click runs the select action
            if (ev.getClickCount() == 2)
              doSelectAction(node, ev.getX(), ev.getY());
          }
        }
        
        // cancel selection
        else
        {
          // Cleared so the popup below gets no node for a click on empty row space.
          node = null;
          mouseSelection(null,ev);
        }
      }
      else mouseSelection(null,ev);

      // popup
      if (ev.isPopupTrigger()) popup(ev, node);
    }
    
    public BTreeCascadePolicy getCascadeAncestorPolicy()
    {
      return cascadeAncestorPolicy;
    }
    
    public void setCascadeAncestorPolicy(BTreeCascadePolicy cascadeAncestorPolicy)
    {
      this.cascadeAncestorPolicy = cascadeAncestorPolicy;
    }
    
    public BTreeCascadePolicy getCascadeDescendantPolicy()
    {
      return cascadeDescendantPolicy;
    }
    
    public void setCascadeDescendantPolicy(BTreeCascadePolicy cascadeDescendantPolicy)
    {
      this.cascadeDescendantPolicy = cascadeDescendantPolicy;
    }
    
    private BTreeCascadePolicy cascadeAncestorPolicy = BTreeCascadePolicy.never;
    private BTreeCascadePolicy cascadeDescendantPolicy = BTreeCascadePolicy.always;
  }
  
  ////////////////////////////////////////////////////////////////
  //Renderer
  ////////////////////////////////////////////////////////////////
  
  public static class DeviceTreeNodeRenderer
    extends TreeNodeRenderer
  {
    /**
     * 10 for the checkbox plus a 2 gap, matching the 12 offset the text is painted at in
     * paintNode.
     */
    public double getWidth(TreeNode node)
    {
      // add space to lay down the checkbox
      return super.getWidth(node) + 10.0 + 2.0;
    }
    
    // Override for gray
    public BBrush getForeground(TreeNode node)
    {
      CheckNode cn = (CheckNode)node;
      return (cn.isCheckEnabled() ?  super.getForeground(cn) :  BColor.gray.toBrush());
    }

    public void paintNode(Graphics g, TreeNode node, double x, double y)
    {
      CheckNode cn = (CheckNode)node;

      double xCheckPos = x;
      // Centers the 10 unit box on the row; with height 20 the box runs from y+5 to y+15.
      double yCheckPos = y + (getHeight()/2) - 5;
      double boxSide   = 10.0;

      // Uses getForeground, so a disabled node's box is gray like its text.
      g.setBrush(getForeground(cn));
      g.strokeRect(xCheckPos, yCheckPos, boxSide, boxSide);

      if (cn.isChecked())
      {
        // The two diagonals draw an X across the box.
        g.strokeLine(xCheckPos, yCheckPos, xCheckPos+boxSide, yCheckPos+boxSide);
        g.strokeLine(xCheckPos, yCheckPos+boxSide, xCheckPos+boxSide, yCheckPos);
      }

      // paint normal text
      super.paintNode(g, node, x+12.0, y);
    }
  }
  
  ////////////////////////////////////////////////////////////////
  //FolderNode
  ////////////////////////////////////////////////////////////////
  
  public static class FolderNode
    extends CheckNode
  {
    public FolderNode(BDeviceFolder folder, DeviceTreeModel model)
    {
      super(model);
      init(folder);
    }     

    public FolderNode(BDeviceFolder folder, FolderNode parent)
    {
      super(parent);
      init(folder);
    }     

    private void init(BDeviceFolder folder)
    {
      this.folder = folder;
      enabledIcon = BImage.make(folder.getIcon());
      disabledIcon = enabledIcon.getDisabledImage();
      childNodes = new ArrayList();
      
      // Leased before reading properties so the folder's child slots are loaded; the whole subtree
      // is built eagerly and recursively here.
      folder.lease(1);
      // Runtime exceptions pass through unchanged; checked exceptions are wrapped so the
      // constructor declares none.
      try
      {
        SlotCursor c = folder.getProperties();
        while(c.next())
        {
          if (c.get() instanceof BDeviceFolder)
          {
            childNodes.add(new FolderNode((BDeviceFolder)c.get(), this));
          }
          else if (c.get() instanceof BDevice)
          {
            BDevice device = (BDevice)c.get();
            // Folders are never omitted, even when every device under them is, so empty folders
            // can appear.
            if(!getDeviceTreeModel().shouldOmitDevice(device))
            {
              childNodes.add(new DeviceNode(device, this));
            }
          }
        }
      }
      catch(RuntimeException e) { throw e; }
      catch(Exception e) { throw new RuntimeException(e); }
      // start out expanded
      setExpanded(true);
    }
    
   
    
    
    public BDeviceFolder getFolder() { return folder; }

    public String getText() { return folder.getDisplayName(null); }

    /**
     * The icon follows the check enabled state, not the checked state.
     */
    public BImage getIcon() { return (checkEnabled ? enabledIcon : disabledIcon); }

    public int getChildCount() { return childNodes.size(); }
  
    public TreeNode getChild(int index) { return (TreeNode)childNodes.get(index); }
    
    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////
    
    private BDeviceFolder folder;
    private ArrayList childNodes;
    private BImage enabledIcon;
    private BImage disabledIcon;
  }
  
  ////////////////////////////////////////////////////////////////
  //DeviceNode
  ////////////////////////////////////////////////////////////////
  
  public static class DeviceNode
    extends CheckNode
  {

    public DeviceNode(BDevice device, DeviceTreeModel model)
    {
      super(model);
      init(device);
    } 

    public DeviceNode(BDevice device, FolderNode parent)
    {
      super(parent);
      init(device);
    } 

    private void init(BDevice device)
    {
      this.device = device;
      // Leased so the device and its status are loaded before icons and text are read.
      device.lease(1);
      enabledIcon = BImage.make(device.getIcon());
      disabledIcon = enabledIcon.getDisabledImage();
    }

    public BDevice getDevice() { return device; }

    /**
     * Status is read on every call, so the text shows the current status at paint time.
     */
    public String getText() { return device.getDisplayName(null) + " " +device.getStatus().toString(); }

    public BImage getIcon() { return (checkEnabled ? enabledIcon : disabledIcon); }

    // Leaf node count is 0
    public int getChildCount() { return 0; }

    // Leaf nodes have no children
    public TreeNode getChild(int index) { return null; }
    
    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////
    
    private BDevice device;
    private BImage enabledIcon;
    private BImage disabledIcon;
  }
  
  ////////////////////////////////////////////////////////////////
  //CheckNode
  ////////////////////////////////////////////////////////////////
  
  /**CheckNode class
   * Checkbox functionality for Nodes.
   * CheckNode adds checkbox functionality to the nodes of a BDeviceTree.
   */
  
  public static abstract class CheckNode
    extends TreeNode
  {

    /**
     * Constructor
     * @param model Pointer to TreeModel that manages the tree that this node belongs to.    
     */
    public CheckNode(DeviceTreeModel model) { super(model); }

    /**
     * Constructor
     * @param parent Pointer to parent of this node.
     */
    public CheckNode(FolderNode parent)
    {
      super(parent);
    }

    public boolean inCheckBox(double x, double y)
    {
      // Only x is tested; the row was already picked from y. The box spans 10 units starting 4
      // past the expander.
      double left  = getX() + Theme.tree().getExpanderWidth() + 4.0;
      double right = left + 10.0;

      return x >= left && x <= right;
    }

    /**
     * Get the TreeModel that manages the tree that this node belongs to.
     * @return The TreeModel for this node.     
     */
    public DeviceTreeModel getDeviceTreeModel() { return (DeviceTreeModel)getModel(); }

    //////////////////////////////////////////////////////////////////////
    // BTreeCheckNode Properties
    //////////////////////////////////////////////////////////////////////    

    /**
     * Query if this node is checked.
     * @return True if the node is checked.
     */    
    public boolean isChecked() { return checked; }

    /**
     * Check or uncheck a node.
     * @param value True to check.
     */    
    public void setChecked(boolean value) { setChecked(value, BTreeCascadePolicy.never, BTreeCascadePolicy.never, false); }

    /**
     * Check or uncheck a node.
     * @param value  True to check.
     * @param descendantPolicy Apply change to descendants.
     * @see BTreeCascadePolicy
     */    
    public void setChecked(boolean value, BTreeCascadePolicy descendantPolicy) { setChecked(value, descendantPolicy, BTreeCascadePolicy.never, false); }

    /**
     * Check or uncheck a node and fire tree.nodeChecked.
     * @param value  True to check.
     * @param descendantPolicy Apply change to descendants.
     * @param ancestorPolicy Apply change to ancestors.
     * @param fireEvent      If true, nodes whose check state is disabled are left unchanged.
     * @see BTreeCascadePolicy
     */    
    public void setChecked(boolean value, BTreeCascadePolicy descendantPolicy, BTreeCascadePolicy ancestorPolicy, boolean fireEvent)
    {
      // One event collects every node changed by the whole cascade and is fired once, even when no
      // node changed.
      BDeviceNodeEvent ev = new BDeviceNodeEvent();
      setChecked(value, descendantPolicy, ancestorPolicy, ev, fireEvent);
      ((DeviceTreeModel)getModel()).fireNodeChecked(ev);
    }
    
    /**
     * Recursive node checking and model modified notification.
     * @param value  True to check.
     * @param descendantPolicy Apply change to descendants.
     * @param ancestorPolicy Apply change to ancestors.
     * @param ev             Collects the nodes whose check state changed.
     * @param fireEvent      If true, nodes whose check state is disabled are left unchanged.
     * @see BTreeCascadePolicy
     */    
    private void setChecked(boolean value, BTreeCascadePolicy descendantPolicy, BTreeCascadePolicy ancestorPolicy, BDeviceNodeEvent ev, boolean fireEvent)
    {
      // The cascade below still runs when this node is unchanged, already in the target state or
      // disabled, so descendants and ancestors are updated even if this node is skipped.
      if ((checked != value) && (isCheckEnabled()||(!fireEvent)))
      {
        checked = value;
        ev.addNode(this);
      }

      // propagate checked state down
      if (descendantPolicy.cascade(value))
      { 
        int size = getChildCount();
        for (int i = 0; i < size; i++)
        {
          if(getChild(i) instanceof CheckNode)
            ((CheckNode)getChild(i)).setChecked(value, BTreeCascadePolicy.always, BTreeCascadePolicy.never, ev, fireEvent);
        }
      }

      // propagate checked state up
      if (ancestorPolicy.cascade(value))
      {
        TreeNode parent = getParent();
        if (parent instanceof CheckNode)
        {
          CheckNode parentCheckNode = (CheckNode)parent;
          // The parent is called with descendant policy never, so the walk up never re-enters
          // sibling subtrees; each ancestor in turn walks up to the top.
          parentCheckNode.setChecked(value, BTreeCascadePolicy.never, BTreeCascadePolicy.always, ev, fireEvent);
        }
      }

      // notify model of modification
      this.getDeviceTreeModel().updateTree();
    }

    /**
     * Query whether the check state of this node can be changed.
     * @return True if the check state can be changed.
     */    
    public boolean isCheckEnabled() { return checkEnabled; }

    /**
     * Enable or disable the check state of a node.
     * False means the node cannot be checked or unchecked.
     * @param checkEnabled True to enable the check state.     
     */    
    public void setCheckEnabled(boolean checkEnabled) { setCheckEnabled(checkEnabled, false); }

    /**
     * Enable or disable the check state of a node.
     * False means the node cannot be checked or unchecked.     
     * @param checkEnabled True to enable the check state.     
     * @param cascade Set check enabled state to all descendants.     
     */    
    public void setCheckEnabled(boolean checkEnabled, boolean cascade)
    {
      // Only the enabled flag changes; the checked state is left as it is.
      this.checkEnabled = checkEnabled;
      if (cascade)
        for (int i=0; i<getChildCount(); i++)
          ((CheckNode)getChild(i)).setCheckEnabled(checkEnabled, true);
    }

    /**
     * Toggle the check state.
     * If the node is checked then it is unchecked.  
     * If unchecked, the node becomes checked.
     */    
    public void toggleChecked() { toggleChecked(BTreeCascadePolicy.never, BTreeCascadePolicy.never); }
    /**
     * Toggle the check state.
     * If the node is checked then it is unchecked.  
     * If unchecked, the node becomes checked. 
     * @param descendantPolicy Apply change to descendants.
     * @see BTreeCascadePolicy     		
     */    
    public void toggleChecked(BTreeCascadePolicy descendantPolicy) { toggleChecked(descendantPolicy, BTreeCascadePolicy.never); }
    /**
     * Toggle the check state.
     * If the node is checked then it is unchecked.  
     * If unchecked, the node becomes checked. 
     * @param descendantPolicy Apply change to descendants.
     * @param ancestorPolicy Apply change to ancestors.
     * @see BTreeCascadePolicy
     */
    public void toggleChecked(BTreeCascadePolicy descendantPolicy, BTreeCascadePolicy ancestorPolicy)
    {
      // fireEvent is true here, so nodes with check disabled are left unchanged during the
      // cascade.
      setChecked(!isChecked(), descendantPolicy, ancestorPolicy, true);
    }
    ////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////
    
    protected boolean checked = false;  
    protected boolean checkEnabled = true;
  }
  
  ////////////////////////////////////////////////////////////////
  //BDeviceTreeModel
  ////////////////////////////////////////////////////////////////
  
  public static class DeviceTreeModel
    extends TreeModel
  {
    public DeviceTreeModel(BDeviceNetwork network, Set idsToOmit)
    {
      // idsToOmit and batchAgent must be set before the loop below, because node constructors call
      // shouldOmitDevice through the model while the tree is built.
      this.idsToOmit = idsToOmit;
      this.roots = new ArrayList();
      batchAgent = BNetworkBatchAgent.get(network, null);

      // Leased so the network's child slots are loaded before the cursor walks them.
      network.lease(1);

      SlotCursor c = network.getProperties();
      while(c.next())
      {
        if (c.get() instanceof BDeviceFolder)
        {
          roots.add(new FolderNode((BDeviceFolder)c.get(), this));
        }
        else if (c.get() instanceof BDevice)
        {
          BDevice device = (BDevice)c.get();
          if(!shouldOmitDevice(device))
          {
            roots.add(new DeviceNode(device, this));
          }
        }
      }
    }
    
    /**
     * Nothing is fired unless the model is attached to a BDeviceTree.
     */
    public void fireNodeChecked(BDeviceNodeEvent ev)
    {
      if (this.getTree() instanceof BDeviceTree)
        ((BDeviceTree)this.getTree()).fireNodeChecked(ev);
    }

    public int getRootCount() { return roots.size(); }
    public Iterator getCheckedDevices()
    {
      return this.getCheckedDevices(true);
    }
    /**
     * With state false this returns unchecked devices instead; folders are never listed, and order
     * is depth first in slot order.
     */
    public Iterator getCheckedDevices(boolean state)
    {
      ArrayList list = new ArrayList();
      for(int i =0; i< roots.size(); i++)
      {
        getCheckedDevices((CheckNode)roots.get(i), state, list);
      }
      return list.iterator();
    }
    
    private void getCheckedDevices(CheckNode node, boolean state, Collection list)
    {
      if(node instanceof DeviceNode)
      {
        if(node.isChecked() == state)
        {
          list.add(((DeviceNode)node).getDevice());
        }
      }
      // DeviceNode reports zero children, so recursion ends at devices.
      for(int i = 0; i < node.getChildCount(); i++)
      {
        getCheckedDevices((CheckNode)node.getChild(i), state, list);    
      }
    }
    
  
    public TreeNode getRoot(int index) { return (TreeNode)roots.get(index); }
    
    /**
     * Get a root node.
     * @param index Zero based index of the root node.
     * @return The root node.
     */
    public CheckNode getCheckNode(int index) { return (CheckNode)getRoot(index); }

    public boolean shouldOmitDevice(BDevice device)
    {
      // A device whose batch id is in idsToOmit gets no node at all, so it can never be checked or
      // returned by getCheckedDevices.
      return idsToOmit.contains(batchAgent.getBatchDeviceId(device));
    }
    
    private ArrayList roots;
    public Set idsToOmit;
    public BNetworkBatchAgent batchAgent;
  }
}
