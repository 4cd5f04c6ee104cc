/*
 * Copies the primary key of the current row in a linked fact window into the parent window it was
 * opened from, for the column that opened it. The parent is made current first. In edit mode the
 * key goes straight into the parent's current row. Otherwise the filter form opens on that
 * attribute with the key as its value. The linked window is then closed unless the user property
 * closeLinkedForms turns this off.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.semantic.desktop.FilterTableForm;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactMediator;
import com.galsavex.wc.semantic.internal.FactModel;
import com.galsavex.wc.semantic.internal.ParentInternalObject;
import com.galsavex.wc.wcexception.WCException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;

/**
 *Действие, заносящее первичный ключ текущей строки
 */
public class SaveKeyAction extends AbstractAction
{
	public void actionPerformed(ActionEvent e)
	{
		FactInternalFacade facade = Kernel.getInstance().getCurrentInternalFacade();
		ParentInternalObject pfp = facade.getParentInternalObject();
		// Only windows opened from a parent column have a parent object; any other window ignores
		// the action.
		if (pfp == null)
			return;
		FactInternalFacade pFacade = pfp.getFactInternalFacade();
		// The parent is activated before the key is read, so it becomes current even when no key
		// is selected.
		Kernel.getInstance().setCurrentInternal(pFacade.getId());
		Object value = facade.getCurrentPkValue();
		if (value == null)
			return;
		FactModel pModel = pFacade.getFactModel();
		FactDscrAttrValue pFda = pModel.getFactDscrAttrByColumn(pfp.getColumn());
		if (pFacade.isEditMode())
		{
			FactMediator pMediator = pFacade.getFactMediator();
			// Editing is cancelled first so that a pending cell edit can't overwrite the key
			// written next.
			pMediator.getFactTable().editingCanceled(new ChangeEvent(this));	// отменим редактирование
			pFacade.getFactModel().setFactAttrValue(value, pMediator.getCurrentFactViewer().getCurrentRow(), pFda);
		}
		else
		{
			FilterTableForm form = Kernel.getInstance().getFilterForm();
			form.work(pFda, null, value, true);
			form.setVisible(true);
		}

		// если надо - закрываем окно
		try
		{
			// The property defaults to "true"; Boolean parsing treats any value other than "true"
			// (ignoring case) as false and keeps the window open. Errors are only printed.
			if (new Boolean(Kernel.getInstance().getSessionInstance().getUserProperty("closeLinkedForms", "true")))
				facade.closeFacade();
		}
		catch (WCException e1)
		{
			e1.printStackTrace();
		}
	}
}
