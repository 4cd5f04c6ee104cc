/*
 * Uses the session's client manager for the bank in two ways: as the metamodel the parent finds
 * tables in, and as the rights source for both hooks. The hooks ask it by object id whether the
 * user holds the given right.
 */
package com.galsavex.wc.securitymodel;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.errors.AccessRightsException;

import javax.ejb.CreateException;

/**
 * Structure of the session's bank with the user's rights on its tables and fields.
 */
public class RightCheckerImpl extends RightCheckerDumb {
    private final MetaModelClientManager rights;

    public RightCheckerImpl(SessionInstanceInterface sessionInstance, Object bankId) throws CreateException {
        this(sessionInstance.getMetaModelManager(bankId));
    }

    private RightCheckerImpl(MetaModelClientManager manager) {
        super(manager);
        // Same object as the parent's manager, kept with its client type so the rights calls can
        // be made on it.
        this.rights = manager;
    }

    @Override
    protected boolean hasTableRight(int right, TableValue table) throws AccessRightsException {
        try {
            return rights.hasAccessOnTable(right, table.getObjectId());
        } catch (MetaException e) {
            // Metamodel failures become AccessRightsException naming the table or field, so the
            // analyser sees a single exception type.
            throw new AccessRightsException(0, "table " + table.getName(), e); // NON-NLS
        }
    }

    @Override
    protected boolean hasFieldRight(int right, TableFieldValue field) throws AccessRightsException {
        try {
            return rights.hasAccessOnTableField(right, field.getObjectId());
        } catch (MetaException e) {
            throw new AccessRightsException(0, "field " + field.getName(), e); // NON-NLS
        }
    }
}
