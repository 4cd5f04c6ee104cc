/*
 * Gathers one record's object identity, start-up address, classification codes and names, size and
 * type-specific measurements, and technical-plan details into one instance, and reports whether
 * the values that record's type needs are present. A caller fills it in one step through the long
 * constructor, or through the no-argument constructor followed by setters in any order, and can
 * keep changing it afterwards. hasNullField reads the current values each time it is called. It
 * checks a common required set, then extra sets chosen by the text of objPlanTypName, so its
 * answer can change after any setter call. equals and hashCode share one field list, which lets
 * records be compared or de-duplicated by content alone.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import java.io.Serializable;
import java.util.Objects;

import org.threeten.bp.LocalDate;

/**
 * A flat, mutable holder for one object record. Field name prefixes mirror nested sections,
 * grouped under the ConstObject and TechnicalPlan headers. All values are String except three
 * LocalDate fields. Areas, counts, floors, power and similar quantities are kept as text, so
 * nothing here parses them or checks ranges. The constructor and setters accept null for every
 * field and validate nothing; hasNullField is the only completeness check.
 * org.threeten.bp.LocalDate is Serializable, so every field can go through default Java
 * serialization.
 */
public class RvOksData implements Serializable {
    /**
     * Stored and exposed, but left out of equals and hashCode and not required by hasNullField.
     */
    private String cadNum;
    /**
     * The substring markers in this value decide which type-specific fields hasNullField requires.
     * Unlike cadNum, it takes part in equals and hashCode.
     */
    private String objPlanTypName;

    // ConstObject //////////////////////////////////////////////////////////////////////////////////////////////////
    private String objectName;//                              String
    /**
     * Required by hasNullField, together with objectName and constObjectName.
     */
    private String constObjectID;//                           String
    /**
     * Stored as given. No link to constObjectID is enforced, so an ID and a name taken from
     * different sources can sit side by side and still pass hasNullField.
     */
    private String constObjectName;//                         String
    /**
     * May be null. Of the start-up address values, hasNullField requires only the region.
     */
    private String startUpMailingAddressFias;//               String
    /**
     * Kept as a String, so any leading zero survives. No length or digit rule is applied.
     */
    private String startUpMailingAddressPostCode;//           String
    /**
     * The one address value hasNullField requires.
     */
    private String startUpMailingAddressRegion;//             String
    /**
     * District, locality and street are each held as a formal name plus a short name in two
     * separate fields. The halves of a pair are not tied, so one can be set while the other stays
     * null.
     */
    private String startUpAddressDistrictFormalName;//        String
    private String startUpAddressDistrictShortName;//         String
    /**
     * Like the district pair, the locality pair is optional for hasNullField, but both halves take
     * part in equals and hashCode.
     */
    private String startUpAddressLocalityFormalName;//        String
    private String startUpAddressLocalityShortName;//         String
    /**
     * The street pair follows the same pattern: two free-text values, neither parsed nor required.
     */
    private String startUpAddressStreetFormalName;//          String
    private String startUpAddressStreetShortName;//           String
    /**
     * House, housing and building numbers are free text. Nothing parses them as numbers, so any
     * text is kept exactly as entered.
     */
    private String startUpMailingAddressHouseNumber;//        String
    /**
     * Optional like the house and building numbers. A null here and an empty string here make two
     * otherwise identical records unequal, because equals compares them through Objects.equals.
     */
    private String startUpMailingAddressHousingNumber;//      String
    private String startUpMailingAddressBuildingNumber;//     String

    /**
     * All eight objectInfo code and name values are in hasNullField's common required set, so a
     * code without its name, or the reverse, still counts as missing.
     */
    private String objectInfoObjectKindCode;//                String
    /**
     * Compared on its own in equals. The same kind code paired with two spellings of the name
     * therefore gives two unequal records.
     */
    private String objectInfoObjectKindName;//                String
    private String objectInfoObjectPurposeCode;//             String
    /**
     * The purpose name is stored independently of its code. Nothing looks one up from the other,
     * so a caller must set both or hasNullField reports the record as incomplete.
     */
    private String objectInfoObjectPurposeName;//             String
    private String objectInfoObjectPurposeFunctionalCode;//   String
    private String objectInfoObjectPurposeFunctionalName;//   String
    /**
     * The capital-type code and name close the classification group. All eight values in the group
     * are required regardless of objPlanTypName.
     */
    private String objectInfoBuildCapitalTypeCode;//          String
    private String objectInfoBuildCapitalTypeName;//          String

    /**
     * Of the overall-performance values, hasNullField requires only premises count, building area
     * and height. This one and the others above those three may stay null.
     */
    private String objectDescriptionOverallPerformanceBuildingVolume;//    String
    /**
     * Like every overall-performance value this is text, and equals compares the strings exactly.
     * "100" and "100.0" therefore count as different values even if they mean the same quantity.
     */
    private String objectDescriptionOverallPerformanceGroundPart;//        String
    /**
     * Nothing relates the total area to the living, non-living or outbuilding areas. A total
     * smaller than their sum is stored and passes hasNullField.
     */
    private String objectDescriptionOverallPerformanceTotalArea;//         String
    private String objectDescriptionOverallPerformanceUnlivingArea;//      String
    /**
     * Optional for every object type. A null here never changes hasNullField's result.
     */
    private String objectDescriptionOverallPerformanceOutbuildingArea;//   String
    private String objectDescriptionOverallPerformanceNumberBuildings;//   String
    /**
     * Required by hasNullField, along with the building area and height below.
     */
    private String objectDescriptionOverallPerformancePremisesCount;//     String
    /**
     * Required by hasNullField yet never parsed, so a value such as "abc" passes the check as
     * readily as a number.
     */
    private String objectDescriptionOverallPerformanceBuildingArea;//      String
    /**
     * Third required overall-performance value. No unit is stored with it or with any other
     * measurement in this class.
     */
    private String objectDescriptionOverallPerformanceHeightObject;//      String

    /**
     * None of the non-living object values below is ever required by hasNullField, whatever
     * objPlanTypName holds. That includes values carrying the non-residential marker.
     */
    private String objectDescriptionUnlivingObjectsNumberSeats;//          String
    private String objectDescriptionUnlivingObjectsNumberRooms;//          String
    /**
     * Capacity is text like seats and rooms. No relation between the three is checked.
     */
    private String objectDescriptionUnlivingObjectsCapacity;//             String
    /**
     * Minimum and maximum floor counts are independent strings. Nothing here checks that they
     * parse as numbers or that the minimum does not exceed the maximum; the same holds for the
     * underground pair.
     */
    private String objectDescriptionUnlivingObjectsMinNumberFloors;//      String
    /**
     * Because both values are strings, a maximum of "9" stored next to a minimum of "12" is
     * accepted by the setters and by hasNullField alike.
     */
    private String objectDescriptionUnlivingObjectsMaxNumberFloors;//      String
    /**
     * The underground pair is kept apart from the above-ground pair. Nothing adds them into a
     * total floor count.
     */
    private String objectDescriptionUnlivingObjectsMinUndergroundFloors;// String
    private String objectDescriptionUnlivingObjectsMaxUndergroundFloors;// String

    /**
     * The living area, the living-object non-living area and the overall non-living area are three
     * independent strings. No sum or comparison between them is made.
     */
    private String objectDescriptionLivingObjectsLivingArea;//             String
    private String objectDescriptionLivingObjectsUnlivingArea;//           String
    /**
     * No relation to the premises living count or to the apartment area is enforced. A count of
     * "0" next to a non-empty apartment area is stored as given.
     */
    private String objectDescriptionLivingObjectsNumberApartments;//       String
    /**
     * Required by hasNullField only when objPlanTypName carries the residential marker without the
     * non-residential one.
     */
    private String objectDescriptionLivingObjectsPremisesLivingCount;//    String
    /**
     * Optional even for residential types. hasNullField accepts a null here in every case.
     */
    private String objectDescriptionLivingObjectsAreaApartments;//         String

    //objectDescriptionProductiveObjects
    private String objectDescriptionProductiveObjectsObjectName;//                String
    /**
     * hasNullField never requires any productive-object value. A record whose objPlanTypName holds
     * the production marker is judged on the common set alone, plus whatever other markers the
     * text also carries.
     */
    private String objectDescriptionProductiveObjectsPowerMeasureCode;//          String
    private String objectDescriptionProductiveObjectsPowerMeasureName;//          String
    /**
     * The power amount is stored apart from its measure code and name, and nothing checks that the
     * three are set together. An amount with a null measure code passes every check here.
     */
    private String objectDescriptionProductiveObjectsPower;//                     String
    /**
     * Field order here is code, then name; the long constructor takes these two the other way
     * round.
     */
    private String objectDescriptionProductiveObjectsPerformanceMeasureCode;//    String
    private String objectDescriptionProductiveObjectsPerformanceMeasureName;//    String
    /**
     * Like power, the performance amount is kept separately from its measure code and name, with
     * no check that they appear together.
     */
    private String objectDescriptionProductiveObjectsPerformance;//               String
    //objectDescriptionLongObjects
    private String objectDescriptionLongObjectsCategoryCode;//                    String
    private String objectDescriptionLongObjectsCategoryName;//                    String
    /**
     * Required, with category code, category name and length part, whenever objPlanTypName
     * contains the linear-object marker.
     */
    private String objectDescriptionLongObjectsExtension;//                       String
    /**
     * Fourth of the linear-object values. It is text like the extension, and nothing compares the
     * two.
     */
    private String objectDescriptionLongObjectsLengthPart;//                      String
    //objectDescriptionEnergyEfficiency
    private String objectDescriptionEnergyEfficiencyEnergyEfficiencyCode;//         String
    /**
     * The energy-efficiency values sit outside hasNullField for every object type, so all five may
     * be null on a record it accepts.
     */
    private String objectDescriptionEnergyEfficiencyEnergyEfficiencyName;//         String
    private String objectDescriptionEnergyEfficiencyHeatConsumption;//               String
    /**
     * Free text, optional, and compared exactly in equals.
     */
    private String objectDescriptionEnergyEfficiencyInsulatedMaterials;//            String
    private String objectDescriptionEnergyEfficiencySkylights;//                     String

