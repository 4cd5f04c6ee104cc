/*
 * Paints the edit-time overlays of the graphic panel and copies the finished buffer image to the
 * screen. draw first renders the object under edit into bGraphics through its renderer 1, filled
 * and then outlined. drawMyOwnStuff then adds the selected-point status text, the old-point cross,
 * the extension line, the snap mark, the capture arrow with its length and angle labels, and the
 * bound rectangle. Finally the buffer is blitted. Colors are looked up by name in a table filled
 * by initColors, and drawParams is refetched from the map on each pass.
 */
package com.galsavex.wc.graphic2.manager.painters;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.util.MeasureConverter;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.swing.Arrow;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.Math2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * Смеситель графики. Отвечает за вывод данных на экран с помощью буфера.
 */
public class GraphicsMixer {
	/** Области, в которую помещается все, находящееся внутри текущего рабочего квадрата. */
	public BoundRect boundRect = null;
	public BufferedImage buffer = null;
	/** Текущий графический интерфейс, аналогичный g, получаемое при помощи gp.getGraphics(). */
	public Graphics2D bGraphics = null;
	/** Тип Хэша для цветов. */
	private Hashtable hashColors = new Hashtable();
	/** Панель, на которой устанавливаются настройки в верхнем меню. */
	private final GraphicPanel gp;
	/** Ручка, которая непосредственно рисует основные данные. */
	private BasicStroke baseStroke = null;
	/** Карандашик, который рисует доп. данные для удобства рисования. */
	private BasicStroke adnlStroke = null;
	/** Параметры рисования. */
	DrawParameters drawParams;

	public GraphicsMixer(GraphicPanel gp) {
		this.gp = gp;
		// The eight colors pair by position with the eight names in initColors, so black becomes
		// clrDefault, red becomes clrHighlight, and so on.
		initColors(new Color[]{Color.black, Color.red, Color.blue, Color.cyan, Color.gray, Color.white, Color.red.darker().darker(), Color.red.brighter().brighter().brighter().brighter()});
		baseStroke = new BasicStroke(1);
		adnlStroke = new BasicStroke(2);
	}

	/**
	 * Функция подготовки цветов для рисования.
	 * @param colors набор цветов
	 */
	public void initColors(Color[] colors) {
		// colors must hold at least as many entries as names (eight), or the loop throws
		// ArrayIndexOutOfBoundsException; extra colors are ignored, and a repeated call overwrites
		// the entries by name.
		String[] names = new String[]{"clrDefault", "clrHighlight", "clrCrtdPnts", "clrFill", "clrLight", "clrClear", "clrHighlightDarker", "clrHighlightBrighter"};
		for (int i = 0; i < names.length; i++) {
			hashColors.put(names[i], colors[i]);
		}

	}

	/**
	 * Сбрасывает цвет графического указателя на цвет по-умолчанию.
	 */
	public void resetClr() {
		// Sets black directly rather than the color stored under clrDefault, so a remapped default
		// is not used here.
		bGraphics.setColor(Color.black);
	}

	private Color getColor(String s) {
		Object o = hashColors.get(s);
		// An unknown name falls back to black instead of failing.
		return o == null ? Color.black : (Color) o;
	}

	/**
	 * Устанавливает цвет графического указателя по-имени.
	 * @param s имя цвета
	 */
	public void setColor(String s) {
		bGraphics.setColor(getColor(s));
	}

	public void init() {
		if (bGraphics != null) {
		}
	}

