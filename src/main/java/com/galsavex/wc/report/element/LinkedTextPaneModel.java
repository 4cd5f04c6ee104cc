/*
 * Adds a LinkPaneName style to the text pane and calls link each time a change of that property is
 * fired. The static collections copy the base pane's dialog and XML styles once, add LinkPaneName,
 * and are shared by all instances. link lays out the source pane by painting it onto a one-pixel
 * image, finds the first paragraph reaching past the source's text area, and moves it and all
 * later paragraphs to the start of this pane.
 */
package com.galsavex.wc.report.element;

import com.galsavex.wc.util.Math2;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text pane continuing the text of another text pane (the one named by its LinkPaneName style):
 * the paragraphs that do not fit in that pane's frame move here, ahead of this pane's own text.
 * Linking happens whenever the name is set or announced again, as the report printer does before
 * printing; a report being designed is never changed by it.
 */
public class LinkedTextPaneModel extends TextPaneModel {
	private static final long serialVersionUID = -2817095305712281935L;

	/**
	 * Built once from a throwaway TextPaneModel; every instance returns these same collections.
	 */
	private static final List<Element.DialogStyle> lds = new ArrayList<Element.DialogStyle>();
	private static final Map<String, Style> lxmls = new HashMap<String, Style>();

	static {
		lds.addAll(new TextPaneModel().getDialogStyles());
		lds.add(new Element.DialogStyle(Style.LinkPaneName, false, false, true, true));
		lxmls.putAll(new TextPaneModel().getXMLStyles());
		lxmls.put(Style.LinkPaneName.getXmlName(), Style.LinkPaneName);
	}

	public LinkedTextPaneModel() {
		super();
		addPropertyChangeListener(Style.LinkPaneName.getName(), new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// The new property value is used as the source pane name; null makes link return
				// at once.
				link((String) evt.getNewValue());
			}
		});
	}

	@Override
	public List<Element.DialogStyle> getDialogStyles() {
		return lds;
	}

	@Override
	public Map<String, Style> getXMLStyles() {
		return lxmls;
	}

	/**
	 * Moves here the paragraphs of the named text pane that lie below its frame. The first
	 * paragraph always stays in that pane. Nothing happens while the report is designed, or when
	 * there is no such pane.
	 */
	public void link(String paneName) {
		if (paneName == null || getElementManager() == null
				|| Style.DrawModeList.Constructor.equals(getStyle(Style.DrawMode)))
			return;
		// Without an element manager, no pane can be looked up by name.
		Element e = getElementManager().get(paneName);
		// Elements that are not text panes, and a pane naming itself, are ignored.
		if (!(e instanceof TextPaneModel) || e == this)
			return;
		TextPaneModel source = (TextPaneModel) e;
		// The paragraphs are laid out by painting the whole text once.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		try {
			source.paint(g, false, true);
		} finally {
			g.dispose();
		}
		// Paragraph positions are in scaled pixels, so the frame height is scaled by the view
		// scale times the screen dpi factor. For example, a 200-unit frame at scale 1.0 and factor
		// 1.25 ends at 250, less half the scaled border and globalIndent.
		double scale = ((Double) source.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();
		double borderWidth = ((Double) source.getStyle(Style.BorderWidth)).doubleValue() * scale;
		// The bottom of the text area, as TextPaneModel.paint computes it.
		double bottom = scale * source.getHeight() - borderWidth / 2 - globalIndent;
		int first = -1;
		// Starts at 1, so element 0 stays in the source even when it overflows.
		for (int i = 1; i < source.getElementCount(); i++) {
			Paragraph p = (Paragraph) source.getElement(i);
			// A paragraph counts as overflowing once its bottom passes the text area, even if it
			// starts inside.
			if (p.getY() + p.getHeight() > bottom) {
				first = i;
				break;
			}
		}
		if (first < 0)
			return;
		List<Element> moved = new ArrayList<Element>();
		// Removing at the same index shifts the next paragraph into it, so the paragraphs are
		// collected in their source order.
		while (source.getElementCount() > first)
			moved.add(source.removeElement(first));
		// Inserting at 0, 1, 2 … places the moved paragraphs ahead of this pane's own, keeping
		// their order.
		for (int i = 0; i < moved.size(); i++)
			insertElement(i, moved.get(i));
		// Fired on both panes, since both element lists have changed.
		source.firePropertyChange("sch", null, null);
		firePropertyChange("sch", null, null);
	}
}