    // TechnicalPlan //////////////////////////////////////////////////////////////////////////////////////////////
    private String technicalPlanTechnicalPlanID;//                                    String
    /**
     * The family name, given name and secName are three separate fields. No combined full-name
     * value is kept or built here.
     */
    private String technicalPlanEngineer_family;//                                    String
    private String technicalPlanEngineer_name;//                                      String
    /**
     * Optional for hasNullField, unlike the family and given names stored next to it.
     */
    private String technicalPlanEngineer_secName;//                                   String
    /**
     * The certificate number is text. It is not linked to the two certificate dates, so a number
     * may be present while both dates are null, or the reverse.
     */
    private String technicalPlanEngineerCertificateDocDocNumber;//                   String
    /**
     * Optional as far as hasNullField goes, as is the other certificate date below. Only the plan
     * date must be set.
     */
    private LocalDate technicalPlanEngineerCertificateDocDocDate;//               LocalDate
    private String technicalPlanEngineerCertificateDocDocIssueOrganization;//         String
    /**
     * Second certificate date, separate from technicalPlanEngineerCertificateDocDocDate. No
     * ordering between the two, or between either and the plan date, is checked.
     */
    private LocalDate technicalPlanEngineerDCertificate;//                        LocalDate
    /**
     * The only date hasNullField requires.
     */
    private LocalDate technicalPlanDTechnicalPlan;//                             LocalDate

    /**
     * Leaves every field null. hasNullField returns true on such an instance until at least the
     * common required fields are set.
     */
    public RvOksData() {
    }

