package com.galsavex.wc.report.element;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 *
 * Базовый класс для всех панелей.
 * Ограничивает их границы рамками родительского элемента.
 * Если родительсний элемент не имеет границ, то ничего не делает.
 * 
 */
public abstract class AbstractPaneModel extends AbstractElement {
	private static final long serialVersionUID = 7116302370549243040L;
	public static final String PROP_EDIT_MODE = "edit-mode";
	public static final String PROP_SELECTION = "sel";

	private boolean editMode; // режим редактирования
	
	/**
	 * Gives the pane bounds from the start, so the move and canMove methods never meet null
	 * bounds.
	 */
	protected AbstractPaneModel() {
		setRect(0, 0, 150, 50);
	}

	/**
	 * Prints the pane at its place on a page in model units, as the designer's print view draws
	 * it: background, content, then the border. Panes not marked Printable print nothing. The
	 * session serves panes that read data when drawn.
	 */
	public void print(Graphics2D g, SessionInstanceInterface si) {
		if (!Boolean.TRUE.equals(getStyle(Style.Printable)))
			return;
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.translate(getX(), getY());
			Rectangle2D frame = new Rectangle2D.Double(0, 0, getWidth(), getHeight());
			Color background = (Color) getStyle(Style.BackgroundColor);
			if (background != null) {
				g2.setColor(background);
				g2.fill(frame);
			}
			printContent(g2, si);
			Color borderColor = (Color) getStyle(Style.BorderColor);
			double borderWidth = ((Double) getStyle(Style.BorderWidth)).doubleValue();
			if (borderColor != null && borderWidth > 0) {
				g2.setColor(borderColor);
				g2.setStroke(new BasicStroke((float) borderWidth));
				g2.draw(frame);
			}
		} finally {
			g2.dispose();
		}
	}

	/**
	 * Draws what the pane shows inside its frame, in pane coordinates. A plain frame (rectangle,
	 * page break) shows nothing inside.
	 */
	protected void printContent(Graphics2D g, SessionInstanceInterface si) {
	}
	
	/**
	 * Ограничим размеры;
	 */
	@Override
	public void setX(double x) {
		// Limits apply only when SectionResizeFix resolves to false. X is kept in
		// 0..parentWidth-width, e.g. parent 200, width 150, x 80 gives 50. A pane wider than its
		// parent ends at 0.
		if (getStyle(Style.SectionResizeFix).equals(Boolean.FALSE)) {
			Element parent = getParent();
			if (parent != null && parent.getWidth() > 0) {
				if (x + getWidth() > parent.getWidth()) {
					x = parent.getWidth() - getWidth();
				}
			} 
			if (x < 0) {
				x = 0;
			}
		}
		super.setX(x);
	}

	@Override
	public void setY(double y) {
		if (getStyle(Style.SectionResizeFix).equals(Boolean.FALSE)) {
			Element parent = getParent();
			if (parent != null && parent.getHeight() > 0) {
				if (y + getHeight() > parent.getHeight()) {
					y = parent.getHeight() - getHeight();
				}
			} 
			if (y < 0) {
				y = 0;
			}
		}
		super.setY(y);
	}

	@Override
	public void setWidth(double width) {
		// Width is cut to parentWidth-x, e.g. parent 200, x 120, width 150 gives 80. A negative
		// result becomes 0 in the superclass.
		if (getStyle(Style.SectionResizeFix).equals(Boolean.FALSE)) {
			Element parent = getParent();
			if (parent != null && parent.getWidth() > 0) {
				if (getX() + width > parent.getWidth()) {
					width = parent.getWidth() - getX();
				}
			}
		}
		super.setWidth(width);
	}

	@Override
	public void setHeight(double height) {
		if (getStyle(Style.SectionResizeFix).equals(Boolean.FALSE)) {
			Element parent = getParent();
			if (parent != null && parent.getHeight() > 0) {
				if (getY() + height > parent.getHeight()) {
					height = parent.getHeight() - getY();
				}
			}
		}
		super.setHeight(height);		
	}
	
	/**
	 * Проверяем, можно ли сместить по X
	 * @param dX смещение
	 * @return сколько можно сместить
	 */
	public double canMoveX(double dX) {
		// Makes a trial move and then restores it, returning the delta the limits allowed. For
		// example, parent 200, width 150, x 40 and dX 30 gives 10.
		double oldX = getX();
		moveX(dX);
		double canMoveDx =getX() - oldX;
		setX(oldX);
		return canMoveDx;
	}
	
	/**
	 * Проверяем, можно ли сместить по Y
	 * @param dY смещение
	 * @return сколько можно сместить
	 */
	public double canMoveY(double dY) {
		double oldY = getY();
		moveY(dY);
		double canMoveDy = getY() - oldY;
		setY(oldY);
		return canMoveDy;		
	}
	
	/**
	 * Проверяем, можно ли сместить по ширине
	 * @param dW смещение
	 * @return сколько можно сместить
	 */
	public double canMoveWidth(double dW) {
		double oldW = getWidth();
		// Shrinking past zero stops at 0, e.g. width 50 and dW -80 gives -50.
		moveWidth(dW);
		double canMoveDw = getWidth() - oldW;
		setWidth(oldW);
		return canMoveDw;		
	}

	/**
	 * Проверяем, можно ли сместить высоту
	 * @param dH смещение
	 * @return сколько можно сместить
	 */
	public double canMoveHeight(double dH) {
		double oldH = getHeight();
		moveHeight(dH);
		double canMoveDh = getHeight() - oldH;
		setHeight(oldH);
		return canMoveDh;		
	}
	

	public boolean isResizable() {
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractPaneModel clone = (AbstractPaneModel) super.clone();
		// A copy never starts in edit mode.
		clone.editMode = false;
		return clone;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.report.element.AbstractElement#copyForClipboard(java.util.Set)
	 */
	@Override
	public ReportSelection copyForClipboard(@Nullable Set<DataFlavor> flavors) throws CloneNotSupportedException {
		// A null flavor set means any flavor is accepted.
		if ((flavors == null) || flavors.contains(ReportSelection.paneSelectionFlavor)) {
			//копируем как панель, если нет списка флавоов или если список флавоов содержит
			//этот флавор
			ReportSelection rs = new ReportSelection();
			rs.addData(ReportSelection.paneSelectionFlavor, clone());
			return rs;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.report.element.AbstractElement#pasteFromClipboard(java.awt.datatransfer.Transferable)
	 */
	@Override
	public boolean pasteFromClipboard(Transferable contents) throws UnsupportedFlavorException, IOException {
		// Pasting is handled by the parent, so a parent is required.
		return getParent().pasteFromClipboard(contents);
	}

	public void setEditMode(boolean value) {
		boolean oldValue = editMode;
		// Edit mode turns on only if canEnterEditMode allows it, which this class never does. No
		// event fires when the value stays the same.
		this.editMode = value && canEnterEditMode();
		firePropertyChange(PROP_EDIT_MODE, oldValue, editMode);
	}

	public boolean isEditMode() {
		return editMode;
	}

	public boolean canEnterEditMode() {
		return false;
	}
	
	/**
	 * These need an attached pane whose parent chain supplies a selection manager.
	 */
	public void setSelected() {
		getPaneSelectionManager().setSelected(this);		
	}

	public void addSelected() {
		getPaneSelectionManager().addSelected(this);		
	}

	public void switchSelected() {
		getPaneSelectionManager().switchSelected(this);		
	}

	public boolean isSelected() {
		return getPaneSelectionManager().isSelected(this);
	}

	@Override
	public boolean undo(UndoOp undoOp) {
		// The pane is added to the selection before the change is applied.
		addSelected();
		return super.undo(undoOp);
	}

	@Override
	public boolean redo(UndoOp undoOp) {
		addSelected();
		return super.redo(undoOp);
	}
}
