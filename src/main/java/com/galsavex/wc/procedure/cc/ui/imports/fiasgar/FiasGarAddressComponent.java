/*
 * Serves the inherited address picker from an in-memory list of FiasGarRecord objects and keeps
 * the user's active-only choice in the session's user properties. init stores the list and the
 * session, then initialises the base with the level limit. readRecord and readRecordByGuid scan
 * the list for one record, and readRecords lists the records of one level under a parent in the
 * administrative or municipal hierarchy. loadActiveStatus reads the saved flag into the picker,
 * and updateActiveStatus writes it back after the base's handling, so the choice carries over to
 * the next opening.
 */
package com.galsavex.wc.procedure.cc.ui.imports.fiasgar;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.UserParamConst;
import com.galsavex.wc.swing.component.fiasgar.AbstractFiasGarAddress;
import com.galsavex.wc.util.fiasgar.FiasGarLevel;
import com.galsavex.wc.util.fiasgar.FiasGarRecord;
import com.galsavex.wc.util.fiasgar.TypeHierarhy;
import com.galsavex.wc.wcexception.WCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FiasGarAddressComponent extends AbstractFiasGarAddress {
    /**
     * Null until init or setRecords runs. With the no-argument constructor, any lookup made before
     * that throws NullPointerException.
     */
    private List<FiasGarRecord> records;
    /**
     * May be null, and then the active-only flag is neither loaded nor saved.
     */
    private SessionInstanceInterface si;

    public FiasGarAddressComponent() {}

    public FiasGarAddressComponent(List<FiasGarRecord> records, FiasGarLevel maxLevel) {
        init(records, maxLevel, null);
    }

    public FiasGarAddressComponent(List<FiasGarRecord> records, FiasGarLevel maxLevel, SessionInstanceInterface si) {
        init(records, maxLevel, si);
    }

    public void init(List<FiasGarRecord> records, FiasGarLevel maxLevel, SessionInstanceInterface si) {
        // The list and the session are set before super.init, so if the base reads records or
        // updates the status during initialisation, it already sees them.
        this.records = records;
        setSessionInstance(si);
        super.init(maxLevel);
    }

    public SessionInstanceInterface getSessionInstance() {
        return si;
    }

    /**
     * Задание сессии для сохранения параметров (например, признака "Только действующие")
     *
     * @param si сессия
     */
    public void setSessionInstance(SessionInstanceInterface si) {
        this.si = si;
    }

    public void loadActiveStatus() {
        if (si != null) {
            try {
                // The saved value defaults to "true". Only "true" in any letter case turns the
                // filter on, so "false" or any other text turns it off. Example: "TRUE" gives
                // active-only and "yes" does not.
                setActiveOnly("true".equalsIgnoreCase(si.getUserProperty(UserParamConst.IFG_ACTIVE.getStringPropertry(), "true")));
            } catch (WCException ex) {
                // A failed read is only printed, and the current flag stays as it was.
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void updateActiveStatus() {
        // The base runs first, so the saved value is the flag after its update. It is stored as
        // "true" or "false", which loadActiveStatus reads back.
        super.updateActiveStatus();
        if (si != null) {
            try {
                si.setUserProperty(UserParamConst.IFG_ACTIVE.getStringPropertry(), String.valueOf(isActiveOnly()));
            } catch (WCException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Задание массива адресных записей.
     *
     * @param records - массив адресных записей
     */
    public void setRecords(List<FiasGarRecord> records) {
        this.records = records;
    }

    @Nullable
    protected FiasGarRecord readRecord(@NotNull String objectId, boolean activeOnly) {
        // Returns the first record whose object id equals the argument, or null when none does.
        for (FiasGarRecord record : records) {
            if (objectId.equals(record.getObjectID())) {
                return record;
            }
        }
        return null;
    }

    @Nullable
    protected FiasGarRecord readRecordByGuid(@NotNull String guid, boolean activeOnly) {
        // Same linear scan as readRecord, but matched on guid.
        for (FiasGarRecord record : records) {
            if (guid.equals(record.getGuid())) {
                return record;
            }
        }
        return null;
    }

    @Nullable
    protected List<FiasGarRecord> readRecords(FiasGarLevel fiasLevel, @Nullable Object parentId, TypeHierarhy hierarhy) {
        List<FiasGarRecord> recordList = new ArrayList<>();
        for (FiasGarRecord record : records) {
            // When the active-only filter is on, inactive records are dropped before any other
            // test.
            if (isExcludeRecord(record)) {
                continue;
            }

            if (fiasLevel != record.getLevel()) {
                continue;
            }

            // The parent test is skipped only for a root request (parentId null) against a record
            // that has neither an administrative nor a municipal parent. Such a record is kept in
            // either hierarchy.
            if (parentId != null || record.getParentObjIdAdm() != null || record.getParentObjIdMun() != null) {
                // the record is kept only if its parent matches in the selected hierarchy
                boolean admMatch = hierarhy == TypeHierarhy.ADM && Objects.equals(parentId, record.getParentObjIdAdm());
                boolean munMatch = hierarhy == TypeHierarhy.MUN && Objects.equals(parentId, record.getParentObjIdMun());
                // Example: parentId "10" under ADM keeps a record whose administrative parent is
                // "10", whatever its municipal parent. Under MUN the same record is dropped unless
                // its municipal parent is also "10". A null parentId under ADM keeps a record
                // whose administrative parent is null even if it has a municipal one. Any
                // hierarchy other than ADM or MUN keeps no record that reaches this test.
                if (!admMatch && !munMatch) {
                    continue;
                }
            }

            recordList.add(record);
        }
        // A new list in stored order, empty but never null when nothing matches.
        return recordList;
    }

    /**
     * Определяет, нужно ли исключить данную запись или включить.
     *
     * @param record запись для проверки
     * @return true если данную запись нужно исключить
     */
    protected boolean isExcludeRecord(FiasGarRecord record) {
        // A subclass may override this to change which records readRecords skips. Here a record is
        // excluded only when the filter is on and the record is inactive.
        return isActiveOnly() && !record.isActive();
    }

    private boolean contains(@Nullable List<Object> parentIds, String parentObjId) {
        if (parentIds != null) {
            return parentObjId != null && parentIds.contains(parentObjId);
        }
        return false;
    }
}