    /**
     * Parameter order breaks from field order in one place. The productive-object performance
     * measure name comes before its code here, while the fields, equals and hashCode list the code
     * first. Positional callers must pass name, then code; swapping them still compiles because
     * both are String.
     */
    public RvOksData(String cadNum, String objPlanTypName, String objectName, String constObjectID,
                     String constObjectName, String startUpMailingAddressFias,
                     String startUpMailingAddressPostCode, String startUpMailingAddressRegion,
                     String startUpAddressDistrictFormalName, String startUpAddressDistrictShortName,
                     String startUpAddressLocalityFormalName, String startUpAddressLocalityShortName,
                     String startUpAddressStreetFormalName, String startUpAddressStreetShortName,
                     String startUpMailingAddressHouseNumber, String startUpMailingAddressHousingNumber,
                     String startUpMailingAddressBuildingNumber, String objectInfoObjectKindCode,
                     String objectInfoObjectKindName, String objectInfoObjectPurposeCode,
                     String objectInfoObjectPurposeName, String objectInfoObjectPurposeFunctionalCode,
                     String objectInfoObjectPurposeFunctionalName, String objectInfoBuildCapitalTypeCode,
                     String objectInfoBuildCapitalTypeName, String objectDescriptionOverallPerformanceBuildingVolume,
                     String objectDescriptionOverallPerformanceGroundPart,
                     String objectDescriptionOverallPerformanceTotalArea,
                     String objectDescriptionOverallPerformanceUnlivingArea,
                     String objectDescriptionOverallPerformanceOutbuildingArea,
                     String objectDescriptionOverallPerformanceNumberBuildings,
                     String objectDescriptionOverallPerformancePremisesCount,
                     String objectDescriptionOverallPerformanceBuildingArea,
                     String objectDescriptionOverallPerformanceHeightObject,
                     String objectDescriptionUnlivingObjectsNumberSeats,
                     String objectDescriptionUnlivingObjectsNumberRooms,
                     String objectDescriptionUnlivingObjectsCapacity,
                     String objectDescriptionUnlivingObjectsMinNumberFloors,
                     String objectDescriptionUnlivingObjectsMaxNumberFloors,
                     String objectDescriptionUnlivingObjectsMinUndergroundFloors,
                     String objectDescriptionUnlivingObjectsMaxUndergroundFloors,
                     String objectDescriptionLivingObjectsLivingArea,
                     String objectDescriptionLivingObjectsUnlivingArea,
                     String objectDescriptionLivingObjectsNumberApartments,
                     String objectDescriptionLivingObjectsPremisesLivingCount,
                     String objectDescriptionLivingObjectsAreaApartments,
                     String objectDescriptionProductiveObjectsObjectName,
                     String objectDescriptionProductiveObjectsPowerMeasureCode,
                     String objectDescriptionProductiveObjectsPowerMeasureName,
                     String objectDescriptionProductiveObjectsPower,
                     String objectDescriptionProductiveObjectsPerformanceMeasureName,
                     String objectDescriptionProductiveObjectsPerformanceMeasureCode,
                     String objectDescriptionProductiveObjectsPerformance,
                     String objectDescriptionLongObjectsCategoryCode,
                     String objectDescriptionLongObjectsCategoryName,
                     String objectDescriptionLongObjectsExtension,
                     String objectDescriptionLongObjectsLengthPart,
                     String objectDescriptionEnergyEfficiencyEnergyEfficiencyCode,
                     String objectDescriptionEnergyEfficiencyEnergyEfficiencyName,
                     String objectDescriptionEnergyEfficiencyHeatConsumption,
                     String objectDescriptionEnergyEfficiencyInsulatedMaterials,
                     String objectDescriptionEnergyEfficiencySkylights,
                     String technicalPlanTechnicalPlanID, String technicalPlanEngineer_family,
                     String technicalPlanEngineer_name,
                     String technicalPlanEngineer_secName,
                     String technicalPlanEngineerCertificateDocDocNumber,
                     LocalDate technicalPlanEngineerCertificateDocDocDate,
                     String technicalPlanEngineerCertificateDocDocIssueOrganization,
                     LocalDate technicalPlanEngineerDCertificate,
                     LocalDate technicalPlanDTechnicalPlan) {
        // These are plain assignments with no checks. null is kept as null, and a later
        // hasNullField call is what reports it.
        this.cadNum = cadNum;
        // Stored exactly as passed, case and spacing included. The substring tests in hasNullField
        // later run on this same text, and no trimming or lowering happens on the way in.
        this.objPlanTypName = objPlanTypName;
        // objectName, constObjectID and constObjectName are assigned independently. The
        // constructor does not check that they describe the same object.
        this.objectName = objectName;
        this.constObjectID = constObjectID;
        this.constObjectName = constObjectName;
        this.startUpMailingAddressFias = startUpMailingAddressFias;
        this.startUpMailingAddressPostCode = startUpMailingAddressPostCode;
        // The region is the only address part the completeness check later demands. The
        // assignments around it treat every address part alike.
        this.startUpMailingAddressRegion = startUpMailingAddressRegion;
        this.startUpAddressDistrictFormalName = startUpAddressDistrictFormalName;
        this.startUpAddressDistrictShortName = startUpAddressDistrictShortName;
        this.startUpAddressLocalityFormalName = startUpAddressLocalityFormalName;
        this.startUpAddressLocalityShortName = startUpAddressLocalityShortName;
        this.startUpAddressStreetFormalName = startUpAddressStreetFormalName;
        this.startUpAddressStreetShortName = startUpAddressStreetShortName;
        this.startUpMailingAddressHouseNumber = startUpMailingAddressHouseNumber;
        this.startUpMailingAddressHousingNumber = startUpMailingAddressHousingNumber;
        this.startUpMailingAddressBuildingNumber = startUpMailingAddressBuildingNumber;
        // The eight classification values arrive as four code-and-name pairs of Strings. Passing a
        // name where its code belongs compiles and is stored without complaint.
        this.objectInfoObjectKindCode = objectInfoObjectKindCode;
        this.objectInfoObjectKindName = objectInfoObjectKindName;
        this.objectInfoObjectPurposeCode = objectInfoObjectPurposeCode;
        this.objectInfoObjectPurposeName = objectInfoObjectPurposeName;
        this.objectInfoObjectPurposeFunctionalCode = objectInfoObjectPurposeFunctionalCode;
        this.objectInfoObjectPurposeFunctionalName = objectInfoObjectPurposeFunctionalName;
        this.objectInfoBuildCapitalTypeCode = objectInfoBuildCapitalTypeCode;
        this.objectInfoBuildCapitalTypeName = objectInfoBuildCapitalTypeName;
        // Overall-performance values are copied as text. A caller passing a formatted number such
        // as "1 200,5" keeps that exact string.
        this.objectDescriptionOverallPerformanceBuildingVolume = objectDescriptionOverallPerformanceBuildingVolume;
        this.objectDescriptionOverallPerformanceGroundPart = objectDescriptionOverallPerformanceGroundPart;
        this.objectDescriptionOverallPerformanceTotalArea = objectDescriptionOverallPerformanceTotalArea;
        this.objectDescriptionOverallPerformanceUnlivingArea = objectDescriptionOverallPerformanceUnlivingArea;
        this.objectDescriptionOverallPerformanceOutbuildingArea =
                objectDescriptionOverallPerformanceOutbuildingArea;
        this.objectDescriptionOverallPerformanceNumberBuildings =
                objectDescriptionOverallPerformanceNumberBuildings;
        this.objectDescriptionOverallPerformancePremisesCount =
                objectDescriptionOverallPerformancePremisesCount;
        this.objectDescriptionOverallPerformanceBuildingArea =
                objectDescriptionOverallPerformanceBuildingArea;
        this.objectDescriptionOverallPerformanceHeightObject =
                objectDescriptionOverallPerformanceHeightObject;
        // Non-living object values are stored even when objPlanTypName carries another marker. The
        // constructor never clears fields that do not fit the object type.
        this.objectDescriptionUnlivingObjectsNumberSeats = objectDescriptionUnlivingObjectsNumberSeats;
        this.objectDescriptionUnlivingObjectsNumberRooms = objectDescriptionUnlivingObjectsNumberRooms;
        this.objectDescriptionUnlivingObjectsCapacity = objectDescriptionUnlivingObjectsCapacity;
        this.objectDescriptionUnlivingObjectsMinNumberFloors = objectDescriptionUnlivingObjectsMinNumberFloors;
        this.objectDescriptionUnlivingObjectsMaxNumberFloors = objectDescriptionUnlivingObjectsMaxNumberFloors;
        this.objectDescriptionUnlivingObjectsMinUndergroundFloors =
                objectDescriptionUnlivingObjectsMinUndergroundFloors;
        this.objectDescriptionUnlivingObjectsMaxUndergroundFloors =
                objectDescriptionUnlivingObjectsMaxUndergroundFloors;
        // Living-object values are likewise assigned for every type. Only the premises living
        // count ever affects hasNullField.
        this.objectDescriptionLivingObjectsLivingArea = objectDescriptionLivingObjectsLivingArea;
        this.objectDescriptionLivingObjectsUnlivingArea = objectDescriptionLivingObjectsUnlivingArea;
        this.objectDescriptionLivingObjectsNumberApartments =
                objectDescriptionLivingObjectsNumberApartments;
        this.objectDescriptionLivingObjectsPremisesLivingCount =
                objectDescriptionLivingObjectsPremisesLivingCount;
        this.objectDescriptionLivingObjectsAreaApartments = objectDescriptionLivingObjectsAreaApartments;
        // Productive-object values are assigned whatever objPlanTypName holds, and none of them
        // affects hasNullField.
        this.objectDescriptionProductiveObjectsObjectName =
                objectDescriptionProductiveObjectsObjectName;
        this.objectDescriptionProductiveObjectsPowerMeasureCode =
                objectDescriptionProductiveObjectsPowerMeasureCode;
        this.objectDescriptionProductiveObjectsPowerMeasureName =
                objectDescriptionProductiveObjectsPowerMeasureName;
        this.objectDescriptionProductiveObjectsPower = objectDescriptionProductiveObjectsPower;
        this.objectDescriptionProductiveObjectsPerformanceMeasureCode =
                objectDescriptionProductiveObjectsPerformanceMeasureCode;
        // Each value is assigned by name, so the swapped name/code order in the signature still
        // lands each value in its own field.
        this.objectDescriptionProductiveObjectsPerformanceMeasureName =
                objectDescriptionProductiveObjectsPerformanceMeasureName;
        this.objectDescriptionProductiveObjectsPerformance =
                objectDescriptionProductiveObjectsPerformance;
        // The four linear-object values are assigned whatever the type. They become required only
        // when hasNullField finds the linear marker.
        this.objectDescriptionLongObjectsCategoryCode = objectDescriptionLongObjectsCategoryCode;
        this.objectDescriptionLongObjectsCategoryName = objectDescriptionLongObjectsCategoryName;
        this.objectDescriptionLongObjectsExtension = objectDescriptionLongObjectsExtension;
        this.objectDescriptionLongObjectsLengthPart = objectDescriptionLongObjectsLengthPart;
        // The energy-efficiency values are copied as they come and never affect the completeness
        // check.
        this.objectDescriptionEnergyEfficiencyEnergyEfficiencyCode =
                objectDescriptionEnergyEfficiencyEnergyEfficiencyCode;
        this.objectDescriptionEnergyEfficiencyEnergyEfficiencyName =
                objectDescriptionEnergyEfficiencyEnergyEfficiencyName;
        this.objectDescriptionEnergyEfficiencyHeatConsumption =
                objectDescriptionEnergyEfficiencyHeatConsumption;
        this.objectDescriptionEnergyEfficiencyInsulatedMaterials =
                objectDescriptionEnergyEfficiencyInsulatedMaterials;
        this.objectDescriptionEnergyEfficiencySkylights =
                objectDescriptionEnergyEfficiencySkylights;
        // The plan ID assigned here, with the engineer family and given names below, belongs to
        // the common required set checked first by hasNullField.
        this.technicalPlanTechnicalPlanID = technicalPlanTechnicalPlanID;
        this.technicalPlanEngineer_family = technicalPlanEngineer_family;
        this.technicalPlanEngineer_name = technicalPlanEngineer_name;
        this.technicalPlanEngineer_secName = technicalPlanEngineer_secName;
        this.technicalPlanEngineerCertificateDocDocNumber =
                technicalPlanEngineerCertificateDocDocNumber;
        // The date objects are kept by reference. org.threeten.bp.LocalDate is immutable, so a
        // caller holding the same instance cannot change the stored date through it.
        this.technicalPlanEngineerCertificateDocDocDate = technicalPlanEngineerCertificateDocDocDate;
        this.technicalPlanEngineerCertificateDocDocIssueOrganization =
                technicalPlanEngineerCertificateDocDocIssueOrganization;
        this.technicalPlanEngineerDCertificate = technicalPlanEngineerDCertificate;
        this.technicalPlanDTechnicalPlan = technicalPlanDTechnicalPlan;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //cadNum
    public String getCadNum() {
        // Returns the stored value or null. No default is substituted, and because cadNum is
        // outside equals, two equal records may return different values here.
        return cadNum;
    }

    /**
     * cadNum is the one value outside equals and hashCode, so changing it does not move an object
     * already held in a hash-based collection.
     */
    public void setCadNum(String cadNum) {
        this.cadNum = cadNum;
    }

    //objPlanTypName
    public String getObjPlanTypName() {
        // Returns the raw text that hasNullField tests, markers and case unchanged.
        return objPlanTypName;
    }

    /**
     * Changing this can change both the hash and which type-specific fields hasNullField demands.
     */
    public void setObjPlanTypName(String objPlanTypName) {
        this.objPlanTypName = objPlanTypName;
    }

    // ConstObject //////////////////////////////////////////////////////////////////////////////////////////////////
    //objectName
    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        // objectName is in the common required set and in equals, so setting it to null both makes
        // the record incomplete and changes its hash.
        this.objectName = objectName;
    }

    //constObjectID
    public String getConstObjectID() {
        return constObjectID;
    }

    /**
     * Clearing the ID makes hasNullField return true at its first test, before objPlanTypName is
     * examined.
     */
    public void setConstObjectID(String constObjectID) { this.constObjectID = constObjectID; }

    //constObjectName
    public String getConstObjectName() { return constObjectName; }

    /**
     * Required by hasNullField and hashed, like the two identity setters above.
     */
    public void setConstObjectName(String constObjectName) { this.constObjectName = constObjectName; }

    //startUpMailingAddressFias
    public String getStartUpMailingAddressFias() { return startUpMailingAddressFias; }

    public void setStartUpMailingAddressFias(String startUpMailingAddressFias) {
        // Optional for hasNullField, but still part of equals and hashCode. Setting it on a record
        // already held in a HashSet leaves that entry under its old hash.
        this.startUpMailingAddressFias = startUpMailingAddressFias;
    }

    //startUpMailingAddressPostCode
    public String getStartUpMailingAddressPostCode() { return startUpMailingAddressPostCode; }

    public void setStartUpMailingAddressPostCode(String startUpMailingAddressPostCode) {
        // Accepts any text or null. Neither format nor length is checked.
        this.startUpMailingAddressPostCode = startUpMailingAddressPostCode;
    }

    //startUpMailingAddressRegion
    public String getStartUpMailingAddressRegion() { return startUpMailingAddressRegion; }

    public void setStartUpMailingAddressRegion(String startUpMailingAddressRegion) {
        // The only address setter where a null value makes hasNullField return true.
        this.startUpMailingAddressRegion = startUpMailingAddressRegion;
    }

    //startUpAddressDistrictFormalName
    public String getStartUpAddressDistrictFormalName() { return startUpAddressDistrictFormalName; }

    public void setStartUpAddressDistrictFormalName(String startUpAddressDistrictFormalName) {
        // Setting the formal name leaves the short name untouched. Each half is stored and
        // compared on its own.
        this.startUpAddressDistrictFormalName = startUpAddressDistrictFormalName;
    }

