/*
 * Keeps a Swing container's child panes in step with the elements of its table model. Each element
 * gets one pane, built according to the element's type, and panes whose element is gone are
 * removed and released. The model's "eadded" and "eremoved" events both trigger a full diff of
 * model elements against child panes, so the order or number of events does not change the result.
 * Text panes created here get table-specific mouse and key listeners. View-scale changes are
 * forwarded down to the child models.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.BookmarkPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ImagePaneModel;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.RectangleModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.SubReportModel;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.util.Log;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RTable extends RPane implements RContainer {

    public RTable(RTableModel el) {
        super(el);
        // With a null layout, children keep whatever bounds they set themselves and no layout
        // manager repositions them.
        this.setLayout(null);

        getBaseModel().addPropertyChangeListener("eadded", this);
        getBaseModel().addPropertyChangeListener("eremoved", this);
        // A synthetic "eadded" event runs the diff once now, so panes are built for elements the
        // model already holds before any real event arrives.
        propertyChange(new PropertyChangeEvent(this, "eadded", null, null));
    }

    public void releaseLinks() {
        // Listeners are removed before the base release, so no model event reaches this pane once
        // it is torn down.
        getBaseModel().removePropertyChangeListener("eadded", this);
        getBaseModel().removePropertyChangeListener("eremoved", this);
        super.releaseLinks();
    }

    /**
     * Picks the pane class by the element's runtime type, checked in the order written, so a model
     * matching more than one test gets the first branch's pane. An unsupported type throws inside
     * the try, the stack trace is printed, nothing is added and null is returned.
     */
    private RPane addElement(Element el) {
        RPane pane = null;
        try {
            if (el instanceof BookmarkPaneModel) {
                pane = new BookmarkPane((BookmarkPaneModel) el);
            } else if (el instanceof TextPaneModel) {
                // Text cells inside a table swap in table-aware listeners, which route edge drags
                // to column and row sizes and route Delete through the table key handling.
                pane =
                        new RTextPane((TextPaneModel) el) {
                            protected RPaneMouseListener createMouseListener() {
                                return new RTablePaneMouseListener(this);
                            }

                            protected RPaneKeyListener createKeyListener() {
                                return new RTablePaneKeyListener(this);
                            }
                        };
            } else if (el instanceof GraphicPaneModel) {
                pane = new RGraphicPane((GraphicPaneModel) el);
            } else if (el instanceof SubReportModel) {
                pane = new SubReport((SubReportModel) el);
            } else if (el instanceof PageBreakModel) {
                pane = new PageBreak((PageBreakModel) el);
            } else if (el instanceof RectangleModel) {
                pane = new RRectangle((RectangleModel) el);
            } else if (el instanceof ImagePaneModel) {
                pane = new ImagePane((ImagePaneModel) el);
            } else if (el instanceof RTableModel) {
                pane = new RTable((RTableModel) el);
            } else {
                throw new IllegalArgumentException("el instanceof " + el.getClass());
            }

            add(pane);
        } catch (Exception e) {
			e.printStackTrace();
        }
        return pane;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // The base class still receives a null event; only this class's own handling is skipped.
        if (evt == null) return;

        String name = evt.getPropertyName();
        Logger log = Log.getLogger();

        if (name.equals("eadded") || name.equals("eremoved")) {
            Element model = getBaseModel();

            log.log(Level.FINEST, "model.size=" + model.getElementCount() + ", view.size=" + getComponentCount());

            // modelWOview starts as every element and loses each one that a child pane already
            // shows, so what remains needs a new pane. Example: a model holding A, B and C with
            // panes for B and D leaves A and C here and D in viewWOmodel.
            ArrayList modelWOview = new ArrayList(model.getElementCount());
            ArrayList viewWOmodel = new ArrayList();

            int i = 0;
            for (i = 0; i < model.getElementCount(); i++) {
                modelWOview.add(model.getElement(i));
            }

            for (i = 0; i < getComponentCount(); i++) {
                Component c = getComponent(i);
                if (c instanceof RPane) {
                    // Matching uses equals through ArrayList.contains and remove, and remove drops
                    // only one entry, so two panes for the same element consume two model entries.
                    // Children that are not RPane are ignored, neither matched nor removed.
                    if (modelWOview.contains(((RPane) c).getBaseModel())) {
                        modelWOview.remove(((RPane) c).getBaseModel());
                    } else {
                        viewWOmodel.add(c);
                    }
                }
            }

            log.log(Level.FINEST, "model w/o view: " + modelWOview);

            for (i = 0; i < modelWOview.size(); i++) {
                Element el = (Element) modelWOview.get(i);
                addElement(el);
            }

            log.log(Level.FINEST, "view w/o model: " + viewWOmodel);

            if (!viewWOmodel.isEmpty()) {
                // The selection is cleared before any pane is removed, and the removals happen
                // between stop and start of the model's undo manager.
                model.getUndoManager().stop();
                model.getPaneSelectionManager().clearSelected();
                for (i = 0; i < viewWOmodel.size(); i++) {
                    RPane pane = (RPane) viewWOmodel.get(i);
                    remove(pane);
                    // Releasing unhooks the removed pane from its model's listeners after it has
                    // left the container.
                    pane.releaseLinks();
                }
                model.getUndoManager().start();
            }

            this.repaint();
        } else if (name.equals(Style.ReportViewScale.getName())) {
            // The scale change is passed on to the child elements through the model rather than
            // handled here.
            getBaseModel().fireDownPropertyChange(evt); // inform children
        }
    }

    protected RPaneMouseListener createMouseListener() {
        return null; // no mouse-events in table itself
    }
}
