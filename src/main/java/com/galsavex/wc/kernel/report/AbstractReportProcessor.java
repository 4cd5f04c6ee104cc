/*
 * Prepares a report for printing and hands it to a client one piece at a time. init must run
 * first, because every later step reads or writes the parameter map it stores. prepareResult then
 * fills in missing layer and fact-description parameters and parses the report XML. It sets up a
 * BeanShell interpreter with the report's variables and functions, loads the rows and sorts them
 * by group keys, and queues one SectionInfo per section to print. The client calls getNextSection
 * until it returns null, and getPageHeaders for the page header and footer; both render through
 * that interpreter.
 */
package com.galsavex.wc.kernel.report;

import bsh.EvalError;
import bsh.Interpreter;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.procedure.context.ProcessContext;
import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.OptionsInterface;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.PrintPageFormat;
import com.galsavex.wc.report.element.SectionModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.util.BshUtil;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractReportProcessor implements ReportSourceInterface
{
    /**
     * Empty column-name and column-type arrays, used to build data sets that have no columns.
     */
    private static final String[] STRINGS = new String[0];
    private static final int[] INTS = new int[0];

    protected int reportId;
    protected int modelId;
    protected int bankId;
    /**
     * The same map the caller passed to init, not a copy. prepareResult and changeReportXml add
     * entries to it, so the caller sees those changes.
     */
    private Map<String, Object> queryParams;
    /**
     * Rebuilt by each prepareResult call. getNextSection and getPageHeaders render their clones
     * through it, and getFunctions returns it.
     */
    private Interpreter ip;
    /**
     * Sections in print order. It is set to null once the last one is taken, so a null queue means
     * nothing is left, or prepareResult has not run yet.
     */
    private Queue<SectionInfo> sections;
    private SectionModel pageHeader;
    private SectionModel pageFooter;

    protected Map<String, Object> getQueryParams()
    {
        return queryParams;
    }

    /**
     * Uses the data set passed as "emptyData" when there is one. Otherwise it returns a data set
     * with no columns and exactly one empty row, so a report without a source function still has
     * factsSize 1 and prints its detail once.
     */
    protected InMemoryDataSet getMainFacts(ReportModel model) throws ReportException
    {
        InMemoryDataSet result = (InMemoryDataSet) getQueryParams().get("emptyData");
        if (result == null) {
            result = new InMemoryDataSet(STRINGS, INTS);
            result.addRow(new ArrayList<>(0));
        }
        return result;
    }

    @Nullable
    protected abstract SessionInstanceInterface getSessionInstance();

    protected abstract ProcessContext getCtx() throws ReportException;

    @NotNull
    protected abstract OptionsInterface getOptions();

    @Nullable
    protected abstract MetaModelClientManager getMetaModelManager() throws ReportException;

    /**
     * Keys that are absent keep the current ids. A value that is not an Integer fails the cast and
     * is reported as UNHANDLED_EXCEPTION.
     */
    public void init(Map<String, Object> params) throws ReportException
    {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY params=" + params);
        try {
            queryParams = params;
            Integer id = (Integer) params.get("reportId");
            if (id != null)
                reportId = id;
            id = (Integer) params.get("bankId");
            if (id != null)
                bankId = id;
            id = (Integer) params.get("modelId");
            if (id != null)
                modelId = id;
            logger.log(Level.FINER, "RETURN");
        } catch (Exception e) {
            ReportException re = new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            logger.log(Level.SEVERE, re.getMessage(), e);
            throw re;
        }
    }

    @Nullable
    public ProcessId getProcessId() throws ReportException
    {
        // Null when there is no context. Failures while reading the id from the context are
        // wrapped as UNHANDLED_EXCEPTION.
        ProcessId id = null;
        ProcessContext ctx = getCtx();
        if (ctx != null) {
            try {
                id = ctx.getProcessId();
            } catch (Exception e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        }
        return id;
    }

    /**
     * The client's form of prepareResult: the params join the query parameters, and the result
     * comes in the order the report client reads it (name, page format, section count, page
     * header and footer, their visibility, report header and footer, first page number, page
     * count, common graphic source).
     */
    public Object[] prepareResult(Map<String, Object> params, Interpreter mainInterpreter) throws ReportException
    {
        if (params != null)
            getQueryParams().putAll(params);
        InitResult r = prepareResult(mainInterpreter);
        return new Object[]{r.reportName, new PrintPageFormat(r.pageFormat), r.sectionCount, r.hasPageHeader,
                r.hasPageFooter, r.pageHeaderVisibility, r.pageFooterVisibility, r.hasReportHeader, r.hasReportFooter,
                r.firstPageNumber, r.pageCount, r.commonGraphSource};
    }

    /**
     * The id the report's messages to the client carry, null without a process.
     */
    public String getUid() throws ReportException
    {
        ProcessId id = getProcessId();
        return id == null ? null : String.valueOf(id);
    }

    /**
     * A template of the user's replaces the stored one.
     */
    public void changeReportXml(String reportXml) throws ReportException
    {
        getQueryParams().put(USER_TEMPLATE, reportXml);
    }

    /**
     * The steps run in a fixed order. Parameters are completed first, then the model is parsed,
     * the interpreter is built, rows are loaded and sorted, and sections are queued. onFormat runs
     * only after the full row interval has been pushed. A ReportException passes through
     * unchanged, and anything else is logged and wrapped as UNHANDLED_EXCEPTION.
     */
    public InitResult prepareResult(Interpreter superFuncs) throws ReportException
    {
        Logger logger = Log.getLogger(this);
        try {
            logger.log(Level.FINER, "ENTRY superFuncs=" + superFuncs);
            // Layer and fact-description lookups are skipped entirely when "emptyData" is
            // supplied. A given factDscrId must be an Integer; a layer is looked up only for
            // values above zero, and a layerId that is already present is never replaced.
            if (!getQueryParams().containsKey("emptyData")) {
                if (getQueryParams().containsKey("factDscrId")) {
                    if (!getQueryParams().containsKey("layerId")) {
                        // Если нет слоя, но есть тип записей, то попробовать получить слой
                        Object factDscrId = getQueryParams().get("factDscrId");
                        if ((Integer) factDscrId > 0) {
                            FactDscrValue factDscr = FactDscrValue.getFactDscr(factDscrId, getMetaModelManager());
                            if (factDscr != null) {
                                LayerValue lv = factDscr.getLayer();
                                if (lv != null) {
                                    getQueryParams().put("layerId", lv.getObjectId());
                                }
                            }
                        }
                    }
                } else {
                    // Иначе берем первый попавшийся тип записей
                    LayerValue lv = LayerValue.getLayer(getQueryParams().get("layerId"), getMetaModelManager());
                    if (lv != null) {
                        List factDscrs = lv.getFactDscrs(modelId);
                        if (!factDscrs.isEmpty()) {
                            FactDscrValue fd = (FactDscrValue) factDscrs.get(0);
                            getQueryParams().put("factDscrId", fd.getObjectId());
                            final Object graphIdAttrId = fd.getGraphIdAttrId();
                            if (graphIdAttrId != null) { // Это тип записи сводного РД выбираем только для заданного набора графовых объектов
                                @SuppressWarnings("unchecked")
                                List<Object> graphIds = (List<Object>) getQueryParams().get("graphIds");
                                AddSqlValue ase = new AddSqlValue();
                                // More than one graph id gives an IN condition, and exactly one
                                // gives an equality test on that id.
                                if (graphIds.size() > 1)
                                    ase.setWherePart(new WherePartIn(graphIdAttrId,
                                                                         (List) getQueryParams().get("graphIds")));
                                else
                                    ase.setWherePart(new WherePartCondition(graphIdAttrId, WherePartTypes.EQUAL,
                                                                            graphIds.get(0)));
                                getQueryParams().put("addSql", ase);
                            }
                        }
                    }
                }
            }
            // The name read from the XML is replaced by getReportName, so that name is the one
            // reported back in InitResult.
            ReportModel model = new XMLParser().readDocument(getReportXml());
            logger.log(Level.FINEST, "Report model: " + model);
            model.setName(getReportName());

            @SuppressWarnings("unchecked")
            Map<String, Object> params = getQueryParams();

            // The shared functions script runs before elementManager, rs, the ids and the
            // parameters are set on the interpreter.
            ip = new Interpreter();
            final ProcessContext ctx = getCtx();
            if (ctx != null)
                ip.set("ctx", ctx);
            BshUtil.initInterpreter(ip);
            // Standard functions
            ip.eval(new InputStreamReader(getClass()
                                                  .getResourceAsStream("/com/galsavex/wc/report/functions/CommonFunctions.bsh")));
            // Superior layers functions
            if (superFuncs != null) {
                // Only the outer interpreter's value named "global" is passed in, under the name
                // superFuncs.
                ip.set("superFuncs", superFuncs.get("global"));
            }
            // Now Functions of Model
            ip.set("elementManager", model.getElementManager());
            ip.set("rs", this);
            ip.set("modelId", modelId);
            ip.set("bankId", bankId);
            if (params.containsKey("factDscrId"))
                ip.set("factDscrId", params.get("factDscrId"));
            if (params.containsKey("layerId"))
                ip.set("layerId", params.get("layerId"));
            if (params.containsKey("initialBound"))
                ip.set("initialBound", params.get("initialBound"));
            // funcParams is the parameter map itself, so scripts can read the parameters and also
            // change them.
            ip.set("funcParams", params);
            ip.set("options", getOptions());
            ip.set("locale", getOptions().getLocale());
            logger.log(Level.FINER, "Functions inited");
            InMemoryDataSet facts;
            // Without a report source function the main facts are used. With one, the function
            // must return at least one row, or NO_DATA is raised.
            if (StringUtil.getNotEmptyString((String) model.getStyle(Style.ReportSourceFunction)) == null) {
                try {
                    facts = getMainFacts(model);
                } catch (ReportException e) {
                    // CANT_READ_DATA is rethrown with the report id and name added for context.
                    if (e.getErrorCode() == ReportErrors.CANT_READ_DATA)
                        throw new ReportException(e.getErrorCode(), "reportId=" + reportId + ", name=" +
                                getReportName(), e);
                    else
                        throw e;
                }
            } else {
                facts = (InMemoryDataSet) model.evalReportSource(ip);
                if (facts != null) {
                    if (facts.getRowCount() == 0)
                        facts = null;
                }
                if (facts == null)
                    throw new ReportException(ReportErrors.NO_DATA);
            }
            // Reached only when getMainFacts returns null, which an override may do. An empty data
            // set then stands in, so factsSize is 0.
            if (facts == null)
                facts = new InMemoryDataSet(STRINGS, INTS);
            int factsSize = facts.getRowCount();
            logger.log(Level.FINEST, "facts.size=" + factsSize);
            ip.set("dataSet", facts);
            Object[][] sortKeys = null;
            // Sort keys exist only when there are rows and groups. The group branch in the loop
            // below runs only in that case, so it never sees a null sortKeys.
            if (factsSize > 0 && model.getGroupCount() > 0) {
                sortKeys = sortFacts(model, facts, ip);
            }
            logger.log(Level.FINEST, "Resultset sorted");
            // Page header and footer always span every row, with position 0.
            if (model.hasPageHeader())
                model.getPageHeader().setFactsInterval(0, factsSize, 0, true);
            if (model.hasPageFooter())
                model.getPageFooter().setFactsInterval(0, factsSize, 0, true);
            sections = new LinkedList<>();
            if (model.hasReportHeader())
                sections.add(new SectionInfo(model.getReportHeader(), 0, factsSize, 0, true));
            if (factsSize == 0) {
                // With no rows, the detail section, if the model has one, is still emitted over an
                // empty interval.
                if (model.hasDetail())
                    sections.add(new SectionInfo(model.getDetail(), 0, 0, 0, true));
            } else {
                // f marks the first section emitted by this loop and is passed on as its
                // unresolveTotally flag. Without groups, each row gets its own detail entry over
                // the whole range. For example, 3 rows give (0,3,0,true), (0,3,1,false) and
                // (0,3,2,false).
                boolean f = true;
                for (int i = 0; i < factsSize; i++) {
                    if (model.getGroupCount() == 0 && model.hasDetail()) {
                        sections.add(new SectionInfo(model.getDetail(), 0, factsSize, i, f));
                    } else if (model.getGroupCount() > 0) {
                        // prepareGroup returns the end of the top-level group that starts at row
                        // i. Subtracting one lets the loop's i++ land on the next group's first
                        // row. For example, keys A,A,B give end 2, so i becomes 1 and then 2.
                        i = prepareGroup(model, 0, sortKeys, i, factsSize, f) - 1;
                    }
                    f = false;
                }
            }
            if (model.hasReportFooter())
                sections.add(new SectionInfo(model.getReportFooter(), 0, factsSize, 0, true));
            pageHeader = model.getPageHeader();
            pageFooter = model.getPageFooter();
            logger.log(Level.FINEST, "Sections prepared");
            // The whole row range, position 0, is pushed in the interpreter so that model.onFormat
            // evaluates against all rows.
            ip.eval("pushFactsInterval(0," + factsSize + ",0);");
            model.onFormat(ip);
            InitResult ret = new InitResult();
            ret.reportName = model.getName();
            ret.pageFormat = model.getPageFormat();
            // sectionCount equals the number of getNextSection calls that return XML before the
            // call that returns null.
            ret.sectionCount = sections.size();
            ret.hasPageHeader = model.hasPageHeader();
            ret.hasPageFooter = model.hasPageFooter();
            ret.pageHeaderVisibility = (Style.PageHeaderVisibilityList) model.getStyle(Style.PageHeaderVisibility);
            ret.pageFooterVisibility = (Style.PageHeaderVisibilityList) model.getStyle(Style.PageFooterVisibility);
            ret.hasReportHeader = model.hasReportHeader();
            ret.hasReportFooter = model.hasReportFooter();
            ret.firstPageNumber = (Integer) model.getStyle(Style.FirstPageNumber);
            ret.pageCount = (Integer) model.getStyle(Style.PageCount);
            ret.commonGraphSource = (Boolean) model.getStyle(Style.GraphSourceCommon);
            logger.log(Level.FINER, "RETURN " + ret);
            return ret;
        } catch (ReportException re) {
            throw re;
        } catch (Exception e) {
            ReportException re = new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            logger.log(Level.SEVERE, re.getMessage(), e);
            throw re;
        }
    }

    /**
     * Finds the run of consecutive rows from `from`, never past `to`, whose key at this level
     * equals the first row's key. It queues the group header over that run, then recurses into the
     * next level for each sub-run, or at the last level queues one detail per row. It then queues
     * the footer and returns the run's end. For example, level-0 keys A,A,B with from 0 and to 3
     * return 2.
     */
    private int prepareGroup(ReportModel model, int level, Object[][] sortKeys, int from, int to,
                             boolean unresolveTotally)
    {
        GroupModel group = model.getGroup(level);
        // A run always holds at least its first row, even when the loop finds no other match.
        int end = from + 1;
        Object key = sortKeys[from][level];
        for (int i = from; i < to; i++) {
            Object k = sortKeys[i][level];
            // Two keys count as the same group when both are null or when they are equal. A null
            // key after a non-null one, or the reverse, ends the run.
            if ((key != null || k != null) && (k == null || !k.equals(key)))
                break;
            end = i + 1;
        }

        if (group.hasGroupHeader())
            sections.add(new SectionInfo(group.getGroupHeader(), from, end, from, unresolveTotally));
        // The first child is unresolved-totally if this group is, or if the group has its own
        // header or footer. After the first child, the flag turns false.
        boolean f = unresolveTotally || group.hasGroupHeader() || group.hasGroupFooter();
        for (int i = from; i < end; i++) {
            if (level != model.getGroupCount() - 1) {
                i = prepareGroup(model, level + 1, sortKeys, i, end, f) - 1;
            } else {
                // Every detail in the run shares the interval [from,end) and differs only in its
                // row position i.
                if (model.hasDetail())
                    sections.add(new SectionInfo(model.getDetail(), from, end, i, f));
            }
            f = false;
        }
        if (group.hasGroupFooter())
            sections.add(new SectionInfo(group.getGroupFooter(), from, end, from, unresolveTotally));
        return end;
    }

    /**
     * Removes elements whose Visible style is FALSE. It walks backwards so that a removal does not
     * shift the indexes still to be visited, and a null section is ignored.
     */
    private void removeInvisible(@Nullable SectionModel m)
    {
        if (m == null)
            return;
        for (int j = m.getElementCount() - 1; j >= 0; j--) {
            if (m.getElement(j).getStyle(Style.Visible).equals(Boolean.FALSE))
                m.removeElement(j);
        }
    }

    /**
     * The next section as the report client reads it: the final section's XML.
     */
    public String getNextSection() throws ReportException
    {
        Logger logger = Log.getLogger(this);
        try {
            logger.log(Level.FINEST, "ENTRY");
            if (sections == null)
                return null;
            SectionInfo si = sections.poll();
            // Dropping the queue after its last entry makes the following call return null.
            if (sections.isEmpty())
                sections = null;
            SectionModel m = si.section;
            // Several entries can share one SectionModel, such as the detail used for every row.
            // The entry's interval is therefore applied just before cloning, and the clone
            // captures that state.
            m.setFactsInterval(si.begin, si.end, si.pos, si.unresolveTotally);
            SectionModel ret = (SectionModel) m.cloneForPrint(ip);
            // An invisible section is still returned, emptied and with height 0, so the client
            // still receives one section for every queued entry.
            if (ret.getStyle(Style.Visible).equals(Boolean.FALSE)) {
                for (int j = ret.getElementCount() - 1; j >= 0; j--) {
                    ret.removeElement(j);
                }
                ret.setHeight(0.0);
            } else
                removeInvisible(ret);
            return new XMLParser().writeFinalSection(ret);
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            ReportException re = new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            logger.log(Level.SEVERE, re.getMessage(), e);
            throw re;
        }
    }

    /**
     * The page header and footer as the report client reads them: the final headers' XML.
     */
    public String getPageHeaders() throws ReportException
    {
        Logger logger = Log.getLogger(this);
        try {
            logger.log(Level.FINEST, "ENTRY");
            SectionModel h = null;
            SectionModel f = null;
            if (pageHeader != null)
                h = (SectionModel) pageHeader.cloneForPrint(ip);
            if (pageFooter != null)
                f = (SectionModel) pageFooter.cloneForPrint(ip);
            removeInvisible(h);
            removeInvisible(f);
            return new XMLParser().writeFinalHeaders(h, f);
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            ReportException re = new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            logger.log(Level.SEVERE, re.getMessage(), e);
            throw re;
        }
    }

    /**
     * Evaluates every group's value expression once per row, with that row pushed as the current
     * position. It then sorts the rows by those keys and writes them back in the new order. The
     * returned keys line up with the reordered rows.
     */
    private Object[][] sortFacts(ReportModel model, InMemoryDataSet facts,
                                 Interpreter ip) throws ReportException
    {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        final int level = model.getGroupCount();
        logger.log(Level.FINEST, "size: " + facts.getRowCount() + ':' + level + "+1");
        // One row per data row, with one column per group plus a last column that holds the row
        // itself.
        Object[][] sortKeys = new Object[facts.getRowCount()][level + 1];
        int i = 0;
        while (facts.next()) {
            try {
                ip.eval("pushFactsInterval(0," + facts.getRowCount() + ',' + i + ");");
            } catch (EvalError e) {
                ReportException re = new ReportException(ReportErrors.METHOD_CANT_INVOKE, "pushFactsInterval(int,int,int)", e);
                logger.log(Level.SEVERE, re.getMessage(), re);
                throw re;
            }
            try {
                for (int j = 0; j < level; j++) {
                    sortKeys[i][j] = ip.eval(model.getGroup(j).getGroupValue());
                }
            } catch (EvalError e) {
                ReportException re = new ReportException(ReportErrors.METHOD_CANT_INVOKE, e);
                logger.log(Level.SEVERE, re.getMessage(), re);
                throw re;
            } finally {
                try {
                    ip.eval("popFactsInterval();");
                } catch (EvalError e) {
                    ReportException re = new ReportException(ReportErrors.METHOD_CANT_INVOKE, "popFactsInterval()", e);
                    logger.log(Level.SEVERE, re.getMessage(), re);
                }
            }
            sortKeys[i++][level] = facts.getRow();
        }
        final int[] sorders = new int[level];
        for (int j = 0; j < sorders.length; j++)
            sorders[j] = model.getGroup(j).isOrderAsc() ? +1 : -1;
        Arrays.sort(sortKeys, new Comparator()
        {
            @Override
            public int compare(Object o1, Object o2)
            {
                Object[] r1 = (Object[]) o1;
                Object[] r2 = (Object[]) o2;
                for (int j = 0; j < level; j++) {
                    // In ascending order a null key sorts before any non-null key. Strings are
                    // compared ignoring case, other Comparable values use their own order, and
                    // keys that are neither count as equal at that level. For example, ascending
                    // "A" comes before "b", and descending order flips that.
                    if (r1[j] == null)
                        if (r2[j] != null)
                            return -1 * sorders[j];
                        else
                            continue;
                    if (r1[j] instanceof String) {
                        if (r2[j] == null)
                            return sorders[j];
                        int comp = ((String) r1[j]).compareToIgnoreCase((String) r2[j]);
                        if (comp != 0)
                            return comp * sorders[j];
                        else
                            continue;
                    }
                    if (r1[j] instanceof Comparable) {
                        if (r2[j] == null)
                            return sorders[j];
                        int comp = ((Comparable<Object>) r1[j]).compareTo(r2[j]);
                        if (comp != 0)
                            return comp * sorders[j];
                    }
                }
                return 0;
            }
        });
        // Arrays.sort on objects is stable, so rows with equal keys keep their original order as
        // they are written back.
        for (i = 0; i < facts.getRowCount(); i++)
            facts.setRow(i, (List) sortKeys[i][level]);
        logger.log(Level.FINER, "RETURN");
        return sortKeys;
    }

    /**
     * Available only after prepareResult has created the interpreter. Before that, FUNCTIONS_WAS_NOT_INITED is
     * raised.
     */
    public Interpreter getFunctions() throws ReportException
    {
        Logger logger = Log.getLogger(this);
        logger.log(Level.FINER, "ENTRY");
        if (ip == null) {
            ReportException re = new ReportException(ReportErrors.FUNCTIONS_WAS_NOT_INITED);
            logger.log(Level.SEVERE, re.getMessage());
            throw re;
        }
        logger.log(Level.FINER, "RETURN " + ip);
        return ip;
    }

    /**
     * One queued print step: a section model, its row interval [begin,end), the current row pos,
     * and the unresolveTotally flag. getNextSection passes all of these to setFactsInterval.
     */
    protected static class SectionInfo
    {
        private SectionModel section;
        private int begin;
        private int end;
        private int pos;
        private boolean unresolveTotally;

        public SectionInfo(SectionModel section, int begin, int end, int pos, boolean unresolveTotally)
        {
            this.section = section;
            this.begin = begin;
            this.end = end;
            this.pos = pos;
            this.unresolveTotally = unresolveTotally;
        }
    }
}
