/*
 * Presents rows of Fact objects as a Swing table whose columns are fact-description attributes
 * fetched from the metamodel. initAttrList must run before any column lookup, and reorderAttrList
 * can later re-sort those columns; both keep the id and alias index maps aligned with the column
 * list. Cell edits go through setDataImpl, which clones each row before its first change into
 * factsBeforeEdit so that rollback can restore it and commit can forget it; a changed foreign-key
 * value also clears the columns taken from the referenced tables. Edit rights and the per-column
 * sort state are kept in the model and feed isCellEditable and getOrderParts.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.OrderByPart;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.util.FieldTypes;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.collections.WeakHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FactModel extends AbstractTableModel {
	/**
	 * Column list: position j is table column j and matches the values in idToAttrIndex and
	 * aliasToAttrIndex; it stays null until initAttrList succeeds.
	 */
	private List<FactDscrAttrValue> factDscrAttrs;
	
	private Map<Object, Integer> idToAttrIndex;
	
	private Map<String, Integer> aliasToAttrIndex;
	
	/**
	 * Rights per attribute id, filled by the first rights check for all columns at once and never
	 * reloaded.
	 */
	private Map<Object, Integer> idToRights;

	private Object pkFdaId;
	
	private List<Fact> dataFacts = new ArrayList<Fact>();
	
	/**
	 * Column index mapped to the sort flag passed to OrderByPart; a LinkedHashMap keeps insertion
	 * order, although getSortColumns re-sorts by column index.
	 */
	private Map<Integer, Boolean> sortColumns;
	
	private FactInternalFacade internalFacade;
	
	/**
	 * Per foreign-key attribute, the aliases of fields that depend on it; filled lazily by
	 * setDataImpl.
	 */
	private Map<FactDscrAttrValue, List<String>> aliasesCache;

	private SQLRoot rootCache;
	
	/**
	 * Row index mapped to a clone of that row's fact as it was before its first edit since the
	 * last commit.
	 */
	private Map<Integer, Fact> factsBeforeEdit;

	public FactModel(FactInternalFacade internalFacade) {
		this.internalFacade = internalFacade;
	}

	/**
	 * Loads the attributes in the order of the given ids and indexes them by id and alias. Any
	 * exception is shown to the user, which can leave the lists and maps unset.
	 */
	void initAttrList(final Object[] factDscrAttrIds) {
		try {
			MetaModelClientManager mm = Kernel.getInstance().getMetaModelManager(
					internalFacade.getBankId());
			this.factDscrAttrs = MetaObject.getMetaObjects(
					MetaObjectTypes.FACTDSCRATTR, Arrays.asList(factDscrAttrIds), mm);
			List<Object> fks = new ArrayList<Object>(factDscrAttrs.size());
			Integer zeroObj = 0;
			this.idToAttrIndex = new HashMap<Object, Integer>(factDscrAttrs.size());
			this.aliasToAttrIndex = new HashMapString(factDscrAttrs.size());
			for (int j = 0; j < factDscrAttrs.size(); j++) {
				FactDscrAttrValue fdav = factDscrAttrs.get(j);
				this.idToAttrIndex.put(fdav.getObjectId(), j);
				this.aliasToAttrIndex.put(fdav.getAlias(), j);
				Object fk = fdav.getMetaObjectFieldValue(FactDscrAttrValue.TABLEFIELDID);
				// Only table-field ids unequal to Integer 0 are collected for the preload that
				// follows.
				if(!fk.equals(zeroObj)) {
					fks.add(fk);
				}
			}
			// preload the referenced meta objects
			MetaObject.getMetaObjects(MetaObjectTypes.TABLEFIELD, fks, mm);
			this.pkFdaId = internalFacade.getFactDscr().getPkFactDscrAttrId();
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
		}
	}
	
	/**
	 * A stored user order is used only when it has exactly one token per column and every token
	 * parses to an Integer key of orderMap; otherwise orderMap itself is used. With three columns
	 * and a property of "12 7 9", ids 12, 7 and 9 get positions 0, 1 and 2.
	 */
	void reorderAttrList(Map<Object, Integer> orderMap) {
		Map<Object, Integer> resultMap;
		try {
			// user-defined column order: attribute ids separated by whitespace
			String userOrder = Kernel.getInstance().getSessionInstance().getUserProperty("fdaord_" + internalFacade.getFactDscr().getObjectId(), null);
			if(userOrder != null) {
				String[] split = userOrder.split("\\s");
				if(split.length == factDscrAttrs.size()) {
					resultMap = new HashMap<Object, Integer>();
					for(int i = 0; i < split.length; i++) {
						// A token that is not a number throws here and falls through to the catch,
						// which reverts to orderMap.
						Integer id = new Integer(split[i]);
						if(orderMap.containsKey(id))
							resultMap.put(id, i);
						else {
							resultMap = orderMap;
							break;
						}
					}
				}
				else
					resultMap = orderMap;
			}
			else
				resultMap = orderMap;
		} catch (Exception e) {
			Kernel.getInstance().showError(e);
			resultMap = orderMap;
		}
		final Map<Object, Integer> orderMap2 = resultMap;
		// An id missing from the map compares equal to every other attribute, so such columns have
		// no defined position of their own.
		Comparator<FactDscrAttrValue> comparator = new Comparator<FactDscrAttrValue>() {
			public int compare(FactDscrAttrValue o1, FactDscrAttrValue o2) {
				Integer order1 = orderMap2.get(o1.getObjectId());
				if(order1 == null) return 0;
				Integer order2 = orderMap2.get(o2.getObjectId());
				if(order2 == null) return 0;
				return order1.compareTo(order2);
			}
		};
		Collections.sort(factDscrAttrs, comparator);
		// Sorting moved the columns, so both index maps are rebuilt from scratch.
		this.idToAttrIndex = new HashMap<Object, Integer>(factDscrAttrs.size());
		this.aliasToAttrIndex = new HashMapString(factDscrAttrs.size());
		for (int j = 0; j < factDscrAttrs.size(); j++) {
			this.idToAttrIndex.put(factDscrAttrs.get(j).getObjectId(), j);
			this.aliasToAttrIndex.put(factDscrAttrs.get(j).getAlias(), j);
		}
	}

	public FactInternalFacade getFactInternalFacade() {
		return internalFacade;
	}
	
	@NotNull
	public List<FactDscrAttrValue> getFactDscrAttrs() {
		return this.factDscrAttrs;
	}
	
	public int getColumnIndexByFactDscrAttrId(@NotNull Object factDscrAttrId) {
		Integer index = this.idToAttrIndex.get(factDscrAttrId);
		return index == null ? -1 : index;
	}
	
	public int getColumnIndexByFactDscrAttrAlias(@NotNull String alias) {
		Integer index = this.aliasToAttrIndex.get(alias);
		return index == null ? -1 : index;
	}

	@Nullable
	public FactDscrAttrValue getFactDscrAttrByColumn(int column) {
		// A negative column yields null, but a column past the end throws from List.get.
		return column < 0 ? null : this.factDscrAttrs.get(column);
	}
	
	@Nullable
	public FactDscrAttrValue getFactDscrAttrById(@NotNull Object factDscrAttrId) {
		int index = getColumnIndexByFactDscrAttrId(factDscrAttrId);
		return index < 0 ? null : this.factDscrAttrs.get(index);
	}

	@Nullable
	public FactDscrAttrValue getFactDscrAttrByAlias(@NotNull String alias) {
		int index = getColumnIndexByFactDscrAttrAlias(alias);
		return index < 0 ? null : this.factDscrAttrs.get(index);
	}
	
	@Nullable
	public Object getPkFactDscrAttrId() {
		return pkFdaId;
	}
	
	/**
	 * These type getters do no null check, so the column or id must exist in the model.
	 */
	public int getTypeByColumn(int column) {
		return getFactDscrAttrByColumn(column).getType();
	}

	public int getTypeByFactDscrAttrId(@NotNull Object factDscrAttrId) {
		return getFactDscrAttrById(factDscrAttrId).getType();
	}
	
	public FieldLogicalType getLogicalTypeByColumn(int column) {
		return getFactDscrAttrByColumn(column).getLogicalType();
	}

	public FieldLogicalType getLogicalTypeByFactDscrAttrId(@NotNull Object factDscrAttrId) {
		return getFactDscrAttrById(factDscrAttrId).getLogicalType();
	}
	
	/**
	 * On first use, rights for every column are fetched in one call. If that fails, the map stays
	 * empty but non-null, so this and every later check return false without retrying.
	 */
	private boolean hasEditRightsOnFactDscrAttrId(@NotNull Object factDscrAttrId, int checkRight) {
		if(this.idToRights == null) {
			this.idToRights = new HashMap<Object, Integer>();
			Object[] arr = new Object[factDscrAttrs.size()];
			for (int j = 0; j < factDscrAttrs.size(); j++) {
				arr[j] = factDscrAttrs.get(j).getObjectId();
			}
			try {
				int[] rights = Kernel.getInstance().getMetaModelManager(internalFacade.getBankId()).getRightsOnFactDscrAttrs(6, arr);
				for (int i = 0; i < arr.length; i++) {
					this.idToRights.put(arr[i], rights[i]);
				}
			} catch (MetaException e) {
				Kernel.getInstance().showError(e);
				return false;
			}
		}
		FactDscrAttrValue fdav = getFactDscrAttrById(factDscrAttrId);
		// Non-editable and relation attributes are refused whatever rights the user holds.
		if(fdav == null || !fdav.isEditable() || fdav.isRelation()) return false;
		Integer rights = this.idToRights.get(factDscrAttrId);
		if(rights == null) return false;
		return Rights.isRightInRightSet(rights, checkRight);
	}
	
	public boolean canCreateAttr(@NotNull Object factDscrAttrId) {
		return hasEditRightsOnFactDscrAttrId(factDscrAttrId, Rights.CREATE);
	}

	public boolean canChangeAttr(@NotNull Object factDscrAttrId) {
		return hasEditRightsOnFactDscrAttrId(factDscrAttrId, Rights.CHANGE);
	}

	public int getRowCount() {
		return this.dataFacts.size();
	}

	public int getColumnCount() {
		return this.factDscrAttrs.size();
	}

	@Override
	public String getColumnName(int column) {
		return this.factDscrAttrs.get(column).getName();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Outside edit mode no cell is editable; inside it, a row being created needs the create
		// right and an existing row needs the change right.
		if (internalFacade.isEditMode()) {
			FactDscrAttrValue fdav = getFactDscrAttrByColumn(columnIndex);
			if (fdav == null) return false;
			return internalFacade.isCreatingObject() ? canCreateAttr(fdav
					.getObjectId()) : canChangeAttr(fdav.getObjectId());
		}
		return false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		try {
			// An unknown type makes FieldTypes throw, in which case the column is shown as String.
			return FieldTypes.getClassByType(getTypeByColumn(columnIndex));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return String.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return getFact(rowIndex).getFactAttrValue(
				this.factDscrAttrs.get(columnIndex).getObjectId());
	}
	
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		setDataImpl(value, rowIndex, columnIndex, this.factDscrAttrs.get(columnIndex));
	}
	
	public void setFactAttrValue(Object value, int rowIndex, FactDscrAttrValue fdaValue) {
		setDataImpl(value, rowIndex, this.getColumnIndexByFactDscrAttrId(fdaValue.getObjectId()), fdaValue);
	}
	
	/**
	 * Writes one attribute of one row and fires a cell update. Setting a value equal to the
	 * current one returns before any snapshot or event.
	 */
	private void setDataImpl(Object value, int rowIndex, int columnIndex, FactDscrAttrValue fdaValue) {
		Object oldValue = getValueAt(rowIndex, columnIndex);
		if(value == null ? oldValue == null : value.equals(oldValue)) return;
		Fact fact = getFact(rowIndex);
		if(this.factsBeforeEdit == null)
			this.factsBeforeEdit = new HashMap<Integer, Fact>();
		// Only the first edit of a row is snapshotted, so rollback restores the state from before
		// all edits since the last commit.
		if(!this.factsBeforeEdit.containsKey(rowIndex)) {
			try {
				this.factsBeforeEdit.put(rowIndex, (Fact)fact.clone());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		fact.setFactAttr(fdaValue.getObjectId(), value, true);
		fireTableCellUpdated(rowIndex, columnIndex);
		FieldLogicalType logicalType = fdaValue.getLogicalType();
		// a changed foreign key invalidates the fields taken from the referenced tables
		if(logicalType.isFk()) {
			// For a foreign-key attribute, the dependent field aliases are worked out from the
			// parsed SQL of its fact description and cached per attribute.
			if(this.aliasesCache == null)
				this.aliasesCache = new HashMap<FactDscrAttrValue, List<String>>();
			List<String> aliases = this.aliasesCache.get(fdaValue);
			if(aliases == null) {
				if(this.rootCache == null) {
					FactDscrValue factDscr = fdaValue.getFactDscr();
					// With no description or no SQL, nothing is cleared and the edit already
					// written stays.
					if(factDscr == null) return;
					SQLValue sql = factDscr.getSQL();
					if(sql == null) return;
					try {
						this.rootCache = Kernel.getInstance().getSessionInstance().getDbmsClientRemote().parseXml(sql.getQuery());
						// The first parse passes the metamodel manager; lookups on the cached root
						// pass null instead.
						aliases = ExtraFunc.getFieldAliasesByFkTables(rootCache, fdaValue.getAlias(), Kernel.getInstance().getMetaModelManager(internalFacade.getBankId()));
					} catch(Exception e) {
						Kernel.getInstance().showError(e);
						return;
					}
				}
				else
					try {
						aliases = ExtraFunc.getFieldAliasesByFkTables(rootCache, fdaValue.getAlias(), null);
					} catch(Exception e) {
						Kernel.getInstance().showError(e);
						return;
					}
				this.aliasesCache.put(fdaValue, aliases);
			}
			// Each dependent alias that is a column here is set to null and its cell update fired;
			// aliases without a column are skipped.
			if(!aliases.isEmpty()) {
				for(String alias : aliases) {
					FactDscrAttrValue fdav = getFactDscrAttrByAlias(alias);
					if(fdav == null) continue;
					fact.setFactAttr(fdav.getObjectId(), null, true);
					fireTableCellUpdated(rowIndex, getColumnIndexByFactDscrAttrAlias(alias));
				}
			}
		}
	}
	
	/**
	 * Drops the snapshots, so the current values become the base for the next rollback.
	 */
	public void commit() {
		if(this.factsBeforeEdit != null)
			this.factsBeforeEdit.clear();
	}
	
	/**
	 * Writes every snapshot back with setFactAt, firing a row update each time. The map is not
	 * cleared, so repeating rollback restores the same snapshots.
	 */
	public void rollback() {
		if(this.factsBeforeEdit != null) {
			for(Map.Entry<Integer, Fact> entry : this.factsBeforeEdit.entrySet()) {
				this.setFactAt(entry.getKey(), entry.getValue());
			}
		}
	}
	
	@Nullable
	public Fact getFactBeforeEdit(Fact fact) {
		if(this.factsBeforeEdit != null) {
			for(Map.Entry<Integer, Fact> entry : this.factsBeforeEdit.entrySet()) {
				if(getFact(entry.getKey()) == fact)
					return entry.getValue();
			}
		}
		return null;
	}
	
	@Override
	public void fireTableChanged(TableModelEvent e) {
		super.fireTableChanged(e);
	}
	
	@Override
	public void fireTableDataChanged() {
		// Data and structure events also make the mediator's fact table recompute its column
		// widths.
		super.fireTableDataChanged();
		this.internalFacade.getFactMediator().getFactTable().setColumnsWidth();
	}
	
	@Override
	public void fireTableStructureChanged() {
		super.fireTableStructureChanged();
		this.internalFacade.getFactMediator().getFactTable().setColumnsWidth();
	}
	
	/**
	 * Linear scan comparing the primary-key attribute of each row with equals; returns -1 when no
	 * row matches.
	 */
	public int getRowByPkValue(@NotNull Object pkValue) throws IllegalStateException {
		if(this.pkFdaId == null) throw new IllegalStateException("Primary key not defined");
		for(int i = 0; i < getRowCount(); i++) {
			if(pkValue.equals(getFact(i).getFactAttrValue(this.pkFdaId))) return i;
		}
		return -1;
	}
	
	@NotNull
	public Fact getFact(int index) {
		return this.dataFacts.get(index);
	}
	
	public void addFacts(@NotNull Iterator<Fact> newFacts) {
		int oldCount = this.dataFacts.size();
		while(newFacts.hasNext())
			this.dataFacts.add(newFacts.next());
		// One inserted event covers all appended rows, and an empty iterator fires nothing.
		if(oldCount != this.dataFacts.size())
			fireTableRowsInserted(oldCount, this.dataFacts.size() - 1);
	}
	
	public void setFactAt(int index, @NotNull Fact fact) {
		dataFacts.set(index, fact);
		fireTableRowsUpdated(index, index);
	}
	
	/**
	 * A fact whose primary key matches no row is ignored.
	 */
	public void updateFact(Fact fact) throws IllegalStateException {
		if(this.pkFdaId == null) throw new IllegalStateException("Primary key not defined");
		int rowByPkValue = getRowByPkValue(fact.getFactAttrValue(this.pkFdaId));
		if(rowByPkValue >= 0)
			setFactAt(rowByPkValue, fact);
	}
	
	/**
	 * Rows are removed from the last index to the first so earlier indexes stay valid, which needs
	 * rowIndexes in ascending order. For {2, 5}, row 5 goes first, then row 2, and a deleted
	 * event is fired for each row as it is removed.
	 */
	public void deleteRows(@Nullable int[] rowIndexes) {
		if(rowIndexes == null || rowIndexes.length == 0) return;
		for(int i = rowIndexes.length - 1; i > -1; i--) {
			this.dataFacts.remove(rowIndexes[i]);
			fireTableRowsDeleted(rowIndexes[i], rowIndexes[i]);
		}
	}
	
	public void deleteRow(int rowIndex) {
		dataFacts.remove(rowIndex);
		fireTableRowsDeleted(rowIndex, rowIndex);
	}
	
	/**
	 * Clears every row and fires a data change, which also resizes the columns.
	 */
	public void clearData() {
		this.dataFacts.clear();
		fireTableDataChanged();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void createNewObject() {
		Object idObj = internalFacade.getFactDscr().getObjectId();
		Fact newFact = new Fact(idObj);
		for(int i = 0; i < factDscrAttrs.size(); i++) {
			FactDscrAttrValue fdav = factDscrAttrs.get(i);
			Object value = null;
			// prefill a foreign key with the current row of the referenced fact's open view
			if(fdav.getLogicalType().isFk() && this.canCreateAttr(fdav.getObjectId())) {
				List fkFactDscrIds = fdav.getFkFactDscrIds(this.internalFacade.getModelId());
				if(fkFactDscrIds.size() > 0) {
					for(int j = 0; j < fkFactDscrIds.size(); j++) {
						Integer fk = (Integer)fkFactDscrIds.get(j);
						FactInternalFacade fif = Kernel.getInstance().getFactInternalFacade(fk, this.internalFacade.getBankId(), false);
						if(fif != null) {
							FactModel fm = fif.getFactModel();
							Object pkFactDscrAttrId = fm.getPkFactDscrAttrId();
							if(pkFactDscrAttrId != null && fm.getFactDscrAttrById(pkFactDscrAttrId).getAlias().equalsIgnoreCase(fdav.getAlias())) {
								value = fif.getCurrentPkValue();
								break;
							}
						}
					}
				}
			}
			// The third argument is true only for attributes that received a prefilled value.
			newFact.addFactAttr(fdav.getObjectId(), value, value != null);
		}
		addFacts(Collections.singletonList(newFact).iterator());
		internalFacade.getFactMediator().getCurrentFactViewer().fireChangeCurrentRow(new ChangeViewEvent(this, getRowCount() - 1));
		internalFacade.setCreatingObject(true);
		internalFacade.setEditMode(true);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void createNewObjectCopy() {
		// Without a current fact, this falls back to a blank new object.
		Fact current = getFactInternalFacade().getFactMediator().getCurrentFactViewer().getCurrentFact();
		if(current == null) {
			createNewObject();
			return;
		}
		// Field ids from all unique indexes of the table, so values that must stay unique are not
		// copied.
		Set uniqFields = new WeakHashSet();
		for(TableIndexValue index : (List<TableIndexValue>) (List) internalFacade.getFactDscr().getTable().getIndexes())
			if(index.isUnique())
				uniqFields.addAll(index.getTableFieldIds());
		Fact newFact = new Fact(internalFacade.getFactDscr().getObjectId());
		try {
			for(int i = 0; i < factDscrAttrs.size(); i++) {
				FactDscrAttrValue fdav = factDscrAttrs.get(i);
				FieldLogicalType logicalType = fdav.getLogicalType();
				// A value is copied only when the attribute is not graphic, not ANNUL, not in a
				// unique index, and the user may create it; every other attribute starts as null.
				boolean copy = (!(logicalType.isGraphic()
				|| logicalType == FieldLogicalType.ANNUL
				|| uniqFields.contains(fdav.getTableFieldId()))
				&& canCreateAttr(fdav.getObjectId()));
				newFact.addFactAttr(fdav.getObjectId(), copy ? current.getFactAttrValue(fdav.getObjectId()) : null, copy);
			}
		} catch(Exception e) {
			Kernel.getInstance().showError(e);
			return;
		}
		addFacts(Collections.singletonList(newFact).iterator());
		internalFacade.getFactMediator().getCurrentFactViewer().fireChangeCurrentRow(new ChangeViewEvent(this, getRowCount() - 1));
		internalFacade.setCreatingObject(true);
		internalFacade.setEditMode(true);
	}
	
	/**
	 * A null order removes the column once the map exists; any other order adds or replaces it.
	 */
	public void setColumnSort(@NotNull Integer column, Boolean order) {
		if(order == null && this.sortColumns != null)
			this.sortColumns.remove(column);
		else {
			if(this.sortColumns == null)
				this.sortColumns = new LinkedHashMap<Integer, Boolean>();
			this.sortColumns.put(column, order);
		}
	}
	
	/**
	 * Cycles a column through null, true, false and back to null.
	 */
	public void switchColumnSort(@NotNull Integer column) {
		Boolean currentOrder = getColumnSort(column);
		if(currentOrder == null) setColumnSort(column, true);
		else if(currentOrder.equals(Boolean.TRUE)) setColumnSort(column, false);
		else setColumnSort(column, null);
	}

	/**
	 * Keeps only the listed columns; calling with no arguments clears every sort.
	 */
	public void resetSort(Integer ... columnsToRetain) {
		if(this.sortColumns != null) this.sortColumns.keySet().retainAll(Arrays.asList(columnsToRetain));
	}
	
	public Boolean getColumnSort(@NotNull Integer column) {
		return this.sortColumns == null ? null : this.sortColumns.get(column);
	}
	
	@Nullable
	public List<Integer> getSortColumns() {
		// Returns null rather than an empty list when nothing is sorted; the columns come back in
		// ascending column index, not in the order they were set.
		if(this.sortColumns == null || this.sortColumns.isEmpty()) return null;
		List<Integer> positions = new ArrayList<Integer>(this.sortColumns.keySet());
		Collections.sort(positions);
		return positions;
	}
	
	@Nullable
	public List<OrderByPart> getOrderParts() {
		List<Integer> positions = getSortColumns();
		if(positions == null) return null;
		List<OrderByPart> orderParts = new ArrayList<OrderByPart>();
		for(Integer column : positions) {
			// Each part pairs the attribute id of the column with its stored sort flag.
			OrderByPart part = new OrderByPart(getFactDscrAttrByColumn(column).getId(), getColumnSort(column));
			orderParts.add(part);
		}
		return orderParts;
	}
}
