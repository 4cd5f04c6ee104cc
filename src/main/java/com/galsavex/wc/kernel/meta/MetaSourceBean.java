/*
 * Stateful session bean that gives one user access to the meta-model of one model and bank. Read
 * calls fetch objects or id lists from the server-side meta-model manager, filter them by per-type
 * access rules, and hand out clones. Write calls check edit rights and run validCheck before
 * delegating, stamping each write with the session user name. Removal first checks the whole
 * dependent tree, then deletes dependent objects, links and usages, and deletes the object last.
 * The state passed to create() drives every rule, and rights flags, the security factory and the
 * manager are cached lazily in transient fields, so create() must run before any other business
 * method.
 */
package com.galsavex.wc.kernel.meta;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaErrors;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.manager.FilterElement;
import com.galsavex.wc.metamodel.manager.MetaModelServerManager;
import com.galsavex.wc.metamodel.manager.MetaModelShowAllManager;
import com.galsavex.wc.metamodel.manager.MetaObjectCreator;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.manager.ResetCacheGroup;
import com.galsavex.wc.metamodel.manager.ServerManagerFactory;
import com.galsavex.wc.metamodel.valueobject.ClobType;
import com.galsavex.wc.metamodel.valueobject.CommonReportValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.LayerRestriction;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToLayer;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTable;
import com.galsavex.wc.metamodel.valueobject.LinkRoleToTableField;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.metamodel.valueobject.UserClobValue;
import com.galsavex.wc.metamodel.valueobject.UserLightFormValue;
import com.galsavex.wc.metamodel.valueobject.UserParamValue;
import com.galsavex.wc.metamodel.valueobject.UserSqlValue;
import com.galsavex.wc.metamodel.valueobject.VerifierValue;
import com.galsavex.wc.metamodel.valueobject.XmlValue;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.collections.NamedTree;
import com.galsavex.wc.util.collections.ZipList;
import com.galsavex.wc.wcexception.WCException;

import java.security.AccessControlException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.annotation.Resource;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.Local;
import javax.ejb.PrePassivate;
import javax.ejb.Remote;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.management.ObjectName;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;
import org.jboss.mx.util.MBeanServerLocator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The container runs calls on one instance one at a time, so the lazy caches below are filled
 * without locking. Because passivation is refused in pre(), the instance and its caches stay in
 * memory for the whole session.
 */