    //startUpAddressDistrictShortName
    public String getStartUpAddressDistrictShortName() { return startUpAddressDistrictShortName; }

    public void setStartUpAddressDistrictShortName(String startUpAddressDistrictShortName) {
        this.startUpAddressDistrictShortName = startUpAddressDistrictShortName;
    }

    //startUpAddressLocalityFormalName
    public String getStartUpAddressLocalityFormalName() { return startUpAddressLocalityFormalName; }

    public void setStartUpAddressLocalityFormalName(String startUpAddressLocalityFormalName) {
        this.startUpAddressLocalityFormalName = startUpAddressLocalityFormalName;
    }

    //startUpAddressLocalityShortName
    public String getStartUpAddressLocalityShortName() { return startUpAddressLocalityShortName; }

    public void setStartUpAddressLocalityShortName(String startUpAddressLocalityShortName) {
        this.startUpAddressLocalityShortName = startUpAddressLocalityShortName;
    }

    //startUpAddressStreetFormalName
    public String getStartUpAddressStreetFormalName() { return startUpAddressStreetFormalName; }

    public void setStartUpAddressStreetFormalName(String startUpAddressStreetFormalName) {
        // As with the district and locality pairs, this does not update the matching short name.
        this.startUpAddressStreetFormalName = startUpAddressStreetFormalName;
    }

    //startUpAddressStreetShortName
    public String getStartUpAddressStreetShortName() { return startUpAddressStreetShortName; }

    public void setStartUpAddressStreetShortName(String startUpAddressStreetShortName) {
        this.startUpAddressStreetShortName = startUpAddressStreetShortName;
    }

    //startUpMailingAddressHouseNumber
    public String getStartUpMailingAddressHouseNumber() { return startUpMailingAddressHouseNumber; }

    public void setStartUpMailingAddressHouseNumber(String startUpMailingAddressHouseNumber) {
        // Free text. A null here does not affect hasNullField.
        this.startUpMailingAddressHouseNumber = startUpMailingAddressHouseNumber;
    }

    //startUpMailingAddressHousingNumber
    public String getStartUpMailingAddressHousingNumber() { return startUpMailingAddressHousingNumber; }

    public void setStartUpMailingAddressHousingNumber(String startUpMailingAddressHousingNumber) {
        this.startUpMailingAddressHousingNumber = startUpMailingAddressHousingNumber;
    }

    //startUpMailingAddressBuildingNumber
    public String getStartUpMailingAddressBuildingNumber() { return startUpMailingAddressBuildingNumber; }

    public void setStartUpMailingAddressBuildingNumber(String startUpMailingAddressBuildingNumber) {
        this.startUpMailingAddressBuildingNumber = startUpMailingAddressBuildingNumber;
    }

    //objectInfoObjectKindCode
    public String getObjectInfoObjectKindCode() { return objectInfoObjectKindCode; }

    public void setObjectInfoObjectKindCode(String objectInfoObjectKindCode) {
        // First of the eight classification values in the common set. A null passed here makes
        // hasNullField return true before any objPlanTypName test runs.
        this.objectInfoObjectKindCode = objectInfoObjectKindCode;
    }

    //objectInfoObjectKindName
    public String getObjectInfoObjectKindName() { return objectInfoObjectKindName; }

    public void setObjectInfoObjectKindName(String objectInfoObjectKindName) {
        // Required independently of the kind code. Setting only one of the two leaves the record
        // incomplete.
        this.objectInfoObjectKindName = objectInfoObjectKindName;
    }

    //objectInfoObjectPurposeCode
    public String getObjectInfoObjectPurposeCode() { return objectInfoObjectPurposeCode; }

    public void setObjectInfoObjectPurposeCode(String objectInfoObjectPurposeCode) {
        this.objectInfoObjectPurposeCode = objectInfoObjectPurposeCode;
    }

    //objectInfoObjectPurposeName
    public String getObjectInfoObjectPurposeName() { return objectInfoObjectPurposeName; }

    public void setObjectInfoObjectPurposeName(String objectInfoObjectPurposeName) {
        this.objectInfoObjectPurposeName = objectInfoObjectPurposeName;
    }

    //objectInfoObjectPurposeFunctionalCode
    public String getObjectInfoObjectPurposeFunctionalCode() { return objectInfoObjectPurposeFunctionalCode; }

    public void setObjectInfoObjectPurposeFunctionalCode(String objectInfoObjectPurposeFunctionalCode) {
        // The functional purpose code and name are required as a pair, like the other
        // classification values.
        this.objectInfoObjectPurposeFunctionalCode = objectInfoObjectPurposeFunctionalCode;
    }

    //objectInfoObjectPurposeFunctionalName
    public String getObjectInfoObjectPurposeFunctionalName() { return objectInfoObjectPurposeFunctionalName; }

    public void setObjectInfoObjectPurposeFunctionalName(String objectInfoObjectPurposeFunctionalName) {
        this.objectInfoObjectPurposeFunctionalName = objectInfoObjectPurposeFunctionalName;
    }

    //objectInfoBuildCapitalTypeCode
    public String getObjectInfoBuildCapitalTypeCode() { return objectInfoBuildCapitalTypeCode; }

    public void setObjectInfoBuildCapitalTypeCode(String objectInfoBuildCapitalTypeCode) {
        // Required, together with the capital-type name set below.
        this.objectInfoBuildCapitalTypeCode = objectInfoBuildCapitalTypeCode;
    }

    //objectInfoBuildCapitalTypeName
    public String getObjectInfoBuildCapitalTypeName() { return objectInfoBuildCapitalTypeName; }

    public void setObjectInfoBuildCapitalTypeName(String objectInfoBuildCapitalTypeName) {
        this.objectInfoBuildCapitalTypeName = objectInfoBuildCapitalTypeName;
    }

    //objectDescriptionOverallPerformanceBuildingVolume
    public String getObjectDescriptionOverallPerformanceBuildingVolume() {
        return objectDescriptionOverallPerformanceBuildingVolume;
    }

    public void setObjectDescriptionOverallPerformanceBuildingVolume(
            String objectDescriptionOverallPerformanceBuildingVolume) {
        // Optional for hasNullField for every object type, but it still affects equals and
        // hashCode.
        this.objectDescriptionOverallPerformanceBuildingVolume =
                objectDescriptionOverallPerformanceBuildingVolume;
    }

    //objectDescriptionOverallPerformanceGroundPart
    public String getObjectDescriptionOverallPerformanceGroundPart() {
        return objectDescriptionOverallPerformanceGroundPart;
    }

    public void setObjectDescriptionOverallPerformanceGroundPart(
            String objectDescriptionOverallPerformanceGroundPart) {
        this.objectDescriptionOverallPerformanceGroundPart =
                objectDescriptionOverallPerformanceGroundPart;
    }

    //objectDescriptionOverallPerformanceTotalArea
    public String getObjectDescriptionOverallPerformanceTotalArea() {
        return objectDescriptionOverallPerformanceTotalArea;
    }

    public void setObjectDescriptionOverallPerformanceTotalArea(
            String objectDescriptionOverallPerformanceTotalArea) {
        // Stores the text as is. No check against the other area values is made.
        this.objectDescriptionOverallPerformanceTotalArea =
                objectDescriptionOverallPerformanceTotalArea;
    }

    //objectDescriptionOverallPerformanceUnlivingArea
    public String getObjectDescriptionOverallPerformanceUnlivingArea() {
        return objectDescriptionOverallPerformanceUnlivingArea;
    }

    public void setObjectDescriptionOverallPerformanceUnlivingArea(
            String objectDescriptionOverallPerformanceUnlivingArea) {
        this.objectDescriptionOverallPerformanceUnlivingArea =
                objectDescriptionOverallPerformanceUnlivingArea;
    }

    //objectDescriptionOverallPerformanceOutbuildingArea
    public String getObjectDescriptionOverallPerformanceOutbuildingArea() {
        return objectDescriptionOverallPerformanceOutbuildingArea;
    }

    public void setObjectDescriptionOverallPerformanceOutbuildingArea(
            String objectDescriptionOverallPerformanceOutbuildingArea) {
        this.objectDescriptionOverallPerformanceOutbuildingArea =
                objectDescriptionOverallPerformanceOutbuildingArea;
    }

    //objectDescriptionOverallPerformanceNumberBuildings
    public String getObjectDescriptionOverallPerformanceNumberBuildings() {
        return objectDescriptionOverallPerformanceNumberBuildings;
    }

    public void setObjectDescriptionOverallPerformanceNumberBuildings(
            String objectDescriptionOverallPerformanceNumberBuildings) {
        this.objectDescriptionOverallPerformanceNumberBuildings =
                objectDescriptionOverallPerformanceNumberBuildings;
    }

    //objectDescriptionOverallPerformancePremisesCount
    public String getObjectDescriptionOverallPerformancePremisesCount() {
        return objectDescriptionOverallPerformancePremisesCount;
    }

    public void setObjectDescriptionOverallPerformancePremisesCount(
            String objectDescriptionOverallPerformancePremisesCount) {
        // Required, but hasNullField tests only for null, so an empty string set here counts as
        // present.
        this.objectDescriptionOverallPerformancePremisesCount =
                objectDescriptionOverallPerformancePremisesCount;
    }

