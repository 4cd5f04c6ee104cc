package com.galsavex.wc.constructor2.view.security;

/**
 * Общий интерфейс для панелей, чтобы табулировать.
 * 
 *
 */
interface TabbedPanel extends AdvancedComponent {
	void postpack();
	void work();
	void print();
}
