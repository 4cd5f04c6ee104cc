package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;
import com.galsavex.wc.graphic2.model.MMap;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Класс WCInFrameCloseChoiceDialog реализует диалог выбора действий пользователя при закрытии окна карты с несохранёнными объектами.
 *
 */
public class WCInFrameCloseChoiceDialog
{

	/** Надписи на кнопках */
	final static public String dia_yes         = Graph.it().getResourceBundle().getString("6cfa582c0bc12c43");
	/**
	 * All captions are read once, when the class loads, so Graph.it() and its resource bundle must
	 * be ready before this class is first used.
	 */
	final static public String dia_yes_to_all  = Graph.it().getResourceBundle().getString("graph.res.yes_to_all");
	final static public String dia_no          = Graph.it().getResourceBundle().getString("4d3d7d560927365a");
	final static public String dia_no_to_all   = Graph.it().getResourceBundle().getString("graph.res.no_to_all");
	final static public String dia_cancel      = Graph.it().getResourceBundle().getString("3e477fc79a582847");
	final static public String dia_objects_     = Graph.it().getResourceBundle().getString("2ca281116d6b9176");
	final static public String dia_window      = Graph.it().getResourceBundle().getString("graph.res.window");
	final static public String dia_unsaved_objects = Graph.it().getResourceBundle().getString("2f6ccdf5ccabc06c");
	final static public String dia_wanna_save_em = Graph.it().getResourceBundle().getString("a68b01363e4048a");
	
	private final WCInternalFrame wcInFrame;
	final private GraphicPanel gp;

	/**
	 * Конструктор класса WCInFrameCloseChoiceDialog
	 *
	 */
	public WCInFrameCloseChoiceDialog(WCInternalFrame win, GraphicPanel graphic_panel)
	{

		gp = graphic_panel;
		wcInFrame = win;
	}

	/**
	 * Показывает диалог и выполняет выбранное действие с несохранёнными объектами.
	 *
	 * @param objNumber int Номер объекта
	 * @param objs ArrayList Список несохранённых объектов
	 * @return boolean Результат: true - продолжить, false - закрытие прервано
	 */
	public boolean work(int objNumber, ArrayList objs)
	{

		String[] objButtonArray = getObjButtonNames(objs.size());
		int      result         = getResult(objButtonArray, objNumber, objs.size());

		// Прервать закрытие (в том числе при закрытии диалога без выбора)
		if (result < 0 || ((objButtonArray[result] != dia_yes) && (objButtonArray[result] != dia_yes_to_all)
				&& (objButtonArray[result] != dia_no) && (objButtonArray[result] != dia_no_to_all)))
		{
			return false;
		}
		else
		{

			if (objButtonArray[result] == dia_yes)
			{

				// Закрыть, всё сохранить
				if (objs.size() > 0)
				{
					// Сбросим активный объект, если он есть в списке
					if (objs.contains(NewObjKeeper.getActiveObject()))
						NewObjKeeper.setActiveObject(null, (MMap) NewObjKeeper.getActiveObject().getMap(), -1);

					// В списке остаются только несохранённые объекты
					objs.removeAll(NewObjKeeper.saveObjsInCacheByMMap(gp.getMMap()));
				}
			}
			else if (objButtonArray[result] == dia_yes_to_all)
			{

				// Все сохранить и закрыть
				NewObjKeeper.setActiveObject(null, gp.getMMap(), -1);

				// This saves every map instance, not only this window's map.
				for (MMap map : MMap.getInstances())
				{
					NewObjKeeper.saveObjsInCacheByMMap(map);
				}

				// The caller sees an empty list after this.
				objs.clear();
			}
			else if (objButtonArray[result] == dia_no)
			{

				// 3a) Закрыть, но удалить подкачанные объекты (без сохранения)
				NewObjKeeper.clearObjInCacheByMMap(gp.getMMap());
			}
			else if (objButtonArray[result] == dia_no_to_all)
			{

				// 4a) Закрыть, но удалить подкачанные объекты (без сохранения)
				NewObjKeeper.clearObjInCacheByMMap(gp.getMMap());
			}
		}

		return true;
	}

	/**
	 * Метод getObjButtonNames возвращает названия кнопочек в зависимости от количества объектов
	 *
	 * @param countObjects int Количество объектов
	 * @return objButtonArray String[] Результат: список надписей кнопок
	 */
	private String[] getObjButtonNames(int countObjects)
	{

		String[] objButtonArray;

		// One object gets Yes/No/Cancel. Any other count, including zero, also gets the "to all"
		// buttons.
		if (countObjects == 1)
		{
			objButtonArray = new String[]
				{
					dia_yes, dia_no, dia_cancel
				};
		}
		else
		{
			objButtonArray = new String[]
				{
					dia_yes, dia_yes_to_all, dia_no, dia_no_to_all, dia_cancel
				};
		}

		return objButtonArray;
	}

	/**
	 * Метод getResult показывает диалог выбора и возвращает номер нажатой кнопки
	 *
	 * @param objButtonArray String[] Список названий
	 * @param objNumber int Номер объекта
	 * @param countObjects int Количество объектов
	 * @return objResult int Результат: номер выбранной кнопки
	 */
	private int getResult(Object[] objButtonArray, int objNumber, int countObjects)
	{

		// objNumber is used only in the title. The returned index points into objButtonArray, and
		// the first button is the default.
		int objResult = JOptionPane
						.showOptionDialog(Graph.it().frame, // Разместить по
									// умолчанию
									dia_window + " " + wcInFrame.getTitle()
									+ " \n" + dia_unsaved_objects
									+ ": [" + countObjects + "] \n"
									+ dia_wanna_save_em, // Текст уведомления
									dia_objects_ + " " + objNumber, // Текст
									// заголовка
									JOptionPane.DEFAULT_OPTION, // Тип набора кнопок
									JOptionPane.WARNING_MESSAGE, // Тип сообщения
									null, // Иконка по умолчанию
									objButtonArray, // Надписи на кнопках
									objButtonArray[0]); // По умолчанию первая кнопка

		return objResult;
	}
}
