/*
 * Runs SQL-model queries (select, union, delete, insert, update) against a bank through a
 * connection source, applying right checks and optionally adding audit ("zip") fields, change
 * statistics and archive copies of rows. Each select keeps its command registered in selects until
 * the command is closed. Each select's reader, or an explicit count, becomes the value later
 * returned by getRowCount. For delete and update with arch set, archAndStat first reads the
 * matching rows by calling execute on the super-metamodel bank, records statistics and inserts
 * versioned archive rows, and only then runs the modifying command. beginTransaction, commit and
 * rollback pair the connection source with a statistic bean created here, and commit, rollback and
 * close first close every open cursor.
 */
package com.galsavex.wc.kernel.dataaccess;

import com.galsavex.wc.dda.DDAErrors;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.jdbc.TableAccessMmm;
import com.galsavex.wc.jms.messages.MessageConsts;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.statistic.StatisticInterface;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.sqlmodel.elements.SQLOperator;
import com.galsavex.wc.util.ArchOper;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.RightCheckerDumb;
import com.galsavex.wc.securitymodel.RightCheckerDumbVPD;
import com.galsavex.wc.securitymodel.RightCheckerImpl;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.SQLQueryType;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLConst;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLElementType;
import com.galsavex.wc.sqlmodel.elements.SQLExpression;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.elements.SQLFunc;
import com.galsavex.wc.sqlmodel.elements.SQLSubQuery;
import com.galsavex.wc.sqlmodel.partquerys.SQLFrom;
import com.galsavex.wc.sqlmodel.partquerys.SQLWhere;
import com.galsavex.wc.sqlmodel.querys.SQLAbstractSelect;
import com.galsavex.wc.sqlmodel.querys.SQLDelete;
import com.galsavex.wc.sqlmodel.querys.SQLInsert;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.sqlmodel.querys.SQLSimpleInsert;
import com.galsavex.wc.sqlmodel.querys.SQLUpdate;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.statisticmodel.StatisticException;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.constants.CalcRecordsCount;
import com.galsavex.wc.util.id.ProcessId;
import com.galsavex.wc.wcexception.WCException;

import java.io.Serializable;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Обработчик запросов: выполняет SQL-запросы, ведёт статистику и архив изменений.
 */
final class DDAQueryExecutor {

    /**
     * Session bank from the constructor, returned by getBank(true) and used to look up bank
     * parameters, statistics and right checkers.
     */
    private BankValue aBank;
    /**
     * Resolved lazily by getBank(false) from the super metamodel, using aBank's object id.
     */
    private BankValue aSuperBank;

    private SessionInstanceInterface sessionInstance;
    /**
     * Filled lazily by getSuperMetaModelManager; it stays null when the lookup fails, so the next
     * call tries again.
     */
    private MetaModelServerManager mmm;
    private String model;
    private String userName;

    /**
     * Closed by close() only when this executor created it (localConnSource).
     */
    private final ConnectionSource cs;
    
    @SuppressWarnings("deprecation")
    private SqlLogicalType sqlType = SqlLogicalType.Procedure;
    /**
     * Reader of the most recent select or union run through execute, including the internal
     * selects issued by archAndStat and countUpdate; getRowCount reads it when no explicit count
     * is set.
     */
    private DDADataReader lastReader;
    /**
     * Open select commands; each one removes itself on close through the anonymous subclass in
     * execute, which closeSelects relies on.
     */
    private Set<DDASelectCommand> selects = new HashSet<>();
    /**
     * Reset only by an insert run with arch set, so after other calls it still holds an older key.
     */
    private Object lastInsertedPK = null;
    /** - признак включения зип-полей в записи таблиц */
    private Boolean zipOn;
    /**
     * Either supplied by the caller or fetched lazily by getStatistic; getUsedBeans clears it.
     */
    private StatisticInterface statistic;
    
    /**
     * - признак, что бин статистики создаётся здесь, а не передан извне
     */
    private boolean localStatistic;
    /** - количество записей, подменяющее счётчик читателя (-1 - не задано) */
    private int overridedCount = -1;
    
    /** - HashMap[table; Collection[TableFieldValue]] (кэш полей архивных таблиц) */
    private Map<String, Collection<TableFieldValue>> tableFieldsA;
    /** - HashMap[table; Collection[TableFieldValue]] (кэш полей обычных таблиц) */
    private Map<String, Collection<TableFieldValue>> tableFieldsN;

    /**
     * Passed to each statistic call in stat.
     */
    private ProcessId processId = MessageConsts.USER_PROCESS;

    /**
     * The three checkers are cached separately, one per mode that getRightChecker can choose.
     */
    private RightCheckerImpl rci;
    private RightCheckerDumbVPD rciVpd;
    private RightCheckerDumb rciDumb;
    /**
     * True when this executor built cs itself and so must close it.
     */
    private final boolean localConnSource;

