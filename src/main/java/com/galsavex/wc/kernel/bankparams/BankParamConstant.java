package com.galsavex.wc.kernel.bankparams;

import org.jetbrains.annotations.Nullable;

/**
 * Each constant pairs a stored parameter name with an optional default. Constants built with only
 * a name get a null default.
 */
public enum BankParamConstant {
    /**
     * ID модели ГЭЕ
     */
    CpsBankModel("Model_ID"),
    /**
     * ID банка ГЭЕ
     */
    CpsBankId("Bank_ID"),
    /**
     * Наименование банка ГЭЕ
     */
    CpsBankName("BankName"),
    /**
     * Путь к файлу геоданных для банка ГЭЕ
     */
    CpsBankPathData("BankData"),
    /**
     * Путь к файлу графики для банка ГЭЕ
     */
    CpsBankPathBin("BankGraph"),
    /**
     * Наименование графического файла
     */
    CpsBankNameBin("BankBin"),
    /**
     * Масштаб модели
     */
    CpsBankUnits("ModelScale", "1"),
    /**
     * Наименование модели для КЭ
     */
    CpsBankModelName("ModelName"),
    /**
     * Путь к zip архиву
     */
    CpsBankPathZip("BankZip"),
    /**
     * Множитель площади
     */
    CpsBankSqMeasure("BankSquareMeasure", "1"),
    /**
     * Знаков после запятой в значении площади
     */
    CpsBankSqDecimal("BankSquareDecimal", "1"),
    /**
     * Знаков после запятой в значении площади контура
     */
    CpsBankSqDecimalCont("BankSquareDecimalCont", "1"),
    /**
     * Признак создания zip архива
     */
    CpsBankZipOn("ZipON", "0"),
    /**
     * Признак изменения в банке geogeometry
     */
    CpsBankZipMark("ZipMark", "0"),

    CpsBankJournal("JournalON", "0"),

    GeeStatisticType("geeJournalType", "StatisticDb"),

    /**
     * Индекс геоданных банка
     */
    GeeGrIndx("GrIndx"),
    /**
     * Версия банка ГЭЕ
     */
    CpsBankVersion("CpsVersion", "0"),
    /**
     * Версия обновления банка ГЭЕ
     */
    CpsBankUpgrade("UpgVersion", "0"),
    /**
     * Признак запрета изменения geogeometry
     */
    CpsBankLocks("BankLocks", "0"),
    /**
     * Путь к файлу карты для банка
     */
    CpsBankPathMap("BankMap"),
    /**
     * Признак общего банка
     */
    CpsBankCommon("BankIsCommon"),
    /**
     * Не удалять нулевые точки
     */
    CpsBankZero("ZeroON", "0"),
    /**
     * Количество знаков после запятой в значении
     * габарита, меньше которого объекты не загружаются в базу при Mnd
     */
    CpsBankBrDecimal("BankBorderDecimal", "2"),
    /**
     * Добавлять GK при закрытие банка
     */
    CpsBankAddLock("AddLockON", "0"),

    CpsXFilesRoot("XFILES_root"),

    /**
     * This value is the common start of the XFILES_root, XFILES_trash and XFILES_zips parameter
     * names.
     */
    CpsXFilesKeyPrefix("XFILES_"),

    CpsXFilesTrash("XFILES_trash"),

    CpsXFilesZips("XFILES_zips"),

    /**
     * Строковый код банка
     */
    GeeBankCode("geeBankCode"),

    /**
     * Каталог или zip-архив настроек метаданных (config.xml, schema.xsd, transl.txt)
     */
    GeeMetadataConfig("geeMetadataConfig"),

    /**
     * Файл изображения обзорной карты
     */
    GeeMinimapFile("geeMinimapFile"),

    /**
     * Масштаб обзорной карты (знаменатель)
     */
    GeeMinimapScale("geeMinimapScale"),

    /**
     * Точка карты в центре обзорной карты: два числа через пробел
     */
    GeeMinimapCenter("geeMinimapCenter"),

    /**
     * Система координат центра обзорной карты (пусто: система банка)
     */
    GeeMinimapCrsId("geeMinimapCrsId");

    private String paramName;
    private String defVal;

    BankParamConstant(String paramName, String defVal) {
        this.paramName = paramName;
        this.defVal = defVal;
    }

    BankParamConstant(String paramName) {
        this(paramName, null);
    }

    public String getParamName() {
        return paramName;
    }

    /**
     * Returns null for every constant declared without a second argument, for example GeeGrIndx or
     * CpsBankPathMap.
     */
    public String getDefaultValue() {
        return defVal;
    }

    /**
     * Lookup ignores case, so "model_id" returns CpsBankModel. A null name or one matching no
     * constant gives null. The scan is linear over values().
     */
    @Nullable
    public static BankParamConstant getConstByParamName(String paramName) {
        if (paramName == null) {
            return null;
        }
        for (BankParamConstant constant : values()) {
            if (paramName.equalsIgnoreCase(constant.getParamName())) {
                return constant;
            }
        }
        return null;
    }
}