    //objectDescriptionOverallPerformanceBuildingArea
    public String getObjectDescriptionOverallPerformanceBuildingArea() {
        return objectDescriptionOverallPerformanceBuildingArea;
    }

    public void setObjectDescriptionOverallPerformanceBuildingArea(
            String objectDescriptionOverallPerformanceBuildingArea) {
        // Required together with the premises count and height. Any one of the three set to null
        // makes hasNullField return true.
        this.objectDescriptionOverallPerformanceBuildingArea =
                objectDescriptionOverallPerformanceBuildingArea;
    }

    //objectDescriptionOverallPerformanceHeightObject
    public String getObjectDescriptionOverallPerformanceHeightObject() {
        return objectDescriptionOverallPerformanceHeightObject;
    }

    public void setObjectDescriptionOverallPerformanceHeightObject(
            String objectDescriptionOverallPerformanceHeightObject) {
        // Last of the three required overall-performance values. Text such as "12 m" is accepted,
        // since nothing parses it.
        this.objectDescriptionOverallPerformanceHeightObject =
                objectDescriptionOverallPerformanceHeightObject;
    }

    //objectDescriptionUnlivingObjectsNumberSeats
    public String getObjectDescriptionUnlivingObjectsNumberSeats() {
        return objectDescriptionUnlivingObjectsNumberSeats;
    }

    public void setObjectDescriptionUnlivingObjectsNumberSeats(
            String objectDescriptionUnlivingObjectsNumberSeats) {
        // Never read by hasNullField, so a null here leaves the completeness result unchanged for
        // every object type.
        this.objectDescriptionUnlivingObjectsNumberSeats =
                objectDescriptionUnlivingObjectsNumberSeats;
    }

    //objectDescriptionUnlivingObjectsNumberRooms
    public String getObjectDescriptionUnlivingObjectsNumberRooms() {
        return objectDescriptionUnlivingObjectsNumberRooms;
    }

    public void setObjectDescriptionUnlivingObjectsNumberRooms(
            String objectDescriptionUnlivingObjectsNumberRooms) {
        this.objectDescriptionUnlivingObjectsNumberRooms =
                objectDescriptionUnlivingObjectsNumberRooms;
    }

    //objectDescriptionUnlivingObjectsCapacity
    public String getObjectDescriptionUnlivingObjectsCapacity() {
        return objectDescriptionUnlivingObjectsCapacity;
    }

    public void setObjectDescriptionUnlivingObjectsCapacity(
            String objectDescriptionUnlivingObjectsCapacity) {
        this.objectDescriptionUnlivingObjectsCapacity = objectDescriptionUnlivingObjectsCapacity;
    }

    //objectDescriptionUnlivingObjectsMinNumberFloors
    public String getObjectDescriptionUnlivingObjectsMinNumberFloors() {
        return objectDescriptionUnlivingObjectsMinNumberFloors;
    }

    public void setObjectDescriptionUnlivingObjectsMinNumberFloors(
            String objectDescriptionUnlivingObjectsMinNumberFloors) {
        // Stores the text without comparing it to the maximum. Setting "10" here while the maximum
        // holds "5" is accepted.
        this.objectDescriptionUnlivingObjectsMinNumberFloors =
                objectDescriptionUnlivingObjectsMinNumberFloors;
    }

    //objectDescriptionUnlivingObjectsMaxNumberFloors
    public String getObjectDescriptionUnlivingObjectsMaxNumberFloors() {
        return objectDescriptionUnlivingObjectsMaxNumberFloors;
    }

    public void setObjectDescriptionUnlivingObjectsMaxNumberFloors(
            String objectDescriptionUnlivingObjectsMaxNumberFloors) {
        this.objectDescriptionUnlivingObjectsMaxNumberFloors =
                objectDescriptionUnlivingObjectsMaxNumberFloors;
    }

    //objectDescriptionUnlivingObjectsMinUndergroundFloors
    public String getObjectDescriptionUnlivingObjectsMinUndergroundFloors() {
        return objectDescriptionUnlivingObjectsMinUndergroundFloors;
    }

    public void setObjectDescriptionUnlivingObjectsMinUndergroundFloors(
            String objectDescriptionUnlivingObjectsMinUndergroundFloors) {
        // Independent of the maximum underground value and of the above-ground floor counts.
        this.objectDescriptionUnlivingObjectsMinUndergroundFloors =
                objectDescriptionUnlivingObjectsMinUndergroundFloors;
    }

    //objectDescriptionUnlivingObjectsMaxUndergroundFloors
    public String getObjectDescriptionUnlivingObjectsMaxUndergroundFloors() {
        return objectDescriptionUnlivingObjectsMaxUndergroundFloors;
    }

    public void setObjectDescriptionUnlivingObjectsMaxUndergroundFloors(
            String objectDescriptionUnlivingObjectsMaxUndergroundFloors) {
        this.objectDescriptionUnlivingObjectsMaxUndergroundFloors =
                objectDescriptionUnlivingObjectsMaxUndergroundFloors;
    }

    //objectDescriptionLivingObjectsLivingArea
    public String getObjectDescriptionLivingObjectsLivingArea() {
        return objectDescriptionLivingObjectsLivingArea;
    }

    public void setObjectDescriptionLivingObjectsLivingArea(
            String objectDescriptionLivingObjectsLivingArea) {
        // Optional even when objPlanTypName carries the residential marker.
        this.objectDescriptionLivingObjectsLivingArea = objectDescriptionLivingObjectsLivingArea;
    }

    //objectDescriptionLivingObjectsUnlivingArea
    public String getObjectDescriptionLivingObjectsUnlivingArea() {
        return objectDescriptionLivingObjectsUnlivingArea;
    }

    public void setObjectDescriptionLivingObjectsUnlivingArea(
            String objectDescriptionLivingObjectsUnlivingArea) {
        this.objectDescriptionLivingObjectsUnlivingArea = objectDescriptionLivingObjectsUnlivingArea;
    }

    //objectDescriptionLivingObjectsNumberApartments
    public String getObjectDescriptionLivingObjectsNumberApartments() {
        return objectDescriptionLivingObjectsNumberApartments;
    }

    public void setObjectDescriptionLivingObjectsNumberApartments(
            String objectDescriptionLivingObjectsNumberApartments) {
        // Optional. Only the premises living count is demanded for residential types.
        this.objectDescriptionLivingObjectsNumberApartments =
                objectDescriptionLivingObjectsNumberApartments;
    }

    //objectDescriptionLivingObjectsPremisesLivingCount
    public String getObjectDescriptionLivingObjectsPremisesLivingCount() {
        return objectDescriptionLivingObjectsPremisesLivingCount;
    }

    public void setObjectDescriptionLivingObjectsPremisesLivingCount(
            String objectDescriptionLivingObjectsPremisesLivingCount) {
        // Clearing this makes hasNullField return true only while objPlanTypName carries the
        // residential marker and lacks the non-residential one. For other types the change affects
        // only equals and hashCode.
        this.objectDescriptionLivingObjectsPremisesLivingCount =
                objectDescriptionLivingObjectsPremisesLivingCount;
    }

    //objectDescriptionLivingObjectsAreaApartments
    public String getObjectDescriptionLivingObjectsAreaApartments() {
        return objectDescriptionLivingObjectsAreaApartments;
    }

    public void setObjectDescriptionLivingObjectsAreaApartments(
            String objectDescriptionLivingObjectsAreaApartments) {
        this.objectDescriptionLivingObjectsAreaApartments =
                objectDescriptionLivingObjectsAreaApartments;
    }

    //objectDescriptionProductiveObjectsObjectName
    public String getObjectDescriptionProductiveObjectsObjectName() {
        return objectDescriptionProductiveObjectsObjectName;
    }

    public void setObjectDescriptionProductiveObjectsObjectName(
            String objectDescriptionProductiveObjectsObjectName) {
        // No productive-object value is read by hasNullField, so this setter can never change its
        // result.
        this.objectDescriptionProductiveObjectsObjectName =
                objectDescriptionProductiveObjectsObjectName;
    }

    //objectDescriptionProductiveObjectsPowerMeasureCode
    public String getObjectDescriptionProductiveObjectsPowerMeasureCode() {
        return objectDescriptionProductiveObjectsPowerMeasureCode;
    }

    public void setObjectDescriptionProductiveObjectsPowerMeasureCode(
            String objectDescriptionProductiveObjectsPowerMeasureCode) {
        this.objectDescriptionProductiveObjectsPowerMeasureCode =
                objectDescriptionProductiveObjectsPowerMeasureCode;
    }

    //objectDescriptionProductiveObjectsPowerMeasureName
    public String getObjectDescriptionProductiveObjectsPowerMeasureName() {
        return objectDescriptionProductiveObjectsPowerMeasureName;
    }

    public void setObjectDescriptionProductiveObjectsPowerMeasureName(
            String objectDescriptionProductiveObjectsPowerMeasureName) {
        this.objectDescriptionProductiveObjectsPowerMeasureName =
                objectDescriptionProductiveObjectsPowerMeasureName;
    }

    //objectDescriptionProductiveObjectsPower
    public String getObjectDescriptionProductiveObjectsPower() {
        return objectDescriptionProductiveObjectsPower;
    }

