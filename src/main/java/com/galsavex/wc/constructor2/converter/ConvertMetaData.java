/*
 * Copies one model's metadata from a legacy source database into the metamodel managed by
 * MetaModelManager. The source is reached through one JDBC connection, with every table prefixed
 * by a bracketed file path. The caller sets both file paths, the two follow-on commands and the
 * debug writer, calls init to count rows for the progress total, and then calls run or execute.
 * execute runs the step methods in a fixed order because each later step reads the lookup maps
 * that earlier steps fill. One counter, numOfCurrent, is reported to the mediator after each item
 * and is carried on by the follow-on commands.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.report.element.parser.RGPWriter;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.sqlmodel.elements.SQLAlias;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.partquerys.SQLSelectList;
import com.galsavex.wc.util.FieldTypes;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

// Класс для переноса метаданных из Access в GalsaVex.
// Здесь производится перенос, следующих основных объектов:
// Таблицы         - TableValue
// Поля таблиц     - TableFieldValue
// Индексы таблиц  - TableIndexValue
// Слои            - LayerValue
// Аспекты         - AspectValue
// Факты           - FactDscrValue, FactDscrAttrValue
// Перенос метаданных состоит из 6 основных этапов, затем переносятся спец. данные и картриджи.
// Каждый основной этап имеет свой номер:
public class ConvertMetaData extends Thread {

    /**
     * Step numbers passed to the mediator's setProcessStepNum before each main stage in execute,
     * in the same 0 to 5 order the stages run; the SQL, special-data and cartridge stages set no
     * step number of their own.
     */
    private static final int STEP_CONVERT_TABLE = 0;
    private static final int STEP_CONVERT_TABE_FILEDS = 1;
    private static final int STEP_CONVERT_TABLE_INDEXES = 2;
    private static final int STEP_CONVERT_LAYERS = 3;
    private static final int STEP_CONVERT_ASPECTS = 4;
    private static final int STEP_CONVERT_FACT_DSCRS = 5;

    // <oldId - Объект>.
    private HashMap oldTableIdToNewTable = new HashMap();
    // <oldId - Имя филда>.
    private HashMap oldTableIdToOldPKFieldName = new HashMap();
    // <oldId - Имя филда>.
    private HashMap oldTableIdToOldClssFieldName = new HashMap();
    // <TableField id - Title>.
    private HashMap fieldIdToTitle = new HashMap();
    // <oldId - newId>.
    private HashMap oldFieldIdToNewFieldId = new HashMap();
    // <oldPageId - Aspect>.
    private HashMap oldPageIdToNewAspect = new HashMap();
    // <oldLayerId - layerId>.
    private HashMap layerHash = new HashMap();
    // Коллекция фактов.(FactDscrValue)
    private List facts = new ArrayList();
    // Коллекция атрибутов фактов.(FactDscrAttrValue)
    private List factAttrs = new ArrayList();
    // Коллекция спец запросов.(SQLValue)
    private List sqls = new ArrayList();
    // Коллекция созданных таблиц.(TableValue)
    private List tables = new ArrayList();
    // Коллекция созданных полей таблиц.(TableFieldValue)
    private List tableFields = new ArrayList();
    // Коллекция созданных слоёв.(LayerValue)
    private List layers = new ArrayList();
    // Коллекция аспектов.(AspectValue)
    private List aspects = new ArrayList();
    // Коллекция таблицы, которые были вновь добавлены.(MetaObject Id)
    private List newTableIds = new ArrayList();

    // Посредник.
    private ConvertController mediator;
    // Команда переносящая спец данные.
    private ConvertSpecData csd;
    // Команда переносящая Картриджи.
    private ConvertCartridges cc;

    // Путь к модели.
    private String modelFilePath;
    // Путь к form2xml.
    private String form2xmlFilePath;
    // Стрим для записи отладочной информации.
    private BufferedWriter debugWriter;

    // Подключение к исходной базе.
    private java.sql.Connection connOld = null;
    // MetaModelManager.
    private MetaModelManager mmm;

    /**
     * Target model resolved in init from its number; aspects are linked to it, and its name
     * selects the form2xml rows that become fact attributes.
     */
    private ModelValue model = null;

    // Общее количество переносимых объектов.
    private int numOfTotal = 0;
    // Общее количество обработанных в текущий момент объектов.
    private int numOfCurrent = 0;

    // Общее количество слоёв.
    private int numOfLayers = 0;
    // Общее количество Таблиц.
    private int numOfTables = 0;
    // Общее количество полей таблиц.
    private int numOfTableFields = 0;
    // Общее количество индексов таблиц.
    private int numOfTableIndexes = 0;
    // Общее количество аспектов.
    private int numOfAspects = 0;
    // Общее количество Идентификаторов.
    private int numOfFKIds = 0;
    // Общее количество фактов.
    private int numOfFacts = 0;

    /**
     * Stores the connection and manager, resolves the target model, and fills the per-kind
     * counters with COUNT queries, adding each to numOfTotal so the mediator can size its
     * progress. modelFilePath must be set before this call because every query is prefixed with
     * it. A failure is only logged, so numOfTotal may then hold a partial sum. Most counts keep
     * only rows with SystemStatus=-1, the same filter the conversion steps use.
     */
    public void init(java.sql.Connection connOld, MetaModelManager mmm, int which_model) {
        debug("==============================");
        debug("     ПЕРЕНОС МЕТАМОДЕЛИ");
        debug("==============================");

        this.connOld = connOld;
        this.mmm = mmm;

        model = ModelValue.getModel(which_model, mmm);

        // The mediator is taken from the Kernel singleton only here, so execute and the step
        // methods depend on init having run first.
        mediator = Kernel.getInstance().getConvertController();

        try {
            debug("Модель - " + model);
            // Each count follows the same pattern: prepare, execute, read the first column of the
            // single row, then close the statement. A missing row leaves that counter at zero and
            // adds nothing to the total.
            PreparedStatement st = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelFilePath + "]"
                    + ".cps_cad_layer WHERE SystemStatus=-1");
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                numOfLayers = rs.getInt(1);
                debug("Общее количество Слоёв - " + numOfLayers);
                numOfTotal += numOfLayers;
            }
            st.close();

            st = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelFilePath + "]"
                    + ".cps_cad_field WHERE SystemStatus=-1");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfTableIndexes = rs.getInt(1);
                debug("Общее количество полей таблиц - " + numOfTableIndexes);
                numOfTotal += numOfTableIndexes;
            }
            st.close();

            // The index table stores one row per indexed field, so grouping by table and index
            // name counts each index once; for example, three rows for index IX on table 5 count
            // as one.
            st = connOld.prepareStatement("SELECT COUNT(*) FROM (SELECT 1 FROM [" + modelFilePath + "]"
                    + ".cps_cad_index group by table_id, indexName)");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfTableFields = rs.getInt(1);
                debug("Общее количество индексов таблиц - " + numOfTableFields);
                numOfTotal += numOfTableFields;
            }
            st.close();

            st = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelFilePath + "]"
                    + ".cps_cad_aspect WHERE SystemStatus=-1");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfAspects = rs.getInt(1);
                debug("Общее количество аспектов - " + numOfAspects);
                numOfTotal += numOfAspects;
            }
            st.close();


            st = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelFilePath + "]"
                    + ".cps_cad_table WHERE SystemStatus=-1");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfTables = rs.getInt(1);
                debug("Общее количество Таблиц - " + numOfTables);
                numOfTotal += numOfTables;
            }
            st.close();

            // The fact count uses the same WHERE filters as the fact query in convertFactDscrs,
            // and the left join keeps objects with no attached SQL, whose SqlVers and SqlObj are
            // then null.
            st = connOld.prepareStatement("SELECT COUNT(*)\nFROM \n"
                    + "[" + modelFilePath + "].cps_cad_bank b, \n"
                    + "[" + modelFilePath + "].cps_cad_model m,\n"
                    + "[" + modelFilePath + "].cps_cad_object o, \n"
                    + "[" + modelFilePath + "].cps_cad_sql s, \n"
                    + "b INNER JOIN m ON b.Model_ID = m.Model_ID,\n"
                    + "m INNER JOIN o ON m.Model_ID = o.Model_ID,\n"
                    + "o LEFT JOIN s ON o.Disp_ID = s.SQL_ID\n"
                    + "WHERE \n"
                    + "o.SystemStatus=-1 and \n"
                    + "(s.SqlVers = 1 or s.SqlVers IS NULL) and \n"
                    + "(s.SqlObj = 1 or s.SqlObj IS NULL)");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfFacts = rs.getInt(1);
                debug("Общее количество Фактов - " + numOfFacts);
                numOfTotal += numOfFacts;
            }
            st.close();

            // Standalone queries are counted because convertSQL advances numOfCurrent once for
            // every such row, including rows that it later skips.
            st = connOld.prepareStatement("SELECT COUNT(*) FROM [" + modelFilePath + "].cps_cad_sql WHERE SqlVers=1 AND SqlObj=0");
            rs = st.executeQuery();
            if (rs.next()) {
                numOfTotal += rs.getInt(1);
            }
            st.close();


            // The identifier budget is the number of existing table fields whose logical type is
            // FK, plus a fixed 500; for example, 120 FK fields give numOfFKIds = 620, and that
            // amount is added to numOfTotal.
            numOfFKIds = mmm.findIdsByFieldValues(MetaObjectTypes.TABLEFIELD, TableFieldValue.LOGICALTYPE,
                    FieldLogicalType.FK.getMetaModelId()).size() + 500;
            debug("Общее количество Идентификаторов - " + numOfFKIds);
            numOfTotal += numOfFKIds;

            debug("Общее количество переносимых объектов - " + numOfTotal);

        } catch (Exception ex) {
            // The counters read before the failing query keep their values, so the total is
            // partial rather than zero.
            debug("Ошибка инициализации: " + ex.getMessage());
        }
    }

    // Считывание даных и создании с ними начальных объектов(Таблиц, Слоёв, Аспектов, Фактов...).
    // Используется в Многопоточном выполнении.
    @Override
    public void run() {
        // Used when the converter is started as a thread; calling execute directly does the same
        // work on the caller's thread.
        execute();
    }

    /**
     * Resets the counter and runs each stage in turn, passing the running count into csd and cc
     * and taking back the advanced value. A stage that is stopped by the mediator only returns,
     * and execute itself does not check for this, so it still calls the later stages.
     * clearResources then drops the lookup maps, while the lists of created objects stay for
     * unexecute.
     */
    public void execute() {
        numOfCurrent = 0;

        // Создание Таблиц.
        mediator.setProcessStepNum(STEP_CONVERT_TABLE);
        // Tables come first because every later stage turns old table ids into new tables through
        // oldTableIdToNewTable.
        convertTables();

        // Перенос полей таблиц.
        mediator.setProcessStepNum(STEP_CONVERT_TABE_FILEDS);
        // Fields need the table map and the PK and class field names gathered by convertTables,
        // and they fill oldFieldIdToNewFieldId for the index stage.
        convertTableFields();

        // Перенос Индексов таблиц.
        mediator.setProcessStepNum(STEP_CONVERT_TABLE_INDEXES);
        // Indexes link their fields through oldFieldIdToNewFieldId and walk newTableIds, so this
        // stage must follow both earlier stages.
        convertTableIndexes();

        // Создание Слоёв.
        mediator.setProcessStepNum(STEP_CONVERT_LAYERS);
        // Layers must exist before facts, which look up their layer id in layerHash.
        convertLayers();

        // Создание Аспектов.
        mediator.setProcessStepNum(STEP_CONVERT_ASPECTS);
        // Aspects must exist before facts, which are linked to the aspect found in
        // oldPageIdToNewAspect.
        convertAspects();

        // Создание Фактов.
        mediator.setProcessStepNum(STEP_CONVERT_FACT_DSCRS);
        convertFactDscrs();

        // Standalone query conversion has no step number of its own and does not depend on the
        // lookup maps.
        convertSQL();

        // Перенос всех объектов дерева объектов Модели.
        // Передаём все факты, для дальнейшего переноса объектов дерева.
        csd.setFacts(facts);
        // csd must already be set through setConvertSpecData; it receives the facts built above
        // and carries the progress count on from where the steps stopped.
        numOfCurrent = csd.execute(numOfCurrent);

        // Перенос картриджей.
        cc.setNewTableIds(newTableIds);
        // newTableIds is handed to the cartridge command before clearResources empties it, and cc
        // must already be set through setConvertCartridges.
        numOfCurrent = cc.execute(numOfCurrent);

        // Only the lookup maps and newTableIds are cleared; the created-object lists survive so
        // unexecute can still remove them after the run.
        clearResources();

        debug("===============================");
        debug("  ПЕРЕНОС МЕТАМОДЕЛИ ЗАВЕРШЁН");
        debug("===============================");

        // Процес завершён.
        mediator.stopProcess();
    }

