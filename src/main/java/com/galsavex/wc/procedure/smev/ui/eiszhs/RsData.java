/*
 * Holds one record's recipient, mailing-address, permit, issuing-organ, change and per-object data
 * as a mutable, serializable bean, and flattens it for consumers that work with InMemoryDataSet
 * tables. Callers fill it through the long constructor or the setters, then call getDataSetMap.
 * That method reads the current field values and builds two fresh tables. The first holds a single
 * row of the scalar fields plus a count of objects. The second holds one row per RsOksData in
 * objects, with four boolean flags derived from that object's lists. equals and hashCode both
 * cover every field, so any two instances with matching field values compare equal.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import java.util.Arrays;
import com.galsavex.wc.dda.InMemoryDataSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDate;

/**
 * Each field is a plain mutable slot with no validation, so any of them, including the LocalDate
 * fields and the two collections, may be null. Serialization through Serializable succeeds only if
 * the runtime objects inside objects and mapReasons are themselves serializable; otherwise writing
 * the instance throws NotSerializableException.
 */
public class RsData implements Serializable {

    /**
     * Flag that is stored, compared in equals and hashed, but not written to either table built by
     * getDataSetMap; it starts false when the no-arg constructor is used.
     */
    private boolean newRs;

    /**
     * Exported as the first column of the main table, so it is the first element of the positional
     * row list in getDataSetMap.
     */
    private String userType;

    /**
     * Person fields are exported under column names spelled recipientInfo_person_info_..., not
     * recipientInfo_personInfo_..., so anything reading the main table by column name must use the
     * column strings from getDataSetMap rather than these field names.
     */
    private String recipientInfo_personInfo_Surname;
    private String recipientInfo_personInfo_Name;
    private String recipientInfo_personInfo_MiddleName;
    private String recipientInfo_personInfo_Inn;
    private String recipientInfo_personInfo_SNILS;

    /**
     * Organization fields keep the same spelling in their column names as here.
     */
    private String recipientInfo_OrganizationInfo_OrganizationName;
    private String recipientInfo_OrganizationInfo_Ogrn;
    private String recipientInfo_OrganizationInfo_Inn;

    private String recipientInfo_Email;

    /**
     * Mailing-address group of twelve strings, exported in this declaration order as twelve
     * consecutive columns of the main table.
     */
    private String recipientInfo_MailingAddress_Fias;
    private String recipientInfo_MailingAddress_PostCode;
    private String recipientInfo_MailingAddress_Region;
    private String recipientInfo_MailingAddress_District_FormalName;
    private String recipientInfo_MailingAddress_District_ShortName;
    private String recipientInfo_MailingAddress_Locality_FormalName;
    private String recipientInfo_MailingAddress_Locality_ShortName;
    private String recipientInfo_MailingAddress_Street_FormalName;
    private String recipientInfo_MailingAddress_Street_ShortName;
    private String recipientInfo_MailingAddress_HouseNumber;
    private String recipientInfo_MailingAddress_HousingNumber;
    private String recipientInfo_MailingAddress_BuildingNumber;

    /**
     * Permit number and ID are plain strings. The two dates are LocalDate values and are written
     * to columns declared with type code 9, the code used for every LocalDate column in the main
     * table.
     */
    private String constPermitNumber;
    private String constPermitID;
    /**
     * A null date is passed into the row as null; getDataSetMap does no formatting or defaulting
     * of dates.
     */
    private LocalDate constPermitDate;
    private LocalDate expireDate;

    /**
     * Issuing-organ and issuing-person strings, exported unchanged in declaration order after
     * expireDate.
     */
    private String issueOrgan_OrganizationName;
    private String issueOrgan_Ogrn;
    private String issueOrgan_Inn;
    private String issuePersonPosition;
    private String issuePerson_family;
    private String issuePerson_name;
    private String issuePerson_secName;

    /**
     * Code and name are kept as separate strings and exported as two adjacent columns.
     */
    private String constructionKind_Code;
    private String constructionKind_Name;

    private String objectNameProjectDoc;

    /**
     * Previous-permit fields and the change date are exported as their own columns.
     * prevConstPermitDate and changesDate use type code 9, like the other LocalDate columns.
     */
    private String prevConstPermitID;
    private String prevConstPermitNumber;
    private LocalDate prevConstPermitDate;
    private LocalDate changesDate;
    /**
     * Map with untyped keys and values. It takes part in equals and hashCode through HashMap's
     * content-based equality, but getDataSetMap does not export it to either table.
     */
    private HashMap <Object,Object> mapReasons;
    /**
     * Exported as a plain string column next to extendedTo, after the changePkVal column.
     */
    private String basisChanges;
    private String extendedTo;

    /**
     * Source of the inner table: each element becomes one row, and its size (or 0 when null) fills
     * the numberObjects column of the main table.
     */
    private List<RsOksData> objects;

    /**
     * Leaves every reference field null and newRs false. getDataSetMap still works on such an
     * instance: it yields a main row of nulls with numberObjects 0, and an inner table with
     * columns but no rows.
     */
    public RsData() {
    }

