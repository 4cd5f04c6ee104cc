package com.galsavex.wc.interaction.listener;

/**
 * Слушатель изменения типа шаблона.
 * 
 * @see com.galsavex.wc.interaction.ReportInterface
 * 
 */
public interface ReportTypeChangeListener {

	/**
	 * Изменен тип шаблона.
	 */
	public void reportTypeChange(int num);

	/**
	 * Окно закрыто пользователем.
	 */
	public void reportWindowClosed();
	/**
	 * Закрыт шаблон.
	 */
	public void reportTypeClose(int num) ;
}
