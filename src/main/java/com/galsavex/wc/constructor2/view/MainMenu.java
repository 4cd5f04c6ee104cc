/*
 * Builds the application's main menu bar once and keeps it and its menus in static fields, so
 * later calls return the same objects. getMainMenu asks getMenuList for the eight top-level menus
 * and adds them to a new bar in list order. getMenuList creates each item from an action supplied
 * by the kernel's action controller and attaches the kernel's status hint listener to it.
 * removeInstance drops both cached values, and only the next call after it builds fresh menus from
 * the kernel it is given.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.swing.HintListener;
import com.galsavex.wc.swing.WindowMenuBuilder;

import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Has the default public constructor, so an empty bar can be made directly; the populated bar
 * comes only from getMainMenu.
 */
public class MainMenu extends JMenuBar {

    /**
     * The cached bar; null until the first getMainMenu call and again after removeInstance.
     */
    private static MainMenu menu = null;
    /**
     * The cached raw list of top-level JMenu objects; the bar holds these same menu objects, not
     * copies.
     */
    private static ArrayList menuList = null;


    /**
     * Clears both caches together, so bar and list are rebuilt as a pair; clearing only the bar
     * would fill a new bar from the old menus. Nothing already on screen is removed by this call.
     */
    public static void removeInstance(){
        menu = null;
        menuList = null;
    }

    /**
     * The kernel is read only when the bar is first built; later calls return the cached bar and
     * ignore the argument, even if a different kernel is passed.
     */
    public static MainMenu getMainMenu( Kernel kernel ){
        if( menu == null ){
            menu = new MainMenu();
            // Reuses the cached list if getMenuList already ran. A Swing component has one parent,
            // so adding these menus to another container would take them out of this bar.
            ArrayList list = getMenuList(kernel);
            // List order fixes the left-to-right order on the bar: file, view, edit, operation,
            // tools, object types, window, help.
            for( int i = 0; i < list.size(); i++ ){
                menu.add( (JMenu)list.get(i) );
            }
        }
        return menu;
    }

