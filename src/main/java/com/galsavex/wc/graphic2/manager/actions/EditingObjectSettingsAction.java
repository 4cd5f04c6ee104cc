package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Вызывает закладку текущих параметров рисования, в которой только
 * можно задавать параметры, редактируемые на момент нажатия, из чего
 * следует действие на манипулирование только редактируемого объекта,
 * а не лежащих слоев или всего остального.
 */
public class EditingObjectSettingsAction extends GraphAbstractAction {
	
	@Override
	public void action(final ActionEvent e) {
		if (Graph.it().is(false)) {
			GraphicPanel gp = Graph.it().getCPane();
			// Edits only editingSettingsObj; the current object gets the result below, and layers
			// are not touched.
			Graph.it().getPaintSettingsViewer().work(null, Graph.it().editingSettingsObj);
			if (Graph.it().getCPane().getCurGraphObj()!=null) {
				// Without a current object, the edited settings stay only in editingSettingsObj.
				Graph.it().getCPane().getCurGraphObj().setSettings(
					Graph.it().editingSettingsObj.getSettings(false));
			}
			gp.draw(4);
		}
	}

	@Override
	public void change(final GraphEvent ev) {
		if (ev.getSig("67fd15e994f49883") || ev.getId()=="7c67e291da1ba09"
				|| ev.getSig("d6f788be459652e")) {
			// Needs an active object on the map that is the event's old value.
			setIsOn(Graph.it().is(true)
					&& ev.getOld() == Graph.it().getCPane().getMMap()
					&& Graph.it().getCPane().getMMap().getActiveObject() != null);
		}
	}

}
