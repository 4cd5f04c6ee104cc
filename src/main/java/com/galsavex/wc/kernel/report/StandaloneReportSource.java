/*
 * Runs the report processor without a server. The session, process context and metamodel manager
 * are all null, and options and user properties are stored in the per-user Preferences node
 * PROP_NODE. init supplies one empty row as data unless the caller passes EMPTY_DATA. The report
 * text comes only from the USER_TEMPLATE query parameter, so getReportXml and getReportName fail
 * while no template is there. closing clears the query parameters, which drops the template.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.procedure.context.ProcessContext;
import com.galsavex.wc.report.element.OptionsInterface;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.prefs.Preferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Report source of the report designer's standalone modes, without a server session: the report
 * is the template handed in (usTem), its data the one empty row of a report without a
 * metamodel, and the user properties are kept in this machine's user preferences, beside the
 * designer's window settings. The designer loads it by name and releases it through closing().
 */
public class StandaloneReportSource extends AbstractReportProcessor {
    /**
     * Preferences path under the user root; every property read or written here, the options
     * included, shares this one node.
     */
    private static final String PROP_NODE = "/com/galsavex/wc/report";

    /**
     * Options are routed to the user properties, so an option set through the report engine
     * persists like any other user property; the locale comes from the language property, with ru
     * as default.
     */
    private final OptionsInterface options = new OptionsInterface() {
        public Locale getLocale() {
            return new Locale(getUserProperty("language", "ru"));
        }

        public String getOption(String key, String defValue) {
            return getUserProperty(key, defValue);
        }

        public void setOption(String key, String value) {
            setUserProperty(key, value);
        }
    };

    public StandaloneReportSource() {
    }

    /**
     * Without a metamodel no facts can be read: unless the caller brings its own data, the report
     * is formed over one empty row.
     */
    @Override
    public void init(Map<String, Object> params) throws ReportException {
        // Copied so the caller's map is not changed when the empty row is added; a null params map
        // fails here with NullPointerException.
        Map<String, Object> own = new HashMap<String, Object>(params);
        if (!own.containsKey(EMPTY_DATA)) {
            // Zero column names and types, then one row with no values, so the data has exactly
            // one row.
            InMemoryDataSet oneRow = new InMemoryDataSet(new String[0], new int[0]);
            oneRow.addRow(new ArrayList<Object>(0));
            own.put(EMPTY_DATA, oneRow);
        }
        super.init(own);
    }

    /**
     * Releases what the source keeps: the template, the prepared sections.
     */
    public void closing() {
        // After this getReportXml throws until a template is put back.
        getQueryParams().clear();
    }

    @Override
    @Nullable
    protected SessionInstanceInterface getSessionInstance() {
        return null;
    }

    @Override
    @Nullable
    protected ProcessContext getCtx() {
        return null;
    }

    @Override
    @NotNull
    protected OptionsInterface getOptions() {
        return options;
    }

    @Override
    @Nullable
    protected MetaModelClientManager getMetaModelManager() {
        return null;
    }

    public String getReportXml() throws ReportException {
        String xml = (String) getQueryParams().get(USER_TEMPLATE);
        // A missing template is reported as a metamodel object not found, naming the USER_TEMPLATE
        // key.
        if (xml == null) {
            throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, USER_TEMPLATE);
        }
        return xml;
    }

    /** The name the template gives the report. */
    public String getReportName() throws ReportException {
        // Parses the whole template again on each call.
        return new XMLParser().readDocument(getReportXml()).getName();
    }

    /** Only the template's own report is known here. */
    public String getReportName(int reportId) throws ReportException {
        return getReportName();
    }

    /** Subreports are stored reports of a metamodel, which a standalone source has not. */
    public ReportSourceInterface cloneForSubReport(int subReportId) throws ReportException {
        throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "subReportId=" + subReportId);
    }

    public String getUserProperty(String name, String defaultValue) {
        // An unset key gives defaultValue.
        return Preferences.userRoot().node(PROP_NODE).get(name, defaultValue);
    }

    public void setUserProperty(String name, String value) {
        // A null value means removal, because Preferences.put refuses null.
        if (value == null) {
            Preferences.userRoot().node(PROP_NODE).remove(name);
        } else {
            Preferences.userRoot().node(PROP_NODE).put(name, value);
        }
    }

    /** Without a bank every parameter has its default. */
    public String oxBnk(BankParamConstant param) {
        return param.getDefaultValue();
    }
}