// 0   Таблицы.
// 0.2   Создание ExtTableId.
    private void convertTables() {
        // Creates or reuses a TableValue for each active source table and records old table id to
        // table, plus the source PK and class field names. A table counts as existing when a PK
        // field with the source PK name is found and already belongs to a table. In every other
        // case a new table is created, and only new tables go into newTableIds and tables. A
        // second pass sets ExtTableId from layer external links.
        debug("Создание Таблиц...");
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            // Column 3 is kept as the source PK field name and column 4 as the class field name;
            // both are later compared with field names in convertTableFields.
            st = connOld.prepareStatement(
                    "SELECT t.TableName, t.Table_ID, t.TableKey, t.ClsKey FROM [" + modelFilePath + "]"
                    + ".cps_cad_table t WHERE t.SystemStatus=-1");
            rs = st.executeQuery();
        } catch (Exception ex) {
            String error = "Не удалось выполнить SQL запрос для получения Таблиц." + ex.getMessage();
            ex.printStackTrace();
            debug(error);
            mediator.setConvertProcessError(true, error);
            return;
        }
        try {
            // Each row has its own try block, so one table that fails is logged and skipped while
            // the loop goes on to the next row.
            while (rs.next()) {
                try {
                    String tableName = rs.getString(1);
                    int oldTableId = rs.getInt(2);
                    String pkFieldName = rs.getString(3);
                    String clsFieldName = rs.getString(4);
                    TableValue tv = null;
                    // The logical type comes from the table name alone and is passed to the
                    // constructor in both creation branches below.
                    TableLogicalType logicalType
                            = TableLogicalType.getLogicalTypeByGsName(tableName);

                    // Таблица могла быть создана ранее: ищем её по имени поля первичного ключа.
                    TableFieldValue tfv = TableFieldValue.getPKTableFieldByPKTableFieldName(pkFieldName, mmm);
                    if (tfv != null) {
                        tv = tfv.getTable();
                        // Таблица ещё не создана.
                        if (tv == null) {
                            MetaObject mo = new TableValue(tableName, Boolean.TRUE, tableName, new Integer(0),
                                    logicalType);
                            // The id returned by create is read back as a TableValue, and that id
                            // is what later stages and the cartridge command receive through
                            // newTableIds.
                            Object tableId = mmm.create(mo);
                            tv = TableValue.getTable(tableId, mmm);
                            newTableIds.add(tableId);
                            tables.add(tv);
                        }
                    } else {
                        MetaObject mo = new TableValue(tableName, Boolean.TRUE, tableName, new Integer(0),
                                logicalType);
                        Object tableId = mmm.create(mo);
                        tv = TableValue.getTable(tableId, mmm);
                        newTableIds.add(tableId);
                        tables.add(tv);
                    }

                    // Reused and created tables are both recorded, so later stages resolve the old
                    // id either way; an old id that appears twice replaces its earlier entry.
                    oldTableIdToNewTable.put(new Integer(oldTableId), tv);
                    // A null name is not stored, so the field stage's equalsIgnoreCase against the
                    // missing entry returns false and no field of that table becomes PK or class
                    // field by name.
                    if (pkFieldName != null) {
                        oldTableIdToOldPKFieldName.put(new Integer(oldTableId), pkFieldName);
                    }
                    if (clsFieldName != null) {
                        oldTableIdToOldClssFieldName.put(new Integer(oldTableId), clsFieldName);
                    }
                    // Progress advances only after the table is recorded; a false answer from the
                    // mediator returns from the whole method, so the ExtTableId pass below is
                    // skipped too.
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break.
                    }
                } catch (Exception ex) {
                    debug("Ошибка конвертации таблицы. " + ex.getMessage());
                }
            }
            // The statement is closed only when the loop ends normally; an early return or an
            // exception leaves it to the driver.
            st.close();
        } catch (Exception ex) {
            mediator.setConvertProcessError(true);
            ex.printStackTrace();
            debug("Error creation Tables..." + ex.getMessage());
        }