    /**
     * Builds the list on the first call and returns the cached one afterwards. Each item is built
     * from an Action, so its label, icon and enabled state follow that action; enabling or
     * disabling an action in the controller changes the item too. Building also hands a new
     * window-menu builder to the kernel.
     */
    public static ArrayList getMenuList( Kernel kernel ){

        // The field is assigned before it is filled; if building throws part way, later calls
        // return the partial list without rebuilding.
        if( menuList == null ) {

            menuList = new ArrayList();

            // One listener instance is shared by every item in all menus and receives their mouse
            // events.
            HintListener hintListener = kernel.getStatusHintListener();

            JMenu fileMenu = new JMenu( LocaleResources.getString( "menu.file" ) );

            // File items are created in one order and added below in another; the add calls decide
            // what the user sees.
            JMenuItem saveAllItem = new JMenuItem( kernel.getActionController().getSaveAllMMAction() );
            saveAllItem.addMouseListener(hintListener);
            JMenuItem saveDataItem = new JMenuItem( kernel.getActionController().getSaveDataMMAction() );
            saveDataItem.addMouseListener(hintListener);
            JMenuItem saveRightsItem = new JMenuItem( kernel.getActionController().getSaveRightsMMAction() );
            saveRightsItem.addMouseListener(hintListener);
            JMenuItem saveRightsDataItem = new JMenuItem( kernel.getActionController().getSaveRightsDataMMAction() );
            saveRightsDataItem.addMouseListener(hintListener);
            JMenuItem saveUsersItem = new JMenuItem( kernel.getActionController().getSaveUsersAction() );
            saveUsersItem.addMouseListener(hintListener);
            JMenuItem loadAllItem = new JMenuItem( kernel.getActionController().getLoadAllMMAction() );
            loadAllItem.addMouseListener(hintListener);
            JMenuItem loadRightsDataItem = new JMenuItem( kernel.getActionController().getLoadRightsDataMMAction() );
            loadRightsDataItem.addMouseListener(hintListener);
            JMenuItem loadRightsItem = new JMenuItem( kernel.getActionController().getLoadRightsMMAction() );
            loadRightsItem.addMouseListener(hintListener);
            JMenuItem exitItem = new JMenuItem( kernel.getActionController().getExitActon() );
            exitItem.addMouseListener(hintListener);
            JMenuItem reConnectItem = new JMenuItem( kernel.getActionController().getReConnectAction() );
            reConnectItem.addMouseListener(hintListener);
            JMenuItem changePasswordItem = new JMenuItem( kernel.getActionController().getChangePasswordAction() );
            changePasswordItem.addMouseListener(hintListener);

            // Display order: five save items, three load items, a separator, the password item,
            // another separator, then reconnect and exit.
            fileMenu.add( saveAllItem );
            fileMenu.add( saveDataItem );
            fileMenu.add( saveRightsItem );
            fileMenu.add( saveRightsDataItem );
            fileMenu.add( saveUsersItem );
            fileMenu.add( loadAllItem );
            fileMenu.add( loadRightsDataItem );
            fileMenu.add( loadRightsItem );
            fileMenu.addSeparator();
            fileMenu.add( changePasswordItem );            
            fileMenu.addSeparator();
            fileMenu.add( reConnectItem );
            fileMenu.add( exitItem );

            JMenu viewMenu = new JMenu( LocaleResources.getString( "menu.view" ) );

            JMenuItem refreshItem = new JMenuItem( kernel.getActionController().getRefreshAction() );
            refreshItem.addMouseListener(hintListener);
            JMenuItem findItem = new JMenuItem( kernel.getActionController().getFindAction() );
            findItem.addMouseListener(hintListener);
            JMenuItem findNextItem = new JMenuItem( kernel.getActionController().getFindNextAction() );
            findNextItem.addMouseListener(hintListener);

            viewMenu.add( refreshItem );
            viewMenu.add( findItem );            
            viewMenu.add( findNextItem );

            // As in the file menu, creation order differs from display order here.
            JMenu editMenu = new JMenu( LocaleResources.getString( "menu.edit" ) );

            JMenuItem createMObjectItem = new JMenuItem( kernel.getActionController().getCreateMetaObjectAction() );
            createMObjectItem.addMouseListener( hintListener );
            JMenuItem deleteMObjectItem = new JMenuItem( kernel.getActionController().getDeleteMetaObjectAction() );
            deleteMObjectItem.addMouseListener( hintListener );
            JMenuItem attachObjectsItem = new JMenuItem( kernel.getActionController().getAttachObjectsAction() );
            attachObjectsItem.addMouseListener( hintListener );
            JMenuItem reportEditorItem = new JMenuItem(kernel.getActionController().getReportEditorAction());
            reportEditorItem.addMouseListener( hintListener );
            JMenuItem undoItem = new JMenuItem(kernel.getActionController().getUndoAction());
            undoItem.addMouseListener( hintListener );
            JMenuItem redoItem = new JMenuItem(kernel.getActionController().getRedoAction());
            redoItem.addMouseListener( hintListener );
            JMenuItem cutItem = new JMenuItem(kernel.getActionController().getCutAction());
            cutItem.addMouseListener( hintListener );
            JMenuItem copyItem = new JMenuItem(kernel.getActionController().getCopyAction());
            copyItem.addMouseListener( hintListener );
            JMenuItem pasteItem = new JMenuItem(kernel.getActionController().getPasteAction());
            pasteItem.addMouseListener( hintListener );
            JMenuItem editSQLItem = new JMenuItem( kernel.getActionController().getEditSQLAction() );
            editSQLItem.addMouseListener( hintListener );
            JMenuItem bankParamItem = new JMenuItem( kernel.getActionController().getBankParamAction() );
            bankParamItem.addMouseListener( hintListener );

            // Undo, redo and the three clipboard items come before the meta-object, report, SQL
            // and parameter items, with no separators.
            editMenu.add( undoItem );
            editMenu.add( redoItem );
            editMenu.add( cutItem );
            editMenu.add( copyItem );
            editMenu.add( pasteItem );
            editMenu.add( createMObjectItem );
            editMenu.add( deleteMObjectItem );
            editMenu.add( attachObjectsItem );
            editMenu.add( reportEditorItem );
            editMenu.add( editSQLItem );
            editMenu.add( bankParamItem );            

            // The operation menu is filled as each item is created, so the order of the blocks
            // below is the display order: seven items without the system property, eight with it.
            JMenu operationMenu = new JMenu( LocaleResources.getString( "menu.operation" ) );

            // The convert item exists only when the galsavex system property is set, whatever its
            // value. The toolbar applies the same test.
            if( System.getProperty("galsavex") != null ) {
                JMenuItem galsaVexConvertItem = new JMenuItem( kernel.getActionController().getConvertMetaDataAction() );
                galsaVexConvertItem.addMouseListener(hintListener);
                operationMenu.add( galsaVexConvertItem );
            }

            JMenuItem cReportsItem = new JMenuItem( kernel.getActionController().getCorrectReportsActon() );
            cReportsItem.addMouseListener(hintListener);
            operationMenu.add( cReportsItem );

            JMenuItem createBankStructureItem = new JMenuItem( kernel.getActionController().getCreateBankStructureActon() );
            createBankStructureItem.addMouseListener(hintListener);
            operationMenu.add( createBankStructureItem );

            JMenuItem checkBankStructureItem = new JMenuItem( kernel.getActionController().getCheckBankStructureActon() );
            checkBankStructureItem.addMouseListener(hintListener);
            operationMenu.add( checkBankStructureItem );

            JMenuItem correctBankStructurePrivilegesItem = new JMenuItem( kernel.getActionController().getCorrectBankStructurePrivilegesAction() );
            correctBankStructurePrivilegesItem.addMouseListener(hintListener);
            operationMenu.add( correctBankStructurePrivilegesItem );

            JMenuItem correctBankStructureItem = new JMenuItem( kernel.getActionController().getCorrectBankStructureActon() );
            correctBankStructureItem.addMouseListener(hintListener);
            operationMenu.add( correctBankStructureItem );

            JMenuItem checkAndCorrectBankStructure = new JMenuItem( kernel.getActionController().getCheckCorrectBankStructureActon() );
            checkAndCorrectBankStructure.addMouseListener(hintListener);
            operationMenu.add( checkAndCorrectBankStructure );

            JMenuItem createWebLightForms = new JMenuItem( kernel.getActionController().getCreateWebLightFormsActon() );
            createWebLightForms.addMouseListener(hintListener);
            operationMenu.add( createWebLightForms );
            
            // Tools menu: six items, each added right after it is made.
            JMenu toolsMenu = new JMenu( LocaleResources.getString( "menu.tools" ) );

            JMenuItem administratorItem = new JMenuItem( kernel.getActionController().getSecurityAdminAction() );
            administratorItem.addMouseListener( hintListener );

            toolsMenu.add( administratorItem );

            JMenuItem csItem = new JMenuItem( kernel.getActionController().getCSAction() );
            csItem.addMouseListener( hintListener );

            toolsMenu.add( csItem );

            JMenuItem csVerifyItem = new JMenuItem( kernel.getActionController().getCSVerifyActon() );
            csVerifyItem.addMouseListener( hintListener );

            toolsMenu.add( csVerifyItem );

            JMenuItem tableVerifyItem = new JMenuItem( kernel.getActionController().getTableVerifyActon() );
            tableVerifyItem.addMouseListener( hintListener );

            toolsMenu.add( tableVerifyItem );

            JMenuItem serverManagerItem = new JMenuItem( kernel.getActionController().getServerManagerAction() );
            serverManagerItem.addMouseListener( hintListener );

            toolsMenu.add( serverManagerItem );
            
            JMenuItem wlConfItem = new JMenuItem( kernel.getActionController().getWlConfAction() );
            wlConfItem.addMouseListener( hintListener );

            toolsMenu.add( wlConfItem );
            
            // This method adds no items to the window menu; the menu is passed to the builder
            // together with the kernel's desktop pane.
            JMenu windowMenu = new JMenu( LocaleResources.getString( "menu.window" ) );

            WindowMenuBuilder wmb = new WindowMenuBuilder( windowMenu, kernel.getDesktopPane(), null, null );
            // The kernel keeps this builder; a rebuild after removeInstance passes it a new
            // builder bound to a new window menu.
            kernel.setWMB( wmb );

            JMenu helpMenu = new JMenu( LocaleResources.getString( "menu.help" ) );

            JMenuItem aboutItem = new JMenuItem( kernel.getActionController().getAboutAction() );
            aboutItem.addMouseListener( hintListener );

            helpMenu.add( aboutItem );

            // These adds fix the bar's order, and getMainMenu casts every element to JMenu.
            menuList.add( fileMenu );
            menuList.add( viewMenu );
            menuList.add( editMenu );
            menuList.add( operationMenu );
            menuList.add( toolsMenu );
            // The object-types submenu reflects whatever actions the controller returns at the
            // moment the list is built.
            menuList.add( getObjectTypesMenu( kernel,hintListener) );
            menuList.add( windowMenu );
            menuList.add( helpMenu );
        }

        return menuList;
    }

    /**
     * Builds a submenu with one item per view-all-objects action, in array order; an empty array
     * yields an empty submenu. The same hint listener as the other items is attached.
     */
    private static JMenu getObjectTypesMenu( Kernel kernel, HintListener hl ){

        JMenu viewAObjectsMenu = new JMenu( LocaleResources.getString( "menu.all_objects" ) );

        AbstractAction[] allObjectActions = kernel.getActionController().getViewAllObjectsActions();
        for( int i = 0; i < allObjectActions.length; i++ ){
            JMenuItem viewAllObjectsItem = new JMenuItem(allObjectActions[i]);
            viewAllObjectsItem.addMouseListener(hl);
            viewAObjectsMenu.add( viewAllObjectsItem );
        }
        return viewAObjectsMenu;
    }
}
