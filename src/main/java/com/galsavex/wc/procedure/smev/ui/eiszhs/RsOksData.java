/*
 * Holds one record of object data as plain strings, grouped by field-name prefix (object info,
 * address, kind and purpose codes, project figures), plus four lists of string-keyed maps, and
 * checks that the required subset is present. A caller fills the record through the single
 * 40-argument constructor or through the setters. Nothing is parsed or converted, so areas,
 * heights and floor counts stay as text exactly as supplied. equals and hashCode cover every field
 * except oksPk. hasNullField is the only method with logic: it returns null when the 17 fields
 * marked NN are all non-null, and otherwise a newline-separated list of messages for the missing
 * ones.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import com.galsavex.wc.util.StringBuilder2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Instances are mutable and have no synchronization. Default Java serialization writes every
 * field, including the four lists, so the list implementations and every map value placed in them
 * must themselves be serializable for an instance to be written out.
 */
public class RsOksData   implements Serializable {
    /**
     * Key of the record. It is the one field left out of both equals and hashCode, so two records
     * that differ only here compare equal and hash alike. hasNullField does not check it.
     */
    private String oksPk;
    /**
     * Optional: hasNullField never looks at it, so it may be null. It does take part in equals and
     * hashCode, and it is the first field the equals chain compares.
     */
    private String cadNum;
    //region objectInfo
    private String objectName; // NN
    /**
     * Optional and stored exactly as given; it is not required to be unique or non-null anywhere
     * in this class.
     */
    private String objectID;
    //region subregion ObjectAddress
    private String objectInfo_ObjectAddress_Fias;

    /**
     * Address parts from here down to BuildingNumber are optional, like Fias above. Region is the
     * single address field that hasNullField requires.
     */
    private String objectInfo_ObjectAddress_PostCode;
    /**
     * Required: a null here makes hasNullField add the region message. Only null counts as
     * missing, so an empty or blank string passes the check.
     */
    private String objectInfo_ObjectAddress_Region; // NN
    /**
     * Each formal/short name pair for district, locality and street is stored independently.
     * Nothing ties a formal name to its short name or requires both halves to be set together.
     */
    private String objectInfo_ObjectAddress_DistrictFormalName;
    private String objectInfo_ObjectAddress_DistrictShortName;
    private String objectInfo_ObjectAddress_LocalityFormalName;
    private String objectInfo_ObjectAddress_LocalityShortName;
    private String objectInfo_ObjectAddress_StreetFormalName;
    private String objectInfo_ObjectAddress_StreetShortName;

    /**
     * House, housing and building numbers are free text with no format check, so values such as
     * letters or fractions are kept unchanged.
     */
    private String objectInfo_ObjectAddress_HouseNumber;
    private String objectInfo_ObjectAddress_HousingNumber;
    private String objectInfo_ObjectAddress_BuildingNumber;
    //endregion

    private String objectInfo_ObjectKind_Code; // NN
    /**
     * Code and name are checked as a pair. hasNullField reports one message if either half is
     * null, so both must be set for the kind to pass.
     */
    private String objectInfo_ObjectKind_Name; // NN

    /**
     * The purpose pair follows the same rule as the kind pair: one combined message when the code,
     * the name or both are null.
     */
    private String objectInfo_ObjectPurpose_Code; // NN
    private String objectInfo_ObjectPurpose_Name; // NN

    /**
     * The functional purpose pair is required and reported as one message, with the same
     * either-half-null rule as the pairs above.
     */
    private String objectInfo_ObjectPurposeFunctional_Code; // NN
    private String objectInfo_ObjectPurposeFunctional_Name; // NN

    /**
     * The last required code/name pair. Like the others, a code set with a null name yields the
     * same message as both null.
     */
    private String objectInfo_BuildCapitalType_Code; // NN
    private String objectInfo_BuildCapitalType_Name; // NN
    //endregion objectInfo

    //region objectProjectDescription
    //region shortProjectObject
    private String objectProjectDescription_ShortProjectObject_TotalArea; // NN
    /**
     * The seven project figures from TotalArea to MaxUndergroundFloors are all required, and each
     * gets its own message when null. They are strings, so the check does not look at whether the
     * text is a number.
     */
    private String objectProjectDescription_ShortProjectObject_BuildingArea; // NN
    private String objectProjectDescription_ShortProjectObject_HeightObject; // NN
    /**
     * Minimum and maximum floor counts are stored separately, and nothing in this class compares
     * them. A minimum larger than the maximum is kept and passes hasNullField; the same holds for
     * the underground pair.
     */
    private String objectProjectDescription_ShortProjectObject_MinNumberFloors; // NN
    private String objectProjectDescription_ShortProjectObject_MaxNumberFloors; // NN

    private String objectProjectDescription_ShortProjectObject_MinUndergroundFloors; // NN
    private String objectProjectDescription_ShortProjectObject_MaxUndergroundFloors; // NN
    //endregion

