/*
 * Draws each tree row with an icon chosen by the node's object type and by whether it is active or
 * included, and with text colours that depend on focus. One instance paints every row. Each call
 * first lets the default renderer set text and icon, then overrides colours and icon, and returns
 * itself.
 */
package com.galsavex.wc.graphic2.lnavigator;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class LayerTreeCellRenderer extends DefaultTreeCellRenderer
{
    /**
     * Icons are loaded once per renderer from the classpath; each of the three node kinds has an
     * active variant and an off variant.
     */
    protected ImageIcon activeMapIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Aspect.gif"));
    protected ImageIcon activeLayerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Layer.gif"));
    protected ImageIcon activeGroupLayerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GroupLayer.gif"));
    protected ImageIcon passiveMapIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Aspect_off.gif"));
    protected ImageIcon passiveLayerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_Layer_off.gif"));
    protected ImageIcon passiveGroupLayerIcon = new ImageIcon(getClass().getResource("/pictures/metamodel/e_GroupLayer_off.gif"));

    
    public LayerTreeCellRenderer()
    {
        super();
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Colours are reset on every call because the same component paints all rows; the focused
        // row gets white text on the active caption colour.
        if (hasFocus) 
        {
            setForeground(SystemColor.white);
            setBackgroundSelectionColor(SystemColor.activeCaption);
        }
        else 
        {
            setForeground(SystemColor.black);
            setBackgroundSelectionColor(SystemColor.inactiveCaptionBorder);
        }
        
        try
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            Object n = node.getUserObject();
            
            // Only nodes that hold a TreeObject get a custom icon. Type 3 uses the map icons, 1
            // the group icons and 2 the layer icons, and any other type keeps the default icon. An
            // object that is active or included shows the active variant.
            if (n instanceof TreeObject)
            {
                TreeObject treeObject = (TreeObject)n;
                
                switch (treeObject.getObjectType())
                {
                    case 1:
                        if (treeObject.isActive() || treeObject.isInclude())
                            this.setIcon(activeGroupLayerIcon);
                        else
                            this.setIcon(passiveGroupLayerIcon);
                        break;
                    case 2:
                        if (treeObject.isActive() || treeObject.isInclude())
                            this.setIcon(activeLayerIcon);
                        else
                            this.setIcon(passiveLayerIcon);
                        break;
                    case 3:
                        if (treeObject.isActive() || treeObject.isInclude())
                            this.setIcon(activeMapIcon);
                        else
                            this.setIcon(passiveMapIcon);
                        break;
                }
            }
        }
        catch (ClassCastException ce)
        {           
            System.out.println(ce.toString());
        }
        
		return this;
    }
}
