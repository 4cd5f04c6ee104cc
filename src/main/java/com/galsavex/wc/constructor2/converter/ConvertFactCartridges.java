/*
 * Carries fact-cartridge bindings from an old repository, read over a JDBC connection, into the
 * metamodel. For each active aspect, it finds the aspect's tables by name in the metamodel and
 * links each newly created table to information and archive cartridges. Callers set the model
 * path, the new table ids and an optional debug writer, then call init, then run the work through
 * start or execute. init counts the aspects for progress, and execute walks those aspects and
 * their tables while advancing numOfCurrent. Errors go to the convert controller, whose answers
 * decide whether the run continues or stops.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

/**
 * Runs as a thread: start executes run, which only delegates to execute, so execute can also be
 * called directly on the caller's thread.
 */
public class ConvertFactCartridges extends Thread {

    /**
     * Connection to the old store, set in init and used for every SQL query of the transfer.
     */
    private Connection connOld = null;

    /**
     * Metamodel manager used to create cartridges, look up tables by name, update field types and
     * link tables to cartridges.
     */
    private MetaModelManager mmm = null;

    /**
     * Either a String, which makes execute create a new information cartridge, or a
     * FactCartridgeValue to reuse as is; fc2 to fc4 follow the same rule for the other three
     * cartridges.
     */
    private Object fc1;

    private Object fc2;

    private Object fc3;

    private Object fc4;

    /**
     * Taken from the Kernel singleton in init, so init must run before execute reports errors or
     * checks for a stop.
     */
    private ConvertController mediator = null;

    /**
     * Number of active aspects counted in init; stays 0 when that count query fails.
     */
    private int numOfTotal = 0;

    /**
     * One-based position of the aspect being processed, passed to the controller's stop check for
     * every table row.
     */
    private int numOfCurrent = 0;

    private int ODBCType = 2;

    /**
     * Inserted between square brackets as the prefix of every table in the SQL, for example
     * "[path].cps_cad_aspect".
     */
    private String modelPath;

    /**
     * Integer ids of tables created in the new metamodel; only tables whose id is in this list get
     * linked or have their fields retyped.
     */
    private List newTableIds;

    /**
     * When null, debug output goes to standard output instead.
     */
    private BufferedWriter debugWriter;

    /**
     * True links each table to cartridges named after its aspect's AspectMDB; false links to the
     * four shared cartridges fc1 to fc4.
     */
    private boolean oldCart;

    /**
     * инициализация объекта
     * 
     * @param connection
     *            - соединение со старым хранилищем
     * @param m
     *            - менеджер метамодели
     * @param fc1
     *            - картридж информации или его имя
     * @param fc2
     *            - картридж архива информации или его имя
     * @param fc3
     *            - картридж классификаторов или его имя
     * @param fc4
     *            - картридж архива классификаторов или его имя
     * @param oldCart
     *            - создавать ли картриджи по аспектам
     */
    public void init(final Connection connection, final MetaModelManager m,
            final Object fc1, final Object fc2, final Object fc3,
            final Object fc4, Boolean oldCart) {
        debug("===================================");
        debug("     ПЕРЕНОС КАРТРИДЖЕЙ ФАКТОВ");
        debug("===================================");
        this.connOld = connection;
        mmm = m;
        // The controller is fetched here, not in the constructor, so it exists only after init.
        mediator = Kernel.getInstance().getConvertController();
        this.fc1 = fc1;
        this.fc2 = fc2;
        this.fc3 = fc3;
        this.fc4 = fc4;
        this.oldCart = oldCart;

        // Any exception here is only logged, leaving numOfTotal at 0 while the fields assigned
        // above stay set.
        try {
            debug("Банк - ");

            // setModelPaths must be called first, because modelPath is read here to build the
            // table prefix.
            PreparedStatement p = connection
                    .prepareStatement("SELECT COUNT(*) FROM ["
                            + modelPath
                            + "].cps_cad_aspect WHERE SystemStatus=-1");
            ResultSet r = p.executeQuery();
            // COUNT(*) yields exactly one row, so this branch runs whenever the query succeeds;
            // the WHERE clause matches the aspect query in execute, so the total equals the rows
            // execute walks.
            if (r.next()) {
                numOfTotal = r.getInt(1);
                debug("Общее количество Аспектов - " + numOfTotal);
            }
            p.close();

            debug("Общее количество переносимых объектов - " + numOfTotal);
        } catch (Exception e) {
            e.printStackTrace();
            final String message = "Ошибка инициализации: " + e.getMessage();
            debug(message);
        }
    }

