package com.galsavex.wc.interaction.listener;

import java.util.List;

/**
 * Слушатель выбора графического объекта.
 * 
 * @see com.galsavex.wc.interaction.GraphicInterface2
 * 
 */
public interface SelectGOListener {

	/**
	 * Пользователь выбрал юнитов графическую модель.
	 * 
	 * @param gos
	 *            - список выбранных графических объектов.
	 * @param factModel
	 *            - фактографическая модель.
	 * @param rasters
	 *            - информация по вышедшим слоям.
	 * @param parent
	 *            - модуль, от которого пришел запрос.
	 */

	public void selectedGOS(List<Object> gos, int factModel, int rasters,
			Object parent);

}
