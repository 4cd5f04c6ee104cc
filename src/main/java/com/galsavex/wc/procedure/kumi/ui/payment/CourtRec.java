/*
 * Holds one court or enforcement record made of ids, several numbers and dates, and a court-order
 * flag. getPerfomanceList repackages the execution and court-order fields into a PerfomanceList.
 * The static getNumbers joins the FindNumber values of a whole list into one display string.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.annotations.Inject;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.threeten.bp.LocalDate;

public class CourtRec implements Serializable {

    /**
     * Unlike ClaimsExec_ID, this id is not passed on by getPerfomanceList; it is read only by its
     * accessors and toString.
     */
    @Inject private Integer Renta_ID;
    @Inject private Integer ClaimsExec_ID;
    @Inject private String ResNumber;
    @Inject private String ExecNumber;
    @Inject private String FindNumber;
    @Inject private LocalDate ExecDate;
    @Inject private Boolean  IsCourtOrder;
    @Inject private String CourtOrderNumb;
    @Inject private LocalDate CourtOrderDate;


    public Integer getRenta_ID() {
        return Renta_ID;
    }

    public void setRenta_ID(Integer renta_ID) {
        Renta_ID = renta_ID;
    }

    public Integer getClaimsExec_ID() {
        return ClaimsExec_ID;
    }

    public void setClaimsExec_ID(Integer claimsExec_ID) {
        ClaimsExec_ID = claimsExec_ID;
    }

    public String getResNumber() {
        return ResNumber;
    }

    public void setResNumber(String resNumber) {
        ResNumber = resNumber;
    }

    public String getExecNumber() {
        return ExecNumber;
    }

    public void setExecNumber(String execNumber) {
        ExecNumber = execNumber;
    }

    public String getFindNumber() {
        return FindNumber;
    }

    public void setFindNumber(String findNumber) {
        FindNumber = findNumber;
    }

    public LocalDate getExecDate() {
        return ExecDate;
    }

    public void setExecDate(LocalDate execDate) {
        ExecDate = execDate;
    }

    /**
     * Returns the boxed IsCourtOrder value, so a caller that tests it as a boolean must handle
     * null.
     */
    public Boolean getCourtOrder() {
        return IsCourtOrder;
    }

    public void setCourtOrder(Boolean courtOrder) {
        IsCourtOrder = courtOrder;
    }

    public String getCourtOrderNumb() {
        return CourtOrderNumb;
    }

    public void setCourtOrderNumb(String courtOrderNumb) {
        CourtOrderNumb = courtOrderNumb;
    }

    public LocalDate getCourtOrderDate() {
        return CourtOrderDate;
    }

    public void setCourtOrderDate(LocalDate courtOrderDate) {
        CourtOrderDate = courtOrderDate;
    }

    /**
     * Builds a new PerfomanceList on each call from six fields in this order: ClaimsExec_ID,
     * ExecDate, ExecNumber, IsCourtOrder, CourtOrderDate, CourtOrderNumb. Renta_ID, ResNumber and
     * FindNumber are left out.
     */
    public PerfomanceList getPerfomanceList(){
        return new PerfomanceList(ClaimsExec_ID, ExecDate, ExecNumber, IsCourtOrder, CourtOrderDate, CourtOrderNumb);
    }

    @Override
    public String toString() {
        // Prints only Renta_ID, ClaimsExec_ID and FindNumber, so records that differ only in other
        // fields print the same.
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("Renta_ID", Renta_ID)
                .append("ClaimsExec_ID", ClaimsExec_ID)
                .append("FindNumber", FindNumber)
                .toString();
    }

    /**
     * Joins the non-blank FindNumber values in list order with ", " between them. For FindNumbers
     * "12", null, " ", "34" the result is "12, 34", and a list whose numbers are all blank yields
     * an empty string.
     */
    public static String getNumbers(List<CourtRec> courtRecList){
        if (CollectionUtil.isEmpty(courtRecList)){
            return "";
        }

        String comma = "";
        StringBuilder sb = new StringBuilder();
        for(CourtRec courtRec : courtRecList){
            String findNumber = courtRec.getFindNumber();
            if (StringUtils.isBlank(findNumber)){
                continue;
            }

            // The separator starts empty and becomes ", " only after the first value is written,
            // so there is never a leading or trailing comma.
            sb.append(comma);
            sb.append(findNumber);
            comma = ", ";
        }

        return sb.toString();
    }
}
