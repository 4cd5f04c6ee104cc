/*
 * Caches the role list read through the security admin interface and sends create, delete and
 * update requests to the server. The cache changes only after the server call returns, so
 * positions in values() stay in step with it. reset drops the cache, so the next values() call
 * fetches again.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.valueobject.RoleValue;
import com.galsavex.wc.util.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Источник ролей (модель документа role)  
 */
public class RoleSource implements ServerModifiableComboBoxModel.ServerSource {

    private SecuryAdminInterface sai;
    private List<RoleValue> roles;
    private ErrorDialog errors;

    public RoleSource(SecuryAdminInterface sai, ErrorDialog errors) {
        this.sai = sai;
        this.errors = errors;
    }

    @Override
    public int reset() {
        // Returns the last index of the dropped list, for example 4 for five cached roles, or -1
        // when nothing was cached.
        if (roles == null) {
            return -1;
        }
        int i = roles.size() - 1;
        roles = null;
        return i;
    }

    @Override
    public List<?> values() {
        return getRoles();
    }

    /**
     * Получить список ролей с сервера.
     *
     * Если список ролей не был запрошен, то SAI получает таковые с сервера.
     *
     * @return список ролей
     */
    public List<RoleValue> getRoles() {
        // Fetched once and cached. On SecurityException the error is shown and an empty list is
        // returned, and the next call tries again.
        if (roles == null) {
            try {
                roles = sai.getRoles();
            } catch (com.galsavex.wc.securitymodel.SecurityException e) {
                errors.showError(e);
                return new ArrayList<RoleValue>();
            }
        }
        return roles;
    }

    @Override
    public int add(Object o) {
        try {
            RoleValue rv = (RoleValue) o;
            List<RoleValue> cached = getRoles();
            // roles is null here only when the fetch just failed; then no role is created and -1
            // reports the failure.
            if (roles == null) {
                return -1;
            }
            RoleValue rv2 = sai.roleCreate(rv.getName(), rv.getDescription());
            rv.copyMetaObjectFieldValues(rv2);
            // The role the server returned is the one cached, and its index is the new last
            // position.
            cached.add(rv2);
            return cached.size() - 1;
        } catch (com.galsavex.wc.securitymodel.SecurityException e) {
            errors.showError(e);
        }
        return -1;
    }

    @Override
    public void remove(int i) {
        try {
            List<RoleValue> roles = getRoles();
            RoleValue rv = roles.get(i);
            // The server delete comes first; if it throws, the cache is left unchanged.
            sai.roleRemove(rv.getId());
            roles.remove(i);
        } catch (com.galsavex.wc.securitymodel.SecurityException e) {
            errors.showError(e);
        }
    }

    @Override
    public int update(Object o) {
        try {
            RoleValue rv = (RoleValue) o;
            List<RoleValue> roles = getRoles();
            int i = roles.indexOf(rv);
            sai.roleUpdate(rv);
            roles.set(i, rv); // индекс роли не меняется
            return i;
        } catch (com.galsavex.wc.securitymodel.SecurityException e) {
            errors.showError(e);
        }
        return -1;
    }
    
}
