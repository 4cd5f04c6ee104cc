/*
 * Enumerates address object levels with their numeric codes and display titles; valueOf(int) maps
 * a code back to its constant.
 */
package com.galsavex.wc.util.fiasgar;

/**
 * Уровни адресных объектов ГАР (код уровня и название).
 */
public enum FiasGarLevel {
	REGION(1, "Субъект РФ"),
	ADM_AREA(2, "Административный район"),
	MUN_AREA(3, "Муниципальный район"),
	SETTLEMENT(4, "Сельское/городское поселение"),
	CITY(5, "Город"),
	LOCALITY(6, "Населенный пункт"),
	PLANNING_STRUCTURE(7, "Элемент планировочной структуры"),
	STREET(8, "Элемент улично-дорожной сети"),
	STEAD(9, "Земельный участок"),
	HOUSE(10, "Здание (сооружение)"),
	APARTMENT(11, "Помещение"),
	ROOM(12, "Помещение в пределах помещения"),
	AUTONOMOUS_AREA(13, "Автономный округ"),
	INTRACITY_AREA(14, "Внутригородская территория"),
	ADDITIONAL_TERRITORY(15, "Дополнительная территория"),
	ADDITIONAL_OBJECT(16, "Объект на дополнительной территории"),
	CAR_PLACE(17, "Машино-место");

	private final int code;
	private final String title;

	private FiasGarLevel(int code, String title) {
		this.code = code;
		this.title = title;
	}

	/** Код уровня в ГАР */
	public int getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	/** @return уровень по коду или null */
	public static FiasGarLevel valueOf(int code) {
		for (FiasGarLevel level : values()) {
			if (level.code == code)
				return level;
		}
		return null;
	}

	@Override
	public String toString() {
		// Returns the title, so anything that prints a level shows its Russian title; name() still
		// gives the constant name.
		return title;
	}
}