    /**
     * Parameters are positional and mostly of type String, so two swapped arguments still compile
     * and silently land in the wrong fields. The order follows the field declarations, ending with
     * the previous-permit group, changesDate, mapReasons, basisChanges, extendedTo and objects.
     * The map and list are stored as given, with no copy made here.
     */
    public RsData(boolean newRs, String userType, String recipientInfo_personInfo_Surname, String recipientInfo_personInfo_Name, String recipientInfo_personInfo_MiddleName, String recipientInfo_personInfo_Inn, String recipientInfo_personInfo_SNILS, String recipientInfo_OrganizationInfo_OrganizationName, String recipientInfo_OrganizationInfo_Ogrn, String recipientInfo_OrganizationInfo_Inn, String recipientInfo_Email, String recipientInfo_MailingAddress_Fias, String recipientInfo_MailingAddress_PostCode, String recipientInfo_MailingAddress_Region, String recipientInfo_MailingAddress_District_FormalName, String recipientInfo_MailingAddress_District_ShortName, String recipientInfo_MailingAddress_Locality_FormalName, String recipientInfo_MailingAddress_Locality_ShortName, String recipientInfo_MailingAddress_Street_FormalName, String recipientInfo_MailingAddress_Street_ShortName, String recipientInfo_MailingAddress_HouseNumber, String recipientInfo_MailingAddress_HousingNumber, String recipientInfo_MailingAddress_BuildingNumber, String constPermitNumber, String constPermitID, LocalDate constPermitDate, LocalDate expireDate, String issueOrgan_OrganizationName, String issueOrgan_Ogrn, String issueOrgan_Inn, String issuePersonPosition, String issuePerson_family, String issuePerson_name, String issuePerson_secName, String constructionKind_Code, String constructionKind_Name, String objectNameProjectDoc, String prevConstPermitID, String prevConstPermitNumber, LocalDate prevConstPermitDate,LocalDate changesDate, HashMap<Object,Object> mapReasons,String basisChanges, String extendedTo,List<RsOksData> objects) {
        // Assignments mirror the parameter list one to one. A new field needs a parameter, an
        // assignment here, and entries in equals, hashCode and, if it should be exported,
        // getDataSetMap.
        this.newRs = newRs;
        this.userType = userType;
        this.recipientInfo_personInfo_Surname = recipientInfo_personInfo_Surname;
        this.recipientInfo_personInfo_Name = recipientInfo_personInfo_Name;
        this.recipientInfo_personInfo_MiddleName = recipientInfo_personInfo_MiddleName;
        this.recipientInfo_personInfo_Inn = recipientInfo_personInfo_Inn;
        this.recipientInfo_personInfo_SNILS = recipientInfo_personInfo_SNILS;
        this.recipientInfo_OrganizationInfo_OrganizationName = recipientInfo_OrganizationInfo_OrganizationName;
        this.recipientInfo_OrganizationInfo_Ogrn = recipientInfo_OrganizationInfo_Ogrn;
        this.recipientInfo_OrganizationInfo_Inn = recipientInfo_OrganizationInfo_Inn;
        this.recipientInfo_Email = recipientInfo_Email;
        this.recipientInfo_MailingAddress_Fias = recipientInfo_MailingAddress_Fias;
        this.recipientInfo_MailingAddress_PostCode = recipientInfo_MailingAddress_PostCode;
        this.recipientInfo_MailingAddress_Region = recipientInfo_MailingAddress_Region;
        this.recipientInfo_MailingAddress_District_FormalName = recipientInfo_MailingAddress_District_FormalName;
        this.recipientInfo_MailingAddress_District_ShortName = recipientInfo_MailingAddress_District_ShortName;
        this.recipientInfo_MailingAddress_Locality_FormalName = recipientInfo_MailingAddress_Locality_FormalName;
        this.recipientInfo_MailingAddress_Locality_ShortName = recipientInfo_MailingAddress_Locality_ShortName;
        this.recipientInfo_MailingAddress_Street_FormalName = recipientInfo_MailingAddress_Street_FormalName;
        this.recipientInfo_MailingAddress_Street_ShortName = recipientInfo_MailingAddress_Street_ShortName;
        this.recipientInfo_MailingAddress_HouseNumber = recipientInfo_MailingAddress_HouseNumber;
        this.recipientInfo_MailingAddress_HousingNumber = recipientInfo_MailingAddress_HousingNumber;
        this.recipientInfo_MailingAddress_BuildingNumber = recipientInfo_MailingAddress_BuildingNumber;
        this.constPermitNumber = constPermitNumber;
        this.constPermitID = constPermitID;
        this.constPermitDate = constPermitDate;
        this.expireDate = expireDate;
        this.issueOrgan_OrganizationName = issueOrgan_OrganizationName;
        this.issueOrgan_Ogrn = issueOrgan_Ogrn;
        this.issueOrgan_Inn = issueOrgan_Inn;
        this.issuePersonPosition = issuePersonPosition;
        this.issuePerson_family = issuePerson_family;
        this.issuePerson_name = issuePerson_name;
        this.issuePerson_secName = issuePerson_secName;
        this.constructionKind_Code = constructionKind_Code;
        this.constructionKind_Name = constructionKind_Name;
        this.objectNameProjectDoc = objectNameProjectDoc;
        this.prevConstPermitID = prevConstPermitID;
        this.prevConstPermitNumber = prevConstPermitNumber;
        this.prevConstPermitDate = prevConstPermitDate;
        this.changesDate = changesDate;
        this.mapReasons = mapReasons;
        this.basisChanges = basisChanges;
        this.extendedTo = extendedTo;
        this.objects = objects;
    }