    public void setObjectDescriptionProductiveObjectsPower(
            String objectDescriptionProductiveObjectsPower) {
        // Stores the amount only. The measure code and name must be set through their own setters,
        // and nothing links the three.
        this.objectDescriptionProductiveObjectsPower = objectDescriptionProductiveObjectsPower;
    }

    //objectDescriptionProductiveObjectsPerformanceMeasureCode
    public String getObjectDescriptionProductiveObjectsPerformanceMeasureCode() {
        return objectDescriptionProductiveObjectsPerformanceMeasureCode;
    }

    public void setObjectDescriptionProductiveObjectsPerformanceMeasureCode(
            String objectDescriptionProductiveObjectsPerformanceMeasureCode) {
        this.objectDescriptionProductiveObjectsPerformanceMeasureCode =
                objectDescriptionProductiveObjectsPerformanceMeasureCode;
    }

    //objectDescriptionProductiveObjectsPerformanceMeasureName
    public String getObjectDescriptionProductiveObjectsPerformanceMeasureName() {
        return objectDescriptionProductiveObjectsPerformanceMeasureName;
    }

    public void setObjectDescriptionProductiveObjectsPerformanceMeasureName(
            String objectDescriptionProductiveObjectsPerformanceMeasureName) {
        // Setters take one value each, so the name-and-code ordering that matters in the long
        // constructor plays no part here.
        this.objectDescriptionProductiveObjectsPerformanceMeasureName =
                objectDescriptionProductiveObjectsPerformanceMeasureName;
    }

    //objectDescriptionProductiveObjectsPerformance
    public String getObjectDescriptionProductiveObjectsPerformance() {
        return objectDescriptionProductiveObjectsPerformance;
    }

    public void setObjectDescriptionProductiveObjectsPerformance(
            String objectDescriptionProductiveObjectsPerformance) {
        this.objectDescriptionProductiveObjectsPerformance =
                objectDescriptionProductiveObjectsPerformance;
    }

    //objectDescriptionLongObjectsCategoryCode
    public String getObjectDescriptionLongObjectsCategoryCode() {
        return objectDescriptionLongObjectsCategoryCode;
    }

    public void setObjectDescriptionLongObjectsCategoryCode(
            String objectDescriptionLongObjectsCategoryCode) {
        // For a record whose objPlanTypName lacks the linear-object marker, this value can be null
        // without any effect on hasNullField.
        this.objectDescriptionLongObjectsCategoryCode =
                objectDescriptionLongObjectsCategoryCode;
    }

    //objectDescriptionLongObjectsCategoryName
    public String getObjectDescriptionLongObjectsCategoryName() {
        return objectDescriptionLongObjectsCategoryName;
    }

    public void setObjectDescriptionLongObjectsCategoryName(
            String objectDescriptionLongObjectsCategoryName) {
        this.objectDescriptionLongObjectsCategoryName =
                objectDescriptionLongObjectsCategoryName;
    }

    //objectDescriptionLongObjectsExtension
    public String getObjectDescriptionLongObjectsExtension() {
        return objectDescriptionLongObjectsExtension;
    }

    public void setObjectDescriptionLongObjectsExtension(
            String objectDescriptionLongObjectsExtension) {
        // Stored as text. Under the linear-object marker a null here is enough to make the record
        // incomplete.
        this.objectDescriptionLongObjectsExtension = objectDescriptionLongObjectsExtension;
    }

    //objectDescriptionLongObjectsLengthPart
    public String getObjectDescriptionLongObjectsLengthPart() {
        return objectDescriptionLongObjectsLengthPart;
    }

    public void setObjectDescriptionLongObjectsLengthPart(
            String objectDescriptionLongObjectsLengthPart) {
        this.objectDescriptionLongObjectsLengthPart = objectDescriptionLongObjectsLengthPart;
    }

    //objectDescriptionEnergyEfficiencyEnergyEfficiencyCode
    public String getObjectDescriptionEnergyEfficiencyEnergyEfficiencyCode() {
        return objectDescriptionEnergyEfficiencyEnergyEfficiencyCode;
    }

    public void setObjectDescriptionEnergyEfficiencyEnergyEfficiencyCode(
            String objectDescriptionEnergyEfficiencyEnergyEfficiencyCode) {
        // Energy-efficiency setters change only equals and hashCode, never hasNullField.
        this.objectDescriptionEnergyEfficiencyEnergyEfficiencyCode =
                objectDescriptionEnergyEfficiencyEnergyEfficiencyCode;
    }

    //objectDescriptionEnergyEfficiencyEnergyEfficiencyName
    public String getObjectDescriptionEnergyEfficiencyEnergyEfficiencyName() {
        return objectDescriptionEnergyEfficiencyEnergyEfficiencyName;
    }

    public void setObjectDescriptionEnergyEfficiencyEnergyEfficiencyName(
            String objectDescriptionEnergyEfficiencyEnergyEfficiencyName) {
        this.objectDescriptionEnergyEfficiencyEnergyEfficiencyName =
                objectDescriptionEnergyEfficiencyEnergyEfficiencyName;
    }

    //objectDescriptionEnergyEfficiencyHeatConsumption
    public String getObjectDescriptionEnergyEfficiencyHeatConsumption() {
        return objectDescriptionEnergyEfficiencyHeatConsumption;
    }

    public void setObjectDescriptionEnergyEfficiencyHeatConsumption(
            String objectDescriptionEnergyEfficiencyHeatConsumption) {
        this.objectDescriptionEnergyEfficiencyHeatConsumption =
                objectDescriptionEnergyEfficiencyHeatConsumption;
    }

    //objectDescriptionEnergyEfficiencyInsulatedMaterials
    public String getObjectDescriptionEnergyEfficiencyInsulatedMaterials() {
        return objectDescriptionEnergyEfficiencyInsulatedMaterials;
    }

    public void setObjectDescriptionEnergyEfficiencyInsulatedMaterials(
            String objectDescriptionEnergyEfficiencyInsulatedMaterials) {
        // Optional free text for every object type.
        this.objectDescriptionEnergyEfficiencyInsulatedMaterials =
                objectDescriptionEnergyEfficiencyInsulatedMaterials;
    }

    //objectDescriptionEnergyEfficiencySkylights
    public String getObjectDescriptionEnergyEfficiencySkylights() {
        return objectDescriptionEnergyEfficiencySkylights;
    }

    public void setObjectDescriptionEnergyEfficiencySkylights(
            String objectDescriptionEnergyEfficiencySkylights) {
        this.objectDescriptionEnergyEfficiencySkylights =
                objectDescriptionEnergyEfficiencySkylights;
    }

    // TechnicalPlan //////////////////////////////////////////////////////////////////////////////////////////////
    //technicalPlanTechnicalPlanID
    public String getTechnicalPlanTechnicalPlanID() {
        return technicalPlanTechnicalPlanID;
    }

    public void setTechnicalPlanTechnicalPlanID(String technicalPlanTechnicalPlanID) {
        // Part of the common required set, so clearing it marks every record incomplete whatever
        // its type.
        this.technicalPlanTechnicalPlanID = technicalPlanTechnicalPlanID;
    }

    //technicalPlanEngineer_family
    public String getTechnicalPlanEngineer_family() {
        return technicalPlanEngineer_family;
    }

    public void setTechnicalPlanEngineer_family(String technicalPlanEngineer_family) {
        // Required by hasNullField, together with the given name.
        this.technicalPlanEngineer_family = technicalPlanEngineer_family;
    }

    //technicalPlanEngineer_name
    public String getTechnicalPlanEngineer_name() {
        return technicalPlanEngineer_name;
    }

    public void setTechnicalPlanEngineer_name(String technicalPlanEngineer_name) {
        // Required like the family name. An empty string still counts as present.
        this.technicalPlanEngineer_name = technicalPlanEngineer_name;
    }

    //technicalPlanEngineer_secName
    public String getTechnicalPlanEngineer_secName() {
        return technicalPlanEngineer_secName;
    }

    public void setTechnicalPlanEngineer_secName(String technicalPlanEngineer_secName) {
        // Optional. A record with a null secName passes hasNullField when everything else it needs
        // is set.
        this.technicalPlanEngineer_secName = technicalPlanEngineer_secName;
    }

    //technicalPlanEngineerCertificateDocDocNumber
    public String getTechnicalPlanEngineerCertificateDocDocNumber() {
        return technicalPlanEngineerCertificateDocDocNumber;
    }

    public void setTechnicalPlanEngineerCertificateDocDocNumber(
            String technicalPlanEngineerCertificateDocDocNumber) {
        // Optional, and not tied to either certificate date.
        this.technicalPlanEngineerCertificateDocDocNumber =
                technicalPlanEngineerCertificateDocDocNumber;
    }

    //technicalPlanEngineerCertificateDocDocDate
    public LocalDate getTechnicalPlanEngineerCertificateDocDocDate() {
        return technicalPlanEngineerCertificateDocDocDate;
    }

    public void setTechnicalPlanEngineerCertificateDocDocDate(
            LocalDate technicalPlanEngineerCertificateDocDocDate) {
        // Accepts any LocalDate, past or future, or null. No comparison with the plan date or the
        // other certificate date is made.
        this.technicalPlanEngineerCertificateDocDocDate =
                technicalPlanEngineerCertificateDocDocDate;
    }

