package com.galsavex.wc.jdbc.importexport.dxf;

/**
 * Состояния машины
 * END и START представляют конец и начало файла соответственно
 */
public enum State {
	/**
	 * Ordinals follow declaration order, so reordering changes ordinal() and compareTo results.
	 */
	START, END, POINT, LINE, POLYLINE,
}
