/*
 * Internal frame that shows an editable Report in a scroll pane and runs search and replace over
 * the report model. A horizontal ruler above the report follows the model's view-scale style. The
 * constructor applies an optional title to the model before init wires up the scroll pane and
 * listeners, then titles the frame from the report. releaseLinks undoes that wiring and drops the
 * report, and reinit builds a fresh Report and swaps it in. The search position is held in si:
 * search advances it, replace continues from it, and clearSearch resets it so the next search
 * starts over.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.SnrElement;
import com.galsavex.wc.report.element.snr.SnrTarget;
import com.galsavex.wc.report.element.snr.SuperSearchInfo;
import com.galsavex.wc.swing.Rule;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Editable ReportTemplate that contains {@link Report} inside scroll pane.
 */
public class ReportTemplateDialog extends JInternalFrame implements PropertyChangeListener, SnrTarget {

	private Report report;
	private Rule horzRule;
	private Logger log = Log.getLogger();
	private JScrollPane scroll;

	//search
	private SearchInfo si;

	public ReportTemplateDialog(Object reportId, File reportFile, String originalXml, String title) throws ReportException {
		// This title is replaced at once by the report name.
		super("Fake title", true, true, true, true);
		log.log(Level.FINER, "ENTRY");

		Report report = new Report(reportId, reportFile, originalXml);
		// init title before real frame appearing
		if (title != null) {
			report.getModel().setName(title);
		}
		init(report);
		setTitle(report.getReportName());
		log.log(Level.FINER, "RETURN");
	}

	private void init(Report report) {
		this.report = report;
		scroll = new JScrollPane(report);
		horzRule = new Rule(0, 25);
		horzRule.setOffset(25);
		scroll.setColumnHeaderView(horzRule);
		getContentPane().add(scroll, BorderLayout.CENTER);

		// listen to changes in the scale property
		report.getModel().addPropertyChangeListener("sch", this);
		report.getModel().addPropertyChangeListener(Style.ReportViewScale.getName(), this);
		validate();
		// get the current scale info from the report
		propertyChange(new PropertyChangeEvent(this, "sch", null, null));
	}

	/**
	 * Prepare dialog for removal by releasing unnecesary links.
	 */
	public void releaseLinks() {
		log.log(Level.FINER, "ENTRY");

		report.getModel().removePropertyChangeListener("sch", this);
		report.getModel().removePropertyChangeListener(Style.ReportViewScale.getName(), this);

		report.releaseLinks();
		// From here on, getReport returns null until init runs again.
		report = null;
		getContentPane().removeAll();

		log.log(Level.FINER, "RETURN");
	}

	/** Recreate report from its file (or, without one, its original XML), keeping the current name */
	public void reinit() throws ReportException {
		// The new report is built before releaseLinks because it reads the id, file and XML from
		// the old one. The original XML is passed only when there is no file.
		Report report = new Report(this.report.getReportId(), this.report.getReportFile(),
				this.report.getReportFile() == null ? this.report.getOriginalXml() : null);
		report.getModel().setName(this.report.getModel().getName());
		releaseLinks();
		init(report);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// The cast to int truncates. A scale of 1.5 gives 108 DPI, and 1.25 gives 90.
		double sch = (Double) report.getModel().getStyle(Style.ReportViewScale);
		horzRule.setDPI((int) (72 * sch));
	}

	public Report getReport() {
		return report;
	}

	public boolean search(String key, boolean matchCase, boolean wholeWordOnly) {
		ReportModel model = report.getModel();
		// Passing the previous si lets the model continue after the last hit. A null result means
		// there are no more matches.
		si = model.search(si, key, matchCase, wholeWordOnly);
		if (si != null) {
			// The result is a chain of nested SuperSearchInfo objects. When the first child's
			// owner is a GroupModel, the search goes one level deeper to reach the owner that is
			// matched against sections. The next child's owner supplies the selection rectangle.
			SearchInfo siSec = ((SuperSearchInfo) si).getChildInfo();
			SnrElement owner = siSec.getOwner();
			if (owner instanceof GroupModel) {// next
				siSec = ((SuperSearchInfo) siSec).getChildInfo();
				owner = siSec.getOwner();
			}
			SearchInfo siPar = ((SuperSearchInfo) siSec).getChildInfo();
			SnrElement par = siPar.getOwner();
			// The 1x1 image exists only to provide a Graphics2D for getSelectionRect.
			BufferedImage img = getGraphicsConfiguration().createCompatibleImage(1, 1);
			Graphics2D g = img.createGraphics();
			Rectangle2D bounds = par.getSelectionRect(siPar, g);
			g.dispose();
			// Converts model units to screen pixels. With a view scale of 2.0 and a screen factor
			// of 1.0, a bound at x = 10 maps to 20 pixels.
			double scale = ((Double) model.getStyle(Style.ReportViewScale)).doubleValue() * Math2.screenDpiScale();

			for (int i = 0; i < report.getSplitComponentCount(); i++) {
				// Finds the split component showing the owning section. Its location supplies the
				// vertical offset of the hit.
				if (((Section) report.getSplitComponent(i)).getModel() == owner) {
					Point p = report.getSplitComponentLocation(i);
					JViewport v2 = scroll.getViewport();
					// scrollRectToVisible expects coordinates relative to the visible area, so the
					// view position is subtracted from each coordinate.
					v2.scrollRectToVisible(new Rectangle((int) (bounds.getX() * scale - v2.getViewPosition().getX()), (int) (bounds.getY() * scale + p
							.getY()
							- v2.getViewPosition().getY()), (int) (bounds.getWidth() * scale), (int) (bounds.getHeight() * scale)));
					break;
				}

			}

			return true;
		} else {
			// After a failed search si is null, so the next search starts from the beginning.
			model.getPaneSelectionManager().clearSelected();
			return false;
		}
	}

	public void replace(String replacement) {
		if (si != null) {
			// The owner returns the search state to continue from after the replacement.
			si = si.getOwner().replace(si, replacement);
		} else {
			throw new IllegalArgumentException("No searching performed");
		}
	}

	public boolean hasSearched() {
		return si != null;
	}

	public void clearSearch() {
		si = null;
	}

}
