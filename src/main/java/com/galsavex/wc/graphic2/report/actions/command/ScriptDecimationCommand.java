/*
 * Thins out overlapping script labels on map layers and returns the objects whose text it hid, so
 * the action can be recorded and reversed. reBuildInLayer gathers candidates from the given list
 * that show non-empty script text. It then walks from a starting label to its nearest neighbours,
 * hiding any neighbour whose first text border intersects the current label. reBuildAll and
 * reBuildInActiveLayer feed it layers. updateScriptBound recalculates text bounds through the
 * renderers, and rotateScript nudges a text contour.
 */
package com.galsavex.wc.graphic2.report.actions.command;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GFReference;
import com.galsavex.wc.graphicmodel.GPText;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.Script;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GFReferenceRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class ScriptDecimationCommand {
	/**
	 * Concatenates the objects hidden in each layer, taking the layers in the order getLayers
	 * returns them.
	 */
	public static List<GraphicObject> reBuildAll(MMap mmap, List<GraphicObject> scripts) {
		List<GraphicObject> ret = new ArrayList<GraphicObject>();
		List<ClientLayerValue> layers = mmap.getLayers();
		for (int i = 0; i < layers.size(); i++) {
			ret.addAll(reBuildInLayer(mmap,
					layers.get(i).getId(), scripts));
		}
		return ret;
	}

	public static List<GraphicObject> reBuildInActiveLayer(MMap mmap, List<GraphicObject> objs) {
		return reBuildInLayer(mmap,
				mmap.getActiveLayer().getId(), objs);
	}

	/**
	 * Only objects of this layer are candidates; the scripts list filters them by graph id.
	 * Example: for labels A, B and C with A first, suppose B is nearest to A and overlaps it: B is
	 * hidden and dropped, and ret becomes [B]. If C is next nearest and does not overlap, A is
	 * dropped and the walk stops with C alone.
	 */
	public static List<GraphicObject> reBuildInLayer(MMap mmap, int layerId, List<GraphicObject> scripts) {

		List<GraphicObject> ret = new ArrayList<GraphicObject>();
		List<GraphicObject> all = mmap.getLayer(layerId)
				.getAllGraphicObjects();
		List<GraphicObject> texts = new ArrayList<GraphicObject>();
		for (int i = 0; i < all.size(); i++) {
			GraphicObject o = all.get(i);
			if (findInList(scripts, o)) {
			Script s = o.getScript();
			// A candidate must show text and have script text that is neither empty nor the
			// literal string "null".
			if (o.getSettings(true).getShowText(true) && s != null
					&& s.getScriptText().length() != 0
					&& !s.getScriptText().equals("null")) {
				texts.add(o);
			}
			}
		}
		// Walk from the west-most label to its nearest neighbours and hide labels overlapping the current one
		if (texts.size() > 1) {
			// The walk starts at the label whose bound minimum has the smallest second coordinate.
			GraphicObject b = findWest(texts);
			do {
				GraphicObject n = findNearest(texts, b);

				List<GPText> p = b.getScript().getPrimitives();
				List<GPText> np = n.getScript().getPrimitives();
				if (p.size() > 0 && np.size() > 0) {
					GPText t = p.get(0);
					GPText nt = np.get(0);
					if (t.getBorder().intersects(nt.getBorder().getBounds2D())) {
						// An overlapping neighbour gets its own settings if it had none, is hidden
						// and leaves the list, while b stays to be compared with the next nearest;
						// without overlap, b is dropped and n becomes the current label.
						if (n.getSettings(false) == null) {
							n.setSettings(new ObjectSettings());
						}
						n.getSettings(false).setShowText(false);
						texts.remove(n);
						ret.add(n);
					} else {
						texts.remove(b);
						b = n;
					}
				}
			} while (texts.size() > 1);
		}
		return ret;
	}

	/**
	 * Stores g in the map's draw parameters and recalculates the bound of every visible, non-empty
	 * text primitive in the active layer's scripts. GFReference primitives use a
	 * GFReferenceRenderer, and all others use a GPTextRenderer.
	 */
	public static void updateScriptBound(MMap mmap, Graphics g) {
		List<GraphicObject> texts = mmap.getActiveLayer()
				.getAllGraphicObjects();
		DrawParameters dp = mmap.getDrawParameters();
		dp.g = (Graphics2D) g;
		for (int i = 0; i < texts.size(); i++) {
			Script sc = texts.get(i).getScript();
			if (sc != null) {

				List<GPText> pr = (List<GPText>) (List) sc.getPrimitives();
				for (GPText o : pr) {
					if (o.isVisible() && o.getPaintedText().length() != 0
							&& !o.getPaintedText().equals("null")) {
						if (o instanceof GFReference) {
							GFReferenceRenderer gf = (GFReferenceRenderer) o
									.getRenderer(1);
							gf.calculateBound(dp);
						} else {
							GPTextRenderer gp = (GPTextRenderer) o
									.getRenderer(1);
							gp.calculateBound(dp);
						}
					}
				}
			}
		}
	}

	/**
	 * Matches by graph id, not by reference, so a different instance with the same id counts as
	 * present; an empty list gives false.
	 */
	public static boolean findInList(List<GraphicObject> objs,
			GraphicObject object) {
		for (int i = 0; i < objs.size(); i++) {
			if (objs.get(i).getGraphId() == object.getGraphId()) {
				return true;
			}
		}
		return false;
	}

	private static GraphicObject findWest(List<GraphicObject> texts) {

		double minY = 0;
		int ret = 0;
		for (int i = 0; i < texts.size(); i++) {
			double y = texts.get(i).getBound().getMin()[1];
			if (y < minY || i == 0) {
				minY = y;
				ret = i;
			}
		}
		return texts.get(ret);
	}

	/**
	 * Picks the other label whose first text primitive has its bound center closest to b's by
	 * Euclidean distance. Labels without primitives are skipped, and the first label with a null
	 * script makes the search return null.
	 */
	private static GraphicObject findNearest(List<GraphicObject> texts,
			GraphicObject b) {

		if (b.getScript() == null) {
			return null;
		}
		double minDist = -1;
		int ret = -1;
		for (int i = 0; i < texts.size(); i++) {
			GraphicObject n = texts.get(i);
			if (n == b) {
				continue;
			}
			if (n.getScript() == null) {
				return null;
			}
			GPText t = null;
			GPText nt = null;
			List<GPText> p = b.getScript().getPrimitives();
			List<GPText> np = n.getScript().getPrimitives();
			if (p.size() > 0 && np.size() > 0) {
				t = p.get(0);
				nt = np.get(0);
			} else {
				continue;
			}
			Coordinate c1 = t.getBound().getCenter();
			Coordinate c2 = nt.getBound().getCenter();
			double dist = Point2D.distance(c1.getX(), c1.getY(), c2.getX(),
					c2.getY());
			if (minDist < 0 || dist < minDist) {
				minDist = dist;
				ret = i;
			}
		}
		return texts.get(ret);
	}

	private static GPText getScriptContour(GraphicObject obj) {
		for (int i = 0; i < obj.numAllContours(); i++) {
			GraphicPrimitive g = obj.getAllContour(i);
			if (g instanceof GPText) {
				return (GPText) g;
			}
		}
		return null;
	}

	/**
	 * Expects obj to contain a GPText contour. Example: with scale 2, dx 5, dy 1 and changeQ
	 * false, dx dominates and is positive, so the text moves by (0, 0.5). With dy dominant, the
	 * move is along the first axis instead, and is negative when dy is positive.
	 */
	public static void rotateScript(GraphicObject obj, boolean changeQ,
			double scale) {
		GPText gp = getScriptContour(obj);
		Coordinate oc = obj.getBoundWithoutTexts().getCenter();
		Coordinate tc = gp.getBound().getCenter();
		double dx = oc.getX() - tc.getX();
		double dy = oc.getY() - tc.getY();
		double step = 1.0 / scale;
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx < 0) {
				step = -step;
			}
			if (changeQ) {
				step = -step;
			}
			gp.move(0, step);
		} else {
			if (dy > 0) {
				step = -step;
			}
			if (changeQ) {
				step = -step;
			}
			gp.move(step, 0);
		}
	}

	/**
	 * Layout: hidden objects at 0, panel at 1, center at 2, scale at 3. getSettings(false) is
	 * non-null for objects hidden by reBuildInLayer, because it creates settings when they are
	 * missing.
	 */
	public static void undo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 2) {
			return;
		}
		ArrayList<?> actionObjets = (ArrayList<?>) action.get(0);
		for (int i = 0; i < actionObjets.size(); i++) {
			if (((GraphicObject) actionObjets.get(i)).getScript() != null) {
				((GraphicObject) actionObjets.get(i)).getSettings(false)
						.setShowText(true);
			}
		}
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(1);
		Coordinate center = (Coordinate) action.get(2);
		rgp.mmap.setCenter(center);
		double scale = (Double) action.get(3);
		rgp.getMap().setScale(scale);
		rgp.paint(3);
	}

	/**
	 * Hides the text again on the same objects. The view is always restored and repainted with
	 * mode 3, without comparing it to the current view.
	 */
	public static void redo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 2) {
			return;
		}
		ArrayList<?> actionObjets = (ArrayList<?>) action.get(0);
		for (int i = 0; i < actionObjets.size(); i++) {
			if (((GraphicObject) actionObjets.get(i)).getScript() != null) {
				((GraphicObject) actionObjets.get(i)).getSettings(false)
						.setShowText(false);
			}
		}
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(1);
		Coordinate center = (Coordinate) action.get(2);
		rgp.mmap.setCenter(center);
		double scale = (Double) action.get(3);
		rgp.getMap().setScale(scale);
		rgp.paint(3);
	}
}
