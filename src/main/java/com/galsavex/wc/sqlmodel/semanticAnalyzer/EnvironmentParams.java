package com.galsavex.wc.sqlmodel.semanticAnalyzer;

import com.galsavex.wc.sqlmodel.SQLQuery;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLField;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;
import com.galsavex.wc.sqlmodel.errors.STWException;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParams;
import com.galsavex.wc.sqlmodel.semanticAnalyzer.callback.CallbackSemanticParamsSet;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The analysis environment of one SELECT or UNION: its tables and their fields, aliases, the query
 * itself, and parent and child links for nested queries. InformationAccumulation fills it while
 * walking a query.
 */
public interface EnvironmentParams  extends CallbackSemanticParams {

    /**
     * InformationAccumulation calls this when it leaves the alias that wraps a finished subquery,
     * naming the subquery's environment by that alias.
     */
    void setAlias(String Alias);

    /**
     * Добавляет поля элемента с привязкой к его алиасу
     * @param em элемент, на который ссылается алиас
     * @param tbName алиас
     */
    void addFields(SQLElement em, String tbName) throws STWException;

    void addField(SQLField em, String tbName);

    void addDeleteField(SQLField em, String tbName);

    void addDeleteField(String table);
    
    void addRightField(SQLField em, String tbName);

    void addRightField(String table);

    /**
     * добавляет в список таблиц информацию об всех полях с таблицы tbName
     * @param tbName имя таблицы для (из) которой запрашивают поле
     * @param AnotherName если имя не равно null, то запись вносится например и по этому имени
     * @param fields поля таблицы
     */
    void addTable(String tbName, String AnotherName, List<String> fields) throws STWException;

    // добавляет таблицы из другого окружения
    void addTable(SelectParams someSelectParams) throws STWException;

    List<SQLField> getFieldsFromAlias(String tbName);

    /**
     * возвращает выражение на которое ссылается данный алиас
     * @param Alias - алиас на выражение
     * @return expression на котрое ссылается алиас
     */
    SQLElement getExpressionFromAlias(String Alias);

    boolean accessRightToField(SQLField queryField, CallbackSemanticParamsSet paramsSet, int access) throws AccessRightsException;

    /**
     * Возвращает реальное имя таблицы для указанного alias
     * @param tableAlias String - ключ
     * @return String - реальное имя таблицы
     */
    @Nullable
    String getRealTableNameFromTableAlias(String tableAlias);

    /**
     * Функция возвращает список реальных полей для запрашиваемого поля. Так как поле может не быть
     * в этом окружении, то возвращается список.
     */
    List<SQLField> getRealFields(SQLField queryField);

    /**
     * Дописывает к запрашиваемому полю имя его таблицы.
     */
    boolean addTableNameToField(SQLField queryField) throws STWException;

    Set getDeleteAliases();

    String getTableAliasFromFieldInCurrentEnvironment(String fieldName);

    /**
     * Children are SelectParams. InformationAccumulation adds one for each nested SELECT or UNION
     * it leaves while a parent environment is on its stack.
     */
    List<SelectParams> getChildrens();

    void addChildren(SelectParams children);

    void setQuery(SQLQuery select);

    SQLQuery getQuery();

    EnvironmentParams getParent();

    void setParent(EnvironmentParams parent);

    /**
     * Информация о комбинации: таблица -> (Алиас, список полей, обявленых в current Select'e)
     */
    Map<String,TableFields> getTables();
}
