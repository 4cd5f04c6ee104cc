/*
 * Supplies the Russian display texts for the SQL editor's buttons, context-menu items, table
 * column headers and filter dialog, keyed by dotted string names. The Java resource bundle
 * mechanism reads the key/value pairs through getContents and answers lookups such as
 * getString("button.save") from them. Keys are grouped by prefix (button., menu., tablehead.,
 * dialog.filter.), so callers build or pick a key from that prefix and a short suffix. No state is
 * shared beyond the single contents array held by each instance.
 */
package com.galsavex.wc.sqleditor.resources;

import java.util.ListResourceBundle;

/**
 * The _ru suffix on the bundle base name lets ResourceBundle.getBundle pick this class when the
 * requested locale is Russian. Any key absent here is looked up in a parent bundle of the same
 * family if one exists; otherwise getString throws MissingResourceException.
 */
public class Constants_ru extends ListResourceBundle
{
    /**
     * ListResourceBundle calls this lazily, on the first lookup, to build its internal
     * key-to-value map, so a change to the array after that first lookup does not reach later
     * lookups through the map.
     */
    @Override
    public Object[][] getContents()
    {
        // Hands back the instance's own array, not a copy, so each call returns the same rows in
        // the same order.
        return objects;
    }

    /**
     * Each row is a two-element {key, value} pair with key first; ListResourceBundle expects every
     * key and value to be non-null. Keys must be unique, since the last duplicate would replace
     * earlier ones in the map. Distinct keys may share a text: tablehead.unique and
     * tablehead.isunique both map to the same label. Likewise, dialog.filter.nullValue and
     * dialog.filter.condition.nullValue carry the same text. The comparison-type labels lead with
     * a symbol such as "=" or "≤", so the operator is visible in the dialog even without the
     * words.
     */
    private final Object[][] objects =
    {
            {"button.save", "Сохранить"},
            {"button.run", "Выполнить"},
            {"menu.simo", "Выбор начального объекта"},
            {"menu.delete", "Удалить"},
            {"menu.fact_strategy", "Факты"},
            {"menu.table_strategy", "Таблицы"},
            {"menu.addUnionSelect", "Добавить SELECT в UNION"},
            {"menu.delUnionSelect", "Удалить SELECT из UNION"},
            {"menu.prop", "Параметры"},
            {"tablehead.modelid", "Идентификатор модели"},
            {"tablehead.aspectid", "Идентификатор аспекта"},
            {"tablehead.factdscrid", "Идентификатор факта"},
            {"tablehead.name", "Наименование"},
            {"tablehead.valid", "Активность"},
            {"tablehead.layerid", "Идентификатор слоя"},
            {"tablehead.archive", "Архивирование"},
            {"tablehead.innertypevalue", "Разграничитель"},
            {"tablehead.sqlid", "Идентификатор SQL запроса"},
            {"tablehead.tableid", "Идентификатор таблицы"},
            {"tablehead.description", "Описание"},
            {"tablehead.exttableid", "Идентификатор внешней таблицы"},
            {"tablehead.factdscrattrid", "Идентификатор атрибута"},
            {"tablehead.unit", "Единица измерения"},
            {"tablehead.editable", "Редактируемость"},
            {"tablehead.alias", "Алиас поля в запросе"},
            {"tablehead.tablefieldid", "Идентификатор поля таблицы"},
            {"tablehead.factformid", "Идентификатор формы"},
            {"tablehead.guixml", "XML для GUI-режима"},
            {"tablehead.webxml", "XML для WEB-режима"},
            {"tablehead.innertype", "Разграничение"},
            {"tablehead.type", "Тип"},
            {"tablehead.typesize", "Размер поля"},
            {"tablehead.logicaltype", "Логический тип"},
            {"tablehead.fktableid", "Идентификатор реляционной таблицы"},
            {"tablehead.bankid", "Идентификатор банка"},
            {"tablehead.bankparamid", "Идентификатор параметра"},
            {"tablehead.value", "Значение"},
            {"tablehead.factcartridgeid", "Идентификатор семантического картриджа"},
            {"tablehead.graphiccartridgeid", "Идентификатор графического картриджа"},
            {"tablehead.dbmstype", "Тип СУБД"},
            {"tablehead.defobjtitle", "Имя по умолчанию"},
            {"tablehead.iconname", "Имя иконки"},
            {"tablehead.numofdimension", "Измерений"},
            {"tablehead.query", "Запрос"},
            {"tablehead.indexid", "Идентификатор индекса"},
            {"tablehead.unique", "Уникальность"},
            {"tablehead.reportid", "Идентификатор отчета"},
            {"tablehead.xmlid", "Идентификатор XML"},
            {"tablehead.xml", "XML"},
            {"tablehead.settings", "Настройки"},
            {"tablehead.linkreptofdid", "Связь отчета с фактом"},
            {"tablehead.forrecord", "Для записи"},
            {"tablehead.sortorder", "Порядок сортировки"},
            {"tablehead.linkgctolayerid", "Связь картриджа со слоем"},
            {"tablehead.daodata", "Данные DAO"},
            {"tablehead.factparamid", "Ид. параметра семантического картриджа"},
            {"tablehead.graphicparamid", "Ид. параметра графического картриджа"},
            {"tablehead.isunique", "Уникальность"},
            {"tablehead.common", "Общий"},
            {"tablehead.metric", "Метрика"},
            {"tablehead.exectype", "Тип выполнения"},

            // Диалог установки фильтра
            {"dialog.filter.title", "Установка фильтра"},
            {"dialog.filter.button.clearFilter", "Очистить фильтр"},
            {"dialog.filter.button.removeConditions", "Удалить условие"},
            {"dialog.filter.button.addCondition", "Добавить условие"},
            {"dialog.filter.button.removeFilter", "Показать все"},
            {"dialog.filter.label.uniteConditions", "Объединять условия"},
            {"dialog.filter.radiobutton.byAnd", "По \"И\""},
            {"dialog.filter.radiobutton.byOr", "По \"ИЛИ\""},
            {"dialog.filter.label.field", "Поле"},
            {"dialog.filter.label.compareType", "Тип сравнения"},
            {"dialog.filter.label.value", "Значение"},
            {"dialog.filter.condition.nullValue", "Пустое значение"},

            // Тип сравнения
            {"dialog.filter.equal", "= равно"},
            {"dialog.filter.notEqual", "≠ не равно"},
            {"dialog.filter.less", "< меньше"},
            {"dialog.filter.lessEqual", "≤ меньше/равно"},
            {"dialog.filter.greater", "> больше"},
            {"dialog.filter.greaterEqual", "≥ больше/равно"},
            {"dialog.filter.allStringEqual", "вся строка равна"},
            {"dialog.filter.allStringNotEqual", "вся строка не равна"},
            {"dialog.filter.beginning", "начинается с"},
            {"dialog.filter.notBeginning", "не начинается с"},
            {"dialog.filter.contains", "содержит"},
            {"dialog.filter.notContains", "не содержит"},
            {"dialog.filter.nullValue", "Пустое значение"}
    };
}
