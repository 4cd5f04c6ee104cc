/*
 * Undo and redo for removing a single GraphicObject: index 0 holds the object, 1 its layer id, 2
 * the panel, and 3 and 4 the saved center and scale. Undo re-adds the object to that layer in the
 * map cache; redo removes it again. Both clear the selection and repaint, moving back to the saved
 * view first if it differs from the current one.
 */
package com.galsavex.wc.graphic2.report.actions.command;

import com.galsavex.wc.graphic2.report.panel.AbstractSpecificRGP;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.util.ArrayList;

public class RemoveObjectCommand {

	public static void undo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 3) {
			return;
		}
		// Index 0 is cast directly to GraphicObject, so only one object per action is handled
		// here.
		GraphicObject object = (GraphicObject) action.get(0);
		int layerId = (Integer) action.get(1);
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		rgp.mmap.addObjectToCache(object, layerId, true);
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

	public static void redo(Object newObject) {
		if (!(newObject instanceof ArrayList<?>)) {
			return;
		}
		ArrayList<?> action = (ArrayList<?>) newObject;
		if (action == null || action.size() < 3) {
			return;
		}
		GraphicObject object = (GraphicObject) action.get(0);
		// Redo reads no layer id, because removal from the cache works from the object alone.
		AbstractSpecificRGP rgp = (AbstractSpecificRGP) action.get(2);
		rgp.mmap.removeObjectFromCache(object, true);
		rgp.getSelectionCenter().listener.unSelectObjects(rgp.getSelectionCenter().stm);

		Coordinate center = (Coordinate) action.get(3);
		double scale = (Double) action.get(4);
		// An unchanged view repaints with mode 2; otherwise the view is restored and mode 3
		// repaints.
		if (((Object) center).equals(rgp.getMap().getCenter()) && rgp.getMap().getScale() == scale) {
			rgp.paint(2);
		} else {
			rgp.mmap.setCenter(center);
			rgp.getMap().setScale(scale);
			rgp.paint(3);
		}
	}
}
