/*
 * Wraps one metadata source as a metamodel manager, passing each call's arguments through
 * unchanged and returning the source's result. All methods share one mutable field, and a null
 * there means there is no session. The first EJBException from any forwarded call sets that field
 * to null. Methods that declare MetaException report failures as checked exceptions, while the
 * lookup methods with no throws clause report them as RuntimeMetaException. The convenience
 * overloads of link and findIdsByFieldValues build their arguments and then delegate to the
 * general form, so they share its checks.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.kernel.meta.MetaSourceInterface;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.RuntimeMetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.util.List;

import javax.ejb.EJBException;

/**
 * Every call forwards to one MetaSourceInterface. After an EJBException the source is dropped and
 * never restored. From then on each call fails at once with NOT_LOGINED and does not reach the source.
 * Other exceptions leave the source in place.
 */
public class MetaModelClientManagerImpl implements MetaModelClientManager {

	/**
	 * A null source is accepted. In that case the instance fails every forwarded call with
	 * NOT_LOGINED from the start. This constructor is the only place a working source enters the
	 * object.
	 */
	public MetaModelClientManagerImpl(MetaSourceInterface meta) {
		this.meta = meta;
	}

	public Object create(MetaObject mo) throws MetaException {
		// The check comes before the try. Without it, a dropped source would cause a
		// NullPointerException inside the try, which the EJBException catch would not turn into
		// NOT_LOGINED.
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.create(mo);
		} catch (EJBException e) {
			// Clearing the source before throwing is what makes every later call fail fast with
			// NOT_LOGINED. Only EJBException does this. Any other runtime exception passes through
			// unwrapped and the source stays usable.
			meta = null;
			// REMOTE_ERROR is reported only for this first failure. For example, the first failing
			// create gives REMOTE_ERROR and a retry straight after gives NOT_LOGINED, without ever
			// reaching the source.
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void remove(MetaObject mo) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.remove(mo);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void remove(int metaObjectType, Object pk) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			// Removes by type and key without building an object, unlike the type-and-id link
			// overload.
			meta.remove(metaObjectType, pk);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void update(MetaObject mo) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.update(mo);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int link(MetaObject child, MetaObject parent) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.link(child, parent);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	/**
	 * The source links objects, so the two are made from their types with only their ids set.
	 */
	public int link(int childType, Object childId, int parentType, Object parentId) throws MetaException {
		// This runs before any source check. An unknown type therefore raises
		// IllegalArgumentException from MetaObjectCreator even when the source has been dropped,
		// and NOT_LOGINED is only reached inside link(child, parent).
		MetaObject child = MetaObjectCreator.getMetaObjectByType(childType);
		// Index 0 is the same slot that MetaObjectCreator.getIdName and getIdType read as the id.
		// Every other field keeps whatever the clone of the type's prototype holds.
		child.setMetaObjectFieldValue(0, childId);
		MetaObject parent = MetaObjectCreator.getMetaObjectByType(parentType);
		parent.setMetaObjectFieldValue(0, parentId);
		// The object overload does the null check and the EJBException handling, so once its two
		// objects are built this overload fails in exactly the same ways.
		return link(child, parent);
	}

	public void unlink(MetaObject mo, MetaObject parent) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.unlink(mo, parent);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void unlink(int childType, Object childId, int parentType, Object parentId) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			// Unlike the link overload, this passes types and ids straight to the source without
			// building objects, so an unknown type is left for the source to reject.
			meta.unlink(childType, childId, parentType, parentId);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void linkUp(MetaObject upObj, MetaObject downObj) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.linkUp(upObj, downObj);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void linkDown(MetaObject downObj, MetaObject upObj) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.linkDown(downObj, upObj);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	/**
	 * This method declares no checked exceptions, so failures arrive as RuntimeMetaException. A
	 * missing source is wrapped as NOT_LOGINED. Any Throwable from the source, Errors included, is
	 * wrapped as the cause. Only an EJBException also drops the source.
	 */
	public MetaObject get(int metaObjectType, Object pk) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			return meta.get(metaObjectType, pk);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	@SuppressWarnings("unchecked")
	public <T extends MetaObject> List<T> get(int metaObjectType, List<Object> pks) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			// The cast is unchecked and the elements are not inspected here. A list holding a
			// MetaObject subtype other than T fails with ClassCastException only where the caller
			// reads an element as T.
			return (List<T>) meta.get(metaObjectType, pks);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	public List<Object> findAllMetaObjectIDs(int metaObjectType) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			// This method makes no copy of the list and returns the source's object as is.
			return meta.getAllMetaObjectIds(metaObjectType);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	public List<Object> findIdsByFieldValues(int metaObjectType, int[] fieldTypes, Object[] fieldValues) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			// The two arrays are passed without a length check. The overloads below keep them
			// parallel, with index i of fieldTypes pairing with index i of fieldValues.
			return meta.getMetaObjectIdsByField(metaObjectType, fieldTypes, fieldValues);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	public List<Object> findIdsByFieldValues(int metaObjectType, int fieldType, Object fieldValue) {
		// One criterion becomes one-element arrays. For example, (5, 3, "x") becomes types {3} and
		// values {"x"}, then reuses the array form and its error wrapping.
		return findIdsByFieldValues(metaObjectType, new int[] { fieldType }, new Object[] { fieldValue });
	}

	public List<Object> findIdsByFieldValues(int metaObjectType, int firstFieldType, Object firstFieldValue,
			int secondFieldType, Object secondFieldValue) {
		// Two criteria become two-element arrays in argument order, with the first pair at index 0
		// and the second at index 1.
		return findIdsByFieldValues(metaObjectType, new int[] { firstFieldType, secondFieldType }, new Object[] {
				firstFieldValue, secondFieldValue });
	}

	public List<Object> getChildIDsByLink(int metaObjectType, Object pk, int childObjectType) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			return meta.getChildIds(metaObjectType, pk, childObjectType);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	public List<Object> getParentIDsByLink(int metaObjectType, Object pk, int parentObjectType) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			return meta.getParentIds(metaObjectType, pk, parentObjectType);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	};

