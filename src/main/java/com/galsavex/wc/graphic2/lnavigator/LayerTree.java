/*
 * Shows the tree of the map, its groups and its layers, and lets the user reorder that tree by
 * dragging with the mouse. The new order is then written back into the map model. The tree is both
 * drag source and drop target. A gesture starts a drag that carries the selected path as text,
 * entering the tree records the selected path, and the drop is only accepted. The actual node move
 * happens in dragDropEnd on the source side, which can rebuild the model through updateLayersModel
 * when the navigator's srazuBox is checked and then sets the navigator's change flag.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientGroupLayerValue;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class LayerTree extends JTree implements DropTargetListener, DragSourceListener, DragGestureListener 
{
    /**
     * Registered in jbInit with this tree as its own listener, so drops on the tree come back to
     * drop() and the other DropTargetListener methods.
     */
    DropTarget dropTarget = null;
    DragSource dragSource = null;
    /**
     * Node being dragged, taken from the selection when a drag enters the tree and read in
     * dragDropEnd to find the node to move.
     */
    TreePath draggedPath;  
    LayerTreeCellRenderer cellRenderer;
    LayerNavigator navigator;
    
    private LayerManager layerManager;
    
    /**
     * A failure during listener or renderer setup is printed and the tree is still constructed,
     * possibly without drag support or custom icons.
     */
    public LayerTree(DefaultMutableTreeNode root, LayerNavigator layerNavigator, LayerManager layerManager) 
    {
        super(root);
        navigator = layerNavigator;
        this.layerManager = layerManager;
        
        try
        {
            jbInit();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception 
    {
        dropTarget = new DropTarget(this, this);
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
        cellRenderer = new LayerTreeCellRenderer();
        this.setCellRenderer(cellRenderer);
        // Swing's own tree drag support is turned off, so drags go only through the move-only
        // gesture recognizer registered above.
        this.setDragEnabled(false);
    }

    public void setRoot(TreeNode root) 
    {
        ((DefaultTreeModel)getModel()).setRoot(root);
    }
    
    /**
     * Rewrites the model beneath parent to match the tree. The parent's child lists are emptied,
     * then refilled in the tree's sibling order, recursing into each group. A map node (type 3)
     * collects only group children into its root group list. A group collects child groups and
     * layers into two separate lists, so order is kept within each kind.
     */
    public void updateLayersModel(DefaultMutableTreeNode parent)
    {
        TreeObject p = (TreeObject)parent.getUserObject();
        MMap map = null;
        ClientGroupLayerValue group = null;
        
        if (p.getObjectType() == 3)
        {
            map = (MMap)p.getObjectValue();
            // The lists are cleared before refilling so that nodes moved elsewhere drop out and
            // nothing is added twice.
            map.getRootGroupLayers().clear();
        }
        else
        {
            group = (ClientGroupLayerValue)p.getObjectValue();
            group.getClientGroupLayers().clear();
            group.getClientLayers().clear();
        }
        
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            DefaultMutableTreeNode n = (DefaultMutableTreeNode)parent.getChildAt(i);
            TreeObject childObject = (TreeObject)n.getUserObject();
            if (childObject.getObjectValue() instanceof ClientGroupLayerValue)
            {
                ClientGroupLayerValue childGroup = (ClientGroupLayerValue)childObject.getObjectValue();
                if (p.getObjectType() == 3)
                    map.getRootGroupLayers().add(childGroup);
                else
                    group.getClientGroupLayers().add(childGroup);
                updateLayersModel(n);
            }
            else
            {
                ClientLayerValue childLayer = (ClientLayerValue)childObject.getObjectValue();
                group.getClientLayers().add(childLayer);
            }
        }
    }
    
    /**
     * Every right-click menu on the tree comes from the navigator; the tree holds no menu of its
     * own.
     */
    public JPopupMenu getComponentPopupMenu() 
    {
        return navigator.getLayerPopupMenu();
    }

    /** DropTargetListener interface method - What we do when drag enters a drop target */    
    public void dragEnter(DropTargetDragEvent dtde) 
    {
        // The selection at this moment is taken as the dragged node; dragGestureRecognized only
        // starts a drag when a selection exists.
        draggedPath = this.getSelectionPath();
        dtde.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    public void dragExit(DropTargetEvent dte) { }
    
    public void dragOver(DropTargetDragEvent dtde) { }
    
    /** What we do when drag is released */    
    public void drop(DropTargetDropEvent dtde) 
    {
        // Only a text payload is accepted, which is what dragGestureRecognized sends; this method
        // moves nothing and just reports success so that dragDropEnd can act.
        Transferable tr = dtde.getTransferable();
        if (tr.isDataFlavorSupported(DataFlavor.stringFlavor)) 
        {
            dtde.acceptDrop(DnDConstants.ACTION_MOVE);
            dtde.getDropTargetContext().dropComplete(true);
        } 
        else 
        {
            dtde.rejectDrop();
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent dtde) 
    {
    }    
    
    //////////////////////////// DragSource methods /////////////////////////    
    
    public void dragGestureRecognized(DragGestureEvent dge) 
    {
        try 
        {
            TreePath path = this.getSelectionPath();
            if (path != null) 
            {
                // The path's text only carries the drag; the node itself is found later through
                // draggedPath.
                StringSelection text = new StringSelection(path.toString());
                dragSource.startDrag(dge, null, text, this);
            } 
            else 
            {
                System.out.println("nothing was selected");
            }            
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    public void dragDropEnd(DragSourceDropEvent dsde) 
    {
        if (dsde.getDropSuccess()) 
        {
            //перемещаем слой
            DefaultTreeModel model = (DefaultTreeModel) this.getModel();
            // Drop coordinates arrive in screen space, so the tree's screen origin is subtracted.
            // For example, a drop at (500, 300) on a tree whose corner is at (420, 200) is looked
            // up at (80, 100).
            Point loc = this.getLocationOnScreen();
            TreePath path = this.getPathForLocation(dsde.getX() - loc.x, dsde.getY() - loc.y);
            DefaultMutableTreeNode n = (DefaultMutableTreeNode) draggedPath.getLastPathComponent();
            
            if (path != null) 
            {                               
                // The dragged node becomes a sibling of the node under the cursor, so it goes into
                // that node's parent, right after it.
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.getLastPathComponent();
                DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) parent.getParent();

                // A drop on the root, which has no parent, is ignored. So is a drop onto the
                // dragged node itself or onto anything inside it, which would detach the subtree.
                if (newNode != null && !n.isNodeDescendant(parent))
                {
                    //слой нельзя поместить непосредственно в карту
                    if ((((TreeObject)newNode.getUserObject()).getObjectType() != 3) ||
                        (((TreeObject)n.getUserObject()).getObjectType() != 2))
                    {
                        // Removing first keeps the index right, because getIndex then gives the
                        // target's position after removal; a target at index 2 puts the node at
                        // index 3.
                        model.removeNodeFromParent(n);
                        model.insertNodeInto(n, newNode, newNode.getIndex(parent) + 1);

                        // With srazuBox checked, the whole model is rebuilt from the root and the
                        // graphic pane is redrawn at once; otherwise only navigator.change is set.
                        if (navigator.srazuBox.isSelected())
                        {
                            updateLayersModel((DefaultMutableTreeNode)getModel().getRoot());
                            Graph.it().getCPane().draw(7);
                            
                        }
                        navigator.change = 1;
                    }
                }
            }
        }
    }
    
    public void dragEnter(DragSourceDragEvent dsde) 
    {
    }
    
    public void dragExit(DragSourceEvent dse) 
    {
    }
    
    public void dragOver(DragSourceDragEvent dsde) 
    {
    }
    
    public void dropActionChanged(DragSourceDragEvent dsde) 
    {
    }
    
}