    public void run() {
        execute();
    }

    /**
     * запускает процесс переноса
     */
    public void execute() {
        // A zero source type stops the run before any query and reports it as a process error.
        if (ODBCType == 0) {
            final String message = "Не определён тип БД источника ODBC.";
            debug(message);
            mediator.setConvertProcessError(true, message);
            return;
        }
        debug("  Старт...");

        PreparedStatement p;
        ResultSet r;

        // Reads every active aspect; this statement stays open until all aspects have been walked
        // and is closed after the loop.
        try {
            p = connOld
                    .prepareStatement("SELECT AspectName, AspectMDB, Aspect_ID FROM ["
                            + modelPath
                            + "].cps_cad_aspect WHERE SystemStatus=-1");
            r = p.executeQuery();
        } catch (Exception e) {
            e.printStackTrace();
            final String message = "Не удалось выполнить SQL запрос для получения Аспектов."
                    + e.getMessage();
            debug(message);
            mediator.setConvertProcessError(true, message);
            return;

        }

        debug("Создание картриджей...");
        // Used only in per-aspect mode, where it holds every known cartridge and grows as new ones
        // are created.
        List fcsInfo = null;
        FactCartridgeValue fcInfo = null;
        FactCartridgeValue fcArchInfo = null;
        FactCartridgeValue fcClassifiers = null;
        FactCartridgeValue fcArchClassifiers = null;
        // In shared mode the four cartridges are resolved once, before any table is linked.
        if (!oldCart) {
            try {
                // если имя передано, то создаём картридж
                if (fc1 instanceof String) {
                    // Only the String type matters: the cartridge always gets this fixed name, and
                    // the third argument marks archive cartridges, TRUE only for the two archive
                    // ones.
                    final FactCartridgeValue fcv = new FactCartridgeValue(
                            "Информация", new Integer(0), Boolean.FALSE);
                    fcInfo = FactCartridgeValue.getFactCartridge(mmm
                            .create(fcv), mmm);
                } else {
                    fcInfo = (FactCartridgeValue) fc1;
                }
                if (fc2 instanceof String) {
                    final FactCartridgeValue fcv = new FactCartridgeValue(
                            "Архив_информации", new Integer(0), Boolean.TRUE);
                    fcArchInfo = FactCartridgeValue.getFactCartridge(mmm
                            .create(fcv), mmm);
                } else {
                    fcArchInfo = (FactCartridgeValue) fc2;
                }

                if (fc3 instanceof String) {
                    final FactCartridgeValue fcv = new FactCartridgeValue(
                            "Классификаторы", new Integer(0), Boolean.FALSE);
                    fcClassifiers = FactCartridgeValue.getFactCartridge(mmm
                            .create(fcv), mmm);
                } else {
                    fcClassifiers = (FactCartridgeValue) fc3;
                }
                if (fc4 instanceof String) {
                    final FactCartridgeValue fcv = new FactCartridgeValue(
                            "Архив_классификаторов", new Integer(0),
                            Boolean.TRUE);
                    fcArchClassifiers = FactCartridgeValue
                            .getFactCartridge(mmm.create(fcv), mmm);
                } else {
                    fcArchClassifiers = (FactCartridgeValue) fc4;
                }
            } catch (MetaException e) {
                e.printStackTrace();
                final String message = "Ошибка при переносе каритриджей. "
                        + e.getMessage();
                debug(message);
                if (!mediator.isContinueProcessByError(
                        "Ошибка при переносе картиджей.",
                        e.getMessage())) {
                    mediator.setConvertProcessError(true,
                            "Процесс остановлен пользователем.");
                    return;
                }
            }
        } else {
            // Loads all existing fact cartridges so aspects whose AspectMDB matches an existing
            // cartridge name reuse it.
            fcsInfo = FactCartridgeValue.getAllObjects(MetaObjectTypes.FACTCARTRIDGE, mmm);
        }

        try {
            while (r.next()) {
                // Incremented before the aspect's work, so the first aspect reports position 1.
                numOfCurrent++;
                try {
                    final String aspectName = r.getString(1);
                    final String aspectMDB = r.getString(2);
                    final int aspectId = r.getInt(3);
                    debug("  Обработка таблиц для Аспекта: Aspect_ID = "
                            + aspectId + ", AspectName = " + aspectName
                            + ", AspectMDB = " + aspectMDB);

                    /* получаем список таблиц, табличек в которых хранятся данные */
                    ResultSet rt = null;

                    // Joins aspect, model link, model, bank and table rows that are all active,
                    // yielding one row per table for each bank of each model the aspect belongs
                    // to, so a table can come up more than once.
                    try {
                        PreparedStatement pt = connOld
                                .prepareStatement("SELECT T.TableName, M.ModelName, B.BankData, B.BankZip FROM ((["
                                        + modelPath
                                        + "].cps_cad_aspect AS A INNER JOIN (["
                                        + modelPath
                                        + "].cps_cad_model AS M INNER JOIN ["
                                        + modelPath
                                        + "].cps_cad_model_aspect AS MA ON M.Model_ID = MA.Model_ID) ON A.Aspect_ID = MA.Aspect_ID) INNER JOIN ["
                                        + modelPath
                                        + "].cps_cad_bank AS B ON M.Model_ID = B.Model_ID) INNER JOIN ["
                                        + modelPath
                                        + "].cps_cad_table AS T ON A.Aspect_ID = T.Aspect_ID "
                                        + "WHERE A.Aspect_ID = ? AND A.SystemStatus=-1 AND T.SystemStatus=-1 AND "
                                        + "B.SystemStatus=-1 AND M.SystemStatus=-1");

                        pt.setInt(1, aspectId);
                        rt = pt.executeQuery();
                    } catch (Exception e) {
                        e.printStackTrace();
                        final String message = "Не удалось выполнить SQL запрос для получения списка таблиц в аспекте.\n"
                                + " Aspect_ID = "
                                + aspectId
                                + ", AspectName = "
                                + aspectName
                                + ", AspectMDB = "
                                + aspectMDB + "\n Ошибка: " + e.getMessage();
                        debug(message);
                        mediator
                                .setConvertProcessError(true, message);
                    }

                    // Counts only tables found in the metamodel for this aspect and is used only
                    // in debug output.
                    int k = 0;
                    try {
                        while (rt.next()) {
                            // проверяем условие остановки процесса
                            if (!mediator.conditionConvertProcess(numOfCurrent)) {
                                return;
                            }
                            // читаем таблицу
                            final String tableName = rt.getString(1);
                            final String modelName = rt.getString(2);
                            final String bankData = rt.getString(3);
                            final String bankZip = rt.getString(4);

                            debug("Данные прочитаны успешно: TableName = "
                                    + tableName + ", ModelName = " + modelName
                                    + ", BankData = " + bankData
                                    + ", BankZip = " + bankZip);

                            // получаем табличку по имени
                            TableValue tv = TableValue.getTableByName(tableName,
                                    mmm);

                            // A missing table is skipped, continuing with the next row, unless the
                            // user declines to go on.
                            if (tv == null) {
                                final String message = "Таблица не найдена: "
                                        + "TableName = " + tableName;
                                debug(message);

                                if (!mediator.isContinueProcessByError(message,
                                        message)) {
                                    mediator.setConvertProcessError(true,
                                            "Процесс остановлен пользователем.");
                                    return;
                                }
                                continue;
                            }
                            debug("Таблица найдена для TableName = " + tableName);

                            // связываем таблицу с картриджами и архивными картриджами
                            debug("Связывание таблицы и картриджей...");
                            if (oldCart) {// картриджи по аспектам
                                // Tables whose id is absent from newTableIds are read and logged
                                // but left unchanged.
                                if (newTableIds
                                        .contains(new Integer(tv.getId()))) {
                                    // An AspectMDB starting with "cls_" marks a classifier aspect,
                                    // so every child foreign-key field of the table is retyped as
                                    // a classifier key and saved.
                                    if (aspectMDB.startsWith("cls_")) {
                                        final List fks = tv
                                                .getChildFkTableFields();
                                        for (int i = 0; i < fks.size(); i++) {
                                            TableFieldValue tfv = (TableFieldValue) fks
                                                    .get(i);
                                            tfv
                                                    .setLogicalType(FieldLogicalType.CLS_FK);
                                            mmm.update(tfv);
                                        }
                                    }
                                    FactCartridgeValue cart = null;
                                    FactCartridgeValue archCart = null;
                                    // Names are compared ignoring case, and if several cartridges
                                    // match, the last one in the list wins; for AspectMDB "cls_a"
                                    // the pair sought is "cls_a" and "Архив_cls_a".
                                    for (int i = 0; i < fcsInfo.size(); i++) {
                                        if (((FactCartridgeValue) fcsInfo.get(i))
                                                .getName()
                                                .equalsIgnoreCase(aspectMDB)) {
                                            cart = (FactCartridgeValue) fcsInfo
                                                    .get(i);
                                        }
                                        if (((FactCartridgeValue) fcsInfo.get(i))
                                                .getName()
                                                .equalsIgnoreCase(
                                                        "Архив_" + aspectMDB)) {
                                            archCart = (FactCartridgeValue) fcsInfo
                                                    .get(i);
                                        }
                                    }
                                    // A newly created cartridge is appended to fcsInfo, so later
                                    // tables and aspects with the same AspectMDB reuse it instead
                                    // of creating a duplicate.
                                    if (cart == null) {
                                        FactCartridgeValue fcv = new FactCartridgeValue(
                                                aspectMDB, 0, false);
                                        cart = FactCartridgeValue
                                                .getFactCartridge(
                                                        mmm
                                                                .create(fcv),
                                                        mmm);
                                        fcsInfo.add(cart);
                                    }
                                    if (archCart == null) {
                                        FactCartridgeValue fcv = new FactCartridgeValue(
                                                "Архив_" + aspectMDB, 0, true);
                                        archCart = FactCartridgeValue
                                                .getFactCartridge(
                                                        mmm
                                                                .create(fcv),
                                                        mmm);
                                        fcsInfo.add(archCart);
                                    }
                                    // Each table is linked to both the working cartridge and its
                                    // archive counterpart.
                                    mmm.link(tv, cart);
                                    mmm.link(tv, archCart);
                                }
                            } else {// простое связывание таблиц с картриджами
                                if (newTableIds
                                        .contains(new Integer(tv.getId()))) {
                                    if (aspectMDB.startsWith("cls_")) {
                                        final List fks = tv
                                                .getChildFkTableFields();
                                        for (int i = 0; i < fks.size(); i++) {
                                            TableFieldValue tfv = (TableFieldValue) fks
                                                    .get(i);
                                            tfv
                                                    .setLogicalType(FieldLogicalType.CLS_FK);
                                            mmm.update(tfv);
                                        }
                                        // Classifier tables go to the classifier pair, every other
                                        // table to the information pair.
                                        mmm.link(tv, fcClassifiers);
                                        mmm.link(tv, fcArchClassifiers);
                                    } else {
                                        mmm.link(tv, fcInfo);
                                        mmm.link(tv, fcArchInfo);
                                    }
                                }
                            }
                            debug("Готово! k = " + k);
                            k++;

                        }
                    } catch (Exception e) {
                        // Any failure while reading or linking a table abandons the remaining
                        // tables of this aspect.
                        e.printStackTrace();
                        final String message = "Ошибка при обработке таблиц для Аспекта.";
                        debug(message + "\n Aspect_ID = " + aspectId
                                + ", AspectName = " + aspectName
                                + ", AspectMDB = " + aspectMDB + "\n Ошибка: "
                                + e.getMessage());
                        if (mediator.isContinueProcessByError(message, message
                                + "\n Aspect_ID = " + aspectId
                                + ", AspectName = " + aspectName
                                + ", AspectMDB = " + aspectMDB + "\n Ошибка: "
                                + e.getMessage())) {
                            // Continuing moves on to the next aspect, not to the next table of
                            // this one.
                            continue;
                        }
                        mediator
                                .setConvertProcessError(true, "Процесс "
                                        + "остановлен пользователем.");
                        return;
                    }
                } catch (Exception e) {
                    // Catches failures outside the table loop, such as reading the aspect's
                    // columns, and offers the same continue or stop choice.
                    e.printStackTrace();
                    debug("Ошибка при переносе Аспекта."
                            + e.getMessage());
                    if (mediator.isContinueProcessByError(
                            "Ошибка при переносе Аспекта.", e.getMessage())) {
                        continue;
                    }
                    mediator.setConvertProcessError(true,
                            "Процесс остановлен пользователем.");
                    return;
                }
            }
            // Only the aspect statement is closed here, and only after every aspect was walked
            // without an early return.
            p.close();
        } catch (Exception e) {
            // A failure while advancing the aspect cursor ends the walk and is reported as a
            // process error, but the closing banner is still written.
            e.printStackTrace();
            final String message = "Не удалось перейти к следующей записи "
                    + "при чтении Аспектов." + e.getMessage();
            debug(message);
            mediator.setConvertProcessError(true, message);
        }

        debug("=========================================");
        debug("  ПЕРЕНОС КАРТРИДЖЕЙ ФАКТОВ ЗАВЕРШЁН");
        debug("=========================================");
    }

