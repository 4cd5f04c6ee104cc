/*
 * Answers the analyser callbacks by finding tables by name in a metamodel manager, then asking two
 * hooks, hasTableRight and hasFieldRight. Here the hooks allow everything; subclasses override
 * them to apply rights. The manager is either given by a subclass or fetched by model name on
 * first use. Each callback maps its flag through toRight so that 0 means READ, and returns null
 * when findTable finds no table.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Answers the query analyser from the structure of the model's tables alone, without rights: a
 * table or field the metamodel knows passes, one it knows not is refused, and a table it has no
 * description of gets no answer (null). The flag is the right asked for (Rights.READ, CHANGE,
 * CREATE, DELETE; 0 for reading the select list); subclasses check it.
 */
public class RightCheckerDumb implements CallbackSemanticParams {
    private final String model;
    /**
     * Set by the protected constructor, or filled by getManager on first use when only a model
     * name was given.
     */
    private MetaModelManager manager;

    public RightCheckerDumb(String model) {
        this.model = model;
    }

    protected RightCheckerDumb(MetaModelManager manager) {
        this.model = null;
        this.manager = manager;
    }

    protected MetaModelManager getManager() throws AccessRightsException {
        if (manager == null) {
            try {
                // Fetched only on first need, so constructing by model name does not contact the
                // server. After a failure the field stays null, so each later call tries again and
                // can throw again.
                manager = ServerManagerFactory.getInstance().getManager(model);
            } catch (MetaException e) {
                throw new AccessRightsException(0, "model " + model, e); // NON-NLS
            }
        }
        return manager;
    }

    /**
     * Whether the right (a Rights bit) on the table may be used; here always.
     */
    protected boolean hasTableRight(int right, TableValue table) throws AccessRightsException {
        return true;
    }

    /**
     * Whether the right (a Rights bit) on the field may be used; here always.
     */
    protected boolean hasFieldRight(int right, TableFieldValue field) throws AccessRightsException {
        return true;
    }

    @Nullable
    protected TableValue findTable(String tableName) throws AccessRightsException {
        // A null name gives null without any lookup.
        return tableName == null ? null : TableValue.getTableByName(tableName, getManager());
    }

    private static int toRight(int flag) {
        // For example, flag 0 becomes Rights.READ; any other flag is passed on unchanged as a
        // Rights bit.
        return flag == 0 ? Rights.READ : flag;
    }

    @Override
    @Nullable
    public List<String> getAllFieldsFromTableName(String tableName) throws AccessRightsException {
        // The same name serves as both table names, with the flag fixed to READ.
        return resolve(tableName, tableName, Rights.READ, false);
    }

    @Override
    @Nullable
    public Boolean checkField(SQLField sign, int groupByFlag) throws AccessRightsException {
        final TableValue table = findTable(sign.getTable());
        if (table == null) {
            return null;
        }
        final TableFieldValue field = table.getTableFieldByName(sign.getField());
        // An unknown field gives false, not null, because its table is known. The field is checked
        // before any right is asked, and the table right before the field right; && stops at the
        // first refusal.
        return field != null && hasTableRight(toRight(groupByFlag), table) && hasFieldRight(toRight(groupByFlag), field);
    }

    @Override
    @Nullable
    public Boolean checkTable(String tableOrAliasName, int groupByFlag) throws AccessRightsException {
        final TableValue table = findTable(tableOrAliasName);
        return table == null ? null : hasTableRight(toRight(groupByFlag), table);
    }

    /**
     * The fields of the table that the right allows, null for a table the metamodel does not
     * describe.
     */
    @Override
    @Nullable
    public List<String> resolve(String tableName, String knownTableName, int groupByFlag, boolean strict) throws AccessRightsException {
        // tableName takes priority; knownTableName is used only when tableName is null.
        final TableValue table = findTable(tableName != null ? tableName : knownTableName);
        if (table == null) {
            return null;
        }
        final List<String> fields = new ArrayList<String>();
        // Without the table right the list stays empty rather than null, so a known but forbidden
        // table can be told apart from an unknown one.
        if (hasTableRight(toRight(groupByFlag), table)) {
            for (TableFieldValue field : table.getTableFields()) {
                if (hasFieldRight(toRight(groupByFlag), field)) {
                    fields.add(field.getName());
                }
            }
        }
        return fields;
    }

    @Override
    @Nullable
    public Boolean tableHasField(String table, String field) throws AccessRightsException {
        final TableValue tv = findTable(table);
        // Checks structure only; no right is asked here.
        return tv == null ? null : tv.getTableFieldByName(field) != null;
    }
}
