/*
 * Callbacks for the composite-field panel: read current and selected values, save a new field.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.util.WLField;

public interface WLComplexInterface
{

	/**
	 * Получение текущего параметра
	 *
	 * @return Object
	 */
	public Object getCurrentValue();

	public Object getSelectedValue();

	public void save(WLField field);

	public Object getResult();
}
