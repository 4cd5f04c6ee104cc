/*
 * Draws a rotated overview map of bookmarks as labelled rectangles and lets the user pick one by
 * clicking. propertyChange sets reset. The next paint then runs recalculate to fill rects,
 * oversized and a shared fontSize, and internalPaint draws from those arrays. The mouse listener
 * writes the clicked index into model.selectedMark. Model X runs up the screen and model Y runs
 * across it.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

@SuppressWarnings("serial")
public class BookmarkPane extends RTextPane {

	private static final int MIN_FONT_SIZE = 5;
	private static final int MAX_FONT_SIZE = 10;

	private BookmarkPaneModel model;

	private Rectangle[] rects;
	private int fontSize;
	private boolean[] oversized;

	private boolean reset;



	public BookmarkPane(BookmarkPaneModel elem) {		
		super(elem);
		
		model = elem;
		addMouseListener(new BookmarkMouseListsner());
		reset = true;
	}

	public void releaseLinks() {
		super.releaseLinks();
		model = null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		// In print draw mode, a pane not marked printable shows only what the superclass paints.
		if(	model.getStyle(Style.DrawMode).equals(Style.DrawModeList.Print) && 
			(!Boolean.TRUE.equals(model.getStyle(Style.Printable)) ) )
			{
				return;
			}

		double scale = ((Double)model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();
		if (reset) {
			// The font limits follow the view scale, e.g. a scale of 1.5 gives 7 to 15.
			recalculate(g, (int)(MIN_FONT_SIZE * scale), (int)(MAX_FONT_SIZE * scale));
			reset = false;
		}
		if (rects.length == 0) return;

		Graphics2D g2d = (Graphics2D)g;
		g2d.setStroke(new BasicStroke((float)(0.5 * scale)));
		// Normal rectangles are drawn first and enlarged ones second, so the enlarged rectangles
		// end up on top.
		internalPaint(g2d, false);
		internalPaint(g2d, true);
	}

	private void internalPaint(Graphics2D g2d, boolean pass) {
		if (model.bookmarks == null) return;
		// Every label uses one size, the smallest that any bookmark needed.
		g2d.setFont(FontManager.getFont("Arial", Font.PLAIN, fontSize));
		for (int i = 0; i < model.bookmarks.size(); i++) {
			if (oversized[i] != pass) continue;
			Bookmark bm = model.bookmarks.get(i);

			Color color;
			if (i == model.selectedMark) {
				color = (Color)model.getStyle(Style.SelectionColor);
			} else {
				color = (Color)model.getStyle(Style.BackgroundColor);
			}
			if (color == null) {
				color = new Color(255, 255, 255, 255);
			}

			g2d.setColor(color);
			g2d.fill(rects[i]);
			g2d.setColor(Color.BLACK);
			g2d.draw(rects[i]);
			// The name is centred: half its width left of the rectangle centre, with the baseline
			// half a line height above the centre plus the ascent.
			g2d.drawString(bm.getName(), 
					(float)(rects[i].getX() + rects[i].getWidth()  / 2 - g2d.getFontMetrics().stringWidth(bm.getName()) / 2),
					(float)(rects[i].getY() + rects[i].getHeight() / 2 - g2d.getFontMetrics().getHeight() / 2 + g2d.getFontMetrics().getAscent()));
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);

		if (model == null) return;
		String prop = "sch";
		if (null != e) prop = e.getPropertyName();

		if (prop.equals("sch") || prop.equals("bounds") || prop.equals("resize") || prop.equals("repaint") || prop.equals(Style.ReportViewScale.getName())) {
			reset = true;
		}
	}

	private void recalculate(Graphics g, int minFontSize, int maxFontSize) {
		if (model.bookmarks == null || model.bookmarks.size() == 0) {
			rects = new Rectangle[0];
			fontSize = 0;
			oversized = new boolean[0];
			return;
		}

		// Bookmarks are laid out in the space below the bottom of the last child element.
		double ftrY = model.getElement(model.getElementCount() - 1).getRect().getMaxY();

		BoundRect br = new BoundRect(2);
		for (int i = 0; i < model.bookmarks.size(); i++) {
			Bookmark bm = model.bookmarks.get(i);
			// Pane height and width are swapped because the layout is rotated; each footprint is
			// the master pane size divided by the bookmark's scale.
			double w = model.masterPaneHeight / bm.getScale();
			double h = model.masterPaneWidth  / bm.getScale();
			Coordinate c = bm.getCenter();
			br.add(c.getX() - w / 2.0, c.getY() - h / 2.0);
			br.add(c.getX() + w / 2.0, c.getY() + h / 2.0);
		}
		br.expand(0.2);
		Coordinate center = br.getCenter();
		// Screen width is matched against the box height and the free height against the box
		// width; the smaller ratio keeps the whole box visible.
		double scale = Math.min(getWidth() / br.getHeight(), (getHeight() - ftrY) / br.getWidth());

		// The arrays and Rectangle objects are reused while the bookmark count stays the same.
		if (rects == null || rects.length != model.bookmarks.size()) {
			rects = new Rectangle[model.bookmarks.size()];
			oversized = new boolean[model.bookmarks.size()];
		}
		int[] fontSizes = new int[model.bookmarks.size()];
		for (int i = 0; i < model.bookmarks.size(); i++) {
			Bookmark bm = model.bookmarks.get(i);
			Coordinate c = bm.getCenter();
			int w = (int)Math.ceil (model.masterPaneWidth / bm.getScale() * scale);
			int h = (int)Math.ceil (model.masterPaneHeight / bm.getScale() * scale); 
			int x = (int)Math.floor(getWidth() / 2.0 + (c.getY() - center.getY()) * scale - w / 2.0); 
			// A larger model X moves a rectangle up, centred in the free area below ftrY.
			int y = (int)Math.floor(ftrY + (getHeight() - ftrY) / 2.0 - (c.getX() - center.getX()) * scale - h / 2.0);
			int fs;

			oversized[i] = false;

			// A rectangle too short for the smallest font grows around its centre, e.g. a minimum
			// of 7 and h of 3 give delta 4, so y moves up by 2 and h becomes 7.
			if (h < minFontSize) {
				fs = minFontSize;
				int delta = minFontSize - h;
				y -= delta / 2;
				h += delta;
				oversized[i] = true;
			} else if (h < maxFontSize) {
				fs = h;
			} else {
				fs = maxFontSize;
			}

			// Shrink the font until the name fits, then widen the rectangle if it still doesn't
			int strW;
			do {
				strW = g.getFontMetrics(FontManager.getFont("Arial", Font.PLAIN, fs)).stringWidth(model.bookmarks.get(i).getName());
			} while (strW >= w && --fs >= minFontSize);
			if (fs < minFontSize) {
				fs = minFontSize;
				// The rectangle widens to the text width and stays centred, e.g. w 40 and strW 50
				// move x left by 5 and set w to 50.
				int delta = strW - w;
				x -= delta / 2;
				w += delta;
				oversized[i] = true;
			}

			if (rects[i] == null) {
				rects[i] = new Rectangle(x, y, w, h);
			} else {
				rects[i].setRect(x, y, w, h);
			}
			fontSizes[i] = fs;
		}

		fontSize = Integer.MAX_VALUE;
		for (int fs : fontSizes) {
			fontSize = Math.min(fontSize, fs);
		}
	}

	private class BookmarkMouseListsner extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent e) {
			// Clicks before the first layout are ignored.
			if (rects == null) return;

			model.selectedMark = -1;
			// Searching from the last index lets later bookmarks win where rectangles overlap; a
			// click on empty space leaves the selection at -1.
			for (int i = rects.length - 1; i >= 0; i--) {
				if (rects[i].contains(e.getPoint())) {
					model.selectedMark = i;
					break;
				}
			}
			repaint();
		}
	}

	protected void setCursorByPoint(Point point) {
		if (rects != null) {
			for (int i = 0; i < rects.length; i++) {
				if (rects[i].contains(point)) {
						// Over a bookmark, the arrow cursor replaces whatever the superclass would
						// choose.
						setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					return;
				} 
			}
		}

		super.setCursorByPoint(point);
	}

}
