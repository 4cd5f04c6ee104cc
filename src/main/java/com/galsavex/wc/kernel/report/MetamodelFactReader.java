/*
 * Builds report queries by loading stored SQL from the metamodel, parsing it into a query tree,
 * and ANDing extra WHERE conditions onto it. The conditions restrict the query to the current fact
 * filter, to values passed down from a parent report, or to the rows of another stored query.
 * prepareSqlTypeSql either takes the subreport path or hands off to prepareSqlLinkWithFactDscr.
 * That method and prepareSqlLinkWithSql load their queries through getSqlSelect. When the target
 * table is missing from FROM, they fall back to getFkField to find a column that references it.
 * Conditions are added to the parsed query in place, and lower-layer checked exceptions are
 * wrapped in ReportException with an error code.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.filtermodel.AddSqlProcessor;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartObject;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.procedure.context.common.AbstractDataContext;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.elements.conditional.SQLConditionalIn;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.wcexception.WCException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.CreateException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MetamodelFactReader {
    /**
     * Returns the fact description's query, or the user's named query when the filter carries a
     * user SQL name. The context filter and any alternative filter are applied only when the
     * object is for a record. Null is returned in two cases: when the fact description id is not
     * positive, and when parsing fails.
     */
    public static SQLQuery prepareSqlTypeFrm(@NotNull ProcedureContext ctx, @NotNull Object objectId)
            throws ReportException {
        Object factDscrId;
        try {
            factDscrId = ctx.getFactDscrId();
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        // The cast requires the id to be an Integer. A value of 0 or below means there is no fact
        // description, and the method returns null instead of throwing.
        if (((Integer) factDscrId).intValue() <= 0) {
            return null;
        }
        boolean isForRecord;
        try {
            isForRecord = AbstractDataContext.isForRecord(ctx.getMmm(), objectId, factDscrId);
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, ctx.getMmm());
        if (fd == null) {
            throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "FactDscr " + factDscrId);
        }
        String sqlPredefinedName;
        try {
            sqlPredefinedName = ctx.getFilter().getUserSqlName();
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        String sqlText;
        // A named user query is looked up by fact description, current user and name together, so
        // a name saved by another user gives META_MODEL_OBJECT_NOT_FOUND.
        if (sqlPredefinedName == null) {
            SQLValue sqlValue = fd.getSQL();
            if (sqlValue == null) {
                throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "SQL for FactDscr " + factDscrId);
            }
            sqlText = sqlValue.getQuery();
        } else {
            UserSqlValue us = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(
                    factDscrId, ctx.getSessionInstance().getUserId(), sqlPredefinedName, ctx.getMmm());
            if (us == null) {
                throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "UserSql " + sqlPredefinedName);
            }
            sqlText = us.getQuery();
        }
        SQLQuery q;
        try {
            // Only the first query in the parsed list is used; any further queries in the text are
            // ignored.
            q = ctx.getDbmsClient().parseXml(sqlText).sqlQueryList.get(0);
        } catch (Exception parseEx) {
            // A parse error is not propagated: the stack trace is printed and null is returned,
            // the same as for a non-positive id.
            parseEx.printStackTrace();
            return null;
        }
        // When the object is not for a record, q is returned exactly as parsed, with no filter
        // conditions.
        if (isForRecord) {
            // AddSqlProcessor applies the context filter to q in place. The fact description's
            // alternative filter, if there is one, is then ANDed on top of that.
            try {
                (new AddSqlProcessor(ctx.getSessionInstance(), ctx.getBankId())).process(q, ctx.getFilter());
                SQLElement alternativeFilter = StandardQueryGenerator.getAlternativeFilter(ctx.getSessionInstance().getModel(), fd);
                if (alternativeFilter != null) {
                    ExtraFunc.addWhere(q, SQLOperator.AND, alternativeFilter);
                }
            } catch (Exception e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        }
        return q;
    }

    /**
     * When both linkChild and resolved are given, builds a subreport query keyed by values from
     * the parent. Otherwise it links the procedure SQL to the fact filter. The filter is read
     * before branching, so a context without a filter fails with UNSUPPORTED_OPERATION even on the subreport
     * path.
     */
    @NotNull
    public static SQLQuery prepareSqlTypeSql(@NotNull ProcedureContext ctx, @NotNull Object objectId, @Nullable List<String> linkChild,
                                             @Nullable List<Object> resolved) throws ReportException {
        Log.getLogger(MetamodelFactReader.class).log(Level.FINER, "ENTRY linkChild=" + linkChild + ", resolved=" + resolved);

        Object factDscrId;
        try {
            factDscrId = ctx.getFactDscrId();
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        boolean isForRecord;
        try {
            isForRecord = AbstractDataContext.isForRecord(ctx.getMmm(), objectId, factDscrId);
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        Object sqlId;
        try {
            sqlId = ctx.getProcedureSqlId();
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        AddSqlValue filter;
        try {
            filter = ctx.getFilter();
        } catch (ProcedureException e) {
            throw new ReportException(ReportErrors.UNSUPPORTED_OPERATION, "Conext without fact filter");
        }
        // The subreport path needs both lists. If either is null, the call falls through to
        // linking with the fact description.
        if (linkChild != null && resolved != null) {
            return prepareSqlSubReport(ctx.getMmm(), sqlId, linkChild, resolved);
        }
        return prepareSqlLinkWithFactDscr(ctx.getSessionInstance(), ctx.getBankId(), sqlId, isForRecord, factDscrId, filter);
    }

    /**
     * Parses the stored SQL, then ANDs one condition per linkChild column i, using resolved.get(i)
     * as the value. Arrays and collections become IN lists; any other value becomes an equality.
     * For example, linkChild [A, B] with resolved [5, int[]{1, 2}] gives A = 5 AND B IN (1, 2).
     * resolved must have at least as many entries as linkChild, and each value must be non-null
     * because getClass is called on it.
     */
    @NotNull
    private static SQLQuery prepareSqlSubReport(@NotNull MetaModelClientManager mmm, @NotNull Object sqlId, @NotNull List<String> linkChild,
                                                @NotNull List<Object> resolved) throws ReportException {
        SQLValue sqlValue = SQLValue.getSql(sqlId, mmm);
        if (sqlValue == null) {
            throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "SQL for subreport, sqlid=" + sqlId);
        }
        String parentSqlText = sqlValue.getQuery();
        SQLAbstractSelect select;
        try {
            // This parses the same way as getSqlSelect but with a subreport-specific message. The
            // cast requires the stored text to be a select.
            select = (SQLAbstractSelect) WcDbmsFactory.getInstance().getXmlParser().parseQuery(parentSqlText);
        } catch (WCException e) {
            throw new ReportException(ReportErrors.ERROR_XML_PARSE, e);
        }
        for (int i = 0; i < linkChild.size(); i++) {
            Object value = resolved.get(i);
            SQLElement cond;
            // Array.getLength and Array.get box elements via reflection, so primitive arrays such
            // as int[] work the same as Object[].
            if (value.getClass().isArray()) {
                List<Object> list = new ArrayList<Object>();
                int len = Array.getLength(value);
                for (int ind = 0; ind < len; ind++) {
                    list.add(Array.get(value, ind));
                }
                cond = GenerateNodes.genFieldInConsts(linkChild.get(i), list);
            } else if (value instanceof Collection) {
                //noinspection unchecked
                cond = GenerateNodes.genFieldInConsts(linkChild.get(i), (Collection<Object>) value);
            } else {
                cond = GenerateNodes.genFieldEqualConst(linkChild.get(i), value);
            }
            try {
                ExtraFunc.addWhere(select, SQLOperator.AND, cond);
            } catch (ExtraFuncException e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        }
        return select;
    }

    /**
     * Restricts the report SQL to the records chosen by the fact filter. It leaves the SQL
     * unchanged when the report is not for a record. When the fact table appears in FROM, the
     * restriction goes on alias.pk; otherwise it goes on a foreign-key column found by getFkField.
     * In both branches the general condition is field IN (subquery of fact PKs built from the
     * filter).
     */
    @NotNull
    public static SQLQuery prepareSqlLinkWithFactDscr(@NotNull SessionInstanceInterface sessionInstance, @NotNull Object bankId,
                                                      @NotNull Object sqlId, boolean isForRecord, @NotNull Object factDscrId, @NotNull AddSqlValue additonalSql)
            throws ReportException {
        Logger logger = Log.getLogger(MetamodelFactReader.class);
        SQLElement alternativeFilter = null;

        MetaModelClientManager mmm;
        try {
            mmm = sessionInstance.getMetaModelManager(bankId);
        } catch (CreateException e) {
            throw new ReportException(ReportErrors.CANT_CLOSE_METASOURCE, e);
        }

        SQLAbstractSelect reportSql = getSqlSelect(mmm, sqlId);
        if (!isForRecord) {
            logger.log(Level.FINER, "RETURN unmodified, !isReportForRecord = no filters");
            return reportSql;
        }

        FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, mmm);
        if (fd == null) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, "fd=null");
        }
        TableValue factTable = fd.getTable();
        if (factTable == null) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, "factTable=null");
        }

        String factTableAlias;
        try {
            // The lookup searches only the first select's FROM. A null alias means the fact table
            // is not listed there, which selects the foreign-key branch.
            factTableAlias = ExtraFunc.getTableAliasByTableName(reportSql.getFirstSelect().getFrom(), factTable.getName());
        } catch (ExtraFuncException e1) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e1);
        }

        if (factTableAlias != null) {
            logger.log(Level.FINEST, "Find fact table in report query");
            String factTablePk = factTable.getPkTableField().getName();
            try {
                WherePartObject wherePart = additonalSql.getWherePart();
                // This shortcut applies only when the filter's where part is on the fact's
                // primary-key attribute. In that case an EQUAL becomes alias.pk = value and an
                // IN_LIST becomes alias.pk IN (list), with no subquery. Any other field or
                // operator falls through to the general subquery below.
                if (wherePart != null && fd.getPkFactDscrAttrId().equals(wherePart.getFieldId())) {
                    if (wherePart.getOper() == WherePartTypes.EQUAL) {
                        ExtraFunc.addWhere(reportSql, SQLOperator.AND,
                                GenerateNodes.genFieldEqualConst(factTableAlias, factTablePk, wherePart.getValue()));
                        return reportSql;
                    } else if (wherePart.getOper() == WherePartTypes.IN_LIST) {
                        // The cast requires every IN_LIST where part to be a WherePartIn.
                        ExtraFunc.addWhere(reportSql, SQLOperator.AND,
                                GenerateNodes.genFieldInConsts(factTableAlias, factTablePk, ((WherePartIn) wherePart).getList()));
                        return reportSql;
                    }
                }
            } catch (ExtraFuncException e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }

            SQLSubQuery filterSql = getInnerSQLForFilter(sessionInstance, bankId, fd, additonalSql);
            // The generated subquery selects the fact primary keys that match additonalSql, and
            // the fact table's own PK column is tested against it.
            SQLElement cond = new SQLConditionalIn(false, new SQLField(factTableAlias, factTablePk), filterSql);
            try {
                ExtraFunc.addWhere(reportSql, SQLOperator.AND, cond);
            } catch (ExtraFuncException e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        } else {
            logger.log(Level.FINEST, "There's no fact table in report query");
            // Without the fact table in the report, a column with a foreign key to it is needed.
            // If none is found, CANT_GET_FK_FIELD is thrown.
            SQLField fkTable = getFkField(mmm, reportSql, factTable.getObjectId());
            if (fkTable == null) {
                ReportException reportException = new ReportException(ReportErrors.CANT_GET_FK_FIELD, "fk to filter = null");
                logger.log(Level.SEVERE, reportException.getMessage());
                throw reportException;
            }
            logger.log(Level.FINEST, "FK table field=" + fkTable);
            logger.log(Level.FINEST, "condition-IN(sql)");
            SQLSubQuery filterSql = getInnerSQLForFilter(sessionInstance, bankId, fd, additonalSql);
            SQLElement cond = new SQLConditionalIn(false, fkTable, filterSql);
            try {
                ExtraFunc.addWhere(reportSql, SQLOperator.AND, cond);
            } catch (ExtraFuncException e) {
                throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
            }
        }
        return reportSql;
    }

    /**
     * Returns the query stored under filterSqlId, restricted to rows related to the main table of
     * the query stored under sqlId. The report query's main table is resolved to its metamodel
     * table and primary key. That query is then turned into a select of that PK by
     * modifySelectForPkField. In the filter query, the same table's PK, or else a foreign-key
     * column to it, is then tested IN that PK select. The filter query is returned, not the report
     * query.
     */
    public static SQLQuery prepareSqlLinkWithSql(@NotNull MetaModelClientManager mmm, @NotNull Object filterSqlId, @NotNull Object sqlId)
            throws ReportException {
        SQLAbstractSelect reportSql = getSqlSelect(mmm, sqlId);
        String filterMainTableAlias = null;
        String filterMainTableName = null;
        SQLAbstractSelect filterSql;
        try {
            filterMainTableAlias = ExtraFunc.getMainTableAlias(reportSql.getFirstSelect());
            if (filterMainTableAlias != null) {
                filterMainTableName = ExtraFunc.getTableNameByAlias(reportSql.getFirstSelect().getFrom(), filterMainTableAlias);
            }
        } catch (ExtraFuncException e) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, e);
        }
        // The same error is raised when there is no main table alias and when the alias does not
        // resolve to a table name in FROM.
        if (filterMainTableAlias == null || filterMainTableName == null) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, "filterMainTableAlias=null");
        }
        // filterMainTable
        TableValue filterMainTable = TableValue.getTableByName(filterMainTableName, mmm);
        if (filterMainTable == null) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, "filterMainTable in MM not found");
        }
        // filterMainTableAlias.pk
        TableFieldValue filterMainTablePk = filterMainTable.getPkTableField();
        if (filterMainTablePk == null) {
            throw new ReportException(ReportErrors.CANT_GET_TABLE_FOR_FILTER, "filterMainTableAlias.pk=null");
        }
        // select filterMainTableAlias.pk
        SQLAbstractSelect pkSelect;
        try {
            pkSelect = ExtraFunc.modifySelectForPkField(reportSql, filterMainTable);
        } catch (ExtraFuncException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }

        filterSql = getSqlSelect(mmm, filterSqlId);
        String mainTableWhereAlias = null;
        try {
            mainTableWhereAlias = ExtraFunc.getTableAliasByTableName(filterSql.getFirstSelect().getFrom(), filterMainTableName);
        } catch (ExtraFuncException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        SQLField fkTable;
        // If the filter query lists the main table itself, that table's PK column is compared
        // directly. Otherwise a column with a foreign key to the table is looked up.
        if (mainTableWhereAlias != null) {
            fkTable = new SQLField(mainTableWhereAlias, filterMainTablePk.getName());
        } else {
            fkTable = getFkField(mmm, filterSql, filterMainTable.getObjectId());
            if (fkTable == null) {
                throw new ReportException(ReportErrors.CANT_GET_FK_FIELD, "fk to filter = null");
            }
        }
        SQLConditionalIn in = new SQLConditionalIn(false, fkTable, new SQLSubQuery(pkSelect));
        try {
            ExtraFunc.addWhere(filterSql, SQLOperator.AND, in);
        } catch (ExtraFuncException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        return filterSql;
    }

    /**
     * Loads the stored SQL text by id and parses it with the shared XML parser. A missing SQL
     * gives META_MODEL_OBJECT_NOT_FOUND and a parser error gives ERROR_XML_PARSE. The cast means
     * any parsed query that is not a select raises ClassCastException.
     */
    public static SQLAbstractSelect getSqlSelect(@NotNull MetaModelManager mmm, @NotNull Object sqlId) throws ReportException {
        SQLValue sqlValue = SQLValue.getSql(sqlId, mmm);
        if (sqlValue == null) {
            throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "SQL for report, sqlid=" + sqlId);
        }
        String parentSqlText = sqlValue.getQuery();
        SQLAbstractSelect select;
        try {
            select = (SQLAbstractSelect) WcDbmsFactory.getInstance().getXmlParser().parseQuery(parentSqlText);
        } catch (WCException e) {
            throw new ReportException(ReportErrors.ERROR_XML_PARSE, e);
        }
        return select;
    }

    /**
     * Wraps the fact primary-key select, generated from fd and the filter, as a subquery for IN
     * conditions. A generation failure becomes ERROR_SQL_GENERATE.
     */
    private static SQLSubQuery getInnerSQLForFilter(@NotNull SessionInstanceInterface sessionInstance, @NotNull Object bankId,
                                                    FactDscrValue fd, AddSqlValue addSql) throws ReportException {
        SQLSubQuery filterSql;
        try {
            filterSql = new SQLSubQuery(StandardQueryGenerator.getSelectForFactDscrPk(fd, addSql, sessionInstance, bankId));
        } catch (WCException e) {
            throw new ReportException(ReportErrors.ERROR_SQL_GENERATE, e);
        }
        return filterSql;
    }

    /**
     * Scans the FROM tables in order and returns the first column holding a foreign key to
     * factTableId, qualified by that table's alias, or null if there is none. Every table scanned
     * before the match must exist in the metamodel, or META_MODEL_OBJECT_NOT_FOUND is thrown.
     */
    @Nullable
    private static SQLField getFkField(@NotNull MetaModelManager mmm, @NotNull SQLAbstractSelect reportSql, @NotNull Object factTableId)
            throws ReportException {
        SQLField fkTable = null;
        SQLSelect select = reportSql.getFirstSelect();
        List<String> fromTables;
        try {
            // Only tables in the first select's FROM are scanned, in the order ExtraFunc returns
            // them.
            fromTables = ExtraFunc.getTableNamesInFrom(new SQLRoot(select));
        } catch (ExtraFuncException e) {
            throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
        }
        // найти fk таблицу для поиска
        for (String tableName : fromTables) {
            TableValue table = TableValue.getTableByName(tableName, mmm);
            if (table == null) {
                throw new ReportException(ReportErrors.META_MODEL_OBJECT_NOT_FOUND, "tableName=" + tableName);
            }
            TableFieldValue tableFieldValue = table.getFkTableFieldByFkTableId(factTableId);
            if (tableFieldValue != null) {
                String tableAlias;
                try {
                    tableAlias = ExtraFunc.getTableAliasByTableName(select.getFrom(), tableName);
                } catch (ExtraFuncException e) {
                    throw new ReportException(ReportErrors.UNHANDLED_EXCEPTION, e);
                }
                fkTable = new SQLField(tableAlias, tableFieldValue.getName());
                break;
            }
        }
        return fkTable;
    }
}
