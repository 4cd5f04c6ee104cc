/*
 * Russian bundle that uses the same keys as the default Constants bundle, and that
 * ResourceBundle.getBundle picks for a Russian locale.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.util.ListResourceBundle;

public class Constants_ru extends ListResourceBundle {
	public Object[][] getContents(){
		return contents;
	}

	/**
	 * A key left out here is looked up in the parent default bundle, so a missing translation
	 * shows the English text rather than the raw key.
	 */
	static final Object[][] contents = 
	{
			{"paint.empty", "Нет"},
			{"paint.color", "Сплошная заливка"},
			{"paint.line.horz", "Горизонтальная штриховка"},
			{"paint.line.vert", "Вертикальная штриховка"},
			{"paint.line.bslash", "Обратная диагональная штриховка"},
			{"paint.line.slash", "Диагональная штриховка"},
			{"paint.line.cross", "Сетка горизонтальная"},
			{"paint.line.crossd", "Сетка диагональная"},
			{"paint.grad", "Заливка градиентом"},
			{"stroke.empty", "Нет"},
			{"stroke.dash", "Тире"},
			{"stroke.dot", "Точки"},
			{"stroke.dashdot", "Тире-точка"},
			{"stroke.dash2dot", "Тире-точка-точка"},
			{"stroke.dashlong", "Длинное тире"},
			{"stroke.solid", "Сплошная линия"},
			{"stroke.double", "Двойная линия"}
	};
}
