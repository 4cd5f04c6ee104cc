/*
 * Carries one payment-related record keyed by pk, with names, a tax number, classification and
 * identifier strings, a document number and date, user ids and an attached list of CourtRec
 * entries. Identity rests on pk alone through equals and hashCode. The static helpers find, remove
 * and collect records by pk in plain collections, and writeToLog dumps a record field by field
 * into a StringBuilder2 log.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.util.StringBuilder2;
import com.galsavex.wc.util.annotations.Inject;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

public class DataRec implements Serializable {

	@Inject private Integer pk;
	@Inject private Integer LeaseState_ID;
	@Inject private String Name;
	@Inject private String Name2;
	@Inject private String TaxNumb;
	@Inject private String UnionClss;
	@Inject private String MoneyGisGmpUin;
	@Inject private String FeeGisGmpUin;
	@Inject private String DocNumber;
	@Inject private LocalDate DocDepartDate;
	@Inject private Integer User_ID;
	@Inject private Integer UserType_ID;


	private List<CourtRec> courtRecList;

	public Integer getPk() {
		return pk;
	}

	public void setPk(Integer pk) {
		this.pk = pk;
	}

	public Integer getLeaseState_ID() {
		return LeaseState_ID;
	}

	public void setLeaseState_ID(Integer leaseState_ID) {
		LeaseState_ID = leaseState_ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getName2() {
		return Name2;
	}

	public void setName2(String name2) {
		Name2 = name2;
	}

	public String getTaxNumb() {
		return TaxNumb;
	}

	public void setTaxNumb(String taxNumb) {
		TaxNumb = taxNumb;
	}

	/**
	 * Derives the value from UnionClss by deleting every space character, so "182 1 06" becomes
	 * "182106". Tabs and other whitespace are kept, and a null UnionClss gives null.
	 */
	public String getKbk() {
		final String unionClss = getUnionClss();
		if (unionClss == null) return null;
		return unionClss.replace(" ","");
	}

	public String getUnionClss() {
		return UnionClss;
	}

	public void setUnionClss(String unionClss) {
		UnionClss = unionClss;
	}

	public String getMoneyGisGmpUin() {
		return MoneyGisGmpUin;
	}

	public void setMoneyGisGmpUin(String moneyGisGmpUin) {
		MoneyGisGmpUin = moneyGisGmpUin;
	}

	public String getFeeGisGmpUin() {
		return FeeGisGmpUin;
	}

	public void setFeeGisGmpUin(String feeGisGmpUin) {
		FeeGisGmpUin = feeGisGmpUin;
	}

	public String getDocNumber() {
		return DocNumber;
	}

	public void setDocNumber(String docNumber) {
		DocNumber = docNumber;
	}

	public LocalDate getDocDepartDate() {
		return DocDepartDate;
	}

	public void setDocDepartDate(LocalDate docDepartDate) {
		DocDepartDate = docDepartDate;
	}

	public Integer getUser_ID() {
		return User_ID;
	}

	public void setUser_ID(Integer user_ID) {
		User_ID = user_ID;
	}

	public Integer getUserType_ID() {
		return UserType_ID;
	}

	public void setUserType_ID(Integer userType_ID) {
		UserType_ID = userType_ID;
	}

	/**
	 * The null check must come first, because comparing a null Integer with 2 would unbox it and
	 * throw NullPointerException.
	 */
	public boolean isSimpleUser() {
		// признак простого пользователя
		return UserType_ID != null && UserType_ID == 2;
	}

	public List<CourtRec> getCourtRecList() {
		return courtRecList;
	}

	public void setCourtRecList(List<CourtRec> courtRecList) {
		this.courtRecList = courtRecList;
	}

	/**
	 * Compares by pk only, so two records with the same pk are equal whatever their other fields
	 * hold. Two records that both have a null pk are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		DataRec dataRec = (DataRec) o;
		return pk != null ? pk.equals(dataRec.pk) : dataRec.pk == null;
	}

	/**
	 * Agrees with equals by hashing pk alone, with 0 for a null pk, which keeps records usable as
	 * HashSet or HashMap keys.
	 */
	@Override
	public int hashCode() {
		return pk != null ? pk.hashCode() : 0;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("pk", pk)
				.append("Name", Name)
				.append("DocNumber", DocNumber)
				.append("DocDepartDate", DateTimeUtil.formatDateRussian(DocDepartDate))
				.toString();
	}

	/**
	 * Scans in order and returns the first record whose pk equals the key, or null if none does.
	 * The key must be an Integer to match, so get(records, 5L) returns null even when a record has
	 * pk 5.
	 */
	public static DataRec get(List<DataRec> records, Object pk){
		for(DataRec record : records){
			if (record.getPk().equals(pk)){
				return record;
			}
		}
		return null;
	}

	/**
	 * Removes only the first record with a matching pk, through the iterator, and then stops. The
	 * list must support iterator removal, and a pk that is not found leaves the list unchanged.
	 */
	public static void remove(List<DataRec> records, Object pk){
		for(Iterator<DataRec> it = records.iterator(); it.hasNext();){
			final DataRec dataRec = it.next();
			if (dataRec.getPk().equals(pk)){
				it.remove();
				return;
			}
		}
	}

	@NotNull
	public static Set<Integer> getIds(Collection<DataRec>... recordLists){
		final Set<Integer> pks = new HashSet<Integer>();
		for(Collection<DataRec> recordList : recordLists){
			if (recordList == null){
				continue;
			}
			for(DataRec dataRec : recordList){
				pks.add(dataRec.getPk());
			}
		}

		return pks;
	}
	public static void writeToLog(StringBuilder2 log, String prefix, DataRec dataRec){
		log.appendNewLine();
		// A null record writes only the prefix followed by " = null" and returns before any field
		// is read.
		if (dataRec == null){
			log.append(prefix).appendln(" = null"); return;
		}

		log.appendWithPref("\tpk = "				 , dataRec.pk		).appendNewLine();
		log.appendWithPref("\tLeaseState_ID = "    , dataRec.LeaseState_ID).appendNewLine();
		log.appendWithPref("\tName = "			 , dataRec.Name		).appendNewLine();
		log.appendWithPref("\tName2 = "			 , dataRec.Name2	).appendNewLine();
		log.appendWithPref("\tTaxNumb = "			 , dataRec.TaxNumb		).appendNewLine();
		log.appendWithPref("\tUnionClss = "			 , dataRec.UnionClss		).appendNewLine();
		log.appendWithPref("\tMoneyGisGmpUin = "		 , dataRec.MoneyGisGmpUin		).appendNewLine();
		log.appendWithPref("\tFeeGisGmpUin = "		 , dataRec.FeeGisGmpUin		).appendNewLine();
		log.appendWithPref("\tDocNumber = "		 , dataRec.DocNumber		).appendNewLine();
		// The date goes through DateTimeUtil.formatDateRussian instead of being logged as a raw
		// LocalDate.
		log.appendWithPref("\tDocDepartDate = "		 , DateTimeUtil.formatDateRussian(dataRec.DocDepartDate))
				.appendNewLine();
		log.appendWithPref("\tUser_ID = "		 , dataRec.User_ID		).appendNewLine();
		log.appendWithPref("\tcourtList = "		 , dataRec.courtRecList		).appendNewLine();
	}
}
