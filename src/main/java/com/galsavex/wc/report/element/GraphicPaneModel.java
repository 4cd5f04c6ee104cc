/*
 * Report element that shows a layered graphic pane and builds a separate, filled-in copy of itself
 * for printing. cloneForPrint calls resolve once and caches the result in clon until unresolve
 * clears it. resolve fills a template RGPParams from the BeanShell interpreter and expands its
 * layer sets, either through a SourceTranslator found by reflection (standard mode) or from a
 * line-based standalone text source (site and abris modes), then runs the OnFormat script. For the
 * text source, initStandaloneParams must run first: it reads the header up to the first DATA= line
 * and leaves the shared reader positioned for readNextStandaloneSource, which loads one data block
 * into groupLayers and semantic. In edit mode, clipboard, paste, undo and redo work is handed to
 * the attached view, and a PNG image of the view can be made for the clipboard.
 */
package com.galsavex.wc.report.element;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.galsavex.wc.graphicmodel.GPair;
import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ObjectSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.TextSettings;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.procedure.ProcedureErrors;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.swing.PrintablePane;
import com.galsavex.wc.swing.PrintedImage;
import com.galsavex.wc.util.FontManager;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.PNGEncodeParam;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.media.jai.JAI;

public class GraphicPaneModel extends AbstractPaneModel {

    private static final long serialVersionUID = -4993205818678443085L;

    // ///////////////////// copies of ( view and xmlSource ) work in clone of
    // this

    private ReportGraphicPanel view; // in edit mode

    /**
     * Attached while the element is edited; clone() reads the current layer parameters through it,
     * and copy, cut, paste, undo and redo are handed to it.
     */
    public void setView(ReportGraphicPanel view) {
        this.view = view;
    }

    public ReportGraphicPanel getView() {
        return view;
    }

    /**
     * Layer source parameters; in the print copy resolve replaces them with a filled copy in Data
     * state, or with null when filling fails.
     */
    private RGPParams xmlSource;

    public RGPParams getSourceFromXml() {
        return xmlSource;
    }

    public void setSourceFromXml(RGPParams source) {
        this.xmlSource = source;
    }

    /**
     * Chooses between resolveStandard and resolveStandalone during resolve, and is carried into
     * every clone.
     */
    private int mode = ReportGraphicPanel.STANDART_MODE;

    public void setMode(int m) {
        mode = m;
    }

    public int getMode() {
        return mode;
    }

    public GraphicPaneModel() {
    }

    public GraphicPaneModel(String name) {
        this();
        setName(name);
    }

    /**
     * Shared by all instances and filled once in the static block with 13 entries.
     */
    private static final List<Element.DialogStyle> gpds = new ArrayList<Element.DialogStyle>(
            13);

    /**
     * Maps an XML attribute name to its Style; the static block puts 7 entries in it.
     */
    private static final Map<String, Style> xmls;

    @Override
    public List<Element.DialogStyle> getDialogStyles() {
        return gpds;
    }

    @Override
    public Map<String, Style> getXMLStyles() {
        return xmls;
    }

    @Override
    public boolean canEnterEditMode() {
        return true;
    }

    /**
     * Print copy built by resolve; cloneForPrint hands out this same object until unresolve sets
     * it back to null.
     */
    private GraphicPaneModel clon;

    @Override
    public void unresolve(boolean childs) {
        // Dropping the cached copy makes the next cloneForPrint rebuild it from the current state
        // and interpreter.
        super.unresolve(childs);
        clon = null;
    }

    /**
     * Renders the attached view as a PNG at res dots per inch, on a page exactly the element's
     * size with the whole page imageable.
     */
    public ReportSelection copyGraphicForClipboard(int res) {
        java.awt.print.Paper paper = new java.awt.print.Paper();
        paper.setSize(getWidth(), getHeight());
        paper.setImageableArea(0, 0, getWidth(), getHeight());
        PageFormat f = new PageFormat();
        f.setOrientation(PageFormat.PORTRAIT);
        f.setPaper(paper);
        PNGEncodeParam.RGB param = new PNGEncodeParam.RGB();
        // dots per inch -> dots per meter
        int r = (int) ((double) res / 25.4 * 1000.0 + 0.5);
        param.setPhysicalDimension(r, r, 1);
        DirectBAOS baos = new DirectBAOS();
        // Undo recording is paused so the temporary DrawMode style set and removed around the
        // render is not recorded as a user edit.
        getUndoManager().stop();
        setStyle(Style.DrawMode, Style.DrawModeList.Print);
        // The scale res / 72 turns page units of 1/72 inch into pixels at the requested
        // resolution, e.g. 144 dpi gives 2.0.
        JAI.create(
                "encode",
                new PrintedImage(new PrintablePane((Component) view), f,
                        (double) res / 72, 32, 0),
                baos, "PNG", param);
        removeStyle(Style.DrawMode);
        getUndoManager().start();
        ReportSelection flavorSelection = new ReportSelection();
        // The stream reads the encoder's internal buffer directly and is limited to the size()
        // bytes actually written.
        flavorSelection.addData(ReportSelection.pngFlavor,
                new ByteArrayInputStream(baos.getInternalBuf(), 0, baos.size()));
        return flavorSelection;
    }

