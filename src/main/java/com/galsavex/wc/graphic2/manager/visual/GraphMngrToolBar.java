/*
 * Builds the main horizontal toolbar from nine ActionPack groups of actions taken from Graph.it(),
 * then appends an empty transparent panel that other code can fill through getLayersComboHolder.
 * The packs, and the cluster wrapping them, are created lazily on first request and cached. The
 * constructor's call to getActnPackCluster therefore creates both, and later calls return the same
 * objects.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.action.ActionPack;
import com.galsavex.wc.swing.action.ActionPackCluster;
import com.galsavex.wc.swing.customtoolbar.CustomToolBar;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;



public class GraphMngrToolBar extends CustomToolBar{
	/**
	 * Never assigned in this class, so it stays null.
	 */
	private GraphMngrToolBar me = null;
	private ActionPackCluster actnPackCluster = null;
	private ActionPack[] actnPacks = null;
	
	private final JPanel layersComboHolder;

	public GraphMngrToolBar() {
		super(SwingConstants.HORIZONTAL);

		// The cluster is created here through its lazy getter. The Object[][] table passed to its
		// constructor is null, and the nine packs are passed instead.
		createToolBar(getActnPackCluster(), "Основная панель инструментов", SwingConstants.HORIZONTAL);
		setToolTipText("Galsavex EE Super Fitcha");
		setFloatable(true);
		setEnabled(true);
		setBorderPainted(true);
		setRollover(true);
		setAutoscrolls(true);
		
		layersComboHolder = new JPanel();
        BoxLayout layout = new BoxLayout(layersComboHolder, BoxLayout.X_AXIS);
        layersComboHolder.setLayout(layout);
        layersComboHolder.setOpaque(false);
        // Added after createToolBar has run, so it is appended behind whatever that call placed on
        // the bar.
        add(layersComboHolder);

	}

	public ActionPack[] getActnPacks(){
		// Actions are fetched from Graph.it() only on this first call; the cached array keeps
		// those references for all later calls.
		if(actnPacks == null){
			AbstractAction[] 	file = { Graph.it().getSavePlainAction(), };
			AbstractAction[] 	operations = {
					Graph.it().getUndoPlainAction(), Graph.it().getRedoPlainAction(),
			};
			AbstractAction[] 	createNewObject = {
					Graph.it().getCreateNewObjectAction(),
					Graph.it().getMainEditAction(),
					Graph.it().getDeletePlainAction(),
			};
			AbstractAction[] 	refresh = {
					Graph.it().getRefreshPlainAction(),
					Graph.it().getZoomAllAction(),
			};
			AbstractAction[] 	deselect = {  Graph.it().getDeselectPlainAction(), };
			AbstractAction[] 	actn = {
					Graph.it().getSelectPlainAction(),
					Graph.it().getZoomInPlainAction(), Graph.it().getZoomOutPlainAction(),
					Graph.it().getSwitchToNavigationModeAction(), Graph.it().getNavigatePlainAction(),
					Graph.it().getPlainMeasureAction()
			};
			AbstractAction[] 	semantics = { Graph.it().getLayerNavigatorFrameAction(), Graph.it().getShowLegendAction(),
				Graph.it().getSemanticsOfSelObjAction()};
			AbstractAction[] 	objects = { Graph.it().getTransformCoordinatesAction(), Graph.it().getShowReportsAction(),
					 Graph.it().getShowGridAction()};
			AbstractAction[] 	exit = { Graph.it().getExitApplicationAction() };
			actnPacks = new ActionPack[9];
			actnPacks[0] = new ActionPack(file, false, "One", new int[]{file.length}, "1");
			actnPacks[1] = new ActionPack(operations, false, "One", new int[]{operations.length}, "2");
			actnPacks[2] = new ActionPack(createNewObject, false, "One", new int[]{createNewObject.length}, "3");
			// Unlike the other packs, the refresh pack gets null instead of an int array holding
			// its action count.
			actnPacks[3] = new ActionPack(refresh, false, "One", null, "4");
			actnPacks[4] = new ActionPack(deselect, false, "One", new int[]{deselect.length}, "5");
			// The string ids are not in array order: this pack gets "9", while later packs get
			// "7", "8" and "10".
			actnPacks[5] = new ActionPack(actn, false, "One", new int[]{actn.length}, "9");
			actnPacks[6] = new ActionPack(semantics, false, "One", new int[]{semantics.length}, "7");
			actnPacks[7] = new ActionPack(objects, false, "One", new int[]{objects.length}, "8");
			actnPacks[8] = new ActionPack(exit, false, "One", new int[]{exit.length}, "10");
		}
		return actnPacks;
	};

	public ActionPackCluster getActnPackCluster(){
		if(actnPackCluster == null)
			actnPackCluster = new ActionPackCluster("Главная панель инструментов", (Object[][])null, getActnPacks());
		return actnPackCluster;
	}

	public JPanel getLayersComboHolder() {
		return layersComboHolder;
	}
}