	/**
	 * Функция рисования длины линии.
	 * @param _g Графический интерфейс.
	 * @param x1 первая координата Х
	 * @param y1 первая координата У
	 * @param x2 вторая координата Х
	 * @param y2 вторая координата У
	 * @param drawParams параметры рисования
	 */
	private void drawLineLength(Graphics2D _g, double x1, double y1, double x2, double y2, DrawParameters drawParams) {
		double dx = x2 - x1, dy = y2 - y1;
		// Angle comes from acos of the normalized dx; it is negated when dy is negative, and pi is
		// added when dx is negative, which keeps cos(ang) positive so the rotated text reads left
		// to right. For dx = -3, dy = 4, acos gives about 2.214, and adding pi gives about 5.356,
		// whose cosine is 0.6.
		double ang = Math.acos(dx / Math.sqrt(dx * dx + dy * dy));
		if (dy < 0) {
			ang = -ang;
		}
		if (dx < 0) {
			ang = Math.PI + ang;
		}
		double distance = Point.distance(x1, y1, x2, y2);
		// Pixel distance divided by the map scale gives the real length.
		double length = distance / drawParams.scale;    // расчет на "реальную" длину

		// дешифровка точности
		NumberFormat nf = NumberFormat.getNumberInstance();
		// Accuracy 0 divides by 1000 and shows no fraction digits, 1 shows whole units, and any
		// other value is the number of fraction digits; for 300 pixels at scale 0.2 the length is
		// 1500, which at accuracy 0 becomes 1.5 and prints as 2.
		switch (drawParams.settings.getLenghtAccuracy(true)) {
			case 0:
				length /= 1000;    // переход к км
				nf.setMaximumFractionDigits(0);
				break;
			case 1:
				nf.setMaximumFractionDigits(0);
				break;
			default:
				nf.setMaximumFractionDigits(drawParams.settings.getLenghtAccuracy(true));
				break;
		}
		int dist = 8;        // расстояние вспомогательного текста внутрь угла от границ угла
		AffineTransform at = AffineTransform.getRotateInstance(ang);
		Font f = FontManager.getFont("Arial", Font.PLAIN, 10);
		Font trFont = FontManager.deriveFontByTransform(f, at);
		Font oldFnt = _g.getFont();
		_g.setFont(trFont);

		String s = nf.format(length);
		// Bounds are measured with the unrotated font, so the width is the label's extent along
		// the line; a label longer than the segment is not drawn, which also ends the method for a
		// zero-length segment.
		Rectangle2D rec = f.getStringBounds(s, _g.getFontRenderContext());
		if (rec.getWidth() > distance) {
			_g.setFont(oldFnt);
			return;
		}
		Color oldClr = _g.getColor();
		// (xt, yt) is the label width laid along the line plus dist pixels across it; subtracting
		// it from the far end and halving places the label's start half its width before the
		// midpoint, shifted half of dist to one side.
		double xt = rec.getWidth() * Math.cos(ang) - dist * Math.sin(ang); // текст длины линии пойдёт почти от конца
		double yt = rec.getWidth() * Math.sin(ang) + dist * Math.cos(ang);
		float textCoordX = (float) (x1 + ((x2 - xt) - x1) / 2);
		float textCoordY = (float) (y1 + ((y2 - yt) - y1) / 2);

		_g.setColor(Color.CYAN.darker().darker());
		_g.drawString(s, textCoordX, textCoordY);

		double angr = Math2.getAngle(x1, y1, x2, y2);
		String s1 = nf.format(Math.toDegrees(angr));
		rec = f.getStringBounds(s1, _g.getFontRenderContext());

		if (rec.getWidth() > distance) {// если не влезает в длину линии
			_g.setFont(oldFnt);
			return;
		}
		oldClr = _g.getColor();
		// The angle label uses three times dist with the opposite sign across the line, so it sits
		// on the other side of the line from the length label.
		xt = rec.getWidth() * Math.cos(ang) + dist * 3 * Math.sin(ang); // слева
		yt = rec.getWidth() * Math.sin(ang) - dist * 3 * Math.cos(ang);

		float crdX = (float) (x1 + ((x2 - xt) - x1) / 2);
		float crdY = (float) (y1 + ((y2 - yt) - y1) / 2);

		// Вывод угла наклона линии в градусах
		_g.setColor(Color.green);
		_g.drawString(s1, crdX, crdY);
		_g.setColor(oldClr);
		_g.setFont(oldFnt);
	}

	/**
	 * Функция отрисовки всего содержимого и внутренностей буфера на экран.
	 * @param g графический интерфейс картинки, в которую идёт рисование
	 */
	public void draw(Graphics2D g) {
		// The edited object is rendered in two passes, filled then outlined, with point text
		// enabled and output directed at bGraphics, before the overlays are painted on top.
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow()) {
			gp.getCurGraphObj().resetJavaPrimitive();
			drawParams = gp.getMMap().getDrawParameters();
			drawParams.isDrawTextPoints = true;
			drawParams.g = bGraphics;
			drawParams.fill = true;
			gp.getCurGraphObj().getRenderer(1).draw(drawParams);
			drawParams.fill = false;
			gp.getCurGraphObj().getRenderer(1).draw(drawParams);
		}

