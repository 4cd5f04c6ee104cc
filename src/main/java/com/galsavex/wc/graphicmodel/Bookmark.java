/*
 * Stores a named map view as a center coordinate plus scale, draws it as a filled and outlined
 * rectangle with a text label, and converts lists of bookmarks to and from one text string. Every
 * instance shares one static MapSettings, created by the first constructor call, which draw hands
 * to the polygon and the draw parameters and also uses for the label colour. The text written by
 * toString and bookmarksToString is exactly what fromString and bookmarksFromString parse, so each
 * pair must change together. A bookmark without a center counts as empty and is written as
 * "empty".
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.AreaSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.graphicrender.DrawParameters;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/** 
 * Закладка на карте
 */
public final class Bookmark implements Cloneable, Serializable, Settingsable {
	private static final long serialVersionUID = -5664407007511674380L;
	/** Положение центра окна вида */
	private Coordinate center;
	/** Масштаб отображения */
	private double scale;
	/** Имя закладки */
	private String name;
	/**
	 * Shared by every bookmark; the constructors create it only while it is null, and setSettings
	 * replaces it for all instances at once.
	 */
	public static MapSettings settings;
	public static boolean visible = true;
	public static boolean visibleText = true;
	public static boolean print = false;
	/**
	 * Polygon built by the latest draw call; null until draw has run.
	 */
	private GPPolygon view;

	public Bookmark(Coordinate center, double scale, String name) {
		setBookmark(center, scale, name);
		// Default look is fill type 1, a blue outline and line size 0.2; settings that already
		// exist are kept.
		if (settings == null) {
			settings = new MapSettings();
			settings.setFillType(new Integer(1));
			settings.setLineColor(new Integer(Color.BLUE.getRGB()));
			settings.setLineSize(new Float(0.2f));
		}
	}
	public Bookmark() {
		if (settings == null) {
			settings = new MapSettings();
			settings.setFillType(new Integer(1));
			settings.setLineColor(new Integer(Color.BLUE.getRGB()));
			settings.setLineSize(new Float(0.2f));
		}		
	}
	public void setBookmark(Coordinate center, double scale, String name) {
		this.center = center;
		this.scale = scale;
		this.name = name;
	}
	public boolean isEmpty() {
		// A bookmark made by the no-argument constructor stays empty until setBookmark gives it a
		// center.
		return center == null;
	}
	