    DDAQueryExecutor(SessionInstanceInterface sessionInstance, BankValue aBank, ProcessId processId, @Nullable ConnectionSource cs, @Nullable StatisticInterface statistic) throws DDAException {
        this.sessionInstance = sessionInstance;
        this.aBank = aBank;
        this.statistic = statistic;
        this.localStatistic = statistic == null;
        this.model = sessionInstance.getModel();
        this.userName = sessionInstance.getUserName();
        this.processId = processId;
        // The assignment inside the condition records ownership: a null cs means a new source is
        // built here and later closed by close().
        if (localConnSource = cs == null) {
            this.cs = new ConnectionSource(aBank, sessionInstance);
        } else {
            this.cs = cs;
        }
    }

    DDAQueryExecutor(SessionInstanceInterface sessionInstance, BankValue aBank, ProcessId processId, @NotNull String jdbcString, @Nullable Properties properties, @Nullable StatisticInterface statistic) throws DDAException {
        this.sessionInstance = sessionInstance;
        this.aBank = aBank;
        this.statistic = statistic;
        this.localStatistic = statistic == null;
        this.model = sessionInstance.getModel();
        this.userName = sessionInstance.getUserName();
        this.processId = processId;
        // This constructor always builds its own source from the JDBC string, so close() always
        // closes it.
        this.localConnSource = true;
        this.cs = new ConnectionSource(aBank, sessionInstance, jdbcString, properties);
    }

    /** - сменить процесс */
    public void setProcessId(ProcessId processId) {
        this.processId = processId;
    }
    
    /**
     * - получить банк
     * @param local true - банк сессии; false - банк из супер-метамодели
     */
    private BankValue getBank(boolean local) {
        if (local) {
            return aBank;
        }
        // Resolved once; later calls reuse the cached super-metamodel bank.
        if (aSuperBank == null) {
            aSuperBank = BankValue.getBank(aBank.getObjectId(), getSuperMetaModelManager());
        }
        return aSuperBank;
    }