    //region otherProjectObject
    private String objectProjectDescription_otherProjectObject_NumberApartments;
    /**
     * The otherProjectObject fields are optional: hasNullField never looks at them, so any of them
     * may be null. They still count in equals and hashCode.
     */
    private String objectProjectDescription_otherProjectObject_LivingArea;
    private String objectProjectDescription_otherProjectObject_NumberUnlivigPremise;
    /**
     * Both premises counts are plain text, and no relation between the living count and the total
     * count is checked.
     */
    private String objectProjectDescription_otherProjectObject_PremisesLivingCount;
    private String objectProjectDescription_otherProjectObject_PremisesCount;
    //endregion
    //endregion objectProjectDescription

    //region fields views

    private List<HashMap<String, Object>> gpzuList;
    /**
     * Each of the four lists holds rows as HashMap<String, Object>. The fields keep the caller's
     * list objects rather than copies, so later changes through the caller's reference, or through
     * a value returned by a getter, alter this record and its hash code.
     */
    private List<HashMap<String, Object>> projExpList;
    private List<HashMap<String, Object>> ecoExpList;
    /**
     * In equals these lists are compared with List.equals, which is order-sensitive. The same rows
     * in a different order make two records unequal, while key order inside each HashMap row does
     * not matter.
     */
    private List<HashMap<String, Object>> projDocList;

    //endregion


    public RsOksData(String oksPk, String cadNum, String objectName, String objectID, String objectInfo_ObjectAddress_Fias, String objectInfo_ObjectAddress_PostCode, String objectInfo_ObjectAddress_Region, String objectInfo_ObjectAddress_DistrictFormalName, String objectInfo_ObjectAddress_DistrictShortName, String objectInfo_ObjectAddress_LocalityFormalName, String objectInfo_ObjectAddress_LocalityShortName, String objectInfo_ObjectAddress_StreetFormalName, String objectInfo_ObjectAddress_StreetShortName, String objectInfo_ObjectAddress_HouseNumber, String objectInfo_ObjectAddress_HousingNumber, String objectInfo_ObjectAddress_BuildingNumber, String objectInfo_ObjectKind_Code, String objectInfo_ObjectKind_Name, String objectInfo_ObjectPurpose_Code, String objectInfo_ObjectPurpose_Name, String objectInfo_ObjectPurposeFunctional_Code, String objectInfo_ObjectPurposeFunctional_Name, String objectInfo_BuildCapitalType_Code, String objectInfo_BuildCapitalType_Name, String objectProjectDescription_ShortProjectObject_TotalArea, String objectProjectDescription_ShortProjectObject_BuildingArea, String objectProjectDescription_ShortProjectObject_HeightObject, String objectProjectDescription_ShortProjectObject_MinNumberFloors, String objectProjectDescription_ShortProjectObject_MaxNumberFloors, String objectProjectDescription_ShortProjectObject_MinUndergroundFloors, String objectProjectDescription_ShortProjectObject_MaxUndergroundFloors, String objectProjectDescription_otherProjectObject_NumberApartments, String objectProjectDescription_otherProjectObject_LivingArea, String objectProjectDescription_otherProjectObject_NumberUnlivigPremise, String objectProjectDescription_otherProjectObject_PremisesLivingCount, String objectProjectDescription_otherProjectObject_PremisesCount, List<HashMap<String, Object>> gpzuList, List<HashMap<String, Object>> projExpList, List<HashMap<String, Object>> ecoExpList, List<HashMap<String, Object>> projDocList) {
        // Arguments are assigned purely by position. The first 36 are all String, so passing two
        // of them in swapped order compiles and silently stores each value in the other's field.
        // No argument is checked here; presence of the required values is left to a later
        // hasNullField call.
        this.oksPk = oksPk;
        this.cadNum = cadNum;
        this.objectName = objectName;
        this.objectID = objectID;
        this.objectInfo_ObjectAddress_Fias = objectInfo_ObjectAddress_Fias;
        this.objectInfo_ObjectAddress_PostCode = objectInfo_ObjectAddress_PostCode;
        this.objectInfo_ObjectAddress_Region = objectInfo_ObjectAddress_Region;
        this.objectInfo_ObjectAddress_DistrictFormalName = objectInfo_ObjectAddress_DistrictFormalName;
        this.objectInfo_ObjectAddress_DistrictShortName = objectInfo_ObjectAddress_DistrictShortName;
        this.objectInfo_ObjectAddress_LocalityFormalName = objectInfo_ObjectAddress_LocalityFormalName;
        this.objectInfo_ObjectAddress_LocalityShortName = objectInfo_ObjectAddress_LocalityShortName;
        this.objectInfo_ObjectAddress_StreetFormalName = objectInfo_ObjectAddress_StreetFormalName;
        this.objectInfo_ObjectAddress_StreetShortName = objectInfo_ObjectAddress_StreetShortName;
        this.objectInfo_ObjectAddress_HouseNumber = objectInfo_ObjectAddress_HouseNumber;
        this.objectInfo_ObjectAddress_HousingNumber = objectInfo_ObjectAddress_HousingNumber;
        this.objectInfo_ObjectAddress_BuildingNumber = objectInfo_ObjectAddress_BuildingNumber;
        this.objectInfo_ObjectKind_Code = objectInfo_ObjectKind_Code;
        this.objectInfo_ObjectKind_Name = objectInfo_ObjectKind_Name;
        this.objectInfo_ObjectPurpose_Code = objectInfo_ObjectPurpose_Code;
        this.objectInfo_ObjectPurpose_Name = objectInfo_ObjectPurpose_Name;
        this.objectInfo_ObjectPurposeFunctional_Code = objectInfo_ObjectPurposeFunctional_Code;
        this.objectInfo_ObjectPurposeFunctional_Name = objectInfo_ObjectPurposeFunctional_Name;
        this.objectInfo_BuildCapitalType_Code = objectInfo_BuildCapitalType_Code;
        this.objectInfo_BuildCapitalType_Name = objectInfo_BuildCapitalType_Name;
        this.objectProjectDescription_ShortProjectObject_TotalArea = objectProjectDescription_ShortProjectObject_TotalArea;
        this.objectProjectDescription_ShortProjectObject_BuildingArea = objectProjectDescription_ShortProjectObject_BuildingArea;
        this.objectProjectDescription_ShortProjectObject_HeightObject = objectProjectDescription_ShortProjectObject_HeightObject;
        this.objectProjectDescription_ShortProjectObject_MinNumberFloors = objectProjectDescription_ShortProjectObject_MinNumberFloors;
        this.objectProjectDescription_ShortProjectObject_MaxNumberFloors = objectProjectDescription_ShortProjectObject_MaxNumberFloors;
        this.objectProjectDescription_ShortProjectObject_MinUndergroundFloors = objectProjectDescription_ShortProjectObject_MinUndergroundFloors;
        this.objectProjectDescription_ShortProjectObject_MaxUndergroundFloors = objectProjectDescription_ShortProjectObject_MaxUndergroundFloors;
        this.objectProjectDescription_otherProjectObject_NumberApartments = objectProjectDescription_otherProjectObject_NumberApartments;
        this.objectProjectDescription_otherProjectObject_LivingArea = objectProjectDescription_otherProjectObject_LivingArea;
        this.objectProjectDescription_otherProjectObject_NumberUnlivigPremise = objectProjectDescription_otherProjectObject_NumberUnlivigPremise;
        this.objectProjectDescription_otherProjectObject_PremisesLivingCount = objectProjectDescription_otherProjectObject_PremisesLivingCount;
        this.objectProjectDescription_otherProjectObject_PremisesCount = objectProjectDescription_otherProjectObject_PremisesCount;

        // The lists are stored by reference and may be null. A null list stays null, and in equals
        // it matches only another null list.
        this.gpzuList = gpzuList;
        this.projExpList = projExpList;
        this.ecoExpList = ecoExpList;
        this.projDocList = projDocList;
    }


