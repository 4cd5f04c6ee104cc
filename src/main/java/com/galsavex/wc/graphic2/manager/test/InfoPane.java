/*
 * Builds a two-column table of labels that reports the state of one GraphicPanel as it is at
 * construction; the values are read once and never refreshed. Fields that need the map show a
 * placeholder when the panel has no map, and the window title appears both in a row and in the
 * border.
 */
package com.galsavex.wc.graphic2.manager.test;

import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.MMap;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Debug information of one map window: its title, map, centre, scale, modes and selection.
 */
public class InfoPane extends JPanel
{
	public InfoPane(GraphicPanel gp)
	{
		// Zero rows lets the grid grow; each call to the private add puts a name and its value
		// side by side in one row.
		super(new GridLayout(0, 2));
		setBackground(Color.white);
		MMap map = gp.getMMap();
		String title = gp.getMyWCInternalFrame() != null ? gp.getMyWCInternalFrame().getTitle() : "нет";
		add("Окно", title);
		add("Карта", map != null ? String.valueOf(map) : "нет");
		add("Центр", map != null && gp.getCenter() != null ? gp.getCenter().getX() + "; " + gp.getCenter().getY() : "нет");
		add("Масштаб", map != null ? String.valueOf(gp.getScale()) : "нет");
		add("Режим редактирования", String.valueOf(gp.getEditingMode()));
		add("Режим выделения", String.valueOf(gp.getSelectingMode()));
		add("Выделено объектов", map != null ? String.valueOf(map.getSelectedObjects(true).size()) : "0");
		add("Редактируемый объект", gp.getCurGraphObj() != null ? String.valueOf(gp.getCurGraphObj().getGraphId()) : "нет");
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(" " + title + " "),
				BorderFactory.createEmptyBorder(5, 8, 10, 20)));
	}

	private void add(String name, String value)
	{
		add(new JLabel(" " + name + ": ", SwingConstants.RIGHT));
		JLabel v = new JLabel(value, SwingConstants.LEFT);
		v.setForeground(Color.blue);
		add(v);
	}
}