    /**
     * - получить сессионный бин статистики (создаётся при первом обращении)
     */
    private StatisticInterface getStatistic() throws DDAException {
        if (statistic == null) {
            try {
                // The bean is fetched for the session bank id; a CreateException becomes
                // UNHANDLED_EXCEPTION.
                statistic = sessionInstance.getStatisticLocal(getBank(true).getObjectId());
            } catch (CreateException ex) {
                throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, ex);
            }
        }
        return statistic;
    }
    
    /**
     * - признак включения зип-полей в записи таблиц
     */
    private boolean isZipOn() throws DDAException {
        if (zipOn == null) {
            BankParamsInterface bp;
            try {
                bp = sessionInstance.getBankParamsLocal(getBank(true).getObjectId());
            } catch (CreateException ex) {
                throw new DDAException(DDAErrors.UNHANDLED_EXCEPTION, ex);
            }
            String s = bp.getBankParam(BankParamConstant.CpsBankZipOn);
            // Any non-empty value other than "0" turns zip on: "1" gives true, while "0", an empty
            // string or a missing parameter give false. The result is cached in the Boolean field.
            zipOn = (s != null && s.length() > 0 && !s.equals("0"));
        }
        return zipOn;
    }
    
    /**
     * - создать/получить менеджер супер-метамодели
     */
    private MetaModelManager getSuperMetaModelManager() {
        if (null == mmm) {
            // The lookup runs with this class's own privileges; a WCException is swallowed and
            // yields null.
            mmm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>() {
                @Override
                public MetaModelServerManager run() {
                    try {
                        return ServerManagerFactory.getInstance().getManager(model);
                    } catch (WCException e) {
                        return null;
                    }
                }
            });
        }
        return mmm;
    }

    /**
     * - получить RightChecker
     */
    private CallbackSemanticParams getRightChecker(boolean local, boolean vpd) throws DDAException {
        try {
            // local wins over vpd: a local call always gets RightCheckerImpl, and vpd matters only
            // when local is false.
            if (local) {
                if (rci == null) {
                    rci = new RightCheckerImpl(sessionInstance, getBank(local).getObjectId());
                }
                return rci;
            } else if (vpd) {
                if (rciVpd == null) {
                    rciVpd = new RightCheckerDumbVPD(sessionInstance, getBank(local).getObjectId());
                }
                return rciVpd;
            } else {
                if (rciDumb == null) {
                    rciDumb = new RightCheckerDumb(model);
                }
                return rciDumb;
            }
        } catch (CreateException ex) {
            // A checker that cannot be created is reported with error code 10.
            throw new DDAException(10, ex);
        }
    }

    /**
     * - открыть транзакцию
     */
    void beginTransaction() throws DDAException {
        cs.beginTransaction();
        // The statistic transaction is opened only for a bean created here; a bean passed in by
        // the caller is left to its owner.
        if (localStatistic) {
            try {
                getStatistic().beginTransaction();
            } catch (EJBException ex) {
                throw new DDAException(DDAErrors.STATISTIC_ERROR, ex);
            } catch (StatisticException ex) {
                throw new DDAException(DDAErrors.STATISTIC_ERROR, ex);
            }
        }
    }

    /**
     * - завершить транзакцию
     */
    void commit() throws DDAException {
        // Cursors are closed first. The statistic bean commits before the connection, so a
        // statistic failure throws before cs.commit is reached.
        closeSelects();
        if (localStatistic) {
            try {
                getStatistic().commit();
            } catch (Exception ex) {
                throw new DDAException(DDAErrors.STATISTIC_ERROR, ex);
            }
        }
        cs.commit();
    }
    
    /**
     * - откатить транзакцию
     */
    void rollback() throws DDAException {
        // Same order as commit: cursors, then the statistic bean, then the connection.
        closeSelects();
        if (localStatistic) {
            try {
                getStatistic().rollback();
            } catch (Exception ex) {
                throw new DDAException(DDAErrors.STATISTIC_ERROR, ex);
            }
        }
        cs.rollback();
    }

    /** true-транзакция открыта */
    public boolean isTransaction() {
        return cs.isTransaction();
    }
    
    /**
     * - закрыть обработчик запросов
     */
    void close() throws DDAException {
        closeSelects();
        // Open cursors are closed even when the connection source belongs to the caller.
        if (localConnSource) {
            cs.close();
        }
    }

    /**
     * - отдать созданные здесь бины и забыть их.
     * @return List[ejb со статистикой]
     */
    List getUsedBeans() {
        List list = new ArrayList(1);
        // Only a bean created here is handed over. Clearing the field makes a later getStatistic
        // fetch a fresh bean, while localStatistic stays as set at construction.
        if (localStatistic && statistic != null) {
            list.add(statistic);
            statistic = null;
        }
        return list;
    }

    /**
     * - закрыть все открытые курсоры
     */
    private void closeSelects() {
        // close() убирает команду из selects, поэтому итератор берётся заново
        while (true) {
            Iterator it = selects.iterator();
            // The loop ends only when the set is empty, so it depends on each element's close
            // removing it from selects.
            if (!it.hasNext()) {
                break;
            }
            ((DDASelectCommand)it.next()).close();
        }
        // Once lastReader is cleared, getRowCount() fails with QUERY_WAS_NOT_EXECUTED unless a count was set
        // explicitly.
        lastReader = null;
    }

    /**
     * - возвращает ли запрос набор записей
     */
    boolean isQueryReturnsCursor(@NotNull SQLQuery query) {
        SQLQueryType qt = query.getQueryType();
        // Only SELECT and UNION give a reader; execute returns null for the other types.
        return qt == SQLQueryType.SELECT || qt == SQLQueryType.UNION;
    }

    /**
     * - выполнить запрос
     * @param query - запрос
     * @param fldCond - поля для select
     * @param info - метаданные полей результата select
     * @param local - true-банк сессии с проверкой прав; false-банк супер-метамодели
     * @param vpd - VPD-проверка прав (при local=false)
     * @param zipFlds - устанавливать зип поля
     * @param arch - признак необходимости архивирования и статистики изменений
     * @param calcCount - режим подсчёта количества записей запроса
     * @return читатель для select/union, иначе null
     */
    DDADataReader execute(@NotNull SQLQuery query, @Nullable Collection<String> fldCond, @Nullable Collection<TableFieldValue> info, boolean local, boolean vpd, boolean zipFlds, boolean arch, CalcRecordsCount calcCount) throws DDAException {
        DDADataReader reader = null;
        try {
            // The count left by the previous call is dropped. Nested calls from archAndStat and
            // countUpdate also reset it, and their results are assigned back afterwards.
            overridedCount = -1;
            CallbackSemanticParams rc = getRightChecker(local, vpd);
            BankValue sBnk = getBank(local);
            // Table access always goes through the super-metamodel bank, even for a local query.
            TableAccessMmm tam = new TableAccessMmm(getBank(false));
            switch (query.getQueryType()) {
                case SELECT:
                case UNION:
                    SQLAbstractSelect abstractSelect = (SQLAbstractSelect) query;
                    SQLField table = ExtraFunc.getAnySqlTable(query);

                    // Removing itself from selects on close keeps closeSelects from looping
                    // forever and keeps a closed command from staying registered.
                    DDASelectCommand c = new DDASelectCommand(abstractSelect, fldCond, sqlType, sBnk, tam) {
                        @Override
                        public void close() {
                            super.close();
                            selects.remove(this);
                        }
                    };
                    // If execution or building the reader fails, the command is closed and the
                    // error rethrown; it joins selects only after the reader exists.
                    try {
                        c.execute(cs, rc, true, calcCount);
                        if (info != null) {
                            reader = new DDADataReader(model, info, c, cs.getDbFunctions(table));
                        } else {
                            // With no caller-supplied metadata, the reader is built from the
                            // structure the command reports after executing.
                            reader = new DDADataReader(model, c.getSQLStructure(), c, cs.getDbFunctions(table));
                        }
                        selects.add(c);
                    } catch (Throwable t) {
                        c.close();
                        throw t;
                    }
                    lastReader = reader;
                    return reader;
                case DELETE:
                    SQLDelete sDel = (SQLDelete) query;
                    table = ExtraFunc.getAnySqlTable(query);
                    // Archiving runs before the delete so the rows still exist to be read; its
                    // return value (row count, or -1) becomes the count.
                    if (arch && table != null) {
                        overridedCount = archAndStat(new DeleteCallback(sDel, table), local);
                    }
                    // This tells whether the driver's update count can be trusted for this table's
                    // database.
                    boolean correctCount = cs.getDbFunctions(table).returnsCorrectUpdateCount();
                    // Example: with calcCount set, no archive count and an unreliable driver
                    // count, a DELETE ... WHERE x=1 first runs SELECT COUNT(*) ... WHERE x=1, and
                    // that result is kept.
                    if (calcCount != CalcRecordsCount.None && overridedCount < 0 && !correctCount) {
                        //что бы узнать количество удаленных записей, напишем тупой селект и посчитаем их
                        overridedCount = countUpdate(sDel.getSqlTable(), sDel.getWhere());
                    }
                    try (DDADeleteCommand dc = new DDADeleteCommand(sDel, sqlType, sBnk, tam)) {
                        dc.execute(cs, rc, true, calcCount);
                        // The driver's count is used only when no count was set earlier and the
                        // driver reports it correctly.
                        if (calcCount != CalcRecordsCount.None && overridedCount < 0 && correctCount) {
                            overridedCount = dc.getRowCount();
                        }
                    }
                    return null;
                case INSERT:
                    // Cleared before the insert so a failed key lookup below leaves null rather
                    // than an older key.
                    if (arch) {
                        lastInsertedPK = null;
                    }
                    SQLInsert sIns = (SQLInsert) query;
                    table = ExtraFunc.getAnySqlTable(query);
                    correctCount = cs.getDbFunctions(table).returnsCorrectUpdateCount();
                    // An unreliable driver count is replaced up front: a VALUES insert counts as
                    // 1, and an INSERT ... SELECT is counted by wrapping its select as a subquery
                    // under COUNT(*).
                    if (calcCount != CalcRecordsCount.None && !correctCount) {
                        if (sIns.getTypeInsert() == SQLInsert.TypeInsert.VALUES) {
                            overridedCount = 1;
                        } else {
                            overridedCount = countUpdate(new SQLSubQuery(sIns.getSelect()), null);
                        }
                    }
                    // Zip fields are added to the statement before the command is built from it.
                    if (zipFlds) {
                        setZipFields(sIns);
                    }
                    try (DDAInsertCommand ic = new DDAInsertCommand(sIns, sqlType, sBnk, tam)) {
                        ic.execute(cs, rc, true, calcCount);
                        if (calcCount != CalcRecordsCount.None && overridedCount < 0 && correctCount) {
                            overridedCount = ic.getRowCount();
                        }
                    }
                    if (arch) {
                        TableValue tv = TableValue.getTableByName(sIns.getSqlTable().getTable(), getSuperMetaModelManager());
                        TableFieldValue pk = tv.getPkTableField();
                        // First source of the key: a constant assigned to the PK field (matched by
                        // name, ignoring case) in a VALUES insert. A non-constant value ends the
                        // search without a key.
                        if (sIns.getTypeInsert() == SQLInsert.TypeInsert.VALUES) {
                            String pkName = pk.getName();
                            for (int i = 0; i < sIns.size(); i++) {
                                if (sIns.getField(i).getField().equalsIgnoreCase(pkName)) {
                                    if (sIns.getValue(i) instanceof SQLConst) {
                                        lastInsertedPK = ((SQLConst) sIns.getValue(i)).getValue();
                                    }
                                    break;
                                }
                            }
                        }
                        if (lastInsertedPK == null && pk.getLogicalType() == FieldLogicalType.PK_AUTO) {
                            //2 способ получить PK - запросить у БД
                            lastInsertedPK = cs.getDbFunctions(table).getLastInsertedPK(cs.getSharedConnection(table), tv.getName(), false, tam);
                        }
                        // An insert records only a Create statistic for its key; no archive row is
                        // written for it.
                        if (lastInsertedPK != null) {
                            stat(tv.getName(), lastInsertedPK, ArchOper.Create);
                        }
                    }
                    return null;
                case UPDATE:
                    SQLUpdate update = (SQLUpdate) query;
                    table = ExtraFunc.getAnySqlTable(query);
                    // The zip fields are set before archiving, so the archive select reads the
                    // rows as they are before this update.
                    if (zipFlds) {
                        setZipFields(update);
                    }
                    if (arch && table != null) {
                        // The callback reads the update's WHERE so that exactly the rows about to
                        // change are archived and counted.
                        overridedCount = archAndStat(new UpdateCallback(update, table), local);
                    }
                    correctCount = cs.getDbFunctions(table).returnsCorrectUpdateCount();
                    // Same fallback as for delete: a COUNT(*) over the update's table element and
                    // WHERE when the driver count is unreliable.
                    if (calcCount != CalcRecordsCount.None && overridedCount < 0 && !correctCount) {
                        //что бы узнать количество обновленных записей, напишем тупой селект и посчитаем их
                        overridedCount = countUpdate(update.getTableElement(), update.getWhere());
                    }
                    try (DDAUpdateCommand uc = new DDAUpdateCommand(update, sqlType, sBnk, tam)) {
                        uc.execute(cs, rc, true, calcCount);
                        if (calcCount != CalcRecordsCount.None && overridedCount < 0 && correctCount) {
                            overridedCount = uc.getRowCount();
                        }
                    }
                    return null;
                default:
                    throw new DDAException(DDAErrors.UNKNOWN_SQL_QUERY_TYPE);
            }
        } catch (DDAException dda) {
            // Every DDAException leaving execute is rethrown with the user name as technical
            // message. If there was no technical message, the original cause is kept; otherwise
            // the whole exception becomes the cause.
            if (dda.getTechnicalMessage() == null) {
                throw new DDAException("username=" + userName, dda.getErrorCode(), dda.getCause(), dda.getErrorParams());
            } else {
                throw new DDAException("username=" + userName, dda.getErrorCode(), dda, dda.getErrorParams());
            }
        }
    }

    /**
     * - установить зип поля в update
     */
    private void setZipFields(SQLUpdate update) throws DDAException {
        String tableName;
        // The table name comes from a plain field or an alias of a plain field; for any other
        // table element the update gets no zip fields.
        if (update.getTableElement().getElementType() == SQLElementType.FIELD) {
            tableName = ((SQLField)update.getTableElement()).getTable();
        } else if (update.getTableElement().getElementType() == SQLElementType.ALIAS && ((SQLAlias)update.getTableElement()).getElement().getElementType() == SQLElementType.FIELD) {
            tableName = ((SQLField)((SQLAlias)update.getTableElement()).getElement()).getTable();
        } else {
            return;
        }
        TableValue tv = TableValue.getTableByName(tableName, getSuperMetaModelManager());
        // An update sets only the last-user and last-date fields. The null-valued calls add
        // nothing but still reject a caller who assigns those zip fields himself.
        setZipExpr(update, FieldLogicalType.ZIP_LAST_USER, tv, userName);
        setZipExpr(update, FieldLogicalType.ZIP_LAST_DATE, tv, new Date());
        setZipExpr(update, FieldLogicalType.ZIP_DATE, tv, null);
        setZipExpr(update, FieldLogicalType.ZIP_OPER, tv, null);
        setZipExpr(update, FieldLogicalType.ZIP_USER, tv, null);
        setZipExpr(update, FieldLogicalType.ZIP_VERSION, tv, null);
    }
    
    /**
     *  - сформировать выражения для зип полей
     * @param qu - update
     * @param fieldType - тип зип поля
     * @param tv - метаданные таблицы
     * @param value - значение поля. Если null - поле не устанавливается в запросе
     */
    private void setZipExpr(@NotNull SQLUpdate qu, @NotNull FieldLogicalType fieldType, @NotNull TableValue tv, @Nullable Serializable value) throws DDAException {
        // A null result means the table has no field of this logical type, so nothing is checked
        // or added.
        TableFieldValue tf = tv.getTableFieldByLogicalType(fieldType);
        if (tf != null) {
            // A caller assigning a zip field directly gets error 7426 with the field name.
            if (searchField(qu, tf.getName())) {
                throw new DDAException(7426, new Object[]{ tf.getName() } );
            }
            if (value != null) {
                SQLField left = new SQLField(tf.getName());
                SQLConst right = new SQLConst(tf.getType(), value);
                // The new assignment is appended to the update's SET list.
                qu.getAssignments().getValues().add(new SQLExpression(SQLOperator.ASSIGN, left, right));
            }
        }
    }
    @SuppressWarnings("unchecked")
    private boolean searchField(SQLUpdate qu, String fieldName) throws DDAException {
        // The unchecked cast assumes every SET entry is an SQLExpression.
        for (SQLExpression expr : (List<SQLExpression>) (List) qu.getAssignments().getValues()) {
            if (expr.getOperator().getValue() == SQLOperator.ASSIGN && expr.getLeft() instanceof SQLField) {
                if (((SQLField)expr.getLeft()).getField().equalsIgnoreCase(fieldName)) {
                    return true;
                }
            } else {
                // Any SET entry that is not an assignment to a plain field aborts the search with
                // SYSTEM_AGREEMENTS. This applies even when the field being looked for appears later.
                throw new DDAException("Not an assign expression in UPDATE SET", DDAErrors.SYSTEM_AGREEMENTS);
            }

        }
        return false;
    }

    /**
     * - установить зип поля в insert
     */
    private void setZipFields(SQLInsert insert) throws DDAException {
        TableValue tv = TableValue.getTableByName(insert.getSqlTable().getTable(), getSuperMetaModelManager());
        // Inner-type field metadata; null means the table has no such field and no check is made.
        TableFieldValue tfv = tv.getInnerTypeTableField();
        // When the table has an inner-type field, the caller must supply it in the insert, or
        // INSERT_WO_INNERTYPE is raised.
        if (tfv != null && !searchField(insert, tfv.getName())) {
            throw new DDAException(DDAErrors.INSERT_WO_INNERTYPE);
        }
        // One Date is shared, so the creation and last-change dates of the new row are equal.
        Date date = new Date();
        // The operation field gets the constant 1, and the version field only guards against a
        // caller value; the user and date pairs are filled from the session user and the shared
        // date.
        setZipExpr(insert, FieldLogicalType.ZIP_OPER, tv, 1);
        setZipExpr(insert, FieldLogicalType.ZIP_VERSION, tv, null);
        setZipExpr(insert, FieldLogicalType.ZIP_USER, tv, userName);
        setZipExpr(insert, FieldLogicalType.ZIP_DATE, tv, date);
        setZipExpr(insert, FieldLogicalType.ZIP_LAST_USER, tv, userName);
        setZipExpr(insert, FieldLogicalType.ZIP_LAST_DATE, tv, date);
    }
    
    /**
     * - сформировать выражения для зип полей
     * @param ti - insert
     * @param zip - тип зип поля
     * @param tv - метаданные таблицы
     * @param value - значение поля. Если null - поле не устанавливается в запросе
     */
    private void setZipExpr(@NotNull SQLInsert ti, @NotNull FieldLogicalType zip, @NotNull TableValue tv, @Nullable Serializable value) throws DDAException {
        TableFieldValue tf = tv.getTableFieldByLogicalType(zip);
        if (tf != null) {
            if (searchField(ti, tf.getName())) {
                throw new DDAException(7426, new Object[]{ tf.getName() } );
            }
            if (value != null) {
                // The field and its constant are appended as a new column-value pair of the
                // insert.
                ti.addElement(new SQLField(tf.getName()), new SQLConst(tf.getType(), value));
            }
        }
    }
    private boolean searchField(SQLInsert ti, String fieldName) {
        for (int i = 0; i < ti.size(); i++) {
            // The match ignores case, so "ID" and "id" count as the same field.
            if (ti.getField(i).getField().equalsIgnoreCase(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * - обработать возврат кол-ва записей
     */
    @SuppressWarnings("deprecation")
    int getRowCount() throws DDAException {
        // An explicit count from the last modifying query takes priority; otherwise the count
        // comes from the last reader.
        if (overridedCount >= 0) {
            return overridedCount;
        }
        try {
            // A null lastReader (no select yet, or cleared by closeSelects) turns the
            // NullPointerException into QUERY_WAS_NOT_EXECUTED.
            return lastReader.getRowCount();
        } catch (NullPointerException ex) {
            throw new DDAException(DDAErrors.QUERY_WAS_NOT_EXECUTED, ex);
        }
    }
    
    /**
     * - установить внутренний признак "как выполнять запросы"
     */
    @SuppressWarnings("deprecation")
    void setSQLType(SqlLogicalType type) {
        sqlType = type;
    }

    /**
     * @return PK последней записи, вставленной с признаком архива и статистики
     */
    Object getLastInsertedPK() {
        return lastInsertedPK;
    }
    
    /**
     * - получить метаданные полей таблицы (с кэшированием)
     */
    @SuppressWarnings("unchecked")
    Collection<TableFieldValue> getTableFields(@NotNull SQLField table, boolean local) throws DDAException {
        String tableName = table.getTable();
        boolean archTab = table.isArchive();
        Collection<TableFieldValue> fields = null;
        // Archive and ordinary tables have separate caches because the same name describes two
        // different field sets.
        Map<String, Collection<TableFieldValue>> map = archTab ? tableFieldsA : tableFieldsN;
        // The map is created on first use; a fresh map cannot hold the table yet, so the lookup is
        // skipped.
        if (map == null) {
            map = new HashMap<>();
            if (archTab) {
                tableFieldsA = map;
            } else {
                tableFieldsN = map;
            }
        } else {
            fields = map.get(tableName);
        }
        if (fields == null) {
            Connection con = cs.getSharedConnection(table);
            try {
                fields = cs.getDbFunctions(table).getTableFields(con, getBank(local), tableName, archTab);
            } catch (DDAException e) {
                // Any database error while reading metadata is reported as
                // UNKNOWN_DATA_BASE_ERROR.
                throw new DDAException(DDAErrors.UNKNOWN_DATA_BASE_ERROR, e);
            }
            // The result is cached per table name until this executor is discarded.
            map.put(tableName, fields);
        }
        return fields;
    }

    /**
     * - заблокировать таблицу
     */
    Object lockTable(String tableName, boolean wait, int local, int statLock) throws DDAException {
        // Locking is handled entirely by the connection source, with the arguments passed through
        // unchanged.
        return cs.lockTable(tableName, wait, local, statLock);
    }

    /**
     * - разблокировать таблицу
     */
    void unlockTable(Object lock) throws DDAException {
        cs.unlockTable(lock);
    }

    /**
     * - реализация ArchStatCallback для update
     */
    private class UpdateCallback implements ArchStatCallback {
        /** - update, на основании которого делается архив и стат */
        private SQLUpdate update;
        /** - таблица, в которую произошла запись */
        private final SQLField sqlTable;

        /**
         * Both the statistic and archive operations for an update are Change; the WHERE is read
         * from the update when archAndStat asks for it.
         */
        UpdateCallback(@NotNull SQLUpdate update, @NotNull SQLField sqlTable) {
            this.update = update;
            this.sqlTable = sqlTable;
        }

        /** - таблица, в которую произошла запись (кому делается архив и стат) */
        @Override
        @NotNull
        public SQLField getTable() {
            return sqlTable;
        }

        /** - where, на основании которого делается архив и стат */
        @Override
        @Nullable
        public SQLWhere getWhere() {
            return update.getWhere();
        }

        /**
         * статистическая операция
         */
        @Override
        public ArchOper getStatOper() {
            return ArchOper.Change;
        }

        /**
         * архивная версия операции
         */
        @Override
        public ArchOper getArchOper() {
            return ArchOper.Change;
        }

    }

    /**
     * - реализация ArchStatCallback для delete
     */
    private class DeleteCallback implements ArchStatCallback {
        /** - delete, на основании которого делается архив и стат */
        private SQLDelete delete;
        /** - таблица, из которой удаляются записи */
        private final SQLField sqlTable;

        /**
         * Both the statistic and archive operations for a delete are Delete.
         */
        DeleteCallback(@NotNull SQLDelete delete, @NotNull SQLField sqlTable) {
            this.delete = delete;
            this.sqlTable = sqlTable;
        }

        /** - таблица, в которую произошла запись (кому делается арх и стат) */
        @Override
        @NotNull
        public SQLField getTable() {
            return sqlTable;
        }

        /** - where, на основании которого делается архив и стат */
        @Override
        @Nullable
        public SQLWhere getWhere() {
            return delete.getWhere();
        }

        /**
         * статистическая операция
         */
        @Override
        public ArchOper getStatOper() {
            return ArchOper.Delete;
        }

        /**
         * архивная версия операции
         */
        @Override
        public ArchOper getArchOper() {
            return ArchOper.Delete;
        }

    }

    /**
     * - обновить статистику
     * @param key - PK в виде SQL-подобных примитивов
     */
    private void stat(String table, Object key, ArchOper op) throws DDAException {
        try {
            // Only Create, Change and Delete reach the statistic bean; any other operation is
            // ignored.
            switch(op) {
                case Create:
                    getStatistic().createRecord(table, key, processId);
                    break;
                case Change:
                    getStatistic().updateRecord(table, key, processId);
                    break;
                case Delete:
                    getStatistic().deleteRecord(table, key, processId);
                    break;
                default: break;
            }
        } catch (Exception ex) {
            throw new DDAException(DDAErrors.STATISTIC_ERROR, ex);
        }
    }
    
    private boolean isStatLock() throws DDAException {
        // True when the statistic bean reports itself locked; archAndStat then skips work unless
        // archiving is on.
        return getStatistic().isLock();
    }

    /**
     * - события, для которых архив и стат обработаются одинаково
     */
    private interface ArchStatCallback {
        /** - таблица, в которую произошла запись (кому делается архив и стат) */
        @NotNull SQLField getTable();
        /** - where, на основании которого делается архив и стат */
        @Nullable SQLWhere getWhere();
        /** - операция в терминах статистики */
        ArchOper getStatOper();
        /** - операция в терминах архива */
        ArchOper getArchOper();
    }

    /**
     * - сделать архив и статистику
     * @param local true-банк сессии; false-банк супер-метамодели
     * @return кол-во записей или -1, если архив и статистика не ведутся
     */
    private int archAndStat(ArchStatCallback callback, boolean local) throws DDAException {
        String tableName;
        TableValue tv;
        boolean isZip;
        DDADataReader reader = null;
        try {
            // Archiving needs three things in turn: the bank parameter, a non-empty archive path
            // for the table, and both ZIP_OPER and ZIP_VERSION fields. After each check that turns
            // it off, a locked statistic ends the method with -1.
            isZip = isZipOn();
            if (!isZip && isStatLock()) {
                return -1; //статистика заблокирована, а архив не ведётся
            }
            SQLField sq = callback.getTable();
            tableName = sq.getTable();
            tv = TableValue.getTableByName(tableName, getSuperMetaModelManager());
            // A table unknown to the super metamodel is neither archived nor counted.
            if (tv == null) {
                return -1; //таблицы нет в метамодели
            }
            if (isZip) {
                // The path is looked up on the bank chosen by local, with the archive flag set.
                String info = getBank(local).getTablePath(tv.getObjectId(), true);
                isZip = (info != null && info.length() > 0);
                if (!isZip && isStatLock()) {
                    return -1; //статистика заблокирована, а архив не ведётся
                }
            }
            TableFieldValue tfv = null;
            TableFieldValue pkTfv = null;
            if (isZip) {
                if (tv.getTableFieldByLogicalType(FieldLogicalType.ZIP_OPER) == null) {
                    isZip = false;
                } else {
                    tfv = tv.getTableFieldByLogicalType(FieldLogicalType.ZIP_VERSION);
                    if (tfv == null) {
                        isZip = false;
                    }
                }
                if (!isZip && isStatLock()) {
                    return -1; //статистика заблокирована, а архив не ведётся
                }
            }
            Date d = new Date();
            pkTfv = tv.getPkTableField();
            //теперь мы готовы обработать все записи, пришедшие на where
            // 1. взять наш where, оставить только pk
            // 2. для каждой записи вычислить максимальную версию, установить версию, установить зип
            Collection<TableFieldValue> fields;
            // Archiving copies whole rows and so reads every field; statistics alone need only the
            // PK.
            if (isZip) {
                fields = getTableFields(sq, local);
            } else {
                fields = Collections.singleton(pkTfv);
            }
            SQLSelect sel = new SQLSelect();
            sel.setTable(tableName);
            for (TableFieldValue field : fields) {
                sel.addSelectField(field.getName());
            }
            if (callback.getWhere() != null) {
                // The WHERE is cloned so the select does not share clauses with the update or
                // delete it came from.
                sel.setWhere((SQLWhere) callback.getWhere().clone());
            }
            // This nested execute uses the super-metamodel bank with the plain checker, no zip and
            // no archive, so it cannot start archiving again.
            reader = execute(sel, null, fields, false, false, false, false, CalcRecordsCount.None);
            DataSet data;
            int j = 0;
            Object o;
            while (true) {
                // Rows are read one at a time, and j counts them; that count becomes the
                // affected-row count in execute.
                data = reader.readData(1);
                if (!data.next()) {
                    break;
                }
                j++;
                o = data.getField(pkTfv.getName());
                // A statistic entry is recorded for every matched row, before any archive insert.
                stat(tableName, o, callback.getStatOper());
                if (isZip) {
                    sel = new SQLSelect();
                    SQLField table = new SQLField(tableName, false);
                    table.setArchive(true);
                    sel.addTable(table); //архивная версия таблицы
                    // SELECT MAX(version) from the archive copy of the table for this PK gives the
                    // latest archived version.
                    SQLFunc selF = new SQLFunc("MAX", new SQLElement[]{ new SQLField(tfv.getName()) });
                    sel.addSelectExpressions(new SQLElement[]{ selF });
                    sel.setWhere(new SQLExpression(SQLOperator.EQUAL, new SQLField(pkTfv.getName()), new SQLConst(o, pkTfv.getType())));
                    DDADataReader readerV = execute(sel, null, fields, false, false, false, false, CalcRecordsCount.None);
                    DataSet dataV = readerV.readData(1);
                    int version = 0;
                    if (dataV.next()) {
                        version = (Integer) FieldTypes.conformTypeNotNull(dataV.getField(0), FieldTypes.INTEGER);
                    }
                    //версия новой архивной записи
                    version++;
                    // Closing the reader also removes its command from selects.
                    readerV.close();
                    List<String> fl = new ArrayList<>(fields.size());
                    List<Object> vl = new ArrayList<>(fields.size());
                    for (TableFieldValue tfvX : fields) {
                        fl.add(tfvX.getName());
                        switch (tfvX.getLogicalType()) {
                            case ZIP_OPER:
                                // The operation is stored as the ordinal of the callback's archive
                                // operation. Fields without a zip case, including last user and
                                // last date, are copied from the current row.
                                vl.add(callback.getArchOper().ordinal());
                                break;
                            case ZIP_VERSION:
                                vl.add(version);
                                break;
                            case ZIP_USER:
                                vl.add(userName);
                                break;
                            case ZIP_DATE:
                                vl.add(d);
                                break;
                            default:
                                vl.add(new SQLConst(tfvX.getType(), data.getField(tfvX.getName())));
                                break;
                        }
                    }
                    SQLSimpleInsert usi = new SQLSimpleInsert(table.getTable(), true, fl, vl, pkTfv.getName());
                    // The archive row is written through execute's INSERT path with archive and
                    // zip off, so it adds no statistic of its own.
                    execute(usi, null, null, false, false, false, false, CalcRecordsCount.None);
                }
            }
            return j;
        } catch (Exception e) {
            throw new DDAException(0, e);
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * - посчитать записи таблицы, попадающие под where
     * @param table - таблица
     * @param where - условие отбора (может отсутствовать)
     */
    private int countUpdate(@NotNull SQLElement table, @Nullable SQLWhere where) throws DDAException {
        SQLSelect sq = new SQLSelect();
        // Builds SELECT COUNT(*) FROM a clone of the table element, with a cloned WHERE when
        // given, leaving the caller's query untouched.
        sq.setFrom(new SQLFrom());
        try {
            sq.getFrom().add(table.clone());
            sq.getSelectList().add(new SQLFunc("COUNT", new SQLElement[]{ new SQLField("*") }));
            if (where != null) {
                sq.setWhere((SQLWhere)where.clone());
            }
        } catch (CloneNotSupportedException e) {
            throw new DDAException(0, e);
        }
        // The reader stays registered in selects until commit, rollback or close, and it becomes
        // lastReader.
        DDADataReader o = execute(sq, null, null, false, false, false, false, CalcRecordsCount.None);
        DataSet ds = o.readData(1);
        // COUNT(*) always returns one row, so an empty result is reported as an execution error.
        if (!ds.next()) {
            throw new DDAException(DDAErrors.ERROR_SQL_EXECUTE, "COUNT doesn't count");
        }
        return (Integer) FieldTypes.conformTypeNotNull(ds.getField(0), FieldTypes.INTEGER);
    }

}
