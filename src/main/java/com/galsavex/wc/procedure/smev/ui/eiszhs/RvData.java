/*
 * Holds one permit record as flat fields plus a caller-supplied list of RvOksData entries, and
 * turns it into two InMemoryDataSet tables on request. Data enters through the 39-argument
 * constructor or the setters and is read back through the getters. It leaves through
 * getDataSetMap, which writes the 38 scalar fields as the single row of a mainDs set and each list
 * entry as one 71-column row of an innerDs set, then returns both in a map keyed by those names.
 * The instance's fields and the list it points to are the only state. After the no-arg
 * constructor, setObjects must run before getDataSetMap.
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
 * Serializable bean holding one permit record plus its list of RvOksData entries. Java
 * serialization of an instance also serializes the objects list and every element in it, so both
 * have to be serializable for that to succeed. Nothing here validates values: any field may be
 * null, and setters accept anything.
 */
public class RvData implements Serializable {
    /**
     * Nothing in this class reads userType to decide which recipient fields apply. getDataSetMap
     * emits every person, organization and address field whatever userType holds, and userType
     * itself becomes column position 0 of the mainDs row.
     */
    private String userType;
    /**
     * This field and the next four are compared in equals but are not passed to hashCode. Two
     * records that differ only in these five values get the same hash and are told apart only by
     * equals.
     */
    private String recipientInfoPersonInfoSurname;
    private String recipientInfoPersonInfoName;
    private String recipientInfoPersonInfoMiddleName;
    private String recipientInfoPersonInfoInn;
    private String recipientInfoPersonInfoSNILS;
    /**
     * The three organization recipient fields start here. Unlike the five person fields above, all
     * three also feed hashCode, so changing any of them changes the hash.
     */
    private String recipientInfoOrganizationInfoOrganizationName;
    private String recipientInfoOrganizationInfoOgrn;
    private String recipientInfoOrganizationInfoInn;
    /**
     * Stored as a plain String with no format check. Whatever the constructor or setter receives
     * is what lands at position 9 of the mainDs row.
     */
    private String recipientInfoEmail;
    /**
     * The mailing address is split into twelve separate fields, from Fias through BuildingNumber.
     * Each becomes its own text column, positions 10 to 21, rather than one combined address
     * value.
     */
    private String recipientInfoMailingAddressFias;
    private String recipientInfoMailingAddressPostCode;
    private String recipientInfoMailingAddressRegion;
    /**
     * District, locality and street each come as a FormalName and ShortName pair. Each pair is
     * kept as two fields and emitted as two adjacent columns, for example 13 and 14 for the
     * district.
     */
    private String recipientInfoMailingAddressDistrictFormalName;
    private String recipientInfoMailingAddressDistrictShortName;
    private String recipientInfoMailingAddressLocalityFormalName;
    private String recipientInfoMailingAddressLocalityShortName;
    private String recipientInfoMailingAddressStreetFormalName;
    private String recipientInfoMailingAddressStreetShortName;
    private String recipientInfoMailingAddressHouseNumber;
    private String recipientInfoMailingAddressHousingNumber;
    private String recipientInfoMailingAddressBuildingNumber;

    /**
     * Sits at row position 22 in mainDs, right before permitDate at 23. These two mark where the
     * recipient block ends and the permit block begins.
     */
    private String permitNumber;
    /**
     * LocalDate comes from the ThreeTen backport (org.threeten.bp), not java.time. getDataSetMap
     * puts this value into a type 9 column unchanged.
     */
    private LocalDate permitDate;
    /**
     * The three issueOrgan fields fill mainDs positions 24 to 26, directly after permitDate.
     */
    private String issueOrganOrganizationName;
    private String issueOrganOgrn;
    private String issueOrganInn;
    /**
     * issuePersonPosition and the three issuePerson_ fields that follow keep their underscores.
     * getDataSetMap spells its column names out as separate string literals, so renaming a field
     * leaves its column name as it was.
     */
    private String issuePersonPosition;
    private String issuePerson_family;
    private String issuePerson_name;
    private String issuePerson_secName;
    /**
     * The code and the name are stored side by side and emitted at positions 31 and 32. Nothing
     * checks that the name fits the code.
     */
    private String constructionKindCode;
    private String constructionKindName;
    /**
     * The constPermit group repeats the number, date and issuing-body shape of the permit fields
     * with its own values. It fills mainDs positions 33 to 37.
     */
    private String constPermitNumber;
    /**
     * Second date field; like permitDate it goes into a type 9 column as is.
     */
    private LocalDate constPermitDate;
    /**
     * The last three scalar fields. constPermitIssueOrganInn is position 37, the final one of the
     * 38 mainDs columns.
     */
    private String constPermitIssueOrganOrganizationName;
    private String constPermitIssueOrganOgrn;
    private String constPermitIssueOrganInn;


    /**
     * Stored and returned by reference, never copied. A caller that changes the list after handing
     * it in changes what equals, hashCode and getDataSetMap see. It stays null after the no-arg
     * constructor until setObjects is called.
     */
    private List<RvOksData> objects;

