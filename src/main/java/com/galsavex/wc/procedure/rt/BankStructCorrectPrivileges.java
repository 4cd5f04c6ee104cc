/*
 * Reuses the base class walk over the bank's tables but replaces the per-table check. For each
 * role linked to the bank, it compares the table privileges granted in the database with those the
 * role's rights ask for, and each difference becomes a GRANT or REVOKE warning. run sends every
 * warning and then fixes all of them without asking. Archive and graphic tables are skipped, and a
 * role missing from the database is reported once per instance.
 */
package com.galsavex.wc.procedure.rt;

import com.galsavex.wc.jdbc.bankmodify.BankStructErrors;
import com.galsavex.wc.jdbc.bankmodify.BankStructException;
import com.galsavex.wc.kernel.ConnectionSource;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.ProcedureContext;
import com.galsavex.wc.securitymodel.Rights;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Bank menu, "Correct rights on tables": each role that has rights on the bank's tables in the
 * metamodel, and is a role of the bank's database, gets on each table the privileges of its rights
 * there (read - SELECT, change - UPDATE, create - INSERT and the key sequence, delete - DELETE)
 * and loses those it has no right for. A role the database lacks is told and left out.
 */
public class BankStructCorrectPrivileges extends BankStructProcedure {
    /**
     * RIGHTS and PRIVILEGES are parallel arrays: index i pairs a right with its SQL privilege, so
     * both must keep the same length and order.
     */
    private static final int[] RIGHTS = {Rights.READ, Rights.CHANGE, Rights.CREATE, Rights.DELETE};
    private static final String[] PRIVILEGES = {"SELECT", "UPDATE", "INSERT", "DELETE"};
    /**
     * Set.add returns false for a role already reported, which limits the message to the first
     * table that meets it.
     */
    private final Set<String> missingRoles = new HashSet<String>();

    protected void run(ProcedureContext ctx, List<Warning> warnings) throws Exception {
        send(ctx, warnings);
        fix(ctx, warnings);
    }

    @Override
    protected void checkTable(ProcedureContext ctx, BankValue bank, TableValue table, String prefix, String schema,
            Connection c, List<Warning> res, boolean archive) throws Exception {
        // the rights are those of the working tables
        if (archive) {
            return;
        }
        String full = prefix + table.getName();
        TableFieldValue pk = table.getPkTableField();
        // Only an auto key has a sequence, named like the full table name plus _seq; with prefix
        // "gis." and table PARCEL that gives gis.PARCEL_seq. Its USAGE is granted together with
        // INSERT.
        String seq = pk != null && pk.getLogicalType() == FieldLogicalType.PK_AUTO ? full + "_seq" : null;
        // The links cover every role, table and right of the bank, not just this table, which is
        // why the table id is tested further down.
        List<LinkRoleToTable> links = LinkRoleToTable.getLinksRoleToTable(bank.getObjectId(), ctx.getMmm());
        // A LinkedHashSet drops repeated role ids and keeps the links' order, so each role is
        // checked once per table.
        Set<Integer> roleIds = new LinkedHashSet<Integer>();
        for (LinkRoleToTable link : links) {
            roleIds.add(link.getRoleId());
        }
        try {
            for (Integer roleId : roleIds) {
                String role = RoleValue.getRole(roleId, ctx.getMmm()).getName();
                if (!hasRole(c, role)) {
                    // Roles that do not exist are skipped, because GRANT and REVOKE to them would
                    // fail.
                    if (missingRoles.add(role)) {
                        ctx.getMessages().sendSpatialData("Нет роли " + role + " в базе данных");
                    }
                    continue;
                }
                Set<String> held = new HashSet<String>();
                try (PreparedStatement ps = c.prepareStatement("SELECT privilege_type FROM information_schema.role_table_grants"
                        + " WHERE table_schema = ? AND table_name = ? AND grantee = ?")) {
                    ps.setString(1, schema);
                    // The table name is lower-cased to match how PostgreSQL folds unquoted names;
                    // schema comes from check, already lowered or taken from the connection.
                    ps.setString(2, table.getName().toLowerCase());
                    ps.setString(3, role);
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) {
                            held.add(rs.getString(1));
                        }
                    }
                }
                // The role is double-quoted with inner quotes doubled, so a name with capitals or
                // spaces is used exactly as pg_roles stores it.
                String grantee = '"' + role.replace("\"", "\"\"") + '"';
                for (int i = 0; i < RIGHTS.length; i++) {
                    boolean want = false;
                    // want becomes true if any link for this role and table carries this right
                    // with a value of TRUE; a null or false value counts as no right.
                    for (LinkRoleToTable link : links) {
                        want |= link.getRoleId() == roleId && link.getTableId() == table.getTableId()
                                && link.getRightId() == RIGHTS[i] && Boolean.TRUE.equals(link.getRightVal());
                    }
                    // A right that is both wanted and granted, or neither, produces no warning.
                    if (want && !held.contains(PRIVILEGES[i])) {
                        Warning w = new Warning("Нет права " + PRIVILEGES[i] + " роли " + role + " на " + full,
                                BankStructErrors.GRANT_TABLE, false);
                        w.sql.add("GRANT " + PRIVILEGES[i] + " ON " + full + " TO " + grantee);
                        if (RIGHTS[i] == Rights.CREATE && seq != null) {
                            w.sql.add("GRANT USAGE ON SEQUENCE " + seq + " TO " + grantee);
                        }
                        res.add(w);
                    } else if (!want && held.contains(PRIVILEGES[i])) {
                        Warning w = new Warning("Лишнее право " + PRIVILEGES[i] + " роли " + role + " на " + full,
                                BankStructErrors.REMOVE_GRANT_OBJECT, false);
                        w.sql.add("REVOKE " + PRIVILEGES[i] + " ON " + full + " FROM " + grantee);
                        res.add(w);
                    }
                }
            }
        } catch (SQLException e) {
            throw new BankStructException(full, BankStructErrors.IS_GRANTED_OBJECT, e);
        }
    }

    /** Graphic tables are the structure procedures' job. */
    @Override
    protected void checkGraphic(BankValue bank, ConnectionSource cs, List<Warning> res) {
    }

    /**
     * Looks up the exact role name in pg_roles; one row means the role exists.
     */
    private static boolean hasRole(Connection c, String role) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("SELECT 1 FROM pg_roles WHERE rolname = ?")) {
            ps.setString(1, role);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }
}
