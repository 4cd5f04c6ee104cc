/*
 * Works as a template. execute resolves the bank, opens a ConnectionSource, builds the warnings
 * with check, hands them to the subclass's run, and always closes the source. check goes table by
 * table, calls checkTable for each table, stamps each new warning with that table's connection,
 * and then adds graphic tables. The static helpers send, askChosen and fix are what subclasses
 * combine. fix runs each warning's SQL on that warning's own connection, so a warning must come
 * from check or have its connection set.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.jdbc.WcDbmsFactory;
import com.galsavex.wc.jdbc.bankmodify.BankStructAccessPrivilegesException;
import com.galsavex.wc.jdbc.bankmodify.BankStructErrors;
import com.galsavex.wc.jdbc.bankmodify.BankStructException;
import com.galsavex.wc.jdbc.bankmodify.StopBankStructProcedureException;
import com.galsavex.wc.jdbc.standard.StandardDbms;
import com.galsavex.wc.jms.parameters.ListParameter;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.StopProcedureException;
import com.galsavex.wc.procedure.context.ProcParametersMessagesServer;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.io.Read2Write;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The bank structure procedures of the constructor's Bank menu. The bank's tables, fields, primary
 * keys, sequences of auto keys (the default of the key, which the DBMS's last inserted key reads),
 * indexes and graphic tables are compared with the metamodel in the database of the bank's data
 * source (its connection string and DBMS); each difference is a warning with the SQL that removes
 * it. Every warning goes to the client as spatial data (a String); which ones to fix
 * is asked with one list parameter of value type -1, answered with "ListEvents" or cancelled.
 */
public abstract class BankStructProcedure {
    /** The graphic table that graphic.sql makes. */
    private static final String GRAPHIC_TABLE = "WC_GRAPHIC";

    /** A difference between the metamodel and the database, and the statements that remove it. */
    protected static class Warning {
        /**
         * The text also serves as the answer key: askChosen matches chosen items by equal text, so
         * two warnings with the same text are chosen together.
         */
        final String text;
        /**
         * The BankStructErrors code given to the exception when this warning's SQL fails.
         */
        final int code;
        /**
         * Statements run in list order, e.g. CREATE SEQUENCE before the ALTER that sets the
         * default using it.
         */
        final List<String> sql = new ArrayList<String>();
        /**
         * True for a warning that belongs to a table that does not exist yet, and for a missing
         * graphic table; BankStructCreate keeps only these.
         */
        final boolean tableMissing;
        /**
         * Not final, because it is set after the warning is built; fix needs it to be non-null.
         */
        Connection connection;

        Warning(String text, int code, boolean tableMissing) {
            this.text = text;
            this.code = code;
            this.tableMissing = tableMissing;
        }
    }

    public Object execute(ProcedureContext ctx, Object[] args) throws Exception {
        BankValue bank = BankValue.getBank(ctx.getBankId(), ctx.getMmm());
        if (bank == null) {
            throw new BankStructException(BankStructErrors.INIT_ERROR, "bank " + ctx.getBankId());
        }
        ConnectionSource cs;
        try {
            // A DDAException while opening the source is wrapped as an init error, the same code
            // used for an unknown bank above.
            cs = new ConnectionSource(bank, ctx.getSessionInstance());
        } catch (DDAException e) {
            throw new BankStructException(BankStructErrors.INIT_ERROR, e);
        }
        try {
            run(ctx, check(ctx, bank, cs));
        } finally {
            // Closed in finally, so the source is released whether run completes, is stopped or
            // throws.
            cs.close();
        }
        return null;
    }

    /** What the procedure does with the warnings found. */
    protected abstract void run(ProcedureContext ctx, List<Warning> warnings) throws Exception;

    /** Sends each warning's text to the client. */
    protected static void send(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        for (Warning w : warnings) {
            ctx.getMessages().sendSpatialData(w.text);
        }
    }

