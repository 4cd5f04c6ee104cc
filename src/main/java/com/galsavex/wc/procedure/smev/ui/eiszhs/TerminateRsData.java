/*
 * Holds seven permit and termination values, compares them field by field, and can turn them into
 * a single-row in-memory dataset. getDataSetMap builds that dataset anew on every call from the
 * current field values. equals and hashCode use the same seven fields, so an instance works as a
 * map key only while it is not modified.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import java.util.Arrays;
import com.galsavex.wc.dda.InMemoryDataSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Objects;

import org.threeten.bp.LocalDate;

public class TerminateRsData implements Serializable {
    /**
     * Leaves every field null; the setters fill them in.
     */
    public TerminateRsData(){}

    public TerminateRsData(String userType, String constPermitID, String constPermitNumber, LocalDate constPermitDate, LocalDate constPermitExpireDate, String numb, LocalDate terminationDate) {
	this.userType = userType;
	this.constPermitID = constPermitID;
	this.constPermitNumber = constPermitNumber;
	this.constPermitDate = constPermitDate;
	this.constPermitExpireDate = constPermitExpireDate;
	this.numb = numb;
	this.terminationDate = terminationDate;
    }

    public String getUserType() {
	return userType;
    }

    public void setUserType(String userType) {
	this.userType = userType;
    }

    public String getConstPermitID() {
	return constPermitID;
    }

    public void setConstPermitID(String constPermitID) {
	this.constPermitID = constPermitID;
    }

    public String getConstPermitNumber() {
	return constPermitNumber;
    }

    public void setConstPermitNumber(String constPermitNumber) {
	this.constPermitNumber = constPermitNumber;
    }

    public LocalDate getConstPermitDate() {
	return constPermitDate;
    }

    public void setConstPermitDate(LocalDate constPermitDate) {
	this.constPermitDate = constPermitDate;
    }

    public LocalDate getConstPermitExpireDate() {
	return constPermitExpireDate;
    }

    public void setConstPermitExpireDate(LocalDate constPermitExpireDate) {
	this.constPermitExpireDate = constPermitExpireDate;
    }

    public String getNumb() {
	return numb;
    }

    public void setNumb(String numb) {
	this.numb = numb;
    }

    public LocalDate getTerminationDate() {
	return terminationDate;
    }

    public void setTerminationDate(LocalDate terminationDate) {
	this.terminationDate = terminationDate;
    }

    /**
     * The getClass comparison means a subclass instance never equals a TerminateRsData; a null
     * field is equal only to null.
     */
    @Override
    public boolean equals(Object o) {
	if (this == o) return true;
	if (o == null || getClass() != o.getClass()) return false;
	TerminateRsData that = (TerminateRsData) o;
	return Objects.equals(userType, that.userType) && Objects.equals(constPermitID, that.constPermitID) && Objects.equals(constPermitNumber, that.constPermitNumber) && Objects.equals(constPermitDate, that.constPermitDate) && Objects.equals(constPermitExpireDate, that.constPermitExpireDate) && Objects.equals(numb, that.numb) && Objects.equals(terminationDate, that.terminationDate);
    }

    @Override
    public int hashCode() {
	// Hashes the same seven fields as equals, so equal objects share a hash; changing any field
	// changes the hash.
	return Objects.hash(userType, constPermitID, constPermitNumber, constPermitDate, constPermitExpireDate, numb, terminationDate);
    }

    /**
     * Returns a new map with one entry, mainDs, which holds one row; nothing is cached between
     * calls.
     */
    public HashMap<String, InMemoryDataSet> getDataSetMap() {
	InMemoryDataSet mainDs = new InMemoryDataSet();
	// String fields are declared with type code 1 and LocalDate fields with code 9; adding a field
	// needs a column here and a value at the same position in the row below.
	mainDs.addColumn("userType", 1);
	mainDs.addColumn("constPermitID", 1);
	mainDs.addColumn("constPermitNumber", 1);
	mainDs.addColumn("constPermitDate", 9);
	mainDs.addColumn("constPermitExpireDate", 9);
	mainDs.addColumn("numb", 1);
	mainDs.addColumn("terminationDate", 9);

	// Values follow the column order above one to one; null fields are passed as null.
	mainDs.addRow(Arrays.asList(new Object[]{userType, constPermitID, constPermitNumber, constPermitDate, constPermitExpireDate, numb, terminationDate}));

	HashMap<String, InMemoryDataSet> map = new HashMap<>();
	map.put("mainDs", mainDs);

	return map;
    }

    private String userType;
    private String constPermitID;
    private String constPermitNumber;
    private LocalDate constPermitDate;
    private LocalDate constPermitExpireDate;
    private String numb;
    private LocalDate terminationDate;
}
