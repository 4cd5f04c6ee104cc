/*
 * Maps each procedure parameter to the text field name it is looked up by, and resolves a field
 * name back to its constant. Constants declared without a name keep a null field, so the reverse
 * lookup never returns them.
 */
package com.galsavex.wc.procedure.spr.ui;

public enum Param {
    DOC_NUM("DocNum"),
    DATE_TRANS("DateTrans"),
    IS_WRITE_OFF("IsWriteOff"),
    IS_CHECK_CODE("IsChecKCode"),
    DOC_FORM_ID("DocForm_ID"),
    DOC_IN_DOC_NUM("DocIn_ID"),
    DOC_IN_DATE_TRANS("DocIn_DateTrans"),
    CONTENT("Content"),
    EMP_DEPART_ID("EmpDepart_ID"),
    VKONTR_NAME("VKontrName"),
    TYPE_CONT_ID("TypeCont_ID"),
    APPEND_FILES,
    LINK_1("Link1"),
    LINK_2("Link2"),
    LINK_3("Link3"),
    LINK_4("Link4"),
    LINK_5("Link5"),
    LINK_6("Link6"),
    LINK_7("Link7"),
    LINK_8("Link8"),
    LINK_9("Link9"),
    COUNT_COPY("CountCopy"),
    BUSINESS("Business"),
    IS_STORE("IsStore"),
    IS_PRINT("IsPrint"),
    IS_BUF("IsBuf"),
    NOTES("Notes"),
    NEXT,
    CLEAR,
    DELETE_FILES;
    private String field;
    
    private Param(String field) { this.field = field; }
    
    /**
     * Leaves field null, so getField returns null for APPEND_FILES, NEXT, CLEAR and DELETE_FILES.
     */
    private Param() { }
    
    public String getField() { return field; }

    /**
     * Matching ignores case, so "ischeckcode" resolves to IS_CHECK_CODE; an unmatched name raises
     * IllegalArgumentException carrying that name.
     */
    public static Param getParamByField(String field) {
        for (Param param: Param.values())
            if (field.equalsIgnoreCase(param.getField()))
                return param;
        throw new IllegalArgumentException(field);
    }

    /**
     * Holds the nine link constants in numeric order, so index 0 is LINK_1 and index 8 is LINK_9.
     */
    public static final Param[] LINK_PARAMS = 
        { LINK_1, LINK_2, LINK_3, LINK_4, LINK_5, LINK_6, LINK_7, LINK_8, LINK_9 };
}
