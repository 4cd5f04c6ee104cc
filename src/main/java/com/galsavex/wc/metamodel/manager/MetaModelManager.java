package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.util.List;

/**
 * The contract for creating, changing, linking and looking up metamodel objects. Objects are
 * addressed by an int type code and an Object primary key. The mutating methods and the link
 * methods declare MetaException. The lookup methods (get, the find methods and the link-id
 * queries) declare none. In MetaModelClientManagerImpl their failures arrive as
 * RuntimeMetaException, so callers that need to react must catch that unchecked type. After any
 * failure that implementation reports, whether checked or unchecked, an EJBException may already
 * have disabled it, and every later call then fails without reaching the data source. In the
 * findIdsByFieldValues overloads, the one- and two-field forms are shorthand for the array form
 * with arrays of length one or two. The two arrays are paired by index. The parameter names of
 * linkUp and linkDown here differ in order from those in MetaModelClientManagerImpl, so callers
 * should follow this contract's documented order.
 */
public interface MetaModelManager {

	/**
	 * Creates object in database
	 * 
	 * @param mo
	 *            object to create
	 * @return unique id of created object
	 */
	public Object create(MetaObject mo) throws MetaException;

	/**
	 * Removes object from database
	 * 
	 * @param mo
	 *            object to remove
	 */
	public void remove(MetaObject mo) throws MetaException;

	/**
	 * Removes object from database
	 * 
	 * @param metaObjectType
	 *            type of object to remove
	 * @param pk
	 *            id of object to remove
	 */
	public void remove(int metaObjectType, Object pk) throws MetaException;

	/**
	 * Updates data in database and object should have correct id when it comes
	 * inside. If it is new object then update forbidden.
	 * 
	 * @param mo
	 *            object to update
	 */
	public void update(MetaObject mo) throws MetaException;

	/**
	 * Connects two objects. You could link different object but it has to be
	 * parent and child object with correct ids
	 * 
	 * @param mo
	 *            child object
	 * @param parent
	 *            parent object
	 * @return link id of created link object
	 */
	public int link(MetaObject mo, MetaObject parent) throws MetaException;

	/**
	 * Connects two objects given by type and id.
	 * 
	 * @param childType
	 *            type of child object
	 * @param childId
	 *            id of child object
	 * @param parentType
	 *            type of parent object
	 * @param parentId
	 *            id of parent object
	 * @return link id of created link object
	 */
	public int link(int childType, Object childId, int parentType, Object parentId) throws MetaException;

	/**
	 * Deletes link. You could delete link between different object but it has
	 * to be parent and child object with correct ids
	 * 
	 * @param mo
	 *            child object
	 * @param parent
	 *            parent object
	 */
	public void unlink(MetaObject mo, MetaObject parent) throws MetaException;

	/**
	 * Deletes link.
	 * 
	 * @param childType
	 *            type of child object
	 * @param childId
	 *            id of child object
	 * @param parentType
	 *            type of parent object
	 * @param parentId
	 *            id of parent object
	 */
	public void unlink(int childType, Object childId, int parentType, Object parentId) throws MetaException;

	/**
	 * Connects two objects. You could link different object but it has to be
	 * parent and child object with correct ids
	 * 
	 * @param downObj
	 *            lower object
	 * @param upObj
	 *            upper object
	 */
	public void linkUp(MetaObject downObj, MetaObject upObj) throws MetaException;

	/**
	 * Connects two objects. You could link different object but it has to be
	 * parent and child object with correct ids
	 * 
	 * @param downObj
	 *            lower object
	 * @param upObj
	 *            upper object
	 */
	public void linkDown(MetaObject downObj, MetaObject upObj) throws MetaException;

	/**
	 * Finds metaobject by id and object type
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param pk
	 *            id primary key
	 * @return MetaObject
	 */
	public MetaObject get(int metaObjectType, Object pk);

	/**
	 * Finds metaobjects by ids and object type
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param pks
	 *            ids/primary keys
	 * @return list of metaobjects
	 */
	public <T extends MetaObject> List<T> get(int metaObjectType, List<Object> pks);

	/**
	 * Finds all objects ids of the type
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @return list of metaobject ids
	 */
	public List<Object> findAllMetaObjectIDs(int metaObjectType);

	/**
	 * Extract all objects of specified type with specified values of the fields.
	 * 
	 * @param metaObjectType
	 *            type of metaobjects
	 * @param fieldTypes
	 *            types of fields
	 * @param fieldValues
	 *            values of fields
	 * @return list of ids of metaobjects with corresponding values in corresponding fields
	 */
	public List<Object> findIdsByFieldValues(int metaObjectType, int fieldTypes[], Object[] fieldValues);

	/**
	 * Extract all objects of specified type with specified values of the fields.
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param fieldType
	 *            type of the first field
	 * @param fieldValue
	 *            value of the first field
	 * @return list of ids of matching metaobjects
	 */
	public List<Object> findIdsByFieldValues(int metaObjectType, int fieldType, Object fieldValue);

	/**
	 * Extract all objects of specified type with specified values of the fields.
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param firstFieldType
	 *            type of the first field
	 * @param firstFieldValue
	 *            value of the first field
	 * @param secondFieldType
	 *            type of the second field
	 * @param secondFieldValue
	 *            value of the second field
	 * @return list of ids of matching metaobjects
	 */
	public List<Object> findIdsByFieldValues(int metaObjectType, int firstFieldType, Object firstFieldValue,
			int secondFieldType, Object secondFieldValue);

	/**
	 * Extract all connected objects of specified type from specified object
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param pk
	 *            id/primary key of metaobject
	 * @param childObjectType
	 *            type of metaobject i.e. model,table to get
	 * @return list of metaobject ids
	 */
	public List<Object> getChildIDsByLink(int metaObjectType, Object pk, int childObjectType);

	/**
	 * Returns parent objects of specified type
	 * 
	 * @param metaObjectType
	 *            metamodel object type
	 * @param pk
	 *            child object id
	 * @param parentObjectType
	 *            parent object type
	 */
	public List<Object> getParentIDsByLink(int metaObjectType, Object pk, int parentObjectType);

	/**
	 * Extract all objects of specified type that satisfy the filter.
	 * 
	 * @param metaObjectType
	 *            type of metaobject i.e. model,table ...
	 * @param filter
	 *            condition on the fields of the type (see FilterGenerator)
	 * @return list of ids of matching metaobjects
	 */
	public List<Object> findIdsByFilter(int metaObjectType, FilterElement filter);

	/**
	 * Resets internal cache so that to read all new data
	 */
	public void reset();

}