    //technicalPlanEngineerCertificateDocDocIssueOrganization
    public String getTechnicalPlanEngineerCertificateDocDocIssueOrganization() {
        return technicalPlanEngineerCertificateDocDocIssueOrganization;
    }

    public void setTechnicalPlanEngineerCertificateDocDocIssueOrganization(
            String technicalPlanEngineerCertificateDocDocIssueOrganization) {
        // Optional free text with no link to the certificate number.
        this.technicalPlanEngineerCertificateDocDocIssueOrganization =
                technicalPlanEngineerCertificateDocDocIssueOrganization;
    }

    //technicalPlanEngineerDCertificate
    public LocalDate getTechnicalPlanEngineerDCertificate() {
        return technicalPlanEngineerDCertificate;
    }

    public void setTechnicalPlanEngineerDCertificate(LocalDate technicalPlanEngineerDCertificate) {
        // Optional, unlike technicalPlanDTechnicalPlan, which is the only date hasNullField
        // requires.
        this.technicalPlanEngineerDCertificate = technicalPlanEngineerDCertificate;
    }

    //technicalPlanDTechnicalPlan
    public LocalDate getTechnicalPlanDTechnicalPlan() {
        // Returns the stored date or null. A null here means hasNullField returns true once every
        // other common value is set.
        return technicalPlanDTechnicalPlan;
    }

    /**
     * Setting this to null makes hasNullField return true again.
     */
    public void setTechnicalPlanDTechnicalPlan(LocalDate technicalPlanDTechnicalPlan) {
        this.technicalPlanDTechnicalPlan = technicalPlanDTechnicalPlan;
    }

    /**
     * Compares two records by current field values only. A record that is changed through a setter
     * after the comparison may stop being equal to the other. Returns false for null and for
     * instances of any other class. The && chain stops at the first field that differs.
     */
    @Override
    public boolean equals(Object o) {
        // An identity match returns at once, so comparing a record with itself reads no fields.
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // plain RvOksData. This keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        // The getClass check above guarantees this cast succeeds.
        RvOksData rvOksData = (RvOksData) o;
        // cadNum is not compared, so two records that differ only in cadNum are equal. Every other
        // field, the three dates included, goes through Objects.equals, so a null on both sides
        // counts as a match.
        return Objects.equals(objPlanTypName, rvOksData.objPlanTypName) && Objects.equals(objectName, rvOksData.objectName) && Objects.equals(constObjectID, rvOksData.constObjectID) && Objects.equals(constObjectName, rvOksData.constObjectName) && Objects.equals(startUpMailingAddressFias, rvOksData.startUpMailingAddressFias) && Objects.equals(startUpMailingAddressPostCode, rvOksData.startUpMailingAddressPostCode) && Objects.equals(startUpMailingAddressRegion, rvOksData.startUpMailingAddressRegion) && Objects.equals(startUpAddressDistrictFormalName, rvOksData.startUpAddressDistrictFormalName) && Objects.equals(startUpAddressDistrictShortName, rvOksData.startUpAddressDistrictShortName) && Objects.equals(startUpAddressLocalityFormalName, rvOksData.startUpAddressLocalityFormalName) && Objects.equals(startUpAddressLocalityShortName, rvOksData.startUpAddressLocalityShortName) && Objects.equals(startUpAddressStreetFormalName, rvOksData.startUpAddressStreetFormalName) && Objects.equals(startUpAddressStreetShortName, rvOksData.startUpAddressStreetShortName) && Objects.equals(startUpMailingAddressHouseNumber, rvOksData.startUpMailingAddressHouseNumber) && Objects.equals(startUpMailingAddressHousingNumber, rvOksData.startUpMailingAddressHousingNumber) && Objects.equals(startUpMailingAddressBuildingNumber, rvOksData.startUpMailingAddressBuildingNumber) && Objects.equals(objectInfoObjectKindCode, rvOksData.objectInfoObjectKindCode) && Objects.equals(objectInfoObjectKindName, rvOksData.objectInfoObjectKindName) && Objects.equals(objectInfoObjectPurposeCode, rvOksData.objectInfoObjectPurposeCode) && Objects.equals(objectInfoObjectPurposeName, rvOksData.objectInfoObjectPurposeName) && Objects.equals(objectInfoObjectPurposeFunctionalCode, rvOksData.objectInfoObjectPurposeFunctionalCode) && Objects.equals(objectInfoObjectPurposeFunctionalName, rvOksData.objectInfoObjectPurposeFunctionalName) && Objects.equals(objectInfoBuildCapitalTypeCode, rvOksData.objectInfoBuildCapitalTypeCode) && Objects.equals(objectInfoBuildCapitalTypeName, rvOksData.objectInfoBuildCapitalTypeName) && Objects.equals(objectDescriptionOverallPerformanceBuildingVolume, rvOksData.objectDescriptionOverallPerformanceBuildingVolume) && Objects.equals(objectDescriptionOverallPerformanceGroundPart, rvOksData.objectDescriptionOverallPerformanceGroundPart) && Objects.equals(objectDescriptionOverallPerformanceTotalArea, rvOksData.objectDescriptionOverallPerformanceTotalArea) && Objects.equals(objectDescriptionOverallPerformanceUnlivingArea, rvOksData.objectDescriptionOverallPerformanceUnlivingArea) && Objects.equals(objectDescriptionOverallPerformanceOutbuildingArea, rvOksData.objectDescriptionOverallPerformanceOutbuildingArea) && Objects.equals(objectDescriptionOverallPerformanceNumberBuildings, rvOksData.objectDescriptionOverallPerformanceNumberBuildings) && Objects.equals(objectDescriptionOverallPerformancePremisesCount, rvOksData.objectDescriptionOverallPerformancePremisesCount) && Objects.equals(objectDescriptionOverallPerformanceBuildingArea, rvOksData.objectDescriptionOverallPerformanceBuildingArea) && Objects.equals(objectDescriptionOverallPerformanceHeightObject, rvOksData.objectDescriptionOverallPerformanceHeightObject) && Objects.equals(objectDescriptionUnlivingObjectsNumberSeats, rvOksData.objectDescriptionUnlivingObjectsNumberSeats) && Objects.equals(objectDescriptionUnlivingObjectsNumberRooms, rvOksData.objectDescriptionUnlivingObjectsNumberRooms) && Objects.equals(objectDescriptionUnlivingObjectsCapacity, rvOksData.objectDescriptionUnlivingObjectsCapacity) && Objects.equals(objectDescriptionUnlivingObjectsMinNumberFloors, rvOksData.objectDescriptionUnlivingObjectsMinNumberFloors) && Objects.equals(objectDescriptionUnlivingObjectsMaxNumberFloors, rvOksData.objectDescriptionUnlivingObjectsMaxNumberFloors) && Objects.equals(objectDescriptionUnlivingObjectsMinUndergroundFloors, rvOksData.objectDescriptionUnlivingObjectsMinUndergroundFloors) && Objects.equals(objectDescriptionUnlivingObjectsMaxUndergroundFloors, rvOksData.objectDescriptionUnlivingObjectsMaxUndergroundFloors) && Objects.equals(objectDescriptionLivingObjectsLivingArea, rvOksData.objectDescriptionLivingObjectsLivingArea) && Objects.equals(objectDescriptionLivingObjectsUnlivingArea, rvOksData.objectDescriptionLivingObjectsUnlivingArea) && Objects.equals(objectDescriptionLivingObjectsNumberApartments, rvOksData.objectDescriptionLivingObjectsNumberApartments) && Objects.equals(objectDescriptionLivingObjectsPremisesLivingCount, rvOksData.objectDescriptionLivingObjectsPremisesLivingCount) && Objects.equals(objectDescriptionLivingObjectsAreaApartments, rvOksData.objectDescriptionLivingObjectsAreaApartments) && Objects.equals(objectDescriptionProductiveObjectsObjectName, rvOksData.objectDescriptionProductiveObjectsObjectName) && Objects.equals(objectDescriptionProductiveObjectsPowerMeasureCode, rvOksData.objectDescriptionProductiveObjectsPowerMeasureCode) && Objects.equals(objectDescriptionProductiveObjectsPowerMeasureName, rvOksData.objectDescriptionProductiveObjectsPowerMeasureName) && Objects.equals(objectDescriptionProductiveObjectsPower, rvOksData.objectDescriptionProductiveObjectsPower) && Objects.equals(objectDescriptionProductiveObjectsPerformanceMeasureCode, rvOksData.objectDescriptionProductiveObjectsPerformanceMeasureCode) && Objects.equals(objectDescriptionProductiveObjectsPerformanceMeasureName, rvOksData.objectDescriptionProductiveObjectsPerformanceMeasureName) && Objects.equals(objectDescriptionProductiveObjectsPerformance, rvOksData.objectDescriptionProductiveObjectsPerformance) && Objects.equals(objectDescriptionLongObjectsCategoryCode, rvOksData.objectDescriptionLongObjectsCategoryCode) && Objects.equals(objectDescriptionLongObjectsCategoryName, rvOksData.objectDescriptionLongObjectsCategoryName) && Objects.equals(objectDescriptionLongObjectsExtension, rvOksData.objectDescriptionLongObjectsExtension) && Objects.equals(objectDescriptionLongObjectsLengthPart, rvOksData.objectDescriptionLongObjectsLengthPart) && Objects.equals(objectDescriptionEnergyEfficiencyEnergyEfficiencyCode, rvOksData.objectDescriptionEnergyEfficiencyEnergyEfficiencyCode) && Objects.equals(objectDescriptionEnergyEfficiencyEnergyEfficiencyName, rvOksData.objectDescriptionEnergyEfficiencyEnergyEfficiencyName) && Objects.equals(objectDescriptionEnergyEfficiencyHeatConsumption, rvOksData.objectDescriptionEnergyEfficiencyHeatConsumption) && Objects.equals(objectDescriptionEnergyEfficiencyInsulatedMaterials, rvOksData.objectDescriptionEnergyEfficiencyInsulatedMaterials) && Objects.equals(objectDescriptionEnergyEfficiencySkylights, rvOksData.objectDescriptionEnergyEfficiencySkylights) && Objects.equals(technicalPlanTechnicalPlanID, rvOksData.technicalPlanTechnicalPlanID) && Objects.equals(technicalPlanEngineer_family, rvOksData.technicalPlanEngineer_family) && Objects.equals(technicalPlanEngineer_name, rvOksData.technicalPlanEngineer_name) && Objects.equals(technicalPlanEngineer_secName, rvOksData.technicalPlanEngineer_secName) && Objects.equals(technicalPlanEngineerCertificateDocDocNumber, rvOksData.technicalPlanEngineerCertificateDocDocNumber) && Objects.equals(technicalPlanEngineerCertificateDocDocDate, rvOksData.technicalPlanEngineerCertificateDocDocDate) && Objects.equals(technicalPlanEngineerCertificateDocDocIssueOrganization, rvOksData.technicalPlanEngineerCertificateDocDocIssueOrganization) && Objects.equals(technicalPlanEngineerDCertificate, rvOksData.technicalPlanEngineerDCertificate) && Objects.equals(technicalPlanDTechnicalPlan, rvOksData.technicalPlanDTechnicalPlan);
    }

