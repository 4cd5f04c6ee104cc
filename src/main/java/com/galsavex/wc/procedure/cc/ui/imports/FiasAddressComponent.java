/*
 * Serves address-element lookups to the inherited address picker from an in-memory list of
 * FiasRecord objects passed in through setRecords. readRecord finds a single element by guid, and
 * readRecords lists the elements of one level under one parent. Both scan the same shared list
 * from start to end. The six lookups for house, terr-numbs and room records throw
 * UnsupportedOperationException, so the component serves only the level-based elements.
 */
package com.galsavex.wc.procedure.cc.ui.imports;

import com.galsavex.wc.swing.component.fias.AbstractFiasAddress;
import com.galsavex.wc.swing.component.fias.FiasHouseRecord;
import com.galsavex.wc.swing.component.fias.FiasRecord;
import com.galsavex.wc.swing.component.fias.FiasRoomRecord;
import com.galsavex.wc.swing.component.fias.FiasTerrRecord;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FiasAddressComponent extends AbstractFiasAddress {
    /**
     * Starts as an empty list, so lookups made before setRecords return null or an empty list
     * rather than failing. setRecords replaces the reference, and a null list would make every
     * lookup throw NullPointerException.
     */
    private List<FiasRecord> records = new ArrayList<>();

    /**
     * Задание массива адресных элементов.
     *
     * @param records - массив адресных элементов.
     */
    public void setRecords(List<FiasRecord> records) {
        this.records = records;
    }

    @Nullable
    protected FiasRecord readRecord(@NotNull String guid) {
        // Returns the first record whose guid equals the argument, so with duplicate guids the
        // later ones are never reached. The scan grows linearly with the list.
        for (FiasRecord record : records) {
            if (guid.equals(record.getGuid())) {
                return record;
            }
        }
        return null;
    }

    @Nullable
    protected List<FiasRecord> readRecords(int fiasLevel, @Nullable Object parentGuid) {
        List<FiasRecord> recordList = new ArrayList<>();
        for (FiasRecord record : records) {
            // A record is kept only when its level equals fiasLevel and its parent guid matches
            // ignoring case. Two nulls count as equal, so a null parentGuid selects the root
            // records, which have no parent. parentGuid is cast to CharSequence, so any other
            // non-null type throws ClassCastException. Example: parent "AB" matches a record whose
            // parent is "ab".
            if (!StringUtils.equalsIgnoreCase((CharSequence) parentGuid, record.getParentGuid()) || fiasLevel != record.getFiasLevel()) {
                continue;
            }
            recordList.add(record);
        }
        // Always a new list, empty when nothing matches and never null, in the order of the stored
        // list.
        return recordList;
    }

    @Nullable
    protected FiasHouseRecord readHouseRecord(@NotNull String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readHouseRecord(...)");
    }

    @Nullable
    protected List<FiasHouseRecord> readHouseRecords(String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readHouseRecords(...)");
    }

    @Nullable
    protected FiasTerrRecord readTerrNumbsRecord(@NotNull String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readTerrNumbsRecord(...)");
    }

    @Nullable
    protected List<FiasTerrRecord> readTerrNumbsRecords(String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readTerrNumbsRecords(...)");
    }

    @Nullable
    protected FiasRoomRecord readRoomsRecord(@NotNull String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readRoomsRecord(...)");
    }

    @Nullable
    protected List<FiasRoomRecord> readRoomsRecords(String guid) {
        throw new UnsupportedOperationException("com.galsavex.wc.procedure.cc.ui.imports.FiasAddressComponent.readRoomsRecords(...)");
    }
}
