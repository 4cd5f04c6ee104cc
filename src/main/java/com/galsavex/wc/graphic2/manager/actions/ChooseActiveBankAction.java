/*
 * Lets the user pick one of the map's external banks from a sorted list and makes that bank
 * active. actionPerformed clears the map's current selection, switches the bank by its position in
 * the map's own name list, moves any unsaved cached objects to it, then retitles the window and
 * redraws. change enables the action only when the map has external bank ids and the Graph checks
 * pass.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.swing.dialog.ListSelectorDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Выбрать один из загруженных банков данных и назначить его активным.
 * 
 */
public class ChooseActiveBankAction extends GraphAbstractAction
{
	/**
	 * Created on first use and then reused, so the title is set only once.
	 */
	private ListSelectorDialog ld;

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#action(java.awt.event.ActionEvent)
	 */
	@Override
	public void action(ActionEvent e)
	{
		actionPerformed(e);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		MMap map = Graph.it().getCPane().getMMap();
		List<String> names = map.getExtBankNames();
		// The copy is sorted for display, while names keeps the map's order, which the index
		// lookup below needs.
		List<String> items = new ArrayList<String>(names);
		Collections.sort(items);

		if (ld == null)
		{
			ld = new ListSelectorDialog(Graph.it().frame);
			ld.setTitle("Выбор активного банка");
		}

		List<String> selected = ld.work(items);
		// A null or empty result leaves the map untouched.
		if (selected != null && selected.size() > 0)
		{
			// The active object and the selection are cleared before the switch, so no object of
			// the old bank stays selected.
			map.setActiveObject(null);
			map.selectObjects(new ArrayList(0));// сбрасываем выбор объектов

			// The index comes from the unsorted list: with names [B, A], the dialog shows [A, B],
			// and picking A gives index 1; with duplicate names, indexOf returns the first.
			int actBankNum = names.indexOf(selected.get(0));
			map.changeActiveBankByNum(actBankNum);

			// Unsaved objects held on Graph are moved to the new bank only when that list exists
			// and is non-empty.
			if (Graph
					.it()
					.cacheObjsList != null
					&& Graph
							.it()
							.cacheObjsList
							.size() > 0)
				map.changeActiveBankForUnsavedObjects(Graph
						.it()
						.cacheObjsList);
			// The title is read after the switch, so it shows the new bank's name.
			Graph.it().getCPane().getMyWCInternalFrame().setTitle(map.getBankName() + " | " + map.toString());
			Graph.it().getCPane().draw(0);
		}
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphic2.manager.actions.GraphAbstractAction#change(com.galsavex.wc.graphic2.manager.actions.GraphEvent)
	 */
	@Override
	public void change(GraphEvent evt)
	{
		if (evt.getId() == "7c67e291da1ba09" || evt.getSig("67fd15e994f49883"))
			setIsOn(Graph.it().is(false) && evt.getOld() == Graph.it().getCPane().getMMap() && !Graph.it().is(
					true) && Graph.it().getCPane().getMMap().getExternalBankIds() != null);
	}
}
