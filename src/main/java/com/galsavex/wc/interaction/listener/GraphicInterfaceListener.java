package com.galsavex.wc.interaction.listener;

/**
 * Слушатель графического модуля.
 * 
 * @see com.galsavex.wc.interaction.GraphicInterface2
 * 
 */
public interface GraphicInterfaceListener {

	/**
	 * Окно инициализировано данными.
	 */
	public void graphicWindowInited();

	/**
	 * Окно закрыто пользователем.
	 */
	public void graphicWindowClosed();
}
