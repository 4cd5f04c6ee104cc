/*
 * Adds a bookmark pane built from the selected graphic pane's bookmarks. The action disables
 * itself when the current element is not a GraphicPaneModel. The new BookmarkPaneModel gets the
 * graphic pane's width and height and clones of its non-empty bookmarks. A centred paragraph is
 * added, styled Arial 10 bold, and given the letter '1'. The pane is then queued for addition, the
 * graphic pane's background is set to white, and the parent is notified with "pfa".
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.graphicmodel.Bookmark;
import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.Letter;
import com.galsavex.wc.report.element.Paragraph;
import com.galsavex.wc.report.element.Style;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;

class AddBookmarkAction extends AbstractAction {

	private EditActions ea;

	AddBookmarkAction( EditActions ea ) {
		this.ea = ea;
	}

	public void actionPerformed( ActionEvent ae ) {
		ea.getLog().log(Level.FINER, "ENTRY");
		if (!(ea.getElement() instanceof GraphicPaneModel))	{
			ea.getLog().log(Level.FINER, "RETURN, getElement() !instanceof GraphicPaneModel");
			setEnabled(false);
			return;
		}

		GraphicPaneModel gpm = (GraphicPaneModel) ea.getElement();
		List orig = gpm.getView().getBookmarks();
		List bookmarks = new ArrayList(orig.size());
		// Empty bookmarks are skipped; the rest are cloned into a list presized to the original
		// count.
		for ( int i = 0; i < orig.size(); i++ ) {
			Bookmark b = (Bookmark) orig.get(i);
			if ( !b.isEmpty() ) {
				bookmarks.add(b.clone());
			}
		}
		BookmarkPaneModel bpm = new BookmarkPaneModel(gpm.getWidth(), gpm.getHeight() , bookmarks);
		Paragraph p = new Paragraph();
		p.setStyle(Style.ParaSpaceAbove, new Double(5.67)); //.2cm
		p.setStyle(Style.ParaAlign, Style.ParaAlignList.Center);
		bpm.addElement(p);
		// Relies on addElement leaving at least one selected letter; get(0) fails on an empty
		// selection.
		Element bm = bpm.getSelectedLetters().get(0);
		bm.setStyle(Style.FontName, "Arial");
		bm.setStyle(Style.FontSize, new Integer(10));
		bm.setStyle(Style.FontBold, Boolean.TRUE);
		bpm.insertAtCurrentPosition(new Letter('1'));

		ea.getElement().getPaneSelectionManager().addPaneForAddition(bpm);
		ea.getElement().setStyle(Style.BackgroundColor, Color.WHITE);
		// The "pfa" change is fired on the graphic pane's parent, which holds the panes queued for
		// addition.
		ea.getElement().getParent().firePropertyChange("pfa", null, null);
		ea.getLog().log(Level.FINER, "RETURN");
	}

}