    /**
     * Lazy: the interpreter is used only on the first call after construction or unresolve; later
     * calls return the cached copy.
     */
    public Element cloneForPrint(Interpreter interp) throws ReportException {
        // instead of clone
        if (clon == null)
            resolve(interp); // select and xml and style and maybe layered graph data
        return clon;
    }

    /**
     * Builds clon in steps: copy this model, fill and expand a template source, then run the
     * OnFormat script with the copy as currentObject.
     */
    private void resolve(Interpreter interp) throws ReportException {
        Logger l = Log.getLogger();
        l.log(Level.FINER, "ENTRY");
        try {
            clon = (GraphicPaneModel) clone();
        } catch (CloneNotSupportedException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        clon.mode = mode;
        RGPParams source = getSourceFromXml();
        // In the Scr source mode, or when there is no source, the copy keeps the source that
        // clone() gave it, unchanged.
        if (getStyle(Style.ReportSourceMode) == Style.ReportSourceModeList.Scr
                || (source == null)) {
            l.log(Level.FINEST, "source==null");
        } else {
            RGPParams strc = null;
            try {
                // Work happens on a copy so this model's template stays untouched; if copying
                // fails, resolve returns here and the OnFormat script is not run.
                strc = (RGPParams) source.clone();
            } catch (CloneNotSupportedException e) {
                ((Throwable) e).printStackTrace();
                return;
            }
            // Only Template sources are filled from the interpreter; any other state passes
            // straight to the copy below.
            if (source.state == RGPParams.State.Template) {
                boolean pushf = false;
                try {
                    // pushf is set only after the push succeeds, so the finally block pops only
                    // what was pushed.
                    interp.eval("pushFactsInterval(GraphicPaneModel.class, \""
                            + getName() + "\");");
                    pushf = true;
                    // bankId and modelId must be Numbers in the interpreter; GraphId is optional
                    // and is parsed from its string form.
                    strc.bankId = ((Number) interp.get("bankId")).intValue();
                    strc.modelId = ((Number) interp.get("modelId")).intValue();
                    Object graphId = interp.eval("getVal(\"GraphId\")");
                    if (graphId != null)
                        strc.graphId = Integer.parseInt(graphId.toString());
                    l.log(Level.FINEST, "bankId=" + strc.bankId + ", modelId="
                            + strc.modelId + ", graphId=" + strc.graphId);
                    // Applies the header's font and point overrides to the settings of the source
                    // as a whole; each set gets its own call later in standalone mode.
                    setObjectSettings(strc.getSettings(false));
                    if (strc.sets == null || strc.sets.size() == 0)
                        l.log(Level.FINEST, "No sets");
                    else if (mode == ReportGraphicPanel.STANDART_MODE) {
                        resolveStandard(strc, interp, l);
                    } else if (mode == ReportGraphicPanel.SITE_MODE
                            || mode == ReportGraphicPanel.ABRIS_MODE) {
                        resolveStandalone(strc, interp, l);
                    }
                    // Example with no xyDecimal parameter: modelScale 1 gives 3 - 0 = 3 digits,
                    // 1000 gives 0, and 0.01 gives 3 - (-2) = 5, since the cast truncates the
                    // logarithm.
                    if (getParameter("xyDecimal") != null)
                        strc.coordPrec = Integer.parseInt(getParameter("xyDecimal"));
                    else
                        strc.coordPrec = 3 - (int) Math.log10(getModelScale());
                    // Length accuracy is taken from brDecimal first, then from the bank parameter,
                    // and otherwise equals the coordinate precision.
                    if (getParameter("brDecimal") != null)
                        strc.getSettings(false).setLenghtAccuracy(new Integer(getParameter("brDecimal")));
                    else if (getParameter(BankParamConstant.CpsBankBrDecimal.getParamName()) != null)
                        strc.getSettings(false).setLenghtAccuracy(new Integer(getParameter(BankParamConstant.CpsBankBrDecimal.getParamName())));
                    else
                        strc.getSettings(false).setLenghtAccuracy(strc.coordPrec);
                } catch (Throwable e) {
                    // Any failure while filling leaves the print copy without a source: strc
                    // becomes null and is stored below.
                    e.printStackTrace();
                    clon.setSourceFromXml(null);
                    strc = null;
                } finally {
                    if (pushf) {
                        try {
                            interp.eval("popFactsInterval();");
                        } catch (EvalError e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // Marks the filled copy as Data; only sources in Template state go through the filling
            // block above.
            clon.setSourceFromXml(strc);
            if (strc != null)
                strc.state = RGPParams.State.Data;
        }
        // Ends up holding the script result, or the error it raised, and is stored as the copy's
        // OnFormat style, with an empty string when null.
        Object evalSt = null;
        String code = (String) getStyle(Style.OnFormat);
        if (code != null && code.trim().length() > 0) {
            try {
                interp.eval("pushFactsInterval(GraphicPaneModel.class, \""
                        + getName() + "\");");
            } catch (EvalError e1) {
                evalSt = e1;
                ((Throwable) e1).printStackTrace();
            }
            // The caller's currentObject is saved so the finally block can restore it after the
            // script has seen the print copy under that name.
            Object old_co = null;
            try {
                old_co = interp.get("currentObject");
            } catch (EvalError e1) {
            }
            try {
                interp.set("currentObject", clon);
                if (evalSt == null)
                    evalSt = interp.eval(code);
            } catch (EvalError e) {
                // Only a ProcedureException with the ABORT code stops printing, as PRINT_ABORT;
                // every other script error is kept as the result.
                if (e instanceof TargetError
                        && ((TargetError) e).getTarget() instanceof ProcedureException) {
                    ProcedureException pe = (ProcedureException) ((TargetError) e).getTarget();
                    if (pe.getErrorCode() == ProcedureErrors.ABORT)
                        throw new ReportException(ReportErrors.PRINT_ABORT,
                                pe.getDetailMessage(), pe);
                }
                evalSt = e;
                e.printStackTrace();
            } catch (Throwable e) {
                evalSt = e;
                e.printStackTrace();
            } finally {
                try {
                    interp.set("currentObject", old_co);
                } catch (EvalError e) {
                    e.printStackTrace();
                }
                try {
                    interp.eval("popFactsInterval();");
                } catch (EvalError e) {
                    e.printStackTrace();
                }
            }
        }
        clon.setStyle(Style.OnFormat, (evalSt == null) ? "" : evalSt);
        l.log(Level.FINER, "RETURN");
    }

    /**
     * Gives each set a concrete table id, splits it per alternative map, and converts it through
     * SourceTranslator; then keeps at most one Object set.
     */
    private void resolveStandard(RGPParams strc, Interpreter interp,
            Logger l)
            throws EvalError, CloneNotSupportedException,
            IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException,
            ClassNotFoundException {
        l.log(Level.FINEST, "standard mode");
        for (int i = 0; i < strc.sets.size(); i++) {
            l.log(Level.FINEST, "set " + i);
            RGPParams.GOSet set = strc.sets.get(i);
            l.log(Level.FINEST, "tableid=" + set.tableId);
            if (set.tableId == null || set.tableId.length() == 0) {
                // An empty table id takes the table field from the script; if its alternative
                // field holds a positive number n, "!n" is added, e.g. "T" becomes "T!2".
                set.tableId = interp.eval("getPkTableFieldName();").toString();
                Object altFieldName = interp.eval("getAltFieldNameByPkName(\"" + set.tableId + "\");");
                if (altFieldName != null) {
                    Number altNum = (Number) interp.eval("getInt(\"" + altFieldName + "\")");
                    if (altNum.intValue() > 0) {
                        set.tableId += '!' + altNum.toString();
                    }
                }
                l.log(Level.FINEST, "now tableId=" + set.tableId);

            } else {
                // look for alternative maps of the table
                if (set.tableId.indexOf('!') == -1 && set.tableId.indexOf('|') == -1) {
                    // With alts {4, 7, 9} on "T", this set becomes "T!4" and clones "T!7" and
                    // "T!9" go in at i+1 and i+2; those already contain '!', so the loop does not
                    // expand them again.
                    int[] alts = (int[]) interp.eval("getAltIds(\"" + set.tableId + "\");");
                    if (alts != null) {
                        l.log(Level.FINEST, "alts.length=" + alts.length);
                        for (int ni = 1; ni < alts.length; ni++) {
                            RGPParams.GOSet set1 = (RGPParams.GOSet) set.clone();
                            set1.tableId = set.tableId + '!' + alts[ni];
                            strc.sets.add(i + ni, set1);
                        }
                        set.tableId = set.tableId + '!' + alts[0];
                    }
                }
            }
            set.layerSourceType = LayerSourceType.MetaModel;
            // Looked up by name at run time; translateSource is a static method taking the set and
            // the interpreter.
            Class<?> clas = Class.forName("com.galsavex.wc.report.element.SourceTranslator");
            Method meth = clas.getMethod("translateSource", new Class[]{
                        RGPParams.GOSet.class, Interpreter.class});
            meth.invoke(null, new Object[]{set, interp});
            set.metaSource = null;
        }
        // Object sets with no objects are removed (i-- revisits the shifted index), the first
        // remaining Object set stays Object and later ones become Filter.
        boolean fst = false;
        for (int i = 0; i < strc.sets.size(); i++) {
            RGPParams.GOSet set = strc.sets.get(i);
            if (set.dataType == RGPParams.GOSet.LayerDataType.Object) {
                if (set.objects == null || set.objects.length == 0) {
                    strc.sets.remove(i);
                    i--;
                } else if (!fst)
                    fst = true;
                else
                    set.dataType = RGPParams.GOSet.LayerDataType.Filter;
            }
        }
        // If no Object set survived, the first set is made the Object set, so a non-empty list
        // always has one.
        if (!fst && !strc.sets.isEmpty())
            strc.sets.get(0).dataType = RGPParams.GOSet.LayerDataType.Object;
    }

    /**
     * Matches the sets to the layers of the current standalone data block, then converts each set
     * and adds a Frame set when the source has one.
     */
    private void resolveStandalone(RGPParams strc, Interpreter interp,
            Logger l) throws EvalError, CloneNotSupportedException {
        l.log(Level.FINEST, "site or abris mode");
        // Site mode always loads the next data block; abris mode loads one only when the script's
        // %BEGIN value is true.
        if (mode == ReportGraphicPanel.SITE_MODE || Boolean.TRUE.equals(interp.eval("getVal(\"%BEGIN\");")))
            readNextStandaloneSource();
        for (int i = 0; i < strc.sets.size(); i++) {
            l.log(Level.FINEST, "set " + i);
            RGPParams.GOSet set = strc.sets.get(i);
            l.log(Level.FINEST, "tableid=" + set.tableId);
            if (set.tableId == null || set.tableId.length() == 0) {
                // An empty table id defaults to the uppercase name of the Object data type, i.e.
                // the whole OBJECT group.
                set.tableId = RGPParams.GOSet.LayerDataType.Object.name().toUpperCase();
                l.log(Level.FINEST, "now tableId=" + set.tableId);
            }
            if (!set.tableId.contains("!") && !set.tableId.contains("|")) {
                //case when get all layers from group
                Map<String, List<GPair>> mp = groupLayers.get(set.tableId.toUpperCase());
                if (mp == null) {
                    strc.sets.remove(i);
                    i--;
                } else {
                    int k = 0;
                    String tId = set.tableId + '!';
                    next_lst:
                    for (String key : mp.keySet()) {
                        key = tId + key;
                        for (int j = 0; j < strc.sets.size(); j++)
                            if (strc.sets.get(j).tableId.equals(key))
                                continue next_lst;
                        if (k == 0) {
                            set.tableId = key;
                        } else {
                            RGPParams.GOSet set1 = (RGPParams.GOSet) set.clone();
                            set1.tableId = key;
                            set1.getSettings(false).setAct(Boolean.FALSE);
                            strc.sets.add(i + k, set1);
                        }
                        k++;
                    }
                    // When the group is missing, or all of its layers already have sets, the set
                    // is removed and i-- keeps the loop on the next one.
                    if (k == 0) {
                        strc.sets.remove(i);
                        i--;
                    }
                }
            } else {
                // drop sets whose layer is not present in the source
                int pos = set.tableId.indexOf('!');
                if (pos == -1)
                    pos = set.tableId.indexOf('|');
                Map<String, List<GPair>> mp =
                        groupLayers.get(set.tableId.substring(0, pos).toUpperCase());
                if ((mp == null || !mp.containsKey(set.tableId.substring(pos + 1)))
                        && !set.viewIfEmpty) {
                    strc.sets.remove(i);
                    i--;
                }
            }
        }
        boolean frapres = false;
        for (int i = 0; i < strc.sets.size(); i++) {
            RGPParams.GOSet set = strc.sets.get(i);
            set.layerSourceType = LayerSourceType.Standalone;
            // Sets dataType from the group prefix and rewrites tableId, so the checks below see
            // the converted set.
            translateStandaloneSource(set);
            // Abris marker sets take contour and point numbers from the script, only when both
            // values are present.
            if (mode == ReportGraphicPanel.ABRIS_MODE && set.dataType == RGPParams.GOSet.LayerDataType.Marker) {
                Integer cnt = (Integer) interp.eval("getVal(\"%CNTNUM\");");
                Integer pt = (Integer) interp.eval("getVal(\"%PTNUM\");");
                if (cnt != null && pt != null) {
                    set.contNum = cnt;
                    set.pointNum = pt;
                }
            }
            // Only join value 2, the TogetherLine style, marks Object sets for joining.
            set.join = set.dataType == RGPParams.GOSet.LayerDataType.Object
                    && join == 2;
            setObjectSettings(set.getSettings(false));
            if (set.dataType == RGPParams.GOSet.LayerDataType.Frame)
                frapres = true;
        }
        // When no set is a Frame but the block has a Frame group, a set is created through
        // createSet for that group's first layer.
        if (!frapres && groupLayers.containsKey(RGPParams.GOSet.LayerDataType.Frame.name())) {
            String nam = groupLayers.get(RGPParams.GOSet.LayerDataType.Frame.name()).keySet().iterator().next();
            RGPParams.GOSet set = strc.createSet();
            set.tableId = RGPParams.GOSet.LayerDataType.Frame.name().toUpperCase() + '!' + nam;
            set.layerSourceType = LayerSourceType.Standalone;
            translateStandaloneSource(set);
        }
    }

    // groupName, layerName, GPairs (object.gid, name)
    public Map<String, Map<String, List<GPair>>> groupLayers =
            new HashMapString<Map<String, List<GPair>>>();
    /**
     * From the BANK= header line; translateStandaloneSource appends it to each converted table id,
     * and mapPath from MAPS= becomes the image file path.
     */
    public String bankPath = null;
    public String mapPath = null;
    /**
     * Set by UNIT= or MODELSCALE=, whichever comes later; default 1. Converted table ids carry it
     * multiplied by 0.001.
     */
    private double modelScale = 1;

    public double getModelScale() {
        return modelScale;
    }
    /**
     * Other KEY=VALUE header lines, stored with key and value both uppercased; null until the
     * first such line.
     */
    private HashMapString<String> parameters;

    public String getParameter(String name) {
        return parameters == null ? null : parameters.get(name);
    }
    /**
     * 0, 1 or 2 from JOIN=, overridden by the GraphJoin style; with 0 each data block ends at the
     * next DATA= line, otherwise reading continues to the end.
     */
    public int join = 0;
    /**
     * Filled from CADNUM, TEXT and OBJECT-group lines; readNextStandaloneSource clears only
     * groupLayers, so entries here build up across blocks.
     */
    public Map<String, String> semantic = new HashMap<String, String>();
    /**
     * fontName null and the -1 values below mean no override; setObjectSettings applies the
     * others.
     */
    private String fontName = null;
    private int fontSize = -1;
    private int fontStyle = -1;
    private int pointType = -1;
    private int pointSize = -1;

    /**
     * Reads header lines until the first DATA= line, leaving the reader there; if the text ends
     * first the reader is closed and set to null, so readNextStandaloneSource then returns false.
     */
    public void initStandaloneParams(String std) {
        reader = new BufferedReader(new StringReader(std));
        String ud;
        while (true) {
            try {
                ud = reader.readLine();
                if (ud == null) {
                    reader.close();
                    reader = null;
                    break;
                }
            } catch (IOException e) {
                ((Throwable) e).printStackTrace();
                return;
            }
            // Keys are matched in uppercase while values come from the trimmed original line, so
            // their case is kept, e.g. "Maps=Dir" sets mapPath to "Dir". A value that is not a
            // number makes parseInt or parseDouble throw out of this method.
            ud = ud.trim();
            String u = ud.toUpperCase();
            if (u.length() == 0) {
            } else if (u.startsWith("BANK=")) {
                bankPath = ud.substring(5);
            } else if (u.startsWith("MAPS=")) {
                mapPath = ud.substring(5);
            } else if (u.startsWith("UNIT=")) {
                modelScale = Double.parseDouble(ud.substring(5));
            } else if (u.startsWith("MODELSCALE=")) {
                modelScale = Double.parseDouble(ud.substring(11));
            } else if (u.startsWith("JOIN=")) {
                join = Integer.parseInt(ud.substring(5));
            } else if (u.startsWith("FONTNAME=")) {
                fontName = ud.substring(9);
            } else if (u.startsWith("FONTSIZE=")) {
                fontSize = Integer.parseInt(ud.substring(9));
            } else if (u.startsWith("FONTSTYLE=")) {
                // The whole uppercased line is searched, so "FontStyle=bold italic" gives BOLD |
                // ITALIC, and any other value gives PLAIN.
                fontStyle = Font.PLAIN;
                if (u.contains("BOLD"))
                    fontStyle |= Font.BOLD;
                if (u.contains("ITALIC"))
                    fontStyle |= Font.ITALIC;
            } else if (u.startsWith("POINTTYPE=")) {
                pointType = Integer.parseInt(ud.substring(10));
            } else if (u.startsWith("POINTSIZE=")) {
                pointSize = Integer.parseInt(ud.substring(10));
            } else if (u.startsWith("DATA=")) {
                break;
            } else {
                // A line without '=' is reported on standard output and otherwise ignored.
                int pos = u.indexOf('=');
                if (pos == -1) {
                    System.out.println("file format error: " + ud);
                } else {
                    if (parameters == null)
                        parameters = new HashMapString<String>();
                    parameters.put(u.substring(0, pos), u.substring(pos + 1));
                }
            }
        }
        // When GraphJoin is one of its three values it overrides the JOIN= header; otherwise the
        // header value stays.
        Object js = getStyle(Style.GraphJoin);
        if (Style.GraphJoinList.Alone.equals(js))
            join = 0;
        else if (Style.GraphJoinList.Together.equals(js))
            join = 1;
        else if (Style.GraphJoinList.TogetherLine.equals(js))
            join = 2;
    }

    /**
     * Replaces groupLayers with the next data block and returns true only if that block had at
     * least one layer line; once the reader is used up it returns false.
     */
    public boolean readNextStandaloneSource() {
        groupLayers.clear();
        String ud;
        while (reader != null) {
            try {
                ud = reader.readLine();
                if (ud == null) {
                    reader.close();
                    reader = null;
                    break;
                }
            } catch (IOException e) {
                ((Throwable) e).printStackTrace();
                return false;
            }
            if (ud.trim().length() == 0) {
            } else if (ud.toUpperCase().startsWith("DATA=")) {
                // With join 0 a DATA= line ends the block; with join 1 or 2 it is skipped, so
                // every block is read into one.
                if (join == 0) {
                    break;
                }
            } else if (ud.toUpperCase().startsWith("CADNUM")) {
                // A CADNUM line's default name is stored under the key "CADNUM".
                ObjectDescr od = parseStrings(ud);
                semantic.put("CADNUM", od.getDefName());
            } else if (ud.toUpperCase().startsWith("TEXT")) {
                // A TEXT line's default name is stored under its uppercased layer name.
                ObjectDescr od = parseStrings(ud);
                semantic.put(od.layerName.toUpperCase(), od.getDefName());
            } else {
                // Any other line is group,layer,graphId,names; its pair goes into the group's map,
                // which is created the first time the group is seen.
                ObjectDescr od = parseStrings(ud);
                {
                    Map<String, List<GPair>> mp = groupLayers.get(od.groupName.toUpperCase());
                    if (mp == null) {
                        mp = new LinkedHashMap<String, List<GPair>>();
                        groupLayers.put(od.groupName.toUpperCase(), mp);
                    }
                    List<GPair> lst = mp.get(od.layerName);
                    if (lst == null) {
                        lst = new ArrayList<GPair>();
                        mp.put(od.layerName, lst);
                    }
                    lst.add(new GPair(od.graphId, od.getDefName()));
                    // Name values of OBJECT-group lines are also merged into semantic.
                    if (od.groupName.equalsIgnoreCase(RGPParams.GOSet.LayerDataType.Object.name())) {
                        semantic.putAll(od.names);
                    }
                }

            }
        }
        return !groupLayers.isEmpty();
    }

    /**
     * Needs a '!' in tableId. Example: "OBJECT!Parcels" with modelScale 1000 and bankPath "b"
     * gives dataType Object, layerName "Parcels" and tableId "Parcels;1.0;b".
     */
    private void translateStandaloneSource(RGPParams.GOSet goset) {
        String grp = goset.tableId.substring(0, goset.tableId.indexOf('!')).toUpperCase();
        if (grp.equalsIgnoreCase(RGPParams.GOSet.LayerDataType.Object.name()))
            goset.dataType = RGPParams.GOSet.LayerDataType.Object;
        else if (grp.equalsIgnoreCase(RGPParams.GOSet.LayerDataType.Frame.name()))
            goset.dataType = RGPParams.GOSet.LayerDataType.Frame;
        else if (grp.equalsIgnoreCase(RGPParams.GOSet.LayerDataType.Marker.name()))
            goset.dataType = RGPParams.GOSet.LayerDataType.Marker;
        else
            goset.dataType = RGPParams.GOSet.LayerDataType.Filter;
        Map<String, List<GPair>> mp = groupLayers.get(grp);
        goset.tableId = goset.tableId.substring(goset.tableId.indexOf('!') + 1);
        if (mp != null) {
            List<GPair> lst = mp.get(goset.tableId);
            if (lst != null) {
                // toArray copies references, so the description rewrite below also changes the
                // pairs held in groupLayers.
                goset.objects = lst.toArray(new GPair[lst.size()]);
                if (goset.replaceObjectName != null) {
                    for (GPair o : goset.objects)
                        o.description = goset.replaceObjectName;
                    goset.replaceObjectName = null;
                }
            }
        }
        goset.metaSource = null;
        goset.layerName = goset.tableId;
        goset.tableId = goset.tableId + ';' + getModelScale() * 0.001 + ';' + bankPath;
        goset.getSettings(false).getImageSettings(true).setImageFilePath(mapPath);
    }
    private BufferedReader reader;

    /**
     * Splits group, layer, graphId and names at the first three commas; with fewer fields it
     * returns early with a warning and keeps the default names map. Example:
     * OBJECT,Parcels,12,Name="Lot \"A\"" Area="5" gives the names Name = Lot "A" and Area = 5.
     */
    private ObjectDescr parseStrings(String str) {
        Logger log = Log.getLogger();
        log.log(Level.FINER, "ENTRY str=" + str);
        ObjectDescr descr = new ObjectDescr();
        int pos = str.indexOf(',');
        if (pos == -1) {
            descr.groupName = str;
            log.log(Level.WARNING, "RETURN strs[0]=str, comma not found");
            return descr;
        }
        descr.groupName = str.substring(0, pos);
        str = str.substring(pos + 1);
        pos = str.indexOf(',');
        if (pos == -1) {
            descr.layerName = str;
            log.log(Level.WARNING, "RETURN strs[1]=str, comma not found");
            return descr;
        }
        descr.layerName = str.substring(0, pos);
        str = str.substring(pos + 1);
        pos = str.indexOf(',');
        if (pos == -1) {
            descr.graphId = Integer.parseInt(str);
            log.log(Level.WARNING, "RETURN strs[2]=str, comma not found");
            return descr;
        }
        descr.graphId = Integer.parseInt(str.substring(0, pos));
        str = str.substring(pos + 1);
        descr.names = new HashMapString<String>();
        // An empty name part gives the default name ""; a part starting with a quote loses its
        // first and last characters and has \" turned into ".
        if (str.length() == 0)
            descr.setDefName("");
        else if (str.charAt(0) == '\"')
            descr.setDefName(str.substring(1, str.length() - 1).
                    replaceAll("\\\\\"", "\""));
        else {
            // Each key="value" pair is read by the regex, whose value may hold \" or \\ escapes;
            // only \" is unescaped.
            Matcher m = Pattern.compile("(\\w+)=\"(((\\\\\")|(\\\\\\\\)|[^\"])*)\"\\s*").matcher(str);
            while (m.find())
                descr.names.put(m.group(1), m.group(2).replaceAll("\\\\\"", "\""));
        }
        log.log(Level.FINER, "RETURN ok");
        return descr;
    }

    /**
     * One parsed data line; names holds the quoted name values keyed by their names.
     */
    private static class ObjectDescr { // object short describe
        // groupName must be not null
        private String groupName;
        private String layerName;
        private int graphId;
        private Map<String, String> names = new HashMap<String, String>(4);
        private final static String NAME = "Name";

        /**
         * Returns the "Name" entry, otherwise whichever entry the map's iterator gives first,
         * otherwise null when names is empty.
         */
        private String getDefName() {
            String s = names.get(NAME);
            if (s == null && names.size() > 0)
                s = names.entrySet().iterator().next().getValue();
            return s;
        }

        private void setDefName(String n) {
            names.put(NAME, n);
        }
    }

    /**
     * Makes sure text settings exist, falls back to Serif plain 10 when no font is set, then
     * applies the header overrides in the order name, size, style, followed by point size and
     * point type.
     */
    private void setObjectSettings(ObjectSettings os) {
        if (os.getTextSettings(true) == null)
            os.setTextSettings(new TextSettings());
        Font f = os.getTextSettings(true).getTextFont(true);
        if (f == null)
            f = new Font("Serif", Font.PLAIN, 10);
        if (fontName != null)
            f = FontManager.deriveFontByName(f, fontName);
        if (fontSize >= 0)
            f = FontManager.deriveFontBySize(f, fontSize);
        if (fontStyle >= 0)
            f = FontManager.deriveFontByStyle(f, fontStyle);
        os.getTextSettings(true).setTextFont(f);
        if (pointSize >= 0)
            os.setCoordSize(new Double(pointSize));
        if (pointType >= 0)
            os.setCoordType(new Integer(pointType));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy gets no print cache and no view, so it never shares them with this model.
        GraphicPaneModel clon = (GraphicPaneModel) super.clone();
        clon.clon = null;
        clon.view = null;
        try {
            RGPParams xml = null;
            // While editing, the view is told about the copy and its current parameters are used
            // instead of the stored XML source.
            if (getView() != null) {
                getView().onCopy();
                xml = getView().getRGPParams();
            } else
                xml = getSourceFromXml();
            if (xml != null)
                clon.setSourceFromXml((RGPParams) xml.clone());
            clon.mode = mode;
            return clon;
        } catch (CloneNotSupportedException e) {
            ((Throwable) e).printStackTrace();
            // If copying the source fails, the clone is still returned but with no source.
            clon.setSourceFromXml(null);
            return clon;
        }
    }

    /**
     * Returns null when no view is attached, as cutFromView does.
     */
    public ReportSelection copyFromView() {
        if (view != null)
            return (ReportSelection) view.copy();
        return null;
    }

    public ReportSelection cutFromView() {
        if (view != null)
            return (ReportSelection) view.cut();
        return null;
    }

    @Override
    public boolean pasteFromClipboard(Transferable clip) throws UnsupportedFlavorException, IOException {
    	// Outside edit mode the superclass handles the paste; in edit mode the view does, and
    	// without a view nothing is pasted.
    	if (!isEditMode())
            return super.pasteFromClipboard(clip);
        if (view != null)
            return view.paste(clip);
        return false;
    }

    @Override
    public boolean undo(UndoOp op) {
        // An operation the superclass does not handle is taken as belonging to the graphic view,
        // so edit mode is switched on before it is handed over, as in redo.
        if (super.undo(op))
            return true;
        setEditMode(true);
        view.undo(op);
        return true;
    }

    @Override
    public boolean redo(UndoOp op) {
        if (super.redo(op))
            return true;
        setEditMode(true);
        view.redo(op);
        return true;
    }

    static {
        // The 13 entries match the capacity given to gpds.
        gpds.add(new Element.DialogStyle(Style.Name, false, true, true, false));
        gpds.add(new Element.DialogStyle(Style.Visible, false, true, true, false));
        gpds.add(new Element.DialogStyle(Style.Printable, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.BorderColor, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.BorderWidth, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.CoordinateX, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.CoordinateY, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.Width, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.Height, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.PaneLayer, false, false, true, true));
        gpds.add(new Element.DialogStyle(Style.PaneFixedBound,
                false,
                false,
                true,
                true));
        gpds.add(new Element.DialogStyle(Style.GraphCreateCoords,
                false,
                true,
                true,
                false));
        gpds.add(new Element.DialogStyle(Style.OnFormat, false, true, true, false));

        // The 7 entries match the capacity given here.
        xmls = new HashMap<String, Style>(7);
        xmls.put(Style.Visible.getXmlName(), Style.Visible);
        xmls.put(Style.Printable.getXmlName(), Style.Printable);
        xmls.put(Style.BorderColor.getXmlName(), Style.BorderColor);
        xmls.put(Style.PaneFixedBound.getXmlName(), Style.PaneFixedBound);
        xmls.put(Style.PaneLayer.getXmlName(), Style.PaneLayer);
        xmls.put(Style.GraphCreateCoords.getXmlName(),
                Style.GraphCreateCoords);
        xmls.put(Style.OnFormat.getXmlName(), Style.OnFormat);

        // Registers "PNG" as the native clipboard name for pngFlavor, which
        // copyGraphicForClipboard uses for its image data.
        FlavorMap flavorMap = SystemFlavorMap.getDefaultFlavorMap();
        ((SystemFlavorMap) flavorMap).addUnencodedNativeForFlavor(ReportSelection.pngFlavor,
                "PNG");
    }
}