	/** Возвращает положение центра закладки */ 
	public Coordinate getCenter() {
		return center;
	}
	/** Возвращает масштаб закладки */
	public double getScale() {
		return scale;
	}
	/** Возвращает имя закладки */
	public String getName() {
		return name;
	}
	/** Устанавливает имя закладки */
	public void setName(String name) {
		this.name = name;
	}
	/** Создает копию закладки */
	public Object clone() {
		// The center is cloned so the copy can move on its own; the name string is shared, and the
		// copy uses the same static settings.
		return new Bookmark(this.center != null ? this.center.clone() : null, this.scale, this.name);
	}
	/** Возвращает строковое представление закладки */
	public String toString() {
		// Produces "name:<name> center:<X>:<Y> scale:<scale>", the layout fromString cuts apart by
		// its keywords.
		return center == null ? "empty" : ("name:" + name + " center:" + center.getX() + ':' + center.getY() + " scale:" + scale);
	}
	/** Отвечает за рисование объекта */
	public void draw(DrawParameters param, int i) {
		Coordinate c = getCenter();
		
		// Corners sit i+1 pixels inside each viewport edge, and pixel offsets from the view centre
		// are divided by the bookmark scale to get map units. Map Y runs to the right and map X
		// runs upward, so the column feeds Y and the row is subtracted from X; the local named y
		// holds the X value and is passed first. Example: width 800, height 600, i 0, scale 2
		// gives Y offset (1-400)/2 = -199.5 and X offset +149.5.
		double x = c.getY()+(i + 1 - param.width / 2) / getScale();	
		double y = c.getX()-(i +1 - param.height / 2) / getScale();
		AdvancedCoordinate firstPoint = CoordinateFactory.newAdvancedCoordinate(y, x);
		
		x = c.getY()+(param.width - i - 1 - param.width / 2) / getScale();	
		y = c.getX()-(i + 1 - param.height / 2) / getScale();
		AdvancedCoordinate secondPoint = CoordinateFactory.newAdvancedCoordinate(y, x);
		
		x = c.getY()+(param.width - i - 1 - param.width / 2) / getScale();	
		y = c.getX()-(param.height - i - 1 - param.height / 2) / getScale();
		AdvancedCoordinate thirdP = CoordinateFactory.newAdvancedCoordinate(y, x);
		
		x = c.getY()+(i + 1 - param.width / 2) / getScale();	
		y = c.getX()-(param.height - i - 1 - param.height / 2) / getScale();
		AdvancedCoordinate fourthPoint = CoordinateFactory.newAdvancedCoordinate(y, x);
		
		// Corners are added top-left, top-right, bottom-right, bottom-left.
		this.view = new GPPolygon(); 
		this.view.addPoint(firstPoint);
		this.view.addPoint(secondPoint);
		this.view.addPoint(thirdP);
		this.view.addPoint(fourthPoint);
		this.view.setSettings(settings);
		// The polygon is drawn twice with the shared settings, first filled and then outlined so
		// the edge stays on top; param is left with fill false and these settings.
		param.settings = settings;
		param.fill = true;
		this.view.getRenderer(1).draw(param);
		param.fill = false;
		this.view.getRenderer(1).draw(param);
		//рисование ярлыка
		if (visibleText) {
			GPText text = new GPText();
			text.setParent(this.view);
			text.setText(getName());
			Coordinate cText = (Coordinate)firstPoint.clone();				
			// The label anchors at a copy of the top-left corner, shifted by fixed amounts divided
			// by the drawing scale so the offset stays constant on screen at any zoom.
			cText.move(-7.0 / param.scale, 3.0 / param.scale);
			text.addPoint(cText);	
			text.addPoint(cText);
			((TextSettings)text.getSettings(false)).setTextColor(new Integer(settings.getLineColor(true).intValue()));
			text.getRenderer(1).draw(param);
		}
	}
	public GPPolygon getView() {
		return view;
	}
	/**Преобразует строковое представление в Bookmark */
	public static Bookmark fromString(String s) {
		// Expects the toString layout: the name runs from index 5, just past "name:", to the space
		// before "center:", and the centre text is split on ':' into X then Y. The first
		// occurrence of each keyword is the one used.
		if (s.equals("empty")) // NOI18N
			return new Bookmark();
		int k1 = s.indexOf("center:") - 1; // NOI18N
		int k2 = s.indexOf("scale:") - 1; // NOI18N
		int k3 = s.indexOf("center:") + 7; // NOI18N
		int k4 = s.indexOf("scale:") + 6; // NOI18N
		
		String name = s.substring(5, k1);
		String center = s.substring(k3, k2);
		double scale = Double.parseDouble(s.substring(k4));
		StringTokenizer st = new StringTokenizer(center, ":"); // NOI18N
		double[] coords = new double[2];
		coords[0] = Double.parseDouble(st.nextToken());
		coords[1] = Double.parseDouble(st.nextToken());
	
		return new Bookmark(CoordinateFactory.newAdvancedCoordinate(coords), scale, name);
	}
	/**Преобразует список bookmark в строку, в которой
	 * bookmark представлены в текстовом формате
	 */
	public static String bookmarksToString(List<Bookmark> bookmarks) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bookmarks.size(); i++) {
			Bookmark b = bookmarks.get(i);
			// Each entry is "bookmark:" plus toString plus ';'.
			sb.append("bookmark:").append(b.toString()).append(';');
		}
		return sb.toString();
	}
	/**Преобразует строку в список bookmark'ов */
	public static List<Bookmark> bookmarksFromString(String book) {
		List<Bookmark> bookmarks = new ArrayList<Bookmark>();
		// With no stored text the result is nine empty bookmarks.
		if (book == null)
			return initBookmarks();
		// Both indexes start at 9, the length of "bookmark:", so the first prefix is skipped and
		// the search finds the next one; each entry ends one character before it, dropping its
		// ';'. Example: "bookmark:empty;bookmark:empty;" finds the second prefix at 15, parses
		// substring(9, 14) = "empty", and after the loop parses substring(24, 29).
		int k1 = 9, k2 = 9;
		while ((k2 = book.indexOf("bookmark:", k2)) > 0) { // NOI18N
			bookmarks.add(Bookmark.fromString(book.substring(k1, k2 - 1)));
			k1 = k2 + 9;
			k2++;
		}
		// The last entry runs up to the final character, which is cut off as the closing ';'.
		bookmarks.add(Bookmark.fromString(book.substring(k1, book.length() - 1)));
		return bookmarks;
	}
	private static List<Bookmark> initBookmarks() {
		List<Bookmark> bookmarks  = new ArrayList<Bookmark>(9);
		for (int i = 0; i < 9; i++)
			bookmarks.add(new Bookmark());
		return bookmarks;
	}
	@Override
	public PaintSettings getSettings(boolean copy) {
		// The copy flag is ignored; the shared settings object itself is returned.
		return (PaintSettings) settings;
	}
	@Override
	public void setSettings(PaintSettings settings) {
		// Assigns the static field through this, so every bookmark picks up the new settings.
		this.settings = (MapSettings)settings;
		this.settings.setOwner(this);
	}
	@Override
	public void resetChildSettings(boolean copy) {
	}
	@Override
	public void setParent(Settingsable owner) {
	}
	@Override
	public void updateBySettings(PaintSettings recipient) {
		
	}
	@Override
	public void newSettings() {
		setSettings(new AreaSettings());		
	}
	@Override
	public Settingsable getParent() {
		return null;
	}
}
