/*
 * Undo and redo for a change to one or more map objects, packed as an ArrayList: index 0 holds a
 * GraphicObject or a list of them, 1 the layer id, 2 the panel, 3 the saved center and 4 the saved
 * scale. Both methods write the objects back into the map cache for that layer and clear the
 * selection. Then they repaint, restoring the saved view first if it differs. Undo also marks each
 * object visible; redo does not.
 */
package com.galsavex.wc.graphic2.report.actions.command;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.util.ArrayList;

public class ChangeObjectCommand {

	public static void undo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 3) {
			return;
		}
		int layerId = (Integer) action.get(1);
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		Object objects = action.get(0);
		// Index 0 may be a single object or a list; each object gets the same cache update with
		// the refresh flag set to true.
		if (objects instanceof ArrayList) {
			for (int i = 0; i < ((ArrayList<?>) objects).size(); i++) {
				((GraphicObject) ((ArrayList<?>) objects).get(i)).setVisible(true);
				rgp.mmap.changeObjectInCache((GraphicObject) ((ArrayList<?>) objects).get(i), layerId, true);
			}

		} else {
			rgp.mmap.changeObjectInCache((GraphicObject) objects, layerId, true);
			((GraphicObject) objects).setVisible(true);
		}
		// The selection is cleared after the cache update, so nothing stays selected once the
		// change is replayed.
		rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);

		Coordinate center = (Coordinate) action.get(3);
		double scale = (Double) action.get(4);
		// Mode 2 repaints when the saved center is equal to the current one and the scale matches
		// exactly. Any difference first moves the map back to the saved view and repaints with
		// mode 3.
		if (((Object) center).equals(rgp.getMap().getCenter()) && rgp.getMap().getScale() == scale) {
			rgp.paint(2);
		} else {

			rgp.mmap.setCenter(center);
			rgp.getMap().setScale(scale);
			rgp.paint(3);
		}
	}

	public static void redo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 3) {
			return;
		}
		int layerId = (Integer) action.get(1);
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		Object objects = action.get(0);
		if (objects instanceof ArrayList) {
			for (int i = 0; i < ((ArrayList<?>) objects).size(); i++) {
				rgp.mmap.changeObjectInCache((GraphicObject) ((ArrayList<?>) objects).get(i), layerId, true);
			}
		} else {
			rgp.mmap.changeObjectInCache((GraphicObject) objects, layerId, true);
		}
		rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);

		Coordinate center = (Coordinate) action.get(3);
		double scale = (Double) action.get(4);
		if (((Object) center).equals(rgp.getMap().getCenter()) && rgp.getMap().getScale() == scale) {
			rgp.paint(2);
		} else {
			rgp.mmap.setCenter(center);
			rgp.getMap().setScale(scale);
			rgp.paint(3);
		}
	}
}
