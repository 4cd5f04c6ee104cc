/*
 * Reads and writes facts of one fact description in one bank, using data accesses, a semantic
 * graph and meta model managers obtained from a session. A read (readFacts or readClss) first
 * closes any earlier read. It then prepares the query on a long-lived main data access through
 * readFactsByFilter and leaves the cursor open for next, getFactsCount and the other per-read
 * methods until closeRead. Creates, changes, deletes, annuls and repairs go through the semantic
 * graph, while archive marks and layer settings are written by direct updates. Any re-read after a
 * write runs on a short-lived data access taken by getDAI and released by closeDAI in a finally
 * block. The meta model manager, server meta model manager and semantic graph are fetched lazily
 * and cached in fields.
 */
package com.galsavex.wc.kernel.fact;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.StandardQueryGenerator;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactErrors;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.LinkedInfo;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ClssLayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.xmlparser.LayerSettingsXmlParser;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphResult;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleUpdate;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.collections.ZipList;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.ejb.RemoveException;
import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;
import org.xml.sax.SAXException;

/**
 * Implementation of FactSourceBeanInterface through DataAccessInterface.
 */
public class FactSourceDai implements FactSourceBeanInterface
{

    /**
     * Session that supplies data accesses, the semantic graph, meta model managers, bank
     * parameters, the user id and other fact sources; set by init, which must run before any other
     * call.
     */
    private SessionInstanceInterface sessionInstance;

    /**
     * Cached meta model manager for bankId, fetched on first use by getMetaModelManager and
     * dropped by clear.
     */
    private transient MetaModelClientManager mmm;
    /**
     * Cached server meta model manager for the session's model, fetched through a privileged
     * action by getSuperMetaModelManager; clear leaves it in place.
     */
    private transient MetaModelServerManager mmsm;
    /**
     * Cached semantic graph, created on first use by getSemGraph and dropped by clear;
     * getUsedBeans also reports it.
     */
    private SemGraphInterface sg;
    /**
     * Data access that holds the current read. It is created lazily by getMainDAI(true) and
     * reported by getUsedBeans. closeRead closes it but keeps the object, so the next read reuses
     * it.
     */
    private DataAccessInterface mainDa;

    /**
     * Bank that data accesses, the meta model and bank parameters are requested for.
     */
    private Object bankId;
    /**
     * Id of the fact description served here; description lookups, the semantic graph and user SQL
     * queries are keyed by it.
     */
    private Object factDscrId;
    /**
     * Attributes of the current read after rights filtering and pruning to the returned columns;
     * next reads exactly these aliases from each row. It is null when no read is open.
     */
    private Collection<FactDscrAttrValue> selectFactDscrs;
    /**
     * Query parameters of the last executed fact query. Every readFactsByFilter call replaces
     * them, including the re-reads done by changeFact, createFact, setZipMark and the other write
     * methods, not only readFacts.
     */
    private Map<String, Object> userParams;
    /**
     * Process id passed to each data access from getDAI and to the semantic graph in annulFacts
     * and repairFact; it defaults to the user process constant.
     */
    private ProcessId processId = MessageConsts.USER_PROCESS;

    /**
     * Only stores the session, bank and fact description. Nothing is fetched or opened until a
     * method needs it.
     */
    @Override
    public void init(SessionInstanceInterface sessionInstance, Object bankId, Object factDscrId) throws CreateException
    {
        Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");

        this.sessionInstance = sessionInstance;
        this.bankId = bankId;
        this.factDscrId = factDscrId;
    }

    /**
     * Drops the cached meta model manager and semantic graph, so their next use fetches them from
     * the session again. The main data access, the server meta model manager and the read state
     * are left as they are.
     */
    @Override
    public void clear()
    {
        mmm = null;
        sg = null;
    }

    /**
     * Takes effect for data accesses obtained later through getDAI and for the semantic graph
     * calls that set it; a main data access created earlier is not updated here.
     */
    @Override
    public void setParentProcessId(ProcessId processId)
    {
        this.processId = processId;
    }

    /**
     * @return list with used beans, never null
     */
    @Override
    public List getUsedBeans()
    {
        // Holds only the beans created so far: none, one or both of the semantic graph and the
        // main data access. Short-lived data accesses from getDAI are not listed.
        final List list = new ArrayList(3);
        if(sg != null)
            list.add(sg);
        if(mainDa != null)
            list.add(mainDa);

        return list;
    }

    /**
     * Each call asks the session for a new data access, which the caller must release with
     * closeDAI in a finally block. Any Throwable, Errors included, is wrapped in FactException CANT_GET_DATAACCESS.
     */
    private DataAccessInterface getDAI() throws FactException
    {
        try
        {
            // A fresh data access for bankId on each call; the process id is set on it before it
            // is handed out.
            final DataAccessInterface da = sessionInstance.getDataAccessLocal(bankId);
            da.setParentProcessId(processId);
            return da;
        } catch(Throwable ex)
        {
            throw new FactException(FactErrors.CANT_GET_DATAACCESS, ex);
        }
    }

    /**
     * Returns a data access from getDAI to the session and wraps any Throwable in
     * CANT_CLOSE_DATAACESS. When this throws from a finally block, its exception replaces the one
     * that was already being thrown.
     */
    private void closeDAI(DataAccessInterface da1) throws FactException
    {
        try
        {
            sessionInstance.closeDataAccess(da1);
        } catch(Throwable ex)
        {
            throw new FactException(FactErrors.CANT_CLOSE_DATAACESS, ex);
        }
    }

    /**
     * Returns the main data access. With init true one is created through getDAI when none exists;
     * with init false the result stays null until one has been created. Example: getFactsCount
     * before any read gets null and returns the None result constant.
     */
    private DataAccessInterface getMainDAI(boolean init) throws FactException
    {
        if(mainDa == null)
            if(init)
                mainDa = getDAI();
        return mainDa;
    }

    /**
     * Returns the cached semantic graph, creating it on the first call for factDscrIdT; later
     * calls ignore the argument and return the same graph. Any Throwable from the session is
     * wrapped in a FactException with code 0.
     */
    private SemGraphInterface getSemGraph(Object factDscrIdT) throws FactException
    {
        if(sg == null)
            try
            {
                sg = sessionInstance.getSemGraphLocal(factDscrIdT, bankId);
            } catch(Throwable ex)
            {
                throw new FactException(0, ex);
            }

        return sg;
    }

    /**
     * Caches the session's meta model manager for bankId. EJBException is rethrown as is, so
     * container errors keep their type; every other Exception becomes CANT_GET_METASOURCE.
     */
    private MetaModelClientManager getMetaModelManager() throws FactException
    {
        if(mmm == null)
            try
            {
                mmm = sessionInstance.getMetaModelManager(bankId);
            } catch(EJBException ex)
            {
                throw ex;
            } catch(Exception ex)
            {
                throw new FactException(FactErrors.CANT_GET_METASOURCE, ex);
            }
        return mmm;
    }

    /**
     * Fetches the server meta model manager for the session's model inside
     * AccessController.doPrivileged, so the lookup runs with this code's own permissions. A
     * WCException makes the action return null; the field then stays null and the next call tries
     * again.
     */
    private MetaModelManager getSuperMetaModelManager()
    {
        if(mmsm == null)
            mmsm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>()
            {
                @Override
                public MetaModelServerManager run()
                {
                    try
                    {
                        return ServerManagerFactory.getInstance().getManager(sessionInstance.getModel());
                    } catch(final WCException e)
                    {
                        return null;
                    }
                }
            });

