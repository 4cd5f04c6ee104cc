/*
 * Wraps another table model and shows only the rows whose value in one chosen column, upper-cased,
 * contains the upper-cased filter text. Every cell of the wrapped model is copied into values,
 * together with the compare string for the current column. filteredValues holds the wrapped-model
 * row indices that pass the filter, and view rows map through it for reads, edits and editability.
 * A listener on the wrapped model refreshes the copy on inserts, deletes and updates, while
 * setFilter and setCurrentColumn rebuild or narrow the index list and fire row events.
 */
package com.galsavex.wc.swing.component.util;

import com.galsavex.wc.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class FilteredTableModel extends AbstractTableModel{

    private TableModel submodel;
    /**
     * One entry per wrapped-model row: a copy of its cells and the upper-cased string of the
     * current column's cell, which is used for matching.
     */
    private List<Pair<Object[],String>> values;
    /**
     * Wrapped-model row indices that pass the filter, in ascending order; it is set to null only
     * to request a full rebuild from updateFilter.
     */
    private List<Integer> filteredValues;
    private int currentColumn=0;
    /**
     * Column count taken at the last updateValues call.
     */
    private int columns;
    private String filter="";

    public FilteredTableModel(TableModel submodel){
        this.submodel=submodel;
        // The listener keeps this model's copy and index list in step with later changes to the
        // wrapped model.
        submodel.addTableModelListener(new MyTableModelListener());
        this.updateValues();
        // filteredValues starts null, so updateFilter fills it with every row and then drops the
        // misses. Events stay off here because no view has been attached yet.
        this.updateFilter(false);
    }
    
    /**
     * Rebuilds the copy from scratch. String.valueOf turns a null cell into "null", so for example
     * a filter of "NUL" matches empty cells.
     */
    private List<Pair<Object[],String>> updateValues(){
        int rows=submodel.getRowCount();
        this.columns=submodel.getColumnCount();
        values=new ArrayList();
        for(int r=0;r<rows;r++){
            Object[] o=new Object[this.columns];
            for(int c=0;c<this.columns;c++){
                Object value=submodel.getValueAt(r, c);
                o[c]=value;
            }
            String compare=String.valueOf(o[this.currentColumn]).toUpperCase();
            values.add(new Pair(o,compare));
        }
        return values;
    }

    public int getCurrentColumn(){
        return currentColumn;
    }

    /**
     * Switching the column recomputes every compare string and reports all shown rows deleted. It
     * then rebuilds the index list from all rows under the same filter and reports the survivors
     * inserted.
     */
    public void setCurrentColumn(int currentColumn){
        if(currentColumn==this.currentColumn)
            return;
        this.currentColumn=currentColumn;
        for(Pair<Object[],String> p:values){
            p.setSecond(String.valueOf(p.getFirst()[currentColumn]).toUpperCase());
        }
        int oldsize=this.filteredValues.size();
        this.filteredValues.clear();
        if(oldsize>0){
            this.fireTableRowsDeleted(0, oldsize-1);
        }
        // Null tells updateFilter to start again from all rows instead of narrowing the current
        // list.
        this.filteredValues=null;
        this.updateFilter(true);
    }
    
    /**
     * Removes every row whose compare string misses the filter, after first filling the list with
     * all row indices when it is null. With fireEvents set, a narrowing reports one deletion per
     * removed row, and a rebuild reports the survivors as one inserted block, because the caller
     * has already reported the old rows deleted.
     */
    private void updateFilter(boolean fireEvents){
        // true when the filtered list was rebuilt from all rows
        boolean nsmall=false;
        if(this.filteredValues==null){
            this.filteredValues=new ArrayList();
            for(int i=0;i<values.size();i++){
                this.filteredValues.add(i);
            }
            nsmall=true;
        }
        
        // Iterating backward keeps each removal's view index equal to the row the view still shows
        // at that moment.
        for(int i=this.filteredValues.size()-1;i>=0;i--){
            String cmp=this.values.get(this.filteredValues.get(i)).getSecond(); 
            if(!this.isFiltered(this.filter, cmp)){
                this.filteredValues.remove(i);
                if(fireEvents&&!nsmall)
                    this.fireTableRowsDeleted(i, i);
            }
        }
        if(fireEvents&&nsmall&&!this.filteredValues.isEmpty())
            this.fireTableRowsInserted(0, this.filteredValues.size()-1);
    }

    public void setFilter(String filter){
        int oldsize=this.filteredValues.size();
        // A null filter is treated as empty, which every compare string contains, so all rows
        // pass.
        if(filter==null){
            filter="";
        }
        filter=filter.toUpperCase();
        // Example: moving from "AB" to "ABC" narrows the current rows. Moving from "ABC" to "AB"
        // clears them, reports them deleted and rebuilds from all rows.
        if(!filter.contains(this.filter)){
            this.filteredValues.clear();
            if(oldsize>0){
                this.fireTableRowsDeleted(0, oldsize-1);
            }
            this.filteredValues=null;
        }
        this.filter=filter;
        this.updateFilter(true);
    }

    public String getFilter(){
        return this.filter;
    }

    private boolean isFiltered(String filter,String o){
        if(o.contains(filter)){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public int getRowCount() {
        return this.filteredValues.size();
    }

    @Override
    public int getColumnCount() {
        return this.columns;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return submodel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return submodel.getColumnClass(columnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The view row index is mapped to its wrapped-model row before delegating.
        return submodel.isCellEditable(this.filteredValues.get(rowIndex), columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Reads come from the cached copy rather than the wrapped model, so they show the state as
        // of the last event from it.
        return values.get(this.filteredValues.get(rowIndex)).getFirst()[columnIndex];
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        int row=this.filteredValues.get(rowIndex);
        // The write goes to the wrapped model only; the cached copy changes through the listener
        // once that model fires an update for the row.
        submodel.setValueAt(aValue, row, columnIndex);
    }

    public List<Integer> getFilteredValues() {
        // Read-only view of the live index list. After a rebuild replaces that list, a view taken
        // earlier no longer follows it.
        return Collections.unmodifiableList(filteredValues);
    }

    /**
     * Mirrors changes in the wrapped model into the cached copy and translates them into events
     * for this model's listeners.
     */
    private class MyTableModelListener implements TableModelListener {

        @Override
        public void tableChanged(TableModelEvent e) {
            switch (e.getType()) {
                // Inserts and deletes shift row indices, so the copy and the index list are
                // rebuilt silently and one data-changed event stands in for the row events.
                case TableModelEvent.INSERT:
                case TableModelEvent.DELETE:
                    FilteredTableModel.this.updateValues();
                    FilteredTableModel.this.filteredValues=null;
                    FilteredTableModel.this.updateFilter(false);
                    FilteredTableModel.this.fireTableDataChanged();
                    break;
                case TableModelEvent.UPDATE:
                    int convertedColumnIndex = e.getColumn();
                    int from;
                    int to;
                    // ALL_COLUMNS widens the refresh to every copied column.
                    if(convertedColumnIndex==TableModelEvent.ALL_COLUMNS){
                        from=0;
                        to=columns-1;
                    }else{
                        from=convertedColumnIndex;
                        to=convertedColumnIndex;
                    }
                    int firstRow = e.getFirstRow();
                    int lastRow = e.getLastRow();
                    // A header-row event or an open-ended last row, as sent for whole-table
                    // changes, leads to a full rebuild. A header row means the structure changed,
                    // so a structure event is fired instead of a data event.
                    if(firstRow==TableModelEvent.HEADER_ROW||lastRow==Integer.MAX_VALUE){
                        FilteredTableModel.this.updateValues();
                        FilteredTableModel.this.filteredValues=null;
                        FilteredTableModel.this.updateFilter(false);
                        if(firstRow==TableModelEvent.HEADER_ROW)
                            FilteredTableModel.this.fireTableStructureChanged();
                        else
                            FilteredTableModel.this.fireTableDataChanged();
                        break;
                    }
                    // retrieve new value for column currentColumnIndex of rows, firstRow to lastRow
                    for (int row = firstRow; row <= lastRow; row++) {
                        // Only the changed cells are re-read, and the compare string is refreshed
                        // when the current column is among them. Filter membership is not
                        // re-evaluated here, so each updated row stays shown or hidden as it was.
                        Pair<Object[], String> pair=FilteredTableModel.this.values.get(row);
                        for(int col=from;col<=to;col++){
                            pair.getFirst()[col]=FilteredTableModel.this.submodel.getValueAt(row, col);
                            if(col==FilteredTableModel.this.currentColumn){
                                pair.setSecond(String.valueOf(
                                        pair.getFirst()[FilteredTableModel.this.currentColumn]
                                        ).toUpperCase());
                            }
                        }
                    }
                    // Finds the first and last view rows whose model row lies in
                    // firstRow..lastRow. For example, filteredValues [1, 4, 6] with rows 3 to 6
                    // gives r1=1 and r2=2. Because the list is ascending, the matches form one
                    // block.
                    int r1=-1;
                    int r2=-1;
                    for (int row = 0; row < FilteredTableModel.this.filteredValues.size();row++) {
                        int r = FilteredTableModel.this.filteredValues.get(row);
                        if(r>=firstRow&&r<=lastRow){
                            if(r1<0){
                                r1=row;
                            }
                            r2=row;
                        }
                    }
                    // No event fires when none of the updated rows is currently shown.
                    if(r1>=0)
                        FilteredTableModel.this.fireTableRowsUpdated(r1, r2);
                    break;
            }
        }
    }
}
