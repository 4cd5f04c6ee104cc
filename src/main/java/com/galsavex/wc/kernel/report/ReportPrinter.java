/*
 * Renders a metamodel report, found by logical name, into a PDF in which each page is one raster
 * image. print loads the layout and data through a report source and closes the source afterwards.
 * It then draws every page into a BufferedImage at the requested dpi, encodes it as JPEG or BMP,
 * and places it on a PDF page the size of the page format. printData places the header, footer and
 * body inside the imageable area, and printSection draws the visible panes in ascending layer
 * order. The model's DrawMode style is switched between Preview and Print around loading and
 * drawing.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.graphicrender.JaiEncoderUtil;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.DocumentDescriptor;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.LinkedTextPaneModel;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoManager;
import com.pdfjet.Image;
import com.pdfjet.PDF;
import com.pdfjet.Page;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class ReportPrinter {
    /**
     * Throws MetaException if no report has the given logical name. Any Throwable returned by the
     * page loader is rethrown after the report source is closed. The PDF is flushed and the
     * caller's stream is closed at the end.
     */
    public static void print(ProcedureContext ctx, String reportLilcalName, OutputStream outputStream, int dpi, boolean isJpeg) throws Throwable {
        ReportValue res = ReportValue.getReportByLogicalType(ReportLogicalType.Report, reportLilcalName, ctx.getMmm());
        if (res == null) {
            throw new MetaException(MetaErrors.META_MODEL_OBJECT_NOT_FOUND);
        } else {
            PrintPageModel ppm = new PrintPageModel(new ElementManager(), new UndoManager());
            DocumentDescriptor descriptor = ppm.getDescriptor();
            descriptor.creator = System.getProperty("user.name");
            descriptor.creationDate = new Date();
            descriptor.editor = descriptor.creator;
            descriptor.editionDate = descriptor.creationDate;
            descriptor.software = "LogicReports";

            // These entries pass the report id and the context's model, bank, fact description and
            // filter to the report source.
            Map<String, Object> ini = new HashMap<String, Object>();
            ini.put("reportId", res.getObjectId());
            ini.put("modelId", ctx.getModelId());
            ini.put("bankId", ctx.getBankId());
            ini.put("factDscrId", ctx.getFactDscrId());
            ini.put("addSql", ctx.getFilter());
            ReportSourceInterface rsi = ctx.getSessionInstance().getReportSourceLocal(ini);

            InitResult ir;
            try {
                ir = rsi.prepareResult(null);
                ppm.setName(ir.reportName);
                ppm.setPageFormat(ir.pageFormat);
                ppm.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
                // A 1×1 image supplies a Graphics2D for the loader; nothing drawn on it ends up in
                // the output.
                Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
                // askPages and loadLayerAttributes are overridden with empty bodies, so the loader
                // performs neither step.
                PrintPageLoader ppl = new PrintPageLoader() {
                    protected void askPages(PrintPageModel ppm) {
                    }

                    protected void loadLayerAttributes(PrintPageModel ppm) {
                    }
                };
                Throwable th = ppl.load(rsi, ppm, ir, g2d);
                if (th != null) {
                    throw th;
                }
            } finally {
                ctx.getSessionInstance().closeReportSource(rsi);
            }


            // Each linked text pane gets a LinkPaneName change event carrying its current value,
            // so listeners run as if the style had just been set.
            reinitLinkPanels(ppm);
            ppm.setStyle(Style.DrawMode, Style.DrawModeList.Print);

            // Page formats are measured in points (1/72 inch), so the raster is enlarged by
            // dpi/72. For example, at 150 dpi an A4 width of 595 pt becomes (int)(595 × 2.0833 +
            // 0.5) = 1240 pixels.
            double scale = dpi / 72.0;
            PageFormat pgf = ir.pageFormat;
            PDF pdf = new PDF(outputStream);
            if (null != ppm.getDescriptor().software) {
                pdf.setAuthor(ppm.getDescriptor().software);
            }
            for (int i = 0; i < ppm.getPages().getPageCount(); i++) {
                BufferedImage bufferedImage =
                        new BufferedImage((int) (pgf.getWidth() * scale + 0.5), (int) (pgf.getHeight() * scale + 0.5), BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = bufferedImage.createGraphics();
                g2d.setPaint(Color.WHITE);
                // A TYPE_INT_RGB image starts out black, so the page is filled with white before
                // drawing.
                g2d.fillRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
                g2d.scale(scale, scale);
                printData(ctx, ppm, g2d, pgf, i);

                String fileType = isJpeg ? "JPEG" : "BMP";
                int imageFormat = isJpeg ? 0 : 2;

                ByteArrayOutputStream imgos = new ByteArrayOutputStream();
                JaiEncoderUtil.save(bufferedImage, imgos, true, fileType, JaiEncoderUtil.generateDefaultSaveOptions(fileType, bufferedImage.getType(), dpi));

                Image img = new Image(pdf, imgos.toInputStream(), imageFormat);
                img.setPosition(0, 0);
                // Scaling by 72/dpi undoes the raster enlargement so the image spans the page in
                // points. For example, 1240 px × 72 / 150 ≈ 595 pt.
                img.scaleBy(72.0 / dpi);
                // Every loop pass creates a new PDF page sized to the page format and draws that
                // page's image at its origin.
                img.drawOn(new Page(pdf, new double[]{pgf.getWidth(), pgf.getHeight()}));
            }
            pdf.flush();
            outputStream.close();
        }
    }

    private static void reinitLinkPanels(PrintPageModel ppm) {
        Map<String, Element> lp = ppm.getElementManager().getAll(LinkedTextPaneModel.class);
        if (lp != null) {
            for (Map.Entry<String, Element> el : lp.entrySet()) {
                Element toCheck = el.getValue();
                toCheck.firePropertyChange(Style.LinkPaneName.getName(), null, toCheck.getStyle(Style.LinkPaneName));
            }
        }
    }

    /**
     * The header is drawn at the top of the imageable area and the footer at its bottom edge,
     * hFormat + h − fhd. The body is clipped to the height left between them and shifted up by the
     * page's offset, so only page pIndex's slice of the body shows. For example, with imageable y
     * 36, height 770, header 50 and footer 30, the body window starts at y 86 and is 690 high.
     */
    private static void printData(ProcedureContext ctx, PrintPageModel ppm, Graphics2D g2d, PageFormat pageFormat, int pIndex) {
        ppm.setStyle(Style.DrawMode, Style.DrawModeList.Print);

        double hhd = 0;
        double fhd = 0;

        double pgMargins = pageFormat.getImageableX();
        double hFormat = pageFormat.getImageableY();
        double h = pageFormat.getImageableHeight();
        double w = pageFormat.getImageableWidth();

        SectionModel[] res = ppm.getHeaders(pIndex);
        SectionModel hs = res[0];
        SectionModel fs = res[1];

        if (hs != null) {
            hhd = hs.getHeight();
            Graphics2D rg = (Graphics2D) g2d.create();
            rg.translate(pgMargins, hFormat);
            rg.clip(hs.getRect());
            printSection(ctx, hs, rg);
            rg.dispose();
        }
        if (fs != null) {
            fhd = fs.getHeight();
            Graphics2D rg = (Graphics2D) g2d.create();
            rg.translate(pgMargins, hFormat + h - fhd);
            rg.clip(fs.getRect());
            printSection(ctx, fs, rg);
            rg.dispose();
        }

        Graphics2D cg = (Graphics2D) g2d.create();
        cg.translate(pgMargins, hFormat + hhd);
        cg.clip(new Rectangle2D.Double(0, 0, w, h - hhd - fhd));

        cg.translate(0d, -ppm.getPages().getPageOffset(pIndex));
        printSection(ctx, ppm.getPages(), cg);
        cg.dispose();

        // DrawMode is left at Preview; the next call sets it back to Print before drawing.
        ppm.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
    }

    /**
     * Collects the elements whose bounds intersect the clip and draws them by ascending PaneLayer;
     * within a layer they keep their element order, so later ones paint over earlier ones. The
     * clip height is reduced by 0.01, so elements that begin within that distance of the bottom
     * edge are skipped.
     */
    private static void printSection(ProcedureContext ctx, SectionModel sm, Graphics2D g2d) {
        Rectangle2D clip = g2d.getClip().getBounds2D();
        clip.setRect(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight() - 0.01);

        MultiValuedMap<Integer, AbstractPaneModel> layers = new ArrayListValuedHashMap<Integer, AbstractPaneModel>();
        for (int i = 0; i < sm.getElementCount(); i++) {
            AbstractPaneModel el = (AbstractPaneModel) sm.getElement(i);

            double ewd = el.getWidth();
            double ehd = el.getHeight();
            // Width and height are raised to at least the border width, so a zero-size element
            // with a border, such as a thin line, can still intersect the clip.
            double lineWd = (Double) el.getStyle(Style.BorderWidth);
            if (ewd < lineWd) {
                ewd = lineWd;
            }
            if (ehd < lineWd) {
                ehd = lineWd;
            }

            if (clip.intersects(el.getX(), el.getY(), ewd, ehd)) {
                layers.put((Integer) el.getStyle(Style.PaneLayer), el);
            }
        }

        TreeSet<Integer> ts = new TreeSet<Integer>(layers.keySet());
        for (Integer l : ts) {
            for (AbstractPaneModel el : layers.get(l)) {
                el.print(g2d, ctx.getSessionInstance());
            }
        }
    }
}
