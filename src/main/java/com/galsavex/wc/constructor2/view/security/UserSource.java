/*
 * Supplies the user list to ServerModifiableComboBoxModel and caches it after the first successful
 * server fetch. Add and remove first make sure a list is cached, then change the server, and only
 * after that the cached list, so a failed call leaves the cache untouched. Server errors are shown
 * through the ErrorDialog and reach the caller as -1 or as no change.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.securitymodel.SecurityException;
import com.galsavex.wc.util.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Источник списка пользователей для {@link ServerModifiableComboBoxModel}'и
 *  
 * 
 *
 */
public class UserSource implements ServerModifiableComboBoxModel.ServerSource {
	private SecuryAdminInterface sai;
	private List<UserValue> users;
	private ErrorDialog errors;
	
	public UserSource(SecuryAdminInterface sai, ErrorDialog errors) {
		this.sai = sai;
		this.errors = errors;
	}
	
	/**
	 * -1 means nothing was cached, so the model fires no removal event.
	 */
	public int reset() {
		int oldCount = -1;
    	if (users != null) {
    		oldCount = users.size();
    		users = null;
    	}
    	return oldCount;
	}

	public List<?> values() {
		return getUsers();
	}

	/**
	 * Lazily fetched. A failed fetch leaves the cache null, so the next call asks the server
	 * again; an empty list is returned meanwhile.
	 */
	public List<UserValue> getUsers() {
		if (users == null) {
			try {
				users = sai.getUsers();
			} catch (SecurityException e) {
				errors.showError(e);
				return new ArrayList<UserValue>();
			}
		}
		return users;
	}

	public int add(Object obj) {
		try {
			UserValue user = (UserValue) obj;
			List<UserValue> current = getUsers();
			// Checks the field, not current. A failed fetch returns a fresh empty list but leaves
			// the field null, and then no user is created.
			if (users == null) {
				return -1;
			}
			UserValue newUser = sai.userCreate(user.getName(), user.getPassword(), user.getDescription());
			current.add(newUser);
			return current.size() - 1;
		} catch (SecurityException e) {
			errors.showError(e);
		}
		return -1;
	}

	public void remove(int index) {
		try {
			List<UserValue> users = getUsers();
			if (this.users == null) {
				return;
			}
			UserValue user = users.get(index);
			sai.userRemove(user.getId());
			users.remove(index);				
		} catch (SecurityException e) {
			errors.showError(e);
		}
	}

	public int update(Object obj) {
		try {
			UserValue user = (UserValue) obj;
			// The index is taken before the server call. If that call fails, -1 is returned even
			// when the user is in the list.
			int index = values().indexOf(user);
			sai.userUpdate(user);
			return index;
		} catch (SecurityException e) {
			errors.showError(e);
		}
		return -1;
	}
}
