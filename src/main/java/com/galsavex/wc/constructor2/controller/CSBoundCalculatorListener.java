package com.galsavex.wc.constructor2.controller;

import com.galsavex.wc.swing.ProcessListener;

/**
 * The index given to emptyBound counts every entry of the calculator's CRS list.
 */
public interface CSBoundCalculatorListener extends ProcessListener {

	/**
	 * Сообщает, пусты ли границы для данного КС
	 * 
	 * @param i индекс КС в списке
	 * @param emptyBound true - границы пустые
	 */
	public void emptyBound(int i, boolean emptyBound);
}
