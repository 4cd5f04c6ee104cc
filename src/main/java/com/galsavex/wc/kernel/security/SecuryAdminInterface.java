/*
 * Declares the contract for administering security: listing, creating, updating and removing users
 * and roles, assigning roles to users, and keeping per-user string properties. It also covers
 * reading and writing per-role rights on role rights, models, banks, cartridges, tables, fields,
 * layers, aspects and fact descriptions. Rights getters return int arrays, setters take two int
 * values, and spatial restrictions travel as strings. Users and roles are addressed by int ids in
 * some methods and by Object ids in others, so callers must pass the id form each method expects.
 * Every method except hasLdap declares a checked exception.
 */
package com.galsavex.wc.kernel.security;

import com.galsavex.wc.metamodel.valueobject.AspectValue;
import com.galsavex.wc.util.collections.NamedTree;
import com.galsavex.wc.wcexception.WCException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.SecurityException;

import java.util.List;
import java.util.Map;

/**
 * Интерфейс управления безопасностью. В том числе администрирование
 * безопасности.
 */
public interface SecuryAdminInterface
{
	/**
	 * Three access levels with ascending values 0, 1 and 2, so they can be compared numerically.
	 */
	public static final int NO_ACCESS = 0;
	public static final int LIMITED_ACCESS = 1;
	public static final int FULL_ACCESS = 2;

	List<UserValue> getUsers() throws SecurityException;

	List<RoleValue> getRoles() throws SecurityException;

	UserValue getUser( int _id ) throws SecurityException;

	RoleValue getRole( int _id ) throws SecurityException;

	UserValue userCreate( String _userName, String _phone, String _memo ) throws SecurityException;

	RoleValue roleCreate( String _roleName, String _Description ) throws SecurityException;

	void userRemove( int _userId ) throws SecurityException;

	void roleRemove( int _roleId ) throws SecurityException;

	void userUpdate( UserValue _user ) throws SecurityException;

	void roleUpdate( RoleValue _role ) throws SecurityException;

	void userAddRole( int _userId, int _roleId ) throws SecurityException;

	void userRemoveRole( int _userId, int _roleId ) throws SecurityException;

	boolean isRole( int _userId, int _roleId ) throws SecurityException;

	List<RoleValue> getUserRoles( int _userId ) throws SecurityException;

	List<UserValue> getRoleUsers( int _roleId ) throws SecurityException;

	public Map<String, String> getUserProperties( int _userId ) throws SecurityException;

	public void setUserProperty( int _userId, String _name, String _value ) throws SecurityException;

	public void removeUserProperty( int _userId, String _name ) throws SecurityException;

	public void copyAccessRights( int _srcRoleId, int _destRoleId ) throws SecurityException;

	/**
	 * Varargs lets one call grant the level on several right names; a call with no names passes an
	 * empty array.
	 */
	public void roleAddAccessOnRoleRight( int _roleId, int _accessLevel, String... rightNames )
			throws SecurityException;

	/**
	 * Takes the same varargs shape as roleAddAccessOnRoleRight, so one call can remove several
	 * names.
	 */
	void roleRemoveAccessOnRoleRight( int _roleId, int _accessLevel, String... rightNames )
			throws SecurityException;

	public boolean isRoleRightOnRole( int _roleId, String _rightId, int _accessLevel )
			throws SecurityException;

	/**
	 * Returns an int array, not a single level; setModelRights takes new rights and a mask as two
	 * separate ints.
	 */
	public int[] getModelRights( int _roleId, Object _objectId ) throws SecurityException;

	public void setModelRights( int _roleId, Object _objectId, int _newRights, int _newMask )
			throws SecurityException;

	public String getModelSpatialRestrictions( int _roleId, Object _objectId ) throws SecurityException;

	public void setModelSpatialRestrictions( int _roleId, Object _objectId, String _restrictions )
			throws SecurityException;

	public int[] getBankRights( int _roleId, Object _objectId ) throws SecurityException;

	public void setBankRights( int _roleId, Object _objectId, int _newRights, int _newMask )
			throws SecurityException;

	public String getBankSpatialRestrictions( int _roleId, Object _objectId ) throws SecurityException;