		drawMyOwnStuff();
		// With no g, the buffer goes through the panel's own graphics at the origin; with g, it is
		// placed at the panel's left and top offsets; if neither graphics is available, nothing is
		// copied.
		if (g == null && gp.getGraphics() != null) {
			Graphics2D _g = (Graphics2D) gp.getGraphics();
			_g.drawImage(this.buffer, 0, 0, null);
		} else if (buffer != null && g != null) {
			g.drawImage(this.buffer, gp.getLeft(), gp.getTop(), null);
		}
	}

	// Рисование крестиков в исторических координатах
	private void drawCrossPoint(Coordinate coord, String Color, Graphics2D bGraphic, int dis) {
		// Converts the map coordinate to a panel pixel in the current coordinate system; the cross
		// arms reach dis pixels each way, and the coordinate label is rounded to whole numbers in
		// the application locale.
		Point p = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), coord, gp);
		int x = (int) p.getX();
		int y = (int) p.getY();
		// Color here is the color-name parameter; setColor applies it to bGraphics.
		setColor(Color);
		bGraphic.drawLine(x - dis, y, x + dis, y);
		bGraphic.drawLine(x, y - dis, x, y + dis);
		if (gp.getMMap().canViewCoords()) {
			NumberFormat nf = NumberFormat.getNumberInstance(Graph.it().getCurrentLocale());
			nf.setMaximumFractionDigits(0);
			bGraphic.drawString(nf.format(coord.getX()) + ", " + nf.format(coord.getY()), x + 15, y + dis - 10);
		}
	}

	// Дополнительная графика по объекту на главной канве
	private void drawMyOwnStuff() {
		Point crx;
		// Each block below runs only while the current object is being edited and its own state
		// coordinates are non-null; later blocks paint over earlier ones.
		drawParams = gp.getMMap().getDrawParameters();
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getSelectedPoint() != null) {
			crx = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);
				Point p = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);
			if (gp.getObjectEditor().mev != null) {
				int x = (int) crx.getX();
				int y = (int) crx.getY();
				setColor("clrDefault");
				bGraphics.setClip((int) p.getX() - 7, (int) p.getY() - 7, 15, 15);
				bGraphics.setClip(null);
				if (Graph.it().getPCS().get(1926494)) {
					if (gp.getMMap().canViewCoords()) {
						// Shows the status bar's current-position text 25 pixels right of the
						// selected point.
						bGraphics.drawString(gp.getMyWCInternalFrame().statusComponents.getLblCurPos().getText(), (int) p.getX() + 25, (int) p.getY() + 10);
					}
				}
			}
		}
		// крестик на старой точке
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getIsToDrawOldCoord() && gp.getCurGraphObj().getGOState().getOlderCoord() != null) {
			if (Graph.it().getPCS().get(1926494)) {
				drawCrossPoint(gp.getCurGraphObj().getGOState().getOlderCoord(), "clrLight", bGraphics, 5);	
			}
		}
		// Продление последнего шва
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getSelectedPoint() != null && gp.getCurGraphObj().getGOState().getIsExtending() && gp.getCurGraphObj().getGOState().getJumpCoord() != null) {
			Point p0 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getSelectedPoint(), gp);
			Point p1 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getJumpCoord(), gp);
			setColor("clrDefault");
			bGraphics.drawLine(p0.x, p0.y, p1.x, p1.y);
		}
		// Точка привязки
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getTwinCoord() != null) {
			// Snap mark is an X drawn with the thicker stroke, which is reset to baseStroke
			// afterwards so later lines stay thin.
			crx = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getTwinCoord(), gp);
			setColor("clrDefault");
			bGraphics.setStroke(adnlStroke);
			int x = (int) crx.getX();
			int y = (int) crx.getY();
			bGraphics.drawLine(x - 3, y - 3, x + 3, y + 3);
			bGraphics.drawLine(x + 4, y - 4, x - 4, y + 4);
			bGraphics.setStroke(baseStroke);
		}
		// Capture Points
		if (gp.getCurGraphObj() != null && gp.getCurGraphObj().isEditingNow() && gp.getCurGraphObj().getGOState().getCaptCoord1() != null && gp.getCurGraphObj().getGOState().getCaptCoord2() != null) {
			Point p0 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getCaptCoord1(), gp);
			Point p1 = MeasureConverter.getPointByCoord(gp.getMMap().getCurrentCRS(), gp.getCurGraphObj().getGOState().getCaptCoord2(), gp);
			setColor("clrHighlight");
			// Small square marking the capture start point.
			bGraphics.drawRoundRect((int) p0.getX() - 3, (int) p0.getY() - 3, 6, 6, 0, 0);

			// Anti-aliasing and quality hints apply only to the arrow and its labels; the saved
			// hints are restored at the end of the block.
			RenderingHints rh = this.bGraphics.getRenderingHints();  // сохранение текущих настроек рендеринга
			RenderingHints arrowHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			arrowHints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			this.bGraphics.setRenderingHints(arrowHints);
			Arrow arw = new Arrow(p0, p1);
			bGraphics.setStroke(baseStroke);
			arw.draw(bGraphics);
			if (Graph.it().getPCS().get(1926494)) {
				// Label is the absolute value of pixel dx minus dy: p0 at (10,10) and p1 at
				// (40,20) give |30 - 10| = 20, drawn just right of the arrow tip.
				bGraphics.drawString((Math.abs(p1.x - p0.x - (p1.y - p0.y))) + "", p1.x + 8, p1.y + 3);
			}
			bGraphics.drawLine(p0.x, p0.y, p1.x, p1.y);
			if (Graph.it().getPCS().get(1926494)) {
				drawLineLength(bGraphics, (double) p0.x, (double) p0.y, (double) p1.x, (double) p1.y, drawParams);
			}
			this.bGraphics.setRenderingHints(rh);
			setColor("clrDefault");
		}

		if (this.boundRect != null) {
			// The bound rectangle is drawn last with the map's draw parameters, whatever the edit
			// state.
			this.boundRect.getRenderer(1).draw(gp.getMMap().getDrawParameters());
		}
	}
	
}
