/*
 * Keeps a list of values for a Swing list and shows only those whose upper-cased string contains
 * the upper-cased filter text. Each value is stored once with its upper-case form. setFilter
 * narrows the shown list in place when the new filter extends the old one, and otherwise rebuilds
 * it from all values. It fires removal and addition events so that a JList stays in step.
 */
package com.galsavex.wc.swing.component.util;

import com.galsavex.wc.util.Pair;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;

public class FilteredListModel extends AbstractListModel{

    /**
     * Every non-null input value paired with its upper-cased toString, in input order; never
     * changed after construction.
     */
    private LinkedList<Pair<Object,String>> values;
    private LinkedList<Pair<Object,String>> filteredValues;
    private String filter="";

    public FilteredListModel(List<?> values){
        this.values=new LinkedList();
        for(Object o:values){
            if(o==null)
                continue;
            this.values.add(new Pair(o,o.toString().toUpperCase()));
        }
        this.filteredValues=new LinkedList(this.values);
    }
    
    public void setFilter(String filter){
        // true when the new filter is not a narrowing of the old one, so all values are re-examined
        boolean nsmall=false;
        int oldsize=this.filteredValues.size();
        if(filter==null){
            filter="";
        }
        filter=filter.toUpperCase();
        // Narrowing check: going from "AB" to "ABC" keeps the current rows and removes only the
        // misses. Going from "AB" to "A" or "XY" reports every shown row removed and restarts from
        // all values. The initial empty filter is contained in any string, so the first call
        // always narrows.
        if(!filter.contains(this.filter)){
            nsmall=true;
            this.filteredValues=new LinkedList(this.values);
            if(oldsize>0)
                this.fireIntervalRemoved(this, 0, oldsize-1);
        }
        this.filter=filter;
        // Walking backward keeps the indices of entries not yet visited valid after each removal,
        // so every fired index matches the list the view still holds.
        for(int i=this.filteredValues.size()-1;i>=0;i--){
            String cmp=this.filteredValues.get(i).getSecond(); 
            if(!this.isFiltered(this.filter, cmp)){
                this.filteredValues.remove(i);
                if(!nsmall)
                    this.fireIntervalRemoved(this, i, i);
            }
        }
        // After a rebuild the removals were not reported one by one, so the survivors are
        // announced as one added block.
        if(nsmall&&!this.filteredValues.isEmpty())
            this.fireIntervalAdded(this, 0, this.filteredValues.size()-1);
    }

    private boolean isFiltered(String filter,String o){
        if(o.contains(filter)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Indexes the unfiltered list and returns the stored pair, not the bare value that
     * getElementAt returns.
     */
    public Object getRawElement(int index){
        return this.values.get(index);
    }

    public int getRawSize(){
        return this.values.size();
    }

    @Override
    public int getSize() {
        return this.filteredValues.size();
    }

    @Override
    public Object getElementAt(int i) {
        return this.filteredValues.get(i).getFirst();
    }

}
