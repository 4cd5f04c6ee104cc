/*
 * Builds the selection tree for a rectangle pick, chooses one active feature, and sets selected,
 * active and visible flags on graphic objects and on the SelectionTreeModel.
 * createSelectionTreeModel walks each picked object down through contours, points and point
 * scripts as far as the depth argument allows. It adds a tree node for each of them and hit-tests
 * each against the bound, and the candidate that wins on nesting level and class rank becomes the
 * active feature. selectFeature picks the active feature by equality instead, and
 * unActivateFeature and unSelectObjects undo the flags. The activeFeature and activeFeatureRoot
 * fields are shared by all these methods and by both referenceSelect helpers, which write them
 * directly.
 */
package com.galsavex.wc.graphic2.model.selection.listener;

import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.model.selection.SelectionTreeModel;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate2D;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractSelectListener implements SelectListener {

	/**
	 * Rank list for choosing the active feature, where a later index wins. indexOf matches the
	 * exact runtime class, so a subclass or an unlisted class gets -1. That value never reaches
	 * the starting rank of 0, so such a class never wins the ranked comparisons.
	 */
	private List<Class> classPriority = new ArrayList<Class>(Arrays.asList(
			GraphicObject.class, GPImage.class, GPPolygon.class,GPLineString.class, 
			GPPoints.class, GFReference.class, AdvancedCoordinate2D.class, GPText.class));

	/**
	 * Working result of a pick: the chosen feature and the top-level object that contains it. Both
	 * are cleared at the start of createSelectionTreeModel but not at the start of selectFeature.
	 */
	private GraphicFeature activeFeature = null;
	private GraphicObject activeFeatureRoot = null;
	
	private BoundRect lastSelectBound = null;

	/**
	 * Nesting levels are 0 for the object, 1 for a contour, 2 for a point, 3 for a point script
	 * and 4 for an object script text. Contours and script texts are visited when depth > 0,
	 * contour points when depth > 1, and point scripts when depth > 2.
	 */
	public void createSelectionTreeModel(MMap map, List<GraphicObject> goList,
			BoundRect selectBound, SelectionTreeModel stm, int depth) {
		lastSelectBound=selectBound;
		activeFeature = null;
		activeFeatureRoot = null;
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("");

		// These hold the level and class rank of the current winner and are kept across all
		// objects in goList, so later objects compete with earlier ones. Both tests use >=, so a
		// tie goes to the later candidate. Example: a GraphicObject (level 0, rank 0) wins first,
		// a hit GPPolygon contour (1, 2) replaces it, and a hit point of class
		// AdvancedCoordinate2D (2, 6) replaces that. A GPLineString contour (1, 3) of a later
		// object then loses on level.
		int activeObjectDepth = 0;
		int activeFeatureDepth = 0;

		for (GraphicObject go : goList) {
			int currentObjectDepth = 0;
			go.setSelected(true, true);
			DefaultMutableTreeNode goNode = new DefaultMutableTreeNode(go);

			
			// Objects become candidates without a hit test. An object of exact class GraphicObject
			// wins only while nothing at a deeper level or higher rank has won.
			int classObjectNum=classPriority.indexOf(go.getClass());
			if (currentObjectDepth >= activeObjectDepth && classObjectNum >= activeFeatureDepth) {
				activeObjectDepth = currentObjectDepth;
				activeFeature = go;
				activeFeatureRoot = go;
				activeFeatureDepth= classObjectNum;
			}

			if (depth > currentObjectDepth) {
				for (int j = 0; j < go.numContours(); j++) {
					int currentFeatureDepth = 1;
					GraphicPrimitive gp = go.getContour(j);

					int coordType;
					double coordSize;
					// Text, reference and image contours take coordinate type and size from their
					// parent's settings, and other contours take them from their own. Those
					// settings must be CoordinateSettings, or the cast throws.
					if (gp instanceof GPText
							|| gp instanceof GFReference
							|| gp instanceof GPImage) {
						// TODO это для тэкста, референса, вставки и надо сделать дл полигона, лэйна
						coordType = ((CoordinateSettings) gp.getParent()
								.getSettings(true)).getCoordType(true);
						coordSize = ((CoordinateSettings) gp.getParent()
								.getSettings(true)).getCoordSize(true);
					} else {
						coordType = ((CoordinateSettings) gp
								.getSettings(true)).getCoordType(true);
						coordSize = ((CoordinateSettings) gp
								.getSettings(true)).getCoordSize(true);
					}

					// A GraphicException from the hit test is printed, and the walk goes on to
					// build this contour's tree nodes.
					try {
						if (gp.getEditor().intersects(selectBound, map.getScale(), 
										coordType, coordSize,false)) {
							int classNum=classPriority.indexOf(gp.getClass());
							if (currentFeatureDepth >= activeObjectDepth && classNum>=activeFeatureDepth) {
								activeObjectDepth = currentFeatureDepth;
								activeFeature = gp;
								activeFeatureRoot = go;
								activeFeatureDepth= classNum;
							}
						}
					} catch (GraphicException e) {

						e.printStackTrace();
					}

					// Reference contours get a node holding their inner contours and points
					// through referenceSelect, even when depth does not reach the point level.
					if (gp instanceof GFReference){
						DefaultMutableTreeNode gpNode = new DefaultMutableTreeNode(gp);
						referenceSelect(map, gp, go, gpNode, selectBound);				
						goNode.add(gpNode);
						
					} else if (depth > currentFeatureDepth) {
						DefaultMutableTreeNode gpNode = new DefaultMutableTreeNode(gp);
						for (int k = 0; k < gp.numPoints(); k++) {
							int currentPointDepth = 2;
							Coordinate c = gp.getPoint(k);
							DefaultMutableTreeNode cNode = new DefaultMutableTreeNode(c);
							try {
								boolean drawPointNum = ((CoordinateSettings) c.getSettings(true)).getDrawNum(true);
								int cCoordType = ((CoordinateSettings) c.getSettings(true)).getCoordType(true);
								double cCoordSize = ((CoordinateSettings) c.getSettings(true)).getCoordSize(true);

								if (c.getEditor().intersects(selectBound, map.getScale(), 
												cCoordType, cCoordSize, false)) {
									int classPointNum=	classPriority.indexOf(c.getClass());
									if (currentPointDepth >= activeObjectDepth && classPointNum>=activeFeatureDepth) {
										activeObjectDepth = currentPointDepth;
										activeFeature = c;
										activeFeatureRoot = go;
										activeFeatureDepth= classPointNum;
									}
								}

								// Point scripts are considered only when point numbers are drawn
								// for this point and depth exceeds 2. The script's node hangs
								// under the point's node.
								if (c.getPointScript() != null
										&& drawPointNum) {
									if (depth > currentPointDepth) {
										int popintScriptNum=3;
										if (c.getPointScript().getEditor().intersects(selectBound, map.getScale(), 
														cCoordType, cCoordSize,false)) {
											int classPointScriptNum=	classPriority.indexOf(c.getPointScript().getClass());
											if (popintScriptNum >= activeObjectDepth && classPointScriptNum>=activeFeatureDepth) {
												activeObjectDepth = popintScriptNum;
												activeFeature = c.getPointScript();
												activeFeatureRoot = go;
												activeFeatureDepth= classPointScriptNum;
											}
										}

										cNode.add(new DefaultMutableTreeNode(
												c.getPointScript()));
									}
								}
							} catch (GraphicException e) {
								e.printStackTrace();
							}
							gpNode.add(cNode);
						}
						goNode.add(gpNode);
					}
				}

				try {
					if (go.getScript()!=null){
						// The script's primitives are treated as GPText through an unchecked cast.
						// Hit-testing here uses fixed coordinate type 0 and size 1.5 instead of
						// settings.
						List<GPText> gpsList = (List<GPText>) (List) go.getScript().getPrimitives();
						int currentScriptDepth = 4;
						
						for (GPText gp : gpsList) {
							if (gp.getEditor().intersects(selectBound, map.getScale(), 0, 1.5, false)){
								int classTextNum=	classPriority.indexOf(gp.getClass());
								if (currentScriptDepth >= activeObjectDepth && classTextNum>=activeFeatureDepth) {
									activeObjectDepth = currentScriptDepth;
									activeFeature = gp;
									activeFeatureRoot = go;
									activeFeatureDepth= classTextNum;
								}
								
								if (gp instanceof GFReference){
									DefaultMutableTreeNode gpNode = new DefaultMutableTreeNode(gp);
									referenceSelect(map, gp, go, gpNode, selectBound);				
									goNode.add(gpNode);
								}	
							}
						}				
					}
				} catch (GraphicException e) {
					e.printStackTrace();
				}
			
			}
			root.add(goNode);

		}

		// The root is an empty-string node with one child per object, in goList order. The whole
		// goList becomes the selected features, including objects hit at nothing below level 0.
		stm.setRoot(root);
		stm.setSelectedFeatures(goList);

		// activeFeatureRoot is set every time activeFeature is, so it is non-null here. The winner
		// is marked active and its top-level object is hidden.
		if (activeFeature != null) {
			activeFeature.setActive(true,true);
			stm.setActiveFeature(activeFeature);
			stm.setActiveFeatureRoot(activeFeatureRoot);
			activeFeatureRoot.setVisible(false);
		}
	}

	/**
	 * Makes gf active by an equality search inside goRoot, with no hit tests. It checks script
	 * texts first, then each contour, the contents of reference contours, and the points and point
	 * scripts of non-text contours. A contour match stops the contour scan, but a point or
	 * point-script match ends only that contour's point loop. If nothing matches, the fields keep
	 * what an earlier call left.
	 */
	public void selectFeature(GraphicObject goRoot, GraphicFeature gf, SelectionTreeModel stm) {
		GraphicObject go = goRoot;
		go.setSelected(true, true);
		
		if (!goRoot.equals(gf)){
			
			if (go.getScript()!=null){
				List<GPText> gpsList = (List<GPText>) (List) go.getScript().getPrimitives();
				for (GPText gp : gpsList) {
					if (gp.equals(gf)){
						activeFeature=gp;
						activeFeatureRoot=go;
					}
				}	
			} 
		
			for (int j = 0; j < go.numContours(); j++) {
				GraphicPrimitive gp = go.getContour(j);
				if (gp.equals(gf)){
					activeFeature=gp;
					activeFeatureRoot=go;
					break;
				}
				
				if (gp instanceof GFReference){
					referenceSelect(gp, go, gf);
				}
				
				for (int k = 0; k < gp.numPoints(); k++) {
					Coordinate c = gp.getPoint(k);
					if (!(gp instanceof GPText)){
						if (c.equals(gf)){
							activeFeature=c;
							activeFeatureRoot=go;
							break;
						} else if (c.getPointScript()!=null){
							if (c.getPointScript().equals(gf)){
								activeFeature=c.getPointScript();
								activeFeatureRoot=go;
								break;
							}
						}
					} 
				}
			}
		}else{
			// When gf is the root itself, it becomes active and its own settings are passed back
			// to it through setSettings.
			activeFeature=gf;
			activeFeature.setSettings(gf.getSettings(false));
			activeFeatureRoot=go;
		}
		
		
		

		// Here the active feature itself is hidden rather than its root, and setActive gets false
		// as its second argument.
		if (activeFeature != null) {
			activeFeature.setActive(true,false);
			activeFeatureRoot.setActive(true,false);
			stm.setActiveFeature(activeFeature);
			stm.setActiveFeatureRoot(activeFeatureRoot);
			activeFeature.setVisible(false);
		}

	}

	/**
	 * Clears the active flag on goRoot, passing true, and shows gf again. When goRoot is null,
	 * nothing is changed, gf included.
	 */
	public void unActivateFeature(GraphicObject goRoot, GraphicFeature gf) {
		GraphicObject go = goRoot;

		if (go != null) {
			go.setActive(false,true);
			gf.setVisible(true);
		}
	}

	/**
	 * Returns the bound given to the latest createSelectionTreeModel call, or null before the
	 * first call.
	 */
	public BoundRect getLastSelectBound() {		
		return lastSelectBound;
	}

	/**
	 * Reverses a pick recorded in stm. It shows the active feature, clears the selected and active
	 * flags on each selected feature, shows the active root, and then drops both active
	 * references. The list must hold GraphicFeature instances, or the cast fails.
	 */
	public void unSelectObjects(SelectionTreeModel stm) {
	
		List list = stm.getSelectedFeatures();
		
		if (stm.getActiveFeature()!=null){
			stm.getActiveFeature().setVisible(true);
		} 
		
		for (int i=0; i<list.size();i++){
			
			GraphicFeature gf=(GraphicFeature)list.get(i);
			// Top-level objects get true as setActive's second argument, and other features get
			// false.
			if (gf instanceof GraphicObject){
				GraphicObject o=(GraphicObject)gf;
				o.setSelected(false, true);
				o.setActive(false, true);
			} else {
				gf.setSelected(false, true);
				gf.setActive(false, false);
			}	
		}	
		
		if (stm.getActiveFeatureRoot()!=null){
			stm.getActiveFeatureRoot().setVisible(true);
		} 
		stm.setActiveFeature(null);
		stm.setActiveFeatureRoot(null);
	}	
	
	/**
	 * Marks each inner contour of the reference selected and adds a node for it, with its points
	 * as children, under the given node. Hits assign activeFeature directly, without the level and
	 * rank tests, so the last hit wins. The caller's counters stay unchanged for its later
	 * comparisons.
	 */
	private void referenceSelect(MMap map, GraphicPrimitive curGP, GraphicObject go, DefaultMutableTreeNode goNode, BoundRect selectBound){
		GFReference ref = (GFReference)curGP;
		for (int k = 0; k < ref.getContoursList().size(); k++) {
			GraphicPrimitive c1 = (GraphicPrimitive) ref.getContoursList().get(k);
			c1.setSelected(true,true);
			try {
				int c1CoordType = ((CoordinateSettings) c1
						.getSettings(true)).getCoordType(true);
				double c1CordSize = ((CoordinateSettings) c1
						.getSettings(true)).getCoordSize(true);
				if (c1.isVisible() && c1.getEditor().intersects(selectBound, map.getScale(), c1CoordType, c1CordSize, false)) {
					activeFeature = c1;
					activeFeatureRoot = go;
				}
			} catch (GraphicException e) {
				e.printStackTrace();
			}

			DefaultMutableTreeNode c0Node = new DefaultMutableTreeNode(c1);
			for (int l = 0; l < c1.numPoints(); l++) {
				Coordinate c2 = c1.getPoint(l);
				try {
					int c2CoordType = ((CoordinateSettings) c2
							.getSettings(true)).getCoordType(true);
					double c2CordSize = ((CoordinateSettings) c2
							.getSettings(true)).getCoordSize(true);
					if (c2.getEditor().intersects(selectBound, map.getScale(),
							c2CoordType, c2CordSize, false)) {
						activeFeature = c2;
						activeFeatureRoot = go;
					}
				} catch (GraphicException e) {
					e.printStackTrace();
				}

				c0Node.add(new DefaultMutableTreeNode(c2));
			}

			goNode.add(c0Node);
		}
		
		// The reference's first two points are tested last, so a hit on either one overrides any
		// inner hit. Point 1 is tested only when point 0 is not a visible hit, and it is skipped
		// when it is not visible.
		Coordinate c1 = ref.getPoint(0);
		Coordinate c2 = ref.getPoint(1);
		
		int c1CoordType;
		double c1CordSize;
		int c2CoordType;
		double c2CordSize;
		
		c1CoordType = ((CoordinateSettings)c1.getSettings(true)).getCoordType(true);				
		c1CordSize = ((CoordinateSettings)c1.getSettings(true)).getCoordSize(true);
		try {
			if (c1.isVisible() && c1.getEditor().intersects(selectBound,
					map.getScale(), c1CoordType, c1CordSize, false)) {
				activeFeature = c1;
				activeFeatureRoot = go;
				return;
			} else {
				c2CoordType = ((CoordinateSettings) c2
						.getSettings(true)).getCoordType(true);
				c2CordSize = ((CoordinateSettings) c2
						.getSettings(true)).getCoordSize(true);
				if (!c2.isVisible()) {
					return;
				} else if (c2.getEditor().intersects(selectBound,
						map.getScale(), c2CoordType, c2CordSize, false)) {
					activeFeature = c2;
					activeFeatureRoot = go;
				}
			}
		} catch (GraphicException e1) {
			e1.printStackTrace();
		}

		
	}
	
	/**
	 * Equality-based counterpart used by selectFeature. It marks each inner contour selected and
	 * makes gf active if gf equals an inner contour or one of that contour's points.
	 */
	private void referenceSelect(GraphicPrimitive curGP, GraphicObject go, GraphicFeature gf){
		GFReference ref = (GFReference)curGP;
		for (int k = 0; k < ref.getContoursList().size(); k++) {
			GraphicPrimitive c1 = (GraphicPrimitive) ref.getContoursList().get(k);
			c1.setSelected(true,true);
			
			if (c1.equals(gf)){
				activeFeature=c1;
				activeFeatureRoot=go;
			}
			
			for (int l = 0; l < c1.numPoints(); l++) {
				Coordinate c2 = c1.getPoint(l);
				if (c2.equals(gf)){
					activeFeature=c2;
					activeFeatureRoot=go;
				}
			}
		}

	}
	
}
