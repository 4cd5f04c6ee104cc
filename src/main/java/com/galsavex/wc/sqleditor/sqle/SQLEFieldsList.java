/*
 * Swing list of column wrappers for one table that acts as both drag source and drop target.
 * Dragging a column onto a column in a table list creates an inner join whose condition is dragged
 * = target. The drag payload is the SQLEField itself. On drop, the join is built over the
 * factory's wrappers and registered in the factory's join cache. It is then added to the shared
 * join list, and the join pane is repainted.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JList;

public class SQLEFieldsList extends JList implements DropTargetListener,
		DragSourceListener, DragGestureListener {
	private DragSource dragSource = null;
	private SQLEFrom model;
	private SQLEFactory factory;

	public SQLEFieldsList(SQLEFrom model, SQLEFactory factory) {
		super();
		this.model = model;
		this.factory = factory;
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this,
				DnDConstants.ACTION_MOVE, this);
		// The list itself takes the drops, in place of the one Swing installs.
		new DropTarget(this, DnDConstants.ACTION_MOVE, this);
	}

	public void dragEnter(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	public void dragExit(DropTargetEvent dte) {

	}

	public void dragGestureRecognized(DragGestureEvent evt) {
		try {
			SQLEField value = getFieldAtLocation(evt.getDragOrigin());
			// The star row cannot start a drag, and below it cannot receive one either.
			if (value != null && !value.getField().equals("*")) {

				dragSource.startDrag(evt, null, value, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	public void drop(DropTargetDropEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		// The flavor SQLEField offers; the transfer returns the dragged object itself.
		DataFlavor customFlavor = SQLEField.FLAVOR;
		if (transfer.isDataFlavorSupported(customFlavor)) {
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			boolean joined = false;
			SQLEField tr = null;

			try {
				tr = (SQLEField) transfer.getTransferData(customFlavor);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (tr != null) {
				SQLEField value = getFieldAtLocation(dtde.getLocation());

				// If there is nothing under the pointer, or the pointer is on the star row, no
				// join is made, and dropComplete then reports false.
				if (value != null && !value.getField().equals("*")) {
					SQLEField[] os = new SQLEField[2];
					os[0] = tr;
					os[1] = value;

					SQLExpression sqlEx = new SQLExpression(os[0], os[1],
							SQLOperator.EQUAL);
					// The dragged field's table name is resolved as an alias first, so a field
					// qualified by an alias maps to that alias's wrapper. The other end of the
					// join is this list's own table.
					SQLEFrom frTmp = factory.getSQLEFrom(tr.getTable());
					SQLJoin fr = new SQLJoin(SQLJoin.INNER, frTmp, model,
							sqlEx);					
					// May return an already cached equal join instead of wrapping this new one.
					SQLEJoin sqleFr = factory.getSQLEJoin(fr);

					factory.getFromAndJoinView().getJoinList()
							.addJoinElement(sqleFr);
					factory.getFromAndJoinView().repaint();
					joined = true;
				}
			}
			dtde.dropComplete(joined);
		} else {
			dtde.rejectDrop();
		}
	}

	public void dragDropEnd(DragSourceDropEvent dsde) {

	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {

	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/**
	 * Linear hit test over each cell's bounds. Returns null below the last cell or on an empty
	 * list, and needs the model to hold SQLEField items.
	 */
	private SQLEField getFieldAtLocation(Point location) {
		SQLEField res = null;
		for (int i = 0; i < getModel().getSize(); i++) {
			if (getCellBounds(i, i).contains(location)) {
				res = (SQLEField) getModel().getElementAt(i);
				break;
			}
		}
		return res;
	}

}
