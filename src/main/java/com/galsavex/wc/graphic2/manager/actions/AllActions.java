/*
 * Creates, caches and registers the editor's Swing actions and keeps them in three shapes: one
 * field per action, the hashActions table keyed by the field's name, and the acts grid of action
 * groups. Each getter builds its action on the first call and returns the cached one after that.
 * initializeActions calls the registered getters, stores each result, tags each Action with its
 * key under "me" and then fills acts. setupAllRootActions later gives the same fields to the
 * graph's ShortcutManager with key strokes, string keys and icon names, and two lists of anonymous
 * actions save, delete and jump to numbered bookmarks held in Graph.it().bookmarks. The call order
 * is constructor, initializeActions, then setupAllRootActions, because the later steps read fields
 * that are null until initializeActions runs.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Bookmark;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.ShortcutManager;
import com.galsavex.wc.swing.action.PressedAction;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class AllActions {

  /**
   * Each action field is filled by its own getter on the first call, and the same instance is
   * returned after that. initializeActions calls the getter of almost every field and also writes
   * the result back into the field, so these fields are set once it has run; a field it never
   * registers stays null until its getter is called directly.
   */
  private AbstractAction setZoomAction;
  private AbstractAction aboutProgramAction;
  private AbstractAction doPrintObjectAction;
  private AbstractAction scrollUpAction;
  private AbstractAction procedureAction;
  private AbstractAction printSettingsAction;
  private AbstractAction completeContourAction;
  private AbstractAction endWorkAction;
  private AbstractAction printSelectedAreaAction;  
  private AbstractAction printParametersAction;
  private AbstractAction choosePrintAreaAction;  
  private AbstractAction parametersAction;
  private AbstractAction backgroundColorAction;
  private AbstractAction chooseLaFAction;
  private AbstractAction specialTestAction;
  private AbstractAction overlayCompilationAction;
  private AbstractAction showGridAction;
  private AbstractAction newWindowAction;    
  private AbstractAction resetBufferAction;
  private AbstractAction drawPodpisAction;
  private AbstractAction propertiesAction;
  private AbstractAction pasteAction;
  private AbstractAction serviceOperationsAction;    
  private AbstractAction selectAllAction;
  private AbstractAction helpAction;
  private AbstractAction addLayerAction;   
  private AbstractAction setBookmarkAction;
  private AbstractAction getBookmarkAction;  
  
  /**
   * The first letter of this field name, of its getter and of its hashActions key is Cyrillic, not
   * Latin, so a lookup through getAction2 must use that exact spelling; the same word typed with a
   * Latin c finds nothing and returns null.
   */
  private AbstractAction сhangeInsertStatusAction;    
  private AbstractAction plusMinusAction;  
  
  private AbstractAction editingObjectSettingsAction;
  private AbstractAction semanticsOfSelObjsInActiveLayerAction;
  private AbstractAction createRectangleAction;
  private AbstractAction refreshPlainAction;
  private AbstractAction copyPlainAction;
  private AbstractAction semanticsOfSelObjsInAllLayersAction;
  private AbstractAction semanticsOfSelObjAction;
  private AbstractAction changeObjectNameAction;
  private AbstractAction finishUpCancelAction;
  private AbstractAction finishUpCompleteAction;
  private AbstractAction finishBranchCopyAction;
  private AbstractAction invertBranchDirectionAction;
  private AbstractAction zoomInSpecificObjectAction;
  private AbstractAction zoomAllAction;
  private AbstractAction zoomInKeyboardAction;
  private AbstractAction zoomOutKeyboardAction;  
  private AbstractAction zoomInSelectedObjectsAction;
  
  private AbstractAction finishEditingObjectAction;
  private AbstractAction cancelEditingObjectAction;
  private AbstractAction makeObjectsSnapshotAction;
  private AbstractAction showReportsAction;
  private AbstractAction deletePlainAction;
  private AbstractAction undoPlainAction;
  private AbstractAction redoPlainAction;  
  private AbstractAction openCloneWindowAction;  
  private AbstractAction saveAllPlainAction;
  private AbstractAction savePlainAction; 
  private AbstractAction showPaintSettingsViewerAction;
  private AbstractAction showGeneralOptionsDialogAction;
  private AbstractAction transformCoordinatesAction;
  private AbstractAction showPreviousObjectAction;
  private AbstractAction showNextObjectAction;
  private AbstractAction deselectPlainAction;    
  private AbstractAction minimizeWindowAction;
  private AbstractAction restoreWindowAction;
  private AbstractAction cascadeWindowsAction;
  private AbstractAction setLeftRightWindowsAction;
  private AbstractAction setTopBottomWindowsAction;    
  
  private AbstractAction showAbrisAction;
  
  private AbstractAction exitApplicationAction;
  private AbstractAction cancelAllPurposeAction;
  private AbstractAction refreshAllLayersAction;
  private AbstractAction refreshSpecificLayerAction;
  private AbstractAction refreshActiveLayerAction;
  private AbstractAction closeActiveWindowAction;  
  
  private AbstractAction layerNavigatorFrameAction;
  private AbstractAction switchLegendTypeAction;
    
  private AbstractAction showPlacePointDialogAction;
  private AbstractAction deleteCoordinateAction;
  private AbstractAction cutCoordinateAction;  
  private AbstractAction replaceCoordinateAction;  
  private AbstractAction joinPointsAction;
  private AbstractAction makeCircleAction;  
  private AbstractAction createParallelogramAction;
  private AbstractAction showEditorBufferAction;
  private AbstractAction divideGPLineStringAction;  
  private AbstractAction coordSystemChoiceAction;
  private AbstractAction recalcRasterAction;
  private AbstractAction chooseActiveBankAction;
  private AbstractAction activateActiveObjsBankAction;
  private AbstractAction printScreenAction;
  
  /**
   * PressedAction fields hold actions that carry a pressed state set through setPressed; four
   * getters set that state when they first build the action, and the rest keep whatever state the
   * subclass starts with.
   */
  private PressedAction zoomInPlainAction;
  private PressedAction zoomOutPlainAction;
  private PressedAction createGPPointsAction;
  private PressedAction createGPLineStringAction;
  private PressedAction createGPTextAction;
  private PressedAction createGPPolygonAction;
  private PressedAction showCreatingPanelAction;
  private PressedAction showHistoryPanelAction;
  private PressedAction showInfoPanelAction;
  private PressedAction showObjectsPanelAction;
  private PressedAction showDebugPanelAction;  
  private PressedAction showDetailedSpecialInfoAction;
  private PressedAction cutObjectAction;
  private PressedAction splitObjectAction;
  private PressedAction createNewObjectAction;
  private PressedAction mainEditAction;

  private PressedAction setStickToPointsAction;
  private PressedAction selectPlainAction; 
  private PressedAction selectByDialogAction;
  private PressedAction selectByCircleAction;
  private PressedAction selectByAreaAction;
  private PressedAction joinObjectsAction;
  private PressedAction copyBranchAction;
  private PressedAction navigatePlainAction;
  private PressedAction showLegendAction;
  private PressedAction plainMeasureAction;  
  private PressedAction switchToNavigationModeAction;
  private PressedAction setGlobalSearchAction;
  
  private PressedAction showScaleRulerAction;
  private PressedAction specialEDCAction;
  private PressedAction objectsChoiceAction;
  private PressedAction contoursChoiceAction;
  private PressedAction pointsChoiceAction;
  private PressedAction doubleClickEditAction;
  private PressedAction setRefreshByLayersAction;
  private PressedAction antiAliasingAction;
  private PressedAction openRasterAction;
  private PressedAction createGPImageAction;  
  private PressedAction scalingChoiceAction;
  private PressedAction rotationChoiceAction;
  private PressedAction dinamicMeasureAction;
  
  
  /**
   * Set-bookmark actions, one per slot: doSetBookmarkActions appends nine of them at indices 0 to
   * 8, and the index equals the Integer key each action uses in Graph.it().bookmarks and in
   * gotoBookmarkActions. The list is public and is also registered in hashActions, where the
   * instanceof check in initializeActions skips it.
   */
  public ArrayList setBookmarkActions = new ArrayList();  
  /**
   * Go-to-bookmark actions for slots 0 to 9, appended by doGotoBookmarkActions and created
   * disabled; the set-bookmark action with the same index enables its partner here and rewrites
   * its name, icon and tooltip. Slot 9 has no set-bookmark partner in this class because that list
   * stops at index 8.
   */
  public ArrayList gotoBookmarkActions = new ArrayList();  
  
  /**
   * Lookup table from action name to action, filled by initializeActions. Its keys match the field
   * names, and two entries hold the bookmark ArrayLists instead of an Action. Hashtable throws
   * NullPointerException on a null value, so every getter used there must return a non-null
   * object, which the create-if-null pattern of the getters gives.
   */
  private Hashtable hashActions = new Hashtable();
  
  /**
   * Graph passed at construction; in this class it is read only by setupAllRootActions for its
   * shortcutManager, while the bookmark actions and the global-search and scale-ruler getters
   * reach the running graph through the static Graph.it() instead.
   */
  private Graph graph;
  
  /**
   * Action groups, one inner array per group, built by assignActions at the end of
   * initializeActions and null until then. Rows differ in length, from a single action up to
   * eleven in group 2, and 90 actions are placed in all.
   */
  public AbstractAction acts[][] = null;
  
  public AllActions(Graph gr) {
    graph = gr;
  }
  
  /**
   * Copies the current field values into acts, so it must run after the getters have filled the
   * fields: an array initializer stores the references it sees at that moment, and a field
   * assigned later would leave a null slot behind. It is private and called only from the end of
   * initializeActions.
   */
  private void assignActions(){
	acts = new AbstractAction[][]{
			{createGPPointsAction,createGPLineStringAction,createGPPolygonAction,createGPTextAction,createGPImageAction},//0
			{pointsChoiceAction,objectsChoiceAction,contoursChoiceAction,scalingChoiceAction,rotationChoiceAction},//1
			{showInfoPanelAction,showScaleRulerAction,showGridAction,doubleClickEditAction,setRefreshByLayersAction,antiAliasingAction,coordSystemChoiceAction,chooseActiveBankAction,activateActiveObjsBankAction,showPaintSettingsViewerAction,editingObjectSettingsAction},//2
			{refreshPlainAction,refreshAllLayersAction,refreshActiveLayerAction,zoomAllAction,zoomInSpecificObjectAction,zoomInSelectedObjectsAction,showNextObjectAction,showPreviousObjectAction,zoomInKeyboardAction,zoomOutKeyboardAction},//3
			{openCloneWindowAction},//4
			{createNewObjectAction,mainEditAction,deletePlainAction,undoPlainAction,redoPlainAction,showHistoryPanelAction,showEditorBufferAction},//5            
			{selectPlainAction,switchToNavigationModeAction,navigatePlainAction,zoomInPlainAction,zoomOutPlainAction,plainMeasureAction},//6
			{savePlainAction},//7            
			{printScreenAction,showGeneralOptionsDialogAction},//8
			{showPlacePointDialogAction,deleteCoordinateAction,cutCoordinateAction,joinPointsAction,replaceCoordinateAction,divideGPLineStringAction},//9
			{helpAction,aboutProgramAction},//10
			{setGlobalSearchAction,setStickToPointsAction,dinamicMeasureAction,plusMinusAction},//11
			{getBookmarkAction},//12
			{semanticsOfSelObjAction,semanticsOfSelObjsInActiveLayerAction,semanticsOfSelObjsInAllLayersAction},//13
			{changeObjectNameAction,makeObjectsSnapshotAction,cancelEditingObjectAction},//14
			{copyBranchAction,cutObjectAction,joinObjectsAction,splitObjectAction},//15
			{finishEditingObjectAction},//16
			{exitApplicationAction},//17
			{showDetailedSpecialInfoAction},//18
			{selectByAreaAction,selectByCircleAction,selectByDialogAction},//19
			{copyPlainAction},//20            
			{layerNavigatorFrameAction,showLegendAction,showAbrisAction,procedureAction,showReportsAction,transformCoordinatesAction},//21
			{setBookmarkAction},//22
			{makeCircleAction,createRectangleAction,createParallelogramAction},//23
			{openRasterAction,recalcRasterAction}//24
	};
  }
  
  /**
   * Four parallel rows of per-group data, typed Object so each row can hold its own kind: row 0
   * holds string keys, row 1 holds strings of which the first 18 are empty and the last seven run
   * from "misc1" to "misc7", row 2 holds an int array or null per entry, and row 3 holds Booleans
   * that are true at indices 0, 4, 19 and 21. Every row has 25 entries, the same number as the
   * rows of acts, so a change to the group count has to be made in all five places.
   */
  public Object strActnGrps[][] = {
		{
			"graph.res.none22","graph.res.none7","graph.res.none10","graph.res.none12","graph.res.none9",
			"graph.res.tools","graph.res.none13","graph.res.none11","graph.res.none6","graph.res.none8",
			"graph.res.none15","graph.res.none17","graph.res.none16","graph.res.none19","graph.res.none21",
			"graph.res.none2","graph.res.none3","graph.res.none20","graph.res.none5","graph.res.none1",
			"graph.res.none4","graph.res.none14","graph.res.object_surgery_operations","graph.res.none18","raster"
		},
		{ "","","","","","",   ""   ,"","",//0
		  "","","","","","", "",""  ,"",//1
		  "misc1","misc2","misc3","misc4","misc5","misc6","misc7"//2
		},
		{
			new int[] {3,4,5},null,null,null,null,null,null,null,null,null,
			null,null,null,null,null,new int[] {1},new int[] {1,2,3},new int[] {6},null,null,
			null,null,new int[] {4},new int[] {3},null
		},
		{Boolean.valueOf(true),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(true),Boolean.valueOf(false), Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),
		 Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(true),
		 Boolean.valueOf(false),Boolean.valueOf(true),Boolean.valueOf(false),Boolean.valueOf(false),Boolean.valueOf(false)}
  };

  /**
   * Builds every registered action through its getter, assigns it to its field and records it in
   * hashActions under the field's name, then tags the entries and fills acts. The global-search
   * and scale-ruler getters read Graph.it() while building, so the running graph and its options
   * must exist before this is called. A second call reuses the cached actions but appends another
   * nine and ten entries to the two bookmark lists, because their builders add to the existing
   * lists.
   */
  public void initializeActions() {
    

    // The assignment repeats what the getter already did to the field and hands the same instance
    // to the table, so the field and the table entry are one object.
    hashActions.put("backgroundColorAction", backgroundColorAction = getBackgroundColorAction());
    hashActions.put("openCloneWindowAction", openCloneWindowAction = getOpenCloneWindowAction());
    hashActions.put("saveAllPlainAction", saveAllPlainAction = getSaveAllPlainAction());
    hashActions.put("showPaintSettingsViewerAction", showPaintSettingsViewerAction = getShowPaintSettingsViewerAction());
    hashActions.put("editingObjectSettingsAction", editingObjectSettingsAction = getEditingObjectSettingsAction());
    hashActions.put("refreshAllLayersAction", refreshAllLayersAction = getRefreshAllLayersAction());
    hashActions.put("refreshActiveLayerAction", refreshActiveLayerAction = getRefreshActiveLayerAction());
    hashActions.put("refreshSpecificLayerAction", refreshSpecificLayerAction = getRefreshSpecificLayerAction());
    hashActions.put("refreshPlainAction", refreshPlainAction = getRefreshPlainAction());
    hashActions.put("switchLegendTypeAction", switchLegendTypeAction = getSwitchLegendTypeAction());
    hashActions.put("createNewObjectAction", createNewObjectAction = getCreateNewObjectAction());
    hashActions.put("exitApplicationAction", exitApplicationAction = getExitApplicationAction());
    hashActions.put("closeActiveWindowAction", closeActiveWindowAction = getCloseActiveWindowAction());
    hashActions.put("mainEditAction", mainEditAction = getMainEditAction());    
    hashActions.put("deletePlainAction", deletePlainAction = getDeletePlainAction());
    hashActions.put("undoPlainAction", undoPlainAction = getUndoPlainAction());
    hashActions.put("redoPlainAction", redoPlainAction = getRedoPlainAction());
    hashActions.put("zoomInPlainAction", zoomInPlainAction = getZoomInPlainAction());
    hashActions.put("zoomInKeyboardAction", zoomInKeyboardAction = getZoomInKeyboardAction());
    hashActions.put("zoomOutPlainAction", zoomOutPlainAction = getZoomOutPlainAction());
    hashActions.put("zoomOutKeyboardAction", zoomOutKeyboardAction = getZoomOutKeyboardAction());
    hashActions.put("zoomAllAction", zoomAllAction = getZoomAllAction());
    hashActions.put("selectPlainAction", selectPlainAction = getSelectPlainAction());
    hashActions.put("selectByAreaAction", selectByAreaAction = getSelectByAreaAction());
    hashActions.put("selectByCircleAction", selectByCircleAction = getSelectByCircleAction());
    hashActions.put("selectByDialogAction", selectByDialogAction = getSelectByDialogAction());
    hashActions.put("pointsChoiceAction", pointsChoiceAction = getPointsChoiceAction());
    hashActions.put("contoursChoiceAction", contoursChoiceAction = getContoursChoiceAction());
    hashActions.put("scalingChoiceAction", scalingChoiceAction = getScalingChoiceAction());
    hashActions.put("rotationChoiceAction", rotationChoiceAction = getRotationChoiceAction());    
    hashActions.put("objectsChoiceAction", objectsChoiceAction = getObjectsChoiceAction());
    hashActions.put("deselectPlainAction", deselectPlainAction = getDeselectPlainAction());
    hashActions.put("layerNavigatorFrameAction", layerNavigatorFrameAction = getLayerNavigatorFrameAction());
    hashActions.put("showLegendAction", showLegendAction = getShowLegendAction());
    hashActions.put("navigatePlainAction", navigatePlainAction = getNavigatePlainAction());
    hashActions.put("plainMeasureAction", plainMeasureAction = getPlainMeasureAction());
    hashActions.put("switchToNavigationModeAction", switchToNavigationModeAction = getSwitchToNavigationModeAction());
    hashActions.put("showNextObjectAction", showNextObjectAction = getShowNextObjectAction());
    hashActions.put("printSettingsAction", printSettingsAction = getPrintSettingsAction());
    hashActions.put("semanticsOfSelObjAction", semanticsOfSelObjAction = getSemanticsOfSelObjAction());
    hashActions.put("semanticsOfSelObjsInActiveLayerAction", semanticsOfSelObjsInActiveLayerAction = getSemanticsOfSelObjsInActiveLayerAction());    
    hashActions.put("semanticsOfSelObjsInAllLayersAction", semanticsOfSelObjsInAllLayersAction = getSemanticsOfSelObjsInAllLayersAction());
    hashActions.put("procedureAction", procedureAction = getProcedureAction());
    // The bookmark builders run before setBookmarkAction and getBookmarkAction are created further
    // down; that order works because the anonymous actions read those two fields when they are
    // fired, not when they are built.
    hashActions.put("setBookmarkActions", setBookmarkActions = doSetBookmarkActions());
    hashActions.put("gotoBookmarkActions", gotoBookmarkActions = doGotoBookmarkActions());
    hashActions.put("minimizeWindowAction", minimizeWindowAction = getMinimizeWindowAction());
    hashActions.put("restoreWindowAction", restoreWindowAction = getRestoreWindowAction());
    hashActions.put("cascadeWindowsAction", cascadeWindowsAction = getCascadeWindowsAction());
    hashActions.put("setLeftRightWindowsAction", setLeftRightWindowsAction = getSetLeftRightWindowsAction());
    hashActions.put("setTopBottomWindowsAction", setTopBottomWindowsAction = getSetTopBottomWindowsAction()); 
    hashActions.put("resetBufferAction", resetBufferAction = getResetBufferAction()); 
    hashActions.put("cancelAllPurposeAction", cancelAllPurposeAction = getCancelAllPurposeAction()); 
    hashActions.put("showAbrisAction", showAbrisAction = getShowAbrisAction());
    hashActions.put("showGeneralOptionsDialogAction", showGeneralOptionsDialogAction = getShowGeneralOptionsDialogAction());
    hashActions.put("сhangeInsertStatusAction", сhangeInsertStatusAction = getСhangeInsertStatusAction());
    hashActions.put("plusMinusAction", plusMinusAction = getPlusMinusAction());
    hashActions.put("chooseLaFAction", chooseLaFAction = getChooseLaFAction());
    hashActions.put("savePlainAction", savePlainAction = getSavePlainAction());    
    hashActions.put("doPrintObjectAction", doPrintObjectAction = getDoPrintObjectAction());
    
    hashActions.put("choosePrintAreaAction", choosePrintAreaAction = getChoosePrintAreaAction());
    hashActions.put("printSelectedAreaAction", printSelectedAreaAction = getPrintSelectedAreaAction());
    hashActions.put("printParametersAction", printParametersAction = getPrintParametersAction());
    hashActions.put("parametersAction", parametersAction = getParametersAction());    
    
    hashActions.put("cutObjectAction", cutObjectAction = getCutObjectAction());
    hashActions.put("joinObjectsAction", joinObjectsAction = getJoinObjectsAction());
    hashActions.put("splitObjectAction", splitObjectAction = getSplitObjectAction());
    hashActions.put("copyBranchAction", copyBranchAction = getCopyBranchAction());
    hashActions.put("divideGPLineStringAction", divideGPLineStringAction = getDivideGPLineStringAction());
    hashActions.put("recalcRasterAction", recalcRasterAction = getRecalcRasterAction());
    
    hashActions.put("finishUpCancelAction", finishUpCancelAction = getFinishUpCancelAction());
    hashActions.put("finishUpCompleteAction", finishUpCompleteAction = getFinishUpCompleteAction());
    hashActions.put("invertBranchDirectionAction", invertBranchDirectionAction = getInvertBranchDirectionAction());
    hashActions.put("finishBranchCopyAction", finishBranchCopyAction = getFinishBranchCopyAction());
    
    
    hashActions.put("copyPlainAction", copyPlainAction = getCopyPlainAction());
    hashActions.put("pasteAction", pasteAction = getPasteAction());    
    hashActions.put("zoomInSpecificObjectAction", zoomInSpecificObjectAction = getZoomInSpecificObjectAction());
    hashActions.put("zoomInSelectedObjectsAction", zoomInSelectedObjectsAction = getZoomInSelectedObjectsAction());
    hashActions.put("selectAllAction", selectAllAction = getSelectAllAction());
    hashActions.put("showPreviousObjectAction", showPreviousObjectAction = getShowPreviousObjectAction());
    hashActions.put("setZoomAction", setZoomAction = getSetZoomAction());
    
    hashActions.put("setBookmarkAction", setBookmarkAction = getSetBookmarkAction());
    hashActions.put("getBookmarkAction", getBookmarkAction = getGetBookmarkAction());
    hashActions.put("setStickToPointsAction", setStickToPointsAction = getSetStickToPointsAction());
    hashActions.put("addLayerAction", addLayerAction = getAddLayerAction());
    hashActions.put("serviceOperationsAction", serviceOperationsAction = getServiceOperationsAction());
    hashActions.put("showScaleRulerAction", showScaleRulerAction = getShowScaleRulerAction());
    
    hashActions.put("coordSystemChoiceAction", coordSystemChoiceAction = getCoordSystemChoiceAction());
    hashActions.put("chooseActiveBankAction", chooseActiveBankAction = getChooseActiveBankAction());
    hashActions.put("activateActiveObjsBankAction", activateActiveObjsBankAction = getActivateActiveObjsBankAction());      
    hashActions.put("printScreenAction", printScreenAction = getPrintScreenAction());      
    
    hashActions.put("setGlobalSearchAction", setGlobalSearchAction = getSetGlobalSearchAction());
    hashActions.put("showGridAction", showGridAction = getShowGridAction());
    hashActions.put("showInfoPanelAction", showInfoPanelAction = getShowInfoPanelAction());
    hashActions.put("showObjectsPanelAction", showObjectsPanelAction = getShowObjectsPanelAction());
    hashActions.put("showCreatingPanelAction", showCreatingPanelAction = getShowCreatingPanelAction());
    hashActions.put("showHistoryPanelAction", showHistoryPanelAction = getShowHistoryPanelAction());
    hashActions.put("showDebugPanelAction", showDebugPanelAction = getShowDebugPanelAction());
    hashActions.put("helpAction", helpAction = getHelpAction());
    hashActions.put("aboutProgramAction", aboutProgramAction = getAboutProgramAction());
    hashActions.put("propertiesAction", propertiesAction = getPropertiesAction());
    hashActions.put("specialTestAction", specialTestAction = getSpecialTestAction());
    hashActions.put("createGPPointsAction", createGPPointsAction = getCreateGPPointsAction());
    hashActions.put("createGPLineStringAction", createGPLineStringAction = getCreateGPLineStringAction());
    hashActions.put("createGPPolygonAction", createGPPolygonAction = getCreateGPPolygonAction());
    hashActions.put("createGPImageAction", createGPImageAction = getCreateGPImageAction());
    hashActions.put("createGPTextAction", createGPTextAction = getCreateGPTextAction());
    
    hashActions.put("finishEditingObjectAction", finishEditingObjectAction = getFinishEditingObjectAction());
    hashActions.put("showReportsAction", showReportsAction = getShowReportsAction());
    hashActions.put("transformCoordinatesAction", transformCoordinatesAction = getTransformCoordinatesAction());
    hashActions.put("showDetailedSpecialInfoAction", showDetailedSpecialInfoAction = getShowDetailedSpecialInfoAction());
    hashActions.put("changeObjectNameAction", changeObjectNameAction = getChangeObjectNameAction());
    hashActions.put("cancelEditingObjectAction", cancelEditingObjectAction = getCancelEditingObjectAction());
    hashActions.put("makeObjectsSnapshotAction", makeObjectsSnapshotAction = getMakeObjectsSnapshotAction());
    hashActions.put("showEditorBufferAction", showEditorBufferAction = getShowEditorBufferAction());
    
    hashActions.put("showPlacePointDialogAction", showPlacePointDialogAction = getShowPlacePointDialogAction());
    hashActions.put("replaceCoordinateAction", replaceCoordinateAction = getReplaceCoordinateAction());
    hashActions.put("joinPointsAction", joinPointsAction = getJoinPointsAction());
    hashActions.put("deleteCoordinateAction", deleteCoordinateAction = getDeleteCoordinateAction());
    hashActions.put("cutCoordinateAction", cutCoordinateAction = getCutCoordinateAction());
    hashActions.put("makeCircleAction", makeCircleAction = getMakeCircleAction());
    hashActions.put("createRectangleAction", createRectangleAction = getCreateRectangleAction());
    hashActions.put("createParallelogramAction", createParallelogramAction = getCreateParallelogramAction());
    hashActions.put("doubleClickEditAction", doubleClickEditAction = getDoubleClickEditAction());
    hashActions.put("dinamicMeasureAction", dinamicMeasureAction = getDinamicMeasureAction());
    hashActions.put("setRefreshByLayersAction", setRefreshByLayersAction = getSetRefreshByLayersAction());
    hashActions.put("antiAliasingAction", antiAliasingAction = getAntiAliasingAction());
    hashActions.put("openRasterAction", openRasterAction = getOpenRasterAction());

    // every registered action remembers its own key under "me"
    Enumeration ee = hashActions.keys();
    
    // Hashtable enumeration order is unspecified, which is harmless here because each entry is
    // tagged on its own. The two ArrayList entries fail the instanceof test and get no tag, so
    // only Action entries can report their key through getValue("me").
    while (ee.hasMoreElements()) {
      // Any exception while tagging one entry is caught and dropped, so the loop goes on with the
      // next key and that entry simply lacks "me".
      try{
        String key = (String) ee.nextElement();
        Object o = hashActions.get(key);
        if (o instanceof Action){ 
          ( (Action) o ).putValue("me", key);
        }
      }catch(Exception e){}  
    }
    
    // Kept last because acts stores the field references exactly as they are at this point.
    assignActions();
  }

  /**
   * Empties the name table only; fields, acts and the bookmark lists keep their actions, and
   * getAction2 returns null for every key until initializeActions refills the table.
   */
  public void clearHash(){
    hashActions.clear();
  }

  /**
   * Returns the action stored under the key, or null when none is stored. The key must name an
   * Action entry: "setBookmarkActions" and "gotoBookmarkActions" hold ArrayLists, and the cast to
   * Action throws ClassCastException for them.
   */
  public Action getAction2(Object key) {
    Object o=null;
    return ( (o=hashActions.get(key)) != null)? (Action) o : null;
  }
  
  /**
   * Hands each action to the graph's ShortcutManager with, in order, an optional key stroke, a
   * graph.res string key, an icon file name or null, and a boolean that is true for only five
   * actions: propertiesAction, сhangeInsertStatusAction, cancelAllPurposeAction, specialTestAction
   * and plusMinusAction. It reads the fields directly, so initializeActions must have run first
   * and graph.shortcutManager must already be set.
   */
  public void setupAllRootActions(){
    ShortcutManager sm = graph.shortcutManager;

	sm.setupAction(refreshPlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0),"graph.res.repaint","repaint.gif",false);
    // KeyStroke.getKeyStroke(int, int) accepts the old java.awt.Event masks used throughout this
    // method and maps them to the matching modifiers, so CTRL_MASK with VK_O yields Ctrl+O.
    sm.setupAction(openCloneWindowAction,KeyStroke.getKeyStroke(KeyEvent.VK_O, java.awt.Event.CTRL_MASK),"graph.res.clone_window",null,false);
    sm.setupAction(selectByAreaAction,null,"graph.res.select_area","select_area.gif",false);
    sm.setupAction(selectByCircleAction,null,"graph.res.select_circle","select_circle.gif",false);
    sm.setupAction(selectByDialogAction,null,"graph.res.set_circle","set_circle.gif",false);
    sm.setupAction(pointsChoiceAction,null,"graph.res.move_points","move_points.gif",false);
    sm.setupAction(contoursChoiceAction,null,"graph.res.move_contour","move_contour.gif",false);
    sm.setupAction(objectsChoiceAction,null,"graph.res.move_object","move_object.gif",false);
    
    sm.setupAction(finishUpCompleteAction,null,"graph.res.complete",null,false);
    sm.setupAction(finishBranchCopyAction,null,"graph.res.insert_branch",null,false);
    sm.setupAction(invertBranchDirectionAction,null,"graph.res.invert_branch",null,false);
    
    sm.setupAction(copyPlainAction,null,"graph.res.copy",null,false);
    sm.setupAction(pasteAction,null,"graph.res.paste",null,false);
    
    sm.setupAction(zoomInSpecificObjectAction,KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0),"graph.res.zoom_to_object",null,false);
    sm.setupAction(zoomInSelectedObjectsAction,null,"graph.res.zoom_to_selection",null,false);
    
    sm.setupAction(selectAllAction,null,"graph.res.select_all",null,false);
    sm.setupAction(showPreviousObjectAction,null, "graph.res.show_previous",null,false);
    
    sm.setupAction(setZoomAction,null, "graph.res.set_scale",null,false);
    sm.setupAction(setBookmarkAction,null, "graph.res.set_bookmark",null,false);
    sm.setupAction(getBookmarkAction,null, "graph.res.goto_bookmark",null,false);     
    sm.setupAction(setStickToPointsAction,null, "graph.res.stick_to_points",null,false);
    sm.setupAction(addLayerAction,null, "graph.res.add_layer",null,false);
    
    sm.setupAction(serviceOperationsAction,null, "graph.res.service_operations",null,false);
    sm.setupAction(showScaleRulerAction,null, "graph.res.show_scale_ruler",null,false);
    sm.setupAction(coordSystemChoiceAction,null, "graph.res.choose_coord_sys",null,false);
    
    sm.setupAction(setGlobalSearchAction,null, "graph.res.find_all",null,false);
    sm.setupAction(showInfoPanelAction,null, "graph.res.general_info",null,false);
    sm.setupAction(showObjectsPanelAction,null, "graph.res.object_info",null,false);
    sm.setupAction(showCreatingPanelAction,null, "graph.res.new_objects_info",null,false);
    sm.setupAction(showHistoryPanelAction,null, "graph.res.history",null,false);
    sm.setupAction(showDebugPanelAction,null, "graph.res.debug",null,false);
    sm.setupAction(helpAction,null, "graph.res.help_1",null,false);
    
    sm.setupAction(aboutProgramAction,null, "graph.res.about",null,false);
    sm.setupAction(propertiesAction,null,"graph.res.properties_dialog",null,true);
    sm.setupAction(сhangeInsertStatusAction,KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),"graph.res.toggle_insert",null,true);
    
    
    sm.setupAction(cancelAllPurposeAction,null,"graph.res.cancel",null,true);
    
    sm.setupAction(deselectPlainAction,null,"graph.res.deselect","deselect.gif",false);
    sm.setupAction(switchToNavigationModeAction,null,"graph.res.navigation_mode","navigation.gif",false);
    sm.setupAction(navigatePlainAction,null,"graph.res.set_center","set_center.gif",false);
    sm.setupAction(plainMeasureAction,KeyStroke.getKeyStroke(KeyEvent.VK_M, java.awt.Event.CTRL_MASK),"graph.res.meassurement","meassure.gif",false);
    
    
    sm.setupAction(layerNavigatorFrameAction,KeyStroke.getKeyStroke(KeyEvent.VK_L, java.awt.Event.CTRL_MASK),"graph.res.layer_navigator","layer_navigator.gif",false);
    sm.setupAction(showLegendAction,null,"graph.res.legend","legend.gif",false);
    
    sm.setupAction(semanticsOfSelObjAction,KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0),"graph.res.show_semantic","show_semantic.gif",false);
    sm.setupAction(semanticsOfSelObjsInActiveLayerAction,null,"graph.res.show_active_layer_semantic",null,false);
    sm.setupAction(semanticsOfSelObjsInAllLayersAction,null,"graph.res.show_all_semantic",null,false);
    // exitApplicationAction gets Alt+F4 and closeActiveWindowAction Ctrl+F4; the two strokes share
    // the key and differ only in the modifier mask.
    sm.setupAction(exitApplicationAction,KeyStroke.getKeyStroke(KeyEvent.VK_F4, java.awt.Event.ALT_MASK),"graph.res.exit","exit.gif",false);
    sm.setupAction(closeActiveWindowAction,KeyStroke.getKeyStroke(KeyEvent.VK_F4, java.awt.Event.CTRL_MASK),"graph.res.close_window",null,false);
    
    // SHIFT_MASK | CTRL_MASK merges both masks into one value, giving Ctrl+Shift+S here next to
    // the plain Ctrl+S that savePlainAction receives further down.
    sm.setupAction(saveAllPlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.SHIFT_MASK | java.awt.Event.CTRL_MASK),"graph.res.save_all","save_all.gif",false);
    sm.setupAction(showPaintSettingsViewerAction,KeyStroke.getKeyStroke(KeyEvent.VK_J, java.awt.Event.CTRL_MASK),"graph.res.map_properties",null,false);
    sm.setupAction(editingObjectSettingsAction,null,"graph.res.editing_object_properties",null,false);
    sm.setupAction(printSettingsAction,null,"graph.res.print_settings",null,false);
    
    sm.setupAction(undoPlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_Z, java.awt.Event.CTRL_MASK),"graph.res.undo","undo.gif",false);
    // redoPlainAction is bound to Shift+Z with no Ctrl, while undoPlainAction on the line before
    // uses Ctrl+Z.
    sm.setupAction(redoPlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_Z, java.awt.Event.SHIFT_MASK),"graph.res.redo","redo.gif",false);
    
    sm.setupAction(createNewObjectAction,KeyStroke.getKeyStroke(KeyEvent.VK_N, java.awt.Event.CTRL_MASK),"graph.res.create_object","create_object.gif",false);
    sm.setupAction(mainEditAction,KeyStroke.getKeyStroke(KeyEvent.VK_E, java.awt.Event.CTRL_MASK),"graph.res.edit_object","edit_object.gif",false);
    sm.setupAction(deletePlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),"graph.res.delete","delete.gif",false);
    
    sm.setupAction(refreshAllLayersAction,null,"graph.res.refresh_all_layers",null,false);
    sm.setupAction(refreshActiveLayerAction,null,"graph.res.refresh_active_layer",null,false);
    sm.setupAction(refreshSpecificLayerAction,null,"graph.res.refresh_layer",null,false);
    
    sm.setupAction(switchLegendTypeAction,null,"graph.res.legend_view","legend_view.gif",false);
    sm.setupAction(showNextObjectAction,null,"graph.res.show_next",null,false);
    
    // VK_MULTIPLY, VK_ADD and VK_SUBTRACT are numeric keypad codes, so these three strokes fire
    // from the keypad keys and not from the main-row plus and minus keys, which have codes of
    // their own.
    sm.setupAction(zoomAllAction,KeyStroke.getKeyStroke(KeyEvent.VK_MULTIPLY, 0),"graph.res.scale_to_all","scale_all.gif",false);
    sm.setupAction(zoomInPlainAction,null,"graph.res.scale_in","scale_in.gif",false);
    sm.setupAction(zoomOutPlainAction,null,"graph.res.scale_out","scale_out.gif",false);
    sm.setupAction(zoomInKeyboardAction,KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0),"graph.res.scale_in_key",null,false);
    sm.setupAction(zoomOutKeyboardAction,KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0),"graph.res.scale_out_key",null,false);

    sm.setupAction(selectPlainAction,null,"graph.res.select_mode","select_mode.gif",false);
    
    sm.setupAction(showAbrisAction,null,"graph.res.coord_catalog",null,false);
    // showGeneralOptionsDialogAction here and parametersAction further down both receive the
    // string key "graph.res.parameters".
    sm.setupAction(showGeneralOptionsDialogAction,null,"graph.res.parameters",null,false);
    sm.setupAction(procedureAction,null,"graph.res.procedures",null,false);
    sm.setupAction(minimizeWindowAction,null,"graph.res.minimize_all",null,false);
    sm.setupAction(restoreWindowAction,null,"graph.res.restore_all",null,false);
    sm.setupAction(cascadeWindowsAction,null,"graph.res.cascade_windows",null,false);
    sm.setupAction(setLeftRightWindowsAction,null,"graph.res.horizontally_windows",null,false);
    sm.setupAction(setTopBottomWindowsAction,null,"graph.res.vertically_windows",null,false);        
    sm.setupAction(savePlainAction,KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.CTRL_MASK),"graph.res.save","save.gif",false);                
    sm.setupAction(backgroundColorAction,null,"graph.res.background_color",null,false);
    sm.setupAction(chooseLaFAction,null,"graph.res.set_laf",null,false);

    sm.setupAction(createGPPointsAction,null,"graph.res.add_point","add_point.gif",false);
    sm.setupAction(createGPLineStringAction,null,"graph.res.add_line","add_line.gif",false);
    sm.setupAction(createGPPolygonAction,null,"graph.res.add_polygon","add_polygon.gif",false);
    sm.setupAction(finishEditingObjectAction,null,"graph.res.finish_editing_object","finish.gif",false);
    sm.setupAction(showReportsAction,null,"graph.res.create_report","report.gif",false);
    sm.setupAction(transformCoordinatesAction,null,"graph.res.coord_transform","coord_transform.gif",false);
    sm.setupAction(showDetailedSpecialInfoAction,null,"graph.res.additional_info","additional_info.gif",false);
    
    sm.setupAction(changeObjectNameAction,KeyStroke.getKeyStroke(KeyEvent.VK_N, java.awt.Event.ALT_MASK),"graph.res.object_name","object_name.gif",false);
    sm.setupAction(cancelEditingObjectAction,null,"graph.res.cancel_editing_object","cancel_editing.gif",false);
    
    sm.setupAction(makeObjectsSnapshotAction,null,"graph.res.snapshot","snapshot.gif",false);
    sm.setupAction(showEditorBufferAction,null,"graph.res.editor_buffer",null,false);        
    
    sm.setupAction(showPlacePointDialogAction,null,"graph.res.place_point","place_point.gif",false);
    sm.setupAction(joinPointsAction,null,"graph.res.join_points","join_points.gif",false);
    sm.setupAction(replaceCoordinateAction,null,"graph.res.replace_point","replace_point.gif",false);
    sm.setupAction(deleteCoordinateAction,null,"graph.res.delete_point","delete_point.gif",false);        
    sm.setupAction(cutCoordinateAction,null,"graph.res.cut_point","cut_point.gif",false);
    sm.setupAction(makeCircleAction,null,"graph.res.create_circle","create_circle.gif",false);
    sm.setupAction(createRectangleAction,null,"graph.res.create_rectangle","create_rectangle.gif",false);
    sm.setupAction(createParallelogramAction,null,"graph.res.create_parallelogramm","create_parallelogramm.gif",false);
    sm.setupAction(createGPTextAction,null,"graph.res.create_text","create_text.gif",false);
    sm.setupAction(doPrintObjectAction,null,"graph.res.print_object",null,false);
      
    
    sm.setupAction(choosePrintAreaAction,null,"graph.res.choose_print_area",null,false);
    sm.setupAction(printSelectedAreaAction,null,"graph.res.print","print.gif",false);    
    sm.setupAction(printParametersAction,null,"graph.res.print_setup","print_setup.gif",false);    
    sm.setupAction(parametersAction,null,"graph.res.parameters",null,false);
    sm.setupAction(cutObjectAction,null,"graph.res.cut","cut_object.gif",false);
    sm.setupAction(joinObjectsAction,null,"graph.res.join_objects","join_objects.gif",false);
    sm.setupAction(splitObjectAction,null,"graph.res.split_object","split_object.gif",false);
    sm.setupAction(copyBranchAction,null,"graph.res.copy_branch","copy_branch.gif",false);
    sm.setupAction(divideGPLineStringAction,null,"graph.res.divide_line","divide_line.gif",false);
    
    sm.setupAction(finishUpCancelAction,null,"graph.res.do_cancel",null,false);
    
    // specialTestAction gets the three-key stroke Ctrl+Alt+End together with the true flag.
    sm.setupAction(specialTestAction,KeyStroke.getKeyStroke(KeyEvent.VK_END, java.awt.Event.CTRL_MASK | java.awt.Event.ALT_MASK),"graph.res.test",null,true);   
	
	// Binds bookmark slots 1 to 8: the bound comes from setBookmarkActions, which holds nine
	// entries after one initializeActions run, so i stops at 8, and slot 0 of both lists and slot
	// 9 of gotoBookmarkActions get no stroke here. Each pass reads the same index from both lists.
	for(int i=1;i<setBookmarkActions.size();i++){
		AbstractAction setAction = (AbstractAction)setBookmarkActions.get(i);
		// VK_0 to VK_9 are consecutive codes, so VK_0 + i is the digit key i; for i = 3 the set
		// action gets Ctrl+3 and key "graph.res.set_bookmark_3", and the go-to action two lines
		// down gets Shift+3 and "graph.res.goto_bookmark_3".
		sm.setupAction(setAction,KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, java.awt.Event.CTRL_MASK),"graph.res.set_bookmark_"+i,null,false);
    
		AbstractAction gotoAction = (AbstractAction)gotoBookmarkActions.get(i);
		sm.setupAction(gotoAction,KeyStroke.getKeyStroke(KeyEvent.VK_0 + i, java.awt.Event.SHIFT_MASK),"graph.res.goto_bookmark_"+i,null,false);
	}
    sm.setupAction(showGridAction,null,"graph.res.show_grid","show_grid.gif",false);
    
    sm.setupAction(doubleClickEditAction,null,"graph.res.edit_by_doubleclick",null,false);
    sm.setupAction(setRefreshByLayersAction,null,"graph.res.draw_map_by_layers",null,false);
    sm.setupAction(antiAliasingAction,null,"graph.res.antialiasing",null,false);
    sm.setupAction(createGPImageAction,null,"graph.res.create_raster","create_raster.gif",false);
    sm.setupAction(openRasterAction,null,"graph.res.open_raster","open_raster.gif",false);
    
    sm.setupAction(scalingChoiceAction,null,"graph.res.scaling","scaling.gif",false);
    sm.setupAction(rotationChoiceAction,null,"graph.res.rotate","rotate.gif",false);
    
    
    sm.setupAction(plusMinusAction,KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0),"graph.res.fast_point_creation",null,true);
    sm.setupAction(recalcRasterAction,null,"graph.res.affix_raster","affix_raster.gif",false);
    sm.setupAction(dinamicMeasureAction,null,"graph.res.dynamic_measure",null,false);
    sm.setupAction(chooseActiveBankAction,null,"graph.res.activate_choose_active_bank",null,false);
    sm.setupAction(activateActiveObjsBankAction,KeyStroke.getKeyStroke(KeyEvent.VK_D, java.awt.Event.CTRL_MASK),"graph.res.activate_active_objects_bank",null,false);
    sm.setupAction(printScreenAction,null,"graph.res.print_screen","print_screen.gif",false);
  }

  /**
   * Appends nine anonymous set-bookmark actions, one per slot 0 to 8, to the existing
   * setBookmarkActions list and returns that same list. Each action captures its slot as an
   * Integer, which keys Graph.it().bookmarks and picks the partner entry in gotoBookmarkActions.
   */
  public ArrayList doSetBookmarkActions(){
    for(int i=0;i<9;i++){
      final Integer key = new Integer(i);
      AbstractAction bookmarkAction = new GraphAbstractAction(){
        // When the slot is occupied and the event's modifiers equal exactly META_MASK, it offers
        // to delete the slot's bookmark; otherwise it asks for a name and stores a new bookmark in
        // the slot. Both paths rewrite the name, "bookmarkname", icon and tooltip of this action
        // and of its go-to partner.
        public void action(ActionEvent event){
          
          Container popup = null;
          
          // Finds the container of the menu item stored under "myholder" on setBookmarkAction: the
          // item's parent, or, when that parent is a JPopupMenu owned by a JMenu, the JMenu
          // itself. A missing action, a missing holder or a holder that is not a JMenuItem leaves
          // popup null.
          Action setBookmarkButt = setBookmarkAction;
		Object setObject = null;
		if(setBookmarkButt != null) setObject = setBookmarkButt.getValue("myholder");
		
	
		if(setObject != null){
			if(setObject instanceof JMenuItem){
				popup = ((JMenuItem)setObject).getParent();
				if ( popup instanceof JPopupMenu && popup.getParent() instanceof JMenu)
					popup = popup.getParent();	            
			}
		}	
		
		Container popup2 = null;
		
			
			// Repeats the same lookup for getBookmarkAction into popup2, reusing setObject as the
			// holder variable.
			Action getBookmarkButt = getBookmarkAction;
			setObject = null;
			if(getBookmarkButt != null) setObject = getBookmarkButt.getValue("myholder");
			
		
				if(setObject != null){
				if(setObject instanceof JMenuItem){
					popup2 = ((JMenuItem)setObject).getParent();
					if ( popup2 instanceof JPopupMenu && popup2.getParent() instanceof JMenu)
						popup2 = popup2.getParent();	 
	                        
				}
			}	
          // Nothing further happens unless Graph.it().is(false) returns true; change below uses
          // the same test to switch this action on or off.
          if(!Graph.it().is(false)) return;
          
          // Local slot number used only for labels; the Integer key itself stays unchanged for
          // every lookup.
          int i=key.intValue();
          
          // a modified click on an existing bookmark offers to delete it
          if (getValue(SMALL_ICON)!=null && event.getModifiers()==ActionEvent.META_MASK){
            // Shows the slot's current bookmark name in a yes/no confirmation; any answer other
            // than YES, including closing the dialog, returns and keeps the bookmark. In this
            // class SMALL_ICON is set only in the store path below, together with putting the
            // bookmark in the map, so the get here finds one.
            if (JOptionPane.showConfirmDialog(Graph.it().frame,"Удалить существующую закладку? \r\n"+Graph.it().bookmarks.get(key).getName(),"Удаление закладки",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)!=JOptionPane.YES_OPTION)return;
            // After removal both labels go back to the bare digit and both icons are cleared,
            // which also turns off this delete path for the slot until a new bookmark is stored.
            // The go-to menu item is hidden while the set item only loses its tooltip; both
            // lookups need "myCheckBoxMenuItem" to hold a JMenuItem.
            Graph.it().bookmarks.remove(key);
            
            // Slot 0 is labelled 9 and every other slot with its own number: slot 0 gets "9", slot
            // 4 gets "4".
            if (i==0)i=9;
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue(AbstractAction.NAME,""+i);
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue("bookmarkname",null);
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue(SMALL_ICON,null);
            ((JMenuItem)((AbstractAction)gotoBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setToolTipText("");
            ((JMenuItem)((AbstractAction)gotoBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setVisible(false);
            
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue(AbstractAction.NAME,""+i);
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue("bookmarkname",null);
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue(SMALL_ICON,null);
            ((JMenuItem)((AbstractAction)setBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setToolTipText("");
            
            // Ends here so the store path below never runs after a delete.
            return;
          }
          
          // Same label mapping as in the delete path: slot 0 shows as 9.
          if (i==0)i=9;
          
          // The pattern gives day and month, then 24-hour time with seconds, formatted in
          // Graph.it().getCurrentLocale(); the result only becomes the name when the user leaves
          // the prompt empty.
          SimpleDateFormat format = new SimpleDateFormat("dd.MM-HH:mm:ss",Graph.it().getCurrentLocale());
          String date = format.format(new Date()).toString();
          
          String name = JOptionPane.showInputDialog(Graph.it().frame,"Укажите имя закладки", "Имя закладки", JOptionPane.QUESTION_MESSAGE);
          
          // Cancelling the prompt yields null and leaves the slot untouched; an empty entry falls
          // back to the timestamp built above.
          if(name == null) return;
          if (name.equals(""))name = date;
            
          // The new bookmark records the bank id and model id of the map in the current pane plus
          // the pane itself, so a pane must be active when this runs.
          Bookmark b = new Bookmark(Graph.it().getCPane().getMMap().getBankId(),Graph.it().getCPane().getMMap().getModelId(),Graph.it().getCPane());
          b.setName(name);
          // put replaces any bookmark already held in this slot, so storing over an occupied slot
          // drops the old one without asking; the partner go-to action is enabled right after.
          Graph.it().bookmarks.put(key,b);
          ((AbstractAction)gotoBookmarkActions.get(key.intValue())).setEnabled(true);
          if (key.intValue()-1 < 0){
            
          }  
          // Writes the label, full name, icon and tooltip into both actions; the go-to item is
          // also made visible again, undoing the hiding done on delete. The icon path starts with
          // a slash, so getResource resolves it from the classpath root rather than from this
          // class's package.
          if (b.getName().length()>0){
            String n = b.getName();
            // Names are cut for the label only: a name of 50 or more characters keeps its first 47
            // and gains "...", 50 characters in all, while a 49-character name stays whole. The
            // label is the display digit, a colon and the name, so slot 2 named Depot shows "2:
            // Depot" and slot 0 shows "9: Depot"; the full name still goes to "bookmarkname" and
            // the tooltip.
            if (n.length()>=50) n = n.substring(0,47)+"...";
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue(AbstractAction.NAME,i+": "+n);
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue("bookmarkname",b.getName());
            ((AbstractAction)gotoBookmarkActions.get(key.intValue())).putValue(SMALL_ICON,new ImageIcon(getClass().getResource("/pictures/add.gif")));
            ((JMenuItem)((AbstractAction)gotoBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setToolTipText(b.getName());
            ((JMenuItem)((AbstractAction)gotoBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setVisible(true);
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue(AbstractAction.NAME,i+": "+n);
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue("bookmarkname",b.getName());
            ((AbstractAction)setBookmarkActions.get(key.intValue())).putValue(SMALL_ICON,new ImageIcon(getClass().getResource("/pictures/add.gif")));
            ((JMenuItem)((AbstractAction)setBookmarkActions.get(key.intValue())).getValue("myCheckBoxMenuItem")).setToolTipText(b.getName());
          }
          
          } 
          // Reacts only to events whose getSig check with this fixed string passes, and sets the
          // on state from Graph.it().is(false), the same test that gates action.
          public void change(GraphEvent e){
          if(e.getSig("155271c7336846d5")){
            if(Graph.it().is(false))
              setIsOn(true);
            else setIsOn(false);
          }
          
        }
      };
      
                      
      // The list grows on every call of this method; nothing clears it first.
      setBookmarkActions.add(bookmarkAction);
      
    }
    
    // Returns the field itself, which initializeActions then assigns back to the same field.
    return setBookmarkActions;
  }
  
  /**
   * Appends ten go-to actions for slots 0 to 9 and returns the same list. Each executes the
   * bookmark stored under its slot when one exists and does nothing otherwise; all start disabled
   * until the set-bookmark action of that slot stores a bookmark.
   */
  public ArrayList doGotoBookmarkActions(){
    for(int i=0;i<10;i++){
      final Integer key = new Integer(i);
      
      gotoBookmarkActions.add(new GraphAbstractAction(){
        public void action(ActionEvent event){
          
          // Reads the map twice; an empty slot returns null and skips execute.
          if(Graph.it().bookmarks.get(key)!=null)
          Graph.it().bookmarks.get(key).execute();
           
          if (key.intValue()-1 < 0){
            
          } 
        } 
        // Same on-state rule as the set-bookmark actions, tied to a different fixed signature
        // string.
        public void change(GraphEvent e){
          if(e.getSig("4d6e3e4309d8680e")){
            if(Graph.it().is(false))
              setIsOn(true);
            else setIsOn(false);
          }
        }
      });
      
      ((AbstractAction)gotoBookmarkActions.get(i)).setEnabled(false);
    }
    
    return gotoBookmarkActions;
  }

  /**
   * Lazily creates the ChangeInsertStatusAction kept in the Cyrillic-initial field;
   * setupAllRootActions binds it to the Insert key with the flag set to true.
   */
  public AbstractAction getСhangeInsertStatusAction() {
    if (сhangeInsertStatusAction == null){
      сhangeInsertStatusAction = new ChangeInsertStatusAction();
    }
    
    return сhangeInsertStatusAction;
  }
  
  /**
   * Lazily creates PlusMinusAction; it sits last in acts group 11 and receives F6 with the flag
   * set to true in setupAllRootActions.
   */
  public AbstractAction getPlusMinusAction() {
    if (plusMinusAction == null) {
      plusMinusAction = new PlusMinusAction();
    }

    return plusMinusAction;
  }  

  /**
   * Lazily creates EditingObjectSettingsAction, the last of the eleven actions in acts group 2.
   */
  public AbstractAction getEditingObjectSettingsAction() {
    if (editingObjectSettingsAction == null){
      editingObjectSettingsAction = new EditingObjectSettingsAction();
    }
    
    return editingObjectSettingsAction;
  }

  /**
   * SetZoomAction is disabled only on first creation; later calls return it in whatever enabled
   * state other code has left it.
   */
  public AbstractAction getSetZoomAction() {
    if (setZoomAction == null){
      setZoomAction = new SetZoomAction();
      setZoomAction.setEnabled(false);
    }
    
    return setZoomAction;
  }

  /**
   * AboutProgramAction shares acts group 10 with helpAction.
   */
  public AbstractAction getAboutProgramAction() {
    if (aboutProgramAction == null){
      aboutProgramAction = new AboutProgramAction();
    }
    
    return aboutProgramAction;
  }

  /**
   * The three semantics actions together form acts group 13; only semanticsOfSelObjAction gets a
   * stroke, F3.
   */
  public AbstractAction getSemanticsOfSelObjsInActiveLayerAction() {
    if (semanticsOfSelObjsInActiveLayerAction == null){
      semanticsOfSelObjsInActiveLayerAction = new SemanticsOfSelObjsInActiveLayerAction();
    }
    
    return semanticsOfSelObjsInActiveLayerAction;
  }

  public AbstractAction getSemanticsOfSelObjsInAllLayersAction() {
    if (semanticsOfSelObjsInAllLayersAction == null){
      semanticsOfSelObjsInAllLayersAction = new SemanticsOfSelObjsInAllLayersAction();
    }
    
    return semanticsOfSelObjsInAllLayersAction;
  }

  public AbstractAction getSemanticsOfSelObjAction() {
    if (semanticsOfSelObjAction == null){
      semanticsOfSelObjAction = new SemanticsOfSelObjAction();
    }
    
    return semanticsOfSelObjAction;
  }

  public AbstractAction getDoPrintObjectAction() {
    if (doPrintObjectAction == null){
      doPrintObjectAction = new DoPrintObjectAction();
    }
    
    return doPrintObjectAction;
  }

  public AbstractAction getChangeObjectNameAction() {
    if (changeObjectNameAction == null){
      changeObjectNameAction = new ChangeObjectNameAction();
    }
    
    return changeObjectNameAction;
  }

  /**
   * None of the four finish-up and branch actions is placed in acts, and setupAllRootActions gives
   * each of them a string key but no key stroke and no icon.
   */
  public AbstractAction getFinishUpCancelAction() {
    if (finishUpCancelAction == null){
      finishUpCancelAction = new FinishUpCancelAction();
    }
    
    return finishUpCancelAction;
  }

  public AbstractAction getFinishUpCompleteAction() {
    if (finishUpCompleteAction == null){
      finishUpCompleteAction = new FinishUpCompleteAction();
    }
    
    return finishUpCompleteAction;
  }
  
  public AbstractAction getFinishBranchCopyAction() {
    if (finishBranchCopyAction == null){
      finishBranchCopyAction = new FinishBranchCopyAction();
    }
    
    return finishBranchCopyAction;
  }

  public AbstractAction getInvertBranchDirectionAction() {
    if (invertBranchDirectionAction == null){
      invertBranchDirectionAction = new InvertBranchDirectionAction();
    }
    
    return invertBranchDirectionAction;
  }

  /**
   * CreateRectangleAction sits in acts group 23 between makeCircleAction and
   * createParallelogramAction.
   */
  public AbstractAction getCreateRectangleAction() {
    if (createRectangleAction == null) {
      createRectangleAction = new CreateRectangleAction();
    }

    return createRectangleAction;

  }

  /**
   * RefreshPlainAction opens acts group 3 and is the action bound to F5.
   */
  public AbstractAction getRefreshPlainAction() {
    if (refreshPlainAction == null){
      refreshPlainAction = new RefreshPlainAction();
    }
    
    return refreshPlainAction;
  }

  /**
   * ZoomInSpecificObjectAction is bound to F9 and sits in acts group 3.
   */
  public AbstractAction getZoomInSpecificObjectAction() {
    if (zoomInSpecificObjectAction == null){
      zoomInSpecificObjectAction = new ZoomInSpecificObjectAction();
    }
    
    return zoomInSpecificObjectAction;
  }
  
  public AbstractAction getZoomInSelectedObjectsAction() {
    if (zoomInSelectedObjectsAction == null){
      zoomInSelectedObjectsAction = new ZoomInSelectedObjectsAction();
    }
    
    return zoomInSelectedObjectsAction;
  }
  
  public AbstractAction getScrollUpAction() {
    if (scrollUpAction == null){
      scrollUpAction = new ScrollUpAction();
    }
    
    return scrollUpAction;
  }

  /**
   * CopyPlainAction starts disabled on first creation and is the only action in acts group 20.
   */
  public AbstractAction getCopyPlainAction() {
    if (copyPlainAction == null){
      copyPlainAction = new CopyPlainAction();
      copyPlainAction.setEnabled(false);
    }
    
    return copyPlainAction;
  }

  public AbstractAction getProcedureAction() {
    if (procedureAction == null){
      procedureAction = new ProcedureAction();
    }
    
    return procedureAction;
  }

  public AbstractAction getPrintSettingsAction() {
    if (printSettingsAction == null){
      printSettingsAction = new PrintSettingsAction();
    }
    
    return printSettingsAction;
  }
  
  /**
   * ZoomAllAction is bound to the keypad multiply key and sits in acts group 3.
   */
  public AbstractAction getZoomAllAction() {
    if (zoomAllAction == null){
      zoomAllAction = new ZoomAllAction();
    }
    
    return zoomAllAction;
  }

  /**
   * This PressedAction belongs to acts group 6; the keypad-driven zoomInKeyboardAction below is a
   * separate AbstractAction in group 3.
   */
  public PressedAction getZoomInPlainAction() {
    if (zoomInPlainAction == null){
      zoomInPlainAction = new ZoomInPlainAction();
    }
    
    return zoomInPlainAction;
  }

  public AbstractAction getZoomInKeyboardAction() {
    if (zoomInKeyboardAction == null){
      zoomInKeyboardAction = new ZoomInKeyboardAction();
    }
    
    return zoomInKeyboardAction;
  }
  
  public AbstractAction getZoomOutKeyboardAction() {
    if (zoomOutKeyboardAction == null){
      zoomOutKeyboardAction = new ZoomOutKeyboardAction();
    }
    
    return zoomOutKeyboardAction;
  }
  
  public PressedAction getZoomOutPlainAction() {
    if (zoomOutPlainAction == null){
      zoomOutPlainAction = new ZoomOutPlainAction();
    }
    
    return zoomOutPlainAction;
  }

  /**
   * FinishEditingObjectAction is the only action in acts group 16.
   */
  public AbstractAction getFinishEditingObjectAction() {
    if (finishEditingObjectAction == null){
      finishEditingObjectAction = new FinishEditingObjectAction();
    }
    
    return finishEditingObjectAction;
  }

  /**
   * CreateGPPointsAction opens acts group 0, followed by the line string, polygon, text and image
   * creators.
   */
  public PressedAction getCreateGPPointsAction() {
    if (createGPPointsAction == null){
      createGPPointsAction = new CreateGPPointsAction();
    }
    
    return createGPPointsAction;
  }

  public PressedAction getCreateGPLineStringAction() {
    if (createGPLineStringAction == null){
      createGPLineStringAction = new CreateGPLineStringAction();
    }
    
    return createGPLineStringAction;
  }

  public PressedAction getCreateGPTextAction() {
    if (createGPTextAction == null){
      createGPTextAction = new CreateGPTextAction();
    }
    
    return createGPTextAction;
  }

  public AbstractAction getCancelEditingObjectAction() {
    if (cancelEditingObjectAction == null){
      cancelEditingObjectAction = new CancelEditingObjectAction();
    }
    
    return cancelEditingObjectAction;
  }

  public PressedAction getCreateGPPolygonAction() {
    if (createGPPolygonAction == null){
      createGPPolygonAction = new CreateGPPolygonAction();
    }
    
    return createGPPolygonAction;
  }
  
  public PressedAction getCreateGPImageAction() {
    if (createGPImageAction == null){
      createGPImageAction = new CreateGPImageAction();
    }
    
    return createGPImageAction;
  }
  
  public AbstractAction getCompleteContourAction() {
    if (completeContourAction == null){
      completeContourAction = new CompleteContourAction();
    }
    
    return completeContourAction;
  }
  
  public AbstractAction getEndWorkAction() {
    if (endWorkAction == null){
      endWorkAction = new EndTaskAction();
    }
    
    return endWorkAction;
  }

  public AbstractAction getMakeObjectsSnapshotAction() {
    if (makeObjectsSnapshotAction == null){
      makeObjectsSnapshotAction = new MakeObjectsSnapshotAction();
    }
    
    return makeObjectsSnapshotAction;
  }

  public AbstractAction getShowReportsAction() {
    if (showReportsAction == null){
      showReportsAction = new ShowReportsAction();
    }
    
    return showReportsAction;
  }

  public AbstractAction getDeletePlainAction() {
    if (deletePlainAction == null){
      deletePlainAction = new DeletePlainAction();
    }
    
    return deletePlainAction;
  }
  
  /**
   * UndoPlainAction starts disabled on first creation and is bound to Ctrl+Z.
   */
  public AbstractAction getUndoPlainAction() {
    if (undoPlainAction == null) {
      undoPlainAction = new UndoPlainAction();
      undoPlainAction.setEnabled(false);
    }

    return undoPlainAction;
  }

  /**
   * RedoPlainAction also starts disabled on first creation; its stroke is Shift+Z.
   */
  public AbstractAction getRedoPlainAction() {
    if (redoPlainAction == null) {
      redoPlainAction = new RedoPlainAction();
      redoPlainAction.setEnabled(false);
    }

    return redoPlainAction;
  }
  
  public AbstractAction getPrintSelectedAreaAction() {
    if (printSelectedAreaAction == null) {
      printSelectedAreaAction = new PrintSelectedAreaAction();
    }

    return printSelectedAreaAction;
  }
  
  public AbstractAction getPrintParametersAction() {
    if (printParametersAction == null) {
      printParametersAction = new PrintParametersAction();
    }

    return printParametersAction;
  }
  
  public AbstractAction getChoosePrintAreaAction() {
    if (choosePrintAreaAction == null) {
      choosePrintAreaAction = new ChoosePrintAreaAction();
    }

    return choosePrintAreaAction;
  }
  
  public AbstractAction getParametersAction() {
    if (parametersAction == null) {
      parametersAction = new ParametersAction();
    }

    return parametersAction;
  }
  
  public AbstractAction getBackgroundColorAction() {
    if (backgroundColorAction == null) {
      backgroundColorAction = new BackgroundColorAction();
    }

    return backgroundColorAction;
  }

  /**
   * Unlike the other getters, setEnabled(false) sits outside the null check, so every call to this
   * getter disables the action again, even after other code has enabled it.
   */
  public AbstractAction getOpenCloneWindowAction() {
    if (openCloneWindowAction == null) {
      openCloneWindowAction = new OpenClonedWindowAction();
    }
    
    openCloneWindowAction.setEnabled(false);

    return openCloneWindowAction;
  }
  
  public AbstractAction getSaveAllPlainAction() {
    if (saveAllPlainAction == null) {
      saveAllPlainAction = new SaveAllPlainAction();
    }

    return saveAllPlainAction;
  }
  
  /**
   * SavePlainAction is bound to Ctrl+S and is the only action in acts group 7.
   */
  public AbstractAction getSavePlainAction() {
    if (savePlainAction == null) {
      savePlainAction = new SavePlainAction();
    }

    return savePlainAction;
  }
  
  public AbstractAction getShowPaintSettingsViewerAction() {
    if (showPaintSettingsViewerAction == null) {
      showPaintSettingsViewerAction = new ShowPaintSettingsViewerAction();
    }

    return showPaintSettingsViewerAction;
  }
  
  public AbstractAction getShowGeneralOptionsDialogAction() {
    if (showGeneralOptionsDialogAction == null) {
      showGeneralOptionsDialogAction = new ShowGeneralOptionsDialogAction();
    }

    return showGeneralOptionsDialogAction;
  }
  
  /**
   * The field name and the class name differ here: the cached object is a LookAndFeelAction.
   */
  public AbstractAction getChooseLaFAction() {
    if (chooseLaFAction == null) {
      chooseLaFAction = new LookAndFeelAction();
    }

    return chooseLaFAction;
  }
  
  public AbstractAction getSpecialTestAction() {
    if (specialTestAction == null) {
      specialTestAction = new SpecialTestAction();
    }

    return specialTestAction;
  }
  
  public PressedAction getShowCreatingPanelAction() {
    if (showCreatingPanelAction == null){
      showCreatingPanelAction = new ShowCreatingPanelAction();
    }
    
    return showCreatingPanelAction;
  }
  
  public PressedAction getShowHistoryPanelAction() {
    if (showHistoryPanelAction == null){
      showHistoryPanelAction = new ShowHistoryPanelAction();
    }
    
    return showHistoryPanelAction;
  }
  
  /**
   * OverlayCompilationAction starts disabled on first creation.
   */
  public AbstractAction getOverlayCompilationAction() {
    if (overlayCompilationAction == null) {
      overlayCompilationAction = new OverlayCompilationAction();
      overlayCompilationAction.setEnabled(false);
    }
    return overlayCompilationAction;
  }
  
  /**
   * ShowGridAction starts disabled on first creation and sits in acts group 2.
   */
  public AbstractAction getShowGridAction() {
    if (showGridAction == null) {
      showGridAction = new ShowGridAction();
      showGridAction.setEnabled(false);
    }

    return showGridAction;
  }
  
  public AbstractAction getTransformCoordinatesAction() {
    if (transformCoordinatesAction == null) {
      transformCoordinatesAction = new TransformCoordinatesAction();
    }

    return transformCoordinatesAction;
  }
  
  public AbstractAction getShowNextObjectAction() {
    if (showNextObjectAction == null) {
      showNextObjectAction = new ShowNextObjectAction();
    }

    return showNextObjectAction;
  }
  
  public AbstractAction getShowPreviousObjectAction() {
    if (showPreviousObjectAction == null) {
      showPreviousObjectAction = new ShowPreviousObjectAction();
    }

    return showPreviousObjectAction;
  }

  /**
   * Explicitly starts unpressed on first creation; it is the only action in acts group 18.
   */
  public PressedAction getShowDetailedSpecialInfoAction() {
    if (showDetailedSpecialInfoAction == null){
      showDetailedSpecialInfoAction = new ShowDetailedSpecialInfoAction();
      showDetailedSpecialInfoAction.setPressed(false);
    }
    
    return showDetailedSpecialInfoAction;
  }
  
  public PressedAction getShowInfoPanelAction() {
    if (showInfoPanelAction == null){
      showInfoPanelAction = new ShowInfoPanelAction();
    }
    
    return showInfoPanelAction;
  }
  
  public PressedAction getShowObjectsPanelAction() {
    if (showObjectsPanelAction == null){
      showObjectsPanelAction = new ShowObjectsPanelAction();
    }
    
    return showObjectsPanelAction;
  }
  
  public PressedAction getShowDebugPanelAction() {
    if (showDebugPanelAction == null){
      showDebugPanelAction = new ShowDebugPanelAction();
    }
    
    return showDebugPanelAction;
  }
  
  public PressedAction getCutObjectAction() {
    if (cutObjectAction == null){
      cutObjectAction = new CutObjectAction();
    }
    
    return cutObjectAction;
  }
  
  public PressedAction getSplitObjectAction() {
    if (splitObjectAction == null){
      splitObjectAction = new SplitObjectAction();
    }
    
    return splitObjectAction;
  }
  
  /**
   * CreateNewObjectAction opens acts group 5 and is bound to Ctrl+N.
   */
  public PressedAction getCreateNewObjectAction() {
    if (createNewObjectAction == null){
      createNewObjectAction = new CreateNewObjectAction();
    }
    
    return createNewObjectAction;
  }
  
  /**
   * MainEditAction follows it in acts group 5 and is bound to Ctrl+E.
   */
  public PressedAction getMainEditAction() {
    if (mainEditAction == null){
      mainEditAction = new MainEditAction();
    }
    
    return mainEditAction;
  }

  public AbstractAction getDeselectPlainAction() {
    if (deselectPlainAction == null){
      deselectPlainAction = new DeselectPlainAction();
    }

    return deselectPlainAction;
  }

  public AbstractAction getMinimizeWindowAction() {
    if (minimizeWindowAction == null) {
      minimizeWindowAction = new MinimizeWindowAction();
    }

    return minimizeWindowAction;
  }
  
  public AbstractAction getNewWindowAction() {
    if(newWindowAction == null){
      newWindowAction = new NewWindowAction();
    }
    return newWindowAction;
  }          

  public AbstractAction getRestoreWindowAction() {
    if (restoreWindowAction == null) {
      restoreWindowAction = new RestoreWindowAction();
    }

    return restoreWindowAction;
  }
  
  public AbstractAction getCascadeWindowsAction() {
    if (cascadeWindowsAction == null) {
      cascadeWindowsAction = new CascadeWindowsAction();
    }

    return cascadeWindowsAction;
  }  
  
  /**
   * The two tiling getters create LeftToRightWindowAction and TopToBottomWindowAction, class names
   * that differ from their field names.
   */
  public AbstractAction getSetLeftRightWindowsAction() {
    if (setLeftRightWindowsAction == null) {
      setLeftRightWindowsAction = new LeftToRightWindowAction();
    }

    return setLeftRightWindowsAction;
  }
  
  public AbstractAction getSetTopBottomWindowsAction() {
    if (setTopBottomWindowsAction == null) {
      setTopBottomWindowsAction = new TopToBottomWindowAction();
    }

    return setTopBottomWindowsAction;
  } 
  
  public AbstractAction getResetBufferAction() {
    if (resetBufferAction == null) {
      resetBufferAction = new ResetBufferAction();
    }

    return resetBufferAction;
  }
  
  public AbstractAction getDrawPodpisAction() {
    if (drawPodpisAction == null) {
      drawPodpisAction = new DrawPodpisAction();
    }

    return drawPodpisAction;
  }
  
  public AbstractAction getPropertiesAction() {
    if (propertiesAction == null) {
      propertiesAction = new PropertiesAction();
    }

    return propertiesAction;
  }  
  
  public AbstractAction getShowAbrisAction() {
    if (showAbrisAction == null) {
      showAbrisAction = new ShowAbrisAction();
    }

    return showAbrisAction;
  }
  
  /**
   * PasteAction starts disabled on first creation.
   */
  public AbstractAction getPasteAction() {
    if (pasteAction == null) {
      pasteAction = new PasteAction();
      pasteAction.setEnabled(false);
    }
    
    return pasteAction;
  }
  
  /**
   * ServiceOperationsAction starts disabled on first creation.
   */
  public AbstractAction getServiceOperationsAction() {
    if (serviceOperationsAction == null) {
      serviceOperationsAction = new ServiceOperationsAction();
      serviceOperationsAction.setEnabled(false);
    }
    
    return serviceOperationsAction;
  }

  /**
   * ExitApplicationAction is the only action in acts group 17 and is bound to Alt+F4.
   */
  public AbstractAction getExitApplicationAction() {
    if (exitApplicationAction == null) {
      exitApplicationAction = new ExitApplicationAction();
    }

    return exitApplicationAction;
  }

  public AbstractAction getCancelAllPurposeAction() {
    if (cancelAllPurposeAction == null) {
      cancelAllPurposeAction = new CancelAllPurposeAction();
    }

    return cancelAllPurposeAction;
  }

  public AbstractAction getRefreshAllLayersAction() {
    if (refreshAllLayersAction == null) {
      refreshAllLayersAction = new RefreshAllLayersAction();
    }

    return refreshAllLayersAction;
  }

  /**
   * The "id" property is set to -1 once, on first creation; later calls return the action with
   * whatever "id" other code has stored since.
   */
  public AbstractAction getRefreshSpecificLayerAction() {
    if (refreshSpecificLayerAction == null) {
      refreshSpecificLayerAction = new RefreshSpecificLayerAction();
      refreshSpecificLayerAction.putValue("id",new Integer(-1));
    }

    return refreshSpecificLayerAction;
  }

  public AbstractAction getRefreshActiveLayerAction() {
    if (refreshActiveLayerAction == null) {
      refreshActiveLayerAction = new RefreshActiveLayerAction();
    }

    return refreshActiveLayerAction;
  }

  public AbstractAction getCloseActiveWindowAction() {
    if (closeActiveWindowAction == null) {
      closeActiveWindowAction = new CloseActiveWindowAction();
    }

    return closeActiveWindowAction;
  }
  
  /**
   * SelectAllAction starts disabled on first creation.
   */
  public AbstractAction getSelectAllAction() {
    if (selectAllAction == null) {
      selectAllAction = new SelectAllAction();
      selectAllAction.setEnabled(false);
    }

    return selectAllAction;
  }
  
  /**
   * HelpAction starts disabled on first creation and sits in acts group 10.
   */
  public AbstractAction getHelpAction() {
    if (helpAction == null) {
      helpAction = new HelpAction();
      helpAction.setEnabled(false);
    }

    return helpAction;
  }
  
  public AbstractAction getLayerNavigatorFrameAction() {
    if (layerNavigatorFrameAction == null) {
      layerNavigatorFrameAction = new LayerNavigatorFrameAction();
    }

    return layerNavigatorFrameAction;
  }
  
  /**
   * AddLayerAction starts disabled on first creation.
   */
  public AbstractAction getAddLayerAction() {
    if (addLayerAction == null) {
      addLayerAction = new AddLayerAction();
      addLayerAction.setEnabled(false);
    }

    return addLayerAction;
  }   
  
  public PressedAction getSetStickToPointsAction() {
    if (setStickToPointsAction == null) {
      setStickToPointsAction = new SetStickToPointsAction();
    }

    return setStickToPointsAction;
  }

  public PressedAction getDoubleClickEditAction() {
    if (doubleClickEditAction == null) {
      doubleClickEditAction = new DoubleClickEditAction();
    }

    return doubleClickEditAction;
  }
  
  public PressedAction getDinamicMeasureAction() {
    if (dinamicMeasureAction == null) {
      dinamicMeasureAction = new DinamicMeasureAction();
    }

    return dinamicMeasureAction;
  }  
  
  public PressedAction getSetRefreshByLayersAction() {
    if (setRefreshByLayersAction == null) {
      setRefreshByLayersAction = new SetRefreshByLayersAction();
    }

    return setRefreshByLayersAction;
  }
  
  public PressedAction getAntiAliasingAction() {
    if (antiAliasingAction == null) {
      antiAliasingAction = new AntiAliasingAction();
    }

    return antiAliasingAction;
  }
  
  public AbstractAction getSwitchLegendTypeAction() {
    if (switchLegendTypeAction == null) {
      switchLegendTypeAction = new SwitchLegendTypeAction();
    }

    return switchLegendTypeAction;
  }  
  
  /**
   * The "dummy" property is set once at creation; this action's "myholder" value is what the
   * set-bookmark actions read to find their menu.
   */
  public AbstractAction getSetBookmarkAction() {
    if (setBookmarkAction == null) {
      setBookmarkAction = new SetBookmarkAction();
      setBookmarkAction.putValue("dummy","true");
    }

    return setBookmarkAction;
  }
  
  /**
   * Same "dummy" setup as setBookmarkAction; its "myholder" value feeds the popup2 lookup in the
   * set-bookmark actions.
   */
  public AbstractAction getGetBookmarkAction() {
    if (getBookmarkAction == null) {
      getBookmarkAction = new GetBookmarkAction();
      getBookmarkAction.putValue("dummy","true");
    }

    return getBookmarkAction;
  }
  
  public PressedAction getObjectsChoiceAction() {
    if (objectsChoiceAction == null) {
      objectsChoiceAction = new ObjectsChoiceAction();
    }

    return objectsChoiceAction;
  }
  
  public PressedAction getContoursChoiceAction() {
    if (contoursChoiceAction == null) {
      contoursChoiceAction = new ContoursChoiceAction();
    }

    return contoursChoiceAction;
  }
  
  public PressedAction getScalingChoiceAction() {
    if (scalingChoiceAction == null) {
      scalingChoiceAction = new ScalingChoiceAction();
    }

    return scalingChoiceAction;
  }
  
  public PressedAction getRotationChoiceAction() {
    if (rotationChoiceAction == null) {
      rotationChoiceAction = new RotationChoiceAction();
    }

    return rotationChoiceAction;
  }  
  
  /**
   * Of the five choice actions in acts group 1, this is the only one whose getter starts it
   * pressed.
   */
  public PressedAction getPointsChoiceAction() {
    if (pointsChoiceAction == null) {
      pointsChoiceAction = new PointsChoiceAction();
      pointsChoiceAction.setPressed(true);
    }

    return pointsChoiceAction;
  }  
  
  public AbstractAction getShowPlacePointDialogAction() {
    if (showPlacePointDialogAction == null) {
      showPlacePointDialogAction = new ShowPlacePointDialogAction();
    }

    return showPlacePointDialogAction;
  }
  
  public AbstractAction getDeleteCoordinateAction() {
    if (deleteCoordinateAction == null) {
      deleteCoordinateAction = new DeleteCoordinateAction();
    }

    return deleteCoordinateAction;
  }
  
  public AbstractAction getCutCoordinateAction() {
    if (cutCoordinateAction == null) {
      cutCoordinateAction = new CutCoordinateAction();
    }

    return cutCoordinateAction;
  }
  
  public AbstractAction getReplaceCoordinateAction() {
    if (replaceCoordinateAction == null) {
      replaceCoordinateAction = new ReplaceCoordinateAction();
    }

    return replaceCoordinateAction;
  }
  
  public AbstractAction getJoinPointsAction() {
    if (joinPointsAction == null) {
      joinPointsAction = new JoinPointsAction();
    }

    return joinPointsAction;
  }
  
  public AbstractAction getMakeCircleAction() {
    if (makeCircleAction == null) {
      makeCircleAction = new MakeCircleAction();
    }

    return makeCircleAction;
  }
  
  public AbstractAction getCreateParallelogramAction() {
    if (createParallelogramAction == null) {
      createParallelogramAction = new CreateParallelogramAction();
    }

    return createParallelogramAction;
  }
  
  public AbstractAction getShowEditorBufferAction() {
    if (showEditorBufferAction == null) {
      showEditorBufferAction = new ShowEditorBufferAction();
    }

    return showEditorBufferAction;
  }  
  
  public AbstractAction getDivideGPLineStringAction() {
    if (divideGPLineStringAction == null) {
      divideGPLineStringAction = new DivideGPLineStringAction();
    }

    return divideGPLineStringAction;
  } 
  
  /**
   * The cached object is a RecalculateRasterAction; it shares acts group 24 with openRasterAction.
   */
  public AbstractAction getRecalcRasterAction() {
    if (recalcRasterAction == null) {
      recalcRasterAction = new RecalculateRasterAction();
    }

    return recalcRasterAction;
  }
  
  public AbstractAction getCoordSystemChoiceAction() {
    if (coordSystemChoiceAction == null) {
      coordSystemChoiceAction = new CoordSystemChoiceAction();
    }

    return coordSystemChoiceAction;
  } 
  
  public AbstractAction getChooseActiveBankAction() {
    if (chooseActiveBankAction == null) {
      chooseActiveBankAction = new ChooseActiveBankAction();
    }

    return chooseActiveBankAction;
  } 

  /**
   * ActivateActiveObjsBankAction is bound to Ctrl+D and sits in acts group 2.
   */
  public AbstractAction getActivateActiveObjsBankAction() {
    if (activateActiveObjsBankAction == null) {
      activateActiveObjsBankAction = new ActivateActiveObjsBankAction();
    }

    return activateActiveObjsBankAction;
  }  
  
  public AbstractAction getPrintScreenAction() {
    if (printScreenAction == null) {
      printScreenAction = new PrintScreenAction();
    }

    return printScreenAction;
  } 
  
  public PressedAction getSelectPlainAction() {
    if (selectPlainAction == null){
      selectPlainAction = new SelectPlainAction();
    }
    
    return selectPlainAction;
  }
  
  public PressedAction getSelectByAreaAction() {
    if (selectByAreaAction == null){
      selectByAreaAction = new SelectByAreaAction();
    }
    
    return selectByAreaAction;
  }
  
  public PressedAction getSelectByCircleAction() {
    if (selectByCircleAction == null){
      selectByCircleAction = new SelectByCircleAction();
    }
    
    return selectByCircleAction;
  }
  
  public PressedAction getSelectByDialogAction() {
    if (selectByDialogAction == null){
      selectByDialogAction = new SelectByDialogAction();
    }
    
    return selectByDialogAction;
  }
 
  public PressedAction getJoinObjectsAction() {
    if (joinObjectsAction == null){
      joinObjectsAction = new JoinObjectsAction();
    }
    
    return joinObjectsAction;
  }
  
  public PressedAction getCopyBranchAction() {
    if (copyBranchAction == null){
      copyBranchAction = new CopyBranchAction();
    }
    
    return copyBranchAction;
  }
  
  public PressedAction getNavigatePlainAction() {
    if (navigatePlainAction == null){
      navigatePlainAction = new NavigatePlainAction();
    }
    
    return navigatePlainAction;
  }
  
  public PressedAction getShowLegendAction() {
    if (showLegendAction == null){
      showLegendAction = new ShowLegendAction();
    }
    
    return showLegendAction;
  }
  
  public PressedAction getPlainMeasureAction() {
    if (plainMeasureAction == null){
      plainMeasureAction = new PlainMeasureAction();
    }
    
    return plainMeasureAction;
  }  
  
  public PressedAction getSwitchToNavigationModeAction() {
    if (switchToNavigationModeAction == null){
      switchToNavigationModeAction = new SwitchToNavigationModeAction();
    }
    
    return switchToNavigationModeAction;
  }
  
  /**
   * The pressed state is copied from Graph.it().optionsValue.getGlobalSearch() once, on first
   * creation, so later option changes do not reach it through this getter.
   */
  public PressedAction getSetGlobalSearchAction() {
    if (setGlobalSearchAction == null){
      setGlobalSearchAction = new SetGlobalSearchAction();
      setGlobalSearchAction.setPressed(Graph.it().optionsValue.getGlobalSearch());
    }
    
    return setGlobalSearchAction;
  }
  
  /**
   * The pressed state is copied from Graph.it().getGen().isToPaintMeasure once, on first creation;
   * getGen() must return a non-null object at that time.
   */
  public PressedAction getShowScaleRulerAction() {
    if (showScaleRulerAction == null){
      showScaleRulerAction = new ShowScaleRulerAction();
      showScaleRulerAction.setPressed(Graph.it().getGen().isToPaintMeasure);
    }
    
    return showScaleRulerAction;
  } 
  
  /**
   * OpenRasterAction opens acts group 24 and is the last action registered by initializeActions.
   */
  public PressedAction getOpenRasterAction() {
    if (openRasterAction == null){
      openRasterAction = new OpenRasterAction();
    }
    
    return openRasterAction;
  }  
  
  
}