@Stateful
@SerializedConcurrentAccess
@Remote(MetaSourceEjbRemoteInterface.class)
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/MetaSource/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local(MetaSourceEjbLocalInterface.class)
@LocalBinding(jndiBinding = "GEE_EJB3Beans/MetaSource/local")
@SecurityDomain(value = "galsavex")
@RolesAllowed("geeuser")
@AspectDomain("LongPassivation Stateful Bean")
public class MetaSourceBean
	implements MetaSourceEjbInterface {
	/**
	 * Injected by the container and used only to obtain this bean's own business-object proxies.
	 */
	@Resource
	private SessionContext sessionContext;
	/**
	 * Source of the role-right checks and of the user name recorded on every create, update, link
	 * and unlink.
	 */
	private SessionInstanceInterface sessionInstance;
	/**
	 * Selects which MetaModelServerManager the factory returns, and is also passed to the
	 * SecurityModelFactory.
	 */
	private String model;
	/**
	 * Used by getLayerUniqueNames to reach the model through the bank, and passed to the
	 * SecurityModelFactory.
	 */
	private Object bankId;
	/**
	 * Compared with the owner fields of user-bound objects (types 33, 34, 42 and 52) and written
	 * as the owner of rows created by the light-form and user-sql methods.
	 */
	private Object userId;
	/**
	 * Only a request: canShowAll also requires RIGHT_CHANGE_MM before hidden objects are included.
	 */
	private boolean wantToShowAll;

	/**
	 * Stores the session state and does no checks. Every later method reads these fields, and most
	 * of them dereference sessionInstance.
	 */
	@Override
	public void create(final SessionInstanceInterface sessionInstance, final String model, final Object bankId,
		final Object userId, final boolean wantToShowAll)
		throws CreateException {
		this.sessionInstance = sessionInstance;
		this.model = model;
		this.bankId = bankId;
		this.userId = userId;
		this.wantToShowAll = wantToShowAll;
	}

	@Remove
	@Override
	@RolesAllowed({"geeuser", "geeanonymous"})
	public void remove() {
		Log.getLogger(this).log(Level.FINER, "ENTRY-RETURN");
	}

	/**
	 * Always throws, so any attempt by the container to passivate this bean fails and the instance
	 * must stay active.
	 */
	@PrePassivate
	public void pre() {
		throw new EJBException("Unable to passivate MetaSourceBean");
	}

	/**
	 * Returns the container proxy rather than this, so calls made through it still pass container
	 * security and serialized access.
	 */
	@Override
	public MetaSourceEjbInterface getRemoteObject() {
		return (MetaSourceEjbInterface)sessionContext.getBusinessObject(MetaSourceEjbRemoteInterface.class);
	}

	/**
	 * Local-interface counterpart of getRemoteObject, with the same proxy behavior.
	 */
	public MetaSourceEjbInterface getLocalObject() {
		return (MetaSourceEjbInterface)sessionContext.getBusinessObject(MetaSourceEjbLocalInterface.class);
	}

	/**
	 * Built lazily from model, bankId and userId. Those fields never change after create(), so one
	 * factory serves the whole session.
	 */
	private transient SecurityModelFactory _smf;

	private SecurityModelFactory getSmf() {
		if (_smf == null) {
			_smf = new SecurityModelFactory(model, bankId, userId);
		}
		return _smf;
	}

	/**
	 * Cached manager for model. It stays null until the first successful lookup.
	 */
	private transient MetaModelServerManager _mmm;

	private MetaModelServerManager getMetaModelManager()
		throws MetaException {
		try {
			if (_mmm == null) {
				// The lookup runs under doPrivileged, so it uses the permissions of this code
				// rather than those of the caller. If the factory throws WCException, run()
				// returns null: the method then returns null and the next call repeats the lookup.
				_mmm = AccessController.doPrivileged(new PrivilegedAction<MetaModelServerManager>() {
					@Override
					public MetaModelServerManager run() {
						try {
							return ServerManagerFactory.getInstance().getManager(MetaSourceBean.this.model);
						} catch (WCException e) {
							return null;
						}
					}
				});
			}
			return _mmm;
		} catch (AccessControlException ex) {
			throw new MetaException(1, ex);
		} catch (Throwable e) {
			throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, e);
		}
	}

	/**
	 * A null value means the right has not been asked for yet. Once fetched, each right is kept
	 * for the rest of the session, so a change to the user's roles made during the session is not
	 * seen here.
	 */
	private transient Boolean _rightChangeMM;
	private transient Boolean _rightGrantRights;
	private transient Boolean _rightStatistic;

	private boolean canChangeMM() {
		if (_rightChangeMM == null) {
			_rightChangeMM = sessionInstance.hasAccessOnRoleRight("RIGHT_CHANGE_MM");
		}
		return _rightChangeMM;
	}

	/**
	 * Hidden objects are included only when the client asked for them and the user holds
	 * RIGHT_CHANGE_MM. With wantToShowAll false, the right is never queried from here.
	 */
	private boolean canShowAll()
		throws MetaException {
		return wantToShowAll && canChangeMM();
	}

	private boolean canGrantRights() {
		if (_rightGrantRights == null) {
			_rightGrantRights = sessionInstance.hasAccessOnRoleRight("RIGHT_GRANT_RIGHTS");
		}
		return _rightGrantRights;
	}

	private boolean canStatistic() {
		if (_rightStatistic == null) {
			_rightStatistic = sessionInstance.hasAccessOnRoleRight("RIGHT_STATISTIC_READ");
		}
		return _rightStatistic;
	}

	/**
	 * Uses the same type groups as get and checkIds. For example, canEdit(31) needs
	 * RIGHT_GRANT_RIGHTS, canEdit(12) needs RIGHT_CHANGE_MM, and canEdit(34) is always true,
	 * because types 34, 42 and 52 are checked against their owner in validCheck and checkCanRemove
	 * instead.
	 */
	private boolean canEdit(final int metaObjectType)
		throws MetaException {
		switch (metaObjectType) {
		case 31:
		case 32:
		case 33:
		case 35:
		case 36:
		case 37:
		case 38:
			return canGrantRights();
		case 34:
		case 42:
		case 52:
			return true;
		default:
			return canChangeMM();
		}
	}

	/**
	 * Passes the manager's reset group through unchanged, and may return null.
	 */
	@Nullable
	public ResetCacheGroup getReset()
		throws MetaException {
		return getMetaModelManager().getReset();
	}

	/**
	 * Returns a clone of the manager's object, never the instance the manager returned. Every
	 * exception, including an access denial with code 1, ends up wrapped as code 1101 with the
	 * type and id in the message, so callers find the denial in the cause.
	 */
	public <T extends MetaObject> T get(final int metaObjectType, final Object id)
		throws MetaException {
		try {
			final MetaModelServerManager mm = getMetaModelManager();
			final boolean showAll = canShowAll();
			MetaObject result = null;
			switch (metaObjectType) {
			// no access check
			case 1:
			case 7:
			case 13:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 41:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 57:
			case 58:
			case 59:
				// These types have no access rule; showAll still decides whether hidden objects
				// are found.
				result = mm.get(metaObjectType, id, showAll);
				if (result != null) {
					result = result.clone();
				}
				break;
			case 2:
				// RIGHT_CHANGE_MM bypasses the per-object check; otherwise the security factory
				// must grant mask 15970575 on this id. When denied, result stays null and the
				// method returns null rather than throwing. Cases 3, 4, 11, 12 and 17 below follow
				// the same pattern with their own check.
				if (canChangeMM() || getSmf().hasAccessOnAspect(15970575, id)) {
					result = mm.get(2, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			case 3:
				if (canChangeMM() || getSmf().hasAccessOnFactDscr(15970575, id)) {
					result = mm.get(3, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			case 4:
				if (canChangeMM() || getSmf().hasAccessOnFactDscrAttr(15970575, id)) {
					result = mm.get(4, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			case 11:
				if (canChangeMM() || getSmf().hasAccessOnTable(15970575, id)) {
					result = mm.get(11, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			case 12:
				if (canChangeMM() || getSmf().hasAccessOnTableField(15970575, id)) {
					result = mm.get(12, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			case 17:
				if (canChangeMM() || getSmf().hasAccessOnLayer(15970575, id)) {
					result = mm.get(17, id, showAll);
				}
				if (result != null) {
					result = result.clone();
				}
				break;
			// 'can grant rights' check
			case 31:
			case 32:
			case 35:
			case 36:
			case 37:
			case 38:
				// For these types a missing right throws, unlike the per-object group above, which
				// returns null.
				if (canGrantRights()) {
					result = mm.get(metaObjectType, id, showAll);
					if (result != null) {
						result = result.clone();
					}
				} else {
					throw new MetaException(1);
				}
				break;
			// 'can grant rights' or current model user
			case 33:
				// Users without RIGHT_GRANT_RIGHTS may still read the object whose id equals their
				// own userId.
				if (canGrantRights() || Objects.equals(userId, id)) {
					result = mm.get(metaObjectType, id, showAll);
					if (result != null) {
						result = result.clone();
					}
				} else {
					throw new MetaException(1);
				}
				break;
			// Current user is an attribute or he can edit user params
			case 34:
				// The object must be fetched first because its owner is stored in the object
				// itself. For example, without RIGHT_CHANGE_MM and with userId 5: an owner of 5 or
				// 0 that is not admin is returned, while any admin param, or a param owned by 7,
				// throws code 1.
				result = mm.get(metaObjectType, id, showAll);
				if (result != null) {
					final UserParamValue userParamValue = (UserParamValue)result;
					final Integer userPraramUserId = userParamValue.getUserId();
					//Admin param only for roleUser = 0, so even privileged user can't see them.
					if (!canChangeMM() &&
						(userParamValue.isAdmin() || (!Objects.equals(userPraramUserId, userId) &&
							!Objects.equals(userPraramUserId, 0)))) {
						throw new MetaException(1);
					}
					result = result.clone();
				}
				break;
			// Current user is an attribute
			case 42:
				result = mm.get(metaObjectType, id, showAll);
				if (result != null) {
					// Field 7 holds the owner for type 42. Here the bypass is RIGHT_GRANT_RIGHTS,
					// and an owner of 0 is readable by everyone.
					final Object userPraramUserId = result.getMetaObjectFieldValue(7);
					//Anonymous lightForm check
					if (!canGrantRights() && !Objects.equals(userPraramUserId, userId) && !Objects.equals(
						userPraramUserId, 0)) {
						throw new MetaException(1);
					}
					result = result.clone();
				}
				break;
			// Current user is an attribute
			case 52:
				result = mm.get(metaObjectType, id, showAll);
				if (result != null) {
					// Same rule as type 42, except that the owner is read from field 4.
					final Object userPraramUserId = result.getMetaObjectFieldValue(4);
					//Anonymous sql check
					if (!canGrantRights() && !Objects.equals(userPraramUserId, userId) && !Objects.equals(
						userPraramUserId, 0)) {
						throw new MetaException(1);
					}
					result = result.clone();
				}
				break;
			case 62:
				// Type 62 needs RIGHT_STATISTIC_READ and throws code 1 without it.
				if (canStatistic()) {
					result = mm.get(metaObjectType, id, showAll);
					if (result != null) {
						result = result.clone();
					}
				} else {
					throw new MetaException(1);
				}
				break;
			default:
				// An unknown type gives code 1103, which the catch below wraps into 1101.
				throw new MetaException(1103, Integer.toString(metaObjectType));
			}

			return (T)result;

		} catch (Exception e) {
			throw new MetaException(1101,
				"type=" + metaObjectType + ", id=" + id, e);
		}
	}

	/**
	 * Ids are filtered first, so denied ids are dropped silently instead of failing the call. The
	 * clones replace the entries of the manager's list in place before it is wrapped in a ZipList.
	 * A null ids list fails on ids.size() and surfaces as CANT_GET_OBJECT_BY_ID.
	 */
	public <T extends MetaObject> List<T> get(final int metaObjectType, final List<Object> ids)
		throws MetaException {
		try {
			final ArrayList<Object> checkedIds = new ArrayList<Object>(ids.size());
			checkIds(metaObjectType, ids, checkedIds);
			final List<MetaObject> result = getMetaModelManager().get(metaObjectType, checkedIds, canShowAll());
			// clone objects
			for (int i = 0; i < result.size(); i++) {
				result.set(i, result.get(i).clone());
			}
			return new ZipList(result);
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECT_BY_ID, "type=" + metaObjectType, e);
		}
	}

	/**
	 * This and the finder methods below share one pattern: take raw ids from the manager with the
	 * session's showAll, then keep only those checkIds allows for the requested type.
	 */
	public List<Object> getAllMetaObjectIds(final int metaObjectType, @Nullable final FilterElement filter)
		throws MetaException {
		try {
			final boolean showAll = canShowAll();
			final List<Object> ids = getMetaModelManager().findAllMetaObjectIDs(metaObjectType, showAll, filter);
			final ArrayList<Object> result = new ArrayList<Object>(ids.size());
			checkIds(metaObjectType, ids, result);
			return result;
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS, "All, type=" + metaObjectType, e);
		}
	}

	/**
	 * The ids returned are children, so they are filtered with the child type's rules.
	 */
	public List<Object> getChildIds(final int parentMetaObjectType, final Object parentId, final int metaObjectType,
		@Nullable final FilterElement filter)
		throws MetaException {
		try {
			final boolean showAll = canShowAll();
			final List<Object> ids =
				getMetaModelManager().getChildIDsByLink(parentMetaObjectType, parentId, metaObjectType, showAll, filter);
			final ArrayList<Object> result = new ArrayList<Object>(ids.size());
			checkIds(metaObjectType, ids, result);
			return result;
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS,
				"childType=" + metaObjectType + ", parentType=" + parentMetaObjectType + ", parentId=" + parentId, e);
		}
	}

	/**
	 * The ids returned are parents, so they are filtered with parentMetaObjectType's rules, not
	 * with the type of the child passed in.
	 */
	public List<Object> getParentIds(final int metaObjectType, final Object id, final int parentMetaObjectType,
		@Nullable final FilterElement filter)
		throws MetaException {
		try {
			final boolean showAll = canShowAll();
			final List<Object> ids =
				getMetaModelManager().getParentIDsByLink(metaObjectType, id, parentMetaObjectType, showAll, filter);
			final ArrayList<Object> result = new ArrayList<Object>(ids.size());
			checkIds(parentMetaObjectType, ids, result);
			return result;
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS,
				"parentType=" + parentMetaObjectType + ", childType=" + metaObjectType + ", childId=" + id, e);
		}
	}

	/**
	 * attributes and values are paired by position and passed to the manager as they are.
	 */
	public List<Object> getMetaObjectIdsByField(final int metaObjectType, final int[] attributes,
		final Object[] values, final @Nullable FilterElement filter)
		throws MetaException {
		try {
			final boolean showAll = canShowAll();
			final List<Object> ids =
				getMetaModelManager().findIdsByFieldValues(metaObjectType, attributes, values, showAll, filter);
			final ArrayList<Object> result = new ArrayList<Object>(ids.size());
			checkIds(metaObjectType, ids, result);
			return result;
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS, "type=" + metaObjectType, e);
		}
	}

	/**
	 * Convenience overload that applies no filter.
	 */
	public List<Object> getAllMetaObjectIds(final int metaObjectType) throws MetaException {
		return getAllMetaObjectIds(metaObjectType, null);
	}

	/**
	 * Convenience overload that applies no filter.
	 */
	public List<Object> getChildIds(final int parentMetaObjectType, final Object parentId, final int metaObjectType)
		throws MetaException {
		return getChildIds(parentMetaObjectType, parentId, metaObjectType, null);
	}

	/**
	 * Convenience overload that applies no filter.
	 */
	public List<Object> getParentIds(final int metaObjectType, final Object id, final int parentMetaObjectType)
		throws MetaException {
		return getParentIds(metaObjectType, id, parentMetaObjectType, null);
	}

	/**
	 * Convenience overload that applies no filter.
	 */
	public List<Object> getMetaObjectIdsByField(final int metaObjectType, final int[] attributes, final Object[] values)
		throws MetaException {
		return getMetaObjectIdsByField(metaObjectType, attributes, values, null);
	}

	/**
	 * Same pattern as getAllMetaObjectIds, but the filter is the only criterion.
	 */
	public List<Object> getMetaObjectIdsByFilter(final int metaObjectType, final FilterElement filter)
		throws MetaException {
		try {
			final boolean showAll = canShowAll();
			final List<Object> ids = getMetaModelManager().findIdsByFilter(metaObjectType, showAll, filter);
			final ArrayList<Object> result = new ArrayList<Object>(ids.size());
			checkIds(metaObjectType, ids, result);
			return result;
		} catch (Exception e) {
			throw new MetaException(MetaErrors.CANT_GET_OBJECTS_IDS, "type=" + metaObjectType, e);
		}
	}

	/**
	 * Appends the allowed ids from source to target and never clears target first, so callers pass
	 * an empty list. For a type with a denied right nothing is appended and no exception is
	 * thrown, unlike get. An unknown type, or any failure, becomes code 1104.
	 */
	private void checkIds(final int metaObjectType, final List<Object> source, final List<Object> target)
		throws MetaException {
		try {
			switch (metaObjectType) {
			// no access check
			case 1:
			case 7:
			case 13:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 41:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 57:
			case 58:
			case 59:
				target.addAll(source);
				break;
			case 2:
				// With RIGHT_CHANGE_MM every id passes; otherwise each id is tested on its own
				// with mask 15970575 and kept in source order. Cases 3, 4, 11, 12 and 17 below do
				// the same with their own check.
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnAspect(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			case 3:
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnFactDscr(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			case 4:
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnFactDscrAttr(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			case 11:
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnTable(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			case 12:
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnTableField(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			case 17:
				if (canChangeMM()) {
					target.addAll(source);
				} else {
					final SecurityModelFactory smf = getSmf();
					for (Object id : source) {
						if (smf.hasAccessOnLayer(15970575, id)) {
							target.add(id);
						}
					}
				}
				break;
			// 'can grant rights' check
			case 31:
			case 32:
			case 35:
			case 36:
			case 37:
			case 38:
				if (canGrantRights()) {
					target.addAll(source);
				}
				break;
			// 'can grant rights' or current model user
			case 33:
				// Without the right, only the user's own id can pass. It is added once even when
				// source lists it several times.
				if (canGrantRights()) {
					target.addAll(source);
				} else if (source.contains(userId)) {
					target.add(userId);
				}
				break;
			// Current user is an attribute or he can edit user params
			case 34:
				// For this list rule the bypass is RIGHT_GRANT_RIGHTS. When source is empty
				// nothing is queried and target stays unchanged.
				if (canGrantRights()) {
					target.addAll(source);
				} else if (!source.isEmpty()) {
					// is user attribute
					final List<Object> currentUserIds = getMetaModelManager()
						.findIdsByFieldValues(34, 4, userId,
							5, false);
					target.addAll(currentUserIds);

					//Admin param only for roleUser = 0, so even privileged user can't see them.
					final List<Object> nonAdminIds = getMetaModelManager()
						.findIdsByFieldValues(34, 4, 0,
							5, false);

					target.addAll(nonAdminIds);
					// intersector
					target.retainAll(source);
				}
				break;
			// Current user is an attribute
			case 42:
				// Same owner-or-0 intersection as type 34, using field 7. It runs even when source
				// is empty and then ends with an empty target.
				if (canGrantRights()) {
					target.addAll(source);
				} else {
					// is user attribute
					final List<Object> currentUserIds = getMetaModelManager()
						.findIdsByFieldValues(42, 7,
							userId);
					target.addAll(currentUserIds);

					//Anonymous lightForm check
					final List<Object> anonymousIds = getMetaModelManager()
						.findIdsByFieldValues(42, 7, 0);
					target.addAll(anonymousIds);

					// intersector
					target.retainAll(source);
				}
				break;
			case 52:
				// Same intersection, using field 4 as the owner of type 52.
				if (canGrantRights()) {
					target.addAll(source);
				} else {
					// is user attribute
					final List<Object> currentUserIds = getMetaModelManager()
						.findIdsByFieldValues(52, 4, userId);
					target.addAll(currentUserIds);

					//Anonymous sql check
					final List<Object> anonymousIds = getMetaModelManager()
						.findIdsByFieldValues(52, 4, 0);
					target.addAll(anonymousIds);

					// intersector
					target.retainAll(source);
				}
				break;
			case 62:
				if (canStatistic()) {
					target.addAll(source);
				}
				break;
			default:
				throw new MetaException(1103, Integer.toString(metaObjectType));
			}

		} catch (Exception e) {
			// This catch also rewraps MetaExceptions thrown above, so callers always see code 1104
			// with the original as its cause.
			throw new MetaException(1104, e);
		}
	}

	/**
	 * Rights are checked on the object's type, then validCheck runs, then the manager creates the
	 * object under the session user name and returns the new id.
	 */
	public Object create(final MetaObject mo)
		throws MetaException {
		if (mo == null) {
			throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
		}
		if (!canEdit(mo.getMetaObjectType())) {
			throw new MetaException(1);
		}
		validCheck(mo);
		return getMetaModelManager().create(mo, sessionInstance.getUserName());
	}

	/**
	 * The order is null check, edit right, a non-zero id, validCheck, then any dependent updates.
	 * The object itself is written last.
	 */
	public void update(final MetaObject mo)
		throws MetaException {
		if (mo == null) {
			throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
		}
		if (!canEdit(mo.getMetaObjectType())) {
			throw new MetaException(1);
		}
		// An id of 0 means the object has never been stored, so code 1304 is reported with the
		// type name.
		if (mo.getId() == 0) {
			throw new MetaException(1304,
				new Object[]{MetaObjectCreator.getMetaObjectName(mo.getMetaObjectType()), mo.getId()});
		}
		validCheck(mo);
		final MetaModelServerManager mm = getMetaModelManager();
		final String userName = sessionInstance.getUserName();

		try {
			switch (mo.getMetaObjectType()) {
			case MetaObjectTypes.FACTDSCR: {
				// A changed VALID of a fact dscr is copied to VALID of all its attributes
				final MetaObject fd = mm.get(MetaObjectTypes.FACTDSCR, mo.getObjectId(), true);
				final Object v = mo.getMetaObjectFieldValue(FactDscrValue.VALID);
				if (!v.equals(fd.getMetaObjectFieldValue(FactDscrValue.VALID))) {
					final List<Object> factDscrAttrIds = mm.findIdsByFieldValues(MetaObjectTypes.FACTDSCRATTR,
						FactDscrAttrValue.FACTDSCRID, mo.getObjectId(), true, null);
					for (final FactDscrAttrValue factDscrAttr : (List<FactDscrAttrValue>)(List)mm.get(MetaObjectTypes.FACTDSCRATTR, factDscrAttrIds,
						true)) {
						if (!factDscrAttr.getMetaObjectFieldValue(FactDscrAttrValue.VALID).equals(v)) {
							factDscrAttr.setMetaObjectFieldValue(FactDscrAttrValue.VALID, v);
							mm.update(factDscrAttr, userName);
						}
					}
				}
				break;
			}
			}
		} catch (MetaException e) {
			throw e;
		} catch (Throwable e) {
			throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, e);
		}
		// Runs for every type after the dependent updates, so attributes already hold the new
		// VALID when the fact dscr is saved.
		mm.update(mo, userName);
	}

	/**
	 * Checks that depend on the object's type; types not listed here pass without a check.
	 */
	private void validCheck(final MetaObject mo)
		throws MetaException {
		switch (mo.getMetaObjectType()) {
		case 12:
			final TableFieldValue tableField = (TableFieldValue)mo;
			final FieldLogicalType fieldLogicalType = tableField.getLogicalType();
			// Only single logical types must be unique within a table. If the table cannot be
			// loaded, the check is skipped.
			if (fieldLogicalType.isSingle()) {
				final TableValue table = TableValue.getTable(tableField.getTableId(), getMetaModelManager());
				if (table != null) {
					// check for singular and primary
					final Object tableFieldId = table.getTableFieldIdByLogicalType(fieldLogicalType);
					// Comparing with mo's own id lets a field that already holds this logical type
					// be saved again. For example, if the table has field 40 of this type, saving
					// field 40 passes and saving field 41 throws code 1300.
					if (tableFieldId != null && !tableFieldId.equals(mo.getObjectId())) {
						throw new MetaException(1300,
							new Object[]{fieldLogicalType.getLocalizedName(), table.getName()});
					}
					if (fieldLogicalType.isPk()) {
						// check for multiple primary for one table
						final Object pkTableFieldId = table.getPkTableFieldId();
						if (pkTableFieldId != null && !pkTableFieldId.equals(mo.getObjectId())) {
							throw new MetaException(1301, new Object[]{table.getName()});
						}
						// check for global uniqueness of pk table field name
						final TableFieldValue tableField1 = TableFieldValue
							.getPKTableFieldByPKTableFieldName(mo.getName(), getMetaModelManager());
						if (tableField1 != null && !tableField1.getObjectId().equals(mo.getObjectId())) {
							throw new MetaException(1303, new Object[]{mo.getName()});
						}
					}
				}
			}
			break;
		case 34: {
			//If we try to edit another user's param, then we try to edit usr param with user_id = 0 (global setting) then canGrantRights() || canChangeMM() else only canGrantRights()
			//If we try to edit our own param, then if it's global setting we check canChangeMM(), if it's not, it can be edited anyway
			final UserParamValue userParamValue = (UserParamValue)mo;
			final Integer userPraramUserId = userParamValue.getUserId();
			// Worked example with userId 5: RIGHT_GRANT_RIGHTS allows everything; an owner of 0
			// needs RIGHT_CHANGE_MM; an owner of 5 is allowed only if the param is neither admin
			// nor read-only; an owner of 7 throws code 1.
			if (canGrantRights() ||
				(canChangeMM() && Objects.equals(userPraramUserId, 0)) ||
				(Objects.equals(userPraramUserId, userId) && !userParamValue.isAdmin() &&
					!userParamValue.isReadOnly())) {
				return;
				//Nothing to check here.
			}
			throw new MetaException(1);
		}
		case 42: {
			final Object lightFormUserId = mo.getMetaObjectFieldValue(7);
			// Type 42 keeps its owner in field 7. Unlike type 34, the user's own object has no
			// admin or read-only restriction.
			if (canGrantRights() || (canChangeMM() && Objects.equals(lightFormUserId, 0)) ||
				Objects.equals(lightFormUserId, userId)) {
				return;
				//Nothing to check here.
			} else {
				throw new MetaException(1);
			}
		}
		case 52: {
			final Object lightFormUserId = mo.getMetaObjectFieldValue(4);
			// Same rule as type 42, with the owner taken from field 4.
			if (canGrantRights() || (canChangeMM() && Objects.equals(lightFormUserId, 0)) ||
				Objects.equals(lightFormUserId, userId)) {
				return;
				//Nothing to check here.
			} else {
				throw new MetaException(1);
			}
		}
		}
	}

	//region Delete MO and Links

	public void remove(final MetaObject mo)
		throws MetaException {
		if (mo == null) {
			throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
		}
		// Removes by the object's type and id; a null object is reported as UNHANDLED_EXCEPTION.
		remove(mo, mo.getMetaObjectType(), mo.getObjectId());
	}

	public void remove(final int metaObjectType, final Object id)
		throws MetaException {
		// Entry point for removing by id; it is also used recursively for dependent objects.
		remove(null, metaObjectType, id);
	}

	private void remove(@Nullable final MetaObject mo, final int metaObjectType, final Object id)
		throws MetaException {
		// Without the edit right the call returns quietly and removes nothing. Nested removals of
		// dependent objects therefore skip the types this session cannot edit.
		if (!canEdit(metaObjectType)) {
			return;
		}
		final MetaModelServerManager mMM = getMetaModelManager();

		// The whole dependent tree is checked before anything is deleted, so a denial on a
		// descendant throws while everything is still intact. After that, dependents and links go
		// first and the object itself is deleted last.
		checkCanRemove(null, metaObjectType, id, mMM, canShowAll());
		removeLinked(metaObjectType, id, mMM, canShowAll());
		mMM.remove(metaObjectType, id);
	}

	/**
	 * Applies the owner rules for user-bound types, loading the object by id when mo is null, and
	 * then recurses into every child found through getChildObjectByIdTypes.
	 */
	private void checkCanRemove(@Nullable final MetaObject mo, final int metaObjectType, final Object id,
		final MetaModelServerManager mMM, final boolean showAll)
		throws MetaException {
		switch (metaObjectType) {
		case 34: {
			final UserParamValue userParamValue = mo != null ? (UserParamValue)mo : UserParamValue.getUserParam(id, mMM);
			final int eventUserId = userParamValue.getUserId();
			// Without RIGHT_GRANT_RIGHTS, removal is allowed only for a param owned by 0 when the
			// user has RIGHT_CHANGE_MM, or for the user's own param that is neither admin nor
			// read-only. This matches validCheck for edits.
			if (!canGrantRights()) {
				if (!(canChangeMM() && Objects.equals(eventUserId, 0)) && (!Objects.equals(eventUserId, userId) ||
					userParamValue.isAdmin() || userParamValue.isReadOnly())) {
					throw new MetaException(1);
				}
			}
			break;
		}
		case 42: {
			final UserLightFormValue userLightFormValue =
				mo != null ? (UserLightFormValue)mo : UserLightFormValue.getUserLightForm(id, mMM);
			final Object eventUserId = userLightFormValue.getUserId();
			// Same owner rule for type 42 and, below, for type 52, but with no admin or read-only
			// flags.
			if (!canGrantRights()) {
				if (!(canChangeMM() && Objects.equals(eventUserId, 0)) && !Objects.equals(eventUserId, userId)) {
					throw new MetaException(1);
				}
			}
			break;
		}
		case 52: {
			final UserSqlValue userSqlValue =
				mo != null ? (UserSqlValue)mo : UserSqlValue.getSql(id, mMM);
			final Object eventUserId = userSqlValue.getUserId();
			if (!canGrantRights()) {
				if (!(canChangeMM() && Objects.equals(eventUserId, 0)) && !Objects.equals(eventUserId, userId)) {
					throw new MetaException(1);
				}
			}
			break;
		}
		}

		// Each entry holds a child type at index 0 and, at index 1, the field of that child that
		// stores this object's id. The recursion follows that tree to any depth.
		final int[][] childObjects = MetaObjectCreator.getChildObjectByIdTypes(metaObjectType);
		if (childObjects != null) {
			for (int[] childObject : childObjects) {
				final List<Object> childIds =
					mMM.findIdsByFieldValues(childObject[0], childObject[1], id);
				for (Object childId : childIds) {
					checkCanRemove(null, childObject[0], childId, mMM, showAll);
				}
			}
		}
	}

	/**
	 * Removes the objects and links depending on the given object. Called from remove() before the object itself is
	 * deleted.
	 */
	private void removeLinked(final int metaObjectType, final Object id, final MetaModelServerManager mMM,
		final boolean showAll)
		throws MetaException {
		// Deletes dependents in this order: child objects that reference the id, links to parents,
		// links to children, type-specific rights and links, and finally references from other
		// objects.
		int[][] childObjects;
		int[] childObjectTypes;

		childObjects = MetaObjectCreator.getChildObjectByIdTypes(metaObjectType);
		if (childObjects != null) {
			for (int[] childObject : childObjects) {
				List<Object> childIds =
					mMM.findIdsByFieldValues(childObject[0], childObject[1], id, showAll, null);
				// Goes through the public per-id remove, so each child gets its own canEdit check,
				// its own checkCanRemove and its own removeLinked. A child of a type this session
				// cannot edit is left in place.
				remove(childObject[0], childIds);
			}
		}

		final String userName = sessionInstance.getUserName();
		int parentMetaObjectType;
		parentMetaObjectType = MetaObjectCreator.getParentObjectType(metaObjectType);
		// A parent type of 0 means the type has no parent links.
		if (parentMetaObjectType != 0) {
			List<Object> parentIds =
				mMM.getParentIDsByLink(metaObjectType, id, parentMetaObjectType, showAll, null);
			for (Object parentId : parentIds) {
				mMM.unlink(metaObjectType, id, parentMetaObjectType, parentId, userName);
				// After each unlink, the pair-specific cleanup runs as well (graphic cartridge to
				// layer).
				removeLinked(metaObjectType, id, parentMetaObjectType, parentId, mMM, showAll);
			}
		}

		childObjectTypes = MetaObjectCreator.getChildObjectTypes(metaObjectType);
		if (childObjectTypes != null) {
			for (int childObject : childObjectTypes) {
				List<Object> childIds =
					mMM.getChildIDsByLink(metaObjectType, id, childObject, showAll, null);
				for (Object childId : childIds) {
					mMM.unlink(childObject, childId, metaObjectType, id, userName);
					removeLinked(childObject, childId, metaObjectType, id, mMM, showAll);
				}
			}
		}

		switch (metaObjectType) {
		// remove fact dscr
		case MetaObjectTypes.FACTDSCR: {
			// Report links of the fact dscr are removed first. The sql and layer it points to are
			// removed only when no other fact dscr uses them.
			remove(MetaObjectTypes.LINKFDTOREP, mMM.findIdsByFieldValues(MetaObjectTypes.LINKFDTOREP, LinkFDtoRepValue.FACTDSCRID, id, showAll, null));
			//select
			final FactDscrValue fd = (FactDscrValue)mMM.get(metaObjectType, id, showAll);
			// must remove sql
			if (isEmpty(id, mMM.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.SQLID, fd.getSqlId()))) {
				remove(MetaObjectTypes.SQL, fd.getSqlId());
			}
			// must remove layer
			if (isEmpty(id, mMM.findIdsByFieldValues(MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID, fd.getLayerId()))) {
				remove(MetaObjectTypes.LAYER, fd.getLayerId());
			}
			break;
		}
		// table remove
		case MetaObjectTypes.TABLE:
			// rights
			remove(MetaObjectTypes.LINKROLETOTABLE, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE, LinkRoleToTable.TABLEID, id, showAll, null));
			break;
		case MetaObjectTypes.TABLEFIELD:
			// rights
			remove(MetaObjectTypes.LINKROLETOTF, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF, LinkRoleToTableField.TABLEFIELDID, id));
			break;
		case MetaObjectTypes.LAYER:
			// rights
			remove(MetaObjectTypes.LINKROLETOLAYER, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER, LinkRoleToLayer.LAYERID, id, showAll, null));
			remove(MetaObjectTypes.LAYERRESTRICTION, mMM.findIdsByFieldValues(MetaObjectTypes.LAYERRESTRICTION, LayerRestriction.LAYERID, id, showAll, null));
			break;
		case MetaObjectTypes.BANK:
			// Every rights row and layer restriction for the bank is deleted, across all three
			// link types.
			remove(MetaObjectTypes.LINKROLETOTF, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF, LinkRoleToTableField.BANKID, id, showAll, null));
			remove(MetaObjectTypes.LINKROLETOTABLE, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE, LinkRoleToTable.BANKID, id, showAll, null));
			remove(MetaObjectTypes.LINKROLETOLAYER, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER, LinkRoleToLayer.BANKID, id, showAll, null));
			remove(MetaObjectTypes.LAYERRESTRICTION, mMM.findIdsByFieldValues(MetaObjectTypes.LAYERRESTRICTION, LayerRestriction.BANKID, id, showAll, null));
			break;
		case MetaObjectTypes.ROLE:
			// Every rights row and layer restriction for the role is deleted.
			remove(MetaObjectTypes.LINKROLETOTF, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTF, LinkRoleToTableField.ROLEID, id, showAll, null));
			remove(MetaObjectTypes.LINKROLETOTABLE, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOTABLE, LinkRoleToTable.ROLEID, id, showAll, null));
			remove(MetaObjectTypes.LINKROLETOLAYER, mMM.findIdsByFieldValues(MetaObjectTypes.LINKROLETOLAYER, LinkRoleToLayer.ROLEID, id, showAll, null));
			remove(MetaObjectTypes.LAYERRESTRICTION, mMM.findIdsByFieldValues(MetaObjectTypes.LAYERRESTRICTION, LayerRestriction.ROLEID, id, showAll, null));
			break;
		case MetaObjectTypes.REPORT:
			remove(MetaObjectTypes.LINKFDTOREP, mMM.findIdsByFieldValues(MetaObjectTypes.LINKFDTOREP, LinkFDtoRepValue.REPORTID, id, showAll, null));
			break;
		}

		//remove usages
		switch (metaObjectType) {
		case MetaObjectTypes.LAYER:
			for (final FactDscrValue factDscr : (List<FactDscrValue>)(List)MetaObject.getMetaObjects(MetaObjectTypes.FACTDSCR,
				mMM.findIdsByFieldValues(
					MetaObjectTypes.FACTDSCR, FactDscrValue.LAYERID,
					id), mMM)) {
				// Layer and table-field references are cleared to 0, while the report and verifier
				// references below are cleared to null.
				factDscr.setLayerId(0);
				update(factDscr);
			}
			break;
		case MetaObjectTypes.TABLEFIELD:
			for (final FactDscrAttrValue factDscrAttr : (List<FactDscrAttrValue>)(List)MetaObject.getMetaObjects(
				MetaObjectTypes.FACTDSCRATTR,
				mMM.findIdsByFieldValues(
					MetaObjectTypes.FACTDSCRATTR, FactDscrAttrValue.TABLEFIELDID,
					id), mMM)) {
				factDscrAttr.setTableFieldId(0);
				update(factDscrAttr);
			}
			break;
		case MetaObjectTypes.SQL:
			for (final FactDscrValue factDscr : (List<FactDscrValue>)(List)MetaObject.getMetaObjects(MetaObjectTypes.FACTDSCR,
				mMM.findIdsByFieldValues(
					MetaObjectTypes.FACTDSCR, FactDscrValue.SQLID, id), mMM)) {
				// Fact dscrs and then reports that point at this sql lose the reference.
				factDscr.setSqlId(0);
				update(factDscr);
			}
			for (final ReportValue report : (List<ReportValue>)(List)MetaObject
				.getMetaObjects(MetaObjectTypes.REPORT, mMM.findIdsByFieldValues(
					MetaObjectTypes.REPORT, 7,
					id), mMM)) {
				report.setSqlId(null);
				update(report);
			}
			break;
		case MetaObjectTypes.XML:
			for (final ReportValue report : (List<ReportValue>)(List)MetaObject
				.getMetaObjects(MetaObjectTypes.REPORT, mMM.findIdsByFieldValues(
					MetaObjectTypes.REPORT, 6,
					id), mMM)) {
				// Reports and verifiers that point at this xml lose the reference.
				report.setXmlId(null);
				update(report);
			}
			for (final VerifierValue verifier : (List<VerifierValue>)(List)MetaObject
				.getMetaObjects(MetaObjectTypes.VERIFIER, mMM.findIdsByFieldValues(
					MetaObjectTypes.VERIFIER, VerifierValue.XMLID,
					id), mMM)) {
				verifier.setXmlId(null);
				update(verifier);
			}
			break;
		case MetaObjectTypes.FACTDSCR:
			for (final VerifierValue verifier : (List<VerifierValue>)(List)MetaObject
				.getMetaObjects(MetaObjectTypes.VERIFIER, mMM.findIdsByFieldValues(
					MetaObjectTypes.VERIFIER, VerifierValue.FACTDSCRID,
					id), mMM)) {
				// Verifiers attached to the removed fact dscr are kept, with the reference
				// cleared.
				verifier.setFactDscrId(null);
				update(verifier);
			}
			break;
		}
	}

	/**
	 * Changes ids by removing the first occurrence of id. It returns true when nothing else is
	 * left; for example, [3] with id 3 gives true, and [3, 4] gives false.
	 */
	private boolean isEmpty(final Object id, final List<Object> ids) {
		ids.remove(id);
		return ids.isEmpty();
	}

	/**
	 * Cleanup for one unlinked child–parent pair. Only a layer unlinked from a graphic cartridge
	 * has extra rows: the LINKGCTOLAYERPARAM rows whose attributes 3 and 4 match the cartridge id
	 * and the layer id are removed.
	 */
	private void removeLinked(final int childType, final Object childId, final int parentType, final Object parentId,
		final MetaModelServerManager mMM, final boolean showAll)
		throws MetaException {
		if (parentType == MetaObjectTypes.GRAPHICCARTRIDGE && childType == MetaObjectTypes.LAYER) {
			remove(MetaObjectTypes.LINKGCTOLAYERPARAM, mMM.findIdsByFieldValues(MetaObjectTypes.LINKGCTOLAYERPARAM, new int[]{3, 4}, new Object[]{parentId, childId}, showAll, null));
		}
	}

	/**
	 * Each id is removed on its own, with its own checks. A failure partway through leaves the ids
	 * before it removed.
	 */
	public void remove(final int metaObjectType, final List<Object> ids)
		throws MetaException {
		for (Object id : ids) {
			remove(metaObjectType, id);
		}
	}

	//endregion

	//region Link, Unlink

	public int link(final MetaObject moFrom, final MetaObject moTo)
		throws MetaException {
		// Only the edit right on the source type is checked. The int returned comes from the
		// manager unchanged.
		if (moFrom != null && moTo != null) {
			if (!canEdit(moFrom.getMetaObjectType())) {
				throw new MetaException(1);
			}
			return getMetaModelManager().link(moFrom, moTo, sessionInstance.getUserName());
		}
		throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
	}

	public int link(final int moTypeFrom, final Object moIdFrom, final int moTypeTo, final Object moIdTo)
		throws MetaException {

		// Null ids are reported as UNHANDLED_EXCEPTION; a denied right throws code 1.
		if (moIdFrom != null && moIdTo != null) {
			if (!canEdit(moTypeFrom)) {
				throw new MetaException(1);
			}
			return getMetaModelManager().link(moTypeFrom, moIdFrom, moTypeTo, moIdTo, sessionInstance.getUserName());
		}
		throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
	}

	public void unlink(final MetaObject moFrom, final MetaObject moTo)
		throws MetaException {

		// After the manager unlinks, the pair cleanup runs, so the cartridge-layer params go as
		// well.
		if (moFrom != null && moTo != null) {
			if (!canEdit(moFrom.getMetaObjectType())) {
				throw new MetaException(1);
			}
			getMetaModelManager().unlink(moFrom, moTo, sessionInstance.getUserName());
			removeLinked(moFrom.getMetaObjectType(), moFrom.getObjectId(), moTo.getMetaObjectType(),
				moTo.getObjectId(), getMetaModelManager(), canShowAll());
			return;
		}
		throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
	}

	public void unlink(final int moTypeFrom, final Object moIdFrom, final int moTypeTo, final Object moIdTo)
		throws MetaException {
		// Unlike the object overload, a denied right returns quietly here, and null ids are passed
		// on without a check.
		if (!canEdit(moTypeFrom)) {
			return;
		}
		getMetaModelManager().unlink(moTypeFrom, moIdFrom, moTypeTo, moIdTo, sessionInstance.getUserName());
		removeLinked(moTypeFrom, moIdFrom, moTypeTo, moIdTo, getMetaModelManager(), canShowAll());
	}

	public void linkUp(final MetaObject moNext, final MetaObject moPrev)
		throws MetaException {
		// A denied right returns quietly, but null arguments throw.
		if (moNext != null && moPrev != null) {
			if (!canEdit(moNext.getMetaObjectType())) {
				return;
			}
			getMetaModelManager().linkUp(moNext, moPrev, sessionInstance.getUserName());
			return;
		}
		throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
	}

	public void linkDown(final MetaObject moPrev, final MetaObject moNext)
		throws MetaException {
		// Mirrors linkUp with the roles of the two objects reversed.
		if (moPrev != null && moNext != null) {
			if (!canEdit(moPrev.getMetaObjectType())) {
				return;
			}
			getMetaModelManager().linkDown(moPrev, moNext, sessionInstance.getUserName());
			return;
		}
		throw new MetaException(MetaErrors.UNHANDLED_EXCEPTION, new NullPointerException());
	}

	//endregion

	//region Misc

	public NamedTree<List<ReportValue>> getCommonProcedures(
		final ReportLogicalType reportLogicalType, final Boolean modeling)
		throws MetaException {
		try {
			// Calls getProcedures on the JMX service gee.startup:service=ProcDeployer found on the
			// JBoss MBean server, under doPrivileged. A null modeling is sent as false.
			return AccessController.doPrivileged(new PrivilegedExceptionAction<NamedTree<List<ReportValue>>>() {
				@Override
				public NamedTree<List<ReportValue>> run()
					throws Exception {
					// The deployer hands out CommonReportValue lists (a kind of ReportValue).
					return (NamedTree<List<ReportValue>>)MBeanServerLocator.locateJBoss().invoke(
						new ObjectName("gee.startup:service=ProcDeployer"),
						"getProcedures",
						new Object[]{reportLogicalType, Boolean.TRUE.equals(modeling)},
						new String[]{ReportLogicalType.class.getName(), boolean.class.getName()});
				}
			});
		} catch (PrivilegedActionException ex) {
			// The wrapper is removed so code 2 carries the real cause. Any other failure also
			// becomes code 2.
			throw new MetaException(2, ex.getCause());
		} catch (Throwable ex) {
			throw new MetaException(2, ex);
		}
	}

	/**
	 * The user's own light form for this fact dscr takes priority over the shared one. Slot
	 * lightFormId holds an Integer clob or xml id, where null or 0 means empty. For example, if
	 * the user's slot is 0 and the shared slot is 12, the xml with id 12 is returned; if both are
	 * empty, the method returns null.
	 */
	public String getLightForm(final Object factDscrId, final int lightFormId)
		throws MetaException {
		final MetaModelServerManager mMM = getMetaModelManager();

		final UserLightFormValue ulf = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(factDscrId, userId, mMM);

		if (ulf != null && ulf.getMetaObjectFieldValue(lightFormId) != null && ((Integer)ulf.getMetaObjectFieldValue(lightFormId)) != 0) {
			return UserClobValue.getUserClob(ulf.getMetaObjectFieldValue(lightFormId), mMM).getClobData();
		}

		final LightFormValue lf = LightFormValue.getLightFormByFactDscrId(factDscrId, mMM);
		if (lf != null && lf.getMetaObjectFieldValue(lightFormId) != null && ((Integer)lf.getMetaObjectFieldValue(lightFormId)) != 0) {
			return XmlValue.getXml(lf.getMetaObjectFieldValue(lightFormId), mMM).getXmlData();
		}

		return null;
	}

	/**
	 * No rights are checked here: the row always belongs to the current userId. A null xml clears
	 * the slot, and a non-null xml creates or overwrites the user's clob.
	 */
	public void setLightForm(final Object factDscrId, final int lightFormId, final String xml)
		throws MetaException {
		final String userName = sessionInstance.getUserName();
		final MetaModelServerManager mMM = getMetaModelManager();
		final FactDscrValue fd = FactDscrValue.getFactDscr(factDscrId, mMM);
		final UserLightFormValue ulf = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(factDscrId, userId, mMM);

		if (ulf == null) {
			// When no user row exists and xml is null, nothing needs clearing and no row is
			// created.
			if (xml != null) {
				final Object id = mMM
					.create(new UserClobValue(fd.getName(), ClobType.LightForm, xml), userName);
				final UserLightFormValue ulf1 = new UserLightFormValue();
				ulf1.setFactDscrId(factDscrId);
				ulf1.setUserId(userId);
				ulf1.setMetaObjectFieldValue(lightFormId, id);
				mMM.create(ulf1, userName);
			}
		} else {
			final Object uclobId = ulf.getMetaObjectFieldValue(lightFormId);
			// An empty slot (null or 0) gets a new clob, and the row is updated to point at it.
			if (uclobId == null || ((Integer)uclobId) == 0) {
				if (xml != null) {
					ulf.setMetaObjectFieldValue(lightFormId, mMM
						.create(new UserClobValue(fd.getName(), ClobType.LightForm, xml),
							sessionInstance.getUserName()));
					mMM.update(ulf, userName);
				}
			} else {
				final UserClobValue uclob = UserClobValue.getUserClob(uclobId, mMM);
				if (xml == null) {
					// The clob is deleted before the slot is set to null; getLightForm treats null
					// the same as 0.
					mMM.remove(uclob);
					ulf.setMetaObjectFieldValue(lightFormId, null);
					mMM.update(ulf, userName);
				} else {
					uclob.setClobData(xml);
					mMM.update(uclob, userName);
				}
			}
		}
	}

	public List<String> getUserSqlNames(final Object factDscrId)
		throws MetaException {
		// Names of this user's queries for the fact dscr, in the order the manager returns them.
		final List<UserSqlValue> sqls = UserSqlValue.getSqlsByFactDscrIdAndUserId(factDscrId, userId, getMetaModelManager());
		final List<String> res = new ArrayList<String>(sqls.size());
		for (UserSqlValue sql : sqls) {
			res.add(sql.getName());
		}
		return res;
	}

	public String getUserSql(final Object factDscrId, final String name)
		throws MetaException {
		final UserSqlValue sql = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(factDscrId, userId, name, getMetaModelManager());
		return sql == null ? null : sql.getQuery();
	}

	/**
	 * Stores the user's query of the name; a null text removes it.
	 */
	public void setUserSql(final Object factDscrId, final String name, final String sqlText)
		throws MetaException {
		final String userName = sessionInstance.getUserName();
		final MetaModelServerManager mMM = getMetaModelManager();
		final UserSqlValue sql = UserSqlValue.getSqlByFactDscrIdAndUserIdAndName(factDscrId, userId, name, mMM);
		// With no stored query, a null text does nothing. Otherwise a clob is created first,
		// because the new UserSqlValue needs its id.
		if (sql == null) {
			if (sqlText != null) {
				final Object clobId = mMM.create(new UserClobValue(name, ClobType.Sql, sqlText), userName);
				mMM.create(new UserSqlValue(name, clobId, userId, factDscrId), userName);
			}
		} else {
			final UserClobValue uclob = sql.getClob();
			if (sqlText == null) {
				// The sql row is deleted before its clob, and a missing clob is tolerated.
				mMM.remove(sql);
				if (uclob != null) {
					mMM.remove(uclob);
				}
			} else if (uclob == null) {
				// An existing query without a clob gets a new clob, whose id is written into its
				// CLOBID field.
				sql.setMetaObjectFieldValue(UserSqlValue.CLOBID, mMM.create(new UserClobValue(name, ClobType.Sql, sqlText), userName));
				mMM.update(sql, userName);
			} else {
				uclob.setClobData(sqlText);
				mMM.update(uclob, userName);
			}
		}
	}

	public List<Object> getLightFactDscrIds(final Object aspectId)
		throws MetaException {
		final MetaModelServerManager mMM = getMetaModelManager();
		// Hidden children are never included here, whatever canShowAll says, and the ids are then
		// filtered by the fact-dscr access rule.
		final List<Object> factDscrIds = mMM.getChildIDsByLink(MetaObjectTypes.ASPECT, aspectId, MetaObjectTypes.FACTDSCR, false, null);
		final List<Object> res = new ArrayList<Object>(factDscrIds.size());

		checkIds(3, factDscrIds, res);

		for (Iterator<Object> iter = res.iterator(); iter.hasNext(); ) {
			final Object factDscrId = iter.next();
			final UserLightFormValue ulf =
				UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(factDscrId, userId, mMM);

			// With no user row, the shared light form decides: the id is kept only if that form
			// exists and is enabled. A user row, when present, decides alone.
			if (ulf == null) {
				// берем свободную
				final LightFormValue lf = LightFormValue.getLightFormByFactDscrId(factDscrId, mMM);
				if (lf != null && lf.isEnabled()) {
					continue;
				}
				iter.remove();
			} else if (!ulf.isEnabled()) {
				iter.remove();
			}
		}
		return res;
	}

	/**
	 * With no user row, one is created with empty form slots and only the enabled flag set;
	 * otherwise only the flag of the existing row is updated.
	 */
	public void setLightFormEnable(final Object factDscrId, final boolean enable)
		throws MetaException {
		final MetaModelServerManager mMM = getMetaModelManager();
		final UserLightFormValue ulf = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(factDscrId, userId, mMM);

		if (ulf == null) {
			mMM.create(
				new UserLightFormValue(factDscrId, userId, null, null, null, null, enable),
				sessionInstance.getUserName());
		} else {
			ulf.setEnabled(enable);
			mMM.update(ulf, sessionInstance.getUserName());
		}
	}

	//endregion

	//region SecurityModel

	public boolean hasAccessOnRoleRight(final String role)
		throws MetaException {
		// The security methods below pass straight through to the session's SecurityModelFactory.
		return getSmf().hasAccessOnRoleRight(role);
	}

	public boolean hasAccessOnFactDscr(final int maskAccess, final Object factDscrId)
		throws MetaException {
		return getSmf().hasAccessOnFactDscr(maskAccess, factDscrId);
	}

	public boolean hasAccessOnFactDscrAttr(final int maskAccess, final Object factDscrAttrId)
		throws MetaException {
		return getSmf().hasAccessOnFactDscrAttr(maskAccess, factDscrAttrId);
	}

	public boolean hasAccessOnTable(final int maskAccess, final Object tableId)
		throws MetaException {
		return getSmf().hasAccessOnTable(maskAccess, tableId);
	}

	public boolean hasAccessOnTableField(final int maskAccess, final Object tableFieldId)
		throws MetaException {
		return getSmf().hasAccessOnTableField(maskAccess, tableFieldId);
	}

	public boolean hasAccessOnLayer(final int maskAccess, final Object layerId)
		throws MetaException {
		return getSmf().hasAccessOnLayer(maskAccess, layerId);
	}

	public String[] getLayerRestrictions(final Object layerId)
		throws MetaException {
		return getSmf().getLayerRestrictions(layerId);
	}

	public int getRightsOnFactDscr(final int maskAccess, final Object factDscrId)
		throws MetaException {
		return getSmf().getRightsOnFactDscr(maskAccess, factDscrId);
	}

	public int getRightsOnTable(final int maskAccess, final Object tableId)
		throws MetaException {
		return getSmf().getRightsOnTable(maskAccess, tableId);
	}

	public int getRightsOnTableField(final int maskAccess, final Object tableFieldId)
		throws MetaException {
		return getSmf().getRightsOnTableField(maskAccess, tableFieldId);
	}

	public int getRightsOnLayer(final int maskAccess, final Object layerId)
		throws MetaException {
		return getSmf().getRightsOnLayer(maskAccess, layerId);
	}

	public int[] getRightsOnFactDscrAttrs(final int maskAccess, final Object[] factDscrAttrIds)
		throws MetaException {
		// Results are parallel to the input array, and an empty array gives an empty result.
		final int[] res = new int[factDscrAttrIds.length];
		final SecurityModelFactory smf = getSmf();
		for (int i = 0; i < factDscrAttrIds.length; i++) {
			res[i] = smf.getRightsOnFactDscrAttr(maskAccess, factDscrAttrIds[i]);
		}
		return res;
	}

	public int[] getRightsOnFactDscrs(final int maskAccess, final Object[] factDscrIds)
		throws MetaException {
		// Parallel results, one per fact dscr id, in the order given.
		final int[] res = new int[factDscrIds.length];
		final SecurityModelFactory smf = getSmf();
		for (int i = 0; i < factDscrIds.length; i++) {
			res[i] = smf.getRightsOnFactDscr(maskAccess, factDscrIds[i]);
		}
		return res;
	}

	public int[] getRightsOnLayers(final int maskAccess, final Object[] layerIds)
		throws MetaException {
		// Parallel results, one per layer id, in the order given.
		final int[] res = new int[layerIds.length];
		final SecurityModelFactory smf = getSmf();
		for (int i = 0; i < layerIds.length; i++) {
			res[i] = smf.getRightsOnLayer(maskAccess, layerIds[i]);
		}
		return res;
	}

	@NotNull
	public Map<Object, String> getLayerUniqueNames()
		throws MetaException {
		final MetaModelServerManager mm = getMetaModelManager();
		// Goes from the session bank to its model and takes that model's layers. Layers this user
		// may not see are dropped through the type-17 rule.
		final Integer modelId = MetaUtil.getBank(bankId, mm).getModelId();
		final List<Object> layerIds = MetaUtil.getModel(modelId, mm).getLayerIds();
		ArrayList<Object> allowedLayerIds = new ArrayList<Object>(layerIds.size());
		checkIds(17, layerIds, allowedLayerIds);
		final List<LayerValue> layers = (List<LayerValue>)(List)MetaObject.getMetaObjects(17, allowedLayerIds, mm);

		final Map<Object, String> uniqueNames = new HashMap<Object, String>();
		for (LayerValue layer : layers) {
			// Layers with no unique key for the model are left out, so the map may be smaller than
			// the list of allowed layers but is never null.
			String uniqueName = layer.getLayerUniqueKey(modelId);
			if (uniqueName != null) {
				uniqueNames.put(layer.getObjectId(), uniqueName);
			}
		}
		return uniqueNames;
	}

	public List<Object> filterFactDscrIdsByModelId(final List<Object> source, final Object modelId)
		throws MetaException {
		// The manager is wrapped in MetaModelShowAllManager for this filter, whatever canShowAll
		// says.
		return FactDscrValue.filterFactDscrIdsByModelId(source, modelId, new MetaModelShowAllManager(getMetaModelManager()));
	}

	public List<Object> getChildFactDscrIds(@NotNull final Object factDscrId, @Nullable final Object layerId,
		final boolean recursive)
		throws MetaException {
		final MetaModelServerManager mm = getMetaModelManager();

		// A denied user and an unknown fact dscr both get an empty, immutable list rather than an
		// exception.
		if (canChangeMM() || getSmf().hasAccessOnFactDscr(15970575, factDscrId)) {
			final FactDscrValue factDscrValue = FactDscrValue.getFactDscr(factDscrId, mm);
			if (factDscrValue != null) {
				final List<FactDscrValue> childFactDscrs = factDscrValue.getChildFactDscrsImpl(layerId, recursive);
				final List<Object> res = new ArrayList<Object>(childFactDscrs.size());
				for (FactDscrValue fd : childFactDscrs) {
					res.add(fd.getObjectId());
				}
				return res;
			}
		}
		return Collections.emptyList();
	}

	//endregion
}
