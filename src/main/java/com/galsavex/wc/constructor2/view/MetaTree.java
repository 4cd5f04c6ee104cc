/*
 * Shows the meta-model as a Swing tree and offers selection, insert and delete operations on it.
 * Every node is a DefaultMutableTreeNode whose user object is a MetaTreeObject; when that wrapper
 * holds a String the node is treated as a group of objects, otherwise as a single object. Node
 * inserts and removals go through the tree's model, and after each one the affected node is
 * scrolled into view and selected. Many methods read the current selection path and expect one to
 * exist.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.controller.listeners.MetaTreeListener;
import com.galsavex.wc.constructor2.controller.listeners.MetaTreeWillExpandListener;
import com.galsavex.wc.constructor2.model.tree.MetaTreeModel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.sqleditor.filter.Condition;
import com.galsavex.wc.sqleditor.filter.SqlFilter;

import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nullable;

public class MetaTree extends JTree{

    /**
     * Created during instance initialisation, before the constructor body, so the constructor can
     * fill and install it.
     */
    private MetaTreeModel treeModel = new MetaTreeModel();
    private MetaTreeCellRenderer treeRenderer;
    private MetaTreeListener selectionListener;
    private MetaTreeWillExpandListener willExpandListener;

    public MetaTree( Object rootObject ) {

        treeModel.createTreeModel( rootObject );
        this.setModel( treeModel );

        treeRenderer = new MetaTreeCellRenderer();

        this.setCellRenderer( treeRenderer );
        selectionListener = new MetaTreeListener();
        this.addTreeSelectionListener( selectionListener );
        this.addFocusListener( Kernel.getInstance().getFocusListener() );
        willExpandListener = new MetaTreeWillExpandListener();
        this.addTreeWillExpandListener( willExpandListener );

        // Runs after the listeners are added, so the selection listener sees this first selection
        // of row 0.
        this.setSelectionRow( 0 );
    }

    /**
     * Returns the selected wrapper only for a group node (its object is a String); null with no
     * selection or with an object node selected.
     */
    public MetaTreeObject getSelectedGroupObject(){
        if( this.getSelectionPath() == null )
            return null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();
        MetaTreeObject iObject = (MetaTreeObject)node.getUserObject();
        if( iObject.getObject() instanceof String )
            return iObject;
        else
            return null;

    }

    public MetaTreeObject getSelectedObject(){
        if( this.getSelectionPath() == null )
            return null;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();
        return (MetaTreeObject)node.getUserObject();
    }

    /**
     * For a group only its children are removed, from the last index down, because each removal
     * shifts later children left: with three children it removes index 2, then 1, then 0. The
     * group node itself stays. Selection then moves to the parent, so the node must not be the
     * root.
     */
    public void delNode( DefaultMutableTreeNode node ){
         DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

        if( ( (MetaTreeObject)node.getUserObject() ).getObject() instanceof String ){
            for( int i = node.getChildCount() - 1; i >= 0; i-- )
                treeModel.removeNodeFromParent( (DefaultMutableTreeNode)node.getChildAt( i ) );
        }
        else treeModel.removeNodeFromParent( node );

        TreePath treePath = new TreePath( parent.getPath() );
        this.scrollPathToVisible( treePath );
        this.setSelectionPath( treePath );

    }

    /**
     * Deletes the first child whose wrapped object equals nodObject, by the same group/object rule
     * as delNode(node); later matches stay, and with no match nothing changes, selection included.
     */
    public void delNode( DefaultMutableTreeNode parent, Object nodObject ){
        for( int i = 0; i < parent.getChildCount(); i++ ){
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i );
            // equals is called on each child's object, so every child checked before the match
            // must wrap a non-null object.
            if( ( (MetaTreeObject)node.getUserObject() ).getObject().equals( nodObject ) ){
                if( ( (MetaTreeObject)node.getUserObject() ).getObject() instanceof String ){
                    for( int j = node.getChildCount() - 1; j >= 0; j-- )
                        treeModel.removeNodeFromParent( (DefaultMutableTreeNode)node.getChildAt( j ) );
                }
                else treeModel.removeNodeFromParent( node );
                TreePath treePath = new TreePath( parent.getPath() );
                this.scrollPathToVisible( treePath );
                this.setSelectionPath( treePath );
                return;
            }
        }
    }


    /**
     * Requires a selection. Deleting the root empties the whole tree and passes "select",
     * "tree_group" and a one-element MetaObject array holding null to the change center; any other
     * node follows the delNode rule.
     */
    public void delSelectedNode(){
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();
        if( node.isRoot() ) {
            treeModel.setRoot( null );
            Kernel.getInstance().getChangeCenter().firePropertyChange( "select","tree_group",new MetaObject[1] );
        }
        else {
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
            if( ( (MetaTreeObject) node.getUserObject() ).getObject() instanceof String ) {
                for( int i = node.getChildCount() - 1; i >= 0; i-- )
                    treeModel.removeNodeFromParent( (DefaultMutableTreeNode) node.getChildAt( i ) );
            }
            else
                treeModel.removeNodeFromParent( node );

            TreePath treePath = new TreePath( parent.getPath() );
            this.scrollPathToVisible( treePath );
            this.setSelectionPath( treePath );
        }

    }

    /**
     * Returns the wrapped objects, not the MetaTreeObject wrappers: for a group one per child in
     * child order, empty for an empty group; otherwise a one-element list. Requires a selection.
     */
    public ArrayList getSelectedMetaTreeObjects(){
        ArrayList list = new ArrayList();
        DefaultMutableTreeNode dmtnSelectedNode = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();
        if( ( (MetaTreeObject)dmtnSelectedNode.getUserObject() ).getObject() instanceof String ){
            for( int i = 0; i < dmtnSelectedNode.getChildCount(); i++ )
                list.add( ( (MetaTreeObject)( (DefaultMutableTreeNode)dmtnSelectedNode.getChildAt( i ) ).getUserObject() ).getObject() );
        }
        else list.add( ( (MetaTreeObject)dmtnSelectedNode.getUserObject() ).getObject() );
        return list;
    }

    /**
     * Only a selected group node gives a result: its parent's object when that is a MetaObject.
     * Null with no selection, an object node, a root group, or a parent wrapping something else.
     */
    public MetaObject getParentGroupObject(){
        TreePath treePath = this.getSelectionPath();
        if( treePath == null )
            return null;
        DefaultMutableTreeNode dmtnSelectedNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        if( ( ( MetaTreeObject )dmtnSelectedNode.getUserObject() ).getObject() instanceof String ) {
            if( dmtnSelectedNode.getParent() != null ){
                Object obj = ( ( MetaTreeObject )  ( (DefaultMutableTreeNode)dmtnSelectedNode.getParent() ).getUserObject() ).getObject();
                return ( obj != null && obj instanceof MetaObject ) ? (MetaObject)obj : null;
            }
        }
        return null;
    }

    /**
     * Like getParentGroupObject but reads the group's first child; requires a selection and
     * returns null for an object node, an empty group or a first child that is not a MetaObject.
     */
    public MetaObject getChildGroupObject(){
        DefaultMutableTreeNode dmtnSelectedNode = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();
        if( ( (MetaTreeObject)dmtnSelectedNode.getUserObject() ).getObject() instanceof String ){
            if( dmtnSelectedNode.getChildCount() > 0 ){
                Object obj = ( ( MetaTreeObject )  ( (DefaultMutableTreeNode)dmtnSelectedNode.getChildAt( 0 ) ).getUserObject() ).getObject();
                return ( obj != null && obj instanceof MetaObject ) ? (MetaObject)obj : null;
            }
        }
        return null;
    }

    /**
     * Requires a selection; the new node is added under the selected node.
     */
    public void addMetaObject( MetaObject mo){
        TreePath treePath = this.getSelectionPath();
        DefaultMutableTreeNode dmtnSelectedNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
        addMetaObject( dmtnSelectedNode, mo );
    }

    public void addMetaObject( DefaultMutableTreeNode dmtnSelectedNode, MetaObject mo ){
        // The wrapper's type is the meta-object type plus 64 (63 + 1), so type 5 gives 69; the id
        // is unboxed from getObjectId.
        MetaTreeObject metaTreeObject = new MetaTreeObject( mo, mo.getMetaObjectType() + 63 + 1, mo.getObjectId().intValue() );
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( metaTreeObject );
        // Child nodes are built before the node is inserted into the model; insertion at the child
        // count appends it as the last child.
        MetaTreeModel.createChildNodes( newNode, true );
        treeModel.insertNodeInto (newNode, dmtnSelectedNode, dmtnSelectedNode.getChildCount() );
        TreePath newTreePath = new TreePath( newNode.getPath() );
        this.scrollPathToVisible( newTreePath );
        this.setSelectionPath( newTreePath );
    }

   /**
    * Requires a selection; the id is whatever MetaTreeModel.findModelId derives from the selected
    * node.
    */
   public int getSelectedModelId(){
       return MetaTreeModel.findModelId( (DefaultMutableTreeNode) this.getSelectionPath().getLastPathComponent() );
   }

   /**
    * Searches from node, or from the root when node is null, with a filter holding one equality
    * condition on the object's id, and selects the path the search returns.
    */
   public void selectMetaObject( MetaObject mobj,DefaultMutableTreeNode node ){
       if( node == null )
           node = (DefaultMutableTreeNode)getModel().getRoot();
       SqlFilter sf = new SqlFilter( new DefaultMutableTreeNode(), LocaleResources.getLocale() );
       sf.addCondition( new Condition( mobj, Condition.EQUALITY, new Integer(mobj.getId()), 0, LocaleResources.getLocale() ) );
       this.setSelectionPath( MetaTreeModel.findInTree( node, sf, false, false ) );
   }

   public void resetTree(){
       resetNode( (DefaultMutableTreeNode)getModel().getRoot() );
   }

   /**
    * Clears the full flag on each full node except those whose object type is -1, which keep it;
    * children of both are still visited. A node that is not full is skipped with its whole
    * subtree.
    */
   private void resetNode( DefaultMutableTreeNode dmtnNode ){
       MetaTreeObject mto = (MetaTreeObject)dmtnNode.getUserObject();
       if( mto.isFull() ){
           if( mto.getObjectType() != -1 )
               mto.setFull( false );
           for( int i = 0; i < dmtnNode.getChildCount(); i++ )
               resetNode( (DefaultMutableTreeNode)dmtnNode.getChildAt( i));
       }
   }

    /**
     * Only calls the superclass; overriding it as public widens JTree's protected method so
     * outside code can call it.
     */
    @Override
    public TreePath[] getPathBetweenRows( int i, int j) {
        return super.getPathBetweenRows( i, j );
    }

    /**
     * Depth-first: adds a path only if it is expanded and descends only below expanded paths.
     * Example: root expanded with child A expanded and child B collapsed gives root, root/A, then
     * A's expanded descendants, with nothing from B.
     */
    public void collectExpandedNodes( ArrayList list, TreePath treePath){
        if( this.isExpanded( treePath ) ){
            list.add( treePath );
            DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode)treePath.getLastPathComponent();
            for( int i = 0; i < currentNode.getChildCount(); i++ )
                collectExpandedNodes( list, treePath.pathByAddingChild( (DefaultMutableTreeNode)currentNode.getChildAt( i ) ) );
            }
    }


    /**
     * Walks from the selected node up through its ancestors and returns the first wrapped object
     * that is an instance of the given class or a subtype; null objects are skipped, and null is
     * returned once the root's parent, null, ends the loop. Requires a selection.
     */
    @Nullable
    public <T> T getMetaObjectByType(Class<? extends T> metaObjectClass){
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)this.getSelectionPath().getLastPathComponent();

        while (selectedNode != null){
            MetaTreeObject mto = (MetaTreeObject)selectedNode.getUserObject();
            Object object = mto.getObject();

            if(object != null){
                if(metaObjectClass.isAssignableFrom(object.getClass()))
                    return (T)object;
            }

            selectedNode = (DefaultMutableTreeNode)selectedNode.getParent();
        }

        return null;
    }
}
