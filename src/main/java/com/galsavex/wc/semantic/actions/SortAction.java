/*
 * Sorts the current fact window by its selected columns, giving each one the sort flag passed to
 * the constructor. Without Shift the existing sort is cleared first. The data is then read again
 * from the start, and the scroll position is restored.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.internal.FactModel;
import com.galsavex.wc.semantic.internal.FactTable;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Действие сортировки. Если зажата Shift, то следующая сортировка
 * дописывается в список сортировки, иначе заменяет его.
 */
public class SortAction extends AbstractAction
{
	private boolean sorting;

	public SortAction(boolean isSorting)
	{
		sorting = isSorting;
	}

	public void actionPerformed(ActionEvent e)
	{
		FactInternalFacade facade = Kernel.getInstance().getCurrentInternalFacade();
		FactModel fm = facade.getFactModel();
		// Nothing is sorted when the window has no rows or is in edit mode.
		if (fm.getRowCount() == 0)
			return;
		if (facade.isEditMode())
			return;
		FactTable ftable = facade.getFactMediator().getFactTable();
		int[] cols = ftable.getSelectedColumns();
		if ((e.getModifiers() & ActionEvent.SHIFT_MASK) == 0)
			fm.resetSort();
		for (int c : cols)
			fm.setColumnSort(ftable.convertColumnIndexToModel(c), sorting);
		// The visible area is saved before reading again, so the view can scroll back to it
		// afterwards.
		Rectangle rect = ftable.getVisibleRect();
		try
		{
			// If reading can't be restarted, the error is shown and the sort settings stay changed
			// without new data.
			facade.getBuildModel().initReading();
		}
		catch (Exception e1)
		{
			Kernel.getInstance().showError(e1);
			return;
		}
		facade.getBuildModel().readFirstFacts();
		ftable.getTableHeader().repaint();
		ftable.scrollRectToVisible(rect);
	}
}
