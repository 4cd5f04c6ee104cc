package com.galsavex.wc.jdbc.importexport.geocadtxt;

/**
 * Константы формата Galsavex TXT.
 *
 * <b>Типы многоугольников:</b>
 * <ul>
 * <li>+0 - контур,
 * <li>-0 - внутреннее кольцо контура
 * </ul> 
 *
 * Для изображения после типа через запятую указывается ссылка на изображение,
 * для текста - имя шрифта и текст.
 */

public interface GalsavexTxtConsts {
    
	/**
	 * Exporter defaults: points are numbered and no Z column is written.
	 */
	static final boolean NUMERATION = true;
	static final boolean APPEND_Z_COORD = false;

	static final String LINE_COMMENT = "!";
	static final String BLOCK_PREFIX = "#";
	static final String FIELD_PREFIX = "$";

	/**
	 * The reader maps both signs of a digit to the same primitive type. Only the exporter uses
	 * "-0", to mark holes.
	 */
	static final String TYPE_POLYGON = "+0";
	static final String TYPE_POLYGON_HOLE = "-0";
	static final String TYPE_LINE = "+1";
	static final String TYPE_LINE1 = "-1";
	static final String TYPE_POINTS = "+2";
	static final String TYPE_POINTS1 = "-2";
	static final String TYPE_IMAGE = "+4";
	static final String TYPE_IMAGE1 = "-4";
	static final String TYPE_TEXT = "+5";
	static final String TYPE_TEXT1 = "-5";
}
