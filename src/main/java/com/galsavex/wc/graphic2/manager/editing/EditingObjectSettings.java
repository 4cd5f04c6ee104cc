/*
 * Supplies paint settings for editing. One method sets the coordinate size, type and colour on the
 * active global settings; the other builds a new gray ObjectSettings for manipulator handles.
 */
package com.galsavex.wc.graphic2.manager.editing;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;

import java.awt.Color;

public class EditingObjectSettings {
	public static void setInitialEditingObjectSettings(){
		PaintSettings.getActiveSettings().setCoordSize(2.0);
		PaintSettings.getActiveSettings().setCoordType(4);
		PaintSettings.getActiveSettings().setCoordColor(Color.blue.getRGB());
	}
	
	public static ObjectSettings getManipulatingObjectSettings(){
		// Coordinates and lines share one gray. Each call returns a new instance, so a caller can
		// change it without affecting others.
		int _manipulatorsColor = Color.GRAY.getRGB();
		ObjectSettings os = new ObjectSettings();
		os.setFillType(1);
		os.setCoordSize(1.0);
		os.setCoordType(2);
		os.setCoordColor(_manipulatorsColor);
		os.setLineType(1);
		os.setLineColor(_manipulatorsColor);
		os.setDrawNum(false);
		return os;
	}
}
