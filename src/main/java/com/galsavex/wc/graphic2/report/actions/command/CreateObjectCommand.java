/*
 * Undo and redo for object creation, using the same packed ArrayList: objects at 0, layer id at 1,
 * panel at 2, center at 3 and scale at 4. Undo removes the objects from the map cache, and redo
 * adds them back to the layer from index 1. Both then clear the selection and repaint, restoring
 * the saved view first when it differs from the current one.
 */
package com.galsavex.wc.graphic2.report.actions.command;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.util.ArrayList;

public class CreateObjectCommand {

	public static void undo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null) {
			return;
		}
		// Undo reads no layer id, because removing an object from the cache takes only the object
		// itself.
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		Object objects = action.get(0);
		if (objects instanceof ArrayList) {
			for (int i = 0; i < ((ArrayList<?>) objects).size(); i++) {
				rgp.mmap.removeObjectFromCache((GraphicObject) ((ArrayList<?>) objects).get(i), true);
			}

		} else {
			rgp.mmap.removeObjectFromCache((GraphicObject) objects, true);
		}
		rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);
		Coordinate center = (Coordinate) action.get(3);
		double scale = (Double) action.get(4);
		// Example: if the scale was 2.0 when the action was recorded and the map is now at 4.0,
		// the center and scale are reset and mode 3 repaints; if both match, mode 2 repaints.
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
		if (action == null) {
			return;
		}
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		int layerId = (Integer) action.get(1);
		Object objects = action.get(0);
		// Each object goes back into the layer recorded at index 1, with the same refresh flag
		// that undo passes on removal.
		if (objects instanceof ArrayList) {
			for (int i = 0; i < ((ArrayList<?>) objects).size(); i++) {
				rgp.mmap.addObjectToCache((GraphicObject) ((ArrayList<?>) objects).get(i), layerId, true);
			}

		} else {
			rgp.mmap.addObjectToCache((GraphicObject) objects, layerId, true);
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
