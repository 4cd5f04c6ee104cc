/*
 * Shows a paged report in an internal frame with rulers and scrolling, and prints it by serving as
 * both the Pageable and the Printable of a PrinterJob. A report enters in one of two ways: as a
 * ready model through the model constructor or setModel, after which init only applies a new page
 * format, or from a report source factory, where init reads sections from the source and lays them
 * out page by page with page breaks, per-page headers and footers, and page-number substitution.
 * Display works by sizing pageKeeper to the scaled page, placing the current page's header and
 * footer sections at the top and bottom of the imageable area, and shifting the single body
 * Section upward inside core by the page's offset. Printing draws the same pieces in page-format
 * units, and search locates a match in the body or in a header or footer and scrolls to it.
 * Construction must run initControls before init or pageSelectImpl, because those methods use
 * core, pages, pageKeeper and scroll.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.jms.ClientWindowContextListener;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.report.ReportSourceInterface;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.ElementManager;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PageBreakModel;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.PrintPageFormat;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoManager;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.report.element.snr.SearchInfo;
import com.galsavex.wc.report.element.snr.SnrElement;
import com.galsavex.wc.report.element.snr.SnrTarget;
import com.galsavex.wc.report.element.snr.SuperSearchInfo;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.Log;

import java.awt.print.Printable;
import java.io.FileInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

/**
 * Окно просмотра и печати отчета.
 *
 * Печатному диалогу придан интерфейс Pageable, по которому
 * система печати определяет количество страниц в отчете и при помощи
 * метода getPrintable находит объект, который печатает страницу.
 * Ответом метода getPrintable является сам диалог (this).
 *
 * @see PrintPageModel
 * @see java.awt.print.Pageable
 */
