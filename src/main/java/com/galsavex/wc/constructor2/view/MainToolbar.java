/*
 * Builds the main toolbar once from a single pack of actions and caches both the toolbar and its
 * action cluster in static fields. getToolbar first obtains the cluster from getActionCluster,
 * constructs the toolbar from it, then attaches the status hint listener to each component the
 * toolbar holds. removeInstance clears both caches so the next call rebuilds them.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JToolBar;

public class MainToolbar extends CustomToolBar {

    private static MainToolbar toolbar = null;
    private static ActionPackCluster cluster = null;

    /**
     * Clears both caches together; clearing only the toolbar would rebuild it from the old
     * cluster.
     */
    public static void removeInstance(){
        toolbar = null;
        cluster = null;
    }

    /**
     * The hint listener comes from the Kernel singleton, not from the argument. Only components
     * present right after construction receive it.
     */
    public static MainToolbar getToolbar( Kernel kernel ){
        if( toolbar == null ){
            ActionPackCluster apCluster = getActionCluster(kernel);

            toolbar = new MainToolbar( apCluster, "MainToolBar", JToolBar.HORIZONTAL );

            HintListener hl = Kernel.getInstance().getStatusHintListener();
            for( int i = 0; i < toolbar.getComponentCount(); i++ ) {
                toolbar.getComponent(i).addMouseListener( hl );
            }
        }
        return toolbar;
    }

    /**
     * The list order is the order handed to the pack. Most entries come from the same controller
     * getters the main menu uses; the filter action appears only here.
     */
    public static ActionPackCluster getActionCluster( Kernel kernel ){
        if( cluster == null ){
            ArrayList list = new ArrayList();

            list.add( kernel.getActionController().getCreateMetaObjectAction() );
            list.add( kernel.getActionController().getDeleteMetaObjectAction() );
            list.add( kernel.getActionController().getAttachObjectsAction() );

            list.add( kernel.getActionController().getUndoAction() );
            list.add( kernel.getActionController().getRedoAction() );
            list.add( kernel.getActionController().getCutAction() );
            list.add( kernel.getActionController().getCopyAction() );
            list.add( kernel.getActionController().getPasteAction() );

            list.add( kernel.getActionController().getSetFilterAction() );
            list.add( kernel.getActionController().getReportEditorAction() );

            list.add( kernel.getActionController().getFindAction() );
            list.add( kernel.getActionController().getRefreshAction() );

            if( System.getProperty("galsavex") != null )
                list.add( kernel.getActionController().getConvertMetaDataAction() );

            list.add( kernel.getActionController().getSecurityAdminAction() );
            list.add( kernel.getActionController().getEditSQLAction() );
            list.add( kernel.getActionController().getBankParamAction() );
            list.add( kernel.getActionController().getExitActon() );
            
             // The list holds 16 actions without the galsavex property and 17 with it. So index 16
             // lies inside the list, on the exit action, only when the property is set. Adding or
             // removing an action before the end changes which action this index reaches.
             int[] actionIndexes = { 16 };
             // The list is copied into an AbstractAction array, which is accepted as an Action
             // array because Java arrays are covariant.
             ActionPack pack = new ActionPack( (Action[])list.toArray( new AbstractAction[ list.size() ] ), false, "Main", actionIndexes, "MainPack" );
             cluster =  new ActionPackCluster( "MainCluster", (Object[][]) null, new ActionPack[]{ pack } );
        }

        return cluster;
    }

    /**
     * Private, so getToolbar is the only way to obtain an instance.
     */
    private MainToolbar( ActionPackCluster cluster, String name, int orientation ) {
        super( cluster, name, orientation );
    }
}
