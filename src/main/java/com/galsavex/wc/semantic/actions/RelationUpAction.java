/*
 * Navigates from the current cell's attribute up to the fact descriptions it references, then
 * opens windows with the current fact as parent. In the single-row path, one target description is
 * settled and filtered by equality with the cell value. In the all-rows path, the candidates are
 * narrowed and the user may pick several. Each pick opens its own window, filtered by an IN_SELECT
 * over the current fact's filter.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.CurrentFactViewer;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactMediator;
import com.galsavex.wc.semantic.internal.ParentInternalObject;
import com.galsavex.wc.semantic.resources.LocaleResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class RelationUpAction extends AbstractAction {
	/**
	 * Fixed at construction; when true, the all-rows path is always taken.
	 */
	private boolean forAll;
	
	public RelationUpAction(boolean forAll) {
		this.forAll = forAll;
	}
	
    public void actionPerformed(ActionEvent e) {
    	try {
            FactInternalFacade wc = Kernel.getInstance().getCurrentInternalFacade();
            FactMediator fm = wc.getFactMediator();
    		
        	if (wc.isEditMode())
        		fm.editingStoppedAndIsChange();
    
        	CurrentFactViewer cfv = fm.getCurrentFactViewer();
    	    FactDscrAttrValue fda = cfv.getCurrentFactDscrAttr();
    	    // These candidates are the descriptions referenced by the attribute of the current
    	    // column.
    	    List fkList = fda.getFkFactDscrs(wc.getModelId());
    		
            if (!Kernel.getInstance().testFactDscrsOnReadRight(fkList, wc.getBankId())) {
                JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialog.relation.noobjects"),
                        LocaleResource.getString("dialog.relation.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The read-access check below uses only the first candidate's primary key attribute.
            Object pk = ((FactDscrValue)fkList.get(0)).getPkFactDscrAttrId();
            
            if(!(pk != null && Kernel.getInstance().getMetaModelManager(wc.getBankId()).hasAccessOnFactDscrAttr(Rights.READ, pk))) {
                JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialog.relation.norelpk"),
                        LocaleResource.getString("dialog.relation.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The single-row path runs only when the action is not for-all and Shift is not held,
            // so holding Shift switches to the all-rows path.
            if (!forAll && (e.getModifiers() & ActionEvent.SHIFT_MASK) == 0) {
                // The cell value must be a Number or null. Any other type throws a
                // ClassCastException, which the outer handler shows.
                Number fv = (Number)cfv.getValueAtCurrentRowAndColumn();
                // Zero means the target description is not resolved yet.
                int factDscrId = 0;
                if (fkList.size() == 1)
            		factDscrId = ((FactDscrValue)fkList.get(0)).getId();
                else {
            		// With several candidates and a nonzero value, the fact source is asked which
            		// candidate actually holds that value. For example, with value 42 and three
            		// candidates, a result of 0 leaves the choice to the dialog below, which lists
            		// all three.
            		if (fv != null && fv.intValue() != 0) {
            	        List fdl = new ArrayList(fkList.size());
            	        for (int i = 0; i < fkList.size(); i++)
            		        fdl.add(((FactDscrValue)fkList.get(i)).getObjectId());
            	        factDscrId = wc.getBuildModel().getFactSourceInterface().findRealFactDscrId(fdl, fv.intValue());
            		}
                    if (factDscrId == 0) {
                        MetaObject[] objs = Kernel.getInstance().getValuesForm().work(fkList, LocaleResource.getString("dialog.relation.title"), 0, true);
                        if (objs == null)
                        	return;
                        factDscrId = objs[0].getId();
                    }
                }
                FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, Kernel.getInstance().getMetaModelManager(wc.getBankId()));
                Filter filter = new Filter();
                // A null or zero value leaves the filter empty, so the target opens without any
                // condition.
                if (fv != null && fv.intValue() != 0) {
                    FactDscrAttrValue fda2 = fd.getPkFactDscrAttr();
                	filter.addCondition(new Condition(fda2, Condition.Oper.EQUAL, fv));                    
                }
                // ParentInternalObject ties the new window to this facade and to the column it was
                // opened from.
                Kernel.getInstance().addFactInternal(wc.getBank(), fd, false, filter, new ParentInternalObject(wc, cfv.getCurrentColumn()));
                return;
            }
           
            // The candidates are narrowed to those returned by findMatchedFactDscrIds. This uses
            // the first candidate's primary key attribute in an IN_SELECT over the current column
            // and filter.
            if (fkList.size() > 1) {
		        List fdl = new ArrayList(fkList.size());
		        for (int i = 0; i < fkList.size(); i++)
			        fdl.add(((FactDscrValue)fkList.get(i)).getObjectId());
		        FactDscrAttrValue fda2 = ((FactDscrValue)fkList.get(0)).getPkFactDscrAttr();
		        Filter filter = new Filter();
		        filter.addCondition(new Condition(fda2, Condition.Oper.IN_SELECT, new Condition.InSelect(wc.getFactDscr().getId(), fda.getId(), wc.getFilter().getAddSql())));
		        fdl = wc.getBuildModel().getFactSourceInterface().findMatchedFactDscrIds(fdl, fdl.get(0), filter.getAddSql());
                // An empty match result keeps the full candidate list instead of removing every
                // entry.
                if (fdl.size() > 0) {
                	for (Iterator iter = fkList.iterator(); iter.hasNext(); )
                		if (!fdl.contains(((FactDscrValue)iter.next()).getObjectId()))
                			iter.remove();
                }
            }
            MetaObject[] objs;
            if (fkList.size() > 1) { // если несколько вариантов, то предложить выбрать
                // Every entry in the returned array becomes its own window, and null means the
                // dialog was cancelled.
                objs = Kernel.getInstance().getValuesForm().work(fkList, LocaleResource.getString("dialog.relation.title"), 2, true);
                if (objs == null)
                	return;
                fkList = new ArrayList(objs.length);
                for (MetaObject obj : objs)
                	fkList.add((FactDscrValue) obj);
            }
            // Each chosen description opens filtered to primary keys in the subselect of the
            // current column's attribute over the current filter.
            for (Iterator iter = fkList.iterator(); iter.hasNext(); ) {
                FactDscrValue fd = (FactDscrValue)iter.next();
                FactDscrAttrValue fda2 = fd.getPkFactDscrAttr();
                Condition cnd = new Condition(fda2, Condition.Oper.IN_SELECT, new Condition.InSelect(wc.getFactDscr().getId(), fda.getId(), wc.getFilter().getAddSql()));                    
                Filter filter = new Filter();
                filter.addCondition(cnd);
                Kernel.getInstance().addFactInternal(wc.getBank(), fd, false, filter, new ParentInternalObject(wc, cfv.getCurrentColumn()));
            }
    	} catch(Throwable ex) {
			// Any Throwable, including cast failures from the raw lists, ends the action with an
			// error dialog.
			Kernel.getInstance().showError(ex);
    	}
    }
}
