package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.metamodel.manager.FilterElement;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.util.List;

/**
 * Источник метаданных: чтение и изменение объектов метамодели, их связи и проверка прав доступа.
 */
public interface MetaSourceInterface
{
	/**
	 * A type and id pair identifies a meta object throughout this interface.
	 */
	public <T extends MetaObject> T get( int _mType, Object _id ) throws MetaException;

	/**
	 * T is chosen by the caller and erased at run time, so a T that does not match _mType fails
	 * only when an element is read, with ClassCastException.
	 */
	public <T extends MetaObject> List<T> get( int _mType, List<Object> _idList ) throws MetaException;

	public List<Object> getAllMetaObjectIds( int _mType ) throws MetaException;

	/**
	 * Child and parent lookups take the type and id of the known object plus the type of the
	 * related objects wanted, and return ids only.
	 */
	public List<Object> getChildIds( int _parMType, Object _parId, int _chMType ) throws MetaException;

	public List<Object> getParentIds( int _chMType, Object _chId, int _parMType ) throws MetaException;

	/**
	 * Field ids and values travel as two separate arrays; nothing in the signature ties their
	 * lengths together.
	 */
	public List<Object> getMetaObjectIdsByField( int _mType, int[] _fieldIds, Object[] _fieldValues ) throws MetaException;

	/**
	 * Returns the new object's id as an untyped Object, the same form that get and remove accept.
	 */
	public Object create( MetaObject _mObj ) throws MetaException;

	public void update( MetaObject _mObj ) throws MetaException;

	public void remove( MetaObject _mObject ) throws MetaException;

	/**
	 * Overload for callers holding only a type and id, not a MetaObject.
	 */
	public void remove( int _mType, Object _id ) throws MetaException;

	public void remove( int _mType, List<Object> _idList ) throws MetaException;

	public int link( MetaObject _obj1, MetaObject _obj2 ) throws MetaException;

	public void unlink( MetaObject _obj1, MetaObject _obj2 ) throws MetaException;

	/**
	 * Overload of unlink taking type and id pairs instead of MetaObjects.
	 */
	public void unlink( int _obj1Type, Object _obj1Id, int _obj2Type, Object _obj2Id ) throws MetaException;

	/**
	 * Argument order is parent first, then child, in both linkUp and linkDown.
	 */
	public void linkUp( MetaObject _parent, MetaObject _child ) throws MetaException;

	public void linkDown( MetaObject _parent, MetaObject _child ) throws MetaException;

	/**
	 * distinct is a boxed Boolean, so null can be passed; this interface gives null no defined
	 * meaning.
	 */
	public NamedTree<List<ReportValue>> getCommonProcedures( ReportLogicalType _reportLogicalType, Boolean distinct ) throws MetaException;

	public List<String> getUserSqlNames( Object _id ) throws MetaException;

	/**
	 * User SQL is keyed by an object id plus a name; getUserSqlNames lists the names stored for an
	 * id.
	 */
	public String getUserSql( Object _id, String _name ) throws MetaException;

	public void setUserSql( Object _id, String _name, String _sql ) throws MetaException;

	/**
	 * A light form is stored per element and tab number.
	 */
	public String getLightForm( Object _elementId, int _tabNum ) throws MetaException;

	public void setLightForm( Object _elementId, int _tabNum, String _lightForm ) throws MetaException;

	public List<Object> getLightFactDscrIds( Object _tableId ) throws MetaException;

	/**
	 * Light forms are switched on or off per table, not per element or tab.
	 */
	public void setLightFormEnable( Object _tableId, boolean _isEnabled ) throws MetaException;

	/**
	* Check role right for current user.
	* 
	* @param _rightCode Right guid
	* @return <code>true</code> if current user has the right
	* @throws MetaException
	*/
	public boolean hasAccessOnRoleRight( String _rightCode ) throws MetaException;

	/**
	* Проверить доступ к табличной информации.
	* 
	* @param _pType Тип параметра
	* @param _pId Id параметра
	* @return <code>true</code>, если доступ есть
	* @throws MetaException
	*/
	public boolean hasAccessOnFactDscr( int _pType, Object _pId ) throws MetaException;

	/**
	* Проверить доступ к атрибуту табличной информации.
	* 
	* @param _pType Тип параметра
	* @param _pId Id параметра
	* @return <code>true</code>, если доступ есть
	* @throws MetaException
	*/
	public boolean hasAccessOnFactDscrAttr( int _pType, Object _pId ) throws MetaException;

	/**
	* Проверить доступ к таблице.
	* 
	* @param _pType Тип параметра
	* @param _pId Id параметра
	* @return <code>true</code>, если доступ есть
	* @throws MetaException
	*/
	public boolean hasAccessOnTable( int _pType, Object _pId ) throws MetaException;

	/**
	* Проверить доступ к полю таблицы.
	* 
	* @param _pType Тип параметра
	* @param _pId Id параметра
	* @return <code>true</code>, если доступ есть
	* @throws MetaException
	*/
	public boolean hasAccessOnTableField( int _pType, Object _pId ) throws MetaException;

	/**
	* Проверить доступ к слою.
	* 
	* @param _pType Тип параметра
	* @param _pId Id параметра
	* @return <code>true</code>, если доступ есть
	* @throws MetaException
	*/
	public boolean hasAccessOnLayer( int _pType, Object _pId ) throws MetaException;

	/**
	* Получить ограничения доступа к слою
	* @param _pGuid Guid слоя
	* @return Ограничения доступа к слою
	* @throws MetaException
	*/
	public String[] getLayerRestrictions( Object _pGuid ) throws MetaException;

	/**
	* Рассчитать права текущего пользователя на табличную информацию.
	* 
	* @param _pType Тип параметра
	* @param _pGuid Guid параметра
	* @return Уровень доступа
	* @throws MetaException
	*/
	public int getRightsOnFactDscr( int _pType, Object _pGuid ) throws MetaException;

	/**
	* Рассчитать права текущего пользователя на слой.
	* 
	* @param _pType Тип параметра
	* @param _pGuid Guid параметра
	* @return Уровень доступа
	* @throws MetaException
	*/
	public int getRightsOnLayer( int _pType, Object _pGuid ) throws MetaException;

	/**
	* Рассчитать права текущего пользователя на атрибуты табличной информации.
	* 
	* @param _pType Тип параметра
	* @param _pGuids Guids полей
	* @return Права доступа
	* @throws MetaException
	*/
	public int[] getRightsOnFactDscrAttrs( int _pType, Object[] _pGuids ) throws MetaException;

	/**
	* Рассчитать права текущего пользователя на табличную информацию.
	* 
	* @param _pType Тип таблиц
	* @param _pGuids Guids таблиц
	* @return Права доступа
	* @throws MetaException
	*/
	public int[] getRightsOnFactDscrs( int _pType, Object[] _pGuids ) throws MetaException;

	/**
	* Рассчитать права текущего пользователя на слои.
	* 
	* @param _pType Тип слоев
	* @param _pGuids Guids слоев
	* @return Права доступа
	* @throws MetaException
	*/
	public int[] getRightsOnLayers( int _pType, Object[] _pGuids ) throws MetaException;

	/**
	 * Ids of the metaobjects of the type that the filter selects and the user may see.
	 */
	public List<Object> getMetaObjectIdsByFilter(int metaObjectType, FilterElement filter) throws MetaException;

	/**
	 * The user's rights (of maskAccess) on the table.
	 */
	public int getRightsOnTable(int maskAccess, Object tableId) throws MetaException;
}
