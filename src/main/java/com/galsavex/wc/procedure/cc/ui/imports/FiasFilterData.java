/*
 * Carries data both ways for the import filter dialog. The request holds the level limit and the
 * address elements as FiasRecordUI. The reply holds the chosen element's plain code, guid and
 * parent guid, plus the delete mode. Each constructor fills one of these two groups and leaves the
 * other fields null or zero. Two static converters turn string maps keyed by column name into
 * FiasRecordUI, and FiasRecordUI into the FiasRecord type the address picker reads.
 */
package com.galsavex.wc.procedure.cc.ui.imports;

import com.galsavex.wc.swing.component.fias.FiasRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Хранилище обобщенных данных из запроса пользователя на импорт в формате клиент.
 */
public class FiasFilterData implements Serializable {

    /**
     * Keys that each map row must use for clss2uirecords. A missing key gives a null field, or for
     * AOLEVEL a failed parse.
     */
    private static final String AOGUID = "AOGUID";
    private static final String AOLEVEL = "AOLEVEL";
    private static final String PARENTGUID = "PARENTGUID";
    private static final String OFFNAME = "OFFNAME";
    private static final String SHORTNAME = "SHORTNAME";
    private static final String PLAINCODE = "PLAINCODE";

    private List<FiasRecordUI> clssList;
    private int maxLevel;
    private String plainCode;
    private String guid;
    private String parentGuid;
    private FiasDelete fiasDelete;

    /**
     * Reply form built by the dialog; clssList stays null and maxLevel stays 0.
     */
    public FiasFilterData(String plainCode, String guid, String parentGuid, FiasDelete fiasDelete) {
        this.plainCode = plainCode;
        this.guid = guid;
        this.parentGuid = parentGuid;
        this.fiasDelete = fiasDelete;
    }

    /**
     * Request form read by the dialog's initData; the selection fields and fiasDelete stay null.
     */
    public FiasFilterData(int maxLevel, List<FiasRecordUI> clssList) {
        this.clssList = clssList;
        this.maxLevel = maxLevel;
    }

    public List<FiasRecordUI> getClssList() {
        return clssList;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getPlainCode() {
        return plainCode;
    }

    public String getGuid() {
        return guid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public FiasDelete getFiasDelete() {
        return fiasDelete;
    }

    public static List<FiasRecord> clss2records(List<FiasRecordUI> clssList) {
        List<FiasRecord> records = new ArrayList<>();
        // Copies each element field by field in input order, so the new list has the same length
        // as the input. A null list throws NullPointerException.
        for (FiasRecordUI frecUi : clssList) {
            String guid = frecUi.getGuid();
            int fiasLevel = frecUi.getFiasLevel();
            String parentGuid = frecUi.getParentGuid();
            String name = frecUi.getName();
            String type = frecUi.getType();
            String plaincode = frecUi.getPlainCode();

            FiasRecord record = new FiasRecord(plaincode, guid, parentGuid, fiasLevel, name, type);
            records.add(record);
        }
        return records;
    }

    public static List<FiasRecordUI> clss2uirecords(List<Map<String, String>> clssList) {
        List<FiasRecordUI> records = new ArrayList<>();
        for (Map<String, String> map : clssList) {
            String guid = map.get(AOGUID);
            // Integer.parseInt throws NumberFormatException when AOLEVEL is absent or not a whole
            // number, which stops the whole conversion. Example: "7" gives level 7.
            int level = Integer.parseInt(map.get(AOLEVEL));
            String parentGuid = map.get(PARENTGUID);
            String offName = map.get(OFFNAME);
            String shortName = map.get(SHORTNAME);
            String plaincode = map.get(PLAINCODE);

            // OFFNAME becomes the name and SHORTNAME becomes the type.
            FiasRecordUI record = new FiasRecordUI(plaincode, guid, parentGuid, level, offName, shortName);
            records.add(record);
        }
        return records;
    }
}
