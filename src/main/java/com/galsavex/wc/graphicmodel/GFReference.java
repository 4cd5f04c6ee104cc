/*
 * A callout that extends the text primitive with a main anchor point and any number of leader
 * lines. Each leader line is a two-point line string that starts at the shared main point and ends
 * at its own free point. The first addPoint call sets the main point and the two text points, and
 * each later call adds a leader line. Moving, selecting, bounding, settings updates and
 * serialization go through the text part and then every leader line. Clone, readExternal,
 * setTextPoint and toAdvanced all point text point 0 and point 0 of every leader line back at the
 * same main point object.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.editor.GFReferenceEditor;
import com.galsavex.wc.graphicmodel.editor.GPTextEditor;
import com.galsavex.wc.graphicmodel.editor.GraphicFeatureEditor;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.PaintSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ReferenceSettings;
import com.galsavex.wc.graphicrender.objectrenderer.GFReferenceRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GPTextRenderer;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class GFReference extends GPText {

	private static final long serialVersionUID = 6816504351319125336L;

	public static final int RIGHT_UP_ORIENTATION = 0;

	public static final int LEFT_UP_ORIENTATION = 1;

	public static final int RIGHT_DOWN_ORIENTATION = 2;

	public static final int LEFT_DOWN_ORIENTATION = 3;

	public static final int BORDER_UNDERLINE_STYLE = 0;

	public static final int BORDER_STYLE = 1;

	public static final int UNDERLINE_STYLE = 2;

	/**
	 * The same Coordinate object serves as text point 0 and as point 0 of every leader line, so
	 * moving it moves all of them at once.
	 */
	private Coordinate mainPoint;

	/**
	 * Stored and serialized as given; nothing here checks it against the orientation constants
	 * above.
	 */
	private int titleOrientation; // Расположение надписи относительно линий

	private int titleStyle; // Внешний вид надписи

	/**
	 * Point 0 of each line is mainPoint and point 1 is its free end.
	 */
	private List<GPLineString> contours = new ArrayList<GPLineString>(1); // Контуры выноски

	/**
	 * Создание выноски
	 */
	public GFReference() {
		setSettings(new ReferenceSettings());
		// Settings owner is set right after creation so the settings refer back to this callout.
		getSettings(false).setOwner(this);
		getTextSettings().setText("Новая выноска");
		getTextSettings().setTextAligment(0);
	}

	public GraphicFeatureRenderer getRenderer(boolean onlyText) {
		// With onlyText set, only the text part is drawn, by the text renderer.
		if (onlyText) {
			return GPTextRenderer.getInstance(this);
		} else {
			return GFReferenceRenderer.getInstance(this);
		}
	}

	public GraphicFeatureRenderer getRenderer(int componentIndex) {
		// The component index is ignored; the full callout renderer is always returned.
		return GFReferenceRenderer.getInstance(this);
	}

	public GraphicFeatureEditor getEditor() {
		return GFReferenceEditor.getInstance(this);
	}

	public GraphicFeatureEditor getEditor(boolean onlyText) {
		if (onlyText) {
			return GPTextEditor.getInstance(this);
		} else {
			return GFReferenceEditor.getInstance(this);
		}
	}

	public void addPoint(Coordinate p) {
		// The first point becomes the anchor; every later point becomes the free end of a new
		// leader line.
		if (mainPoint == null) {
			mainPoint = p;
			super.addPoint(mainPoint);

			// The second text point starts at the anchor's position but is a separate coordinate,
			// so it can be dragged away from the anchor.
			Coordinate c2 = CoordinateFactory.newAdvancedCoordinate(mainPoint.getX(), mainPoint.getY());
			mainPoint.setEditable(true);
			c2.setEditable(true);
			super.addPoint(c2);
		} else {
			// New leader line from the shared anchor to p, with this callout as parent.
			GPLineString line = new GPLineString();
			line.setEditable(true);
			line.addPoint(mainPoint);
			line.addPoint(p);
			contours.add(line);
			line.setParent(this);
		}
		resetBound();
	}

	public Coordinate setPoint(int index, Coordinate c) {
		// The index selects a leader line, not a point; the new end point takes over the settings
		// of the end it replaces, and a bad index throws from the list.
		c.setSettings(contours.get(index).getPoint(1).getSettings(false));
		contours.get(index).setPoint(1, c);
		resetBound();
		return contours.get(index).getPoint(1);
	}

	public BoundRect getBound() {
		// The text bound is widened by each leader line's bound.
		BoundRect b = super.getBound();
		for (int i = 0; i < contours.size(); i++) {
			b.add(contours.get(i).getBound());
		}
		return b;
	}

	public void resetBound() {
		// Leader line bounds are cleared first so the later bound union uses fresh values.
		for (int i = 0; i < contours.size(); i++) {
			contours.get(i).resetBound();
		}
		super.resetBound();
	}

	public void roundCoords(int numFractionDigits) {
		for (int i = 0; i < contours.size(); i++) {
			contours.get(i).roundCoords(numFractionDigits);
		}
		super.resetBound();
	}
	
	public Shape getBufferJavaPrimitive(double distance, double width) {
		return null;
	}

	public GraphicPrimitive[] getBufferPrimitive(double distance) {
		return null;
	}

	/**
	 * Lines are cloned one by one and reparented; setTextPoint then makes the cloned main point
	 * the start of every cloned line and text point 0.
	 */
	public Object clone() {
		GFReference f = (GFReference) super.clone();
		if (mainPoint != null) {
			f.mainPoint = mainPoint.clone();
			f.mainPoint.setParent(f);
		}
		if (contours != null) {
			f.contours = new ArrayList<GPLineString>(contours.size());
			for (int i = 0; i < contours.size(); i++) {
				GPLineString l = (GPLineString) ((GraphicPrimitive) contours.get(i)).clone();
				l.setParent(f);
				f.contours.add(l);
			}
		}
		if (f.mainPoint != null) {
			f.setTextPoint(0, f.mainPoint);
		}
		return f;
	}

	/**
	 * Order of fields must match readExternal: orientation, style, main point, text, line count,
	 * then the lines.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		out.writeInt(titleOrientation);
		out.writeInt(titleStyle);

		out.writeObject(mainPoint);
		out.writeObject(getPaintedText());
		if (contours == null) {
			out.writeInt(0);
		} else {
			out.writeInt(contours.size());
			for (GPLineString l : contours) {
				out.writeObject(l);
			}
		}
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		titleOrientation = in.readInt();
		titleStyle = in.readInt();

		mainPoint = (Coordinate) in.readObject();
		setText((String) in.readObject());
		mainPoint.setParent(this);
		// After reading, the anchor is put back as text point 0 and as point 0 of each line read
		// below, so they again share one object.
		super.setPoint(0, mainPoint);
		int numContours = in.readInt();
		contours = new ArrayList<GPLineString>(numContours);
		for (int i = 0; i < numContours; i++) {
			GPLineString c = (GPLineString) in.readObject();
			c.setPoint(0, mainPoint);
			c.setParent(this);
			contours.add(c);
		}
	}

	/**
	 * The anchor cannot be removed and is returned as is. A removed leader line returns a
	 * neighbour for selection: with lines [A, B, C], removing B returns A and removing A returns
	 * B; when no lines remain the callout itself is returned. Otherwise each line tries to remove
	 * the feature, and a line left with fewer than two points is dropped the same way. Null means
	 * nothing was found.
	 */
	public GraphicFeature remove(GraphicFeature feature) {
		if (feature.equals(mainPoint)) {
			return feature;
		}

		int index = contours.indexOf(feature);
		if (contours.remove(feature)) {
			if (contours.size() == 0) {
				return this;
			} else {
				if (index != 0) {
					return contours.get(index - 1);
				} else {
					return contours.get(index);
				}
			}
		} else {
			for (int i = 0; i < contours.size(); i++) {
				GraphicPrimitive p = (GraphicPrimitive) contours.get(i);
				GraphicFeature result = p.remove(feature);
				if (result != null) {
					if (p.numPoints() < 2) {
						contours.remove(p);
						if (contours.size() == 0) {
							return this;
						}
						if (i == 0) {
							return contours.get(i);
						} else {
							return contours.get(i - 1);
						}
					}
					return result;
				}
			}
			return null;
		}
	}

	public void move(double deltaX, double deltaY) {
		resetJavaPrimitive();
		// Point 0 is the shared anchor, so each leader line's start moves with it; that is why
		// only point 1 of each line is moved below.
		getPoint(0).move(deltaX, deltaY);
		getPoint(1).move(deltaX, deltaY);
		for (int i = 0; i < contours.size(); i++) {
			if (contours.get(i).numPoints() > 1) {
				contours.get(i).getPoint(1).move(deltaX, deltaY);
			}
		}

		// The cached bound and border are shifted by the same translation instead of being
		// rebuilt.
		getBound().move(deltaX, deltaY);
		AffineTransform transform = AffineTransform.getTranslateInstance(deltaX, deltaY);
		GeneralPathDouble path = (GeneralPathDouble) getBorder().createTransformedShape(transform);
		setBorder(path);
	}

	public void moveAffine(AffineTransform transform) {
	}

	public void setSelected(boolean selected, boolean deep) {
		super.setSelected(selected, deep);
		// A deep call passes the flag to every text point and every leader line.
		if (deep) {
			for (int i = 0; i < numPoints(); i++) {
				getPoint(i).setSelected(selected, true);
			}
			for (int i = 0; i < contours.size(); i++) {
				contours.get(i).setSelected(selected, true);
			}
		}
	}

	public void setActive(boolean active, boolean deep) {
		super.setActive(active, deep);
		if (deep) {
			for (int i = 0; i < numPoints(); i++) {
				getPoint(i).setActive(active, true);
			}
			for (int i = 0; i < contours.size(); i++) {
				contours.get(i).setActive(active, true);
			}
		}
	}

	public void updateBySettings(PaintSettings layer) {
		super.updateBySettings(layer);
		for (int i = 0; i < contours.size(); i++) {
			((GraphicPrimitive) contours.get(i)).updateBySettings(layer);
		}
	}

	public void newSettings() {
		setSettings(new ReferenceSettings());
	}

	public void resetChildSettings(boolean resetAll) {
		super.resetChildSettings(resetAll);

		if (resetAll && getSettings(false) != null) {
			getSettings(false).resetAllSettings();
		}
		// Leader lines are always fully reset, whatever resetAll is.
		for (int i = 0; i < contours.size(); i++) {
			((GraphicPrimitive) contours.get(i)).resetChildSettings(true);
		}
	}

	public void toXML(TransformerHandler hd) throws SAXException {
		AttributesImpl attr = new AttributesImpl();
		flagsToXML(attr);

		// Writes a GP_REFERENCE element holding the anchor, each leader line and an optional
		// SETTINGS element.
		hd.startElement("", "", "GP_REFERENCE", attr);
		mainPoint.toXML(hd);

		for (int i = 0; i < contours.size(); i++) {
			contours.get(i).toXML(hd);
		}

		if (getSettings(false) != null) {
			hd.startElement("", "", "SETTINGS", new AttributesImpl());
			getSettings(false).toXML(hd);
			hd.endElement("", "", "SETTINGS");
		}

		hd.endElement("", "", "GP_REFERENCE");
	}

	public String toString() {
		return "Выноска: " + getTextSettings().getText(true);
	}

	public List<GPLineString> getContoursList() {
		// Returns the live list, so changes made through it change the callout.
		return contours;
	}

	public int getTitleOrientation() {
		return titleOrientation;
	}

	public int getTitleStyle() {
		return titleStyle;
	}

	public void setTitleOrientation(int orientation) {
		titleOrientation = orientation;
	}

	public void setTitleStyle(int style) {
		titleStyle = style;
	}

	public Coordinate getTextPoint(int i) {
		return super.getPoint(i);
	}

	public void setTextPoint(int i, Coordinate c) {
		// Only index 0 replaces the anchor and rewires every leader line's start; any other index
		// changes only the text point.
		if ((i > -1) && (i < 2) && (i == 0)) {
			mainPoint = c;
			for (int j = 0; j < contours.size(); j++) {
				contours.get(j).setPoint(0, c);
			}
		}
		super.setPoint(i, c);
	}

	/**
	 * The anchor and each line end are replaced by advanced coordinates; each new end keeps the
	 * settings of the end it replaces.
	 */
	public GraphicPrimitive toAdvanced() {
		this.mainPoint = mainPoint.toAdvanced();
		super.setPoint(0, mainPoint);
		for (int i = 0; i < contours.size(); i++) {
			GPLineString l = contours.get(i);
			l.setPoint(0, mainPoint);
			Coordinate c = l.getPoint(1).toAdvanced();
			c.setSettings(l.getPoint(1).getSettings(false));
			l.setPoint(1, c);
		}
		return this;
	}
}
