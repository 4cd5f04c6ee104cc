/*
 * Divides a segment of the current object's selected contour through a modal dialog. action()
 * measures the segment from the selected point to the before-coordinate, fills in the dialog's
 * input, and on OK passes the end point, angle, length and dialog choices to divideLine in the
 * undo functions. change() enables the action only for an active object on an editable layer whose
 * state holds a twin coordinate.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.DivideLineDialog;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;

import javax.swing.JOptionPane;

public class DivideGPLineStringAction extends GraphAbstractAction {
	/**
	 * Created on the first action and reused afterwards, so isOk must be reset before each showing
	 * or an earlier OK would be taken as the answer.
	 */
	DivideLineDialog dia = null;
	
	public DivideGPLineStringAction() {
	}
	
	@Override
	public void action(final ActionEvent e) {
		GraphicObject go = Graph.it().getCPane().getCurGraphObj();
		GraphicPrimitive cn = go.getGOState().getSelectedContour();
		Coordinate twc = go.getGOState().getTwinCoord();
		Coordinate scrd = go.getGOState().getSelectedPoint();
		Coordinate bc = go.getGOState().getBeforeCoordinate();
		// отрезок
		double x1 = scrd.getX();
		double x2 = bc.getX();
		double y1 = scrd.getY();
		double y2 = bc.getY();
		double dx = x2 - x1;
		double dy = y2 - y1;
		double dist = Math.sqrt(dx * dx +dy * dy);
		// atan2 receives dx first, so the angle is measured from the y axis: dx=1, dy=0 gives π/2,
		// and dx=0, dy=1 gives 0.
		double angle = Math.atan2(dx, dy);
		// создаем и покажем диалог
		if (dia == null) {
			dia = new DivideLineDialog(
					JOptionPane.getFrameForComponent(Graph.it().frame),
					"\u0414\u0435\u043b\u0435\u043d\u0438\u0435 \u043e\u0442\u0440\u0435\u0437\u043a\u0430", true);
		}
		dia.isOk = false;
		// чтобы по установке галочки "количество частей" поле не было пустое,
		// сделаем предварительный расчет
		x1 = twc.getX();
		x2 = bc.getX();
		y1 = twc.getY();
		y2 = bc.getY();
		dx = x2 - x1;
		dy = y2 - y1;
		double pl = Math.sqrt(dx * dx +dy * dy);
		// Equal-parts mode starts at 2 with integer format; length mode starts at pl, e.g. twin
		// (0,0) and before (3,4) give 5.
		if (dia.divEqualChoice.isSelected()) {
			dia.numberFormatter.setFormat(NumberFormat.getIntegerInstance());
			dia.inputField.setValue(new Integer(2));
		} else {
			dia.numberFormatter.setFormat(Graph.it().getCPane().getTheFormat(false));
			dia.inputField.setValue(new Double(pl));
		}
		dia.fromSelCoordChkBox.setSelected(false);
		dia.setVisible(true);
		if(dia.isOk) {
			if(cn instanceof GPLineString || cn instanceof GPPolygon) {
				// Read through Number because the field holds an Integer or a Double, depending on
				// the mode.
				double divVal = ((Number)dia.inputField.getValue()).doubleValue();
				Graph.it().getGen().undoFuncs.divideLine(go, cn, x2, y2, angle, dist, 
					divVal, dia.divEqualChoice.isSelected(), 
					dia.oneLineChkBox.isSelected(), dia.fromSelCoordChkBox.isSelected());
			}
		}
		// Selection state is cleared and the panel redrawn whether or not the dialog was
		// confirmed.
		go.getGOState().clearAll(go);
		Graph.it().getCPane().draw(4);
	}

	@Override
	public void change(final GraphEvent ev) {
		if (ev.getSig("67fd15e994f49883") || ev.getSig("134fb754a8f6a028") || ev.getId()=="1726e363ec67dcb8"
				|| ev.getId()=="50d0ce13a9d7ab85") {
			setIsOn(Graph.it().is(true)
					&& ev.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getMMap().getActiveObject() != null
					&& (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING
							|| Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON)
					&& (Graph.it().getCPane().getEditingMode()==377
							|| Graph.it().getCPane().getEditingMode() == 378)
					&& Graph.it().getCPane().getMMap().getActiveObject().getGOState()!=null
					&& Graph.it().getCPane().getMMap().getActiveObject().getGOState().getTwinCoord()!=null
					&& Graph.it().getCPane().getMMap().getActiveLayer().canEdit());
		}
	}
}