    /**
     * Leaves every field null, including objects. Call setObjects with a non-null list before
     * getDataSetMap, whose loop reads the list directly.
     */
    public RvData()
    {

    }
    /**
     * Positional constructor. It takes 36 Strings and 2 LocalDates in a long run, so swapping two
     * adjacent String arguments still compiles and silently stores values in the wrong fields. The
     * list argument is kept as the same reference.
     */
    public RvData(String userType, String recipientInfoPersonInfoSurname, String recipientInfoPersonInfoName, String recipientInfoPersonInfoMiddleName, String recipientInfoPersonInfoInn, String recipientInfoPersonInfoSNILS, String recipientInfoOrganizationInfoOrganizationName, String recipientInfoOrganizationInfoOgrn, String recipientInfoOrganizationInfoInn, String recipientInfoEmail, String recipientInfoMailingAddressFias, String recipientInfoMailingAddressPostCode, String recipientInfoMailingAddressRegion, String recipientInfoMailingAddressDistrictFormalName, String recipientInfoMailingAddressDistrictShortName, String recipientInfoMailingAddressLocalityFormalName, String recipientInfoMailingAddressLocalityShortName, String recipientInfoMailingAddressStreetFormalName, String recipientInfoMailingAddressStreetShortName, String recipientInfoMailingAddressHouseNumber, String recipientInfoMailingAddressHousingNumber, String recipientInfoMailingAddressBuildingNumber, String permitNumber, LocalDate permitDate, String issueOrganOrganizationName, String issueOrganOgrn, String issueOrganInn, String issuePersonPosition, String issuePerson_family, String issuePerson_name, String issuePerson_secName, String constructionKindCode, String constructionKindName, String constPermitNumber, LocalDate constPermitDate, String constPermitIssueOrganOrganizationName, String constPermitIssueOrganOgrn, String constPermitIssueOrganInn, List<RvOksData> objects) {
        // Each argument goes straight into the field of the same name, with no null check,
        // trimming or conversion. A value passed here reads back identical from its getter and
        // reaches getDataSetMap's row unchanged.
        this.userType = userType;
        this.recipientInfoPersonInfoSurname = recipientInfoPersonInfoSurname;
        this.recipientInfoPersonInfoName = recipientInfoPersonInfoName;
        this.recipientInfoPersonInfoMiddleName = recipientInfoPersonInfoMiddleName;
        this.recipientInfoPersonInfoInn = recipientInfoPersonInfoInn;
        this.recipientInfoPersonInfoSNILS = recipientInfoPersonInfoSNILS;
        this.recipientInfoOrganizationInfoOrganizationName = recipientInfoOrganizationInfoOrganizationName;
        this.recipientInfoOrganizationInfoOgrn = recipientInfoOrganizationInfoOgrn;
        this.recipientInfoOrganizationInfoInn = recipientInfoOrganizationInfoInn;
        this.recipientInfoEmail = recipientInfoEmail;
        this.recipientInfoMailingAddressFias = recipientInfoMailingAddressFias;
        this.recipientInfoMailingAddressPostCode = recipientInfoMailingAddressPostCode;
        this.recipientInfoMailingAddressRegion = recipientInfoMailingAddressRegion;
        this.recipientInfoMailingAddressDistrictFormalName = recipientInfoMailingAddressDistrictFormalName;
        this.recipientInfoMailingAddressDistrictShortName = recipientInfoMailingAddressDistrictShortName;
        this.recipientInfoMailingAddressLocalityFormalName = recipientInfoMailingAddressLocalityFormalName;
        this.recipientInfoMailingAddressLocalityShortName = recipientInfoMailingAddressLocalityShortName;
        this.recipientInfoMailingAddressStreetFormalName = recipientInfoMailingAddressStreetFormalName;
        this.recipientInfoMailingAddressStreetShortName = recipientInfoMailingAddressStreetShortName;
        this.recipientInfoMailingAddressHouseNumber = recipientInfoMailingAddressHouseNumber;
        this.recipientInfoMailingAddressHousingNumber = recipientInfoMailingAddressHousingNumber;
        this.recipientInfoMailingAddressBuildingNumber = recipientInfoMailingAddressBuildingNumber;
        this.permitNumber = permitNumber;
        // permitDate is the 24th argument, after 23 Strings. Passing the two dates in swapped
        // order still compiles because both are LocalDate, and each then sits in the other's field
        // and column.
        this.permitDate = permitDate;
        this.issueOrganOrganizationName = issueOrganOrganizationName;
        this.issueOrganOgrn = issueOrganOgrn;
        this.issueOrganInn = issueOrganInn;
        this.issuePersonPosition = issuePersonPosition;
        this.issuePerson_family = issuePerson_family;
        this.issuePerson_name = issuePerson_name;
        this.issuePerson_secName = issuePerson_secName;
        this.constructionKindCode = constructionKindCode;
        this.constructionKindName = constructionKindName;
        this.constPermitNumber = constPermitNumber;
        // constPermitDate is the 35th argument and the only other LocalDate parameter. It ends up
        // at mainDs row position 34.
        this.constPermitDate = constPermitDate;
        this.constPermitIssueOrganOrganizationName = constPermitIssueOrganOrganizationName;
        this.constPermitIssueOrganOgrn = constPermitIssueOrganOgrn;
        this.constPermitIssueOrganInn = constPermitIssueOrganInn;
        // Passing null is accepted and leaves the list in the same state as the no-arg constructor
        // does. getDataSetMap cannot complete until setObjects supplies a list.
        this.objects = objects;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Returns the stored reference. String is immutable, so a caller cannot alter this record
     * through the returned value.
     */
    public String getRecipientInfoPersonInfoSurname() {
        return recipientInfoPersonInfoSurname;
    }

    /**
     * This field is left out of hashCode, so a change here alters equals results and the mainDs
     * row at position 1, but the hash stays the same value before and after.
     */
    public void setRecipientInfoPersonInfoSurname(String recipientInfoPersonInfoSurname) {
        this.recipientInfoPersonInfoSurname = recipientInfoPersonInfoSurname;
    }

    public String getRecipientInfoPersonInfoName() {
        return recipientInfoPersonInfoName;
    }

    /**
     * Like the surname setter, this changes equals and position 2 of the mainDs row but not
     * hashCode.
     */
    public void setRecipientInfoPersonInfoName(String recipientInfoPersonInfoName) {
        this.recipientInfoPersonInfoName = recipientInfoPersonInfoName;
    }

    public String getRecipientInfoPersonInfoMiddleName() {
        return recipientInfoPersonInfoMiddleName;
    }

    /**
     * Affects equals and mainDs position 3. hashCode ignores this field.
     */
    public void setRecipientInfoPersonInfoMiddleName(String recipientInfoPersonInfoMiddleName) {
        this.recipientInfoPersonInfoMiddleName = recipientInfoPersonInfoMiddleName;
    }

    public String getRecipientInfoPersonInfoInn() {
        return recipientInfoPersonInfoInn;
    }

    /**
     * Affects equals and mainDs position 4, but not hashCode. The value is stored as given, with
     * no length or digit check.
     */
    public void setRecipientInfoPersonInfoInn(String recipientInfoPersonInfoInn) {
        this.recipientInfoPersonInfoInn = recipientInfoPersonInfoInn;
    }

    public String getRecipientInfoPersonInfoSNILS() {
        return recipientInfoPersonInfoSNILS;
    }

    /**
     * The last of the five setters whose field hashCode skips. It changes equals and mainDs
     * position 5 only.
     */
    public void setRecipientInfoPersonInfoSNILS(String recipientInfoPersonInfoSNILS) {
        this.recipientInfoPersonInfoSNILS = recipientInfoPersonInfoSNILS;
    }

    public String getRecipientInfoOrganizationInfoOrganizationName() {
        return recipientInfoOrganizationInfoOrganizationName;
    }

    /**
     * Unlike the five person setters above, this one changes hashCode as well as equals, because
     * the organization name is hashed.
     */
    public void setRecipientInfoOrganizationInfoOrganizationName(String recipientInfoOrganizationInfoOrganizationName) {
        this.recipientInfoOrganizationInfoOrganizationName = recipientInfoOrganizationInfoOrganizationName;
    }

    /**
     * Read back as stored. Its mainDs column is position 7.
     */
    public String getRecipientInfoOrganizationInfoOgrn() {
        return recipientInfoOrganizationInfoOgrn;
    }

    public void setRecipientInfoOrganizationInfoOgrn(String recipientInfoOrganizationInfoOgrn) {
        this.recipientInfoOrganizationInfoOgrn = recipientInfoOrganizationInfoOgrn;
    }

    /**
     * Position 8 in mainDs. This field and the person-group field recipientInfoPersonInfoInn are
     * kept and emitted separately, so both can hold values at once.
     */
    public String getRecipientInfoOrganizationInfoInn() {
        return recipientInfoOrganizationInfoInn;
    }

    public void setRecipientInfoOrganizationInfoInn(String recipientInfoOrganizationInfoInn) {
        this.recipientInfoOrganizationInfoInn = recipientInfoOrganizationInfoInn;
    }

    public String getRecipientInfoEmail() {
        return recipientInfoEmail;
    }

    public void setRecipientInfoEmail(String recipientInfoEmail) {
        this.recipientInfoEmail = recipientInfoEmail;
    }

    /**
     * Position 10 in mainDs, the first of the twelve address columns.
     */
    public String getRecipientInfoMailingAddressFias() {
        return recipientInfoMailingAddressFias;
    }

    /**
     * No check is made that this value matches the postcode or region fields that follow. Each
     * address part is stored on its own.
     */
    public void setRecipientInfoMailingAddressFias(String recipientInfoMailingAddressFias) {
        this.recipientInfoMailingAddressFias = recipientInfoMailingAddressFias;
    }

    public String getRecipientInfoMailingAddressPostCode() {
        return recipientInfoMailingAddressPostCode;
    }

    public void setRecipientInfoMailingAddressPostCode(String recipientInfoMailingAddressPostCode) {
        this.recipientInfoMailingAddressPostCode = recipientInfoMailingAddressPostCode;
    }

    /**
     * Position 12 in mainDs.
     */
    public String getRecipientInfoMailingAddressRegion() {
        return recipientInfoMailingAddressRegion;
    }

    public void setRecipientInfoMailingAddressRegion(String recipientInfoMailingAddressRegion) {
        this.recipientInfoMailingAddressRegion = recipientInfoMailingAddressRegion;
    }

    public String getRecipientInfoMailingAddressDistrictFormalName() {
        return recipientInfoMailingAddressDistrictFormalName;
    }

    public void setRecipientInfoMailingAddressDistrictFormalName(String recipientInfoMailingAddressDistrictFormalName) {
        this.recipientInfoMailingAddressDistrictFormalName = recipientInfoMailingAddressDistrictFormalName;
    }

    public String getRecipientInfoMailingAddressDistrictShortName() {
        return recipientInfoMailingAddressDistrictShortName;
    }

    public void setRecipientInfoMailingAddressDistrictShortName(String recipientInfoMailingAddressDistrictShortName) {
        this.recipientInfoMailingAddressDistrictShortName = recipientInfoMailingAddressDistrictShortName;
    }

    public String getRecipientInfoMailingAddressLocalityFormalName() {
        return recipientInfoMailingAddressLocalityFormalName;
    }

    public void setRecipientInfoMailingAddressLocalityFormalName(String recipientInfoMailingAddressLocalityFormalName) {
        this.recipientInfoMailingAddressLocalityFormalName = recipientInfoMailingAddressLocalityFormalName;
    }

    public String getRecipientInfoMailingAddressLocalityShortName() {
        return recipientInfoMailingAddressLocalityShortName;
    }

    public void setRecipientInfoMailingAddressLocalityShortName(String recipientInfoMailingAddressLocalityShortName) {
        this.recipientInfoMailingAddressLocalityShortName = recipientInfoMailingAddressLocalityShortName;
    }

    public String getRecipientInfoMailingAddressStreetFormalName() {
        return recipientInfoMailingAddressStreetFormalName;
    }

    public void setRecipientInfoMailingAddressStreetFormalName(String recipientInfoMailingAddressStreetFormalName) {
        this.recipientInfoMailingAddressStreetFormalName = recipientInfoMailingAddressStreetFormalName;
    }

    public String getRecipientInfoMailingAddressStreetShortName() {
        return recipientInfoMailingAddressStreetShortName;
    }

    public void setRecipientInfoMailingAddressStreetShortName(String recipientInfoMailingAddressStreetShortName) {
        this.recipientInfoMailingAddressStreetShortName = recipientInfoMailingAddressStreetShortName;
    }

    public String getRecipientInfoMailingAddressHouseNumber() {
        return recipientInfoMailingAddressHouseNumber;
    }

    public void setRecipientInfoMailingAddressHouseNumber(String recipientInfoMailingAddressHouseNumber) {
        this.recipientInfoMailingAddressHouseNumber = recipientInfoMailingAddressHouseNumber;
    }

    public String getRecipientInfoMailingAddressHousingNumber() {
        return recipientInfoMailingAddressHousingNumber;
    }

    public void setRecipientInfoMailingAddressHousingNumber(String recipientInfoMailingAddressHousingNumber) {
        this.recipientInfoMailingAddressHousingNumber = recipientInfoMailingAddressHousingNumber;
    }

    /**
     * Position 21, the last address column. The permit block starts at position 22.
     */
    public String getRecipientInfoMailingAddressBuildingNumber() {
        return recipientInfoMailingAddressBuildingNumber;
    }

    public void setRecipientInfoMailingAddressBuildingNumber(String recipientInfoMailingAddressBuildingNumber) {
        this.recipientInfoMailingAddressBuildingNumber = recipientInfoMailingAddressBuildingNumber;
    }

    /**
     * Position 22 in mainDs, read back as stored.
     */
    public String getPermitNumber() {
        return permitNumber;
    }

    public void setPermitNumber(String permitNumber) {
        this.permitNumber = permitNumber;
    }

    /**
     * The backport's LocalDate is immutable, so returning the field itself exposes no way to
     * change the record.
     */
    public LocalDate getPermitDate() {
        return permitDate;
    }

    /**
     * Accepts null. The mainDs row array then carries null at position 23 instead of the value
     * being skipped, so the column count stays at 38.
     */
    public void setPermitDate(LocalDate permitDate) {
        this.permitDate = permitDate;
    }

    /**
     * Position 24 in mainDs.
     */
    public String getIssueOrganOrganizationName() {
        return issueOrganOrganizationName;
    }

    public void setIssueOrganOrganizationName(String issueOrganOrganizationName) {
        this.issueOrganOrganizationName = issueOrganOrganizationName;
    }

    public String getIssueOrganOgrn() {
        return issueOrganOgrn;
    }

    public void setIssueOrganOgrn(String issueOrganOgrn) {
        this.issueOrganOgrn = issueOrganOgrn;
    }

    public String getIssueOrganInn() {
        return issueOrganInn;
    }

    public void setIssueOrganInn(String issueOrganInn) {
        this.issueOrganInn = issueOrganInn;
    }

    /**
     * Position 27 in mainDs.
     */
    public String getIssuePersonPosition() {
        return issuePersonPosition;
    }

    public void setIssuePersonPosition(String issuePersonPosition) {
        this.issuePersonPosition = issuePersonPosition;
    }

    /**
     * The underscore spelling of this accessor pair matches both the field and the mainDs column
     * name issuePerson_family, position 28.
     */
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

    /**
     * Position 31 in mainDs. Returned as stored, with no lookup of the matching name.
     */
    public String getConstructionKindCode() {
        return constructionKindCode;
    }

    public void setConstructionKindCode(String constructionKindCode) {
        this.constructionKindCode = constructionKindCode;
    }

    public String getConstructionKindName() {
        return constructionKindName;
    }

    public void setConstructionKindName(String constructionKindName) {
        this.constructionKindName = constructionKindName;
    }

    /**
     * Position 33 in mainDs.
     */
    public String getConstPermitNumber() {
        return constPermitNumber;
    }

    public void setConstPermitNumber(String constPermitNumber) {
        this.constPermitNumber = constPermitNumber;
    }

    /**
     * The same immutable backport type as permitDate, so returning the field exposes no way to
     * change the record.
     */
    public LocalDate getConstPermitDate() {
        return constPermitDate;
    }

    /**
     * Null is accepted and ends up at row position 34 in the next getDataSetMap call.
     */
    public void setConstPermitDate(LocalDate constPermitDate) {
        this.constPermitDate = constPermitDate;
    }

    /**
     * Position 35 in mainDs.
     */
    public String getConstPermitIssueOrganOrganizationName() {
        return constPermitIssueOrganOrganizationName;
    }

    public void setConstPermitIssueOrganOrganizationName(String constPermitIssueOrganOrganizationName) {
        this.constPermitIssueOrganOrganizationName = constPermitIssueOrganOrganizationName;
    }

    public String getConstPermitIssueOrganOgrn() {
        return constPermitIssueOrganOgrn;
    }

    public void setConstPermitIssueOrganOgrn(String constPermitIssueOrganOgrn) {
        this.constPermitIssueOrganOgrn = constPermitIssueOrganOgrn;
    }

    /**
     * Position 37, the last mainDs column.
     */
    public String getConstPermitIssueOrganInn() {
        return constPermitIssueOrganInn;
    }

    public void setConstPermitIssueOrganInn(String constPermitIssueOrganInn) {
        this.constPermitIssueOrganInn = constPermitIssueOrganInn;
    }

    /**
     * Hands back the internal list itself. Adding or removing entries through it changes this
     * record's equals and hashCode and the rows of the next getDataSetMap call. It returns null if
     * no list was ever given.
     */
    public List<RvOksData> getObjects() {
        return objects;
    }

    /**
     * Replaces the list reference outright. Items are not merged, and the old list is no longer
     * seen by this instance.
     */
    public void setObjects(List<RvOksData> objects) {
        // A null argument is stored with no check, just like any other value.
        this.objects = objects;
    }

    /**
     * A record with a null objects list and an otherwise identical one with an empty list are
     * unequal, because Objects.equals(null, emptyList) is false. Under the List contract, an
     * ArrayList and a LinkedList holding equal elements in the same order compare equal. Element
     * comparison relies on RvOksData's own equals.
     */
    @Override
    public boolean equals(Object o) {
        // Identity shortcut. It also makes an instance equal to itself when fields are null.
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass is never equal to an
        // RvData, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // The cast cannot fail here, because the getClass check above has already shown that o is
        // exactly an RvData.
        RvData rvData = (RvData) o;
        // Every field takes part, and Objects.equals treats two nulls as equal. The objects lists
        // are compared with List.equals: the same size and equal elements in the same order. The
        // same RvOksData entries in a different order make two records unequal.
        return Objects.equals(userType, rvData.userType) && Objects.equals(recipientInfoPersonInfoSurname, rvData.recipientInfoPersonInfoSurname) && Objects.equals(recipientInfoPersonInfoName, rvData.recipientInfoPersonInfoName) && Objects.equals(recipientInfoPersonInfoMiddleName, rvData.recipientInfoPersonInfoMiddleName) && Objects.equals(recipientInfoPersonInfoInn, rvData.recipientInfoPersonInfoInn) && Objects.equals(recipientInfoPersonInfoSNILS, rvData.recipientInfoPersonInfoSNILS) && Objects.equals(recipientInfoOrganizationInfoOrganizationName, rvData.recipientInfoOrganizationInfoOrganizationName) && Objects.equals(recipientInfoOrganizationInfoOgrn, rvData.recipientInfoOrganizationInfoOgrn) && Objects.equals(recipientInfoOrganizationInfoInn, rvData.recipientInfoOrganizationInfoInn) && Objects.equals(recipientInfoEmail, rvData.recipientInfoEmail) && Objects.equals(recipientInfoMailingAddressFias, rvData.recipientInfoMailingAddressFias) && Objects.equals(recipientInfoMailingAddressPostCode, rvData.recipientInfoMailingAddressPostCode) && Objects.equals(recipientInfoMailingAddressRegion, rvData.recipientInfoMailingAddressRegion) && Objects.equals(recipientInfoMailingAddressDistrictFormalName, rvData.recipientInfoMailingAddressDistrictFormalName) && Objects.equals(recipientInfoMailingAddressDistrictShortName, rvData.recipientInfoMailingAddressDistrictShortName) && Objects.equals(recipientInfoMailingAddressLocalityFormalName, rvData.recipientInfoMailingAddressLocalityFormalName) && Objects.equals(recipientInfoMailingAddressLocalityShortName, rvData.recipientInfoMailingAddressLocalityShortName) && Objects.equals(recipientInfoMailingAddressStreetFormalName, rvData.recipientInfoMailingAddressStreetFormalName) && Objects.equals(recipientInfoMailingAddressStreetShortName, rvData.recipientInfoMailingAddressStreetShortName) && Objects.equals(recipientInfoMailingAddressHouseNumber, rvData.recipientInfoMailingAddressHouseNumber) && Objects.equals(recipientInfoMailingAddressHousingNumber, rvData.recipientInfoMailingAddressHousingNumber) && Objects.equals(recipientInfoMailingAddressBuildingNumber, rvData.recipientInfoMailingAddressBuildingNumber) && Objects.equals(permitNumber, rvData.permitNumber) && Objects.equals(permitDate, rvData.permitDate) && Objects.equals(issueOrganOrganizationName, rvData.issueOrganOrganizationName) && Objects.equals(issueOrganOgrn, rvData.issueOrganOgrn) && Objects.equals(issueOrganInn, rvData.issueOrganInn) && Objects.equals(issuePersonPosition, rvData.issuePersonPosition) && Objects.equals(issuePerson_family, rvData.issuePerson_family) && Objects.equals(issuePerson_name, rvData.issuePerson_name) && Objects.equals(issuePerson_secName, rvData.issuePerson_secName) && Objects.equals(constructionKindCode, rvData.constructionKindCode) && Objects.equals(constructionKindName, rvData.constructionKindName) && Objects.equals(constPermitNumber, rvData.constPermitNumber) && Objects.equals(constPermitDate, rvData.constPermitDate) && Objects.equals(constPermitIssueOrganOrganizationName, rvData.constPermitIssueOrganOrganizationName) && Objects.equals(constPermitIssueOrganOgrn, rvData.constPermitIssueOrganOgrn) && Objects.equals(constPermitIssueOrganInn, rvData.constPermitIssueOrganInn) && Objects.equals(objects, rvData.objects);
    }

    /**
     * Objects.hash puts the 34 arguments into an array and combines them with Arrays.hashCode. It
     * starts from 1, multiplies by 31 before adding each element's hash, and counts null as 0. A
     * null objects list therefore adds 0, while an empty list adds its List.hashCode of 1, so
     * those two cases usually hash differently, matching equals, which treats them as unequal.
     */
    @Override
    public int hashCode() {
        // This hash covers every field except the five recipientInfoPersonInfo fields. Objects
        // that are equal still hash alike, because each field used here is also compared in
        // equals. A field can be dropped from this list freely, but one added here must also be
        // compared in equals. The hash changes whenever a setter changes a covered field or the
        // objects list changes. An instance used as a key in a hashed collection must not be
        // mutated while it is there.
        return Objects.hash(userType, recipientInfoOrganizationInfoOrganizationName, recipientInfoOrganizationInfoOgrn, recipientInfoOrganizationInfoInn, recipientInfoEmail, recipientInfoMailingAddressFias, recipientInfoMailingAddressPostCode, recipientInfoMailingAddressRegion, recipientInfoMailingAddressDistrictFormalName, recipientInfoMailingAddressDistrictShortName, recipientInfoMailingAddressLocalityFormalName, recipientInfoMailingAddressLocalityShortName, recipientInfoMailingAddressStreetFormalName, recipientInfoMailingAddressStreetShortName, recipientInfoMailingAddressHouseNumber, recipientInfoMailingAddressHousingNumber, recipientInfoMailingAddressBuildingNumber, permitNumber, permitDate, issueOrganOrganizationName, issueOrganOgrn, issueOrganInn, issuePersonPosition, issuePerson_family, issuePerson_name, issuePerson_secName, constructionKindCode, constructionKindName, constPermitNumber, constPermitDate, constPermitIssueOrganOrganizationName, constPermitIssueOrganOgrn, constPermitIssueOrganInn, objects);
    }

    // Column type codes: 1 for text columns, 9 for date columns.
    public HashMap<String,InMemoryDataSet> getDataSetMap()
    {
        // Builds two flat data sets on every call, with no caching: one row for the record itself
        // and one row per list entry. Each call returns a new map and new data sets. Later setter
        // calls replace fields but do not alter rows already added, because each row array holds
        // the values as they were read.
        InMemoryDataSet mainDs = new InMemoryDataSet();
        // Column names match the field names exactly. Column order here defines the positions that
        // the addRow array below must follow.
        mainDs.addColumn("userType", 1);
        // Position 1, with userType above at position 0. The row array also starts with these two
        // values, in this order.
        mainDs.addColumn("recipientInfoPersonInfoSurname", 1);
        mainDs.addColumn("recipientInfoPersonInfoName", 1);
        mainDs.addColumn("recipientInfoPersonInfoMiddleName", 1);
        mainDs.addColumn("recipientInfoPersonInfoInn", 1);
        mainDs.addColumn("recipientInfoPersonInfoSNILS", 1);
        // Position 6, the first of the three organization columns, which run to 8.
        mainDs.addColumn("recipientInfoOrganizationInfoOrganizationName", 1);
        mainDs.addColumn("recipientInfoOrganizationInfoOgrn", 1);
        mainDs.addColumn("recipientInfoOrganizationInfoInn", 1);
        mainDs.addColumn("recipientInfoEmail", 1);
        // Position 10, the start of the twelve address columns that run to 21.
        mainDs.addColumn("recipientInfoMailingAddressFias", 1);
        mainDs.addColumn("recipientInfoMailingAddressPostCode", 1);
        mainDs.addColumn("recipientInfoMailingAddressRegion", 1);
        mainDs.addColumn("recipientInfoMailingAddressDistrictFormalName", 1);
        mainDs.addColumn("recipientInfoMailingAddressDistrictShortName", 1);
        mainDs.addColumn("recipientInfoMailingAddressLocalityFormalName", 1);
        mainDs.addColumn("recipientInfoMailingAddressLocalityShortName", 1);
        mainDs.addColumn("recipientInfoMailingAddressStreetFormalName", 1);
        mainDs.addColumn("recipientInfoMailingAddressStreetShortName", 1);
        mainDs.addColumn("recipientInfoMailingAddressHouseNumber", 1);
        mainDs.addColumn("recipientInfoMailingAddressHousingNumber", 1);
        mainDs.addColumn("recipientInfoMailingAddressBuildingNumber", 1);
        // Position 22. The type 9 column added next is position 23.
        mainDs.addColumn("permitNumber", 1);
        // The first of only two type 9 columns in mainDs. The other is constPermitDate; everything
        // else is text.
        mainDs.addColumn("permitDate", 9);
        // Position 24, the first column after permitDate. The row array puts
        // this.issueOrganOrganizationName at the same index.
        mainDs.addColumn("issueOrganOrganizationName", 1);
        mainDs.addColumn("issueOrganOgrn", 1);
        mainDs.addColumn("issueOrganInn", 1);
        mainDs.addColumn("issuePersonPosition", 1);
        // Position 28. The three issuePerson_ columns take 28 to 30.
        mainDs.addColumn("issuePerson_family", 1);
        mainDs.addColumn("issuePerson_name", 1);
        mainDs.addColumn("issuePerson_secName", 1);
        // Position 31, followed by constructionKindName at 32.
        mainDs.addColumn("constructionKindCode", 1);
        mainDs.addColumn("constructionKindName", 1);
        // Position 33, directly before the second type 9 column at 34.
        mainDs.addColumn("constPermitNumber", 1);
        // The row array puts this.constPermitDate at index 34 to match. The two type 9 columns sit
        // 11 positions apart, at 23 and 34.
        mainDs.addColumn("constPermitDate", 9);
        mainDs.addColumn("constPermitIssueOrganOrganizationName", 1);
        mainDs.addColumn("constPermitIssueOrganOgrn", 1);
        // Position 37, the last of 38 columns. The row array's final value is
        // this.constPermitIssueOrganInn.
        mainDs.addColumn("constPermitIssueOrganInn", 1);

        // Values are positional. Element i lands in the i-th column added above, so the 38 entries
        // here must stay in the same order as the 38 addColumn calls. Inserting or moving a column
        // means making the same change in this array. mainDs always gets exactly this one row,
        // whatever is in objects.
        mainDs.addRow(Arrays.asList(new Object[]{
            this.userType, this.recipientInfoPersonInfoSurname,
            this.recipientInfoPersonInfoName,this.recipientInfoPersonInfoMiddleName,
            this.recipientInfoPersonInfoInn,this.recipientInfoPersonInfoSNILS,
            this.recipientInfoOrganizationInfoOrganizationName,this.recipientInfoOrganizationInfoOgrn,
            this.recipientInfoOrganizationInfoInn,this.recipientInfoEmail,
            this.recipientInfoMailingAddressFias,this.recipientInfoMailingAddressPostCode,
            this.recipientInfoMailingAddressRegion,this.recipientInfoMailingAddressDistrictFormalName,
            this.recipientInfoMailingAddressDistrictShortName,this.recipientInfoMailingAddressLocalityFormalName,
            this.recipientInfoMailingAddressLocalityShortName,this.recipientInfoMailingAddressStreetFormalName,
            this.recipientInfoMailingAddressStreetShortName,this.recipientInfoMailingAddressHouseNumber,
            this.recipientInfoMailingAddressHousingNumber,this.recipientInfoMailingAddressBuildingNumber,
            this.permitNumber,this.permitDate,
            this.issueOrganOrganizationName,this.issueOrganOgrn,
            this.issueOrganInn,this.issuePersonPosition,
            this.issuePerson_family, this.issuePerson_name,
            this.issuePerson_secName, this.constructionKindCode,
            this.constructionKindName,this.constPermitNumber,
            this.constPermitDate,this.constPermitIssueOrganOrganizationName,
            this.constPermitIssueOrganOgrn,this.constPermitIssueOrganInn
        }));

        // Child data set for the objects list, kept separate because it can have any number of
        // rows. It declares 71 columns, and every one uses type 1, including
        // technicalPlanEngineerCertificateDocDocDate.
        InMemoryDataSet innerDs = new InMemoryDataSet();
        // Column names here follow RvOksData getter names without the get prefix, not this class's
        // fields.
        innerDs.addColumn("cadNum", 1);
        // Position 1, with cadNum above at position 0. The row array starts with
        // object.getCadNum() and then object.getObjPlanTypName().
        innerDs.addColumn("objPlanTypName", 1);
        innerDs.addColumn("objectName", 1);
        innerDs.addColumn("constObjectID", 1);
        innerDs.addColumn("constObjectName", 1);
        // Position 5. The startUp address columns mix the startUpMailingAddress and startUpAddress
        // prefixes exactly as the RvOksData getters do.
        innerDs.addColumn("startUpMailingAddressFias", 1);
        innerDs.addColumn("startUpMailingAddressPostCode", 1);
        innerDs.addColumn("startUpMailingAddressRegion", 1);
        // Position 8. From here through StreetShortName, the column names use startUpAddress
        // without Mailing, matching getStartUpAddressDistrictFormalName and the getters after it.
        innerDs.addColumn("startUpAddressDistrictFormalName", 1);
        innerDs.addColumn("startUpAddressDistrictShortName", 1);
        innerDs.addColumn("startUpAddressLocalityFormalName", 1);
        innerDs.addColumn("startUpAddressLocalityShortName", 1);
        innerDs.addColumn("startUpAddressStreetFormalName", 1);
        innerDs.addColumn("startUpAddressStreetShortName", 1);
        // Position 14. The Mailing prefix returns for the house, housing and building columns, 14
        // to 16.
        innerDs.addColumn("startUpMailingAddressHouseNumber", 1);
        innerDs.addColumn("startUpMailingAddressHousingNumber", 1);
        innerDs.addColumn("startUpMailingAddressBuildingNumber", 1);
        // Position 17, the first of the eight objectInfo columns, which end at 24.
        innerDs.addColumn("objectInfoObjectKindCode", 1);
        innerDs.addColumn("objectInfoObjectKindName", 1);
        innerDs.addColumn("objectInfoObjectPurposeCode", 1);
        innerDs.addColumn("objectInfoObjectPurposeName", 1);
        innerDs.addColumn("objectInfoObjectPurposeFunctionalCode", 1);
        innerDs.addColumn("objectInfoObjectPurposeFunctionalName", 1);
        innerDs.addColumn("objectInfoBuildCapitalTypeCode", 1);
        // Position 24, the last of the first group of 25 columns.
        innerDs.addColumn("objectInfoBuildCapitalTypeName", 1);

        // The second group of 46 columns, from the objectDescription fields through the
        // technicalPlan fields. Together with the 25 above, this gives the 71 positions the row
        // array must fill.
        innerDs.addColumn("objectDescriptionOverallPerformanceBuildingVolume", 1);
        // Position 26, with BuildingVolume above at 25. The OverallPerformance columns run to 33.
        innerDs.addColumn("objectDescriptionOverallPerformanceGroundPart", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceTotalArea", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceUnlivingArea", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceOutbuildingArea", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceNumberBuildings", 1);
        innerDs.addColumn("objectDescriptionOverallPerformancePremisesCount", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceBuildingArea", 1);
        innerDs.addColumn("objectDescriptionOverallPerformanceHeightObject", 1);
        // Position 34, the first of the seven UnlivingObjects columns, 34 to 40.
        innerDs.addColumn("objectDescriptionUnlivingObjectsNumberSeats", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsNumberRooms", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsCapacity", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsMinNumberFloors", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsMaxNumberFloors", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsMinUndergroundFloors", 1);
        innerDs.addColumn("objectDescriptionUnlivingObjectsMaxUndergroundFloors", 1);
        // Position 41, the start of the LivingObjects columns, 41 to 45.
        innerDs.addColumn("objectDescriptionLivingObjectsLivingArea", 1);
        innerDs.addColumn("objectDescriptionLivingObjectsUnlivingArea", 1);
        innerDs.addColumn("objectDescriptionLivingObjectsNumberApartments", 1);
        innerDs.addColumn("objectDescriptionLivingObjectsPremisesLivingCount", 1);
        innerDs.addColumn("objectDescriptionLivingObjectsAreaApartments", 1);
        // Position 46, the start of the ProductiveObjects columns, 46 to 52.
        innerDs.addColumn("objectDescriptionProductiveObjectsObjectName", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPowerMeasureCode", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPowerMeasureName", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPower", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPerformanceMeasureCode", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPerformanceMeasureName", 1);
        innerDs.addColumn("objectDescriptionProductiveObjectsPerformance", 1);
        // Position 53. The LongObjects columns take 53 to 56.
        innerDs.addColumn("objectDescriptionLongObjectsCategoryCode", 1);
        innerDs.addColumn("objectDescriptionLongObjectsCategoryName", 1);
        innerDs.addColumn("objectDescriptionLongObjectsExtension", 1);
        innerDs.addColumn("objectDescriptionLongObjectsLengthPart", 1);
        // Position 57. The EnergyEfficiency columns take 57 to 61.
        innerDs.addColumn("objectDescriptionEnergyEfficiencyEnergyEfficiencyCode", 1);
        innerDs.addColumn("objectDescriptionEnergyEfficiencyEnergyEfficiencyName", 1);
        innerDs.addColumn("objectDescriptionEnergyEfficiencyHeatConsumption", 1);
        innerDs.addColumn("objectDescriptionEnergyEfficiencyInsulatedMaterials", 1);
        innerDs.addColumn("objectDescriptionEnergyEfficiencySkylights", 1);
        // Position 62, the first of the nine technicalPlan columns, which end at 70.
        innerDs.addColumn("technicalPlanTechnicalPlanID", 1);
        innerDs.addColumn("technicalPlanEngineer_family", 1);
        innerDs.addColumn("technicalPlanEngineer_name", 1);
        innerDs.addColumn("technicalPlanEngineer_secName", 1);
        innerDs.addColumn("technicalPlanEngineerCertificateDocDocNumber", 1);
        // Position 67. Whatever getTechnicalPlanEngineerCertificateDocDocDate returns is placed
        // here as is, since this method does no conversion for any column.
        innerDs.addColumn("technicalPlanEngineerCertificateDocDocDate", 1);
        innerDs.addColumn("technicalPlanEngineerCertificateDocDocIssueOrganization", 1);
        innerDs.addColumn("technicalPlanEngineerDCertificate", 1);
        // Position 70, the last of 71. object.getTechnicalPlanDTechnicalPlan() is likewise the
        // last value in each row array.
        innerDs.addColumn("technicalPlanDTechnicalPlan", 1);


        // One row per list element, in list iteration order. A duplicate element gives a duplicate
        // row. An empty list leaves innerDs with all its columns and no rows. A null list throws
        // NullPointerException here, and mainDs is never returned.
        for (RvOksData object:this.objects) {
            // Positional like the mainDs row. The 71 getter calls must stay in the same order as
            // the 71 addColumn calls on innerDs, with one value per column.
            innerDs.addRow(Arrays.asList(new Object[]{
                    object.getCadNum(),
                    object.getObjPlanTypName(),
                    object.getObjectName(),
                    object.getConstObjectID(),
                    object.getConstObjectName(),
                    object.getStartUpMailingAddressFias(),
                    object.getStartUpMailingAddressPostCode(),
                    object.getStartUpMailingAddressRegion(),
                    object.getStartUpAddressDistrictFormalName(),
                    object.getStartUpAddressDistrictShortName(),
                    object.getStartUpAddressLocalityFormalName(),
                    object.getStartUpAddressLocalityShortName(),
                    object.getStartUpAddressStreetFormalName(),
                    object.getStartUpAddressStreetShortName(),
                    object.getStartUpMailingAddressHouseNumber(),
                    object.getStartUpMailingAddressHousingNumber(),
                    object.getStartUpMailingAddressBuildingNumber(),
                    object.getObjectInfoObjectKindCode(),
                    object.getObjectInfoObjectKindName(),
                    object.getObjectInfoObjectPurposeCode(),
                    object.getObjectInfoObjectPurposeName(),
                    object.getObjectInfoObjectPurposeFunctionalCode(),
                    object.getObjectInfoObjectPurposeFunctionalName(),
                    object.getObjectInfoBuildCapitalTypeCode(),
                    object.getObjectInfoBuildCapitalTypeName(),

                    object.getObjectDescriptionOverallPerformanceBuildingVolume(),
                    object.getObjectDescriptionOverallPerformanceGroundPart(),
                    object.getObjectDescriptionOverallPerformanceTotalArea(),
                    object.getObjectDescriptionOverallPerformanceUnlivingArea(),
                    object.getObjectDescriptionOverallPerformanceOutbuildingArea(),
                    object.getObjectDescriptionOverallPerformanceNumberBuildings(),
                    object.getObjectDescriptionOverallPerformancePremisesCount(),
                    object.getObjectDescriptionOverallPerformanceBuildingArea(),
                    object.getObjectDescriptionOverallPerformanceHeightObject(),
                    object.getObjectDescriptionUnlivingObjectsNumberSeats(),
                    object.getObjectDescriptionUnlivingObjectsNumberRooms(),
                    object.getObjectDescriptionUnlivingObjectsCapacity(),
                    object.getObjectDescriptionUnlivingObjectsMinNumberFloors(),
                    object.getObjectDescriptionUnlivingObjectsMaxNumberFloors(),
                    object.getObjectDescriptionUnlivingObjectsMinUndergroundFloors(),
                    object.getObjectDescriptionUnlivingObjectsMaxUndergroundFloors(),
                    object.getObjectDescriptionLivingObjectsLivingArea(),
                    object.getObjectDescriptionLivingObjectsUnlivingArea(),
                    object.getObjectDescriptionLivingObjectsNumberApartments(),
                    object.getObjectDescriptionLivingObjectsPremisesLivingCount(),
                    object.getObjectDescriptionLivingObjectsAreaApartments(),
                    object.getObjectDescriptionProductiveObjectsObjectName(),
                    object.getObjectDescriptionProductiveObjectsPowerMeasureCode(),
                    object.getObjectDescriptionProductiveObjectsPowerMeasureName(),
                    object.getObjectDescriptionProductiveObjectsPower(),
                    object.getObjectDescriptionProductiveObjectsPerformanceMeasureCode(),
                    object.getObjectDescriptionProductiveObjectsPerformanceMeasureName(),
                    object.getObjectDescriptionProductiveObjectsPerformance(),
                    object.getObjectDescriptionLongObjectsCategoryCode(),
                    object.getObjectDescriptionLongObjectsCategoryName(),
                    object.getObjectDescriptionLongObjectsExtension(),
                    object.getObjectDescriptionLongObjectsLengthPart(),
                    object.getObjectDescriptionEnergyEfficiencyEnergyEfficiencyCode(),
                    object.getObjectDescriptionEnergyEfficiencyEnergyEfficiencyName(),
                    object.getObjectDescriptionEnergyEfficiencyHeatConsumption(),
                    object.getObjectDescriptionEnergyEfficiencyInsulatedMaterials(),
                    object.getObjectDescriptionEnergyEfficiencySkylights(),
                    object.getTechnicalPlanTechnicalPlanID(),
                    object.getTechnicalPlanEngineer_family(),
                    object.getTechnicalPlanEngineer_name(),
                    object.getTechnicalPlanEngineer_secName(),
                    object.getTechnicalPlanEngineerCertificateDocDocNumber(),
                    object.getTechnicalPlanEngineerCertificateDocDocDate(),
                    object.getTechnicalPlanEngineerCertificateDocDocIssueOrganization(),
                    object.getTechnicalPlanEngineerDCertificate(),
                    object.getTechnicalPlanDTechnicalPlan()
            }));
        }

        // The keys "mainDs" and "innerDs" are the lookup names for the two sets. Renaming either
        // key breaks any code that fetches the set by that string. The map always holds exactly
        // these two entries.
        HashMap<String,InMemoryDataSet> map = new HashMap<>();
        // HashMap keeps no insertion order, so code that iterates this map cannot count on mainDs
        // coming first. Fetch each set by its key.
        map.put("mainDs", mainDs);
        // An empty list still produces this entry: a set with all 71 columns and zero rows, not a
        // missing key.
        map.put("innerDs", innerDs);
        // If any element of objects is null, the getter call in the loop throws
        // NullPointerException before this return, so no partly filled map reaches the caller.
        return map;
    }
}
