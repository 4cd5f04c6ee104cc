/*
 * Serves the objects of a single metamodel type from a MetaModelManager and keeps a cached list
 * that is loaded on first use. add, remove and update call the server first and then update the
 * cache. Failures are shown in the error dialog, and add and update then return -1.
 */
package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.metamodel.manager.MetaModelManager;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.util.ErrorDialog;

import java.util.List;

/**
 * Источник метамодельных объектов
 */
public class MetaModelSource implements ServerModifiableComboBoxModel.ServerSource {

    private int mmType;
    private MetaModelManager mmm;
    private List<MetaObject> mos;
    private ErrorDialog errors;

    public MetaModelSource(ErrorDialog errors, MetaModelManager mmm, int mmType) {
        this.mmm = mmm;
        this.mmType = mmType;
        this.errors = errors;

    }

    /**
     * Drops the cache and returns the last index of the old list, or -1 if nothing was loaded.
     * Example: with five objects cached it returns 4.
     */
    public int reset() {
        if (mos == null) {
            return -1;
        }
        int result = mos.size() - 1;
        mos = null;
        return result;
    }

    public List<?> values() {
        return getMos();
    }

    /**
     * Loads the list once. If loading throws, the error is shown, null is returned, and the next
     * call tries again.
     */
    public List<MetaObject> getMos() {
        if (mos == null) {
            try {
                mos = MetaObject.getAllObjects(mmType, mmm);
            } catch (Throwable t) {
                errors.showError(t);
            }
        }
        return mos;
    }

    public int add(Object value) {
        try {
            MetaObject mo = (MetaObject) value;
            // The object is created on the server and then read back by its new id; the copy read
            // back is what goes into the cache.
            Object id = mmm.create(mo);
            MetaObject res = mmm.get(mmType, id);
            mo.copyMetaObjectFieldValues(res);
            getMos().add(res);
            // The result is the index of the element just appended.
            return values().size() - 1;
        } catch (Throwable t) {
            errors.showError(t);
            return -1;
        }
    }

    public void remove(int index) {
        try {
            List<MetaObject> mos = getMos();
            MetaObject mo = mos.get(index);
            // The server removal happens first; if it throws, the cached entry stays.
            mmm.remove(mmType, mo.getId());
            mos.remove(index);
        } catch (Throwable t) {
            errors.showError(t);
        }
    }

    public int update(Object value) {
        try {
            MetaObject mo = (MetaObject) value;
            List<MetaObject> mos = getMos();
            // The position is found with equals before the server update, and the cached element
            // at that position is then replaced with the given object.
            int index = mos.indexOf(mo);
            mmm.update(mo);
            mos.set(index, mo);
            return index;
        } catch (Throwable t) {
            errors.showError(t);
            return -1;
        }
    }
}