    /**
     * позволяет узнать, сколько всего объектов будет перенесено
     * 
     * @return общее количество переносимых объектов
     */
    public int getMaxNum() {
        // Returns the aspect count from init, to be read together with getCurrent for progress.
        return numOfTotal;
    }

    /**
     * устанавливает количество перенесённых объектов
     * 
     * @param num
     *            - количество перенесённых объектов
     */
    public void setCurrent(final int num) {
        // Overwrites the position that execute increments, so a value set during a run shifts the
        // numbers given to the stop check.
        numOfCurrent = num;
    }

    /**
     * позволяет узнать, сколько объектов было перенесено
     * 
     * @return текущее количество переносимых объектов
     */
    public int getCurrent() {
        return numOfCurrent;
    }

    /**
     * Устанавливает пути к метамодели в хранилище
     * @param dataPath путь к данным в хранилище
     * @param metaPath не используется
     */
    public void setModelPaths(final String dataPath, final String metaPath) {
        // Only dataPath is stored; metaPath is ignored.
        this.modelPath = dataPath;
    }

    private void debug(final String message) {
        if (debugWriter != null) {
            try {
                // Writes the message plus the added newline; nothing is flushed here, so output
                // stays buffered until the writer's owner flushes it, and a failed write falls
                // back to standard output.
                debugWriter.write(message + '\n', 0, message.length() + 1);
            } catch (IOException e) {
                System.out.println(message);
            }
        } else {
            System.out.println(message);
        }
    }

    /**
     * Must be set before execute, since every found table's id is looked up in this list.
     */
    public void setNewTableIds(List newTableIds) {
        this.newTableIds = newTableIds;
    }

    /**
     * Optional; without it all debug lines go to standard output.
     */
    public void setDebugWriter(BufferedWriter debugWriter) {
        this.debugWriter = debugWriter;
    }

}
