/*
 * Answers the editor's metadata questions for fact tables by looking each table up by name and
 * reading the first fact descriptor for the editor's current model. Field names in the editor are
 * physical column names, and the descriptor's main attributes translate them into display names,
 * types and PK/FK flags. Relations and join fields come from child descriptors and from FK or
 * CLS_FK fields. The result is either a list of linked sources or the two fields of a join.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;

import java.util.ArrayList;
import java.util.List;

public class SQLEFactStrategy extends SQLEStrategy {

	public SQLEFactStrategy(SQLEFactory factory, MetaModelManager metaModelManager) {
		super(factory, metaModelManager);
	}

	@Override
	public String getFromName(SQLEFrom from) {
		TableValue table = TableValue.getTableByName( from.getTable(), getMetaModelManager() );
		// The table needs at least one descriptor for the current model, because only the first
		// one is read.
		FactDscrValue factDscr = table.getFactDscrs( getFactory().getEditor().getModelId() ).get(0);
		return factDscr.getName();
	}
	
	@Override
	public String getFieldName(SQLEField field) {
		// The star and the empty name are passed through unchanged, since they name no attribute.
		if (field.getField().equals("*") || field.getField().length() == 0) {
			return field.getField();
		}
		
		TableValue table = TableValue.getTableByName( field.getTable(), getMetaModelManager() );
		FactDscrValue factDscr = table.getFactDscrs( getFactory().getEditor().getModelId() ).get(0);
		List<FactDscrAttrValue> attributes = factDscr.getMainFactDscrAttrs();
		// Returns the display name of the first main attribute built on this column, or an empty
		// string when none is.
		for (int i = 0; i < attributes.size(); i++) {
			FactDscrAttrValue attribute = attributes.get(i);
			if (attribute.getTableField().getName().equals(field.getField()) ) {
				return attribute.getName();
			}
		}
		return "";
	}
	
	@Override
	public int getFieldType(SQLEField field) {
		TableValue table = TableValue.getTableByName( field.getTable(), getMetaModelManager() );
		FactDscrValue factDscr = table.getFactDscrs( getFactory().getEditor().getModelId() ).get(0);
		List<FactDscrAttrValue> attributes = factDscr.getMainFactDscrAttrs();
		for (int i = 0; i < attributes.size(); i++) {
			FactDscrAttrValue attribute = attributes.get(i);
			// Like getFieldName, this matches on the physical field name.
			// Returns 0 when nothing matches.
			if ( attribute.getTableField().getName().equals(field.getField()) ) {
				return attribute.getTableField().getType();
			}
		}
		return 0;
	}

	@Override
	public List<SQLEField> getFromFields(SQLEFrom from) {
		TableValue table = TableValue.getTableByName( from.getTable(), getMetaModelManager() );
		FactDscrValue factDscr = table.getFactDscrs( getFactory().getEditor().getModelId() ).get(0);
		List<FactDscrAttrValue> attributes = factDscr.getMainFactDscrAttrs();
		
		// The star entry goes first, so the list holds one more item than there are main
		// attributes. The fields that follow keep the attribute order and take their PK and FK
		// flags from each column's logical type.
		SQLEField _field = getFactory().getSQLEField(table.getName(), "*");
		List<SQLEField> fields = new ArrayList<SQLEField>( attributes.size() );
		fields.add(_field);
		
		for (int i = 0; i < attributes.size(); i++) {
			TableFieldValue fv = attributes.get(i).getTableField();
			SQLEField f = getFactory().getSQLEField(table.getName(), fv.getName());
			f.isPK = fv.getLogicalType().isPk();
			f.isFK = fv.getLogicalType().isFk();
			fields.add(f);
		}
		return fields;
	}

	/**
	 * Collects the sources reachable from this fact table in three passes: tables of child
	 * descriptors, then targets of FK attributes, then targets of CLS_FK attributes. Each source
	 * is added once, and its aliases from the factory follow right after it, also without
	 * duplicates. A source already present does not bring in its aliases again. With no child
	 * descriptors and no such attributes, the list is empty.
	 */
	@Override
	public List<SQLEFrom> getFromRelations(SQLEFrom from) {
		TableValue table = TableValue.getTableByName( from.getTable(), getMetaModelManager() );
		FactDscrValue factDscr = table.getFactDscrs( getFactory().getEditor().getModelId() ).get(0);
		List<SQLEFrom> relations = new ArrayList<SQLEFrom>();
		
		List<FactDscrValue> childdr = factDscr.getChildFactDscrs( getFactory().getEditor().getModelId() );
		for (int i = 0; i < childdr.size(); i++) {
			FactDscrValue rtd = childdr.get(i);
			SQLEFrom _from = getFactory().getSQLEFrom( rtd.getTable().getName() );
			if (!relations.contains(_from)) {
				relations.add(_from);
				ArrayList<SQLEFrom> aliases = getFactory().getFromByAlias( _from );
				for (int j = 0; j < aliases.size(); j++) {
					SQLEFrom _fromAlias = aliases.get(j);
					if (!relations.contains(_fromAlias)) {
						relations.add(_fromAlias);
					}
				}
			}
		}
		
		List<FactDscrAttrValue> attributes = factDscr.getFactDscrAttrsByLogicalType( FieldLogicalType.FK );
		for (int i = 0; i < attributes.size(); i++) {
			
			FactDscrAttrValue attribute = attributes.get(i);
			List<FactDscrValue> rtds = attribute.getFkFactDscrs( getFactory().getEditor().getModelId() );
			
			for (int j = 0; j < rtds.size(); j++) {
				FactDscrValue rtd = rtds.get(j);
				SQLEFrom _from = getFactory().getSQLEFrom( rtd.getTable().getName() );
				if (!relations.contains(_from)) {
					relations.add(_from);
					ArrayList<SQLEFrom> aliases = getFactory().getFromByAlias( _from );
					for (int k = 0; k < aliases.size(); k++) {
						SQLEFrom _fromAlias = aliases.get(k);
						if (!relations.contains(_fromAlias)) {
							relations.add(_fromAlias);
						}
					}
				}
			}
		}
		
		attributes = factDscr.getFactDscrAttrsByLogicalType( FieldLogicalType.CLS_FK );
		for (int i = 0; i < attributes.size(); i++) {
			
			FactDscrAttrValue attribute = attributes.get(i);
			List<FactDscrValue> rtds = attribute.getFkFactDscrs( getFactory().getEditor().getModelId() );
			
			for (int j = 0; j < rtds.size(); j++) {
				FactDscrValue rtd = rtds.get(j);
				SQLEFrom _from = getFactory().getSQLEFrom( rtd.getTable().getName() );
				if (!relations.contains(_from)) {
					relations.add(_from);
					ArrayList<SQLEFrom> aliases = getFactory().getFromByAlias( _from );
					for (int k = 0; k < aliases.size(); k++) {
						SQLEFrom _fromAlias = aliases.get(k);
						if (!relations.contains(_fromAlias)) {
							relations.add(_fromAlias);
						}
					}
				}
			}
		}
		
		return relations;
	}

	/**
	 * Returns the two join fields with the from-side field first, and the first link found wins.
	 * Child FK fields of from are tried first, then from's FK fields, then its CLS_FK fields; null
	 * means no link. For example, if that child list holds field a_id of table B, getJoinFields(A,
	 * B) returns A's PK field and B's a_id.
	 */
	@Override
	public SQLEField[] getJoinFields(SQLEFrom from, SQLEFrom to) {
		
		TableValue t = TableValue.getTableByName( from.getTable(), getMetaModelManager() );
		List<TableFieldValue> tfvList = t.getChildFkTableFields();
		for (int j = 0; j < tfvList.size(); j++) {
			TableFieldValue tfv = tfvList.get(j);
			if (tfv.getTable().getName().equals( to.getTable() )) {
				SQLEField[] joinFields = new SQLEField[2];
				joinFields[0] = getPKField(from);
				joinFields[1] = getFactory().getSQLEField(to.getTable(), tfv.getName());
				return joinFields;
			}
		}
		
		// Next come from's own FK fields: the one whose target table is to's table is paired with
		// to's PK.
		List<TableFieldValue> tableFieldsByLogicalType = t.getTableFieldsByLogicalType( FieldLogicalType.FK );
		for (int j = 0; j < tableFieldsByLogicalType.size(); j++) {
			TableValue t1 = TableValue.getTable( tableFieldsByLogicalType.get(j).getFkTableId(), getMetaModelManager() );
			if (t1.getName().equals( to.getTable() )) {
				SQLEField[] joinFields = new SQLEField[2];
				joinFields[0] = getFactory().getSQLEField(from.getTable(), tableFieldsByLogicalType.get(j).getName());
				joinFields[1] = getPKField(to);				
				return joinFields;
			}
		}
		
		// CLS_FK fields are matched the same way, only after the plain FK fields have failed.
		tableFieldsByLogicalType = t.getTableFieldsByLogicalType( FieldLogicalType.CLS_FK );
		for (int j = 0; j < tableFieldsByLogicalType.size(); j++) {
			TableValue t1 = TableValue.getTable( tableFieldsByLogicalType.get(j).getFkTableId(), getMetaModelManager() );
			if (t1.getName().equals( to.getTable() )) {
				SQLEField[] joinFields = new SQLEField[2];
				joinFields[0] = getFactory().getSQLEField(from.getTable(), tableFieldsByLogicalType.get(j).getName());
				joinFields[1] = getPKField(to);				
				return joinFields;
			}
		}
		
		return null;
	}

}