// Создание ExtTableId.
        debug("  Создание ExtTableId...");
        // Pairs each object's table with the table of the objects on the layer that its own
        // layer's External_ID points to; only layers with External_ID above zero take part.
        try {
            st = connOld.prepareStatement("SELECT o.Table_ID, o_1.Table_ID FROM ([" + modelFilePath + "]"
                    + ".cps_cad_object o INNER JOIN [" + modelFilePath + "].cps_cad_layer l ON o.Layer_ID = l.Layer_ID) INNER"
                    + " JOIN [" + modelFilePath + "].cps_cad_object o_1 ON l.External_ID = o_1.Layer_ID WHERE (((l.External_ID)>0))");
            rs = st.executeQuery();
        } catch (Exception ex) {
            String error = "Не удалось выполнить SQL запрос." + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
            return;
        }
        try {
            while (rs.next()) {
                try {
                    // Progress is checked here but not advanced, because these rows are not part
                    // of numOfTotal.
                    if (!mediator.conditionConvertProcess(numOfCurrent)) {
                        return; // break.
                    }
                    Integer oldTableId = new Integer(rs.getInt(1));
                    Integer oldExtTableId = new Integer(rs.getInt(2));
                    // Either lookup gives null when that table was not converted; the dereference
                    // then throws into the per-row handler, which asks the mediator whether to go
                    // on.
                    TableValue tableValue = (TableValue) oldTableIdToNewTable.get(oldTableId);
                    TableValue extTableValue =
                            (TableValue) oldTableIdToNewTable.get(oldExtTableId);
                    // The table is updated once for each matching row, so when several pairs share
                    // a table the last row's external table is the one that stays.
                    tableValue.setExtTableId(extTableValue.getObjectId());
                    mmm.update(tableValue);
                } catch (Exception ex) {
                    debug("Ошибка при установке ExtTableId." + ex.getMessage());
                    // The empty then-branch means go on to the next row; when the user declines,
                    // the process is flagged as stopped, and this handler itself does not leave
                    // the loop.
                    if (mediator.isContinueProcessByError("Ошибка при установке "
                            + "ExtTableId.", ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                    }
                }
            }
            st.close();
        } catch (Exception ex) {
            String error = "Не удалось перейти к следующей записи." + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
    }

// 1   Поля таблиц.
    private void convertTableFields() {
        // Converts each active source field into a TableFieldValue on its converted table. It maps
        // the old type code to a FieldTypes type and size and derives a logical type: PK checked
        // against the index table, FK from RelTable_ID, or otherwise from the name. A field of the
        // same name already on the table is reused. New field id to title and old field id to new
        // field id are recorded for the index stage.
        debug("Перенос полей...");
        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            st = connOld.prepareStatement("SELECT FieldName, FieldType_ID, FieldSize, RelTable_ID, Table_ID, FieldTitl, Field_ID, FieldAttr FROM [" + modelFilePath + "]"
                    + ".cps_cad_field WHERE SystemStatus=-1");
            rs = st.executeQuery();
        } catch (Exception ex) {
            String error = "Не удалось выполнить SQL запрос для получения Полей таблицы." + ex.getMessage();
            ex.printStackTrace();
            debug(error);
            mediator.setConvertProcessError(true, error);
            return;
        }
        try {
            while (rs.next()) {
                try {
                    // Progress is counted before the skip checks, so rows dropped for an unknown
                    // type or a missing table still advance the counter.
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break.
                    }
                    String fieldName = rs.getString(1);
                    int oldFieldTypeId = rs.getInt(2);
                    int fieldSize = rs.getInt(3);
                    int relTableId = rs.getInt(4);
                    Integer oldTableId = new Integer(rs.getInt(5));
                    String fieldTitle = rs.getString(6);
                    Integer oldFieldId = new Integer(rs.getInt(7));
                    int fieldAttr = rs.getInt(8);

                    int fieldType = 0;
                    int fieldTypeSize = 0;
                    // Maps source type codes to a type and a size. Codes 2, 3 and 4 become INTEGER
                    // of size 1, 2 and 4. Codes 5 and 7 become DOUBLE of 8 and code 6 becomes
                    // DOUBLE of 4. Code 10 becomes STRING sized by FieldSize, so code 10 with
                    // FieldSize 50 gives STRING of 50, while code 12 gives STRING of 0.
                    switch (oldFieldTypeId) {
                        case 1:
                        {
                            fieldType = FieldTypes.BOOLEAN;
                            fieldTypeSize = 0;
                            break;
                        }
                        case 2:
                        {
                            fieldType = FieldTypes.INTEGER;
                            fieldTypeSize = 1;
                            break;
                        }
                        case 3:
                        {
                            fieldType = FieldTypes.INTEGER;
                            fieldTypeSize = 2;
                            break;
                        }
                        case 4:
                        {
                            fieldType = FieldTypes.INTEGER;
                            fieldTypeSize = 4;
                            break;
                        }
                        case 5:
                        {
                            fieldType = FieldTypes.DOUBLE;
                            fieldTypeSize = 8;
                            break;
                        }
                        case 6:
                        {
                            fieldType = FieldTypes.DOUBLE;
                            fieldTypeSize = 4;
                            break;
                        }
                        case 7:
                        {
                            fieldType = FieldTypes.DOUBLE;
                            fieldTypeSize = 8;
                            break;
                        }
                        case 8:
                        {
                            fieldType = FieldTypes.DATETIME;
                            fieldTypeSize = 0;
                            break;
                        }
                        case 10:
                        {
                            fieldType = FieldTypes.STRING;
                            fieldTypeSize = fieldSize;
                            break;
                        }
                        case 11:
                        {
                            fieldType = FieldTypes.BLOB;
                            fieldTypeSize = 0;
                            break;
                        }
                        case 12:
                        {
                            fieldType = FieldTypes.STRING;
                            fieldTypeSize = 0;
                            break;
                        }
                        default: // Неизвестный тип поля.
                        {
                            // In a switch, continue applies to the enclosing while loop, so an
                            // unknown code skips the row before any field is created.
                            continue;
                        }
                    } // end of switch.
                    // A field named BPOINTS in any case becomes SPATIAL whatever its source code,
                    // but it keeps the size chosen by the switch.
                    if (fieldName.equalsIgnoreCase("BPOINTS")) {
                        fieldType = FieldTypes.SPATIAL;
                    }

                    // Идентификатор таблицы, на которую ссылается поле.
                    // null = не ссылочное поле.
                    Integer relTableNewId = null;
                    FieldLogicalType logicalType = null;
                    // Поле первичного ключа.
                    if (fieldName.equalsIgnoreCase((String) oldTableIdToOldPKFieldName.get(oldTableId))) {
                        // A name match with the source PK name is not enough: the field also needs
                        // a primary index row on the same table, otherwise it becomes ORDINARY.
                        PreparedStatement ps_temp = null;
                        try {
                            ps_temp = connOld.prepareStatement("SELECT i.IndexField FROM [" + modelFilePath + "]"
                                    + ".cps_cad_index AS i WHERE i.Table_ID=? AND i.IndexField=? AND i.IndexPrimary=-1");
                            ps_temp.setInt(1, oldTableId.intValue());
                            ps_temp.setString(2, fieldName);
                            ResultSet rs_temp = ps_temp.executeQuery();
                            if (rs_temp.next()) {
                                // Если автоинкрементное.
                                if ((fieldAttr & 16) == 16) {
                                    // For example FieldAttr 17 has bit 16 set and gives PK_AUTO,
                                    // while FieldAttr 1 does not and gives PK_NOAUTO.
                                    logicalType = FieldLogicalType.PK_AUTO;
                                } else { // Иначе.
                                    logicalType = FieldLogicalType.PK_NOAUTO;
                                }
                            } else {
                                logicalType = FieldLogicalType.ORDINARY;
                            }
                        } finally {
                            // Closing in finally releases the helper statement even when the
                            // lookup throws; its result set is not closed separately.
                            if (ps_temp != null) {
                                ps_temp.close();
                            }
                        }
                    } else { // Не ключевое поле. Проверяем свойство ссылочности.
                        // Если тип поля по имени обычный, тогда проверяем
                        // RelTable_Id.
                        logicalType = FieldLogicalType.getLogicalTypeByGsName(fieldName);
                        // Only a field whose name gives ORDINARY is checked for a reference. A
                        // nonzero RelTable_ID whose table was converted makes it FK with that
                        // table's new id; an unconverted target is logged and the field stays
                        // ORDINARY with no FK id.
                        if (logicalType == FieldLogicalType.ORDINARY && relTableId != 0) {
                            TableValue tv = (TableValue) oldTableIdToNewTable.get(
                                    new Integer(relTableId));
                            if (tv == null) {
                                debug("RelTable not found. OldID = " + relTableId);
                            } else {
                                relTableNewId = tv.getObjectId();
                                logicalType = FieldLogicalType.FK;
                            }
                        }
                    }

                    // Compared with the source class field name of the same table; with no stored
                    // name the comparison is false.
                    boolean isClsField =
                            fieldName.equalsIgnoreCase((String) oldTableIdToOldClssFieldName.get(oldTableId));

                    TableValue table = (TableValue) oldTableIdToNewTable.get(oldTableId);
                    // A field whose table was not converted is logged and skipped; the progress
                    // for it has already been counted.
                    if (table == null) {
                        debug("Table not found. OldID = " + oldTableId);
                        continue;
                    }
                    TableFieldValue tfv = table.getTableFieldByName(fieldName);
                    Object fieldId = null;
                    // An existing same-named field is reused. A differing type or size is only
                    // logged, and the FK target is filled in only when the existing field holds 0
                    // and a reference was found.
                    if (tfv != null) {
                        fieldId = tfv.getObjectId();
                        if (tfv.getType() != fieldType || tfv.getTypeSize() != fieldTypeSize) {
                            debug("Не совпадают тип поля или размер поля для поля " + fieldName);
                        }

                        if (((Number) tfv.getFkTableId()).intValue() == 0 && relTableNewId != null) {
                            tfv.setFkTableId(relTableNewId);
                            mmm.update(tfv);
                        }
                    } else {
                        // Creates the field on the converted table with the mapped type and size,
                        // the derived logical type, the class flag and the FK table id, which
                        // stays null for non-reference fields.
                        MetaObject nmo = new TableFieldValue(new Integer(table.getTableId()),
                                fieldName, fieldTitle, Boolean.TRUE, isClsField,
                                new Integer(fieldType), new Integer(fieldTypeSize),
                                logicalType, relTableNewId);
                        fieldId = mmm.create(nmo);
                        tfv = TableFieldValue.getTableField(fieldId, mmm);
                        tableFields.add(tfv);
                    }
                    // Both maps are filled for reused and new fields alike, so indexes can link to
                    // fields that existed before this run.
                    fieldIdToTitle.put(fieldId, fieldTitle);
                    oldFieldIdToNewFieldId.put(oldFieldId, fieldId);
                } catch (Exception ex) {
                    debug("Ошибка конвертации поля. " + ex.getMessage());
                }
            } // end of while.
            st.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            debug("Ошибка при переносе Поля таблицы." + ex.getMessage());
            // An outer failure, such as the cursor itself failing, asks the mediator, and the
            // process is flagged as stopped if the user declines.
            if (!mediator.isContinueProcessByError("Ошибка при переносе Поля таблицы.", ex.getMessage())) {
                mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
            }
        }
    }

