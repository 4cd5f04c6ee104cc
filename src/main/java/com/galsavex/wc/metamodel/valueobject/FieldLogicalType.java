package com.galsavex.wc.metamodel.valueobject;

/**
 * Перечисление логических типов атрибутов.
 */
public enum FieldLogicalType {

	/** Обычный атрибут */
	ORDINARY(0) {

		@Override
		public boolean isSingle() {
			return false;
		}
	},

	/** Автоматический первичный ключ */
	PK_AUTO(2) {

		@Override
		public boolean isPk() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	/** Неавтоматический первичный ключ */
	PK_NOAUTO(3) {

		@Override
		public boolean isPk() {
			return true;
		}

	},

	/** Внешний ключ */
	FK(4) {

		@Override
		public boolean isFk() {
			return true;
		}

		@Override
		public boolean isSingle() {
			return false;
		}
	},

	GRAPHIC_ID(5) {

		@Override
		public boolean isGraphic() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	ZIP_USER(6) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	ZIP_DATE(7) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	ZIP_VERSION(8) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	ZIP_OPER(9) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	CONTACTS(10),
	
	CLS_FK(11) {

		@Override
		public boolean isFk() {
			return true;
		}

		@Override
		public boolean isSingle() {
			return false;
		}
	},

	ANNUL(12) {

		@Override
		public boolean isDefaultEditable() {
			return false;
		}
	},

	NAME(13),

	SQUARE(14) {
		@Override
		public boolean isGraphic() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	BORDER(15) {

		@Override
		public boolean isGraphic() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}
	},

	ZIP_LAST_USER(16) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	ZIP_LAST_DATE(17) {

		@Override
		public boolean isZip() {
			return true;
		}

		@Override
		public boolean isDefaultEditable() {
			return false;
		}

	},

	GRAPHIC_DATA(18),

	CRSID(19),

	LINKNUM(20),

	/** Дата аннулирования */
	ANNUL_DATE(21),

	/** Атрибут раскраски классификатора */
	CLS_PAINT(22) {

		@Override
		public boolean isSingle() {
			return false;
		}
	},

	/** Признак хранения файлов */
	IS_STORE(23);

	/**
	 * The value is boxed from an int literal, so it is always an Integer. For that reason
	 * valueById(13) gives NAME, while a Long 13 gives null.
	 */
	private Object metaModelId;

	private FieldLogicalType(Object metaModelId) {
		this.metaModelId = metaModelId;
	}

	/**
	 * Возвращает идентификатор метамодели, соответствующий данному типу.
	 */
	public Object getMetaModelId() {
		return this.metaModelId;
	}

	/**
	 * Возвращает элемент перечисления, имя которого без учёта регистра
	 * совпадает с заданной строкой после удаления из неё дефисов.
	 *
	 * @param value
	 *            The value for the constant to return
	 * @return FieldLogicalType или null
	 */
	public static FieldLogicalType weakValueOf(String value) {
		// Throws NullPointerException for a null value. Only hyphens are removed and underscores
		// are kept, so "zip_user" and "ZIP_USER" both match ZIP_USER.
		String stripped = value.replaceAll("-", "");
		for (FieldLogicalType type : FieldLogicalType.values()) {
			if (type.name().equalsIgnoreCase(stripped)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Возвращает экземпляр перечисления с заданным значением идентификатора метамодели,
	 * <code>null</code> если не найден.
	 *
	 * @param metaModelId
	 *            The value for the constant to return
	 */
	public static FieldLogicalType valueById(Object metaModelId) {
		// An unknown id or null gives null, since equals(null) is false.
		for (FieldLogicalType type : FieldLogicalType.values()) {
			if (type.getMetaModelId().equals(metaModelId)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Возвращает <code>true</code>, если данный атрибут является
	 * первичным ключом
	 * 
	 */
	public boolean isPk() {
		return false;
	}

	/**
	 * Возвращает <code>true</code>, если данный атрибут является
	 * внешним ключом
	 * 
	 */
	public boolean isFk() {
		return false;
	}

	/**
	 * Возвращает <code>true</code>, если данный атрибут относится
	 * к группе ZIP
	 * 
	 */
	public boolean isZip() {
		return false;
	}

	/**
	 * Возвращает <code>true</code>, если данный атрибут является
	 * графическим
	 * 
	 */
	public boolean isGraphic() {
		return false;
	}

	/**
	 * Возвращает <code>true</code>, если данный атрибут может быть
	 * редактируемым по умолчанию
	 * 
	 */
	public boolean isDefaultEditable() {
		// This default is true, and a constant is editable unless it returns false. PK_AUTO,
		// ANNUL, GRAPHIC_ID, SQUARE, BORDER and the ZIP types return false.
		return true;
	}

	/**
	 * Возвращает <code>true</code> если связи по данному атрибуту
	 * могут быть единственны
	 * 
	 */
	public boolean isSingle() {
		// This default is true; ORDINARY, FK and CLS_FK override it with false.
		return true;
	}

	/**
	 * Возвращает FieldLogicalType по имени атрибута.
	 * 
	 */
	public static FieldLogicalType getLogicalTypeByGsName(String gsName) {
		// Matching ignores case, and null or an unknown name gives ORDINARY. This method never
		// returns PK_AUTO, PK_NOAUTO, FK or CLS_FK.
		if ("GRAPHID".equalsIgnoreCase(gsName)) {
			return GRAPHIC_ID;
		} else if ("NAME".equalsIgnoreCase(gsName) || "CLSNAME".equalsIgnoreCase(gsName)) {
			return NAME;
		} else if ("SQUARE".equalsIgnoreCase(gsName)) {
			return SQUARE;
		} else if ("BORDER".equalsIgnoreCase(gsName)) {
			return BORDER;
		} else if ("ZIPVERS".equalsIgnoreCase(gsName)) {
			return ZIP_VERSION;
		} else if ("ZIPOPER".equalsIgnoreCase(gsName)) {
			return ZIP_OPER;
		} else if ("ZIPUSER".equalsIgnoreCase(gsName)) {
			return ZIP_USER;
		} else if ("ZIPDATE".equalsIgnoreCase(gsName)) {
			return ZIP_DATE;
		} else if ("ZIPLASTUSER".equalsIgnoreCase(gsName)) {
			return ZIP_LAST_USER;
		} else if ("ZIPLASTDATE".equalsIgnoreCase(gsName)) {
			return ZIP_LAST_DATE;
		} else if ("CONTACTS".equalsIgnoreCase(gsName)) {
			return CONTACTS;
		} else if ("ANNUL".equalsIgnoreCase(gsName)) {
			return ANNUL;
		} else if ("GRINDX".equalsIgnoreCase(gsName)) {
			// GRINDX maps to CRSID, and BPOINTS below maps to GRAPHIC_DATA, so the two names
			// differ from the constants they give.
			return CRSID;
		} else if ("LINKNUM".equalsIgnoreCase(gsName)) {
			return LINKNUM ;
		}else if ("BPOINTS".equalsIgnoreCase(gsName)) {
			return GRAPHIC_DATA;
		} else {
			return ORDINARY;
		}
	}

	/**
	 * The name of the type in the default locale's language, from the FieldLogicalTypeNames bundle;
	 * the constant's name when the bundle has none.
	 */
	public String getLocalizedName() {
		try {
			return java.util.ResourceBundle.getBundle("com.galsavex.wc.metamodel.valueobject.FieldLogicalTypeNames")
					.getString(name());
		} catch (java.util.MissingResourceException e) {
			return name();
		}
	}
}
