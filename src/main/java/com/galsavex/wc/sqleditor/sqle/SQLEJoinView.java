/*
 * Draws one join as a red connector between the rows of its two fields in two table views, and
 * keeps the drawn segments for hit testing. Each end sits at the vertical centre of its field's
 * row, adjusted for scrolling and clamped to the view's height. A short horizontal stub leaves
 * each facing side, and a base line joins the stubs. The join type decides which stub carries an
 * arrow. intersects works only after draw has stored the lines, and setSelected changes the stroke
 * width on the next draw.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.swing.Arrow;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * SQLEJoinView - графическое представление объединения таблиц в запросе.
 */
public class SQLEJoinView
{
	/**
	 * Length in pixels of the horizontal stub at each end of the connector.
	 */
	private static int STEP = 20;
	private SQLEJoin join;
	private boolean isSelected;

	private Line2D baseLine;
	private Line2D fromLine;
	private Line2D toLine;

	public SQLEJoinView(SQLEJoin join)
	{
		this.join = join;
	}

	public void draw(Graphics graphics)
	{
		// The old hints are saved so the shared Graphics is handed back with its original settings
		// at the end of draw.
		Object oldAntialiasingHint = ((Graphics2D) graphics)
				.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		Object oldRenderingHint = ((Graphics2D) graphics)
				.getRenderingHint(RenderingHints.KEY_RENDERING);
		((Graphics2D) graphics).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		SQLEFromView fromView = ((SQLEFrom) join.getElement1()).getView();
		SQLEFromView toView = ((SQLEFrom) join.getElement2()).getView();
		int fromIndex = fromView.indexOf((SQLEField) join.getExpression()
				.getLeft());
		int toIndex = toView.indexOf((SQLEField) join.getExpression().getRight());

		Point fromPoint = fromView.getLocation();
		Dimension fromViewSize = fromView.getFieldsList().getSize();
		Rectangle fromVisibleRectangle = fromView.getFieldsList()
				.getVisibleRect();
		
		// Row height is the list height divided by its item count. For a 200 px list of 10 fields
		// that is 20 px, so field 3 centres 3*20+10 = 70 px below the view's top. The root pane's
		// offset is then added and the list's scroll offset subtracted.
		double fromHeight = (double) fromViewSize.height
				/ fromView.getFieldsList().getModel().getSize();
		int imposedX = fromView.getX();
		int imposedY = (int) (fromPoint.getY() + fromHeight * fromIndex + fromHeight / 2)
				+ fromView.getRootPane().getY() - fromVisibleRectangle.y;
		// A scrolled-out field attaches at the view's bottom or top edge instead of off the view.
		if (imposedY > fromPoint.y + fromView.getHeight())
		{
			imposedY = fromPoint.y + fromView.getHeight();
		}
		if (imposedY < fromPoint.y)
		{
			imposedY = fromPoint.y;
		}

		Point toPoint = toView.getLocation();
		Dimension toViewSize = toView.getFieldsList().getSize();
		Rectangle toVisibleRectangle = toView.getFieldsList().getVisibleRect();
		

		double toHeight = (double) toViewSize.height
				/ toView.getFieldsList().getModel().getSize();
		int imposedX1 = toView.getX();

		int imposedY1 = (int) (toPoint.getY() + toHeight * toIndex + toHeight / 2)
				+ toView.getRootPane().getY() - toVisibleRectangle.y;
		if (imposedY1 > toPoint.y + toView.getHeight())
		{
			imposedY1 = toPoint.y + toView.getHeight();
		}
		if (imposedY1 < toPoint.y)
		{
			imposedY1 = toPoint.y;
		}

		// imposedX1 < imposedX иначе imposedX1 > imposedX
		int x1 = 0;
		int x2 = 0;
		// When the from view lies right of the to view, the stubs point toward each other. For
		// example, imposedX = 400 and a to view at x = 100 with width 150 give a from stub from
		// 400 to 380 and a to stub from 250 to 270. The base line then runs from 380 to 270.
		if (imposedX > imposedX1)
		{
			x1 = toView.getLocation().x + toView.getWidth();
			fromLine = new Line2D.Double(imposedX, imposedY, imposedX - STEP,
					imposedY);
			x2 = imposedX - STEP;
			toLine = new Line2D.Double(x1, imposedY1, x1 + STEP, imposedY1);
			x1 = x1 + STEP;
		}
		else
		{
			x1 = fromView.getLocation().x + fromView.getWidth();
			fromLine = new Line2D.Double(x1, imposedY, x1 + STEP, imposedY);
			x2 = x1 + STEP;
			toLine = new Line2D.Double(imposedX1, imposedY1, imposedX1 - STEP,
					imposedY1);
			x1 = imposedX1 - STEP;
		}
		// отрисовка
		graphics.setColor(Color.RED);
		BasicStroke stroke;
		// A selected join is drawn with a 2 px stroke, an unselected one with 1 px.
		if (isSelected)
		{
			stroke = new BasicStroke(2);
		}
		else
		{
			stroke = new BasicStroke(1);
		}

		// The stroke is saved and restored for the same reason as the rendering hints.
		Stroke oldStroke = ((Graphics2D) graphics).getStroke();
		((Graphics2D) graphics).setStroke(stroke);
		baseLine = new Line2D.Double(x2, imposedY, x1, imposedY1);
		((Graphics2D) graphics).draw(baseLine);
		// INNER draws both stubs plain. LEFT replaces the to stub with an Arrow built from its
		// outer end to its view end. Any other type does the same on the from side.
		if (join.getType() == SQLJoin.INNER)
		{
			((Graphics2D) graphics).draw(fromLine);
			((Graphics2D) graphics).draw(toLine);
		}
		else if (join.getType() == SQLJoin.LEFT)
		{
			((Graphics2D) graphics).draw(fromLine);
			Arrow arrow = new Arrow(new Point((int) toLine.getX2(), (int) toLine
					.getY2()), new Point((int) toLine.getX1(), (int) toLine
					.getY1()));
			arrow.draw(graphics);
		}
		else
		{
			((Graphics2D) graphics).draw(toLine);
			Arrow arrow = new Arrow(new Point((int) fromLine.getX2(),
					(int) fromLine.getY2()), new Point((int) fromLine.getX1(),
					(int) fromLine.getY1()));
			arrow.draw(graphics);
		}
		((Graphics2D) graphics).setStroke(oldStroke);
		((Graphics2D) graphics).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING, oldAntialiasingHint);
		((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_RENDERING,
				oldRenderingHint);
	}

	/**
	 * Hit test against the segments stored by the last draw; before any draw it always returns
	 * false.
	 */
	public boolean intersects(Rectangle2D r)
	{
		if (baseLine != null && fromLine != null && toLine != null)
		{
			return baseLine.intersects(r) || fromLine.intersects(r)
					|| toLine.intersects(r);
		}
		else
		{
			return false;
		}
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

}
