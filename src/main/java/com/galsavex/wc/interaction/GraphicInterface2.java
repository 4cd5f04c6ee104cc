package com.galsavex.wc.interaction;

import com.galsavex.wc.interaction.listener.GraphicInterfaceListener;
import com.galsavex.wc.interaction.listener.SelectGOListener;

import java.util.List;

/**
 * Интерфейс для отображения графики.
 * 
 * 
 */

public interface GraphicInterface2 {

		/**
		 * Открыть для просмотра объект.
		 * 
		 * @param mode
		 *            - режим просмотра.
		 * @param graphicObject
		 *            - объект графической модели.
		 * @param scale
		 *            - масштаб изображения, 0 - автоматически
		 * @param layerId
		 *            - id слоя, при отрицательных значениях - слой
		 *            подбирается автоматически
		 * @param marked
		 *            - true - показывать поверх других объектов.
		 * @see com.galsavex.wc.interaction.InteractionModes
		 */
		public void viewGO(int mode, Object graphicObject, int scale, int layerId,
				boolean marked) throws InteractionException;
	/**
	 * Показать несколько графических объектов в окне.
	 * 
	 * @param mode
	 *            - способ отрисовки.
	 * @param view
	 *            - таблица представления
	 * @param scale
	 *            - масштаб для отображения, не соблюдается в случае просмотра
	 *            корректурных объектов и в режиме рамки, в остальных случаях
	 *            работает.
	 * @param gos
	 *            - список обекта, которые будут показаны, может быть null
	 * @param regetGos
	 *            - true - произвести перезагрузку объектов в графическое окно.
	 * @throws InteractionException
	 */
	public void viewSeveralGO(int mode, Object view, int scale,
			List<Object> gos, boolean regetGos) throws InteractionException;
	/**
	 * Открыть для просмотра объект.
	 * 
	 * @param mode
	 *            - режим просмотра.
	 * @param graphicObject
	 *            - объект графической модели.
	 * @param scale
	 *            - масштаб изображения.
	 * @see com.galsavex.wc.interaction.InteractionModes
	 */
	public void view(int mode, Object graphicObject, int scale, boolean marked)
			throws InteractionException;

	/**
	 * Закрыть окно.
	 * 
	 * @param force
	 *            - true - закрыть принудительно, false - разрешить отмену,
	 *            спросить пользователя.
	 * @return true - окно закрыто, возможно повторное открытие, false - отмена.
	 * @throws InteractionException
	 */
	public boolean close(boolean force) throws InteractionException;

	/**
	 * Добавить слушатель выбора графического объекта.
	 * 
	 * @param listener
	 *            - слушатель.
	 */
	public void addSelectGOListener(SelectGOListener listener);

	/**
	 * Добавить слушатель статуса окна.
	 * 
	 * @param listener
	 *            - слушатель.
	 */
	public void addGraphicChangeListener(GraphicInterfaceListener listener);


	/**
	 * Check object is changable.
	 * 
	 * @param graphicObject
	 *            - объект графической модели.
	 * @param srid
	 *            - СК
	 * @return true - object is editing
	 */
	public boolean isObjectEditing(int srid, Object graphicObject, int scale, int w);
		/**
		 * Обновить окно.
		 */
		public void refresh();
}