    /** Asks which of the warnings to fix; cancel stops the procedure. */
    protected static List<Warning> askChosen(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        // With nothing to choose from, no question is asked and the empty list itself is returned.
        if (warnings.isEmpty()) {
            return warnings;
        }
        ProcParametersMessagesServer messages = ctx.getMessages();
        messages.addProcParameter(new ListParameter("ListEvents", "", FieldTypes.UNDEFINED));
        Map<String, Object> answer = messages.askParameters();
        Object chosen = answer == null ? null : answer.get("ListEvents");
        // A null answer, a missing key or a value that is not a collection all count as cancel and
        // stop the procedure.
        if (!(chosen instanceof Collection)) {
            throw new StopProcedureException(new StopBankStructProcedureException());
        }
        List<Warning> res = new ArrayList<Warning>();
        for (Warning w : warnings) {
            // Matching goes by text equality, so the client must send back the strings that send
            // delivered; the warnings keep their original order.
            if (((Collection<?>) chosen).contains(w.text)) {
                res.add(w);
            }
        }
        return res;
    }

    /** Runs the statements of the warnings, each warning in turn, and tells how many were fixed. */
    protected static void fix(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        for (Warning w : warnings) {
            // The stop flag is polled between warnings, so a stop leaves the earlier warnings
            // already executed and the current one not started.
            if (ctx.getMessages().isStopProcess()) {
                throw new StopProcedureException(new StopBankStructProcedureException());
            }
            // Each warning gets its own Statement on the connection recorded for its table.
            try (Statement st = w.connection.createStatement()) {
                for (String sql : w.sql) {
                    st.execute(sql);
                }
            } catch (SQLException e) {
                // The first failing statement ends the whole fix; the later statements and
                // warnings are not run, and the count below is never shown.
                throw failure(e, w.text, w.code);
            }
        }
        // The count is the size of the list passed in, e.g. three chosen warnings report 3.
        ctx.getMessages().showMessage("Исправлено несоответствий: " + warnings.size());
    }

    /**
     * The differences between the bank's tables in the metamodel and its database: a missing table
     * (created whole), field, field type or string size, primary key, key sequence or index; the
     * working fact cartridges' tables first, then the archive cartridges' ones.
     */
    protected List<Warning> check(ProcedureContext ctx, BankValue bank, ConnectionSource cs)
            throws BankStructException, StopProcedureException {
        List<Warning> res = new ArrayList<Warning>();
        try {
            for (boolean archive : new boolean[]{false, true}) {
                for (FactCartridgeValue cart : bank.getFactCartridges(archive)) {
                    String path = cart.getProperty("path");
                    // A non-empty path becomes a schema prefix, e.g. path gis gives gis.PARCEL; a
                    // null or empty path leaves names unqualified.
                    String prefix = path == null || path.isEmpty() ? "" : path + ".";
                    for (TableValue table : cart.getTables()) {
                        if (ctx.getMessages().isStopProcess()) {
                            throw new StopProcedureException(new StopBankStructProcedureException());
                        }
                        Connection c;
                        try {
                            // A connection is requested for each table; a DDAException here is
                            // reported with the USER_PASSWORD code.
                            c = cs.getSharedConnection(new SQLField(table.getName(), "*"));
                        } catch (DDAException e) {
                            throw new BankStructException(BankStructErrors.USER_PASSWORD, e);
                        }
                        // Unqualified tables are looked up in the connection's current schema, and
                        // qualified ones in the lower-cased path, e.g. path GIS gives schema gis.
                        String schema = prefix.isEmpty() ? c.getSchema() : path.toLowerCase();
                        // from marks where this table's warnings begin, so only those get this
                        // table's connection in the loop below.
                        int from = res.size();
                        checkTable(ctx, bank, table, prefix, schema, c, res, archive);
                        for (Warning w : res.subList(from, res.size())) {
                            w.connection = c;
                        }
                    }
                }
            }
            // Graphic warnings set their own connection, so they are added after the stamping
            // loop.
            checkGraphic(bank, cs, res);
        } catch (SQLException e) {
            // SQL errors go through failure so a refused privilege gets its own exception; the two
            // procedure exceptions pass through unchanged, and anything else becomes a check
            // error.
            throw failure(e, null, BankStructErrors.CHECK_ERROR);
        } catch (BankStructException | StopProcedureException e) {
            throw e;
        } catch (Exception e) {
            throw new BankStructException(BankStructErrors.CHECK_ERROR, e);
        }
        return res;
    }