public class PrintDialog extends javax.swing.JInternalFrame implements java.awt.print.Pageable,
        Printable, java.beans.PropertyChangeListener, SnrTarget
{
    ///  Признак того, что init только меняет формат страницы, не обращаясь
    /// к источнику отчета.
    private boolean simpleInit = false;

    ///  Объект, который умеет распечатывать отчет
    private java.awt.print.PrinterJob pj;

    ///  Область с полосами прокрутки на которой располагается всё остальное
    private javax.swing.JScrollPane scroll;

    ///  Панель с картинкой (бланком)
    private javax.swing.JPanel pageKeeper;

    ///  Линейки являются частью интерфейса пользователя подсказывая за столько
    /// нужно проскроллить чтобы получить ту или иную точку
    private com.galsavex.wc.swing.Rule horzRule;

    ///  "Вертикальная" линейка
    private com.galsavex.wc.swing.Rule vertRule;

    ///  Модель печати
    private PrintPageModel model;

    ///  Основное тело отчета
    private Section pages;

    ///  Верхний колонтитул текущей страницы
    private Section header;

    ///  Нижний колонтитул текущей страницы
    private Section footer;

    ///  Все колонтитулы используемых страниц. Служит для кеширования.
    private java.util.Map<Integer, Section[]> pageHeaders;

    /// Вид верхнего, нижнего колонтитула
    private Object headerVisibility, footerVisibility;

    ///  Панель которая содержит отчет, колонтитулы. С нею происходит сдвиг при
    /// перелистывании страниц
    private javax.swing.JPanel core;

    /// Источник бланка, данных, параметров для выполнения разнообразных запросов
    private ReportSourceFactory rsf;

    /**
     * Автоматическое сохранение отчета
     */
    private AutoSave autoSave = null;

    ///  Заливка для фиктивной отрисовки при предварительном проходе печати
    private static final java.awt.TexturePaint fakePaint = new java.awt.TexturePaint(new java.awt.image.BufferedImage(1, 1,
            java.awt.image.BufferedImage.TYPE_BYTE_BINARY),
            new java.awt.geom.Rectangle2D.Float(0f, 0f, 1f, 1f));
    
    /// Идентификатор отчета
    private int reportId;
    
    /// Пользовательский шаблон
    private java.io.File userTemplate;
    
    /// Карта запроса (параметров)
    private java.util.Map<String, Object> queryParams;

    /**
     * Parameters that init copies, as a clone with state Data, into every graphic pane of the
     * loaded report whose getSourceFromXml is not null; when null, panes keep their own
     * parameters.
     */
    private RGPParams mmap;

    /**
     * Logger used for the FINER ENTRY/RETURN tracing throughout and for SEVERE internal errors in
     * init.
     */
    private Logger log = Log.getLogger();

    ///  Поисковая информация
    private SearchInfo si;

    /**
     * Создаёт печатный диалог для готовой модели отчета
     */
    public PrintDialog(PrintPageModel m)
    {
        // The four true flags make the internal frame resizable, closable, maximizable and
        // iconifiable; the title is the localized default name until a model name replaces it.
        super(ReportApplet.getInstance().options.resources.getString("pd.newreport"), true, true, true, true);
        // Taking a ready model turns simpleInit on, so a later init(pf) only reformats pages and
        // never contacts a report source.
        setModelImpl(m);
    }

    /**
     * Создаёт новый печатный диалог
     * @param rsf Фабрика источников отчета
     * @param reportId идентификатор отчёта
     * @param userTemplate файл пользовательского шаблона
     * @param queryParams параметры запроса для сервера
     * @param mmap параметры, назначаемые графическим панелям отчета
     * @throws com.galsavex.wc.report.element.ReportException при ошибке чтения шаблона
     */
    public PrintDialog(ReportSourceFactory rsf, int reportId,
                       java.io.File userTemplate, java.util.Map<String, Object> queryParams,
                       RGPParams mmap) throws ReportException
    {
        super(ReportApplet.getInstance().options.resources.getString("pd.newreport"), true, true, true, true);
        // This constructor leaves simpleInit false, so the first init call performs a full load
        // from rsf; until then the body section is empty.
        log.log(Level.FINER, "ENTRY reportId=" + reportId);

        this.rsf=rsf;
        this.reportId=reportId;
        this.queryParams=queryParams;
        this.userTemplate=userTemplate;
        this.mmap=mmap;
        String userTemplateXML=null;
        // With no template, queryParams is not touched and the report name later comes from the
        // source's page parameters.
        if (userTemplate != null) {
            try {
                java.io.InputStream in = null;
                // A name ending in .xml is read as plain text; any other name is opened as a zip
                // archive and only its first entry is read.
                if (userTemplate.getName().endsWith(".xml")) {
                    in = new FileInputStream(userTemplate);
                } else {
                    ZipInputStream zip = new ZipInputStream(new FileInputStream(userTemplate));
                    // getNextEntry positions the zip stream at the start of the first entry's
                    // data, so the reader below decodes that entry.
                    zip.getNextEntry();
                    in = zip;
                }
                // The bytes are decoded as UTF-16, where a byte-order mark selects the byte order
                // and big-endian is assumed without one.
                java.io.InputStreamReader r = new java.io.InputStreamReader(in, "UTF-16");
                char[] buffer = new char[1024];
                int read;
                StringBuilder sb = new StringBuilder();
                // Reads 1024-char chunks until read returns -1; each chunk appends only the read
                // count, so a short final chunk adds no stale characters.
                while ((read = r.read(buffer)) != -1) {
                    sb.append(buffer, 0, read);
                }
                // Closing the reader also closes the wrapped zip or file stream.
                r.close();
                userTemplateXML = sb.toString();
                // The template text travels to the report source inside queryParams under "usTem",
                // so the caller's map must be non-null and mutable and is changed by this call.
                queryParams.put("usTem", userTemplateXML);
            } catch (Exception ex) {
                // Any failure, whether a missing file, a bad archive or a decoding error, becomes
                // CANT_READ_FILE carrying the template path and the original cause.
                throw new ReportException(ReportErrors.CANT_READ_FILE, userTemplate.toString(), ex);
            }
        }
        // A fresh, empty model with its own element and undo managers; the actual content arrives
        // later in init.
        model=new PrintPageModel(new ElementManager(), new UndoManager());
        model.setPaneSelectionManager(new PaneSelectionManager(ReportApplet.getInstance().getEditActions()));
        // The descriptor records the operating-system user name and the creation time of this
        // dialog.
        model.getDescriptor().creator=System.getProperty("user.name");
        model.getDescriptor().creationDate=new java.util.Date();

        // modelInit applies the view scale and registers listeners before initControls, and
        // initControls then reads model.getPages() to build the body section.
        modelInit();
        initControls();

        log.log(Level.FINER, "RETURN");
    } // PrintDialog

    /**
     * возвращает идентификатор отчета (только для тех кто с сервера)
     * @return идентификатор отчета
     */
    public int getReportId() {
        return reportId;
    }

    public java.io.File getUserTemplate() {
        return userTemplate;
    }

    /**
     * Инкапсулированное поле
     * @return Инкапсулированное поле
     */
    public PrintPageModel getModel()
    {
        // Returns null after releaseLinks until another model is installed.
        return model;
    } // getModel

    /**
     * Инкапсулированное поле
     * @param m Инкапсулированное поле
     */
    public void setModel(PrintPageModel m)
    {
        // The current model's listeners, autosave and panels are torn down first, so the old model
        // no longer calls back into this dialog.
        releaseLinks();
        setModelImpl(m);
    } // setModel

    private void setModelImpl(PrintPageModel m)
    {
        // From here on init(pf) only changes the page format, because a ready model has no report
        // source behind it.
        setSimpleInit(true);
        // The autosave of the previous model is stopped so it cannot keep saving a model that is
        // no longer shown.
        if(autoSave != null)
        {
            autoSave.stop();
            autoSave = null;
        } //if

        model=m;
        modelInit();

        // The title follows the model name, falling back to the localized default when the model
        // has none.
        if(model.getName() == null)
        {
            setTitle(ReportApplet.getInstance().options.resources.getString("pd.newreport"));
        } // if
        else
        {
            setTitle(model.getName());
        } // else

        // Builds new scroll pane, rulers, pageKeeper and body section for the new model.
        initControls();

        // A synthetic "sch" event sizes pageKeeper to the scaled page, positions the current page
        // and sets the ruler DPI; propertyChange returns early when the model has no page format
        // yet.
        propertyChange(new java.beans.PropertyChangeEvent(this, "sch", null, null));
        pages.requestFocus();
        // Always shows the first page after installing a model.
        pageSelectImpl(0);

        // A positive autoSave option value enables autosave of the new model; zero or negative
        // leaves it off.
        if(ReportApplet.getInstance().options.autoSave > 0)
        {
            autoSave = new AutoSave(model, ReportApplet.getInstance().options.autoSave, this);
        } //if
    }

    private void modelInit()
    {
        // The scale from the options is applied between stop and start of the undo manager, so
        // this setting happens outside undo tracking.
        model.getUndoManager().stop();
        // The scale is set before this dialog registers as a listener below, so this change does
        // not reach propertyChange.
        model.setStyle(Style.ReportViewScale, ReportApplet.getInstance().options.scale);
        model.getUndoManager().start();

        // These four property names are exactly those that releaseLinks removes; adding a name
        // here needs the matching removal there.
        model.addPropertyChangeListener("sch", this);
        model.addPropertyChangeListener(Style.ReportViewScale.getName(), this);
        model.addPropertyChangeListener("resize", this);
        model.addPropertyChangeListener("pgc", this);
    } // modelInit

    /**
     * Инкапсулированное поле
     * @return Инкапсулированное поле
     */
    public boolean isSimpleInit()
    {
        return simpleInit;
    } // isSimpleInit

    /**
     * Инкапсулированное поле
     * @param b Инкапсулированное поле
     */
    public void setSimpleInit(boolean b)
    {
        simpleInit=b;
    } // setSimpleInit

    /**
     * Инкапсулированное поле
     * @return Инкапсулированное поле
     */
    public java.awt.print.PrinterJob getPrinterJob()
    {
        // The job is created once and reused; setPageable(this) makes the print system ask this
        // dialog for page count, format and Printable. releaseLinks drops it so the next call
        // creates a new one.
        if (pj == null) {
            pj = java.awt.print.PrinterJob.getPrinterJob();
            pj.setPageable(this);
        }
        return pj;
    } // getPrinterJob

    public void requestFocusInPages()
    {
        pages.requestFocus();
    } // requestFocusInPages

    ///  Сохранение
    ///  @param f имя файла, куда производится сохранение. Если null, то
    /// сохранение производится в текущий файл модели
    public void save(java.io.File f) throws ReportException
    {
        // The wait cursor is shown during writing and the finally block restores the default
        // cursor even when writing throws.
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        try
        {
            // With null the model keeps its current file; otherwise the file, model name and title
            // all switch to f.
            if (f != null)
            {
                model.setFile(f);
                // The name shown and stored is the file name as returned by extractFileName.
                String name=com.galsavex.wc.util.FileUtil.extractFileName(f.getName());
                model.setName(name);
                setTitle(name);
            } // if
            (new XMLParser()).writePrintPage(model, model.getFile());
            // The undo manager and autosave are told of the save only after writing succeeded; a
            // ReportException from writing skips both.
            model.getUndoManager().saved();
            if (autoSave != null) autoSave.saved();
        } // try
        finally
        {
            setCursor(java.awt.Cursor.getDefaultCursor());
        } // finally
    } // save

    // освобождение ссылок
    public void releaseLinks()
    {
        // After this call model, pages, pj and the panels are null, and propertyChange ignores
        // events because model is null.
        log.log(Level.FINER, "ENTRY");
        
        // Autosave is stopped first so it cannot touch the model while it is being detached.
        if(autoSave != null)
        {
            autoSave.stop();
            autoSave = null;
        } //if
        
        // Removing the four listeners stops model events from reaching propertyChange.
        model.removePropertyChangeListener("sch", this);
        model.removePropertyChangeListener(Style.ReportViewScale.getName(), this);
        model.removePropertyChangeListener("resize", this);
        model.removePropertyChangeListener("pgc", this);
        model.getUndoManager().setUndoListener(null);
        // Selected panes are cleared before the model reference is dropped.
        model.getPaneSelectionManager().clearSelected();
        model=null;

        // releaseHeaders needs pageKeeper to remove the current header and footer, so it must run
        // before pageKeeper is nulled below.
        releaseHeaders();

        // The body section is released before the content pane is emptied and the field is nulled.
        pages.releaseLinks();
        getContentPane().removeAll();

        pj=null;
        scroll=null;
        pageKeeper=null;
        pages=null;
        core=null;
        log.log(Level.FINER, "RETURN");
    } // releaseLinks

    /**
     * The cached header and footer sections of every page are released, the cache is dropped and
     * the current header and footer are removed from pageKeeper. header and footer are set only
     * from getHeaders, which creates the cache, so a null cache means both are already null.
     */
    private void releaseHeaders()
    {
        if (pageHeaders != null)
        {
            for (java.util.Map.Entry<Integer, Section[]> entry: pageHeaders.entrySet()) {
                Section[] d=entry.getValue();
                // Pages without any header or footer are cached as null and are skipped here.
                if (d == null) continue;
                if (d[0] != null) d[0].releaseLinks();
                if (d[1] != null) d[1].releaseLinks();
            }
            pageHeaders=null;
            if (header != null) pageKeeper.remove(header);
            header=null;
            if (footer != null) pageKeeper.remove(footer);
            footer=null;
        }
    }

    /// Добавляет полосы прокрутки, две линейки, панель с бланком и основное
    /// тело отчета
    private void initControls()
    {
        // pageKeeper ======================================================
        pageKeeper=new javax.swing.JPanel(null)
        {
            // Children are painted first so the border lines are drawn on top of the header, body
            // and footer.
            protected void paintChildren(java.awt.Graphics g)
            {
                super.paintChildren(g);

                // With showBorders on, a light gray rectangle marks the page's imageable area.
                if (ReportApplet.getInstance().options.showBorders)
                {
                    g.setColor(java.awt.Color.LIGHT_GRAY);
                    java.awt.print.PageFormat pf=model.getPageFormat();
                    // Page-format values are in points; multiplying by view scale times screen DPI
                    // scale gives pixels, so an imageable X of 36 at a combined scale of 1.5 is
                    // drawn at 54.
                    double scale=((Double) model.getStyle(Style.ReportViewScale)).doubleValue()*com.galsavex.wc.util.Math2.screenDpiScale();
                    g.drawRect((int) (pf.getImageableX()*scale),
                            (int) (pf.getImageableY()*scale),
                            (int) (pf.getImageableWidth()*scale),
                            (int) (pf.getImageableHeight()*scale));
                } // if
            } // paintChildren
        };

        // White background so pageKeeper looks like a sheet of paper around the imageable area.
        pageKeeper.setBackground(java.awt.Color.WHITE);

        ///  scrollPane ==================================================
        scroll=new javax.swing.JScrollPane(pageKeeper);
        // With a null layout the viewport does not size the view; propertyChange sets pageKeeper's
        // bounds and preferred size explicitly.
        scroll.getViewport().setLayout(null);
        // Scrolling moves 15 pixels per unit step in both directions.
        scroll.getVerticalScrollBar().setUnitIncrement(15);
        scroll.getHorizontalScrollBar().setUnitIncrement(15);
        getContentPane().add(scroll, java.awt.BorderLayout.CENTER);

        ///  rules =======================================================
        horzRule=new com.galsavex.wc.swing.Rule(0, 25);
        // Starts at 72 DPI to match point units at scale 1; propertyChange later sets 72 times the
        // current scale.
        horzRule.setDPI(72.0);
        scroll.setColumnHeaderView(horzRule);

        vertRule=new com.galsavex.wc.swing.Rule(1, 25);
        vertRule.setDPI(72.0);
        scroll.setRowHeaderView(vertRule);

        ///  Определяет активное поле по координатам мышки
        pageKeeper.addMouseListener(new java.awt.event.MouseAdapter()
        {
            // Focus goes to the header, the footer or the body depending on which band the press
            // falls in.
            public void mousePressed(java.awt.event.MouseEvent e)
            {
                java.awt.print.PageFormat pf=model.getPageFormat();
                double scale=((Double) model.getStyle(Style.ReportViewScale)).doubleValue()*com.galsavex.wc.util.Math2.screenDpiScale();

                // A press above the scaled bottom of the header selects it; with an imageable Y of
                // 36, a header height of 50 and scale 1, that means y below 86.
                if (header != null &&
                        e.getY() < (pf.getImageableY()+header.getModel().getHeight())*scale)
                {
                    header.requestFocus();
                } // if
                else if (footer != null &&
                        e.getY() > (pf.getImageableY()+pf.getImageableHeight()-footer.getModel().getHeight())*scale)
                {
                    footer.requestFocus();
                } // else if
                else
                {
                    // Presses that match neither band, or occur on pages without header or footer,
                    // select the body.
                    pages.requestFocus();
                } // if else
            } // mousePressed
        });

        ///  pages =======================================================
        core=new javax.swing.JPanel(null);
        pageKeeper.add(core);

        // The single body section covers every page; only the slice inside core's bounds is
        // visible.
        pages=new Section(model.getPages());
        core.add(pages);

        // Lays out the newly added scroll pane and its contents.
        validate();
    } // initControls

    /**
     * With simpleInit the page format is only reapplied; otherwise the whole report is rebuilt
     * from the report source, with pf overriding the source's page format when not null.
     */
    public void init(java.awt.print.PageFormat pf) throws ReportException
    {
        log.log(Level.FINER, "ENTRY "+pf);

        if (isSimpleInit()) // только изменение формата
        {
            model.setPageFormat(pf);
            // Existing body content is reflowed for the new format without contacting any source.
            model.getPages().resizeWithNewPageFormat();
            propertyChange(new java.beans.PropertyChangeEvent(this, "sch", null, null));
            // Both scroll bars go back to the origin and the first page is shown, as after a full
            // load.
            scroll.getVerticalScrollBar().setValue(0);
            scroll.getHorizontalScrollBar().setValue(0);
            pageSelectImpl(0);
            log.log(Level.FINER, "RETURN true, simple init");
        } // if
        else // должны всё перегрузить с сервера
        {
            ReportSourceInterface rsi=null;
            java.awt.Frame frame=ReportApplet.getInstance().getFrame();
            // Undo tracking stays stopped for the whole rebuild; the outer finally restarts it on
            // every exit path.
            model.getUndoManager().stop();

            DumbParametersListener fpl=null;

            try
            {
                // The frame may be null, so the cursor is changed only when one exists.
                if (frame != null) frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
                // queryParams carries the user template text under "usTem" when the constructor
                // read one.
                rsi=rsf.getReportSource(queryParams);

                String docUid=rsi.getUid();
                // When the source has a uid, a listener is registered under that uid with the
                // kernel dispatcher for the duration of the load, so server events for this
                // document reach a UI dialog listener; the outer finally removes it.
                if (docUid != null)
                {
                    // слушатель событий сервера для этого отчета
                    fpl=new DumbParametersListener(new ClientWindowContextListener(new com.galsavex.wc.swing.procedure.UIDialogListener(
                            com.galsavex.wc.semantic.desktop.Kernel.getInstance().getDispatcher().getDefaultListener(),
                            com.galsavex.wc.semantic.desktop.Kernel.getInstance().getSessionInstance()),
                            new WindowContext(frame, null)));
                    com.galsavex.wc.semantic.desktop.Kernel.getInstance().getDispatcher().addListener(docUid, fpl);
                }

                // The returned array is read by index: 0 name, 1 page format, 2 section count, 3
                // and 4 header and footer flags, 5 and 6 visibility values, 7 merge flag, 8
                // last-page flag, 9 first page number, 10 page total, 11 percent flag; it must
                // hold at least twelve entries.
                Object[] pageParams=rsi.prepareResult(null, null);

                // The previous body section is detached and released and all model content is
                // removed before the new pages are built; a new Section is added to core near the
                // end of the load.
                core.remove(pages);
                pages.releaseLinks();
                model.removeAll();
                String name;
                // The template's file name supplies the report name; when it contains a space, the
                // text from that space onward is kept, and the last four characters are dropped as
                // the extension, so "12 Sales.xml" becomes " Sales".
                if (userTemplate != null) {
                    // Имя отчета берем из имени файла шаблона
                    String userTmpName = userTemplate.getName();
                    int idx = userTmpName.indexOf(' ');
                    if (idx >= 0) {
                        userTmpName = userTmpName.substring(idx);
                    }
                    name = userTmpName.substring(0, userTmpName.length() - 4);
                } else {
                    name=(String)pageParams[0];
                }
                if (name == null) name = ReportApplet.getInstance().options.resources.getString("pd.newreport");
                // A per-name counter in the applet numbers repeated names: the first report keeps
                // the plain name and stores 1; a second "Sales" gets counter 2 and becomes "Sales
                // (2)".
                Integer nameAcc = ReportApplet.getInstance().getNewReportCounter().get(name);
                if (nameAcc == null) {
                    nameAcc = new Integer(1);
                    ReportApplet.getInstance().getNewReportCounter().put(name, nameAcc);
                } else {
                    nameAcc = new Integer(nameAcc.intValue() + 1);
                    ReportApplet.getInstance().getNewReportCounter().put(name, nameAcc);
                    name = name + " (" + nameAcc + ')';
                }
                model.setName(name);
                setTitle(name);

                // Without pf the source's PrintPageFormat is converted and used; otherwise the
                // caller's format wins.
                if (pf == null)
                {
                    PrintPageFormat ppf=(PrintPageFormat)pageParams[1];
                    model.setPageFormat(ppf.toPageFormat());
                } // if
                else
                {
                    model.setPageFormat(pf);
                } // if else

                int count=((Integer)pageParams[2]).intValue();
                boolean hasPageHeaders=((Boolean)pageParams[3]).booleanValue();
                boolean hasPageFooters=((Boolean)pageParams[4]).booleanValue();

                headerVisibility=pageParams[5];
                footerVisibility=pageParams[6];

                boolean mergePages=((Boolean)pageParams[7]).booleanValue();
                boolean removeLast=((Boolean)pageParams[8]).booleanValue();

                // The model is drawn in preview mode while it is built; printData switches to
                // print mode only around actual printing.
                model.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
                PrintPageModel.PagesModel ppm=model.getPages();
                XMLParser xparser=new XMLParser();

                // Index of the first section the layout loop reads; it becomes 1 when the first
                // section has already been merged into the header.
                int start=0;
                if (!hasPageHeaders && !hasPageFooters)
                {
                    // Without headers and footers the first page gets a two-element array whose
                    // entries are both null.
                    model.addPage(new SectionModel[2]);
                } // if
                else
                {
                    // Headers come from the source as a pair: index 0 is the header and index 1 is
                    // the footer; pageParams[11] selects percent-based reading.
                    SectionModel[] h=xparser.readFinalHeaders(rsi.getPageHeaders(), Boolean.TRUE.equals(pageParams[11]));
                    if (h[0] == null)
                    {
                    } // if
                    else if (hasPageHeaders && (
                            headerVisibility.equals(Style.PageHeaderVisibilityList.NoHeader) ||
                            headerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)))
                    {
                        h[0]=null;
                    } // else if
                    else if (mergePages && count > 0) // объединяем верхний колонтитул с первой
                                                      // секцией
                    {
                        h[0].recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);
                        SectionModel hs=xparser.readFinalSection(rsi.getNextSection(),
                                                                 Boolean.TRUE.equals(pageParams[11]));
                        hs.recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);
                        h[0].setHeight(h[0].getHeight()+hs.getHeight());
                        for (int i=0; i < h[0].getElementCount(); ++i)
                        {
                            h[0].getElement(i).moveY(hs.getHeight()); // элементы колонтитула сдвигаем
                            // под первую секцию
                        } // for
                        for (int i=0; i < hs.getElementCount(); ++i)
                        {
                            h[0].addElement(hs.getElement(i));
                        } // for
                        // The first section is consumed here, so the layout loop starts at the
                        // second one.
                        start=1;
                    } // else if
                    else
                    {
                        h[0].recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);
                    } // else if else
                    
                    // The footer follows the same rule as the header: NoHeader or NoBoth in
                    // footerVisibility removes it from the first page, otherwise its height is
                    // recalculated.
                    if (h[1] == null) ;
                    else if (hasPageFooters && (
                            footerVisibility.equals(Style.PageHeaderVisibilityList.NoHeader) ||
                            footerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)))

                        h[1]=null;
                    else h[1].recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);

                    // The first page is added with the header pair just prepared.
                    model.addPage(h);
                } // else

                // Height of body content already placed on the last page, measured from that
                // page's top; zero means the page is still empty.
                double curHeight=0;
                // Errors inside the layout loop are collected here so the finally block can still
                // number the pages built so far and the partial report can be shown.
                Throwable startException=null;
                try
                {
                    // SectionResizeFix is on for the duration of the layout and is turned off
                    // again in the finally block.
                    ppm.setStyle(Style.SectionResizeFix, Boolean.TRUE);

                    for (int k=start; k < count; ++k)
                    {
                        // Sections are read from the source strictly in order, one per iteration,
                        // count minus start reads in all.
                        String section=rsi.getNextSection();
                        log.finest("SECTION "+k);

                        SectionModel sp=xparser.readFinalSection(section, Boolean.TRUE.equals(pageParams[11]));
                        sp.recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), false);
                        // The space between the section's bottom and its getLowestY value; it is
                        // carried over as used height after the section is placed.
                        double hso=sp.getHeight()-sp.getLowestY();
                        Object fpb=sp.getStyle(Style.ForcePageBreak);

                        // нужно ли добавлять новую страницу?
                        if (curHeight > 0 && k != start && (
                                fpb.equals(Style.ForcePageBreakList.Before) ||
                                fpb.equals(Style.ForcePageBreakList.Both) ||

                                curHeight + sp.getHeight() >
                                ppm.getPageHeight(ppm.getPageCount() - 1) &&
                                sp.getStyle(Style.KeepTogether).equals(Boolean.TRUE)))
                        {
                            // The new page counts as the last page only for the final section when
                            // pageParams[8] is set, so newPage can drop its header or footer.
                            newPage(k == count-1 && removeLast, rsi, xparser, Boolean.TRUE.equals(pageParams[11]));
                            curHeight=0;
                        } // if
                        else if (removeLast && k == count-1) // удаление колонтитулов последней
                        // страницы
                        {
                            model.removeHeaders(ppm.getPageCount()-1,
                                    (headerVisibility.equals(Style.PageHeaderVisibilityList.NoFooter) ||
                                            headerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)),
                                    (footerVisibility.equals(Style.PageHeaderVisibilityList.NoFooter) ||
                                            footerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)
                                    ));
                        } // else if

                        // Section Y up to which content has already been moved onto earlier pages;
                        // subtracting it keeps later elements at their distance from the last
                        // break.
                        double lastY = 0;
                        for (int i=0; i < sp.getElementCount(); ++i)
                        {
                            Element el=sp.getElement(i);
                            double os=ppm.getPageOffset(ppm.getPageCount()-1);
                            double ph=ppm.getPageHeight(ppm.getPageCount()-1);
                            // Absolute body Y of the element: with page offset 1600, 200 used,
                            // element Y 50 and lastY 0, cy is 1850.
                            double cy=os+curHeight+(el.getY()-lastY);

                            // A page-break element only starts a new page at its own bottom edge;
                            // the element itself never becomes part of the pages model.
                            if (el instanceof PageBreakModel) // разрыв страницы -- сам элемент не добавляется
                            {
                                lastY = el.getY()+el.getHeight();
                                newPage(k == count-1  && removeLast, rsi, xparser, Boolean.TRUE.equals(pageParams[11]));
                                curHeight=0;
                            } // if
                            else if (cy > os+ph)
                            {
                                lastY = lastY+(ph-curHeight);
                                newPage(k == count-1  && removeLast, rsi, xparser, Boolean.TRUE.equals(pageParams[11]));
                                curHeight=0;
                            } // else if

                            // Elements are added first and their Y set afterwards, replacing their
                            // section-relative Y with the absolute body position.
                            if (!(el instanceof PageBreakModel))
                            {
                                ppm.addElement(el);
                                el.setY(cy);
                            } // if
                        } // for

                        // Bottom of placed content plus the section's trailing space, relative to
                        // the last page's top; for example 1000 on an 800-point page adds one page
                        // and leaves 200 as used height.
                        double lowest=ppm.getLowestY()+hso-ppm.getPageOffset(ppm.getPageCount()-1);
                        if (lowest > 0)
                        {
                            // Each pass removes one page height and appends a page, so trailing
                            // space that spans several pages produces several pages.
                            while (lowest > ppm.getPageHeight(ppm.getPageCount()-1))
                            {
                                lowest -= ppm.getPageHeight(ppm.getPageCount()-1);
                                newPage(k == count-1  && removeLast, rsi, xparser, Boolean.TRUE.equals(pageParams[11]));
                            } // while
                            curHeight=lowest;
                        } // if
                        else
                        {
                            // When nothing extends below the last page's top, only the section's
                            // trailing space counts as used height.
                            curHeight=hso;
                        } // if

                        // After or Both forces a break after the section, except after the final
                        // one, so no empty page is added at the end.
                        if ((fpb.equals(Style.ForcePageBreakList.After) ||
                                fpb.equals(Style.ForcePageBreakList.Both)) &&
                                k != count-1)
                        {
                            newPage(false, rsi, xparser, Boolean.TRUE.equals(pageParams[11]));
                            curHeight=0;
                        } // if
                    } // for
                } // try
                catch (ReportException e)
                {
                    // A ReportException stops the layout; whether it ends the load or only marks
                    // it partial is decided after the finally block.
                    startException=e;
                } // catch
                catch (Throwable t)
                {
                    // Any other failure is logged as an internal error and treated as a partial
                    // result.
                    startException=t;
                    log.log(Level.SEVERE, "Internal error", t);
                } // catch
                finally
                {
                    // Trailing empty pages are removed and the first page is made current before
                    // numbering, both after complete and after interrupted layouts.
                    model.removeEmptyPagesAtEnd();
                    ppm.setCurrentPageNumber(0);
                    // подстановка номеров страниц выполняется после добавления всех страниц
                    java.util.Map<String, String> replaceMap=new java.util.HashMap<String, String>(2);
                    int fpn;
                    int ptc;

                    fpn=((Integer)pageParams[9]);
                    int pageCount=((Integer)pageParams[10]);
                    // A positive page total from the source wins; otherwise the number of pages
                    // actually built is used.
                    ptc=pageCount > 0 ? pageCount : ppm.getPageCount();

                    // Without a first page number from the source, the model's FirstPageNumber and
                    // PageCount styles are set to 1 and the built total, the element properties
                    // action is run for the model, and both numbers are read back from the styles.
                    if (fpn < 1) // надо вычислить по стилям
                    {
                        model.setStyle(Style.FirstPageNumber, new Integer(1));
                        model.setStyle(Style.PageCount, new Integer(ptc));
                        ReportApplet.getInstance().getEditActions().setElement(model);
                        ReportApplet.getInstance().getEditActions()
                                .getElementPropertiesAction().actionPerformed(null);
                        fpn=((Number)model.getStyle(Style.FirstPageNumber)).intValue()-1;
                        ptc=((Number)model.getStyle(Style.PageCount)).intValue();
                    } // if
                    else
                    {
                        // Turns the one-based first page number into an offset: a source value of
                        // 5 gives 4, and with three pages and no source total, ptc becomes 7.
                        --fpn; // нумерация с нуля
                        // Without a page count from the source, the total counts from the first
                        // page number as the pages do.
                        if (pageCount < 1)
                        {
                            ptc += fpn;
                        } // if
                    } // else

                    replaceMap.put("{%pc}", Integer.toString(ptc));

                    // Each page gets its own {%pn}: with offset 4, page index 0 shows 5. The body
                    // replacement is limited to the range between this page's offset and the next
                    // one's.
                    for (int i=0; i < ppm.getPageCount(); ++i)
                    {
                        replaceMap.put("{%pn}", Integer.toString(i+fpn+1));
                        // Only headers and footers present on that page are processed; pages
                        // without them are skipped.
                        if (model.getHeaders(i)[0] != null) model.getHeaders(i)[0].replaceAll(replaceMap);
                        if (model.getHeaders(i)[1] != null) model.getHeaders(i)[1].replaceAll(replaceMap);
                        ppm.replaceAll(replaceMap, ppm.getPageOffset(i), ppm.getPageOffset(i+1));
                    } // for
                    // The resize fix is cleared here even when layout failed, because this runs in
                    // the finally block.
                    ppm.setStyle(Style.SectionResizeFix, Boolean.FALSE);
                } // finally

                // NO_DATA and PRINT_ABORT abort the load unchanged; the new body section is not
                // added to core and the outer finally still closes the source.
                if ((startException instanceof ReportException) &&
                        (((ReportException)startException).getErrorCode() == ReportErrors.NO_DATA || ((ReportException) startException).getErrorCode() == ReportErrors.PRINT_ABORT)
                        )
                {
                    throw (ReportException)startException;
                } // if

                // With useLocalGraphParams, every graphic pane that has XML source parameters gets
                // layer attributes loaded from the options, keyed by report id and the template
                // file name, which is null without a template.
                if(ReportApplet.getInstance().options.useLocalGraphParams)
                {
                    java.util.Map mapG = ppm.getElementManager().getAll(GraphicPaneModel.class);
                    if(mapG != null)
                    {
                        String fileName = null;
                        if(userTemplate != null)
                        {
                            fileName = FileUtil.extractFileName(userTemplate.getName());
                        } //if

                        for (java.util.Map.Entry m : (java.util.Set<java.util.Map.Entry>) mapG.entrySet())
                        {
                            RGPParams clonedMap = ((GraphicPaneModel)m.getValue()).getSourceFromXml();
                            if(clonedMap != null)
                            {
                                int mapStartId = reportId;
                                ReportApplet.getInstance().options.loadLayerAttributes(mapStartId, fileName, clonedMap);
                            } //if
                        } //for
                    } //if
                } //if

                // Runs after the local parameters, so panes with XML source parameters end up
                // holding their own clone of mmap in the Data state.
                if(mmap != null)
                {
                    java.util.Map mapG = ppm.getElementManager().getAll(GraphicPaneModel.class);
                    if(mapG != null)
                    {
                        for (java.util.Map.Entry m : (java.util.Set<java.util.Map.Entry>) mapG.entrySet())
                        {
                            GraphicPaneModel em = ((GraphicPaneModel)m.getValue());
                            RGPParams clonedMap = em.getSourceFromXml();
                            if(clonedMap != null)
                            {
                                // Each pane gets a separate clone, so later changes to one pane's
                                // parameters do not affect the others or mmap.
                                clonedMap = (RGPParams)mmap.clone();
                                clonedMap.state = RGPParams.State.Data;
                                em.setSourceFromXml(clonedMap);
                            } //if
                        } // for
                    } //if
                } //if

                // The new body section wraps the rebuilt pages model and replaces the one released
                // at the start of the load.
                pages=new Section(ppm);
                core.add(pages);
                pages.requestFocus();

                // The same sizing, scroll reset and first-page selection as in a simple init make
                // the new report visible from its top-left corner.
                propertyChange(new java.beans.PropertyChangeEvent(this, "sch", null, null));
                scroll.getVerticalScrollBar().setValue(0);
                scroll.getHorizontalScrollBar().setValue(0);
                pageSelectImpl(0);

                log.finest("pageCount="+model.getPages().getPageCount());

                // Other collected errors are reported only after the partial report is shown, as
                // PARTIALLY_OBTAINED with the original cause.
                if(startException != null)
                {
                    throw new ReportException(ReportErrors.PARTIALLY_OBTAINED, startException);
                } // if

                log.log(Level.FINER, "RETURN true");
            } // try
            catch (ReportException e)
            {
                // ReportExceptions, including NO_DATA, PRINT_ABORT and PARTIALLY_OBTAINED, reach
                // the caller unchanged.
                throw e;
            } // catch
            catch (Throwable t)
            {
                // Every other failure is logged and wrapped as UNHANDLED_EXCEPTION.
                ReportException re=new ReportException(ReportErrors.UNHANDLED_EXCEPTION, t);
                log.log(Level.SEVERE, re.getMessage(), t);
                throw re;
            } // catch
            finally
            {
                model.getUndoManager().start();
                // fpl is created only after rsi was obtained, so rsi is not null when the listener
                // is removed here.
                if (fpl != null)
                {
                    com.galsavex.wc.semantic.desktop.Kernel.getInstance().getDispatcher().removeListener(rsi.getUid());
                } // if
                // The source is returned to its factory on every exit path, including errors after
                // it was obtained.
                if (rsi != null) rsf.closeReportSource(rsi);
                if (frame != null) frame.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
            } // finally
        } // else
    } // init

    /**
     * Each new page reads its own header pair from the source, so callers must call it exactly
     * once per added page. On a last page, visibility NoFooter or NoBoth drops the header or
     * footer.
     */
    private double newPage(boolean lastPage, ReportSourceInterface rsi, XMLParser xparser,
                         boolean usePercents) throws ReportException
    {
        SectionModel[] h=xparser.readFinalHeaders(rsi.getPageHeaders(), usePercents);
        // Missing headers or footers stay null, and present ones get their heights recalculated
        // before the page is added.
        if (h[0] == null)
        {
        } // if
        else if (lastPage && (
              headerVisibility.equals(Style.PageHeaderVisibilityList.NoFooter) ||
              headerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)))
        {
            h[0]=null;
        } // else if
        else
        {
            h[0].recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);
        } // if else

        if (h[1] == null) ;
        else if (lastPage && (
              footerVisibility.equals(Style.PageHeaderVisibilityList.NoFooter) ||
              footerVisibility.equals(Style.PageHeaderVisibilityList.NoBoth)))

            h[1]=null;
        else h[1].recalculateHeight((java.awt.Graphics2D)pageKeeper.getGraphics(), true);

        // The caller ignores the value that addPage returns.
        return model.addPage(h);
    }

    /**
     * Устанавливает номер текущей страницы 0..* =добавляется полоса
     * прокрутки- перелистывает несколько страниц
     * @param idx устанавливает номер текущей страницы 0..*
     */
    public void setPage(int idx)
    {
        // The page shown is the number the model reports after setting it, not idx itself.
        model.getPages().setCurrentPageNumber(idx);
        pageSelectImpl(model.getPages().getCurrentPageNumber());
    } // setPage

    /// Располагает колонтитулы, область core и тело отчета для заданной
    /// страницы с учётом масштаба
    private void pageSelectImpl(int cp)
    {
        // All pixel values are rounded up from the scaled page format, so a partly covered pixel
        // still belongs to the area.
        double scale=((Double) model.getStyle(Style.ReportViewScale)).doubleValue()*com.galsavex.wc.util.Math2.screenDpiScale();
        java.awt.print.PageFormat pf=model.getPageFormat();
        // Until a page format exists nothing is positioned, which lets propertyChange and
        // setModelImpl call this before a load.
        if (pf == null) // модель не проинициализирована
            return;

        int ix=(int) Math.ceil(pf.getImageableX()*scale);
        int iy=(int) Math.ceil(pf.getImageableY()*scale);
        int iw=(int) Math.ceil(pf.getImageableWidth()*scale);
        int ih=(int) Math.ceil(pf.getImageableHeight()*scale);

        int coreiy=0;
        int footery=0;

        // Header sections come from the cache, so switching back to a page reuses the same
        // components.
        Section[] hs=getHeaders(cp);

        // The previous page's header and footer are removed before the new ones are added, so
        // pageKeeper never holds two of either.
        if (header != null) pageKeeper.remove(header);
        header=null;
        if (footer != null) pageKeeper.remove(footer);
        footer=null;

        if (hs != null)
        {
            if (hs[0] != null)
            {
                header=hs[0];
                pageKeeper.add(header);

                // The header height also becomes the top of core, so the body starts directly
                // below the header.
                coreiy=(int) Math.ceil(header.getModel().getHeight()*scale);
                header.setBounds(ix, iy, iw, coreiy);
                header.validate();
                header.repaint();
            } // if

            if (hs[1] != null)
            {
                footer=hs[1];
                pageKeeper.add(footer);

                footery=(int) Math.ceil(footer.getModel().getHeight()*scale);
                // The footer is anchored to the bottom of the imageable area: with Y 36, height
                // 770 and a 30-point footer at scale 1, it spans 776 to 806.
                footer.setBounds(ix, iy+ih-footery, iw, footery);
                footer.validate();
                footer.repaint();
            } // if
        } // if

        // core fills what remains between header and footer; with a 50-point header and a 30-point
        // footer on a 770-point area, that is 690 points starting at 86.
        core.setBounds(ix, iy+coreiy, iw, ih-coreiy-footery);
        // Shifting pages up by the page offset, rounded down, shows page cp at core's top; page
        // offset 1380 at scale 1 places pages at y -1380.
        pages.setBounds(0, -(int) Math.floor(model.getPages().getPageOffset(cp)*scale),
                                  iw, (int) Math.ceil(model.getPages().getHeight()*scale));
    } // pageSelectImpl

    // Возвращает (с кешированием) секции колонтитулов страницы
    private Section[] getHeaders(int i)
    {
        // The cache is created lazily and is dropped whole by releaseHeaders on every "pgc" event.
        if (pageHeaders == null) pageHeaders=new java.util.HashMap<Integer, Section[]>();
        Section[] s;

        // containsKey distinguishes pages cached as null, meaning no header or footer, from pages
        // not yet looked up.
        if (pageHeaders.containsKey(i))
        {
            s=pageHeaders.get(i);
        } // if
        else
        {
            SectionModel[] hs=model.getHeaders(i);
            // A page with neither header nor footer is cached as null, and callers treat null as
            // "no header sections".
            if (hs[0] == null && hs[1] == null) s=null;
            else
            {
                s=new Section[2];
                if (hs[0] != null) s[0]=new Section(hs[0]);
                if (hs[1] != null) s[1]=new Section(hs[1]);
            } // if else

            pageHeaders.put(i, s);
        } // if
        return s;
    } // getHeaders

    ///  Pageable ========================================================

    // количество страниц в отчете
    public int getNumberOfPages()
    {
        // The print system stops asking for pages at this count.
        return model.getPages().getPageCount();
    } // getNumberOfPages

    // формат страницы
    public java.awt.print.PageFormat getPageFormat(int pageIndex)
        throws IndexOutOfBoundsException
    {
        // Every page uses the model's single page format; indices at or beyond the page count
        // throw.
        if (pageIndex >= model.getPages().getPageCount())
            throw new IndexOutOfBoundsException();
        return model.getPageFormat();
    } // getPageFormat

    // объект, печатающий страницу
    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
    {
        if (pageIndex >= model.getPages().getPageCount())
            throw new IndexOutOfBoundsException();
        // The same object prints every page, and print receives the page index.
        return this;
    } // getPrintable

    ///  Printable =======================================================
    public int print(java.awt.Graphics g, java.awt.print.PageFormat pf, int pi)
      throws java.awt.print.PrinterException
    {
        log.log(Level.FINER, "ENTRY pageIndex="+pi);
        // NO_SUCH_PAGE tells the print system the report has ended.
        if (pi >= model.getPages().getPageCount())
        {
            log.log(Level.FINER, "RETURN NO_SUCH_PAGE");
            return Printable.NO_SUCH_PAGE;
        } // if

        // In the preliminary pass the drawing depends on options: noFakePrint draws real content;
        // otherwise fakeType 0 always draws the fake lines, 2 draws them only when a graphic pane
        // with a texture paint lies on the current page, and any other value draws nothing.
        if (isPeekGraphics(g))
        {
            if (ReportApplet.getInstance().options.noFakePrint)
            {
                printData(g, pi);
            } // if
            else
            {
                switch (ReportApplet.getInstance().options.fakeType)
                {
                case 0:
                    printFakePaint(g);
                    break;
                case 2:
                    if (hasTexturePaint())
                    {
                        printFakePaint(g);
                    } // if
                    break;
                default:
                    break;
                } // case
            } // if else
        } // if
        else
        {
            // The real pass always draws the page's header, footer and body.
            printData(g, pi);
        } // if else

        log.log(Level.FINER, "RETURN PAGE_EXISTS");
        return Printable.PAGE_EXISTS;
    } // print

    /**
     * Whether g is the print system's preliminary pass (sun.print.PeekGraphics or a subclass). The
     * class is matched by name because java.desktop does not export sun.print.
     */
    private static boolean isPeekGraphics(java.awt.Graphics g)
    {
        // The superclass chain is walked so subclasses of the named class also match; the loop
        // ends at Object, whose superclass is null.
        for (Class<?> c = g.getClass(); c != null; c = c.getSuperclass())
        {
            if (c.getName().equals("sun.print.PeekGraphics"))
            {
                return true;
            } // if
        } // for
        return false;
    } // isPeekGraphics

    private void printData(java.awt.Graphics g, int pi)
    {
        // Print mode is set for the duration of drawing and preview mode is restored at the end.
        model.setStyle(Style.DrawMode, Style.DrawModeList.Print);

        double hy=0;
        double fy=0;
        java.awt.print.PageFormat pf=model.getPageFormat();
        double sx=pf.getImageableX();
        double sy=pf.getImageableY();
        double ph=pf.getImageableHeight();
        double pw=pf.getImageableWidth();

        // Uses the same header cache as the screen, so printing a page creates its header sections
        // if they are not cached yet.
        Section[] hs=getHeaders(pi);

        if (hs != null && hs[0] != null)
        {
            hy=hs[0].getModel().getHeight();
            java.awt.Graphics2D g2=(java.awt.Graphics2D)g.create();
            // The header is drawn at the imageable origin and clipped to its own rectangle, in
            // point units without screen scaling.
            g2.translate(sx, sy);
            g2.clip(hs[0].getModel().getRect());
            hs[0].printChildren(g2);
        } // if

        if (hs != null && hs[1] != null)
        {
            fy=hs[1].getModel().getHeight();
            java.awt.Graphics2D g2=(java.awt.Graphics2D)g.create();
            // The footer's top is the imageable bottom minus its height: Y 36, height 770 and a
            // 30-point footer give 776.
            g2.translate(sx, sy+ph-fy);
            g2.clip(hs[1].getModel().getRect());
            hs[1].printChildren(g2);
        } // if

        java.awt.Graphics2D g2=(java.awt.Graphics2D)g.create();
        g2.translate(sx, sy+hy);
        // The body clip is the imageable area minus header and footer heights, so body content
        // never overlaps them.
        g2.clip(new java.awt.geom.Rectangle2D.Double(0, 0, pw, ph-hy-fy));
        // Shifting by the page offset brings page pi's slice into the clip; with Y 36, header 50
        // and offset 1600, body origin lands at 86 - 1600.
        g2.translate(0, -model.getPages().getPageOffset(pi));
        pages.print(g2);
        model.setStyle(Style.DrawMode, Style.DrawModeList.Preview);
    } // printData

    private boolean hasTexturePaint()
    {
        // Only graphic panes are considered; without any the answer is false.
        java.util.Map map=model.getElementManager().getAll(GraphicPaneModel.class);
        if (map != null)
        {
            // The page checked is the model's current page number, whose range runs from its
            // offset up to the next page's offset.
            int p=model.getPages().getCurrentPageNumber();
            double pos=model.getPages().getPageOffset(p);
            double ope=model.getPages().getPageOffset(p+1);
            for (java.util.Map.Entry entry: (java.util.Set<java.util.Map.Entry>) map.entrySet()) {
                GraphicPaneModel gpm=((GraphicPaneModel)entry.getValue());
                // A pane counts when its top Y lies in that half-open range and its view reports a
                // texture paint.
                if (gpm.getY() >= pos && gpm.getY() < ope &&
                    gpm.getView().hasTexturePaint())
                    return true;
            } // for
        } // if

        return false;
    } // hasTexturePaint

    ///  Рисует фиктивной заливкой линии по верхнему и левому краям
    /// печатной области
    private void printFakePaint(java.awt.Graphics g)
    {
        ((java.awt.Graphics2D)g).setPaint(fakePaint);
        // Two lines, one pixel thick, along the top and left edges of the imageable area, filled
        // with the 1x1 binary texture.
        java.awt.print.PageFormat pf=model.getPageFormat();
        g.fillRect((int)pf.getImageableX(), (int)pf.getImageableY(),
              (int)pf.getImageableWidth(), 1);
        g.fillRect((int)pf.getImageableX(), (int)pf.getImageableY(),
              1, (int)pf.getImageableHeight());
    } // printFakePaint

    /**
     * Реагирует на изменения модели
     * @param pce ("sch"|Style.ReportViewScale.getName()|"resize") - задаем
     * размеры с учётом масштаба, компонуем pages; ("pgc") текущая страница -
     * перестраиваем колонтитулы и переключаем страницу
     */
    public void propertyChange(java.beans.PropertyChangeEvent pce)
    {
        // After releaseLinks the model is null and all events are ignored.
        if (model == null) return;

        String pn="sch";
        // A null event is handled like "sch".
        if (pce != null) pn=pce.getPropertyName();
        if (pn.equals("sch") || pn.equals(Style.ReportViewScale.getName()) ||
            pn.equals("resize"))
        {
            double scale=((Double) model.getStyle(Style.ReportViewScale)).doubleValue()*com.galsavex.wc.util.Math2.screenDpiScale();
            java.awt.print.PageFormat pf=model.getPageFormat();
            if (pf == null) return; // при загрузке

            // pageKeeper is sized to the full paper size, not only the imageable area; 595 by 842
            // points at combined scale 1.5 gives 892 by 1263 pixels.
            double pwd=pf.getWidth();
            double phd=pf.getHeight();
            java.awt.Dimension pd=new java.awt.Dimension((int) (pwd*scale),
                                                   (int) (phd*scale));

            pageKeeper.setMinimumSize(pd);
            pageKeeper.setMaximumSize(pd);
            pageKeeper.setPreferredSize(pd);
            // Bounds are rounded up while the size hints truncate, so the bounds can be one pixel
            // larger.
            pageKeeper.setBounds(0, 0, (int) Math.ceil(pwd*scale),
                                      (int) Math.ceil(phd*scale));

            pageSelectImpl(model.getPages().getCurrentPageNumber());
            // The rulers follow the zoom: combined scale 1.5 gives 108 DPI, truncated to an int.
            horzRule.setDPI((int) (72.0*scale));
            vertRule.setDPI((int) (72.0*scale));
            // The event is passed on to the model's children after the view has been resized.
            model.fireDownPropertyChange(pce);
            pageKeeper.getParent().validate();
        } // if
        else if (pn.equals("pgc"))
        {
            // A page change drops all cached header sections before the new page is shown, so they
            // are rebuilt from the model.
            releaseHeaders();
            pageSelectImpl(model.getPages().getCurrentPageNumber());
            // The applet's pager is updated with the pages model after the switch.
            ReportApplet.getInstance().setupPager(model.getPages());
        } // else if
    } // propertyChange

    ///  SnrTarget =======================================================
    public boolean search(String search, boolean next, boolean cs)
    {
        // Passing the previous SearchInfo continues from the last match; null starts a new search,
        // and a null result means nothing more was found.
        si=model.search(si, search, next, cs);
        if (si == null)
        {
            model.getPaneSelectionManager().clearSelected();
            return false;
        } // if

        // The result is nested: the child's owner is the matched section (body, header or footer),
        // and the grandchild's owner is the element whose text matched.
        SearchInfo ssi=((SuperSearchInfo)si).getChildInfo();
        SnrElement se=ssi.getOwner();

        SearchInfo sssi=((SuperSearchInfo)ssi).getChildInfo();
        SnrElement sse=sssi.getOwner();

        // A 1x1 compatible image supplies a Graphics2D for measuring the selection rectangle and
        // is disposed right after.
        java.awt.Graphics2D g=getGraphicsConfiguration().createCompatibleImage(
               1, 1).createGraphics();
        java.awt.geom.Rectangle2D r=sse.getSelectionRect(sssi, g);
        g.dispose();

        double scale=((Double) model.getStyle(Style.ReportViewScale)).doubleValue()*com.galsavex.wc.util.Math2.screenDpiScale();
        // Identity comparison tells a body match from a header or footer match.
        if (se == model.getPages())
        {
            double searchY=r.getMinY();
            for (int i=0; i < model.getPages().getPageCount(); ++i)
            {
                // The match belongs to the first page whose end offset lies below the match's top.
                if (searchY < model.getPages().getPageOffset(i+1))
                {
                    model.getPages().setCurrentPageNumber(i);
                    pageSelectImpl(i);
                    // headerY is the page's offset minus its header height, so body Y becomes a
                    // position in pageKeeper: offset 1600, header 50, imageable Y 36 and match Y
                    // 1700 give 186 at scale 1.
                    double headerY=model.getPages().getPageOffset(i);
                    SectionModel[] hs=model.getHeaders(i);
                    if (hs[0] != null) headerY -= hs[0].getHeight();
                    javax.swing.JViewport vp=scroll.getViewport();
                    java.awt.print.PageFormat pf=model.getPageFormat();
                    // scrollRectToVisible takes coordinates relative to the viewport's current
                    // view position, so that position is subtracted.
                    vp.scrollRectToVisible(new java.awt.Rectangle((int)((r.getX()+pf.getImageableX())*scale-
                            vp.getViewPosition().getX()),
                                            (int)((r.getY()+pf.getImageableY()-headerY)*scale-
                                                  vp.getViewPosition().getY()),
                                            (int)(r.getWidth()*scale), (int)(r.getHeight()*scale)));
                    break;
                } // if
            } // for
        } // if
        else
        {
            for (int i=0; i < model.getPages().getPageCount(); ++i)
            {
                SectionModel[] hs=model.getHeaders(i);
                // A header or footer match is found by identity against each page's header models;
                // the first page holding that model is selected.
                if (hs[0] == se || hs[1] == se)
                {
                    model.getPages().setCurrentPageNumber(i);
                    pageSelectImpl(i);
                    javax.swing.JViewport vp=scroll.getViewport();

                    java.awt.print.PageFormat pf=model.getPageFormat();
                    int y=(int) (r.getY()*scale);
                    // pageSelectImpl has just positioned header and footer, so their current Y
                    // converts the section-relative match into pageKeeper coordinates.
                    if (hs[0] == se) y += header.getY();
                    else y += footer.getY();

                    vp.scrollRectToVisible(new java.awt.Rectangle(
                            (int) ((r.getX()+pf.getImageableX())*scale-
                                   vp.getViewPosition().getX()),
                            (int) (y -
                                   vp.getViewPosition().getY()),
                            (int)(r.getWidth()*scale),
                            (int) (r.getHeight()*scale)));
                    break;
                } // if
            } // for
        } // if else

        // Reported whether or not a page for the match was found in the loops above.
        ReportApplet.getInstance().setPage(model.getPages());
        return true;
    } // search

    public void replace(String word)
    {
        // A replace needs an earlier successful search, because the owner of the last result
        // performs the replacement.
        if (si == null) throw new IllegalArgumentException("No searching performed");
        // The returned SearchInfo becomes the continuation point for the next search.
        si=si.getOwner().replace(si, word);
    } // replace

    public boolean hasSearched()
    {
        return si != null;
    } // hasSearched

    public void clearSearch()
    {
        // The next search starts from the beginning, because model.search then receives null.
        si=null;
    } // clearSearch
}
