/*
 * Builds the main horizontal toolbar from actions supplied by an ActionController. getInstance
 * asks seven private helpers for one ActionPack each, wraps the packs in an ActionPackCluster
 * titled "InfoForms Pro" and passes that cluster to a new CustomToolBar. The helpers only call
 * action getters on the controller, so the controller must be able to return those actions when
 * getInstance runs.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import javax.swing.Action;
import javax.swing.SwingConstants;

public class GeneralToolBar {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * method.
     */
    private GeneralToolBar() {
    }

    /**
     * Each call builds a new toolbar and new packs, and nothing is cached here.
     */
    public static CustomToolBar getInstance(ActionController actionController) {

        // The packs go to the cluster in this array order: view, edit current record, edit,
        // filter, graphic, report, exit.
        ActionPack[] packs = new ActionPack[]{getViewPanel(actionController),
                getEditCurrPanel(actionController),
                getEditPanel(actionController),
                getFilterPanel(actionController),
                getGraphicPanel(actionController),
                getReportPanel(actionController),
                getExitPanel(actionController)};
        // The null is cast to Object[][] so the argument has a declared type, and no such data is
        // given.
        ActionPackCluster cluster = new ActionPackCluster("InfoForms Pro", (Object[][]) null, packs);

        return new CustomToolBar(cluster, "InfoForms Pro", SwingConstants.HORIZONTAL);
    }

    private static ActionPack getExitPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getExitAction()
        }, false, "Exit", new int[]{0},
                "Sem_View");
    }

    private static ActionPack getViewPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getNavigateMMDialogAction(),
                actionController.getReloadAction(),
                actionController.getFindAction(),
                actionController.getAscSortAction(),
                actionController.getDescSortAction()
        }, false, "View", new int[]{2, 5},
                "Sem_View");
    }

    /**
     * This is the only pack built with true as its second argument. It is also one of two packs,
     * with the report pack, that pass null instead of an int array.
     */
    private static ActionPack getEditCurrPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getEditAction()
        }, true, "Edit record", null,
                "Sem_EdRec");
    }

    private static ActionPack getEditPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getCreateFactAction(),
                actionController.getCreateCopyFactAction(),
                actionController.getSaveAction(),
                actionController.getDeleteAction()
        }, false, "Edit", new int[]{3, 4},
                "Sem_Edit");
    }

    /**
     * With six actions this is the largest pack built here.
     */
    private static ActionPack getFilterPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getRelationDownAction(),
                actionController.getRelationUpAction(),
                actionController.getSaveKeyValueAction(),
                actionController.getFilterAction(),
                actionController.getFilterRemoveAction(),
                actionController.getArchiveAction()
        }, false, "Filter", new int[]{3, 5, 6},
                "Sem_Filter");
    }

    private static ActionPack getGraphicPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getAbrisAction(),
                actionController.getShowGraphicObjectAction()
        }, false, "Graphic", new int[]{2},
                "Sem_Graph");
    }

    private static ActionPack getReportPanel(ActionController actionController) {
        return new ActionPack(new Action[]{
                actionController.getReportAction(),
                actionController.getProceduresAction()
        }, false, "Report", null,
                "Sem_Report");
    }

}