// 2   Индексы таблиц.
    private void convertTableIndexes() {
        // Creates indexes only for tables created in this run. For each id in newTableIds it finds
        // the old table id by searching oldTableIdToNewTable for an equal TableValue. It then
        // reads the distinct index names of that old table, creates one TableIndexValue per name
        // and links the index's fields to it.
        debug("Перенос индексов...");
        int oldTableId = -1;
        ResultSet rs = null;
        PreparedStatement st = null;
        for (int i = 0; i < newTableIds.size(); i++) {
            try {
                TableValue tableValue = TableValue.getTable(newTableIds.get(i), mmm);
                // containsValue and the key search below both compare with equals, so they depend
                // on how TableValue defines equality between the instance fetched here and the one
                // stored in the map.
                if (!oldTableIdToNewTable.containsValue(tableValue)) {
                    continue;
                }
                oldTableId = -1;
                // Linear search over a copy of the keys; the first key whose table is equal gives
                // the old id, so when two old ids map to one table only one of them is used.
                ArrayList keys = new ArrayList(oldTableIdToNewTable.keySet());
                for (int k = 0; k < keys.size(); k++) {
                    if (tableValue.equals(oldTableIdToNewTable.get(keys.get(k)))) {
                        oldTableId = ((Integer) keys.get(k)).intValue();
                        break;
                    }
                }
                try {
                    // The old table id is joined into the SQL text as an int, while the index name
                    // below is bound as a parameter.
                    st = connOld.prepareStatement("SELECT distinct i.Table_ID, i.IndexName, i.IndexUnique FROM [" + modelFilePath + "]"
                            + ".cps_cad_index AS i where i.SystemStatus=-1 and i.Table_ID =" + oldTableId);
                    rs = st.executeQuery();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String error = "Не удалось выполнить SQL запрос для получения Индексов таблицы."
                            + ex.getMessage();
                    debug(error);
                    mediator.setConvertProcessError(true, error);
                    return;
                }
                try {
                    while (rs.next()) {
                        // Each distinct index row advances progress, matching the grouped index
                        // count taken in init.
                        if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                            return; // break.
                        }
                        String indexName = rs.getString(2);
                        int unique = rs.getInt(3);

                        // Any nonzero IndexUnique value, for example -1, makes the new index
                        // unique.
                        MetaObject mo = new TableIndexValue(indexName,
                                Boolean.TRUE, tableValue.getObjectId(), unique != 0);
                        TableIndexValue tiv = TableIndexValue.getIndex(mmm.create(mo), mmm);

                        try {
                            // The join matches index rows to field rows by field name and table,
                            // giving the old Field_ID, which is then translated through
                            // oldFieldIdToNewFieldId; fields are linked in Index_ID order.
                            String sql = "SELECT i.Table_ID, i.IndexName, f.Field_ID FROM ["
                                    + modelFilePath + "].cps_cad_index AS i INNER JOIN [" + modelFilePath + "]"
                                    + ".cps_cad_field AS f ON (i.IndexField = f.FieldName) AND (i.Table_ID = f.Table_ID) "
                                    + "WHERE i.SystemStatus=-1 AND i.Table_ID=" + oldTableId
                                    + " AND  i.IndexName=? ORDER BY i.Index_ID";
                            PreparedStatement st1 = null;
                            try {
                                st1 = connOld.prepareStatement(sql);
                                st1.setString(1, indexName);
                                ResultSet rs1 = st1.executeQuery();
                                while (rs1.next()) {
                                    int oldFieldId = rs1.getInt(3);
                                    // Идентификатор нового поля.
                                    Object newFieldId = oldFieldIdToNewFieldId.get(new Integer(oldFieldId));
                                    if (newFieldId != null) {
                                        // The stored new id is cast to Integer before the lookup;
                                        // an id of another type would throw into the handler
                                        // below.
                                        TableFieldValue tableField = TableFieldValue.getTableField(
                                                ((Integer) newFieldId).intValue(), mmm);
                                        if (tableField != null) {
                                            mmm.link(tableField, tiv);
                                        } else {
                                            debug("Не удалось получить TableFieldValue. Ид. Access: "
                                                    + oldFieldId + "  Ид. gee: " + ((Integer) newFieldId).intValue());
                                        }
                                    } else {
                                        debug("Не найдено поле таблицы. Ид. Access: "
                                                + oldFieldId);
                                    }

                                } // end of while( rs1.next());
                            } finally {
                                if (st1 != null) {
                                    st1.close();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            debug("Не удалось выполнить SQL запрос для получения полей индекса."
                                    + ex.getMessage());
                            // If the user declines after a failure on index fields, the whole
                            // method returns, so the remaining tables get no indexes.
                            if (!mediator.isContinueProcessByError("Не удалось выполнить "
                                    + "SQL запрос для получения Индексов таблицы.", ex.getMessage())) {
                                mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                                return;
                            }
                        }
                    } // end of while.
                    st.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debug("Ошибка при переносе Индексов таблицы." + ex.getMessage());
                    if (!mediator.isContinueProcessByError("Ошибка при переносе "
                            + "Индексов таблицы.", ex.getMessage())) {
                        mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                    }
                }
            } catch (Exception ex) {
                // A failure outside the query handlers, such as the table lookup, is only logged,
                // and the loop moves on to the next new table.
                debug("Ошибка конвертации индекса таблицы. " + ex.getMessage());
            }
        } // end of for.
    }

// 3   Слои.
    private void convertLayers() {
        // Creates a layer for each active source layer with LayerType_ID above 2. It builds paint
        // settings from the source line and fill styles and colours, writes them as XML into an
        // XmlValue, and creates a LayerValue that refers to that XmlValue. A layer with the same
        // name in the manager is reused and its settings are not changed. In both cases the old
        // layer id is mapped to the layer id in layerHash for facts.
        ResultSet rs = null;
        PreparedStatement st = null;
        debug("  Создание Слоёв...");
        try {
            st = connOld.prepareStatement("SELECT Layer_ID, LayerName, LineColor, LineStyle,"
                    + " FillColor, FillStyle FROM [" + modelFilePath + "]"
                    + ".cps_cad_layer WHERE SystemStatus=-1 AND LayerType_ID>2");
            rs = st.executeQuery();
        } catch (Exception ex) {
            String error = "Не удалось выполнить SQL запрос для получения Слоёв."
                    + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
            return;
        }
        try {
            while (rs.next()) {
                try {
                    int oldLayerId = rs.getInt(1);
                    String layerName = rs.getString(2);
                    int lineColor = rs.getInt(3);
                    int lineStyle = rs.getInt(4);
                    int fillColor = rs.getInt(5);
                    int fillStyle = rs.getInt(6);

                    // Перестановка байтов красного и синего каналов.
                    int newLineColor = (lineColor & 255) << 16 | (lineColor & 16711680) >> 16 | lineColor & 65280;
                    // The same swap is applied to the fill colour; for example 0x0000FF becomes
                    // 0xFF0000 and 0x123456 becomes 0x563412, and any bits above the low three
                    // bytes are dropped.
                    int newFillColor = (fillColor & 255) << 16 | (fillColor & 16711680) >> 16 | fillColor & 65280;

                    // The settings start with text hidden, a resizable font and text
                    // generalization 1.0, and fromCps fills the line and fill from the source
                    // styles and the swapped colours.
                    LayerSettings settings = new LayerSettings();
                    settings.setShowText(Boolean.FALSE);
                    settings.getTextSettings(false).setResizableFont(Boolean.TRUE);
                    settings.fromCps(lineStyle, newLineColor, fillStyle, newFillColor);
                    settings.getTextSettings(false).setTextGeneralization(1.0);

                    StringWriter stringWriter = new StringWriter();
                    // A SAX TransformerHandler writes the events RGPWriter emits into the
                    // StringWriter; the output is a character stream, so the UTF-16 setting
                    // appears in the XML declaration rather than changing any bytes.
                    SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
                    TransformerHandler contentHandler = tf.newTransformerHandler();
                    contentHandler.getTransformer().setOutputProperty(OutputKeys.ENCODING, "UTF-16");
                    contentHandler.setResult(new StreamResult(stringWriter));

                    // startDocument and endDocument must bracket the writer call so that the
                    // handler produces a complete document.
                    contentHandler.startDocument();
                    new RGPWriter(null).writeLayerAttributes(contentHandler, settings, null);
                    contentHandler.endDocument();

                    Object ro;
                    LayerValue layerValue;
                    // The XML above is built before this check, so for a reused layer it is
                    // produced but not stored.
                    LayerValue tlv = LayerValue.getLayerByName(layerName, mmm);
                    if (tlv != null) {
                        layerValue = tlv;
                        // The reused branch stores an Integer layer id and the created branch
                        // stores whatever create returned; convertFactDscrs casts either value to
                        // Integer.
                        ro = new Integer(layerValue.getId());
                    } else {
                        // The settings XML is created first because its id is passed to the
                        // LayerValue constructor.
                        Object id = mmm.create(new XmlValue(layerName,
                                ClobType.LayerSettings, stringWriter.toString()));
                        LayerValue v = new LayerValue(layerName, Boolean.TRUE, id);
                        ro = mmm.create(v);
                        layerValue = LayerValue.getLayer(ro, mmm);
                        layers.add(layerValue);
                    }
                    layerHash.put(new Integer(oldLayerId), ro);

                    // Progress advances only after the layer is mapped; a false answer from the
                    // mediator ends the whole stage.
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break.
                    }
                } catch (Exception ex) {
                    debug("Ошибка при переносе Слоя." + ex.getMessage());
                    if (mediator.isContinueProcessByError("Ошибка при переносе "
                            + "Слоя.", ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен "
                                + "пользователем.");
                    }
                }
            } // end of while.
            st.close();
        } catch (Exception ex) {
            String error = "Не удалось перейти к следующей записи." + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
    }

// 4   Аспекты.
    private void convertAspects() {
        // Creates one aspect for each distinct pair of page and bank-common flag among pages that
        // have objects, with common-bank pages first. Common-bank pages get a prefixed caption and
        // are keyed as "cls" plus the page id, while other pages are keyed by the Integer page id,
        // so one page id can map to two aspects. Each aspect is linked to the model.
        Object aspectId = null;
        ResultSet rs = null;
        PreparedStatement st = null;

        debug("  Создание Аспектов...");
        try {
            // DISTINCT over page id, caption and flag means a page that appears in both kinds of
            // bank yields two rows and so two aspects.
            st = connOld.prepareStatement("SELECT DISTINCT p.page_id, "
                    + "p.clsname, b.bankiscommon FROM [" + modelFilePath + "]"
                    + ".cps_cad_page p, ["
                    + modelFilePath + "].cps_cad_object o, ["
                    + modelFilePath + "].cps_cad_bank b, "
                    + "p INNER JOIN o ON p.page_id = o.page_id, "
                    + "o INNER JOIN b ON o.model_id = b.model_id ORDER BY "
                    + "b.bankiscommon DESC, p.page_id");
            rs = st.executeQuery();
        } catch (Exception ex) {
            String error = "Не удалось выполнить SQL запрос для получения "
                    + "Страниц главной формы." + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
        try {
            while (rs.next()) {
                try {
                    int oldPageId = rs.getInt(1);
                    String pageCaption = rs.getString(2);
                    boolean bankIsCommon = rs.getBoolean(3);

                    MetaObject aspectCandidate = null;

                    AspectValue aspectValue;
                    if (aspectCandidate == null) {
                        // Page 10 gets FALSE as the second constructor argument and every other
                        // page gets TRUE, in both the common and the ordinary branch.
                        if (bankIsCommon) {
                            if (oldPageId == 10) {
                                aspectId = mmm.create(new AspectValue("Классификаторы" + ": " + pageCaption, Boolean.FALSE));
                            } else {
                                aspectId = mmm.create(new AspectValue("Классификаторы" + ": " + pageCaption, Boolean.TRUE));
                            }
                        } else {
                            if (oldPageId == 10) {
                                aspectId = mmm.create(new AspectValue(pageCaption, Boolean.FALSE));
                            } else {
                                aspectId = mmm.create(new AspectValue(pageCaption, Boolean.TRUE));
                            }
                        }
                        aspectValue = AspectValue.getAspect(aspectId, mmm);
                    } else {
                        aspectValue = (AspectValue) aspectCandidate;
                    }

                    aspects.add(aspectValue);
                    // Every aspect, whether common or not, is linked to the target model resolved
                    // in init.
                    mmm.link(aspectValue, model);

                    // String and Integer keys never collide, so a page used by both kinds of bank
                    // keeps two entries; for example page 3 yields the keys "cls3" and 3.
                    if (bankIsCommon) {
                        oldPageIdToNewAspect.put("cls" + oldPageId, aspectValue);
                    } else {
                        oldPageIdToNewAspect.put(new Integer(oldPageId), aspectValue);
                    }
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break;
                    }
                } catch (Exception ex) {
                    debug("Ошибка при переносе Страниц Главной Формы." + ex.getMessage());
                    // Спрашиваем пользователя: продолжить процесс или остановить.
                    if (mediator.isContinueProcessByError("Ошибка при переносе "
                            + "Страниц Главной Формы.",
                            ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен "
                                + "пользователем.");
                    }
                }
            }
            st.close();
        } catch (Exception ex) {
            String error = "Не удалось перейти к следующей записи." + ex.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
    }

// 5   Факты.
    private void convertFactDscrs() {
        // First builds the common search-field list from one message row, then creates a
        // FactDscrValue for each active object whose table was converted. Each fact gets its layer
        // from layerHash, or 0 when unknown, and its SQL stored as an SQLValue. It is then linked
        // to its aspect, given attributes from form2xml, and has those attributes bound to table
        // fields through the parsed SQL.
        debug("  Создание Фактов...");
        ArrayList commonSearchFields = null;

        ResultSet rs = null;
        PreparedStatement st = null;
        try {
            // The text of message -101 is split into the common search fields; with several
            // matching rows the last parsed list wins, and a parse failure asks the mediator.
            st = connOld.prepareStatement("SELECT m.MssText FROM [" + modelFilePath + "]"
                    + ".cps_cad_message m WHERE m.Mss_ID=?");
            st.setInt(1, -101);
            rs = st.executeQuery();
            while (rs.next()) {
                Object searchFields = null;
                try {
                    commonSearchFields = searchStrToList(rs.getString(1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debug("Ошибка при переносе общих полей поиска факта"
                            + ex.getMessage());
                    if (mediator.isContinueProcessByError("Ошибка при переносе "
                            + "общих полей поиска факта: ", ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен "
                                + "пользователем.");
                    }
                }
            }
            st.close();

            // The bank subquery groups by model and flag, so each model joins once per flag value.
            // The left join keeps objects without SQL, whose sqlText and notes are then null. Rows
            // come ordered by page and Ord.
            st = connOld.prepareStatement("SELECT\n"
                    + "o.Page_ID, o.Ord, o.DispName, o.ClsValue, o.Layer_ID, o.Disp_ID, o.Table_ID, b.BankIsCommon, s.Notes, s.SqlText\n"
                    + "FROM \n"
                    + "[" + modelFilePath + "].cps_cad_model m,\n"
                    + "[" + modelFilePath + "].cps_cad_object o,\n"
                    + "[" + modelFilePath + "].cps_cad_sql s,\n"
                    + "(select model_id, BankIsCommon\n"
                    + "from [" + modelFilePath + "].cps_cad_bank\n"
                    + "group by model_id, BankIsCommon\n"
                    + ") b,"
                    + "b INNER JOIN m ON b.Model_ID = m.Model_ID,\n"
                    + "m INNER JOIN o ON m.Model_ID = o.Model_ID,\n"
                    + "o LEFT JOIN s ON o.Disp_ID = s.SQL_ID\n"
                    + "WHERE \n"
                    + "o.SystemStatus=-1 and \n"
                    + "(s.SqlVers = 1 or s.SqlVers IS NULL) and \n"
                    + "(s.SqlObj = 1 or s.SqlObj IS NULL)\n"
                    + "order by o.Page_ID, o.Ord");
            rs = st.executeQuery();
        } catch (Exception ex) {
            ex.printStackTrace();
            debug("Не удалось выполнить SQL запрос для получения Полей таблицы."
                    + ex.getMessage());
            mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
            return;
        }
        try {
            while (rs.next()) {
                String factName = null;
                try {
                    // Progress is counted before the table check, so facts skipped for a missing
                    // table still advance the counter.
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break.
                    }
                    int oldPageId = rs.getInt(1);
                    int oldFactId = rs.getInt(2);
                    factName = rs.getString(3);
                    int clsValue = rs.getInt(4);
                    int oldLayerId = rs.getInt(5);
                    int oldDispId = rs.getInt(6);
                    Integer oldTableId = new Integer(rs.getInt(7));
                    int bankIsCommon = rs.getInt(8);
                    String notes = rs.getString(9);
                    String sqlText = rs.getString(10);
                    // A fact whose table was not converted is logged and skipped without being
                    // created.
                    TableValue table = (TableValue) oldTableIdToNewTable.get(oldTableId);
                    if (table == null) {
                        debug("Table for fact not found! OldTableId="
                                + oldTableId + ", oldFact = " + factName);
                        continue;
                    }
                    // Layer 0 stands for no converted layer; a mapped value is cast to Integer.
                    Integer newLayerId = new Integer(0);
                    if (layerHash.get(new Integer(oldLayerId)) != null) {
                        newLayerId = (Integer) layerHash.get(new Integer(oldLayerId));
                    }

                    FactDscrValue factDscrValue = null;
                    if (factDscrValue != null) { // Такой факт уже был создан в Galsavex.
                    } else {
                        // The fact is created before its SQL because its generated id is part of
                        // the SQL names looked up and created below.
                        Object factId = mmm.create(new FactDscrValue(factName,
                                Boolean.TRUE, new Integer(clsValue),
                                new Integer(0), new Integer(-1),
                                new Integer(table.getTableId()), newLayerId));
                        factDscrValue = FactDscrValue.getFactDscr(factId, mmm);
                        if (factDscrValue == null) {
                            throw new Exception("Не удалось создать Факт '" + factName + "'");
                        }
                    }
                    // ***** SQL ****
                    Integer sqlId = null;
                    SQLRoot sqlRoot = null;
                    // An existing SQLValue of type 1 under the looked-up name is reused. Otherwise
                    // the text is prepared and parsed, and a parse failure is only logged, so the
                    // fact keeps no SQL.
                    SQLValue sql = SQLValue.getSqlByNameAndType(factName + " FDS" + factDscrValue.getFactDscrId(),
                            1, mmm);
                    if (sql != null) {
                        sqlId = new Integer(sql.getId());
                    } else {
                        try {
                            sqlRoot = getSqlRoot(sqlText);
                        } catch (Exception ex) {
                            debug("------- " + oldDispId + '\n' + sqlText + '\n' + ex.getMessage());
                            sqlRoot = null;
                        }
                        if (sqlRoot != null) {
                            // The parsed tree is stored as XML produced by the DBMS client,
                            // together with the source notes and type 1.
                            String sqlRootXml = Kernel.getInstance().getDbmsClient().generateXml(sqlRoot);
                            sqlId = (Integer) mmm.create(
                                    new SQLValue(factName + " fds_" + factDscrValue.getFactDscrId(),
                                            notes, sqlRootXml, new Integer(1)));
                        }
                    }
                    // sqlId stays null when the text was rejected or failed to parse, and the fact
                    // is updated with it either way.
                    factDscrValue.setSqlId(sqlId);
                    mmm.update(factDscrValue);
                    facts.add(factDscrValue);

                    // The bank flag picks the key form that convertAspects used for the same page,
                    // either the Integer id or "cls" plus the id.
                    if (bankIsCommon == 0) {
                        mmm.link(factDscrValue, (AspectValue) oldPageIdToNewAspect.get(new Integer(oldPageId)));
                    } else { // bankIsCommon!=0
                        mmm.link(factDscrValue, (AspectValue) oldPageIdToNewAspect.get("cls" + oldPageId));
                    }

                    // Attributes must exist before bindFieldsToAttrs reads them back from the
                    // fact; binding runs only when the SQL was parsed in this call, so a reused
                    // SQLValue leaves the attributes unbound.
                    convertFactDscrAttrs(factDscrValue, commonSearchFields);
                    if (sqlRoot != null) {
                        bindFieldsToAttrs(factDscrValue, sqlRoot);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debug("Ошибка при переносе Описателя Факта" + ex.getMessage());
                    if (mediator.isContinueProcessByError("Ошибка при переносе "
                            + "Описателя Факта " + factName,
                            ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен "
                                + "пользователем.");
                    }
                }
            } // end of while.
            st.close();

        } catch (Exception ex) {
            ex.printStackTrace();
            debug("Ошибка при переносе Описателя Факта." + ex.getMessage());

            // A failure of the cursor itself asks the mediator, and the process is flagged as
            // stopped if the user declines.
            if (!mediator.isContinueProcessByError("Ошибка при переносе "
                    + "Описателя Факта.", ex.getMessage())) {
                mediator.setConvertProcessError(true, "Процесс остановлен "
                        + "пользователем.");
            }
        }
    }

    /**
     * Разбирает запрос факта и переименовывает псевдонимы PARENT_CLSNAME и PARENT0_CLSNAME
     * по имени поля первичного ключа их таблицы.
     */
    private SQLRoot getSqlRoot(String controlSql) throws Exception {
        // A null from testSqlOnSimple, for empty, placeholder, special or SUBSQL text, gives the
        // fact no SQL; otherwise the text is parsed with the Oracle dialect name.
        controlSql = testSqlOnSimple(controlSql, connOld, modelFilePath);
        if (controlSql == null) {
            return null;
        }
        SQLRoot sqlRoot = Kernel.getInstance().getDbmsClient().parseSql("Oracle", controlSql);
        SQLSelectList selectList = ExtraFunc.getFirstSelectList(sqlRoot);
        // With no first select list the parsed tree is returned unchanged; otherwise only aliased
        // select items are examined.
        if (selectList != null) {
            /*Определяем таблицу, к которой принадлежит данное поле.*/
            Map fieldToTableMap = ExtraFunc.getFieldAliasToTableName(sqlRoot);
            for (int i = 0; i < selectList.size(); i++) {
                if (selectList.get(i).GetElementID() == SQLElement.idSQLAlias) {
                    SQLAlias sqlAlias = (SQLAlias) selectList.get(i);
                    String alias = sqlAlias.getAlias();
                    if (alias.equalsIgnoreCase("PARENT_CLSNAME") || alias.equalsIgnoreCase("PARENT0_CLSNAME")) {
                        /*Получаем таблицу, к которой принадлежит данное поле.*/
                        String table = (String) fieldToTableMap.get(alias.toUpperCase());
                        /*По данной таблице определяем название поля в которой она является PK*/
                        String newClsName = null;
                        try {
                            // A null anywhere in this chain, such as an unknown table or a table
                            // without a PK field, is logged with the table and alias and rethrown,
                            // so the caller drops the fact's SQL.
                            newClsName = TableValue.getTableByName(table, mmm).getPkTableField().getName();
                        } catch (NullPointerException ex) {
                            debug(" ! TABLE=" + table + ", ALIAS=" + alias);
                            throw ex;
                        }
                        // Text from the last "ID", in any case, onwards is cut before ClsName is
                        // added; for example PK field OwnerID gives alias OwnerClsName, and Code,
                        // which has no ID, gives CodeClsName.
                        int index = newClsName.toUpperCase().lastIndexOf("ID");
                        if (index != -1) {
                            newClsName = newClsName.substring(0, index);
                        }
                        sqlAlias.setAlias(newClsName + "ClsName");
                    }
                }
            }
        }
        return sqlRoot;
    }

    /**
     * Reads the fact's own SearchFields by matching DispName with the fact name. It then creates
     * one attribute per form2xml field row for this model and object name, in Field_ID order. An
     * attribute is a search field when its lower-cased alias is in the fact's list, or in the
     * common list when the fact's list is missing or empty. A failure on one attribute asks the
     * mediator; a failure outside the loops is only logged.
     */
    private void convertFactDscrAttrs(FactDscrValue fd,
            ArrayList commSrchList) {
        try {
            String factDscrName = fd.getName();
            ResultSet rs = null;
            PreparedStatement st = null;
            ArrayList searchFields = null;

            st = connOld.prepareStatement("SELECT o.SearchFields FROM ["
                    + modelFilePath + "].cps_cad_object o WHERE o.DispName=?");
            st.setString(1, factDscrName);
            rs = st.executeQuery();
            // When several objects share the display name, the last row's list is used, and a null
            // SearchFields value yields an empty list.
            while (rs.next()) {
                Object objSearchFields = null;
                try {
                    searchFields = searchStrToList(rs.getString(1));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debug("Ошибка при переносе полей поиска Факта: " + factDscrName + " "
                            + ex.getMessage());
                    if (mediator.isContinueProcessByError("Ошибка при переносе"
                            + " полей поиска Факта: " + factDscrName, ex.getMessage())) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                    }
                }
            }
            st.close();
            // Необходимо взять данные из form2xml.
            st = connOld.prepareStatement("SELECT f.FieldAlias, f.FieldCaption FROM"
                    + " (["
                    + form2xmlFilePath + "].ObjectsList o INNER JOIN ["
                    + form2xmlFilePath + "].ModelsList m ON o.Model_ID = m.Model_ID) INNER JOIN ["
                    + form2xmlFilePath + "].FieldsList f ON o.Object_ID = f.Object_ID WHERE "
                    + "m.ModelName=? AND o.ObjectName=? ORDER BY f.Field_ID");

            // The model name from init and the fact name select the form2xml object whose field
            // aliases and captions become attributes.
            st.setString(1, model.getName());
            st.setString(2, factDscrName);
            rs = st.executeQuery();

            boolean isSearchField = false;
            while (rs.next()) {
                String columnName = null;
                try {
                    String fieldAlias = rs.getString(1);
                    columnName = rs.getString(2);
                    // Once the fact has its own non-empty list, the common list is ignored for all
                    // of its attributes.
                    if (searchFields != null && searchFields.size() > 0) {
                        isSearchField = searchFields.contains(fieldAlias.toLowerCase());
                    } else {
                        isSearchField = commSrchList != null && commSrchList.contains(fieldAlias.toLowerCase());
                    }
                    MetaObject fda = new FactDscrAttrValue(new Integer(fd.getFactDscrId()),
                            columnName, Boolean.TRUE, Boolean.TRUE, fieldAlias, null,
                            Boolean.valueOf(isSearchField));
                    Object id = mmm.create(fda);
                    FactDscrAttrValue factDscrAttrValue =
                            FactDscrAttrValue.getFactDscrAttr(id, mmm);
                    factAttrs.add(factDscrAttrValue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    debug("Ошибка при переносе Атрибута Факта: " + ex.getMessage());
                    if (mediator.isContinueProcessByError("Ошибка при переносе "
                            + "Атрибута Факта: " + columnName,
                            ex.getMessage()
                            + " Возможно в таблице нет полей указанных в запросе.")) {
                    } else {
                        mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                    }
                }
            } // end of while.
            st.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            debug("Ошибка при переносе Атрибута Факта: " + ex.getMessage());
        }
    }

    /**
     * Преобразует строку SearchFields(разделённые запятыми) в список имён полей в нижнем регистре.
     */
    private ArrayList<String> searchStrToList(String searchFields) {
        // Splits on commas, removes CRLF pairs, lower-cases each token and cuts it at the first
        // '!'. For example "Name!x,\r\nCode" gives [name, code]. Spaces around tokens are kept,
        // and null input gives an empty list.
        ArrayList fields = new ArrayList();
        if (searchFields != null) {
            StringTokenizer tok = new StringTokenizer(searchFields);
            while (tok.hasMoreTokens()) {
                String str = tok.nextToken(",");
                str = str.replace("\r\n", "");
                str = str.toLowerCase();
                int index = str.indexOf("!");
                if (index > -1) {
                    str = str.substring(0, index);
                }
                fields.add(str);
            }
        }
        return fields;
    }

    /**
     * For each attribute of the fact, resolves its alias through the parsed SQL to a real field
     * name and table. An alias not mapped by the SQL is treated as a column of the main table
     * under the same name. The matching field's id is stored on the attribute, and editability is
     * set from its logical type's default. A missing table or field throws into the per-attribute
     * handler, which asks the mediator whether to go on.
     */
    private void bindFieldsToAttrs(FactDscrValue factDscrValue, SQLRoot sqlRoot)
            throws Exception {
        Map fieldToFieldMap = ExtraFunc.getFieldAliasToFieldName(sqlRoot);
        Map fieldToTableMap = ExtraFunc.getFieldAliasToTableName(sqlRoot);

        List attrs = factDscrValue.getFactDscrAttrs();
        for (int i = 0; i < attrs.size(); i++) {
            try {
                FactDscrAttrValue fda = (FactDscrAttrValue) attrs.get(i);
                String aliasField = fda.getAlias();
                String aliasTable;
                // Aliases are looked up upper-cased, matching the keys read from ExtraFunc's map.
                String fullFieldName = (String) fieldToFieldMap.get(aliasField.toUpperCase());
                if (fullFieldName == null) {
                    fullFieldName = fda.getAlias();
                    aliasTable = ExtraFunc.getMainTableName(sqlRoot);
                } else {
                    aliasTable = (String) fieldToTableMap.get(fda.getAlias().toUpperCase());
                }
                TableFieldValue tableField = null;
                TableValue tableValue = TableValue.getTableByName(aliasTable, mmm);
                if (tableValue != null) {
                    tableField = tableValue.getTableFieldByName(fullFieldName);
                } else {
                    throw new Exception("Не найдена таблица " + aliasTable
                            + ", FD=" + factDscrValue + ", FDA=" + fda
                            + " root=" + sqlRoot.toString());
                }

                if (tableField == null) {
                    throw new Exception("Не найдено поле " + fullFieldName
                            + " в таблице " + tableValue
                            + ", FD=" + factDscrValue + ", FDA=" + fda
                            + " root=" + sqlRoot.toString());
                }
                fda.setTableFieldId(tableField.getId());
                fda.setEditable(tableField.getLogicalType().isDefaultEditable());
                mmm.update(fda);
            } catch (Exception ex) {
                ex.printStackTrace();
                debug("Ошибка при связывании Атрибута с Фактом." + ex.getMessage());
                if (mediator.isContinueProcessByError("Ошибка при связывании "
                        + "Атрибута с Фактом.",
                        ex.getMessage())) {
                } else {
                    mediator.setConvertProcessError(true, "Процесс остановлен пользователем.");
                }
            }

        }
    }

// 6   SQL
    private void convertSQL() {
        // Converts each standalone source query into an SQLValue named "SQL" plus the old id, with
        // type 0. Ids already present under that name and queries with blank text are skipped. The
        // text is prepared by testSqlOnSimple, parsed with the Oracle dialect name and stored as
        // XML. An error on one query is logged and the loop continues; progress advances for every
        // row, skipped or not.
        debug("Перенос запросов");
        try {
            PreparedStatement st = connOld.prepareStatement("SELECT Sql_ID, SqlText,"
                    + " Notes FROM [" + modelFilePath + "]"
                    + ".cps_cad_sql WHERE SqlVers=1 AND SqlObj=0");
            Kernel kernel = Kernel.getInstance();
            DbmsClientInterface dbmsClient = kernel.getDbmsClient();
            ResultSet rs = st.executeQuery();
            int oldSqlId = -1;
            // Declared outside the loop so the error message can show them; if reading a row fails
            // early, they still hold the previous row's values.
            String oldSqlText = "";
            while (rs.next()) {
                try {
                    if (!mediator.conditionConvertProcess(++numOfCurrent)) {
                        return; // break;
                    }
                    oldSqlId = rs.getInt(1);
                    if (SQLValue.getSqlByNameAndType("SQL" + oldSqlId,
                            0, mmm) != null) {
                        continue;
                    }
                    oldSqlText = rs.getString(2);
                    String notes = rs.getString(3);
                    if (oldSqlText == null || oldSqlText.trim().length() == 0) {
                        debug("Запроса нету");
                        continue;
                    }
                    // A null result means the text is special or empty after replacement, and
                    // nothing is stored for it.
                    oldSqlText = testSqlOnSimple(oldSqlText, connOld, modelFilePath);
                    if (oldSqlText != null) {
                        SQLRoot sqlRoot = dbmsClient.parseSql("Oracle", oldSqlText);
                        String sqlRootXml = dbmsClient.generateXml(sqlRoot);
                        MetaObject nmo = new SQLValue("SQL" + oldSqlId, notes,
                                sqlRootXml, new Integer(0));
                        mmm.create(nmo);
                    }
                } catch (Exception e) {
                    debug("Ошибка конвертации запроса: " + oldSqlId
                            + " текст запроса: " + oldSqlText + ' ' + e.getMessage());
                }
            } // end of while.
            st.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            debug(ex.getMessage());
        }
    }

    /**
     * Получение наименования модели по её псевдониму(Alias)
     *
     * @param alias псевдоним модели
     * @return наименование модели или null
     */
    private String getModelNameByAlias(String alias) {
        // Looks up ModelsList in form2xml by the upper-cased alias; with several matches the last
        // row wins, and a failed query flags a process error and returns null.
        debug("Определение имени модели...");
        String modelName = null;
        try {
            PreparedStatement st = connOld.prepareStatement("SELECT ModelName FROM [" + form2xmlFilePath + "]"
                    + ".ModelsList WHERE ModelAlias=?");
            st.setString(1, alias.toUpperCase());
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                modelName = rs.getString(1);
            }
            st.close();
        } catch (Exception e) {
            String error = "Не удалось выполнить SQL запрос для получения имени модели."
                    + e.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
        return modelName;
    }

    /**
     * Возвращает список имён моделей из form2xml.
     */
    public List<String> getExistModels() {
        // Returns every ModelName in form2xml's ModelsList in query order, or null when the query
        // fails, in which case the mediator is flagged with the error.
        debug("  Определение доступных моделей...");
        List models = null;
        try {
            PreparedStatement st = connOld.prepareStatement("SELECT Model_ID,"
                    + " ModelName  FROM [" + form2xmlFilePath + "].ModelsList");
            ResultSet rs = st.executeQuery();
            models = new ArrayList();
            while (rs.next()) {
                models.add(rs.getString(2));
            }
            st.close();
        } catch (Exception e) {
            String error = "Не удалось выполнить SQL запрос для получения"
                    + " списка доступных моделей." + e.getMessage();
            debug(error);
            mediator.setConvertProcessError(true, error);
        }
        return models;
    }

    /**
     * Writes to the debug writer when one is set and falls back to standard output when none is
     * set or the write throws; a newline is added, and this method does not flush.
     */
    private void debug(String msg) {
        if (debugWriter != null) {
            try {
                debugWriter.write(msg + '\n', 0, msg.length() + 1);
            } catch (IOException ex) {
                System.out.println(msg);
            }
        } else {
            System.out.println(msg);
        }
    }

    /**
     * Meaningful only after init, which builds the sum.
     */
    public int getNumOfTotal() {
        return numOfTotal;
    }

    /**
     * Must be set before init, since every source query, counts included, is prefixed with this
     * path.
     */
    public void setModelFilePath(String modelFilePath) {
        this.modelFilePath = modelFilePath;
    }

    public String getModelFilePath() {
        return modelFilePath;
    }

    /**
     * Needed by the attribute and model-name queries, which read form2xml tables under this path.
     */
    public void setForm2xmlFilePath(String form2xmlFilePath) {
        this.form2xmlFilePath = form2xmlFilePath;
    }

    public String getForm2xmlFilePath() {
        return form2xmlFilePath;
    }

    /*
     * Получение Имени модели по её пути.
     */
    public String getModelName() {
        // Takes the last backslash-separated segment of modelFilePath and, when it has at least
        // seven characters, uses characters 4 to 6 as the alias; for example the segment
        // abcdXYZ_rest gives alias XYZ. Returns "----" when the path is null, the segment is too
        // short or the alias is unknown.
        String modelName = "----";
        if (modelFilePath == null) {
            return modelName;
        }
        StringTokenizer tok = new StringTokenizer(modelFilePath, "\\");
        String tmp = null;
        while (tok.hasMoreTokens()) {
            tmp = tok.nextToken("\\");
        }
        if (tmp != null && tmp.length() >= 7) {
            tmp = tmp.substring(4, 7);
            String name = getModelNameByAlias(tmp);
            if (name != null) {
                modelName = name;
            }
        }
        return modelName;
    }

    /**
     * Returns the internal list itself, so later additions show through to the caller.
     */
    public List getFacts() {
        return facts;
    }

    // Отмена всех проведённых операций.
    public void unexecute() {
        // Removes created objects in the reverse of their creation order: attributes, queries,
        // facts, aspects, layers, fields, then tables. Only objects this run created are in these
        // lists, so reused tables, fields and layers stay.
        delObjects(factAttrs);
        delObjects(sqls);
        delObjects(facts);
        delObjects(aspects);
        delObjects(layers);
        delObjects(tableFields);
        delObjects(tables);
    }

    private void delObjects(List list) {
        // Each removal is independent; a MetaException is printed and the remaining objects are
        // still removed.
        for (int i = 0; i < list.size(); i++) {
            try {
                mmm.remove((MetaObject) list.get(i));
            } catch (MetaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Must be set before execute, which hands it the converted facts and the progress count.
     */
    public void setConvertSpecData(ConvertSpecData convertSpecData) {
        csd = convertSpecData;
    }

    public ConvertSpecData getConvertSpecData() {
        return csd;
    }

    /**
     * Must be set before execute, which hands it the ids of tables created in this run.
     */
    public void setConvertCartridges(ConvertCartridges convertCart) {
        cc = convertCart;
    }

    public ConvertCartridges getConvertCartriges() {
        return cc;
    }

    /**
     * Leaving this null sends debug output to standard output.
     */
    public void setDebugWriter(BufferedWriter debugWriter) {
        this.debugWriter = debugWriter;
    }

    /**
     * Подготавливает текст запроса: выполняет замены, а для запроса LIST собирает текст
     * из перечисленных запросов. Для пустых и специальных запросов возвращает null.
     */
    public static String testSqlOnSimple(String sqlStr, java.sql.Connection con,
            String modelFilePath) throws Exception {
        // Applies replaceInSQL first. Text that then is empty, a lone "?", one fixed literal name,
        // or starts with SUBSQL yields null. Text starting with LIST is replaced by the prepared
        // texts of the listed queries joined in list order, each with a leading SUBSQL removed.
        String result = replaceInSQL(sqlStr);
        if (result.equals("") || result.equals("?") || result.equals("cps_acs_galsavex") || result.startsWith("SUBSQL")) {
            return null;
        }
//LIST
        if (sqlStr.startsWith("LIST")) {
            result = "";
            String listNums;
            // Ids may be separated by commas or, when no comma appears, by spaces; for example
            // "LIST 3 7" becomes "3,7", because substring(5) drops "LIST" and the separator after
            // it.
            if (sqlStr.indexOf(',') < 0) {// Not contain commas.
                listNums = sqlStr.replace(' ', ',').substring(5);
            } else {
                listNums = sqlStr.substring(5);
            }
            StringTokenizer tokenizer = new StringTokenizer(listNums);
            ArrayList sqlIds = new ArrayList();
            HashMap id_sql = new HashMap();
            while (tokenizer.hasMoreTokens()) {
                String num = tokenizer.nextToken(",");
                // One leading space after a comma is removed, so "3, 7" yields ids 3 and 7; a
                // second space makes new Integer throw NumberFormatException to the caller.
                if (num.startsWith(" ")) {
                    num = num.substring(1);
                }
                sqlIds.add(new Integer(num));
            }
            // listNums goes into the IN clause as written, and only standalone queries (SqlVers=1,
            // SqlObj=0) are fetched.
            PreparedStatement st = con.prepareStatement("SELECT s.Sql_ID, s.SqlText "
                    + "FROM [" + modelFilePath + "]"
                    + ".cps_cad_sql s WHERE "
                    + "s.Sql_ID IN (" + listNums
                    + ") "
                    + "AND s.SqlVers=1 AND s.SqlObj=0");
            ResultSet rs = st.executeQuery();
            while (rs.next()) {
                int oldSqlId = rs.getInt(1);
                String t = replaceInSQL(rs.getString(2));
                if (t.startsWith("SUBSQL")) {
                    t = t.substring(6);
                }
                id_sql.put(new Integer(oldSqlId), t);
            }
            st.close();
            // Texts are joined in the listed order, not the order the rows came back; an id with
            // no row adds the text "null", since get returns null and string concatenation renders
            // it that way.
            for (int i = 0; i < sqlIds.size(); i++) {
                Object obj = sqlIds.get(i);
                result += id_sql.get(obj);
            }
        }
        return result;
    }

    private static String replaceInSQL(String sql) {
        // Removes tokens of the form #word_# and the #metric# token; for example "a#x_#b" becomes
        // "ab".
        sql = sql.replaceAll("(#\\w+_#)|(#metric#)", "");
        // Unwraps a one-argument TO_DATE whose quoted argument holds a ?{...}...? placeholder; for
        // example TO_DATE('?{D}x?') becomes ?{D}x?.
        sql = sql.replaceAll("TO_DATE\\s*\\([^\\)]*?\\'(\\?\\s*?\\{[^}]*?\\}.*?\\?)\\'\\s*?\\)", "$1");
        // Reduces a 0=...,1=... choice inside a placeholder to the text after 1=, keeping an
        // optional {BOOL}; for example ?{BOOL}0=No,1=Yes? becomes ?{BOOL}Yes?.
        sql = sql.replaceAll("\\?(\\{(BOOL)\\})?\\s*0\\s*=[^{}=]*,\\s*1\\s*=([^{}=]*)\\?", "?$1$3?");
        // Moves text that follows a placeholder inside quotes out as a quoted suffix joined by a
        // dot; for example '?p?%' becomes ?p?.'%'.
        sql = sql.replaceAll("'(\\?[^\\?]+\\?)([^']+?)'", "$1.'$2'");
        return sql;
    }

    private void clearResources() {
        // Runs after the follow-on commands have used newTableIds and the facts; a second execute
        // on this instance would start with empty lookup maps.
        oldTableIdToNewTable.clear();
        oldTableIdToOldPKFieldName.clear();
        oldTableIdToOldClssFieldName.clear();
        fieldIdToTitle.clear();
        oldFieldIdToNewFieldId.clear();
        oldPageIdToNewAspect.clear();
        layerHash.clear();
        newTableIds.clear();
    }
}