	public void setBankSpatialRestrictions( int _roleId, Object _objectId, String _restrictions )
			throws SecurityException;

	/**
	 * Unlike the model and bank rights, the cartridge, table, field and layer rights take an extra
	 * int scope in both getter and setter.
	 */
	public int[] getFactCartridgeRights( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setFactCartridgeRights( int _roleId, Object _objectId, int _scope, int _newRights, int _newMask )
			throws SecurityException;

	public int[] getGraphicCartridgeRights( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setGraphicCartridgeRights( int _roleId, Object _objectId, int _scope, int _newRights, int _newMask )
			throws SecurityException;

	public String getGraphicCartridgeSpatialRestrictions( int _roleId, Object _objectId, int _scope )
			throws SecurityException;

	public void setGraphicCartridgeSpatialRestrictions( int _roleId, Object _objectId, int _scope,
	        String _restrictions ) throws SecurityException;

	public int[] getTableRights( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setTableRights( int _roleId, Object _objectId, int _scope, int _newRights, int _newMask )
			throws SecurityException;

	public int[] getTableFieldRights( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setTableFieldRights( int _roleId, Object _objectId, int _scope, int _newRights, int _newMask )
			throws SecurityException;

	public int[] getLayerRights( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setLayerRights( int _roleId, Object _objectId, int _scope, int _newRights, int _newMask )
			throws SecurityException;

	public String getLayerSpatialRestrictions( int _roleId, Object _objectId, int _scope ) throws SecurityException;

	public void setLayerSpatialRestrictions( int _roleId, Object _objectId, int _scope, String _restrictions )
			throws SecurityException;

	/**
	 * The NotNull annotation declares that implementations never return null, so callers need no
	 * null check.
	 */
	@NotNull String getPreferredPasswordHash(String userName) throws SecurityException;

	/**
	 * This overload takes a password and a validity flag, which the three-string userCreate lacks.
	 */
	UserValue userCreate(String userName, String userPassword, String description, boolean valid) throws SecurityException;

	RoleValue roleCreate(String roleName, String comments, boolean valid) throws SecurityException;

	/**
	 * The valid flag is a boxed Boolean here, so it can be null, unlike the primitive in
	 * userCreate; the user id is an Object rather than an int.
	 */
	UserValue userUpdate(Object userId, String userName, String userPassword, String description, Boolean valid) throws SecurityException;

	/**
	 * The bank is given as an int here, while the bank-rights methods take it as an Object id.
	 */
	int[] getAspectRights(int roleId, Object aspectId, int bankId) throws SecurityException;

	void setAspectRights(int roleId, Object aspectId, int bankId, int rightsOn, int rightsOff) throws SecurityException;

	int[] getFactDscrRights(int roleId, Object factDscrId, int bankId) throws SecurityException;

	void setFactDscrRights(int roleId, Object factDscrId, int bankId, int rightsOn, int rightsOff) throws SecurityException;

	int[] getFactDscrAttrRights(int roleId, Object factDscrAttrId, int bankId) throws SecurityException;

	void setFactDscrAttrRights(int roleId, Object factDscrAttrId, int bankId, int rightsOn, int rightsOff) throws SecurityException;

	/**
	 * Takes Object role ids, whereas copyAccessRights takes int ids.
	 */
	void copyRoleRights(Object fromRoleId, Object toRoleId) throws SecurityException;

	List<AspectValue> getAwss() throws SecurityException;

	List<Object> getRoleAwsIds(Object roleId) throws SecurityException;

	/**
	 * Takes the role's whole id list in one call, pairing with getRoleAwsIds.
	 */
	void setRoleAwsIds(Object roleId, List<Object> awsIds) throws SecurityException;

	/**
	 * Declares no checked exception, so it can be called outside a try block.
	 */
	boolean hasLdap();

	/**
	 * Both arguments may be null and the password is a char array; the result is declared
	 * non-null, and failure is reported as WCException rather than SecurityException.
	 */
	@NotNull NamedTree<String> getLdapRoles(@Nullable String userName, @Nullable char[] password) throws WCException;
}
