/*
 * Swing table model over a list of rows, where each row is an ArrayList of cell values and the
 * five column headers come from locale resources. setData must be called first: it stores the
 * rows, caches the row count that the add and remove methods keep in step, and loads the headers.
 * Column 1 works as a radio group, and column 3 holds the source type. Rows whose source is the
 * object source type are never removed. setValueAt, upRow, downRow and both addRow methods notify
 * each listener with a whole-table change event.
 */
package com.galsavex.wc.graphic2.report.model;

import com.galsavex.wc.graphic2.report.panel.RGPParamsFrame;
import com.galsavex.wc.graphic2.resource.LocaleResources;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.swing.component.table.container.RadioContainer;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class GOSetTableModel implements TableModel
{
    int columnCount, rowCount;
    ArrayList data;
    ArrayList columnNames = new ArrayList(); 
    
    ArrayList listeners = new ArrayList();
    
    String objectSourceType;
    
    public GOSetTableModel()
    {
    	super();
    }
    
    public void setData(ArrayList data, int columnCount)
    {
        this.data = data;
        // Placeholders let setNames fill entries 0 to 4 by index.
        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        columnNames.add("");
        this.columnCount = columnCount;
        rowCount = data.size();
        setNames();
    }
    
    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public String getColumnName(int columnIndex)
    {
        return (String)columnNames.get(columnIndex);
    }

    public Class getColumnClass(int columnIndex)
    {
        return ((ArrayList)data.get(0)).get(columnIndex).getClass();
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    	// Column 3, and any column past 4, is read-only.
    	if(columnIndex>=3 && columnIndex!=4)
        {        	
            return false;
        }
        else
        {
            return true;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return ((ArrayList)data.get(rowIndex)).get(columnIndex);
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
    	if (value==null)
    		return;
    	
    	// column 1 works as a radio group: only one row may be active
    	if(columnIndex==1)
    	{
    		// Every row is cleared before the chosen row is marked, so exactly one row holds a
    		// true RadioContainer, whatever value was passed in.
    		for(int i=0;i<rowCount;i++)
    			((ArrayList)data.get(i)).set(columnIndex, new RadioContainer(false));    			
    					
    		((ArrayList)data.get(rowIndex)).set(columnIndex, new RadioContainer(true));
    	}
    	else	
    		((ArrayList)data.get(rowIndex)).set(columnIndex, value);
    	
    	fireTableModelChangedEvent();
    }

    public void addTableModelListener(TableModelListener l)
    {
        listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l)
    {
        listeners.remove(l);
    }
    
    public int upRow(int index)
    {
    	if(index>0)
    	{
    	  ArrayList row=(ArrayList)data.get(index);
    	  data.remove(index);
    	  // The pre-decrement makes the returned index follow the moved row; e.g. index 2 moves to
    	  // 1 and 1 is returned, while index 0 moves nothing and returns 0.
    	  data.add(--index,row);
    	  fireTableModelChangedEvent();
    	}
    	return index;
    }
    
    public int downRow(int index)
    {
    	if(index<0)
    		return index;
    	
      	// The last row cannot move further down, so its index is returned unchanged.
      	if(index<(rowCount-1))
    	{
    	  ArrayList row=(ArrayList)data.get(index);
    	  data.remove(index);
    	  data.add(++index,row);
    	  fireTableModelChangedEvent();
    	}
    	return index;
    }
    
    public int addRow(int index)
    {
    	if(index<0)
    		index = rowCount-1;

   		// A negative index means the last row. The new row is a shallow clone of that row, so the
   		// two rows share cell objects, except column 3, which is replaced by the source for the
   		// Zone layer data type.
   		ArrayList row = (ArrayList)((ArrayList)data.get(index)).clone();
    	row.set(3, RGPParamsFrame.getSourceByType(RGPParams.GOSet.LayerDataType.Zone));
    	
    	data.add(index+1, row);
    	rowCount++;
    	
    	fireTableModelChangedEvent();
    	
    	return index+1;
    }

    public int addRow(int index, ArrayList row) {
    	if(index<0) {
    		index = rowCount-1;
    	}

    	// Unlike addRow(int), this inserts at index itself, so the old row there shifts down; the
    	// returned index+1 is that shifted row's position.
    	data.add(index, row);
    	rowCount++;
    	
    	fireTableModelChangedEvent();
    	
    	return index+1;
    }
    
    public int removeRow(int index)
    {
        if(index<0)
            return index;

        String zoneType=(String)((ArrayList)data.get(index)).get(3);
        if(data.size()>0)
        {
            // object source rows cannot be removed
            if(!zoneType.equals(objectSourceType))
            {
            	data.remove(index);
            	rowCount--;
            }            
        }
        
        // Returns the row to select next: the previous row, or 0 when the first row was given,
        // whether or not a row was removed. No listener is notified here.
        return index==0?0:--index;
    }
    
    public void fireTableModelChangedEvent()
    {
        for(int i=0;i<listeners.size();i++)
        {
            ((TableModelListener)listeners.get(i)).tableChanged(new TableModelEvent(this));
        }
    }
    
    private void setNames()
    {
    	// Cached so that removeRow can compare column 3 with the localized name of the object
    	// source.
    	objectSourceType=(LocaleResources.getString("report.source_type.object"));
    	
    	columnNames.set(0, LocaleResources.getString("report.prop.source.visible"));
    	columnNames.set(1, LocaleResources.getString("report.prop.source.act"));
        columnNames.set(2, LocaleResources.getString("report.prop.source.name"));
        columnNames.set(3, LocaleResources.getString("report.prop.source"));
        columnNames.set(4, LocaleResources.getString("report.prop.source.viewIfEmpty"));
    }
}
