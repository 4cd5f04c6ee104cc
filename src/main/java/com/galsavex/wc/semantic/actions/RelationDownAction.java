/*
 * Opens facts related to the current fact, chosen from its child descriptions and its parallel
 * descriptions, which the code treats as lookups. The new window is filtered in one of two ways.
 * One is equality with the current row's primary key value. The other, for-all mode, is an
 * IN_SELECT over the current fact's filter. Both selection dialogs are cached behind soft
 * references, so the garbage collector may drop them and the getters rebuild them on demand.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Condition;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.swing.dialog.SelectValuesForm;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class RelationDownAction extends AbstractAction {
    /**
     * Cleared by the garbage collector under memory pressure; getFdForm then builds a new form.
     */
    private Reference<SelectForAllForm> fdFormRef;
    private Reference<SelectValuesForm<MetaObject>> fdaFormRef;

    /**
     * Returns the cached form if the reference still holds one. Otherwise it creates a form,
     * caches it and attaches one WindowPositionSaver (default size 400x400), so each form instance
     * gets exactly one position listener.
     */
    private SelectForAllForm getFdForm() {
        SelectForAllForm d = null;
        if (fdFormRef != null) {
            d = fdFormRef.get();
        }
        if (d == null) {
            d = new SelectForAllForm(Kernel.getInstance().getMainForm());
            fdFormRef = new SoftReference<SelectForAllForm>(d);
            d.addWindowListener(
                new WindowPositionSaver("semantic", "relationDownForm",
                        new Dimension(400, 400)));
        }
        return d;
    }


    /**
     * Same lazy soft-reference caching as getFdForm, but without a position saver.
     */
    private SelectValuesForm<MetaObject> getFdaForm() {
        SelectValuesForm<MetaObject> d = null;
        if (fdaFormRef != null) {
            d = fdaFormRef.get();
        }
        if (d == null) {
            d = new SelectValuesForm<MetaObject>(Kernel.getInstance().getMainForm());
            fdaFormRef = new SoftReference<SelectValuesForm<MetaObject>>(d);
        }
        return d;
    }
    

	public void actionPerformed(ActionEvent e) {
		final FactInternalFacade wc = Kernel.getInstance().getCurrentInternalFacade();
        
        Object pkFactDscrAttrId = wc.getFactModel().getPkFactDscrAttrId();
        // Without a primary key attribute, no relation condition can be built, so the user is told
        // and nothing opens.
        if (pkFactDscrAttrId == null) {
            JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialogText.pknotfound"), LocaleResource.getString("dialog.relation.title"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
    	int factDscrId = wc.getFactDscr().getId();
    	int factDscrAttrId = wc.getFactModel().getFactDscrAttrById(pkFactDscrAttrId).getId();
    
    	// Pending edits in the current fact are stopped before the related fact is opened; the
    	// method's return value is ignored.
    	if (wc.isEditMode())
    		wc.getFactMediator().editingStoppedAndIsChange();
		
		
		try {
            // The child list is extended in place with the parallel list. It must therefore be
            // modifiable, and dsList2 is kept separately to classify the user's choice later.
            List dsList = wc.getFactDscr().getChildFactDscrs(wc.getModelId());
            List dsList2 = wc.getFactDscr().getParallelFactDscrs(wc.getModelId());
            dsList.addAll(dsList2);
            if (!Kernel.getInstance().testFactDscrsOnReadRight(dsList, wc.getBankId())) {
                JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialog.relation.noobjects"),
                        LocaleResource.getString("dialog.relation.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            SelectForAllForm f = getFdForm();
            MetaObject[] objs = f.work(dsList, LocaleResource.getString("dialog.relation.title"), 0, true);
            if (objs == null)
            	return;
            boolean forAll = f.getForAll();
            // Single-row mode needs a current primary key value, while for-all mode uses the
            // filter subselect instead.
            if (!forAll && wc.getCurrentPkValue() == null) {
                JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), LocaleResource.getString("dialogText.pknotfound"), LocaleResource.getString("dialog.relation.title"), JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            FactDscrValue dscr = (FactDscrValue) objs[0];
            // A description found in the parallel list is treated as a lookup and matched on its
            // own primary key attribute, even if it is also a child.
            if (dsList2.contains(dscr)) { // lookup
        		FactDscrAttrValue lookupFactDscrAttr = dscr.getPkFactDscrAttr();
        		if (forAll)
                    showFact(dscr, lookupFactDscrAttr, factDscrId, factDscrAttrId, wc.getFilter().getAddSql(), wc.getBank());
                else
                    showFact(dscr, lookupFactDscrAttr, wc.getCurrentPkValue(), wc.getBank());
            } else { // child
                // For a child, the user must choose which attribute links back when there are
                // several. A single attribute is used directly. With none, the action ends without
                // opening anything or showing a message.
                List dsaList = wc.getFactDscr().getChildFactDscrAttrs(dscr.getId());
                if (dsaList.size() > 1) {
                    SelectValuesForm<MetaObject> fa = getFdaForm();
                    objs = fa.work(dsaList, LocaleResource.getString("dialog.factDscrAttrs.title"), 0, true);
                    if (objs == null)
                        return;
                    FactDscrAttrValue lookupFactDscrAttr = (FactDscrAttrValue) objs[0];
                    if (forAll)
                        showFact(dscr, lookupFactDscrAttr, factDscrId, factDscrAttrId, wc.getFilter().getAddSql(), wc.getBank());
                    else
                        showFact(dscr, lookupFactDscrAttr, wc.getCurrentPkValue(), wc.getBank());
                } else if (dsaList.size() == 1) {
                    if (forAll)
                        showFact(dscr, (FactDscrAttrValue) dsaList.get(0), factDscrId, factDscrAttrId, wc.getFilter().getAddSql(), wc.getBank());
                    else
                        showFact(dscr, (FactDscrAttrValue) dsaList.get(0), wc.getCurrentPkValue(), wc.getBank());
                }
            }
		} catch(Exception ex) {
			Kernel.getInstance().showError(ex);
		}
	}
    
    /**
     * Opens fd filtered to rows whose pk attribute equals value, with no parent object. Errors are
     * shown here and not passed to the caller.
     */
    private void showFact(FactDscrValue fd, FactDscrAttrValue pk, Object value, BankValue bank) {
    	try {            
		    Filter filter = new Filter();
		    filter.addCondition(new Condition(pk, Condition.Oper.EQUAL, value));			
		    Kernel.getInstance().addFactInternal(bank, fd, false, filter, null);
    	} catch(Exception ex) {
    		Kernel.getInstance().showError(ex);
    	}
    }

    /**
     * Opens fd filtered to rows whose pk attribute is IN a subselect. The subselect is built from
     * the master description id, the master attribute id and the master's current filter SQL. For
     * example, in for-all mode it covers every master row allowed by that filter, not just the
     * current row.
     */
    private void showFact(FactDscrValue fd, FactDscrAttrValue pk, int masterFdId, int masterFdaId, AddSqlValue addSql, BankValue bank) {
    	try {
		    Filter filter = new Filter();
		    filter.addCondition(new Condition(pk, Condition.Oper.IN_SELECT, new Condition.InSelect(masterFdId, masterFdaId, addSql)));			
		    Kernel.getInstance().addFactInternal(bank, fd, false, filter, null);
    	} catch(Exception ex) {
    		Kernel.getInstance().showError(ex);
    	}
    }
}
