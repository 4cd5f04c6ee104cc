/*
 * Shows one ReportModel as a vertical split pane with one Section view per section model, in print
 * order: page header, report header, group headers, detail, group footers, report footer, page
 * footer. The constructor builds the model from XML text, a template file or a built-in blank
 * report, then hands it to setModel, which lays out the views and listens to the model. Model
 * events, undo swaps and page setup all end in pageSetupImpl, which fixes every section to the
 * page's imageable width at the current view scale. Several style and size changes are made
 * between stop() and start() on the model's undo manager. After releaseLinks the model, parser and
 * resources are null, so later calls that use them fail.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Report extends JMultiSplitPane
        implements PropertyChangeListener
{
    /**
     * Resource bundle taken from the applet options and used for the section titles; releaseLinks
     * sets it to null.
     */
    private Logger log = Log.getLogger();
    private ResourceBundle res = ReportApplet.getInstance().options.resources;

    /**
     * Opaque identifier that may be null; isTheSame compares it together with reportFile.
     */
    private Object reportId;
    private File reportFile;
    private XMLParser parser;
    private ReportModel model;
    /**
     * XML text exactly as passed to the constructor; null when the report came from a file or the
     * blank default.
     */
    private String origXml;

    /**
     * XML text takes precedence over the file; when both are null, a minimal report with margins
     * and one data section is parsed and stamped with the current OS user and time.
     */
    public Report(Object reportId, File reportFile, String xml)
            throws ReportException
    {
        super(true, true, 25);

        this.reportId = reportId;
        this.reportFile = reportFile;
        this.origXml = xml;

        parser = new XMLParser();
        // This local shadows the field, which stays null until setModel runs at the end, so
        // setModel takes its first-call branch and registers the listeners.
        ReportModel model;
        if (xml != null) {
            model = parser.readDocument(xml);
        } else if (reportFile != null) {
            model = parser.readTemplate(reportFile);
        } else {
            String empty =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<REPORT margins=\"56.69 56.69 56.69 56.69\">" +
                    "<DATA height=\"170.08\"/></REPORT>";
            model = parser.readDocument(empty);
            // Creator and creation date are filled in only for the blank report, not for reports
            // read from XML or a template.
            model.getDescriptor().creator = System.getProperty("user.name");
            model.getDescriptor().creationDate = new Date();
        }

        model.setPaneSelectionManager(
                new PaneSelectionManager(ReportApplet.getInstance().getEditActions()));
        // The constructor draw mode is set while the undo manager is stopped, and only then is the
        // model installed.
        model.getUndoManager().stop();
        model.setStyle(Style.DrawMode, Style.DrawModeList.Constructor);
        model.getUndoManager().start();
        setModel(model);
        log.log(Level.FINER, "RETURN");
    }

    public Object getReportId() {
        return reportId;
    }

    public void setReportId(Object reportId) {
        this.reportId = reportId;
    }

    public File getReportFile() {
        return reportFile;
    }

    public void setReportFile(File reportFile) {
        this.reportFile = reportFile;
    }

    public String getReportName() {
        return model.getName();
    }

    public void setReportName(String name) {
        model.setName(name);
    }

    public String getOriginalXml() {
        return origXml;
    }

    /**
     * Null-safe match on both keys; for example, a null id with equal files gives true, and a null
     * id against a non-null id gives false.
     */
    public boolean isTheSame(Object reportId, File reportFile) {
        return equals(this.reportId, reportId) &&
               equals(this.reportFile, reportFile);
    }

    /**
     * Two nulls count as equal, null against non-null as different; otherwise the result of
     * o1.equals(o2) is used.
     */
    private boolean equals(Object o1, Object o2) {
        if (o1 == null) {
            return o2 == null;
        } else {
            return o1.equals(o2);
        }
    }

    /**
     * Detaches this pane from its model and children; after it, getModel returns null and any
     * method that reads model, parser or res throws NullPointerException.
     */
    public void releaseLinks() {
        log.log(Level.FINER, "ENTRY");

        // The undo listener and the pane selection are cleared on the model before the field is
        // dropped.
        model.getUndoManager().setUndoListener(null);
        model.getPaneSelectionManager().clearSelected();
        model = null;

        parser = null;
        res = null;

        // Every child is cast to Section, because setModel adds nothing else.
        for (int i = 0; i < getSplitComponentCount(); i++) {
            Section section = (Section) getSplitComponent(i);
            section.releaseLinks();
        }

        log.log(Level.FINER, "RETURN");
    }

    public ReportModel getModel() {
        return model;
    }

    /**
     * Rebuilds all children for the given model; Section views whose SectionModel is still present
     * are reused, new ones are created, and leftover ones are released. The lookup relies on the
     * equals and hashCode of SectionModel.
     */
    public void setModel(ReportModel model) {
        log.log(Level.FINER, "ENTRY (model={0})", model);

        // save sections
        Map<SectionModel, Section> sections = new HashMap<SectionModel, Section>(getSplitComponentCount());
        for (int i = 0; i < getSplitComponentCount(); i++) {
            Section section = (Section) getSplitComponent(i);
            SectionModel sectionModel = section.getModel();
            sections.put(sectionModel, section);
        }

        // detach sections from current model
        removeAll();

        // Listeners are registered directly only on the first call; later calls hand the old
        // model's listeners to the new one through transferPCS.
        if (this.model != null) {
            this.model.transferPCS(model);
        } else {
            model.addPropertyChangeListener("sch", this);
            model.addPropertyChangeListener("resize", this);
            model.addPropertyChangeListener(Style.ReportViewScale.getName(), this);
            model.addPropertyChangeListener("undo", this);
        }

        this.model = model;

        if (this.model.hasPageHeader()) {
            SectionModel smodel = this.model.getPageHeader();
            Section section;
            if (sections.containsKey(smodel)) {
                section = sections.remove(smodel);
            } else {
                section = new Section(smodel);
            }
            add(section, res.getString("report.pageheader"));
        }
        if (this.model.hasReportHeader()) {
            SectionModel smodel = this.model.getReportHeader();
            Section section;
            if (sections.containsKey(smodel)) {
                section = sections.remove(smodel);
            } else {
                section = new Section(smodel);
            }
            add(section, res.getString("report.reportheader"));
        }
        // Group headers go in ascending group order, and each title gets the 1-based index plus
        // any group value; for example, index 0 with value Region gives the header text, then 1,
        // then (Region).
        for (int i = 0; i < this.model.getGroupCount(); i++) {
            GroupModel group = this.model.getGroup(i);
            if (group.hasGroupHeader()) {
                SectionModel smodel = group.getGroupHeader();
                Section section;
                if (sections.containsKey(smodel)) {
                    section = sections.remove(smodel);
                } else {
                    section = new Section(smodel);
                }
                String groupValue = group.getGroupValue();
                if (groupValue == null) {
                    groupValue = "";
                } else {
                    groupValue = " (" + groupValue + ')';
                }
                add(section, res.getString("report.groupheader") + ' ' + (i + 1) + groupValue);
            }
        }
        if (this.model.hasDetail()) {
            SectionModel smodel = this.model.getDetail();
            Section section;
            if (sections.containsKey(smodel)) {
                section = sections.remove(smodel);
            } else {
                section = new Section(smodel);
            }
            add(section, res.getString("report.detail"));
        }
        // Footers are added in descending order so they nest inside the headers; with groups 0 and
        // 1 the order is header 1, header 2, detail, footer 2, footer 1.
        for (int i = this.model.getGroupCount()-1; i >= 0; i--) {
            GroupModel group = this.model.getGroup(i);
            if (group.hasGroupFooter()) {
                SectionModel smodel = group.getGroupFooter();
                Section section;
                if (sections.containsKey(smodel)) {
                    section = sections.remove(smodel);
                } else {
                    section = new Section(smodel);
                }
                String groupValue = group.getGroupValue();
                if (groupValue == null) {
                    groupValue = "";
                } else {
                    groupValue = " (" + groupValue + ')';
                }
                add(section, res.getString("report.groupfooter") + ' ' + (i + 1) + groupValue);
            }
        }
        if (this.model.hasReportFooter()) {
            SectionModel smodel = this.model.getReportFooter();
            Section section;
            if (sections.containsKey(smodel)) {
                section = sections.remove(smodel);
            } else {
                section = new Section(smodel);
            }
            add(section, res.getString("report.reportfooter"));
        }
        if (this.model.hasPageFooter()) {
            SectionModel smodel = this.model.getPageFooter();
            Section section;
            if (sections.containsKey(smodel)) {
                section = sections.remove(smodel);
            } else {
                section = new Section(smodel);
            }
            add(section, res.getString("report.pagefooter"));
        }

        // release unused sections
        for (Map.Entry<SectionModel, Section> entry : sections.entrySet()) {
            entry.getValue().releaseLinks();
        }
        sections.clear();

        // The view scale is copied from the applet options into the new model while the undo
        // manager is stopped.
        this.model.getUndoManager().stop();
        this.model.setStyle(Style.ReportViewScale,
                ReportApplet.getInstance().options.scale);
        this.model.getUndoManager().start();

        // Runs last so that reused and new sections all get the width for the new model.
        pageSetupImpl();
        log.log(Level.FINER, "RETURN");
    }

    public String getReportXml() throws ReportException {
        return parser.writeDocument(model);
    }

    /**
     * An undo event carries the replacement model as its new value, and a null value is ignored;
     * the other registered properties are pushed down through the model and followed by a
     * relayout.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        log.log(Level.FINER, "ENTRY");
        if (evt.getPropertyName().equals("undo")) {
            ReportModel model = (ReportModel) evt.getNewValue();
            if (model != null) {
                setModel(model);
            }
        } else {
            this.model.fireDownPropertyChange(evt);
            pageSetupImpl();
        }
        log.log(Level.FINER, "RETURN");

    }

    /**
     * PrinterJob.pageDialog returns the same PageFormat object when the user cancels, so the
     * reference comparison skips the update and relayout in that case.
     */
    public void pageSetup() {
        PageFormat oldFormat = model.getPageFormat();
        PageFormat newFormat = PrinterJob.getPrinterJob().pageDialog(oldFormat);
        if (oldFormat != newFormat) {
            model.setPageFormat(newFormat);
            pageSetupImpl();
        }
        // restore focus
        requestFocus();
    }

    /**
     * scale is the view scale times the screen DPI factor, and width is the imageable width in
     * points times scale; for example, 481.9 points at scale 1.5 gives 722 pixels. Minimum and
     * maximum widths are both set to width, so a section can change only its height, and its
     * preferred height is kept.
     */
    private void pageSetupImpl() {
        log.log(Level.FINER, "ENTRY");

        double scale = ((Double) model.getStyle(Style.ReportViewScale)) * Math2.screenDpiScale();
        int width = (int) (model.getPageFormat().getImageableWidth() * scale);
        log.log(Level.FINEST, "View scale=" + scale + ", width=" + width);

        Dimension minSize = new Dimension(width, 0);
        Dimension maxSize = new Dimension(width, Integer.MAX_VALUE);

        // Resizing sections could otherwise reach the undo manager, so it is stopped around the
        // loop.
        model.getUndoManager().stop();
        for (int i = 0; i < getSplitComponentCount(); i++) {
            Section section = (Section) getSplitComponent(i);
            section.setMinimumSize(minSize);
            section.setMaximumSize(maxSize);
            Dimension size = section.getPreferredSize();
            section.setPreferredSize(new Dimension(width, (int) size.getHeight()));
            section.revalidate();
        }
        model.getUndoManager().start();
        // Pixels per inch at this scale; for example, scale 1.25 gives 90.
        setDPI((int) (72.0*scale));
        revalidate();

        log.log(Level.FINER, "RETURN");
    }
}