    /**
     * The graphic tables of the bank's layers kept by the standard DBMS: the table that the layer's
     * (else its cartridge's) "table" setting names, WC_GRAPHIC when unset, made by the schema
     * graphic.sql of that DBMS with the name put in.
     */
    protected void checkGraphic(BankValue bank, ConnectionSource cs, List<Warning> res) throws Exception {
        Set<String> tables = new LinkedHashSet<String>();
        for (GraphicCartridgeValue cart : bank.getGraphicCartridges()) {
            // Only cartridges whose DBMS is a StandardDbms are looked at; all others are ignored.
            if (WcDbmsFactory.getInstance().getDbms(cart.getDbmsType()) instanceof StandardDbms) {
                for (LayerValue layer : cart.getLayers()) {
                    String table = layer.getParameterForCartridge(cart, "table");
                    if (table == null || table.trim().isEmpty()) {
                        table = cart.getProperty("table");
                    }
                    // A LinkedHashSet keeps one entry per name, so layers that share a table give
                    // one warning. Blank names fall back to WC_GRAPHIC, and others are trimmed.
                    tables.add(table == null || table.trim().isEmpty() ? GRAPHIC_TABLE : table.trim());
                }
            }
        }
        if (tables.isEmpty()) {
            return;
        }
        Connection c = cs.getSharedConnection(null);
        String script;
        try (InputStream is = StandardDbms.class.getResourceAsStream("graphic.sql")) {
            if (is == null) {
                throw new BankStructException(BankStructErrors.CHECK_GRAPHIC_LAYER, "graphic.sql");
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Read2Write.read2write(is, bytes, 4096);
            // Lines that start with -- are blanked before the split on semicolons, so a semicolon
            // inside such a comment cannot cut a statement.
            script = bytes.toString("UTF-8").replaceAll("(?m)^--.*$", "");
        }
        for (String table : tables) {
            // A dotted name splits at its last dot into schema and table, both lower-cased, e.g.
            // gis.Layers gives gis and layers; a name without a dot uses the connection's schema.
            int dot = table.lastIndexOf('.');
            boolean exists;
            try (ResultSet rs = c.getMetaData().getTables(null, dot < 0 ? c.getSchema() : table.substring(0, dot).toLowerCase(),
                    table.substring(dot + 1).toLowerCase(), new String[]{"TABLE"})) {
                exists = rs.next();
            } catch (SQLException e) {
                throw new BankStructException(table, BankStructErrors.CHECK_GRAPHIC_LAYER, e);
            }
            if (!exists) {
                Warning w = new Warning("Нет графической таблицы " + table, BankStructErrors.CREATE_GRAPHIC, true);
                // Every occurrence of WC_GRAPHIC in the script becomes the configured name; the
                // script is then cut at semicolons, and blank pieces are dropped.
                for (String sql : script.replace(GRAPHIC_TABLE, table).split(";")) {
                    if (!sql.trim().isEmpty()) {
                        w.sql.add(sql.trim());
                    }
                }
                w.connection = c;
                res.add(w);
            }
        }
    }

    /**
     * Adds the differences of one table, with the schema that holds it and its connection. The
     * table of an archive cartridge keeps every version of a record: it has the fields but no
     * primary key, key sequence or index.
     */
    protected void checkTable(ProcedureContext ctx, BankValue bank, TableValue table, String prefix, String schema,
            Connection c, List<Warning> res, boolean archive) throws Exception {
        DatabaseMetaData md = c.getMetaData();
        String name = table.getName();
        String full = prefix + name;
        // Metadata lookups use the lower-cased name, while the generated SQL keeps the name as the
        // metamodel spells it.
        String low = name.toLowerCase();
        List<TableFieldValue> fields = table.getTableFields();
        TableFieldValue pk = archive ? null : table.getPkTableField();
        boolean exists;
        try (ResultSet rs = md.getTables(null, schema, low, new String[]{"TABLE"})) {
            exists = rs.next();
        }
        // A missing table gets one CREATE TABLE with every field and, for a working table, its
        // key. Its field and key checks are skipped, because exists stays false.
        if (!exists) {
            Warning w = new Warning("Нет таблицы " + full, BankStructErrors.CREATE_TABLE, true);
            StringBuilder sb = new StringBuilder("CREATE TABLE ").append(full).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(fields.get(i).getName()).append(' ').append(sqlType(fields.get(i)));
            }
            if (pk != null) {
                sb.append(", PRIMARY KEY (").append(pk.getName()).append(')');
            }
            w.sql.add(sb.append(')').toString());
            res.add(w);
        }
        Map<String, TableFieldValue> dbFields = new HashMap<String, TableFieldValue>();
        // Database columns are keyed by their lower-cased name and wrapped as TableFieldValue, so
        // their type and size can be compared with the metamodel's fields.
        if (exists) {
            try (ResultSet rs = md.getColumns(null, schema, low, null)) {
                while (rs.next()) {
                    dbFields.put(rs.getString("COLUMN_NAME").toLowerCase(), new TableFieldValue(null,
                            rs.getString("COLUMN_NAME"), null, true, false,
                            FieldTypes.getTypeBySqlType(rs.getInt("DATA_TYPE")), rs.getInt("COLUMN_SIZE"),
                            FieldLogicalType.ORDINARY, null));
                }
            }
            for (TableFieldValue f : fields) {
                TableFieldValue db = dbFields.get(f.getName().toLowerCase());
                String fn = full + "." + f.getName();
                if (db == null) {
                    Warning w = new Warning("Нет поля " + fn, BankStructErrors.ALTER_ADD_FIELDS, false);
                    w.sql.add("ALTER TABLE " + full + " ADD COLUMN " + f.getName() + " " + sqlType(f));
                    res.add(w);
                } else if (db.getType() != baseType(f.getType()) || (f.getType() == FieldTypes.STRING
                        && f.getTypeSize() > 0 && db.getTypeSize() != f.getTypeSize())) {
                    Warning w = new Warning("Тип поля " + fn + " не " + sqlType(f), BankStructErrors.ALTER_FIELD, false);
                    // The USING cast converts the values already in the column while the type
                    // changes.
                    w.sql.add("ALTER TABLE " + full + " ALTER COLUMN " + f.getName() + " TYPE " + sqlType(f)
                            + " USING " + f.getName() + "::" + sqlType(f));
                    res.add(w);
                }
            }
            // Any primary key on the table counts; which columns it covers is not checked.
            if (pk != null) {
                boolean hasPk;
                try (ResultSet rs = md.getPrimaryKeys(null, schema, low)) {
                    hasPk = rs.next();
                }
                if (!hasPk) {
                    Warning w = new Warning("Нет первичного ключа " + full, BankStructErrors.CREATE_PK_CONSTRAINT, false);
                    w.sql.add("ALTER TABLE " + full + " ADD PRIMARY KEY (" + pk.getName() + ")");
                    res.add(w);
                }
            }
        }
        // This runs even for a table just found missing, and its warning is then marked
        // tableMissing, so it is created after the CREATE TABLE.
        if (pk != null && pk.getLogicalType() == FieldLogicalType.PK_AUTO) {
            // The sequence takes the table's prefix, so PARCEL under gis. gives gis.PARCEL_seq;
            // the lookup uses parcel_seq.
            String seq = name + "_seq";
            boolean hasSeq;
            try (ResultSet rs = md.getTables(null, schema, seq.toLowerCase(), new String[]{"SEQUENCE"})) {
                hasSeq = rs.next();
            }
            if (!hasSeq) {
                Warning w = new Warning("Нет последовательности " + prefix + seq, BankStructErrors.CREATE_SEQUENCE, !exists);
                w.sql.add("CREATE SEQUENCE " + prefix + seq + " OWNED BY " + full + "." + pk.getName());
                // The nextval default makes inserts draw keys from the sequence, which OWNED BY
                // ties to the key column.
                w.sql.add("ALTER TABLE " + full + " ALTER COLUMN " + pk.getName() + " SET DEFAULT nextval('"
                        + prefix + seq + "')");
                res.add(w);
            }
        }
        Set<String> dbIndexes = new HashSet<String>();
        if (exists) {
            // Passing false for unique lists non-unique indexes as well; rows with a null index
            // name are skipped.
            try (ResultSet rs = md.getIndexInfo(null, schema, low, false, false)) {
                while (rs.next()) {
                    if (rs.getString("INDEX_NAME") != null) {
                        dbIndexes.add(rs.getString("INDEX_NAME").toLowerCase());
                    }
                }
            }
        }
        for (TableIndexValue index : archive ? new ArrayList<TableIndexValue>() : table.getIndexes()) {
            if (!dbIndexes.contains(index.getName().toLowerCase())) {
                StringBuilder sb = new StringBuilder("CREATE ").append(index.isUnique() ? "UNIQUE " : "")
                        .append("INDEX ").append(index.getName()).append(" ON ").append(full).append(" (");
                List<TableFieldValue> ixFields = index.getTableFields();
                for (int i = 0; i < ixFields.size(); i++) {
                    sb.append(i > 0 ? ", " : "").append(ixFields.get(i).getName());
                }
                // Only the name is compared, so an existing index with that name but other fields
                // or uniqueness gives no warning.
                Warning w = new Warning("Нет индекса " + index.getName() + " таблицы " + full,
                        BankStructErrors.CREATE_INDEX, !exists);
                w.sql.add(sb.append(')').toString());
                res.add(w);
            }
        }
    }

