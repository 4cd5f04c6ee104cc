/*
 * Answers the SQL editor's questions about tables, columns and joins. It looks each table up by
 * name or id through the metamodel manager and wraps the results in SQLEFrom and SQLEField objects
 * made by the factory. Field types resolve aliases through the factory's alias map before the
 * lookup. Relations and join columns are found by scanning three kinds of key in a fixed order:
 * foreign keys in other tables that point here, this table's FK columns, and its CLS_FK columns.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class SQLEStrategy {

    /**
     * Builds every SQLEField and SQLEFrom returned here and holds the alias map used when
     * resolving field types.
     */
    private SQLEFactory factory;
    private MetaModelManager mmm;

    public SQLEStrategy(SQLEFactory factory, MetaModelManager mmm) {
        this.factory = factory;
        this.mmm = mmm;
    }

    protected SQLEFactory getFactory() {
        return factory;
    }

    protected MetaModelManager getMetaModelManager() {
        return mmm;
    }

    public String getFromName(SQLEFrom itemFrom) {

        return (itemFrom.getTable());
    }

    public String getFieldName(SQLEField field){
        return field.getField();
    }

    /**
     * Returns a java.sql.Types code. The field's table part is first tried as a key in the
     * factory's alias map; on a match, the mapped SQLEFrom's real table name is used, so an alias
     * "c" for table "customer" is looked up as "customer". A column missing from the table yields
     * Types.NULL rather than an error.
     */
    public int getFieldType(SQLEField field){
        String tbl = field.getTable();
        Object o = getFactory().getAliasToTable().get(field.getTable());

        if (o != null) {
            tbl = ((SQLEFrom) o).getTable();
        }
        TableValue tv = TableValue.getTableByName(tbl, getMetaModelManager());
        TableFieldValue tfv = tv.getTableFieldByName(field.getField());
        if (tfv == null) {
            return Types.NULL;
        }
        return tfv.getType();
    }

    public List<SQLEField> getFromFields(SQLEFrom from) {

        TableValue table = TableValue.getTableByName(from.getTable(), getMetaModelManager());
        List<TableFieldValue> fields = table.getTableFields();
        // Entry 0 is always the "*" pseudo-column, so a table with three columns gives a list of
        // four. Fields are qualified with the from's string form, not its table name.
        SQLEField allField = getFactory().getSQLEField (from.toString(), "*");
        List<SQLEField> itemFromFields = new ArrayList<SQLEField>(fields.size());
        itemFromFields.add(allField);

        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue tmpField = fields.get(i);
            SQLEField itemFromField = getFactory().getSQLEField (from.toString(), tmpField.getName());
            // Each column carries primary- and foreign-key flags taken from its logical type.
            itemFromField.isPK = tmpField.getLogicalType().isPk();
            itemFromField.isFK = tmpField.getLogicalType().isFk();
            itemFromFields.add(itemFromField);
        }

        return (itemFromFields);
    }

    public SQLEField getPKField(SQLEFrom from) {

        TableValue table = TableValue.getTableByName(from.getTable(), getMetaModelManager());
        TableFieldValue pkField = table.getPkTableField();
        // The field is qualified with the table's metamodel name, not with any alias of the from.
        SQLEField sqleField = getFactory().getSQLEField(table.getName(), pkField.getName());

        return (sqleField);
    }
    
    /**
     * Lists froms for tables linked by any key kind, each followed by what getFromByAlias returns
     * for it. The contains checks keep each entry once even when several columns link the same
     * table. Child tables come first, then FK targets, then CLS_FK targets.
     */
    public List<SQLEFrom> getFromRelations(SQLEFrom from) {

        TableValue table = TableValue.getTableByName(from.getTable(), getMetaModelManager());
        // collect tables related through foreign keys, with their aliases
        List<SQLEFrom> from2 = new ArrayList<SQLEFrom>();
        // Foreign-key columns of other tables that point here; the related table is the one owning
        // the column.
        List<TableFieldValue> fields = table.getChildFkTableFields();

        for (int i = 0; i < fields.size(); i++) {

            TableFieldValue tmpField = fields.get(i);
            SQLEFrom itemFromRelation = getFactory().getSQLEFrom(tmpField.getTable().getName());
            if (!from2.contains(itemFromRelation)) {
                from2.add(itemFromRelation);
                ArrayList<SQLEFrom> oldItemFrom = getFactory().getFromByAlias(itemFromRelation);
                for (int j = 0; j < oldItemFrom.size(); j++) {
                    SQLEFrom tmpFrom = oldItemFrom.get(j);
                    if (!from2.contains(tmpFrom)) {
                        from2.add(tmpFrom);
                    }
                }
            }
        }

        // This table's own FK columns; the related table is found by the column's target table id.
        fields = table.getTableFieldsByLogicalType(FieldLogicalType.FK);
        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue tmpField = fields.get(i);
            TableValue otherTableValue = TableValue.getTable(tmpField.getFkTableId(), getMetaModelManager());
            SQLEFrom itemFromRelation = getFactory().getSQLEFrom(otherTableValue.getName());
            if (!from2.contains(itemFromRelation)) {
                from2.add(itemFromRelation);
                ArrayList<SQLEFrom> oldItemFrom = getFactory().getFromByAlias(itemFromRelation);
                for (int j = 0; j < oldItemFrom.size(); j++) {
                    SQLEFrom tmpFrom = oldItemFrom.get(j);
                    if (!from2.contains(tmpFrom)) {
                        from2.add(tmpFrom);
                    }
                }
            }
        }

        fields = table.getTableFieldsByLogicalType(FieldLogicalType.CLS_FK);
        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue tmpField = fields.get(i);
            TableValue otherTableValue = TableValue.getTable(tmpField.getFkTableId(), getMetaModelManager());
            SQLEFrom itemFromRelation = getFactory().getSQLEFrom(otherTableValue.getName());
            if (!from2.contains(itemFromRelation)) {
                from2.add(itemFromRelation);
                ArrayList<SQLEFrom> oldItemFrom = getFactory().getFromByAlias(itemFromRelation);
                for (int j = 0; j < oldItemFrom.size(); j++) {
                    SQLEFrom tmpFrom = oldItemFrom.get(j);
                    if (!from2.contains(tmpFrom)) {
                        from2.add(tmpFrom);
                    }
                }
            }
        }

        return (from2);
    }

    /**
     * Returns a two-element array, with slot 0 a column of from1 and slot 1 a column of from2, or
     * null when the tables are not linked. The first match wins, checking child keys, then FK,
     * then CLS_FK, so only one of several links is returned.
     */
    public SQLEField[] getJoinFields(SQLEFrom from1, SQLEFrom from2) {

        TableValue table = TableValue.getTableByName(from1.getTable(), getMetaModelManager());

        // fk of the other table pointing to this table's pk
        List<TableFieldValue> fields = table.getChildFkTableFields();
        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue fk = fields.get(i);
            if (fk.getTable().getName().equals(from2.getTable())) {
                SQLEField[] itemFromFields = new SQLEField[2];
                // from2 holds the key that references from1, so from1 contributes its primary key.
                SQLEField pkf = getPKField(from1);
                itemFromFields[0] = pkf;
                itemFromFields[1] = getFactory().getSQLEField(from2.getTable(), fk.getName());

                return (itemFromFields);
            }
        }

        // fk of this table pointing to the other table's pk
        fields = table.getTableFieldsByLogicalType(FieldLogicalType.FK);
        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue fk = fields.get(i);
            TableValue otherTableValue = TableValue.getTable(fk.getFkTableId(), getMetaModelManager());
            if (otherTableValue.getName().equals(from2.getTable())) {
                SQLEField[] itemFromFields = new SQLEField[2];
                itemFromFields[0] = getFactory().getSQLEField(from1.getTable(), fk.getName());
                itemFromFields[1] = getPKField(from2);
                return (itemFromFields);
            }
        }

        // class fk of this table pointing to the other table's pk
        fields = table.getTableFieldsByLogicalType(FieldLogicalType.CLS_FK);
        for (int i = 0; i < fields.size(); i++) {
            TableFieldValue fk = fields.get(i);
            TableValue otherTableValue = TableValue.getTable(fk.getFkTableId(), getMetaModelManager());
            if (otherTableValue.getName().equals(from2.getTable())) {
                SQLEField[] itemFromFields = new SQLEField[2];
                itemFromFields[0] = getFactory().getSQLEField(from1.getTable(), fk.getName());
                itemFromFields[1] = getPKField(from2);
                return (itemFromFields);
            }
        }

        return (null);
    }
}