    /**
     * Objects.hash gives a null value a fixed contribution instead of throwing. A record built by
     * the no-argument constructor, with every hashed field null, therefore hashes without error.
     */
    @Override
    public int hashCode() {
        // This hashes exactly the fields equals compares, with cadNum left out, so equal objects
        // always get equal hashes. Every hashed field has a public setter, so changing one after
        // the object is put in a hash-based set or used as a map key leaves it filed under the old
        // hash. Objects.hash builds a fresh array of all 70 values on each call.
        return Objects.hash(objPlanTypName, objectName, constObjectID, constObjectName, startUpMailingAddressFias, startUpMailingAddressPostCode, startUpMailingAddressRegion, startUpAddressDistrictFormalName, startUpAddressDistrictShortName, startUpAddressLocalityFormalName, startUpAddressLocalityShortName, startUpAddressStreetFormalName, startUpAddressStreetShortName, startUpMailingAddressHouseNumber, startUpMailingAddressHousingNumber, startUpMailingAddressBuildingNumber, objectInfoObjectKindCode, objectInfoObjectKindName, objectInfoObjectPurposeCode, objectInfoObjectPurposeName, objectInfoObjectPurposeFunctionalCode, objectInfoObjectPurposeFunctionalName, objectInfoBuildCapitalTypeCode, objectInfoBuildCapitalTypeName, objectDescriptionOverallPerformanceBuildingVolume, objectDescriptionOverallPerformanceGroundPart, objectDescriptionOverallPerformanceTotalArea, objectDescriptionOverallPerformanceUnlivingArea, objectDescriptionOverallPerformanceOutbuildingArea, objectDescriptionOverallPerformanceNumberBuildings, objectDescriptionOverallPerformancePremisesCount, objectDescriptionOverallPerformanceBuildingArea, objectDescriptionOverallPerformanceHeightObject, objectDescriptionUnlivingObjectsNumberSeats, objectDescriptionUnlivingObjectsNumberRooms, objectDescriptionUnlivingObjectsCapacity, objectDescriptionUnlivingObjectsMinNumberFloors, objectDescriptionUnlivingObjectsMaxNumberFloors, objectDescriptionUnlivingObjectsMinUndergroundFloors, objectDescriptionUnlivingObjectsMaxUndergroundFloors, objectDescriptionLivingObjectsLivingArea, objectDescriptionLivingObjectsUnlivingArea, objectDescriptionLivingObjectsNumberApartments, objectDescriptionLivingObjectsPremisesLivingCount, objectDescriptionLivingObjectsAreaApartments, objectDescriptionProductiveObjectsObjectName, objectDescriptionProductiveObjectsPowerMeasureCode, objectDescriptionProductiveObjectsPowerMeasureName, objectDescriptionProductiveObjectsPower, objectDescriptionProductiveObjectsPerformanceMeasureCode, objectDescriptionProductiveObjectsPerformanceMeasureName, objectDescriptionProductiveObjectsPerformance, objectDescriptionLongObjectsCategoryCode, objectDescriptionLongObjectsCategoryName, objectDescriptionLongObjectsExtension, objectDescriptionLongObjectsLengthPart, objectDescriptionEnergyEfficiencyEnergyEfficiencyCode, objectDescriptionEnergyEfficiencyEnergyEfficiencyName, objectDescriptionEnergyEfficiencyHeatConsumption, objectDescriptionEnergyEfficiencyInsulatedMaterials, objectDescriptionEnergyEfficiencySkylights, technicalPlanTechnicalPlanID, technicalPlanEngineer_family, technicalPlanEngineer_name, technicalPlanEngineer_secName, technicalPlanEngineerCertificateDocDocNumber, technicalPlanEngineerCertificateDocDocDate, technicalPlanEngineerCertificateDocDocIssueOrganization, technicalPlanEngineerDCertificate, technicalPlanDTechnicalPlan);
    }

    /**
     * Returns true when a value this method treats as required is null. Only null counts as
     * missing; an empty or blank string passes. The common set is checked first whatever the
     * object type is. After that, type-specific sets are chosen by substring tests on
     * objPlanTypName. objPlanTypName is not in the common set but is read with contains
     * afterwards, so once the common fields are all present a null objPlanTypName also makes
     * this return true.
     */
    public boolean hasNullField() {
        // This is the common required set. Of the address values only the region is listed, so
        // FIAS code, post code, district, locality, street and house, housing and building numbers
        // may all be null. Of the engineer and plan values, secName, certificate number,
        // certificate dates and issuing organization may be null. The only required date is
        // technicalPlanDTechnicalPlan.
        if (objectName == null || constObjectID == null || constObjectName == null || startUpMailingAddressRegion == null ||
                objectInfoObjectKindCode == null || objectInfoObjectKindName == null ||
                objectInfoObjectPurposeCode == null || objectInfoObjectPurposeName == null ||
                objectInfoObjectPurposeFunctionalCode == null || objectInfoObjectPurposeFunctionalName == null ||
                objectInfoBuildCapitalTypeCode == null || objectInfoBuildCapitalTypeName == null ||
                objectDescriptionOverallPerformancePremisesCount == null || objectDescriptionOverallPerformanceBuildingArea == null ||
                objectDescriptionOverallPerformanceHeightObject == null || technicalPlanTechnicalPlanID == null ||
                technicalPlanEngineer_family == null || technicalPlanEngineer_name == null ||
                technicalPlanDTechnicalPlan == null) {
            // Returning on the first hit means a record missing common fields never reaches the
            // objPlanTypName tests below.
            return true;
        }

        // Reached only when every common value is present. Returning here keeps the contains calls
        // below from throwing NullPointerException on a null objPlanTypName.
        if (objPlanTypName == null) {
            return true;
        }
        if (objPlanTypName.contains("нежил")) {

        }
        // The marker "жил" is itself a substring of "нежил", so a plain contains("жил") would also
        // match every value carrying the longer marker. The negated test limits this branch to
        // values with the shorter marker only. For example, a value containing "нежил" passes
        // contains("жил") but fails here, so it is not asked for a living premises count.
        if (!objPlanTypName.contains("нежил") && objPlanTypName.contains("жил")) {
            // For residential types this is the only extra required value. Living area, non-living
            // area, apartment count and apartment area may stay null.
            if (objectDescriptionLivingObjectsPremisesLivingCount == null) {
                // A non-null count does not return. Control falls through to the remaining tests,
                // so a residential type whose text also carries the linear marker is checked
                // against the linear set as well.
                return true;
            }
        }
        if (objPlanTypName.contains("производ")) {

        }
        // The type tests are separate ifs, not an else-if chain. A value matching both the
        // residential marker and this one must satisfy both sets. String.contains is
        // case-sensitive, so a marker written with a capital first letter does not match.
        if (objPlanTypName.contains("линей")) {
            // All four linear-object values are required together; any one of them null is enough
            // to return true.
            if (objectDescriptionLongObjectsCategoryCode == null || objectDescriptionLongObjectsCategoryName == null || objectDescriptionLongObjectsExtension == null || objectDescriptionLongObjectsLengthPart == null) {
                // Returns at the first missing linear value. With all four set, control reaches
                // the final return false.
                return true;
            }
        }

        // Also reached when objPlanTypName matches none of the markers, in which case only the
        // common set was checked.
        return false;
    }
}