    /**
     * Accessors from here on read or replace one field each, with no checks. A setter may store
     * null, which a later hasNullField call reports only if the field is one of the 17 required
     * ones.
     */
    public String getOksPk() {
        return oksPk;
    }

    /**
     * Because oksPk is outside equals and hashCode, reassigning it does not change either result.
     * It can therefore be updated even while the record sits in a HashSet or serves as a HashMap
     * key.
     */
    public void setOksPk(String oksPk) {
        this.oksPk = oksPk;
    }

    public String getCadNum() {
        return cadNum;
    }

    /**
     * Unlike setOksPk, this setter and every later one changes the hash code. A record changed
     * after being placed in a hash-based collection can no longer be found there by lookup.
     */
    public void setCadNum(String cadNum) {
        this.cadNum = cadNum;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getObjectID() {
        return objectID;
    }

    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getObjectInfo_ObjectAddress_Fias() {
        return objectInfo_ObjectAddress_Fias;
    }

    public void setObjectInfo_ObjectAddress_Fias(String objectInfo_ObjectAddress_Fias) {
        this.objectInfo_ObjectAddress_Fias = objectInfo_ObjectAddress_Fias;
    }

    public String getObjectInfo_ObjectAddress_PostCode() {
        return objectInfo_ObjectAddress_PostCode;
    }

    public void setObjectInfo_ObjectAddress_PostCode(String objectInfo_ObjectAddress_PostCode) {
        this.objectInfo_ObjectAddress_PostCode = objectInfo_ObjectAddress_PostCode;
    }

    public String getObjectInfo_ObjectAddress_Region() {
        return objectInfo_ObjectAddress_Region;
    }

    public void setObjectInfo_ObjectAddress_Region(String objectInfo_ObjectAddress_Region) {
        this.objectInfo_ObjectAddress_Region = objectInfo_ObjectAddress_Region;
    }

    public String getObjectInfo_ObjectAddress_DistrictFormalName() {
        return objectInfo_ObjectAddress_DistrictFormalName;
    }

    public void setObjectInfo_ObjectAddress_DistrictFormalName(String objectInfo_ObjectAddress_DistrictFormalName) {
        this.objectInfo_ObjectAddress_DistrictFormalName = objectInfo_ObjectAddress_DistrictFormalName;
    }

    public String getObjectInfo_ObjectAddress_DistrictShortName() {
        return objectInfo_ObjectAddress_DistrictShortName;
    }

    public void setObjectInfo_ObjectAddress_DistrictShortName(String objectInfo_ObjectAddress_DistrictShortName) {
        this.objectInfo_ObjectAddress_DistrictShortName = objectInfo_ObjectAddress_DistrictShortName;
    }

    public String getObjectInfo_ObjectAddress_LocalityFormalName() {
        return objectInfo_ObjectAddress_LocalityFormalName;
    }

    public void setObjectInfo_ObjectAddress_LocalityFormalName(String objectInfo_ObjectAddress_LocalityFormalName) {
        this.objectInfo_ObjectAddress_LocalityFormalName = objectInfo_ObjectAddress_LocalityFormalName;
    }

    public String getObjectInfo_ObjectAddress_LocalityShortName() {
        return objectInfo_ObjectAddress_LocalityShortName;
    }

    public void setObjectInfo_ObjectAddress_LocalityShortName(String objectInfo_ObjectAddress_LocalityShortName) {
        this.objectInfo_ObjectAddress_LocalityShortName = objectInfo_ObjectAddress_LocalityShortName;
    }

    public String getObjectInfo_ObjectAddress_StreetFormalName() {
        return objectInfo_ObjectAddress_StreetFormalName;
    }

    public void setObjectInfo_ObjectAddress_StreetFormalName(String objectInfo_ObjectAddress_StreetFormalName) {
        this.objectInfo_ObjectAddress_StreetFormalName = objectInfo_ObjectAddress_StreetFormalName;
    }

    public String getObjectInfo_ObjectAddress_StreetShortName() {
        return objectInfo_ObjectAddress_StreetShortName;
    }

    public void setObjectInfo_ObjectAddress_StreetShortName(String objectInfo_ObjectAddress_StreetShortName) {
        this.objectInfo_ObjectAddress_StreetShortName = objectInfo_ObjectAddress_StreetShortName;
    }

    public String getObjectInfo_ObjectAddress_HouseNumber() {
        return objectInfo_ObjectAddress_HouseNumber;
    }

    public void setObjectInfo_ObjectAddress_HouseNumber(String objectInfo_ObjectAddress_HouseNumber) {
        this.objectInfo_ObjectAddress_HouseNumber = objectInfo_ObjectAddress_HouseNumber;
    }

    public String getObjectInfo_ObjectAddress_HousingNumber() {
        return objectInfo_ObjectAddress_HousingNumber;
    }

    public void setObjectInfo_ObjectAddress_HousingNumber(String objectInfo_ObjectAddress_HousingNumber) {
        this.objectInfo_ObjectAddress_HousingNumber = objectInfo_ObjectAddress_HousingNumber;
    }

    public String getObjectInfo_ObjectAddress_BuildingNumber() {
        return objectInfo_ObjectAddress_BuildingNumber;
    }

    public void setObjectInfo_ObjectAddress_BuildingNumber(String objectInfo_ObjectAddress_BuildingNumber) {
        this.objectInfo_ObjectAddress_BuildingNumber = objectInfo_ObjectAddress_BuildingNumber;
    }

    public String getObjectInfo_ObjectKind_Code() {
        return objectInfo_ObjectKind_Code;
    }

    public void setObjectInfo_ObjectKind_Code(String objectInfo_ObjectKind_Code) {
        this.objectInfo_ObjectKind_Code = objectInfo_ObjectKind_Code;
    }

    public String getObjectInfo_ObjectKind_Name() {
        return objectInfo_ObjectKind_Name;
    }

    public void setObjectInfo_ObjectKind_Name(String objectInfo_ObjectKind_Name) {
        this.objectInfo_ObjectKind_Name = objectInfo_ObjectKind_Name;
    }

    public String getObjectInfo_ObjectPurpose_Code() {
        return objectInfo_ObjectPurpose_Code;
    }

    public void setObjectInfo_ObjectPurpose_Code(String objectInfo_ObjectPurpose_Code) {
        this.objectInfo_ObjectPurpose_Code = objectInfo_ObjectPurpose_Code;
    }

    public String getObjectInfo_ObjectPurpose_Name() {
        return objectInfo_ObjectPurpose_Name;
    }

    public void setObjectInfo_ObjectPurpose_Name(String objectInfo_ObjectPurpose_Name) {
        this.objectInfo_ObjectPurpose_Name = objectInfo_ObjectPurpose_Name;
    }

    public String getObjectInfo_ObjectPurposeFunctional_Code() {
        return objectInfo_ObjectPurposeFunctional_Code;
    }

    public void setObjectInfo_ObjectPurposeFunctional_Code(String objectInfo_ObjectPurposeFunctional_Code) {
        this.objectInfo_ObjectPurposeFunctional_Code = objectInfo_ObjectPurposeFunctional_Code;
    }

    public String getObjectInfo_ObjectPurposeFunctional_Name() {
        return objectInfo_ObjectPurposeFunctional_Name;
    }

    public void setObjectInfo_ObjectPurposeFunctional_Name(String objectInfo_ObjectPurposeFunctional_Name) {
        this.objectInfo_ObjectPurposeFunctional_Name = objectInfo_ObjectPurposeFunctional_Name;
    }

    public String getObjectInfo_BuildCapitalType_Code() {
        return objectInfo_BuildCapitalType_Code;
    }

    public void setObjectInfo_BuildCapitalType_Code(String objectInfo_BuildCapitalType_Code) {
        this.objectInfo_BuildCapitalType_Code = objectInfo_BuildCapitalType_Code;
    }

    public String getObjectInfo_BuildCapitalType_Name() {
        return objectInfo_BuildCapitalType_Name;
    }

    public void setObjectInfo_BuildCapitalType_Name(String objectInfo_BuildCapitalType_Name) {
        this.objectInfo_BuildCapitalType_Name = objectInfo_BuildCapitalType_Name;
    }

    public String getObjectProjectDescription_ShortProjectObject_TotalArea() {
        return objectProjectDescription_ShortProjectObject_TotalArea;
    }

    public void setObjectProjectDescription_ShortProjectObject_TotalArea(String objectProjectDescription_ShortProjectObject_TotalArea) {
        this.objectProjectDescription_ShortProjectObject_TotalArea = objectProjectDescription_ShortProjectObject_TotalArea;
    }

    public String getObjectProjectDescription_ShortProjectObject_BuildingArea() {
        return objectProjectDescription_ShortProjectObject_BuildingArea;
    }

    public void setObjectProjectDescription_ShortProjectObject_BuildingArea(String objectProjectDescription_ShortProjectObject_BuildingArea) {
        this.objectProjectDescription_ShortProjectObject_BuildingArea = objectProjectDescription_ShortProjectObject_BuildingArea;
    }

    public String getObjectProjectDescription_ShortProjectObject_HeightObject() {
        return objectProjectDescription_ShortProjectObject_HeightObject;
    }

    public void setObjectProjectDescription_ShortProjectObject_HeightObject(String objectProjectDescription_ShortProjectObject_HeightObject) {
        this.objectProjectDescription_ShortProjectObject_HeightObject = objectProjectDescription_ShortProjectObject_HeightObject;
    }

    public String getObjectProjectDescription_ShortProjectObject_MinNumberFloors() {
        return objectProjectDescription_ShortProjectObject_MinNumberFloors;
    }

    public void setObjectProjectDescription_ShortProjectObject_MinNumberFloors(String objectProjectDescription_ShortProjectObject_MinNumberFloors) {
        this.objectProjectDescription_ShortProjectObject_MinNumberFloors = objectProjectDescription_ShortProjectObject_MinNumberFloors;
    }

    public String getObjectProjectDescription_ShortProjectObject_MaxNumberFloors() {
        return objectProjectDescription_ShortProjectObject_MaxNumberFloors;
    }

    public void setObjectProjectDescription_ShortProjectObject_MaxNumberFloors(String objectProjectDescription_ShortProjectObject_MaxNumberFloors) {
        this.objectProjectDescription_ShortProjectObject_MaxNumberFloors = objectProjectDescription_ShortProjectObject_MaxNumberFloors;
    }

    public String getObjectProjectDescription_ShortProjectObject_MinUndergroundFloors() {
        return objectProjectDescription_ShortProjectObject_MinUndergroundFloors;
    }

    public void setObjectProjectDescription_ShortProjectObject_MinUndergroundFloors(String objectProjectDescription_ShortProjectObject_MinUndergroundFloors) {
        this.objectProjectDescription_ShortProjectObject_MinUndergroundFloors = objectProjectDescription_ShortProjectObject_MinUndergroundFloors;
    }

    public String getObjectProjectDescription_ShortProjectObject_MaxUndergroundFloors() {
        return objectProjectDescription_ShortProjectObject_MaxUndergroundFloors;
    }

    public void setObjectProjectDescription_ShortProjectObject_MaxUndergroundFloors(String objectProjectDescription_ShortProjectObject_MaxUndergroundFloors) {
        this.objectProjectDescription_ShortProjectObject_MaxUndergroundFloors = objectProjectDescription_ShortProjectObject_MaxUndergroundFloors;
    }

    public String getObjectProjectDescription_otherProjectObject_NumberApartments() {
        return objectProjectDescription_otherProjectObject_NumberApartments;
    }

    public void setObjectProjectDescription_otherProjectObject_NumberApartments(String objectProjectDescription_otherProjectObject_NumberApartments) {
        this.objectProjectDescription_otherProjectObject_NumberApartments = objectProjectDescription_otherProjectObject_NumberApartments;
    }

    public String getObjectProjectDescription_otherProjectObject_LivingArea() {
        return objectProjectDescription_otherProjectObject_LivingArea;
    }

    public void setObjectProjectDescription_otherProjectObject_LivingArea(String objectProjectDescription_otherProjectObject_LivingArea) {
        this.objectProjectDescription_otherProjectObject_LivingArea = objectProjectDescription_otherProjectObject_LivingArea;
    }

    public String getObjectProjectDescription_otherProjectObject_NumberUnlivigPremise() {
        return objectProjectDescription_otherProjectObject_NumberUnlivigPremise;
    }

    public void setObjectProjectDescription_otherProjectObject_NumberUnlivigPremise(String objectProjectDescription_otherProjectObject_NumberUnlivigPremise) {
        this.objectProjectDescription_otherProjectObject_NumberUnlivigPremise = objectProjectDescription_otherProjectObject_NumberUnlivigPremise;
    }

    public String getObjectProjectDescription_otherProjectObject_PremisesLivingCount() {
        return objectProjectDescription_otherProjectObject_PremisesLivingCount;
    }

    public void setObjectProjectDescription_otherProjectObject_PremisesLivingCount(String objectProjectDescription_otherProjectObject_PremisesLivingCount) {
        this.objectProjectDescription_otherProjectObject_PremisesLivingCount = objectProjectDescription_otherProjectObject_PremisesLivingCount;
    }

    public String getObjectProjectDescription_otherProjectObject_PremisesCount() {
        return objectProjectDescription_otherProjectObject_PremisesCount;
    }

    public void setObjectProjectDescription_otherProjectObject_PremisesCount(String objectProjectDescription_otherProjectObject_PremisesCount) {
        this.objectProjectDescription_otherProjectObject_PremisesCount = objectProjectDescription_otherProjectObject_PremisesCount;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes rows changes this record
     * directly, and the record's equality and hash code change with it.
     */
    public List<HashMap<String, Object>> getGpzuList() {
        return gpzuList;
    }

    public void setGpzuList(List<HashMap<String, Object>> gpzuList) {
        this.gpzuList = gpzuList;
    }

    public List<HashMap<String, Object>> getProjExpList() {
        return projExpList;
    }

    public void setProjExpList(List<HashMap<String, Object>> projExpList) {
        this.projExpList = projExpList;
    }

    public List<HashMap<String, Object>> getEcoExpList() {
        return ecoExpList;
    }

    public void setEcoExpList(List<HashMap<String, Object>> ecoExpList) {
        this.ecoExpList = ecoExpList;
    }

    public List<HashMap<String, Object>> getProjDocList() {
        return projDocList;
    }

    /**
     * Setting any of the four lists to null is accepted, and hasNullField does not report it,
     * since it checks none of the lists.
     */
    public void setProjDocList(List<HashMap<String, Object>> projDocList) {
        this.projDocList = projDocList;
    }

    /**
     * Equality covers 39 of the 40 fields, all but oksPk. Any field added to the class must go
     * into both this chain and the Objects.hash call below, or two equal records could produce
     * different hash codes.
     */
    @Override
    public boolean equals(Object o) {
        // A same-reference match returns at once, skipping the whole field-by-field comparison.
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a plain RsOksData. This keeps the comparison symmetric in both directions.
        if (o == null || getClass() != o.getClass()) return false;
        // The cast cannot fail at this point, because the exact-class check above has already
        // matched.
        RsOksData rsOksData = (RsOksData) o;
        // Objects.equals treats two nulls as equal and otherwise calls equals on the first value.
        // The && chain stops at the first difference, so two records that differ only in cadNum
        // are rejected after a single comparison.
        return Objects.equals(cadNum, rsOksData.cadNum)
                && Objects.equals(objectName, rsOksData.objectName)
                && Objects.equals(objectID, rsOksData.objectID)
                && Objects.equals(objectInfo_ObjectAddress_Fias, rsOksData.objectInfo_ObjectAddress_Fias)
                && Objects.equals(objectInfo_ObjectAddress_PostCode, rsOksData.objectInfo_ObjectAddress_PostCode)
                && Objects.equals(objectInfo_ObjectAddress_Region, rsOksData.objectInfo_ObjectAddress_Region)
                && Objects.equals(objectInfo_ObjectAddress_DistrictFormalName, rsOksData.objectInfo_ObjectAddress_DistrictFormalName)
                && Objects.equals(objectInfo_ObjectAddress_DistrictShortName, rsOksData.objectInfo_ObjectAddress_DistrictShortName)
                && Objects.equals(objectInfo_ObjectAddress_LocalityFormalName, rsOksData.objectInfo_ObjectAddress_LocalityFormalName)
                && Objects.equals(objectInfo_ObjectAddress_LocalityShortName, rsOksData.objectInfo_ObjectAddress_LocalityShortName)
                && Objects.equals(objectInfo_ObjectAddress_StreetFormalName, rsOksData.objectInfo_ObjectAddress_StreetFormalName)
                && Objects.equals(objectInfo_ObjectAddress_StreetShortName, rsOksData.objectInfo_ObjectAddress_StreetShortName)
                && Objects.equals(objectInfo_ObjectAddress_HouseNumber, rsOksData.objectInfo_ObjectAddress_HouseNumber)
                && Objects.equals(objectInfo_ObjectAddress_HousingNumber, rsOksData.objectInfo_ObjectAddress_HousingNumber)
                && Objects.equals(objectInfo_ObjectAddress_BuildingNumber, rsOksData.objectInfo_ObjectAddress_BuildingNumber)
                && Objects.equals(objectInfo_ObjectKind_Code, rsOksData.objectInfo_ObjectKind_Code)
                && Objects.equals(objectInfo_ObjectKind_Name, rsOksData.objectInfo_ObjectKind_Name)
                && Objects.equals(objectInfo_ObjectPurpose_Code, rsOksData.objectInfo_ObjectPurpose_Code)
                && Objects.equals(objectInfo_ObjectPurpose_Name, rsOksData.objectInfo_ObjectPurpose_Name)
                && Objects.equals(objectInfo_ObjectPurposeFunctional_Code, rsOksData.objectInfo_ObjectPurposeFunctional_Code)
                && Objects.equals(objectInfo_ObjectPurposeFunctional_Name, rsOksData.objectInfo_ObjectPurposeFunctional_Name)
                && Objects.equals(objectInfo_BuildCapitalType_Code, rsOksData.objectInfo_BuildCapitalType_Code)
                && Objects.equals(objectInfo_BuildCapitalType_Name, rsOksData.objectInfo_BuildCapitalType_Name)
                && Objects.equals(objectProjectDescription_ShortProjectObject_TotalArea, rsOksData.objectProjectDescription_ShortProjectObject_TotalArea)
                && Objects.equals(objectProjectDescription_ShortProjectObject_BuildingArea, rsOksData.objectProjectDescription_ShortProjectObject_BuildingArea)
                && Objects.equals(objectProjectDescription_ShortProjectObject_HeightObject, rsOksData.objectProjectDescription_ShortProjectObject_HeightObject)
                && Objects.equals(objectProjectDescription_ShortProjectObject_MinNumberFloors, rsOksData.objectProjectDescription_ShortProjectObject_MinNumberFloors)
                && Objects.equals(objectProjectDescription_ShortProjectObject_MaxNumberFloors, rsOksData.objectProjectDescription_ShortProjectObject_MaxNumberFloors)
                && Objects.equals(objectProjectDescription_ShortProjectObject_MinUndergroundFloors, rsOksData.objectProjectDescription_ShortProjectObject_MinUndergroundFloors)
                && Objects.equals(objectProjectDescription_ShortProjectObject_MaxUndergroundFloors, rsOksData.objectProjectDescription_ShortProjectObject_MaxUndergroundFloors)
                && Objects.equals(objectProjectDescription_otherProjectObject_NumberApartments, rsOksData.objectProjectDescription_otherProjectObject_NumberApartments)
                && Objects.equals(objectProjectDescription_otherProjectObject_LivingArea, rsOksData.objectProjectDescription_otherProjectObject_LivingArea)
                && Objects.equals(objectProjectDescription_otherProjectObject_NumberUnlivigPremise, rsOksData.objectProjectDescription_otherProjectObject_NumberUnlivigPremise)
                && Objects.equals(objectProjectDescription_otherProjectObject_PremisesLivingCount, rsOksData.objectProjectDescription_otherProjectObject_PremisesLivingCount)
                && Objects.equals(objectProjectDescription_otherProjectObject_PremisesCount, rsOksData.objectProjectDescription_otherProjectObject_PremisesCount)

                && Objects.equals(gpzuList, rsOksData.gpzuList)
                && Objects.equals(projExpList, rsOksData.projExpList)
                && Objects.equals(ecoExpList, rsOksData.ecoExpList)
                && Objects.equals(projDocList, rsOksData.projDocList);
    }

    /**
     * Objects.hash takes exactly the 39 fields that equals compares, so equal records always
     * produce equal hash codes. The list fields contribute the hash of their current contents.
     */
    @Override
    public int hashCode() {
        // The array passed to Objects.hash is built on each call, and nothing is cached. A change
        // to any field, or to a row inside one of the lists, shows up in the next result.
        return Objects.hash(cadNum, objectName, objectID, objectInfo_ObjectAddress_Fias, objectInfo_ObjectAddress_PostCode, objectInfo_ObjectAddress_Region, objectInfo_ObjectAddress_DistrictFormalName, objectInfo_ObjectAddress_DistrictShortName, objectInfo_ObjectAddress_LocalityFormalName, objectInfo_ObjectAddress_LocalityShortName, objectInfo_ObjectAddress_StreetFormalName, objectInfo_ObjectAddress_StreetShortName, objectInfo_ObjectAddress_HouseNumber, objectInfo_ObjectAddress_HousingNumber, objectInfo_ObjectAddress_BuildingNumber, objectInfo_ObjectKind_Code, objectInfo_ObjectKind_Name, objectInfo_ObjectPurpose_Code, objectInfo_ObjectPurpose_Name, objectInfo_ObjectPurposeFunctional_Code, objectInfo_ObjectPurposeFunctional_Name, objectInfo_BuildCapitalType_Code, objectInfo_BuildCapitalType_Name, objectProjectDescription_ShortProjectObject_TotalArea, objectProjectDescription_ShortProjectObject_BuildingArea, objectProjectDescription_ShortProjectObject_HeightObject, objectProjectDescription_ShortProjectObject_MinNumberFloors, objectProjectDescription_ShortProjectObject_MaxNumberFloors, objectProjectDescription_ShortProjectObject_MinUndergroundFloors, objectProjectDescription_ShortProjectObject_MaxUndergroundFloors, objectProjectDescription_otherProjectObject_NumberApartments, objectProjectDescription_otherProjectObject_LivingArea, objectProjectDescription_otherProjectObject_NumberUnlivigPremise, objectProjectDescription_otherProjectObject_PremisesLivingCount, objectProjectDescription_otherProjectObject_PremisesCount, gpzuList, projExpList, ecoExpList, projDocList);
    }


    /**
     * Атрибуты со статьей NN имеют минимальную кратность повторений равную единице: M = 1.
     * Атрибуты без статьи NN имеют минимальную кратность повторений равную нулю: M = 0
     */

    public String hasNullField() {
        // The outer condition ORs the null tests of all 17 required fields. If none is null,
        // nothing is built and null is returned. It must name the same fields as the inner checks:
        // a field added only below would never be reported, and one added only here could produce
        // an empty message.
        if (objectName == null || objectInfo_ObjectAddress_Region == null ||
                objectInfo_ObjectKind_Code == null || objectInfo_ObjectKind_Name == null ||
                objectInfo_ObjectPurpose_Code == null || objectInfo_ObjectPurpose_Name == null ||
                objectInfo_ObjectPurposeFunctional_Code == null || objectInfo_ObjectPurposeFunctional_Name == null ||
                objectInfo_BuildCapitalType_Code == null || objectInfo_BuildCapitalType_Name == null ||
                objectProjectDescription_ShortProjectObject_TotalArea == null || objectProjectDescription_ShortProjectObject_BuildingArea == null ||
                objectProjectDescription_ShortProjectObject_HeightObject == null || objectProjectDescription_ShortProjectObject_MinNumberFloors == null ||
                objectProjectDescription_ShortProjectObject_MaxNumberFloors == null ||
                objectProjectDescription_ShortProjectObject_MinUndergroundFloors == null ||
                objectProjectDescription_ShortProjectObject_MaxUndergroundFloors == null) {

            // Each failed check appends its message and then a newline. The messages follow the
            // fixed order of the checks, one per failed check, with between one and thirteen
            // messages in all.
            StringBuilder2 errStr = new StringBuilder2();
            // Example: with objectName and objectInfo_ObjectKind_Name null and every other
            // required field set, the outer test is true. This check adds the name message, the
            // kind-pair check adds the kind message, and the result is those two messages, each
            // followed by a newline.
            if (objectName == null)
                errStr.append("Проверьте значение поля 'Наименование ОКС'").append("\n");
            if (objectInfo_ObjectAddress_Region == null)
                errStr.append("Проверьте значение поля 'Код субъекта РФ'").append("\n");
            // One message covers both kind fields, so a set code with a null name gives the same
            // single message as both being null. A caller cannot tell from the text which half is
            // missing.
            if (objectInfo_ObjectKind_Code == null || objectInfo_ObjectKind_Name == null)
                errStr.append("Проверьте значение поля 'Наименование ОКС по справочнику'").append("\n");
            if (objectInfo_ObjectPurpose_Code == null || objectInfo_ObjectPurpose_Name == null)
                errStr.append("Проверьте значение поля 'Наименование назначения объекта по справочнику'").append("\n");
            if (objectInfo_ObjectPurposeFunctional_Code == null || objectInfo_ObjectPurposeFunctional_Name == null)
                errStr.append("Проверьте значение поля 'Наименование функционального назначения объекта по справочнику'").append("\n");
            if (objectInfo_BuildCapitalType_Code == null || objectInfo_BuildCapitalType_Name == null)
                errStr.append("Проверьте значение поля 'Наименование вида ОКС по справочнику'").append("\n");
            // From here on each project figure has its own check, so when all seven are null they
            // alone contribute seven messages.
            if (objectProjectDescription_ShortProjectObject_TotalArea == null)
                errStr.append("Проверьте значение поля 'Общая площадь (кв. м)'").append("\n");
            if (objectProjectDescription_ShortProjectObject_BuildingArea == null)
                errStr.append("Проверьте значение поля 'Площадь застройки (кв. м)'").append("\n");
            if (objectProjectDescription_ShortProjectObject_HeightObject == null)
                errStr.append("Проверьте значение поля 'Высота (м.)'").append("\n");
            // As everywhere in this method, only null is tested. An empty string or a value that
            // is not a number is accepted.
            if (objectProjectDescription_ShortProjectObject_MinNumberFloors == null)
                errStr.append("Проверьте значение поля 'Минимальное количество  этажей (ед.)'").append("\n");
            if (objectProjectDescription_ShortProjectObject_MaxNumberFloors == null)
                errStr.append("Проверьте значение поля 'Максимальное количество этажей (ед.)'").append("\n");
            if (objectProjectDescription_ShortProjectObject_MinUndergroundFloors == null)
                errStr.append("Проверьте значение поля 'Минимальное количество подземных этажей (ед.)'").append("\n");
            if (objectProjectDescription_ShortProjectObject_MaxUndergroundFloors == null)
                errStr.append("Проверьте значение поля 'Максимальное количество подземных этажей (ед.)'").append("\n");
            // Each field in the outer condition has a matching inner check, so once this branch is
            // entered at least one message has been appended. The returned text is then never
            // empty.
            return errStr.toString();
        }
        // A null return means every required field is present. Callers must treat null as success
        // and a non-null string as the list of problems to show.
        return null;
    }
}