        return mmsm;
    }

    /**
     * Looks the fact description up through the meta model manager on every call, without caching
     * it; a MetaException is rethrown as a FactException with the same error code.
     */
    @NotNull
    private FactDscrValue getFactDscr() throws FactException
    {
        try
        {
            return MetaUtil.getFd(factDscrId, getMetaModelManager());
        } catch(final MetaException e)
        {
            throw new FactException(e.getErrorCode(), e);
        }
    }

    /**
     * Executes the fact query with the given filter on the given data access
     * and fills the list of selected attributes.
     */
    private void readFactsByFilter(
        @NotNull DataAccessInterface da,
        @NotNull FactDscrValue fd,
        @Nullable AddSqlValue filter,
        @Nullable SQLElement alternativeFilter,
        @NotNull CalcRecordsCount calculate,
        boolean readingArch,
        @NotNull Collection<FactDscrAttrValue> selectFds
    ) throws FactException
    {
        try
        {
            // The select list is filled first, so the rights check and the empty-list failure
            // happen before any query is set.
            fillSfds(selectFds, fd, readingArch, filter);

            final DataAccessInterface daT = da;
            // There are three query sources. An archive read selects every column of the table,
            // with the archive flag set on its FROM entry. With no filter, or no user SQL name,
            // the description's stored query id is used. Otherwise the current user's named user
            // SQL is parsed and its first query taken.
            if(readingArch)
            {
                // select for archive
                final TableValue table = getFactDscr().getTable();
                if(table == null)
                    throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "table"));
                final SQLSelect sql = new SQLSelect();
                sql.setTable(table.getName());
                ((SQLField) sql.getFrom().get(0)).setArchive(true);
                sql.addSelectField("*");
                daT.setQuery(sql);
            } else if(filter == null || filter.getUserSqlName() == null)
                da.setQuery((Object) fd.getSqlId());
            else
            {
                final UserSqlValue userSql = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(factDscrId, sessionInstance.getUserId(), filter.getUserSqlName(), getMetaModelManager());
                if(userSql == null)
                    throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "UserSql " + filter.getUserSqlName());
                daT.setQueryIntern(sessionInstance.getDbmsClientRemote().parseXml(userSql.getQuery()).sqlQueryList.get(0), SqlLogicalType.FactDscr);
            }
            // The select list is cut down to aliases only when the filter names attributes;
            // otherwise null is set and the query keeps its own columns. Example: a filter naming
            // two attributes that both pass the rights check selects just those two aliases.
            if(filter != null && filter.getFactDscrAttrIds() != null && !filter.getFactDscrAttrIds().isEmpty())
            {
                final List<String> selectNames = new ArrayList<>(selectFds.size());
                for(final FactDscrAttrValue sfd : selectFds)
                    selectNames.add(sfd.getAlias());
                daT.setSelectList(selectNames);
            } else
                daT.setSelectList(null);
            // Restrictions from the filter are set before the alternative filter is ANDed in, and
            // both before execute.
            daT.setQueryRestrictions(filter);
            if(alternativeFilter != null)
                daT.addWhere(SQLOperator.AND, alternativeFilter);
            daT.execute(calculate);
            // Saved right after execute, so getUserSqlParams reflects the query just run.
            userParams = daT.getQueryParams();

            // remove non-existent fields from selectList
            final String[] columnNames = daT.getColumns();
            // Column names are compared upper-cased, so an alias matches regardless of case.
            // Example: aliases Name and Extra against columns NAME and CODE keep Name and drop
            // Extra, so next never asks the cursor for a column it lacks.
            final Set<String> columnNamesSet = new HashSet<>(columnNames.length);
            for(final String colName : columnNames)
                columnNamesSet.add(colName.toUpperCase());
            final Iterator<FactDscrAttrValue> selectFdsIT = selectFds.iterator();
            while(selectFdsIT.hasNext())
                if(!columnNamesSet.contains(selectFdsIT.next().getAlias().toUpperCase()))
                    selectFdsIT.remove();
        } catch(final FactException e)
        {
            // Rethrown unchanged so that its code is not replaced by ERROR_READING_FACTS.
            throw e;
        } catch(final DDAException e)
        {
            // A DBMS error (UNKNOWN_DATA_BASE_ERROR with an SQLException cause) is reported with the SQLException
            // itself as the cause. Other data access errors keep the DDAException.
            if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                throw new FactException(FactErrors.ERROR_READING_FACTS, e.getCause());
            else
                throw new FactException(FactErrors.ERROR_READING_FACTS, e);
        } catch(final Throwable ex)
        {
            throw new FactException(FactErrors.ERROR_READING_FACTS, ex);
        }
    }

    /**
     * Fills target with the attributes to read: the filter's attribute ids or, when it names none,
     * all of the description's attributes (only the main ones for an archive read), minus those
     * the user may not READ. target is cleared first, so earlier contents never survive, and an
     * empty result fails with ERROR_READING_FACTS.
     */
    private void fillSfds(
        @NotNull Collection<FactDscrAttrValue> target,
        @NotNull FactDscrValue fd,
        final boolean readingArch,
        @Nullable final AddSqlValue filter
    ) throws FactException, MetaException
    {
        target.clear();
        Collection<Object> attrIds = null;
        if(filter != null)
            attrIds = filter.getFactDscrAttrIds();
        if(attrIds == null || attrIds.isEmpty())
            // no attributes requested: take all of them
            if(readingArch)
                attrIds = fd.getMainFactDscrAttrIds();
            else
                attrIds = fd.getFactDscrAttrIds();

        // One rights value is returned per id, in array order, and the loop pairs them with the
        // ids by walking the collection in the same order. Example: ids a, b, c with rights READ,
        // none, READ leave a and c.
        final int[] rights = getMetaModelManager().getRightsOnFactDscrAttrs(Rights.READ, attrIds.toArray(ArrayUtils.EMPTY_OBJECT_ARRAY));
        final List<Object> filteredIds = new ArrayList<>(attrIds.size());
        final Iterator<Object> attrIdsIT = attrIds.iterator();
        for(final int right : rights)
        {
            final Object id = attrIdsIT.next();
            if(Rights.isRightInRightSet(right, Rights.READ))
                filteredIds.add(id);
        }

        // getMetaObjects is skipped for an empty id list; the emptiness check below then fails the
        // call.
        if(!filteredIds.isEmpty())
            target.addAll(MetaObject.getMetaObjects(MetaObjectTypes.FACTDSCRATTR, filteredIds, getMetaModelManager()));

        if(target.isEmpty())
            throw new FactException(FactErrors.ERROR_READING_FACTS, "Select list is empty");
    }

    /**
     * Executes FactDscr.sql_id as query
     */
    @Override
    public void readFacts(AddSqlValue filter) throws FactException
    {
        readFacts(filter, CalcRecordsCount.None);
    }

    /**
     * Same as the three-argument form, with no archive read.
     */
    @Override
    public void readFacts(AddSqlValue filter, CalcRecordsCount calculate) throws FactException
    {
        readFacts(filter, calculate, false);
    }

    /**
     * Closes any earlier read first, so its cursor and select list never mix with the new one,
     * then runs the query on the main data access, created here if needed. The alternative filter
     * from StandardQueryGenerator for the session's model is ANDed in when there is one. A
     * FactException passes through; anything else becomes ERROR_READING_FACTS.
     */
    @Override
    public void readFacts(final AddSqlValue filter, final CalcRecordsCount calculate, boolean readingArch) throws FactException
    {
        try
        {
            closeRead();
            selectFactDscrs = new ArrayList<>();
            readFactsByFilter(getMainDAI(true), getFactDscr(), filter, StandardQueryGenerator.getAlternativeFilter(sessionInstance.getModel(), getFactDscr()), calculate, readingArch, selectFactDscrs);
        } catch(final FactException ex)
        {
            throw ex;
        } catch(final Throwable ex)
        {
            throw new FactException(FactErrors.ERROR_READING_FACTS, ex);
        }
    }

    /**
     * Reads classifier facts: the primary key, the text attribute and the additional attributes,
     * optionally restricted by a parent key value and to not annulled records.
     *
     * @param colName id of text attribute to read pk object names
     * @param fkAttr  id of parent key attribute
     * @param fkId    parent PK value
     */
    @Override
    public void readClss(@NotNull Object colName, @Nullable Object fkAttr, @Nullable Object fkId, boolean classifIfAvailHack) throws FactException
    {
        // Reads with no additional columns.
        readClss(colName, fkAttr, fkId, classifIfAvailHack, ArrayUtils.EMPTY_OBJECT_ARRAY);
    }

    @Override
    public void readClss(@NotNull Object colName, @Nullable Object fkAttr, @Nullable Object fkId, boolean classifIfAvailHack, Object... additionalColNames) throws FactException
    {
        try
        {
            final FactDscrValue fd = getFactDscr();
            // The filter lists attribute ids, so readFactsByFilter narrows the select list to the
            // key, the text attribute and the non-null additional attributes, minus any the user
            // may not READ.
            final AddSqlValue filter = new AddSqlValue();
            filter.addFactDscrAttrId(fd.getPkFactDscrAttrId());
            filter.addFactDscrAttrId(colName);
            for(final Object additionalColName : additionalColNames)
                if(additionalColName != null)
                    filter.addFactDscrAttrId(additionalColName);
            if(fkId != null)
            {
                // Without an explicit parent key attribute, the first FK attribute is used, or the
                // first CLS_FK one when there is no FK; with neither, the call fails.
                if(fkAttr == null)
                {
                    // search for fk or cls_fk
                    List<Object> possibles = fd.getFactDscrAttrIdsByLogicalType(FieldLogicalType.FK);
                    if(possibles.isEmpty())
                        // search for CLASTER fk
                        possibles = fd.getFactDscrAttrIdsByLogicalType(FieldLogicalType.CLS_FK);
                    if(possibles.isEmpty())
                        throw new FactException(104);
                    fkAttr = possibles.get(0);
                }
                filter.addWherePartAnd(new WherePartCondition(fkAttr, WherePartTypes.EQUAL, fkId));
            }
            if(classifIfAvailHack)
            {
                // skip annulled records
                final Object annulId = fd.getFactDscrAttrIdByLogicalType(FieldLogicalType.ANNUL);
                // Descriptions without an ANNUL attribute get no extra condition, so annulled and
                // live records are read alike.
                if(annulId != null)
                    filter.addWherePartAnd(new WherePartCondition(annulId, WherePartTypes.EQUAL, Boolean.FALSE));
            }
            // The earlier read is closed only after the filter is built, so a failure above leaves
            // it open.
            closeRead();
            // Capacity covers the key, the text column and the additional columns.
            selectFactDscrs = new ArrayList<>(2 + additionalColNames.length);
            readFactsByFilter(getMainDAI(true), fd, filter, StandardQueryGenerator.getAlternativeFilter(sessionInstance.getModel(), fd), CalcRecordsCount.None, false, selectFactDscrs);
        } catch(FactException ex)
        {
            throw ex;
        } catch(Throwable ex)
        {
            throw new FactException(FactErrors.ERROR_READING_FACTS, ex);
        }
    }

    /**
     * Ids of the attributes the current read returns, in the order next fills them, after rights
     * filtering and column pruning. It is null when no read is open, for example after closeRead.
     */
    @Override
    public Object[] getReadedFactDscrAttrIds() throws FactException
    {
        if(selectFactDscrs == null)
            return null;

        final Object[] result = new Object[selectFactDscrs.size()];
        int i = 0;
        for(FactDscrAttrValue fda : selectFactDscrs)
            result[i++] = fda.getObjectId();

        return result;
    }

    /**
     * Returns the row count of the current read without closing it.
     */
    @Override
    public int getFactsCount() throws FactException
    {
        final DataAccessInterface da = getMainDAI(false);
        // No main data access exists yet, so the None result constant is returned instead of a row
        // count.
        if(da == null)
            return CalcRecordsCount.None.getResultConstant();
        try
        {
            return da.getRowCount();
        } catch(final DDAException ex)
        {
            throw new FactException(FactErrors.ERROR_READING_FACTS, ex);
        }
    }

    /**
     * Parameters saved by the most recent readFactsByFilter call; null before any query has run.
     */
    @Override
    public Map<String, Object> getUserSqlParams() throws FactException
    {
        return userParams;
    }

    /**
     * Maps the id of each selected attribute whose type is UNDEFINED to the field type the open
     * cursor reports for its alias. Example: a read with two attributes, one of them UNDEFINED,
     * gives a one-entry map.
     */
    @Override
    @Nullable
    public Map<Object, Integer> getUndefinedAttrTypes() throws FactException
    {
        Map<Object, Integer> res = null;
        DataSet ds = null;
        try
        {
            // Requires an open read. The cursor is fetched only when the first attribute of type
            // UNDEFINED is met; if none has type UNDEFINED, the result is null.
            for(final FactDscrAttrValue sfd : selectFactDscrs)
            {
                if(sfd.getType() != FieldTypes.UNDEFINED)
                    // skip defined fields
                    continue;
                if(res == null)
                {
                    res = new HashMap<>();
                    ds = getMainDAI(false).getCursor();
                }
                res.put(sfd.getObjectId(), ds.getFieldType(sfd.getAlias()));
            }
            return res;
        } catch(final DDAException ex)
        {
            // Errors map to ERROR_READING_NEXT_FACTS, as in next, since both read from the open
            // cursor.
            if(ex.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && ex.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex);
        } catch(final Throwable ex)
        {
            throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex);
        }
    }

    /**
     * Fetches up to number further rows of the current read as facts. Repeated calls advance the
     * same cursor, and an empty list means no rows are left.
     */
    @Override
    @NotNull
    public List<Fact> next(int number) throws FactException
    {
        // Requires an open read from readFacts or readClss; otherwise the call fails with ERROR_READING_NEXT_FACTS.
        return new ZipList(next(getMainDAI(false), getFactDscr(), number, selectFactDscrs));
    }

    /**
     * Turns up to number rows of da's cursor into facts of fd, reading each selected attribute's
     * alias from the row. number must be positive; zero or a negative value fails with
     * INVALID_PARAMETER_VALUE.
     */
    @NotNull
    private List<Fact> next(DataAccessInterface da, FactDscrValue fd, int number, Collection<FactDscrAttrValue> selectFactDscrs) throws FactException
    {
        if(number <= 0)
            throw new FactException(FactErrors.INVALID_PARAMETER_VALUE, "num");
        try
        {
            // Initial capacity is number capped at 10, so a call with Integer.MAX_VALUE, as
            // annulFacts makes, starts with 10 slots and grows as rows arrive.
            final List<Fact> res = new ArrayList<>(number >= 0 && number <= 10 ? number : 10);
            final DataSet ds = da.getCursor();
            // The loop stops after number rows or when the cursor runs out, whichever comes first.
            // Example: number 10 with 3 rows left returns 3 facts.
            while(number != 0 && ds.next())
            {
                Fact f;
                // The first row builds a fact by adding each attribute. Later rows start from an
                // empty copy of that first fact and set the values, so every fact in the list has
                // the same attribute layout.
                if(res.isEmpty())
                {
                    f = new Fact(fd.getObjectId());
                    for(FactDscrAttrValue sfd : selectFactDscrs)
                        f.addFactAttr(sfd.getObjectId(), ds.getField(sfd.getAlias()), false);
                } else
                {
                    f = res.get(0).getEmptyCopy();
                    for(FactDscrAttrValue sfd : selectFactDscrs)
                        f.setFactAttr(sfd.getObjectId(), ds.getField(sfd.getAlias()), false);
                }
                res.add(f);
                --number;
            }

            return res;
        } catch(final DDAException ex)
        {
            if(ex.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && ex.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex);
        } catch(final Throwable ex)
        {
            throw new FactException(FactErrors.ERROR_READING_NEXT_FACTS, ex);
        }
    }

    /**
     * Closes the main data access but keeps the object in mainDa, so the next read reuses it. A
     * DDAException while closing is only printed, and the select list is cleared in every case,
     * which ends the read for next and getReadedFactDscrAttrIds.
     */
    @Override
    public void closeRead() throws FactException
    {
        try
        {
            DataAccessInterface da = getMainDAI(false);
            // the data access may still hold an open connection, so it is closed
            if(da != null)
                da.close();
        } catch(DDAException ex)
        {
            ex.printStackTrace();
        }
        selectFactDscrs = null;
    }

    /**
     * True only for a Number whose intValue is 0, such as Integer 0 or Long 0; null and
     * non-numeric values are never zero.
     */
    private boolean isNumberZero(Object obj)
    {
        return (obj instanceof Number) && ((Number) obj).intValue() == 0;
    }

    /**
     * Writes the changed main attributes of fact to the record with key pk through the semantic
     * graph. When read is true it returns the record as re-read by key, otherwise null. Only
     * attributes present in the fact and marked changed are written. Tables of the Annul logical
     * type are refused.
     */
    @Override
    public Fact changeFact(Fact fact, Object pk, boolean read) throws FactException
    {
        DataAccessInterface daI = null;
        try
        {
            final FactDscrValue fd = getFactDscr();

            final TableValue table = fd.getTable();

            if(table == null)
                throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "Table id = " + fd.getTableId());

            if(table.getLogicalType() == TableLogicalType.Annul)
                throw new FactException(FactErrors.NO_ENOUGH_RIGHTS, "CHANGE in ANNUL");

            final Map<Object, Object> values = new HashMap<>();
            final FactDscrAttrValue pkAttr = fd.getPkFactDscrAttr();
            // currentPK identifies the record to change; asPK is the key used for the re-read,
            // which differs only when a PK_NOAUTO key is itself changed.
            Object currentPK = pk;
            Object asPK = pk;

            final List<FactDscrAttrValue> mainAttrs = fd.getMainFactDscrAttrs();
            final Set<Object> factAttrs = fact.getAttrIds();

            for(FactDscrAttrValue mAttr : mainAttrs)
            {
                if(!factAttrs.contains(mAttr.getObjectId()))
                    continue;

                Object val = fact.getFactAttrValue(mAttr.getObjectId());
                final boolean isNull = !fact.isChanged(mAttr.getObjectId());

                switch(mAttr.getLogicalType())
                {
                    // With no pk argument, the fact's own auto key becomes the target. Example: pk
                    // null and a fact key of 42 give currentPK 42, while pk 7 keeps 7 whatever the
                    // fact holds. The auto key itself is never written.
                    case PK_AUTO:
                        // PK
                        if(currentPK == null)
                            currentPK = val;
                        asPK = currentPK;
                        continue;
                    // A changed, non-zero manual key is written as the new key value and used for
                    // the re-read. The record is still found by currentPK, which for this case
                    // comes only from the pk argument.
                    case PK_NOAUTO:
                        // PK
                        if(val == null || isNumberZero(val) || isNull)
                            continue;
                        asPK = val;
                        break;
                    case ZIP_DATE:
                    case ZIP_OPER:
                    case ZIP_USER:
                    case ZIP_VERSION:
                    case ZIP_LAST_DATE:
                    case ZIP_LAST_USER:
                        // from ZIP fields
                        continue;
                    case FK:
                    case CLS_FK:
                        // from FK fields
                        if(isNull)
                            continue;
                        // zero foreign key means no reference
                        if(isNumberZero(val))
                            val = null;
                        break;
                    default:
                        // regular field
                        if(isNull)
                            continue;
                        break;
                }
                // The check sees val after a zero foreign key has been turned into null, so a zero
                // reference on an inner type attribute fails too.
                if(mAttr.isInnerType() && val == null)
                    throw new FactException(121);
                values.put(mAttr.getTableFieldId(), val);
            }
            // Checked after the loop so that a key taken from a PK_AUTO attribute counts. The
            // change fails with no pk argument and no such attribute, or with no key attribute at
            // all.
            if(pkAttr == null || currentPK == null)
                throw new FactException(FactErrors.PK_FIELD_NOT_FOUND);
            // A fact with no changed writable attribute fails instead of sending an empty change.
            if(values.isEmpty())
                throw new FactException(120);

            // The change goes through the semantic graph; the re-read below uses a separate
            // short-lived data access that the outer finally block releases.
            getSemGraph(factDscrId).changeRecord(null, values, currentPK);

            try
            {
                if(read)
                {
                    daI = getDAI();
                    // The re-read filters on the key alias with asPK and passes no AddSqlValue, so
                    // all readable attributes are selected, and only the first row is taken. An
                    // empty result is only logged, and null is returned.
                    final SQLExpression filter = new SQLExpression(SQLOperator.EQUAL, new SQLField(pkAttr.getAlias(), true), new SQLConst(pkAttr.getType(), asPK));
                    final List<FactDscrAttrValue> selectFds = new ArrayList<>();
                    readFactsByFilter(daI, fd, null, filter, CalcRecordsCount.None, false, selectFds);
                    final List<Fact> lst = next(daI, fd, 1, selectFds);
                    if(lst.isEmpty())
                        Log.getLogger(this).warning("Get empty fact after change");
                    else
                        return lst.get(0);
                }
                return null;
            } catch(Throwable ex)
            {
                throw ex;
            }
        } catch(final FactException e)
        {
            throw e;
        } catch(final DDAException e)
        {
            if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_CHANGING_FACTS, e.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_CHANGING_FACTS, e);
        } catch(final Throwable t)
        {
            throw new FactException(FactErrors.ERROR_CHANGING_FACTS, t);
        } finally
        {
            if(daI != null)
                closeDAI(daI);
        }
    }

    /**
     * Sets or clears the archive flag (the ZIP_OPER field) of the record with the key, its version
     * before the change kept in the archive, and returns the record as it is then. The data access
     * fills the zip fields of a change itself and refuses them from a caller: the flag is written
     * by the run that leaves them to the query, with the user's rights and the archive.
     */
    @Override
    public Fact setZipMark(Object id, boolean set) throws FactException
    {
        final DataAccessInterface daI = getDAI();
        try
        {
            final FactDscrValue fd = getFactDscr();
            final FactDscrAttrValue zipAttr = fd.getFactDscrAttrByLogicalType(FieldLogicalType.ZIP_OPER);
            final FactDscrAttrValue pkAttr = fd.getPkFactDscrAttr();
            // Both the ZIP_OPER attribute and a key attribute are needed to build the update.
            if(zipAttr == null || pkAttr == null)
                throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "ZIP_OPER");
            final SQLSimpleUpdate update = new SQLSimpleUpdate(fd.getTable().getName(), false, pkAttr.getTableField().getName(), id);
            // The flag is written as 1 when set and 0 when cleared, using the field's own type.
            update.addRecord(zipAttr.getTableField().getName(), set ? 1 : 0, zipAttr.getTableField().getType());
            // The update and the re-read share one transaction on this data access, so the
            // returned fact is read before commit. A FactException or DDAException from either
            // step rolls both back.
            daI.beginTransaction();
            daI.setQuery(update);
            daI.executeIntern(true, false, false, true, null, CalcRecordsCount.None);

            final SQLExpression filter = new SQLExpression(SQLOperator.EQUAL, new SQLField(pkAttr.getAlias(), true), new SQLConst(pkAttr.getType(), id));
            final List<FactDscrAttrValue> selectFds = new ArrayList<>();
            // Re-reads by key through the description's query, selecting all readable attributes;
            // null is returned if no row comes back.
            readFactsByFilter(daI, fd, null, filter, CalcRecordsCount.None, false, selectFds);
            final List<Fact> lst = next(daI, fd, 1, selectFds);
            daI.commit();
            return lst.isEmpty() ? null : lst.get(0);
        } catch(final FactException e)
        {
            try
            {
                daI.rollback();
            } catch(DDAException de)
            {
                Log.getLogger(this).log(Level.WARNING, "Can't rollback", de);
            }
            throw e;
        } catch(final DDAException e)
        {
            try
            {
                daI.rollback();
            } catch(DDAException de)
            {
                Log.getLogger(this).log(Level.WARNING, "Can't rollback", de);
            }
            throw new FactException(FactErrors.ERROR_CHANGING_FACTS, e);
        } finally
        {
            closeDAI(daI);
        }
    }

    /**
     * Changes without an explicit key and without re-reading, so the key must come from the fact's
     * PK_AUTO attribute.
     */
    @Override
    public void changeFact(Fact fact) throws FactException
    {
        changeFact(fact, null, false);
    }

    /**
     * Creates a record for this instance's description; what it returns depends on returnAttrs.
     */
    @Override
    public Fact createFact(Fact fact, List<Object> returnAttrs) throws FactException
    {
        return createFact(getFactDscr(), fact, returnAttrs);
    }

    /**
     * Builds the values of a new record from fd's main attributes that are present in fact and
     * marked changed, and lets the semantic graph insert it. The return value depends on
     * returnAttrs. null gives null. A list holding only the key id gives a fact with just the new
     * key. Any other list re-reads the record with those attributes, or with all readable ones
     * when the list is empty.
     */
    @Nullable
    private Fact createFact(FactDscrValue fd, Fact fact, List<Object> returnAttrs) throws FactException
    {
        DataAccessInterface daI = null;
        try
        {
            final TableValue table = fd.getTable();

            if(table == null)
                throw new FactException(
                    2, "Table id = " + fd.getTableId());

            if(table.getLogicalType() == TableLogicalType.Annul)
                throw new FactException(FactErrors.NO_ENOUGH_RIGHTS, "CREATE in ANNUL");

            // The same table is also fetched through the server meta model manager; its inner type
            // field is used below only when the description's table value reports none.
            final TableValue table1 = TableValue.getTable(table.getObjectId(), getSuperMetaModelManager());

            final Map<Object, Object> values = new HashMap<>();
            Object newPK = null;

            final List<FactDscrAttrValue> mainAttrs = fd.getMainFactDscrAttrs();
            final Set<Object> factAttrs = fact.getAttrIds();

            for(FactDscrAttrValue mAttr : mainAttrs)
            {
                if(!factAttrs.contains(mAttr.getObjectId()))
                    continue;

                Object val = fact.getFactAttrValue(mAttr.getObjectId());
                final boolean isNull = !fact.isChanged(mAttr.getObjectId());

                switch(mAttr.getLogicalType())
                {
                    // Auto keys and archive fields are never supplied on create.
                    case PK_AUTO:
                    case ZIP_DATE:
                    case ZIP_OPER:
                    case ZIP_USER:
                    case ZIP_VERSION:
                    case ZIP_LAST_DATE:
                    case ZIP_LAST_USER:
                        // from PK_AUTO, and from ZIP fields
                        continue;

                    // A manual key must hold a value even when it is not marked changed. The value
                    // becomes the returned key, so the semantic graph's key is not used.
                    case PK_NOAUTO:
                        // PK
                        if(val == null)
                            throw new FactException(FactErrors.PK_FIELD_EMPTY);
                        newPK = val;
                        break;
                    case FK:
                    case CLS_FK:
                        // from FK fields
                        if(isNull)
                            continue;
                        // zero foreign key means no reference
                        if(isNumberZero(val))
                            val = null;
                        break;

                    default:
                        // regular field
                        break;
                }
                // Unchanged attributes and inner type attributes are not written here; the inner
                // type field is filled separately below.
                if(isNull || mAttr.isInnerType())
                    continue;
                values.put(mAttr.getTableFieldId(), val);
            }

            // When the table has an inner type field, it always gets an entry: the fact's own
            // value when its attribute is present and changed, else the description's inner type
            // value. Example: an unchanged type attribute on a description with inner type 3
            // stores 3.
            final TableFieldValue fkInnerType = table.getInnerTypeTableField();
            if(fkInnerType != null)
            {
                final FactDscrAttrValue mta = fd.getFactDscrAttrByTableFieldId(fkInnerType.getObjectId());
                final Object val;
                if(mta != null && fact.hasFactAttr(mta) && fact.isChanged(mta))
                    val = fact.getFactAttrValue(mta);
                else
                    val = fd.getInnerTypeValue();

                values.put(fkInnerType.getObjectId(), val);
            } else
            {
                final TableFieldValue fkFact = table1.getInnerTypeTableField();
                if(fkFact != null)
                {
                    final Integer val = fd.getInnerTypeValue();
                    values.put(fkFact.getObjectId(), val);
                }
            }

            // Fails when nothing would be written, for example when the only changed attribute is
            // an auto key on a table without an inner type field.
            if(values.isEmpty())
                throw new FactException(FactErrors.ERROR_CREATING_EMPTY_FACT);

            final SemGraphResult sgRes = getSemGraph(factDscrId).createRecord(null, values);
            // With an auto key, the semantic graph result supplies the new key; a manual key takes
            // precedence.
            if(newPK == null)
                newPK = sgRes.pk;

            if(returnAttrs != null && newPK != null)
            {
                final Object keyId = fd.getPkFactDscrAttrId();
                // When only the key is requested, the result is built from newPK without a query.
                if(returnAttrs.size() == 1 && returnAttrs.get(0).equals(keyId))
                {
                    // only the key is requested
                    final Fact res = new Fact(fd.getObjectId());
                    res.addFactAttr(returnAttrs.get(0), newPK, false);
                    return res;
                } else
                {
                    final AddSqlValue filter = new AddSqlValue();
                    // An empty returnAttrs leaves the filter's attribute list unset, so
                    // readFactsByFilter selects every readable attribute.
                    if(returnAttrs.size() > 0)
                        filter.setFactDscrAttrIds(returnAttrs);
                    filter.addWherePartAnd(new WherePartCondition(keyId, WherePartTypes.EQUAL, newPK));
                    final List<FactDscrAttrValue> selectFds = new ArrayList<>();
                    final FactDscrValue fdFd = getFactDscr();
                    // A data access is taken only when a re-read is needed; the finally block
                    // releases it.
                    daI = getDAI();
                    readFactsByFilter(daI, fdFd, filter, null, CalcRecordsCount.None, false, selectFds);
                    final List<Fact> lst = next(daI, fdFd, 1, selectFds);
                    if(lst.isEmpty())
                        Log.getLogger(this).warning("Get empty fact after create");
                    else
                        return lst.get(0);
                }
            }
            return null;
        } catch(final FactException e)
        {
            throw e;
        } catch(final DDAException e)
        {
            if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_CREATING_FACTS, e.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_CREATING_FACTS, e);
        } catch(final Throwable t)
        {
            throw new FactException(FactErrors.ERROR_CREATING_FACTS, t);
        } finally
        {
            if(daI != null)
                closeDAI(daI);
        }
    }

    /**
     * Deletes through the semantic graph whatever the filter matches.
     */
    @Override
    public void deleteFacts(AddSqlValue filter) throws FactException
    {
        deleteImpl(filter);
    }

    /**
     * Deletes the records whose key is one of ids, using an IN condition on the key attribute.
     */
    @Override
    public void deleteFacts(Object[] ids) throws FactException
    {
        final AddSqlValue filter = new AddSqlValue();
        filter.addWherePartAnd(
            new WherePartIn(
                getFactDscr().getPkFactDscrAttrId(),
                Arrays.asList(ids)
            )
        );
        deleteImpl(filter);
    }

    /**
     * Errors map to ERROR_DELETING_FACTS as elsewhere, except that data access code 7440 always
     * reports its cause, of whatever type, instead of the DDAException.
     */
    private void deleteImpl(AddSqlValue filter) throws FactException
    {
        try
        {
            getSemGraph(factDscrId).deleteFacts(filter);
        } catch(final FactException e)
        {
            throw e;
        } catch(final DDAException e)
        {
            if(e.getErrorCode() == 7440)
                throw new FactException(FactErrors.ERROR_DELETING_FACTS, e.getCause());
            else if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_DELETING_FACTS, e.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_DELETING_FACTS, e);
        } catch(final Throwable t)
        {
            throw new FactException(FactErrors.ERROR_DELETING_FACTS, t);
        }
    }

    /**
     * Returns the first query parsed either from the current user's named user SQL for this
     * description or, when userSqlName is null, from the description's own SQL. Parse errors
     * become ERROR_XML_PARSE, and a failure to create the local DBMS client becomes REMOTE_ERROR.
     */
    private SQLQuery getQuery(FactDscrValue fd, String userSqlName) throws FactException
    {
        final String xml;
        if(userSqlName != null)
        {
            final UserSqlValue userSql = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(factDscrId, sessionInstance.getUserId(), userSqlName, getMetaModelManager());
            if(userSql == null)
                throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "UserSql " + userSqlName);
            xml = userSql.getQuery();
        } else
            xml = fd.getSQL().getQuery();

        try
        {
            return sessionInstance.getDbmsClientLocal().parseXml(xml).sqlQueryList.get(0);
        } catch(WCException e)
        {
            throw new FactException(FactErrors.ERROR_XML_PARSE, e);
        } catch(CreateException e)
        {
            throw new FactException(FactErrors.REMOTE_ERROR, e);
        }
    }

    /**
     * Reads the graph id attribute of the record with key pk, then deletes that graphic object
     * through the semantic graph, passing toArchive. It returns the record re-read with all
     * readable attributes. A record whose graph id is null is left alone, and null is returned.
     */
    @Override
    @Nullable
    public Fact deleteGraphic(Object pk, boolean toArchive) throws FactException
    {
        final DataAccessInterface da = getDAI();
        try
        {
            final FactDscrValue fd = getFactDscr();

            final FactDscrAttrValue pkAttr = fd.getPkFactDscrAttr();
            final Object grIdId = fd.getGraphIdAttrId();

            final SQLExpression filter = new SQLExpression(new SQLField(pkAttr.getAlias()), new SQLOperator(SQLOperator.EQUAL), new SQLConst(pkAttr.getType(), pk));
            final AddSqlValue fsql = new AddSqlValue();
            fsql.addFactDscrAttrId(grIdId);

            final List<FactDscrAttrValue> selectFds = new ArrayList<>();
            try
            {
                // A clone goes to the first read, so the expression object handed to addWhere
                // there is not the one passed again to the second read.
                readFactsByFilter(da, fd, fsql, filter.clone(), CalcRecordsCount.None, false, selectFds);
            } catch(CloneNotSupportedException e)
            {
                throw new FactException(0, e);
            }
            List<Fact> lst = next(da, fd, 1, selectFds);
            final Object objId = lst.get(0).getFactAttrValue(grIdId);
            if(objId == null)
                return null;

            // The graph id is narrowed to an int for the semantic graph call.
            final int graphId = ((Number) objId).intValue();
            try
            {
                getSemGraph(factDscrId).deleteGraphicObject(graphId, false, toArchive);
            } catch(DDAException e)
            {
                // 6801 maps to BROKEN_GRAPHIC; every other sem graph error maps to 0.
                if(e.getErrorCode() == 6801)
                    throw new FactException(FactErrors.BROKEN_GRAPHIC, e);
                throw new FactException(0, e);
            }

            // The second read refills the list; passing null as the filter selects all readable
            // attributes instead of only the graph id.
            selectFds.clear();
            readFactsByFilter(da, fd, null, filter, CalcRecordsCount.None, false, selectFds);
            lst = next(da, fd, 1, selectFds);

            return lst.get(0);
        } finally
        {
            // Both reads run on this one data access, which is released here on every path.
            closeDAI(da);
        }
    }

    /**
     * Annuls the facts matching the filter.
     *
     * @param filter          facts to annul
     * @param dateEnd         annul date
     * @param readAfterChange whether the annulled facts are read back
     * @return annulled facts, or null if they are not read back
     * @throws com.galsavex.wc.factmodel.FactException
     */
    @Override
    public List<Fact> annulFacts(AddSqlValue filter, LocalDate dateEnd, boolean readAfterChange) throws FactException
    {
        try
        {
            final SemGraphInterface sg = getSemGraph(factDscrId);
            // The graph is cached, so the process id is set on it here before the call rather than
            // once when it is created.
            if(processId != null)
                sg.setParentProcessId(processId);
            sg.annulFact(filter, dateEnd);
        } catch(DDAException e)
        {
            // 113 is passed through as ANNUL_FIELD_NOT_FOUND without a cause; any other data access error becomes
            // CANT_ANNUL.
            if(e.getErrorCode() == 113)
                throw new FactException(FactErrors.ANNUL_FIELD_NOT_FOUND);
            else
                throw new FactException(FactErrors.CANT_ANNUL, e);
        }

        // The annulled facts are found again with the same filter on a fresh data access, and
        // every matching row is returned in one list.
        if(readAfterChange)
        {
            final DataAccessInterface da = getDAI();
            try
            {
                final List<FactDscrAttrValue> selectFds = new ArrayList<>();
                final FactDscrValue fd = getFactDscr();
                readFactsByFilter(da, fd, filter, null, CalcRecordsCount.None, false, selectFds);
                return next(da, fd, Integer.MAX_VALUE, selectFds);
            } finally
            {
                closeDAI(da);
            }
        }

        return null;
    }

    /**
     * Asks the semantic graph to repair a record from p and q. When returnAttr is true, it builds
     * a fact of this description from the returned map, one attribute per readable attribute,
     * looked up by table field id; an attribute missing from the map gets null. With returnAttr
     * false, null is returned.
     */
    @Override
    public Fact repairFact(Object p, Object q, boolean byFKAttr, boolean returnAttr) throws FactException
    {
        try
        {
            final SemGraphInterface sg = getSemGraph(factDscrId);
            if(processId != null)
                sg.setParentProcessId(processId);
            final Map m = sg.repairRecord(p, q, byFKAttr);

            Fact f = null;
            if(returnAttr)
            {
                f = new Fact(factDscrId);
                final List<FactDscrAttrValue> sfdm = new ArrayList<>();
                // fillSfds applies the READ rights check, so unreadable attributes are left out,
                // and it fails when none are readable.
                fillSfds(sfdm, getFactDscr(), false, null);
                for(FactDscrAttrValue sfd : sfdm)
                    f.addFactAttr(
                        sfd.getObjectId(),
                        m.get(sfd.getTableFieldId()),
                        false
                    );
            }

            return f;
        } catch(final DDAException | MetaException e)
        {
            if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.ERROR_REPAIR_FACT, e.getCause());
            else
                // app error
                throw new FactException(FactErrors.ERROR_REPAIR_FACT, e);
        }
    }

    /**
     * Picks which of fdIds describes the stored record with key pk. Returns null for an empty list
     * or when no record has that key.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public Object findRealFactDscrId(List<Object> fdIds, Object pk) throws FactException
    {
        DataAccessInterface da = null;
        try
        {
            if(fdIds.isEmpty())
                // throw exception?
                return null;

            final TableValue tv = MetaUtil.getTableByFd(MetaUtil.getFd(fdIds.get(0), getMetaModelManager()));
            // All candidates must be fact descriptions of the first one's table; otherwise the
            // call fails with SYSTEM_AGREEMENTS.
            if(!tv.getFactDscrIds(0).containsAll(fdIds))
                throw new FactException(FactErrors.SYSTEM_AGREEMENTS);

            final TableFieldValue pkFld = MetaUtil.getPkFieldByTable(tv);
            // The key condition is the same for both branches; only the selected columns differ.
            final SQLExpression whereClause = GenerateNodes.genFieldEqualConst(pkFld.getName(), pk);

            // Opened only after the checks, so their failures have nothing to release; the finally
            // block closes it on every later path.
            da = getDAI();

            final TableFieldValue tfInnerType = tv.getInnerTypeTableField();
            if(tfInnerType != null)
            {
                // table with inner type: choose the fact description by the stored type
                final Object[] selected = (Object[]) da.lookUp(pkFld.getName() + "," + tfInnerType.getName(), tv.getName(), whereClause);
                if(selected != null)
                {
                    final List<FactDscrValue> allFacts = getMetaModelManager().get(MetaObjectTypes.FACTDSCR, fdIds);
                    // Example: candidates with inner types 1 and 2 and a row of type 2 return the
                    // second. A null type, or one no candidate has, falls back to the first
                    // non-alternative candidate in the order the manager returns; when all are
                    // alternative, null is returned.
                    if(selected[1] != null)
                    {
                        // first try to find by inner type
                        final int innerType = (Integer) selected[1];
                        for(FactDscrValue fd : allFacts)
                            if(fd.getInnerTypeValue() == innerType)
                                return fd.getObjectId();
                    }
                    // otherwise take any non-alternative fact description
                    for(FactDscrValue fd : allFacts)
                        if(!fd.isAlternative())
                            return fd.getObjectId();
                }
            } else
            {
                // Without an inner type field any candidate fits, so the first id is returned once
                // the row exists.
                final Object selectValue = da.lookUp(pkFld.getName(), tv.getName(), whereClause);
                if(selectValue != null)
                    // return first factDscr;
                    return fdIds.get(0);
            }
        } catch(FactException e)
        {
            throw e;
        } catch(DDAException e)
        {
            if(e.getErrorCode() == DDAErrors.UNKNOWN_DATA_BASE_ERROR && e.getCause() instanceof SQLException)
                // dbms specific error
                throw new FactException(FactErrors.CANT_FIND_REAL_FD, e.getCause());
            else
                // app error
                throw new FactException(FactErrors.CANT_FIND_REAL_FD, e);
        } catch(Throwable t)
        {
            throw new FactException(FactErrors.CANT_FIND_REAL_FD, t);
        } finally
        {
            if(da != null)
                closeDAI(da);
        }

        return null;
    }

    /**
     * Finds combination of factDscrs from given list that are matched to search condition.
     *
     * @param factDscrs    candidate factDscr ids, filtered in place
     * @param searchFilter search condition
     * @return list of factDscrId
     */
    @Override
    public List<Object> findMatchedFactDscrIds(List<Object> factDscrs, AddSqlValue searchFilter) throws FactException
    {
        // The first id supplies the table and the query for every candidate, so the list must not
        // be empty.
        final FactDscrValue fdFirst = FactDscrValue.getFactDscr(factDscrs.get(0), getMetaModelManager());
        if(fdFirst == null)
            throw new FactException(FactErrors.CANT_FIND_REAL_FD, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "search FD"));
        final TableValue table = fdFirst.getTable();
        if(table == null)
            throw new FactException(FactErrors.CANT_FIND_REAL_FD, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "search table"));

        // The search uses the filter's named user SQL when it has one, else the first
        // description's SQL.
        final SQLQuery query = getQuery(fdFirst, searchFilter == null ? null : searchFilter.getUserSqlName());

        final DataAccessInterface da = getDAI();
        try
        {
            final TableFieldValue identTable = table.getInnerTypeTableField();
            // Without an inner type field, the candidates depend only on whether any row matches:
            // they are kept as a whole or cleared.
            if(identTable == null)
            {
                da.setQuery(query);
                da.setQueryRestrictions(searchFilter);
                da.execute();
                if(!da.getCursor().next())
                    factDscrs.clear(); // if query is empty, then clears result.
            } else
            {
                // With an inner type field, the distinct values of that field over the matching
                // rows are collected, and only candidates whose inner type value is among them are
                // kept. Example: rows of types 1 and 3 with candidates of types 1, 2 and 3 keep
                // the first and the third.
                final SQLSelect select = ExtraFunc.trySelect(query);
                select.getSelectList().setDistinct(true);
                da.setQuery(query);
                da.setQueryRestrictions(searchFilter);
                da.setSelectList(Collections.singletonList(identTable.getName()));
                da.execute();
                final DataSet ds = da.getCursor();
                final Set<Object> realTypes = new HashSet<>();
                while(ds.next())
                    realTypes.add(ds.getField(0));
                final Iterator<Object> factDscrsIT = factDscrs.iterator();
                while(factDscrsIT.hasNext())
                {
                    // Ids with no description found are dropped as well.
                    final FactDscrValue fd = FactDscrValue.getFactDscr(factDscrsIT.next(), getMetaModelManager());
                    if(fd == null || !realTypes.contains(fd.getInnerTypeValue()))
                        factDscrsIT.remove();
                }
            }
        } catch(DDAException e)
        {
            throw new FactException(FactErrors.CANT_FIND_REAL_FD, e);
        } finally
        {
            closeDAI(da);
        }

        return factDscrs;
    }

    /**
     * Получение последней версии заданного фактора из архивов.
     */
    @Override
    public int getLastZipVers(Object pk) throws FactException
    {
        try
        {
            // Checked first, so lacking this access fails with NO_ENOUGH_RIGHTS even when archiving is off.
            if(!getMetaModelManager().hasAccessOnFactDscr(Rights.ARCH_READ, factDscrId))
                throw new FactException(FactErrors.NO_ENOUGH_RIGHTS, "Arch read");
        } catch(MetaException ex)
        {
            throw new FactException(FactErrors.UNHANDLED_EXCEPTION, ex);
        }

        final FactDscrValue fd = getFactDscr();

        boolean zipOn;
        try
        {
            final String cpsBankZipOn = sessionInstance.getBankParamsLocal(bankId).getBankParam(BankParamConstant.CpsBankZipOn);
            // Archiving counts as on for any non-empty value other than "0". Example: "1" turns it
            // on; null or "0" turn it off.
            zipOn = cpsBankZipOn != null && cpsBankZipOn.length() > 0 && !"0".equals(cpsBankZipOn);
        } catch(Exception e)
        {
            throw new FactException(FactErrors.UNHANDLED_EXCEPTION, e);
        }

        if(zipOn)
        {

            // Archiving also needs a table path configured in the bank for the description's
            // table.
            final BankValue b = BankValue.getBank(bankId, getMetaModelManager());
            final String tPath = b.getTablePath(fd.getTableId(), true);
            zipOn = tPath != null && tPath.length() > 0;
        }

        // Fails when archiving is off, either by the bank parameter or for lack of a table path.
        if(!zipOn)
            throw new FactException(119);

        final Object pKeyFa = fd.getPkFactDscrAttrId();
        if(pKeyFa == null)
            throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "Primary key");

        final Object dvFa = fd.getFactDscrAttrIdByLogicalType(FieldLogicalType.ZIP_VERSION);
        if(dvFa == null)
            throw new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "ZipVers field");

        // Selects only the version attribute of rows with the given key; readingArch makes
        // readFactsByFilter query the archive.
        final AddSqlValue fl = new AddSqlValue();
        fl.setWherePart(new WherePartCondition(pKeyFa, WherePartTypes.EQUAL, pk));
        fl.addFactDscrAttrId(dvFa);

        // Opened only after every check has passed, and released in the finally block.
        final DataAccessInterface da = getDAI();
        try
        {
            final List<FactDscrAttrValue> selectFds = new ArrayList<>();
            readFactsByFilter(da, fd, fl, null, CalcRecordsCount.None, true, selectFds);
            int dv = 0;
            final int packSize = 10;
            List<Fact> fcs;
            // Rows are read in packs of 10 until next returns an empty list, keeping the largest
            // version. Example: versions 2, 5 and null give 5; no archive rows give 0.
            do
            {
                fcs = next(da, fd, packSize, selectFds);
                if(fcs.isEmpty())
                    break;
                for(Fact fc : fcs)
                {
                    final Integer aDv = (Integer) fc.getFactAttrValue(dvFa);
                    if(aDv != null && aDv > dv)
                        dv = aDv;
                }
            } while(true);

            return dv;
        } finally
        {
            closeDAI(da);
        }
    }

    /**
     * Reads the paint settings of every row of the description's table, keyed by key value. The
     * table must have a key field, a NAME field and at least one CLS_PAINT field; each missing one
     * fails with ERROR_READING_FACTS.
     */
    @Override
    public Map<Object, ClssLayerSettings> getClsLayerSettings() throws FactException
    {
        final FactDscrValue fd = getFactDscr();

        final TableValue table = fd.getTable();
        if(table == null)
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "table"));
        final TableFieldValue pkTf = table.getPkTableField();
        if(pkTf == null)
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "PK field"));
        final TableFieldValue nameTf = table.getTableFieldByLogicalType(FieldLogicalType.NAME);
        if(nameTf == null)
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "Name field"));
        final List<TableFieldValue> paintTfs = table.getTableFieldsByLogicalType(FieldLogicalType.CLS_PAINT);
        if(paintTfs.isEmpty())
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "Paint fields"));

        // Columns come in a fixed order: the key at index 0, the name at 1 and paint field i at 2
        // + i. The row loop relies on this order.
        final SQLSelect sql = new SQLSelect();
        sql.addTable(table.getName());
        sql.addSelectField(pkTf.getName());
        sql.addSelectField(nameTf.getName());
        for(TableFieldValue paintTf : paintTfs)
            sql.addSelectField(paintTf.getName());

        final DataAccessInterface da = getDAI();
        try
        {
            da.setQuery(sql);
            da.execute();
            final DataSet ds = da.getCursor();
            final Map<Object, ClssLayerSettings> res = new HashMap<>();
            while(ds.next())
            {
                final ClssLayerSettings ls = new ClssLayerSettings();

                final Object name = ds.getField(0);
                ls.setName((String) ds.getField(1));

                Integer cpsLdCl = null, cpsLdType = null, cpsLdBrushType = null, cpsLdBrushColor = null;

                // Four paint fields are recognized by name, ignoring case, and collected as
                // numbers; Sample_ID and Icon_ID are ignored. Any other CLOB field is parsed as
                // XML into the settings, with a parse error only logged. Any other field fails the
                // whole call.
                for(int i = 0; i < paintTfs.size(); ++i)
                {
                    final Object paintValue = ds.getField(2 + i);
                    final TableFieldValue brushTf = paintTfs.get(i);
                    final String paintName = brushTf.getName();
                    if("LineStyle".equalsIgnoreCase(paintName))
                        cpsLdType = (Integer) paintValue;
                    else if("LineColor".equalsIgnoreCase(paintName))
                        cpsLdCl = (Integer) paintValue;
                    else if("FillStyle".equalsIgnoreCase(paintName))
                        cpsLdBrushType = (Integer) paintValue;
                    else if("FillColor".equalsIgnoreCase(paintName))
                        cpsLdBrushColor = (Integer) paintValue;
                    else if("Sample_ID".equalsIgnoreCase(paintName))
                        ; // skip designator
                    else if("Icon_ID".equalsIgnoreCase(paintName))
                        ; // skip designator
                    else if(brushTf.getType() == FieldTypes.CLOB)
                    {
                        if(paintValue != null && !"".equals(paintValue))
                            try
                            {
                                LayerSettingsXmlParser.fromXml((String) paintValue, ls);
                            } catch(SAXException ex)
                            {
                                Log.getLogger(this).log(Level.WARNING, "Clss settings parse error", ex);
                            }
                    } else
                        throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.SYSTEM_AGREEMENTS, "Wrong paint field: " + brushTf));
                }
                // The numeric values, null for fields not present, are applied after all paint
                // fields of the row, any XML included, have been read.
                ls.fromCps(new LayerSettings.CpsExchange(cpsLdType, cpsLdCl, cpsLdBrushType, cpsLdBrushColor), false);

                res.put(name, ls);
            }

            return res;
        } catch(DDAException e)
        {
            throw new FactException(FactErrors.ERROR_READING_FACTS, e);
        } finally
        {
            closeDAI(da);
        }
    }

    /**
     * Writes ls to the paint fields of the record with key linkedPK and returns that record
     * re-read through the description's query. The table needs a key field and paint fields, but
     * unlike reading, no NAME field.
     */
    @Override
    public Fact saveClsLayerSettings(Object linkedPK, ClssLayerSettings ls) throws FactException
    {
        final FactDscrValue fd = getFactDscr();

        final TableValue table = fd.getTable();
        if(table == null)
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "table"));
        final TableFieldValue pkTf = table.getPkTableField();
        if(pkTf == null)
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "PK field"));
        final List<TableFieldValue> paintTfs = table.getTableFieldsByLogicalType(FieldLogicalType.CLS_PAINT);
        if(paintTfs.isEmpty())
            throw new FactException(FactErrors.ERROR_READING_FACTS, new FactException(FactErrors.META_MODEL_OBJECT_NOT_FOUND, "Paint fields"));

        final LayerSettings.CpsExchange cpsLS = ls.toCps();

        final SQLUpdate sql = new SQLUpdate();
        sql.setTable(table.getName());
        // Each of the four numeric fields is written only when its value from toCps is non-null,
        // so a null leaves the stored value unchanged. A CLOB paint field gets the whole settings
        // as XML and is left out when conversion fails.
        for(TableFieldValue paintTf : paintTfs)
        {
            final String paintName = paintTf.getName();
            if("LineStyle".equalsIgnoreCase(paintName))
            {
                final Integer ldType = cpsLS.getLineStyle();
                if(ldType != null)
                    sql.addRecord(paintName, ldType);
            } else if("LineColor".equalsIgnoreCase(paintName))
            {
                final Integer ldCl = cpsLS.getLineColor();
                if(ldCl != null)
                    sql.addRecord(paintName, ldCl);
            } else if("FillStyle".equalsIgnoreCase(paintName))
            {
                final Integer ldBrushType = cpsLS.getFillStyle();
                if(ldBrushType != null)
                    sql.addRecord(paintName, ldBrushType);
            } else if("FillColor".equalsIgnoreCase(paintName))
            {
                final Integer ldBrushColor = cpsLS.getFillColor();
                if(ldBrushColor != null)
                    sql.addRecord(paintName, ldBrushColor);
            } else if("Sample_ID".equalsIgnoreCase(paintName));
                // skip designator
            else if("Icon_ID".equalsIgnoreCase(paintName));
                // skip designator
            else if(paintTf.getType() == FieldTypes.CLOB)
            {
                try
                {
                    sql.addRecord(paintName, LayerSettingsXmlParser.toXml(ls));
                } catch(SAXException ex)
                {
                    Log.getLogger(this).log(Level.WARNING, "Clss settings deparse error", ex);
                }
            } else
                throw new FactException(FactErrors.ERROR_CHANGING_FACTS, new FactException(FactErrors.SYSTEM_AGREEMENTS, "Wrong paint field: " + paintTf));
        }
        sql.setWhere(new SQLExpression(
            new SQLField(pkTf.getName()),
            SQLOperator.EQUAL,
            new SQLConst(linkedPK, pkTf.getType())
        ));

        final DataAccessInterface da = getDAI();
        try
        {
            // The transaction is begun in its own try, so a failure to begin is not followed by a
            // rollback.
            da.beginTransaction();
        } catch(DDAException ex)
        {
            throw new FactException(FactErrors.ERROR_CHANGING_FACTS, ex);
        }
        try
        {
            da.setQuery(sql);
            da.execute();

            // The re-read runs inside the same transaction, so it sees the update before commit.
            final SQLExpression expr = new SQLExpression(SQLOperator.EQUAL, new SQLField(pkTf.getName(), true), new SQLConst(pkTf.getType(), linkedPK));
            final List<FactDscrAttrValue> sfd = new ArrayList<>();
            readFactsByFilter(da, getFactDscr(), null, expr, CalcRecordsCount.None, false, sfd);
            final List<Fact> fcs = next(da, getFactDscr(), 1, sfd);
            da.commit();

            return fcs.get(0);
        } catch(FactException e)
        {
            try
            {
                da.rollback();
            } catch(DDAException de)
            {
                Log.getLogger(this).log(Level.WARNING, "Can't rollback", de);
            }
            throw e;
        } catch(DDAException e)
        {
            try
            {
                da.rollback();
            } catch(DDAException de)
            {
                Log.getLogger(this).log(Level.WARNING, "Can't rollback", de);
            }
            throw new FactException(FactErrors.ERROR_CHANGING_FACTS, e);
        } finally
        {
            closeDAI(da);
        }
    }

    /**
     * Takes the query of the current read and lets ExtraFunc build a select of the fields of
     * tableName reached through foreign keys. It runs that select once and returns the first row
     * as a map from column name to value. Returns null when no such select can be built.
     */
    @Override
    public Map<String, Object> getFieldAliasesByFkTables(@NotNull String tableName, @Nullable Object nestedFieldAlias) throws FactException
    {
        final Map<String, Object> res = new HashMap<>();

        final SQLSelect select;
        try
        {
            final DataAccessInterface da = getMainDAI(false);
            // Needs an open read, since the query is taken from the main data access.
            final SQLSelect sql = ExtraFunc.trySelect(da.getQuery());
            assert sql != null;
            select = ExtraFunc.getFkSelectFields(sql, tableName, nestedFieldAlias, getMetaModelManager());
        } catch(IllegalArgumentException | ExtraFuncException | DDAException e)
        {
            throw new FactException(FactErrors.UNHANDLED_EXCEPTION, e);
        }

        if(select == null)
            return null;

        final DataAccessInterface da = getDAI();
        try
        {
            da.setQuery(select);
            da.execute();
            // the result set may be empty
            final DataSet ds = da.getCursor();
            // With no row, every column is still present in the map, mapped to null, so callers
            // can rely on the keys.
            if(ds.next())
                for(String field : ds.getColumnNames())
                    res.put(field, ds.getField(field));
            else
                for(String field : ds.getColumnNames())
                    res.put(field, null);
        } catch(DDAException e)
        {
            throw new FactException(109, e);
        } finally
        {
            closeDAI(da);
        }

        return res;
    }

    /**
     * Counts, for each child attribute in the bank's model, the records of its fact description
     * whose value equals attr. Only counts above zero are stored, and childsCount stays null when
     * there are none. When onlyForAttrs is not null, only the attributes it lists are checked.
     */
    @Override
    @NotNull
    public LinkedInfo getLinkedInfo(Object attr, Collection<Object> onlyForAttrs) throws FactException
    {
        final LinkedInfo res = new LinkedInfo();
        final DataAccessInterface da = getDAI();
        try
        {
            final BankValue b = BankValue.getBank(bankId, getMetaModelManager());
            final Integer modelId = b.getModelId();

            final FactDscrValue fd = getFactDscr();

            final List<FactDscrAttrValue> flds = (List<FactDscrAttrValue>) (List) fd.getChildFactDscrAttrs(modelId, true);

            // All counts run one after another on the single data access opened above, which the
            // finally block releases.
            for(FactDscrAttrValue fld : flds)
            {
                try
                {
                    if(onlyForAttrs != null && !onlyForAttrs.contains(fld.getObjectId()))
                        continue;
                    // Descriptions the user may not READ are not counted. For them only a lookup
                    // through the server manager is made, and an attribute whose description is
                    // missing is logged.
                    if(getMetaModelManager().hasAccessOnFactDscr(Rights.READ, fld.getFactDscrId()))
                    {
                        final FactDscrValue fd0 = fld.getFactDscr();
                        if(fd0 == null)
                        {
                            Log.getLogger(this).warning("FACTDSCRATTR WITHOUT FACTDSCR (but can't be): " + fld);
                            continue;
                        }

                        final AddSqlValue filter = new AddSqlValue();
                        filter.setWherePart(new WherePartCondition(fld.getObjectId(), WherePartTypes.EQUAL, attr));

                        final SQLAbstractSelect select = StandardQueryGenerator.getSelectForFactDscr(fd0, filter, sessionInstance, bankId);
                        // The generated select keeps its filter but has its column list replaced
                        // by COUNT(*); selects of other kinds are skipped.
                        if(select instanceof SQLSelect)
                        {
                            // select only count(*)
                            ((SQLSelect) select).setSelectList(new SQLElement[]{new SQLFunc("COUNT", new SQLElement[]{new SQLField("*")})});
                            da.setQueryIntern(select, SqlLogicalType.FactDscr);
                            da.execute();

                            final DataSet ds = da.getCursor();
                            if(ds.next())
                            {
                                final Integer cnt = (Integer) FieldTypes.conformTypeNotNull(ds.getField(0), FieldTypes.INTEGER);
                                // Example: 3 child rows store 3 under the attribute id; 0 stores
                                // nothing.
                                if(cnt > 0)
                                {
                                    if(res.childsCount == null)
                                        res.childsCount = new HashMap<>();
                                    res.childsCount.put(fld.getObjectId(), cnt);
                                }
                            }
                        }
                    } else
                    {
                        // debug
                        final FactDscrValue fd0 = (FactDscrValue) getSuperMetaModelManager().get(MetaObjectTypes.FACTDSCR, fld.getFactDscrId());
                        if(fd0 == null)
                        {
                            Log.getLogger(this).warning("FACTDSCRATTR WITHOUT FACTDSCR: " + fld);
                            continue;
                        }
                    }
                } catch(final Throwable t)
                {
                    // An error for one attribute is logged and the loop goes on, so one failing
                    // count does not hide the others.
                    Log.getLogger(this).log(Level.SEVERE, "Error while counting childs", t);
                }
            }
        } finally
        {
            closeDAI(da);
        }

        return res;
    }

    /**
     * Each entry's key is an attribute id and its value a key value. For every fact description
     * that attribute refers to, the first matching record is read through its own fact source.
     * Unknown attributes and descriptions without a key attribute are skipped, so the result may
     * hold fewer or more facts than the map has entries.
     */
    @NotNull
    @Override
    public List<Fact> getParentFacts(@NotNull Map<Object, Object> parentsMap) throws FactException
    {
        final List<Fact> res = new ArrayList<>(parentsMap.size());
        final BankValue b = BankValue.getBank(bankId, getMetaModelManager());
        final Integer modelId = b.getModelId();
        for(Map.Entry<Object, Object> e : parentsMap.entrySet())
        {
            final FactDscrAttrValue fda = FactDscrAttrValue.getFactDscrAttr(e.getKey(), getMetaModelManager());
            if(fda == null)
                continue;

            for(final FactDscrValue fd : (List<FactDscrValue>) (List) fda.getFkFactDscrsLimited(modelId))
            {
                final Object fdaId = fd.getPkFactDscrAttrId();
                if(fdaId == null)
                    continue;
                final AddSqlValue filter = new AddSqlValue();
                filter.addWherePartAnd(new WherePartCondition(fdaId, WherePartTypes.EQUAL, e.getValue()));
                // Each fact source is closed in the finally block even when the read fails; a
                // failure to close is only logged.
                final FactSourceInterface fs;
                try
                {
                    fs = sessionInstance.getFactSource(bankId, fd.getObjectId());
                } catch(CreateException t)
                {
                    throw new FactException(FactErrors.CANT_GET_FACTSOURCE, t);
                }
                try
                {
                    fs.readFacts(filter);
                    res.addAll(fs.next(1));
                    fs.closeRead();
                } finally
                {
                    try
                    {
                        sessionInstance.closeFactSource(fs);
                    } catch(RemoveException re)
                    {
                        Log.getLogger(this).log(Level.WARNING, "Can't close fact source", re);
                    }
                }
            }
        }

        return res;
    }

    /**
     * Exposes the main data access, creating it if needed; closeRead closes this same one, and the
     * next read reuses it.
     */
    @Override
    public DataAccessInterface getInitedDai() throws FactException
    {
        return getMainDAI(true);
    }
}
