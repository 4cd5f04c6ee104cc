/*
 * A container page for form elements whose value is the component name; when the panel sits in a
 * FormTabbedPane, that name is also copied to the tab title. Painting draws the editor grid when
 * enabled, then the shared FormComponent overlays, then any rubber-band rectangle. dragSelection
 * and stopSelection, from RuleInterface, build that rectangle as a strip across the panel. They
 * then select every direct child it touches through the kernel selector.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import com.galsavex.wc.constructor2.formeditor.FEGrid;
import com.galsavex.wc.constructor2.formeditor.FEKernel;
import com.galsavex.wc.swing.RuleInterface;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Класс реализующий панель, на которой отображаются компоненты.
 * 
 * 
 */
public class FormPanel extends JPanel implements FormInterface,
		RuleInterface {

	private FormComponent form;

	private FEGrid grid;

	/**
	 * Non-null only between dragSelection and stopSelection.
	 */
	private Rectangle selRect;

	public FormPanel(LayoutManager mng) {
		super(mng);
		createGui();
	}

	private void createGui() {
		form = new FormComponent(this);
		form.setCompType(FormInterface.TEXT);
		grid = FEKernel.getInstance().getParams().grid;
	}

	@Override
	public void paint(Graphics g) {
		// The grid path skips super.paint, so the grid replaces the normal background and only the
		// children are drawn over it.
		if (grid != null && FEKernel.getInstance().getParams().viewGrid) {
			grid.draw(this, g);
			paintChildren(g);
		} else {
			super.paint(g);
		}
		form.paint(g);
		if (selRect != null) {
			Color prev = g.getColor();
			Composite cm = ((Graphics2D) g).getComposite();
			g.setColor(new Color(72, 75, 79));
			((Graphics2D) g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
			((Graphics2D) g).fill(selRect);
			g.setColor(new Color(7, 9, 10));
			((Graphics2D) g).draw(selRect);
			((Graphics2D) g).setComposite(cm);
			g.setColor(prev);
		}
	}

	@Override
	public FormComponent getFormComponent() {
		return form;
	}

	@Override
	public Vector getProperies() {
		return form.getProperties();
	}

	@Override
	public void setProperty(Object name, Object val) {
		form.setProperty(name, val);
	}

	@Override
	public void setValue(String val) {
		// If the panel is not inside a tabbed pane, only the name changes.
		setName(val);
		Container parent = getParent();
		if (parent instanceof FormTabbedPane) {
			((FormTabbedPane) parent).setTitleAt(((FormTabbedPane) parent).indexOfComponent(this), val);
		}
	}

	public void setGrid(FEGrid grid) {
		this.grid = grid;
	}

	public Rectangle getSelRect() {
		return selRect;
	}

	public void setSelRect(Rectangle selRect) {
		this.selRect = selRect;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public void dragSelection(Object behaviour, int track, int x, int y) {
		// Ordering the two ends keeps the size non-negative whichever way the drag goes. For
		// example, track 30, x 10 and y 0 give Rectangle(10, 0, 20, height).
		int pos1 = Math.min(track, x);
		int pos2 = Math.max(track, x);
		// 0 - выделяется полоса по горизонтали на всю высоту панели
		if (y == 0)
			selRect = new Rectangle(pos1, 0, pos2 - pos1, getHeight());
		else
			selRect = new Rectangle(0, pos1, getWidth(), pos2 - pos1);
		repaint();
	}

	@Override
	public void stopSelection(Object behaviour, int track, int x, int y) {
		if (selRect != null) {
			// A rectangle with zero width or height intersects nothing, so a drag with no travel
			// is widened to one pixel.
			if (selRect.width == 0)
				selRect.setSize(1, selRect.height);
			if (selRect.height == 0)
				selRect.setSize(selRect.width, 1);
			ArrayList list = new ArrayList();
			// Only direct children are tested, using their bounds in this panel's coordinates.
			for (int i = 0; i < getComponentCount(); i++) {
				if (getComponent(i).getBounds().intersects(selRect))
					list.add(getComponent(i));
			}
			// The hit list replaces the previous selection rather than adding to it.
			FEKernel.getInstance().getSelector().clearSelection();
			FEKernel.getInstance().getSelector().selectAll(list, true);
			selRect = null;
			repaint();
		}
	}

	@Override
	public int compareTo(Object o) {
		return toString().toLowerCase().compareTo(o.toString().toLowerCase());
	}

	public void setMovable(boolean mov) {
		form.setMovable(mov);
	}

}