	public List<Object> findIdsByFilter(int metaObjectType, FilterElement filter) {
		if (meta == null)
			throw new RuntimeMetaException(new MetaException(MetaErrors.NOT_LOGINED));
		try {
			// The filter is forwarded as given, and a null filter is not rejected here.
			return meta.getMetaObjectIdsByFilter(metaObjectType, filter);
		} catch (Throwable e) {
			if (e instanceof EJBException) {
				meta = null;
			}
			throw new RuntimeMetaException(e);
		}
	}

	/**
	 * Does nothing. The only state in this class is the source reference, and this method neither
	 * clears it nor brings back a dropped one. A manager that has hit an EJBException stays
	 * unusable after reset.
	 */
	public void reset() {

	}

	/**
	 * The checked methods from here on follow one pattern. A missing source gives
	 * MetaException(NOT_LOGINED). An EJBException drops the source and is rethrown as
	 * MetaException(REMOTE_ERROR) with the original as cause.
	 */
	public List<String> getUserSqlNames(Object pk) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getUserSqlNames(pk);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public String getUserSql(Object pk, String userSqlName) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getUserSql(pk, userSqlName);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void setUserSql(Object pk, String userSqlName, String text) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.setUserSql(pk, userSqlName, text);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public String getLightForm(Object assignObjectId, int assignObjectType) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getLightForm(assignObjectId, assignObjectType);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void setLightForm(Object assignObjectId, int assignObjectType, String text) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.setLightForm(assignObjectId, assignObjectType, text);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public List<Object> getLightFactDscrIds(Object lightFormId) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getLightFactDscrIds(lightFormId);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public void setLightFormEnable(Object lightFormID, boolean enable) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			meta.setLightFormEnable(lightFormID, enable);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public NamedTree<List<ReportValue>> getCommonProcedures(ReportLogicalType reportLogicalType,
			Boolean forAttrFieldsOnly) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			// forAttrFieldsOnly is a boxed Boolean passed through without unboxing, so a null
			// reaches the source unchanged.
			return meta.getCommonProcedures(reportLogicalType, forAttrFieldsOnly);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	/**
	 * Each hasAccess and getRights method returns the source's answer as is. A failed call throws
	 * rather than returning false or 0, so a denied right and a failed check are reported
	 * differently.
	 */
	public boolean hasAccessOnRoleRight(String rightName) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnRoleRight(rightName);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public boolean hasAccessOnFactDscr(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnFactDscr(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public boolean hasAccessOnFactDscrAttr(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnFactDscrAttr(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public boolean hasAccessOnTable(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnTable(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public boolean hasAccessOnTableField(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnTableField(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public boolean hasAccessOnLayer(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.hasAccessOnLayer(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public String[] getLayerRestrictions(Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getLayerRestrictions(id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int getRightsOnFactDscr(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getRightsOnFactDscr(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int getRightsOnTable(int maskAccess, Object tableId) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getRightsOnTable(maskAccess, tableId);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int getRightsOnLayer(int right, Object id) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getRightsOnLayer(right, id);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int[] getRightsOnFactDscrAttrs(int right, Object[] ids) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			// The array is returned as the source produced it. This method does not compare its
			// length with ids.
			return meta.getRightsOnFactDscrAttrs(right, ids);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int[] getRightsOnFactDscrs(int right, Object[] ids) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getRightsOnFactDscrs(right, ids);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	public int[] getRightsOnLayers(int right, Object[] ids) throws MetaException {
		if (meta == null)
			throw new MetaException(MetaErrors.NOT_LOGINED);
		try {
			return meta.getRightsOnLayers(right, ids);
		} catch (EJBException e) {
			meta = null;
			throw new MetaException(MetaErrors.REMOTE_ERROR, e);
		}
	}

	/**
	 * Assigned by the constructor and afterwards only ever set to null by the catch blocks. No
	 * method installs a new source, so NOT_LOGINED is permanent for the instance.
	 */
	private MetaSourceInterface meta;

}