    /** A failure of the database: a refused privilege, or the code of the step. */
    private static BankStructException failure(SQLException e, String text, int code) {
        // SQLSTATE 42501 gets the access-privileges exception whatever code the step had.
        if ("42501".equals(e.getSQLState())) {
            return new BankStructAccessPrivilegesException(text, e);
        }
        // check has no warning text and passes null, so only its code is kept; fix passes the
        // warning's text.
        return text == null ? new BankStructException(code, e) : new BankStructException(text, code, e);
    }

    /** The type the database reports for a field of this type: a clob is read as a string. */
    private static int baseType(int type) {
        return type == FieldTypes.CLOB ? FieldTypes.STRING : type;
    }

    /** The column type of a field in the bank's SQL. */
    static String sqlType(TableFieldValue f) throws BankStructException {
        switch (f.getType()) {
            case FieldTypes.INTEGER:
                // The size picks the width: 1 or 2 gives SMALLINT, 0 or 4 gives INTEGER, 8 gives
                // BIGINT, and any other size, e.g. 3, is an error.
                switch (f.getTypeSize()) {
                    case 1:
                    case 2:
                        return "SMALLINT";
                    case 0:
                    case 4:
                        return "INTEGER";
                    case 8:
                        return "BIGINT";
                    default:
                        throw new BankStructException(BankStructErrors.PRECISION_INT, f.getName());
                }
            case FieldTypes.STRING:
                // Size 0 gives an unlimited VARCHAR and size 50 gives VARCHAR(50); a negative size
                // is an error.
                if (f.getTypeSize() < 0) {
                    throw new BankStructException(BankStructErrors.PRECISION_STRING, f.getName());
                }
                return f.getTypeSize() > 0 ? "VARCHAR(" + f.getTypeSize() + ")" : "VARCHAR";
            case FieldTypes.BOOLEAN:
                return "BOOLEAN";
            case FieldTypes.DOUBLE:
                // Only size 4 gives REAL; every other size, 0 included, gives DOUBLE PRECISION.
                return f.getTypeSize() == 4 ? "REAL" : "DOUBLE PRECISION";
            case FieldTypes.BLOB:
                return "BYTEA";
            case FieldTypes.CLOB:
                return "TEXT";
            case FieldTypes.DATETIME:
                return "TIMESTAMP";
            default:
                throw new BankStructException(BankStructErrors.UNKNOWN_FIELD_TYPE, f.getName());
        }
    }
}