    public boolean isNewRs() {
        return newRs;
    }

    public void setNewRs(boolean newRs) {
        this.newRs = newRs;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRecipientInfo_personInfo_Surname() {
        return recipientInfo_personInfo_Surname;
    }

    public void setRecipientInfo_personInfo_Surname(String recipientInfo_personInfo_Surname) {
        this.recipientInfo_personInfo_Surname = recipientInfo_personInfo_Surname;
    }

    public String getRecipientInfo_personInfo_Name() {
        return recipientInfo_personInfo_Name;
    }

    public void setRecipientInfo_personInfo_Name(String recipientInfo_personInfo_Name) {
        this.recipientInfo_personInfo_Name = recipientInfo_personInfo_Name;
    }

    public String getRecipientInfo_personInfo_MiddleName() {
        return recipientInfo_personInfo_MiddleName;
    }

    public void setRecipientInfo_personInfo_MiddleName(String recipientInfo_personInfo_MiddleName) {
        this.recipientInfo_personInfo_MiddleName = recipientInfo_personInfo_MiddleName;
    }

    public String getRecipientInfo_personInfo_Inn() {
        return recipientInfo_personInfo_Inn;
    }

    public void setRecipientInfo_personInfo_Inn(String recipientInfo_personInfo_Inn) {
        this.recipientInfo_personInfo_Inn = recipientInfo_personInfo_Inn;
    }

    public String getRecipientInfo_personInfo_SNILS() {
        return recipientInfo_personInfo_SNILS;
    }

    public void setRecipientInfo_personInfo_SNILS(String recipientInfo_personInfo_SNILS) {
        this.recipientInfo_personInfo_SNILS = recipientInfo_personInfo_SNILS;
    }

    public String getRecipientInfo_OrganizationInfo_OrganizationName() {
        return recipientInfo_OrganizationInfo_OrganizationName;
    }

    public void setRecipientInfo_OrganizationInfo_OrganizationName(String recipientInfo_OrganizationInfo_OrganizationName) {
        this.recipientInfo_OrganizationInfo_OrganizationName = recipientInfo_OrganizationInfo_OrganizationName;
    }

    public String getRecipientInfo_OrganizationInfo_Ogrn() {
        return recipientInfo_OrganizationInfo_Ogrn;
    }

    public void setRecipientInfo_OrganizationInfo_Ogrn(String recipientInfo_OrganizationInfo_Ogrn) {
        this.recipientInfo_OrganizationInfo_Ogrn = recipientInfo_OrganizationInfo_Ogrn;
    }

    public String getRecipientInfo_OrganizationInfo_Inn() {
        return recipientInfo_OrganizationInfo_Inn;
    }

    public void setRecipientInfo_OrganizationInfo_Inn(String recipientInfo_OrganizationInfo_Inn) {
        this.recipientInfo_OrganizationInfo_Inn = recipientInfo_OrganizationInfo_Inn;
    }

    public String getRecipientInfo_Email() {
        return recipientInfo_Email;
    }

    public void setRecipientInfo_Email(String recipientInfo_Email) {
        this.recipientInfo_Email = recipientInfo_Email;
    }

    public String getRecipientInfo_MailingAddress_Fias() {
        return recipientInfo_MailingAddress_Fias;
    }

    public void setRecipientInfo_MailingAddress_Fias(String recipientInfo_MailingAddress_Fias) {
        this.recipientInfo_MailingAddress_Fias = recipientInfo_MailingAddress_Fias;
    }

    public String getRecipientInfo_MailingAddress_PostCode() {
        return recipientInfo_MailingAddress_PostCode;
    }

    public void setRecipientInfo_MailingAddress_PostCode(String recipientInfo_MailingAddress_PostCode) {
        this.recipientInfo_MailingAddress_PostCode = recipientInfo_MailingAddress_PostCode;
    }

    public String getRecipientInfo_MailingAddress_Region() {
        return recipientInfo_MailingAddress_Region;
    }

    public void setRecipientInfo_MailingAddress_Region(String recipientInfo_MailingAddress_Region) {
        this.recipientInfo_MailingAddress_Region = recipientInfo_MailingAddress_Region;
    }

    public String getRecipientInfo_MailingAddress_District_FormalName() {
        return recipientInfo_MailingAddress_District_FormalName;
    }

    public void setRecipientInfo_MailingAddress_District_FormalName(String recipientInfo_MailingAddress_District_FormalName) {
        this.recipientInfo_MailingAddress_District_FormalName = recipientInfo_MailingAddress_District_FormalName;
    }

    public String getRecipientInfo_MailingAddress_District_ShortName() {
        return recipientInfo_MailingAddress_District_ShortName;
    }

    public void setRecipientInfo_MailingAddress_District_ShortName(String recipientInfo_MailingAddress_District_ShortName) {
        this.recipientInfo_MailingAddress_District_ShortName = recipientInfo_MailingAddress_District_ShortName;
    }

    public String getRecipientInfo_MailingAddress_Locality_FormalName() {
        return recipientInfo_MailingAddress_Locality_FormalName;
    }

    public void setRecipientInfo_MailingAddress_Locality_FormalName(String recipientInfo_MailingAddress_Locality_FormalName) {
        this.recipientInfo_MailingAddress_Locality_FormalName = recipientInfo_MailingAddress_Locality_FormalName;
    }

    public String getRecipientInfo_MailingAddress_Locality_ShortName() {
        return recipientInfo_MailingAddress_Locality_ShortName;
    }

    public void setRecipientInfo_MailingAddress_Locality_ShortName(String recipientInfo_MailingAddress_Locality_ShortName) {
        this.recipientInfo_MailingAddress_Locality_ShortName = recipientInfo_MailingAddress_Locality_ShortName;
    }

    public String getRecipientInfo_MailingAddress_Street_FormalName() {
        return recipientInfo_MailingAddress_Street_FormalName;
    }

    public void setRecipientInfo_MailingAddress_Street_FormalName(String recipientInfo_MailingAddress_Street_FormalName) {
        this.recipientInfo_MailingAddress_Street_FormalName = recipientInfo_MailingAddress_Street_FormalName;
    }

    public String getRecipientInfo_MailingAddress_Street_ShortName() {
        return recipientInfo_MailingAddress_Street_ShortName;
    }

    public void setRecipientInfo_MailingAddress_Street_ShortName(String recipientInfo_MailingAddress_Street_ShortName) {
        this.recipientInfo_MailingAddress_Street_ShortName = recipientInfo_MailingAddress_Street_ShortName;
    }

    public String getRecipientInfo_MailingAddress_HouseNumber() {
        return recipientInfo_MailingAddress_HouseNumber;
    }

    public void setRecipientInfo_MailingAddress_HouseNumber(String recipientInfo_MailingAddress_HouseNumber) {
        this.recipientInfo_MailingAddress_HouseNumber = recipientInfo_MailingAddress_HouseNumber;
    }

    public String getRecipientInfo_MailingAddress_HousingNumber() {
        return recipientInfo_MailingAddress_HousingNumber;
    }

    public void setRecipientInfo_MailingAddress_HousingNumber(String recipientInfo_MailingAddress_HousingNumber) {
        this.recipientInfo_MailingAddress_HousingNumber = recipientInfo_MailingAddress_HousingNumber;
    }

    public String getRecipientInfo_MailingAddress_BuildingNumber() {
        return recipientInfo_MailingAddress_BuildingNumber;
    }

    public void setRecipientInfo_MailingAddress_BuildingNumber(String recipientInfo_MailingAddress_BuildingNumber) {
        this.recipientInfo_MailingAddress_BuildingNumber = recipientInfo_MailingAddress_BuildingNumber;
    }

    public String getConstPermitNumber() {
        return constPermitNumber;
    }

    public void setConstPermitNumber(String constPermitNumber) {
        this.constPermitNumber = constPermitNumber;
    }

    public String getConstPermitID() {
        return constPermitID;
    }

    public void setConstPermitID(String constPermitID) {
        this.constPermitID = constPermitID;
    }

    public LocalDate getConstPermitDate() {
        return constPermitDate;
    }

    public void setConstPermitDate(LocalDate constPermitDate) {
        this.constPermitDate = constPermitDate;
    }

    public LocalDate getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(LocalDate expireDate) {
        this.expireDate = expireDate;
    }

    public String getIssueOrgan_OrganizationName() {
        return issueOrgan_OrganizationName;
    }

    public void setIssueOrgan_OrganizationName(String issueOrgan_OrganizationName) {
        this.issueOrgan_OrganizationName = issueOrgan_OrganizationName;
    }

    public String getIssueOrgan_Ogrn() {
        return issueOrgan_Ogrn;
    }

    public void setIssueOrgan_Ogrn(String issueOrgan_Ogrn) {
        this.issueOrgan_Ogrn = issueOrgan_Ogrn;
    }

    public String getIssueOrgan_Inn() {
        return issueOrgan_Inn;
    }

    public void setIssueOrgan_Inn(String issueOrgan_Inn) {
        this.issueOrgan_Inn = issueOrgan_Inn;
    }

    public String getIssuePersonPosition() {
        return issuePersonPosition;
    }

    public void setIssuePersonPosition(String issuePersonPosition) {
        this.issuePersonPosition = issuePersonPosition;
    }

    public String getIssuePerson_family() {
        return issuePerson_family;
    }

    public void setIssuePerson_family(String issuePerson_family) {
        this.issuePerson_family = issuePerson_family;
    }

    public String getIssuePerson_name() {
        return issuePerson_name;
    }

    public void setIssuePerson_name(String issuePerson_name) {
        this.issuePerson_name = issuePerson_name;
    }

    public String getIssuePerson_secName() {
        return issuePerson_secName;
    }

    public void setIssuePerson_secName(String issuePerson_secName) {
        this.issuePerson_secName = issuePerson_secName;
    }

    public String getConstructionKind_Code() {
        return constructionKind_Code;
    }

    public void setConstructionKind_Code(String constructionKind_Code) {
        this.constructionKind_Code = constructionKind_Code;
    }

    public String getConstructionKind_Name() {
        return constructionKind_Name;
    }

    public void setConstructionKind_Name(String constructionKind_Name) {
        this.constructionKind_Name = constructionKind_Name;
    }

    public String getObjectNameProjectDoc() {
        return objectNameProjectDoc;
    }

    public void setObjectNameProjectDoc(String objectNameProjectDoc) {
        this.objectNameProjectDoc = objectNameProjectDoc;
    }

    public String getPrevConstPermitID() {
        return prevConstPermitID;
    }

    public void setPrevConstPermitID(String prevConstPermitID) {
        this.prevConstPermitID = prevConstPermitID;
    }

    public String getPrevConstPermitNumber() {
        return prevConstPermitNumber;
    }

    public void setPrevConstPermitNumber(String prevConstPermitNumber) {
        this.prevConstPermitNumber = prevConstPermitNumber;
    }

    public LocalDate getPrevConstPermitDate() {
        return prevConstPermitDate;
    }

    public void setPrevConstPermitDate(LocalDate prevConstPermitDate) {
        this.prevConstPermitDate = prevConstPermitDate;
    }

    public LocalDate getChangesDate() {
        return changesDate;
    }

    public void setChangesDate(LocalDate changesDate) {
        this.changesDate = changesDate;
    }

    /**
     * Returns the stored map reference itself, so changes made through the result alter this
     * instance and its hashCode.
     */
    public HashMap<Object,Object> getMapReasons() {
        return mapReasons;
    }

    /**
     * Stores the given reference as is; later changes to the caller's map are seen by this
     * instance.
     */
    public void setMapReasons(HashMap<Object,Object> mapReasons) {
        this.mapReasons = mapReasons;
    }

    public String getBasisChanges() {
        return basisChanges;
    }

    public void setBasisChanges(String basisChanges) {
        this.basisChanges = basisChanges;
    }

    public String getExtendedTo() {
        return extendedTo;
    }

    public void setExtendedTo(String extendedTo) {
        this.extendedTo = extendedTo;
    }

    /**
     * Returns the live list. Adding or removing elements through it changes what getDataSetMap
     * produces on its next call, both the numberObjects count and the inner rows.
     */
    public List<RsOksData> getObjects() {
        return objects;
    }

    /**
     * Keeps the caller's list reference. Passing null is allowed: getDataSetMap then reports 0
     * objects and adds no inner rows.
     */
    public void setObjects(List<RsOksData> objects) {
        this.objects = objects;
    }

    /**
     * Equality is exact, field by field, with no normalization: an empty string and null differ,
     * and so do two lists holding the same elements in a different order.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The getClass comparison makes an instance of a subclass never equal to a plain RsData,
        // even with identical field values.
        if (o == null || getClass() != o.getClass()) return false;
        final RsData rsData = (RsData) o;
        // newRs is autoboxed for Objects.equals, and every other field uses its own equals. The
        // list comparison goes element by element in order, through RsOksData's equals, and the
        // map comparison is by entries. The && chain stops at the first differing field.
        return Objects.equals(newRs, rsData.newRs) && Objects.equals(userType, rsData.userType) && Objects.equals(recipientInfo_personInfo_Surname, rsData.recipientInfo_personInfo_Surname) && Objects.equals(recipientInfo_personInfo_Name, rsData.recipientInfo_personInfo_Name) && Objects.equals(recipientInfo_personInfo_MiddleName, rsData.recipientInfo_personInfo_MiddleName) && Objects.equals(recipientInfo_personInfo_Inn, rsData.recipientInfo_personInfo_Inn) && Objects.equals(recipientInfo_personInfo_SNILS, rsData.recipientInfo_personInfo_SNILS) && Objects.equals(recipientInfo_OrganizationInfo_OrganizationName, rsData.recipientInfo_OrganizationInfo_OrganizationName) && Objects.equals(recipientInfo_OrganizationInfo_Ogrn, rsData.recipientInfo_OrganizationInfo_Ogrn) && Objects.equals(recipientInfo_OrganizationInfo_Inn, rsData.recipientInfo_OrganizationInfo_Inn) && Objects.equals(recipientInfo_Email, rsData.recipientInfo_Email) && Objects.equals(recipientInfo_MailingAddress_Fias, rsData.recipientInfo_MailingAddress_Fias) && Objects.equals(recipientInfo_MailingAddress_PostCode, rsData.recipientInfo_MailingAddress_PostCode) && Objects.equals(recipientInfo_MailingAddress_Region, rsData.recipientInfo_MailingAddress_Region) && Objects.equals(recipientInfo_MailingAddress_District_FormalName, rsData.recipientInfo_MailingAddress_District_FormalName) && Objects.equals(recipientInfo_MailingAddress_District_ShortName, rsData.recipientInfo_MailingAddress_District_ShortName) && Objects.equals(recipientInfo_MailingAddress_Locality_FormalName, rsData.recipientInfo_MailingAddress_Locality_FormalName) && Objects.equals(recipientInfo_MailingAddress_Locality_ShortName, rsData.recipientInfo_MailingAddress_Locality_ShortName) && Objects.equals(recipientInfo_MailingAddress_Street_FormalName, rsData.recipientInfo_MailingAddress_Street_FormalName) && Objects.equals(recipientInfo_MailingAddress_Street_ShortName, rsData.recipientInfo_MailingAddress_Street_ShortName) && Objects.equals(recipientInfo_MailingAddress_HouseNumber, rsData.recipientInfo_MailingAddress_HouseNumber) && Objects.equals(recipientInfo_MailingAddress_HousingNumber, rsData.recipientInfo_MailingAddress_HousingNumber) && Objects.equals(recipientInfo_MailingAddress_BuildingNumber, rsData.recipientInfo_MailingAddress_BuildingNumber) && Objects.equals(constPermitNumber, rsData.constPermitNumber) && Objects.equals(constPermitID, rsData.constPermitID) && Objects.equals(constPermitDate, rsData.constPermitDate) && Objects.equals(expireDate, rsData.expireDate) && Objects.equals(issueOrgan_OrganizationName, rsData.issueOrgan_OrganizationName) && Objects.equals(issueOrgan_Ogrn, rsData.issueOrgan_Ogrn) && Objects.equals(issueOrgan_Inn, rsData.issueOrgan_Inn) && Objects.equals(issuePersonPosition, rsData.issuePersonPosition) && Objects.equals(issuePerson_family, rsData.issuePerson_family) && Objects.equals(issuePerson_name, rsData.issuePerson_name) && Objects.equals(issuePerson_secName, rsData.issuePerson_secName) && Objects.equals(constructionKind_Code, rsData.constructionKind_Code) && Objects.equals(constructionKind_Name, rsData.constructionKind_Name) && Objects.equals(objectNameProjectDoc, rsData.objectNameProjectDoc) && Objects.equals(prevConstPermitID, rsData.prevConstPermitID) && Objects.equals(prevConstPermitNumber, rsData.prevConstPermitNumber) && Objects.equals(prevConstPermitDate, rsData.prevConstPermitDate) && Objects.equals(changesDate, rsData.changesDate) && Objects.equals(mapReasons, rsData.mapReasons) && Objects.equals(basisChanges, rsData.basisChanges) && Objects.equals(extendedTo, rsData.extendedTo) && Objects.equals(objects, rsData.objects);
    }

    /**
     * Must stay in step with equals: every field compared there is hashed here, so equal instances
     * give equal hashes. Because all fields are mutable, an instance placed in a hash-based
     * collection must not be changed while it is stored, or it can no longer be found.
     */
    @Override
    public int hashCode() {
        // Objects.hash wraps the arguments in an array and combines their hashes in order, with
        // null contributing 0. Nested values such as the objects list and mapReasons are hashed by
        // content, so large nested data makes each call cost more.
        return Objects.hash(newRs, userType, recipientInfo_personInfo_Surname, recipientInfo_personInfo_Name, recipientInfo_personInfo_MiddleName, recipientInfo_personInfo_Inn, recipientInfo_personInfo_SNILS, recipientInfo_OrganizationInfo_OrganizationName, recipientInfo_OrganizationInfo_Ogrn, recipientInfo_OrganizationInfo_Inn, recipientInfo_Email, recipientInfo_MailingAddress_Fias, recipientInfo_MailingAddress_PostCode, recipientInfo_MailingAddress_Region, recipientInfo_MailingAddress_District_FormalName, recipientInfo_MailingAddress_District_ShortName, recipientInfo_MailingAddress_Locality_FormalName, recipientInfo_MailingAddress_Locality_ShortName, recipientInfo_MailingAddress_Street_FormalName, recipientInfo_MailingAddress_Street_ShortName, recipientInfo_MailingAddress_HouseNumber, recipientInfo_MailingAddress_HousingNumber, recipientInfo_MailingAddress_BuildingNumber, constPermitNumber, constPermitID, constPermitDate, expireDate, issueOrgan_OrganizationName, issueOrgan_Ogrn, issueOrgan_Inn, issuePersonPosition, issuePerson_family, issuePerson_name, issuePerson_secName, constructionKind_Code, constructionKind_Name, objectNameProjectDoc, prevConstPermitID, prevConstPermitNumber, prevConstPermitDate, changesDate, mapReasons, basisChanges, extendedTo, objects);
    }

    /**
     * Builds two new datasets on each call from the field values at that moment and returns them
     * under the keys "mainDs" and "innerDs". The calls to addColumn fix the column order, and each
     * addRow list must supply values in exactly that order, because the rows are positional.
     */
    public HashMap<String, InMemoryDataSet> getDataSetMap() {
        // The main table always gets exactly one row, even when every field is null.
        InMemoryDataSet mainDs= new InMemoryDataSet();
        // The second argument of addColumn is 1 for each String column, 9 for each LocalDate
        // column and 2 for the Boolean flag columns in the inner table. The value placed in a
        // column is expected to match the type its code was paired with.
        mainDs.addColumn("userType",1);
        // Column names in this group say person_info while the fields say personInfo; only the
        // column names are visible to readers of the table.
        mainDs.addColumn("recipientInfo_person_info_Surname",1);
        mainDs.addColumn("recipientInfo_person_info_Name",1);
        mainDs.addColumn("recipientInfo_person_info_MiddleName",1);
        mainDs.addColumn("recipientInfo_person_info_Inn",1);
        mainDs.addColumn("recipientInfo_person_info_SNILS",1);

        mainDs.addColumn("recipientInfo_OrganizationInfo_OrganizationName",1);
        mainDs.addColumn("recipientInfo_OrganizationInfo_Ogrn",1);
        mainDs.addColumn("recipientInfo_OrganizationInfo_Inn",1);
        mainDs.addColumn("recipientInfo_Email",1);

        mainDs.addColumn("recipientInfo_MailingAddress_Fias",1);
        mainDs.addColumn("recipientInfo_MailingAddress_PostCode",1);
        mainDs.addColumn("recipientInfo_MailingAddress_Region",1);
        mainDs.addColumn("recipientInfo_MailingAddress_District_FormalName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_District_ShortName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_Locality_FormalName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_Locality_ShortName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_Street_FormalName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_Street_ShortName",1);
        mainDs.addColumn("recipientInfo_MailingAddress_HouseNumber",1);
        mainDs.addColumn("recipientInfo_MailingAddress_HousingNumber",1);
        mainDs.addColumn("recipientInfo_MailingAddress_BuildingNumber",1);
        mainDs.addColumn("constPermitNumber",1);
        mainDs.addColumn("constPermitID",1);
        // Type code 9 is paired here with a LocalDate value from the row list.
        mainDs.addColumn("constPermitDate",9);
        mainDs.addColumn("expireDate",9);
        mainDs.addColumn("issueOrgan_OrganizationName",1);
        mainDs.addColumn("issueOrgan_Ogrn",1);
        mainDs.addColumn("issueOrgan_Inn",1);
        mainDs.addColumn("issuePersonPosition",1);
        mainDs.addColumn("issuePerson_family",1);
        mainDs.addColumn("issuePerson_name",1);
        mainDs.addColumn("issuePerson_secName",1);
        mainDs.addColumn("constructionKind_Code",1);
        mainDs.addColumn("constructionKind_Name",1);
        mainDs.addColumn("objectNameProjectDoc",1);
        // Derived column with no matching field, filled from the size of objects. For example,
        // three objects give 3 and a null list gives 0. The value is an Integer even though the
        // column is declared with code 1 like the string columns.
        mainDs.addColumn("numberObjects",1);
        mainDs.addColumn("prevConstPermitID",1);
        mainDs.addColumn("prevConstPermitNumber",1);
        mainDs.addColumn("prevConstPermitDate",9);
        mainDs.addColumn("changesDate",9);
        // This column has no field of its own: the row list fills it with constPermitID a second
        // time. It therefore always holds the same value as the constPermitID column, and
        // mapReasons does not feed it.
        mainDs.addColumn("changePkVal",1);
        mainDs.addColumn("basisChanges",1);
        mainDs.addColumn("extendedTo",1);
        // The positional row must list its values in the same order as the addColumn calls above.
        // Here numberObjects sits between objectNameProjectDoc and prevConstPermitID, and
        // constPermitID appears again in the changePkVal slot. Inserting a column without
        // inserting its value at the same index shifts every later value into the wrong column.
        mainDs.addRow(Arrays.asList(new Object[]{userType,recipientInfo_personInfo_Surname,recipientInfo_personInfo_Name,recipientInfo_personInfo_MiddleName,recipientInfo_personInfo_Inn,recipientInfo_personInfo_SNILS,recipientInfo_OrganizationInfo_OrganizationName,recipientInfo_OrganizationInfo_Ogrn,recipientInfo_OrganizationInfo_Inn,recipientInfo_Email,recipientInfo_MailingAddress_Fias,recipientInfo_MailingAddress_PostCode,recipientInfo_MailingAddress_Region,recipientInfo_MailingAddress_District_FormalName,recipientInfo_MailingAddress_District_ShortName,recipientInfo_MailingAddress_Locality_FormalName,recipientInfo_MailingAddress_Locality_ShortName,recipientInfo_MailingAddress_Street_FormalName,recipientInfo_MailingAddress_Street_ShortName,recipientInfo_MailingAddress_HouseNumber,recipientInfo_MailingAddress_HousingNumber,recipientInfo_MailingAddress_BuildingNumber,constPermitNumber,constPermitID,constPermitDate,expireDate,issueOrgan_OrganizationName,issueOrgan_Ogrn,issueOrgan_Inn,issuePersonPosition,issuePerson_family,issuePerson_name,issuePerson_secName,constructionKind_Code,constructionKind_Name,objectNameProjectDoc,objects==null?0:objects.size(),prevConstPermitID,prevConstPermitNumber,prevConstPermitDate,changesDate,constPermitID,basisChanges,extendedTo}));

        // The inner table is built even when there are no objects, so consumers always find the
        // "innerDs" key, with its columns defined and possibly zero rows.
        InMemoryDataSet innerDs = new InMemoryDataSet();
        // Columns come from RsOksData getters. The four has... flags at the end are computed here
        // rather than read from a single field.
        innerDs.addColumn("oksPk",1);
        innerDs.addColumn("cadNum",1);
        innerDs.addColumn("objectName",1);
        innerDs.addColumn("objectID",1);
        innerDs.addColumn("objectInfo_ObjectAddress_Fias",1);
        innerDs.addColumn("objectInfo_ObjectAddress_PostCode",1);
        innerDs.addColumn("objectInfo_ObjectAddress_Region",1);
        innerDs.addColumn("objectInfo_ObjectAddress_DistrictFormalName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_DistrictShortName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_LocalityFormalName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_LocalityShortName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_StreetFormalName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_StreetShortName",1);
        innerDs.addColumn("objectInfo_ObjectAddress_HouseNumber",1);
        innerDs.addColumn("objectInfo_ObjectAddress_HousingNumber",1);
        innerDs.addColumn("objectInfo_ObjectAddress_BuildingNumber",1);
        innerDs.addColumn("objectInfo_ObjectKind_Code",1);
        innerDs.addColumn("objectInfo_ObjectKind_Name",1);
        innerDs.addColumn("objectInfo_ObjectPurpose_Code",1);
        innerDs.addColumn("objectInfo_ObjectPurpose_Name",1);
        innerDs.addColumn("objectInfo_ObjectPurposeFunctional_Code",1);
        innerDs.addColumn("objectInfo_ObjectPurposeFunctional_Name",1);
        innerDs.addColumn("objectInfo_BuildCapitalType_Code",1);
        innerDs.addColumn("objectInfo_BuildCapitalType_Name",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_TotalArea",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_BuildingArea",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_HeightObject",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_MinNumberFloors",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_MaxNumberFloors",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_MinUndergroundFloors",1);
        innerDs.addColumn("objectProjectDescription_ShortProjectObject_MaxUndergroundFloors",1);
        innerDs.addColumn("objectProjectDescription_otherProjectObject_NumberApartments",1);
        innerDs.addColumn("objectProjectDescription_otherProjectObject_LivingArea",1);
        innerDs.addColumn("objectProjectDescription_otherProjectObject_NumberUnlivigPremise",1);
        innerDs.addColumn("objectProjectDescription_otherProjectObject_PremisesLivingCount",1);
        innerDs.addColumn("objectProjectDescription_otherProjectObject_PremisesCount",1);
        // Each flag column uses type code 2 and receives a Boolean computed in the row below.
        innerDs.addColumn("hasGpzu",2);
        innerDs.addColumn("hasProjExp",2);
        innerDs.addColumn("hasEcoExp",2);
        innerDs.addColumn("hasProjDoc",2);

        // The null check keeps a null objects list from throwing; an empty list also leaves the
        // inner table with no rows.
        if(objects!=null){
            // Rows are added in list order, so the inner row at index i corresponds to
            // objects.get(i). A null element in the list would throw NullPointerException at its
            // first getter call.
            for(RsOksData object:objects){
                // The values follow the inner addColumn order. Each flag is true only when the
                // list is non-null and has at least one element: a null list gives false, and so
                // does an empty one. For example, getGpzuList returning one entry sets hasGpzu to
                // true, while null sets it to false. The && short-circuits, so isEmpty is never
                // called on null.
                innerDs.addRow(Arrays.asList(new Object[]{object.getOksPk(),object.getCadNum(),object.getObjectName(),object.getObjectID(),object.getObjectInfo_ObjectAddress_Fias(),object.getObjectInfo_ObjectAddress_PostCode(),object.getObjectInfo_ObjectAddress_Region(),object.getObjectInfo_ObjectAddress_DistrictFormalName(),object.getObjectInfo_ObjectAddress_DistrictShortName(),object.getObjectInfo_ObjectAddress_LocalityFormalName(),object.getObjectInfo_ObjectAddress_LocalityShortName(),object.getObjectInfo_ObjectAddress_StreetFormalName(),object.getObjectInfo_ObjectAddress_StreetShortName(),object.getObjectInfo_ObjectAddress_HouseNumber(),object.getObjectInfo_ObjectAddress_HousingNumber(),object.getObjectInfo_ObjectAddress_BuildingNumber(),object.getObjectInfo_ObjectKind_Code(),object.getObjectInfo_ObjectKind_Name(),object.getObjectInfo_ObjectPurpose_Code(),object.getObjectInfo_ObjectPurpose_Name(),object.getObjectInfo_ObjectPurposeFunctional_Code(),object.getObjectInfo_ObjectPurposeFunctional_Name(),object.getObjectInfo_BuildCapitalType_Code(),object.getObjectInfo_BuildCapitalType_Name(),object.getObjectProjectDescription_ShortProjectObject_TotalArea(),object.getObjectProjectDescription_ShortProjectObject_BuildingArea(),object.getObjectProjectDescription_ShortProjectObject_HeightObject(),object.getObjectProjectDescription_ShortProjectObject_MinNumberFloors(),object.getObjectProjectDescription_ShortProjectObject_MaxNumberFloors(),object.getObjectProjectDescription_ShortProjectObject_MinUndergroundFloors(),object.getObjectProjectDescription_ShortProjectObject_MaxUndergroundFloors(),object.getObjectProjectDescription_otherProjectObject_NumberApartments(),object.getObjectProjectDescription_otherProjectObject_LivingArea(),object.getObjectProjectDescription_otherProjectObject_NumberUnlivigPremise(),object.getObjectProjectDescription_otherProjectObject_PremisesLivingCount(),object.getObjectProjectDescription_otherProjectObject_PremisesCount(),object.getGpzuList()!=null&&!object.getGpzuList().isEmpty(),object.getProjExpList()!=null&&!object.getProjExpList().isEmpty(),object.getEcoExpList()!=null&&!object.getEcoExpList().isEmpty(),object.getProjDocList()!=null&&!object.getProjDocList().isEmpty()}));
            }
        }

        // The map is newly created and returned to the caller. Replacing a dataset in it does not
        // change this RsData, and a later call builds fresh datasets again.
        HashMap<String, InMemoryDataSet> map= new HashMap<>();
        map.put("mainDs",mainDs);
        map.put("innerDs",innerDs);
        return map;
    }
}
