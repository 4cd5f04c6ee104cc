/*
 * Serializable holder for one enforcement record: a claim id, an execution document number and
 * date, and a court order flag with its own number and date. getSheet renders one of the two
 * number-and-date pairs, chosen by the flag, and toString reuses that text.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.util.annotations.Inject;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;

/**
 * Вспомогательный класс для хранения информации о судебном приказе.
 */
public class PerfomanceList implements Serializable
{
	@Inject
	private int ClaimsExec_ID;
	@Inject
	private LocalDate ExecDate;
	@Inject
	private String ExecNumber;
	/**
	 * Chooses which number-and-date pair getSheet and toString show; the other pair is ignored.
	 */
	@Inject
	private boolean IsCourtOrder;
	@Inject
	private LocalDate CourtOrderDate;
	@Inject
	private String CourtOrderNumb;

	/**
	 * Leaves the id at 0, the flag false and all other fields null.
	 */
	public PerfomanceList()
	{
	}

	/**
	 * Sets all six fields directly, keeping both pairs regardless of the flag.
	 */
	public PerfomanceList(int claimsExec_ID, LocalDate execDate, String execNumber, boolean isCourtOrder, LocalDate courtOrderDate, String courtOrderNumb) {
		ClaimsExec_ID = claimsExec_ID;
		ExecDate = execDate;
		ExecNumber = execNumber;
		IsCourtOrder = isCourtOrder;
		CourtOrderDate = courtOrderDate;
		CourtOrderNumb = courtOrderNumb;
	}

	public int getClaimsExec_ID() {
		return ClaimsExec_ID;
	}

	public void setClaimsExec_ID(int claimsExec_ID) {
		ClaimsExec_ID = claimsExec_ID;
	}


	public boolean isCourtOrder() {
		return IsCourtOrder;
	}

	public void setCourtOrder(boolean courtOrder) {
		IsCourtOrder = courtOrder;
	}

	public LocalDate getCourtOrderDate() {
		return CourtOrderDate;
	}

	public void setCourtOrderDate(LocalDate courtOrderDate) {
		CourtOrderDate = courtOrderDate;
	}

	public String getCourtOrderNumb() {
		return CourtOrderNumb;
	}

	public void setCourtOrderNumb(String courtOrderNumb) {
		CourtOrderNumb = courtOrderNumb;
	}

	public LocalDate getExecDate() {
		return ExecDate;
	}

	public void setExecDate(LocalDate execDate) {
		ExecDate = execDate;
	}

	public String getExecNumber() {
		return ExecNumber;
	}

	public void setExecNumber(String execNumber) {
		ExecNumber = execNumber;
	}

	/**
	 * Trims the number, turning null into an empty string, and formats the date with DateTimeUtil.
	 * For example, a court order with number " 2-15/21 " gives "Судебный приказ 2-15/21 от "
	 * followed by the formatted date. Without the flag, only the execution number and date are
	 * shown.
	 */
	public String getSheet()
	{
		if(IsCourtOrder){
			return "Судебный приказ " + StringUtils.trimToEmpty(CourtOrderNumb) + " от " + DateTimeUtil.formatDateRussian(CourtOrderDate);
		} else{
			return StringUtils.trimToEmpty(ExecNumber) + " от " + DateTimeUtil.formatDateRussian(ExecDate);
		}
	}

	/**
	 * Same text as getSheet, so lists and logs show the document label.
	 */
	@Override
	public String toString()
	{
		return (getSheet());
	}
}
