/*
 * Holds applicant data for the request wizard: full name, identity document, SNILS, email, user
 * type and declarant kind. save reads every field from a parameter container, building new Fio and
 * Document objects, and load writes them back, clearing name or document fields when that object
 * is null. Defaults fill gaps: doc starts as a D008001001000 document with empty series and number
 * dated today, and getUserType reports LEGAL_ENTITY when none is stored. UserPage calls isEmpty to
 * decide whether to prefill from the signer.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.DeclarantKindType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.Document;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.Fio;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.PassportDocType;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.RequestUserType;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.swing.wizard.AbstractWizardDataPage;

import org.jetbrains.annotations.Nullable;
import org.threeten.bp.LocalDate;

public class UserData extends AbstractWizardDataPage<UserParam> {
    private static final long serialVersionUID = -5975958091991424568L;

    private Fio fio;
    private Document doc = new Document(PassportDocType.D008001001000.getCode(), "", "", LocalDate.now());
    private String snils;
    private String email;
    private RequestUserType userType;
    private DeclarantKindType declarantKind;

    public UserData() {
        super(UserParam.class);
    }

    /**
     * declarantKind stays null with this constructor.
     */
    public UserData(Fio fio, Document doc, String snils, String email, RequestUserType userType) {
        this();
        this.fio = fio;
        this.doc = doc;
        this.snils = snils;
        this.email = email;
        this.userType = userType;
    }

    /**
     * Checks only the name: data with a document or SNILS but no name still counts as empty.
     */
    public boolean isEmpty() {
        Fio fio = getFio();
        return fio == null || fio.isEmpty();
    }

    public Fio getFio() {
        return fio;
    }

    public void setFio(Fio fio) {
        this.fio = fio;
    }

    /**
     * A null doc gives the default type; otherwise the type is looked up by code, and the
     * annotation allows null for a code with no match.
     */
    @Nullable
    public PassportDocType getDocType() {
        if (doc == null) {
            return PassportDocType.D008001001000;
        } else {
            return PassportDocType.getValueByCode(doc.getDocCode());
        }
    }

    public Document getDoc() {
        return doc;
    }

    public String getSnilsUnmodified() {
        return snils;
    }

    public String getSnils() {
        return snils;
    }

    public void setSnils(String snils) {
        this.snils = snils;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * A stored null is reported as LEGAL_ENTITY; load also uses this getter, so the combo box
     * never receives null.
     */
    public RequestUserType getUserType() {
        if (userType == null) {
            return RequestUserType.LEGAL_ENTITY;
        } else {
            return userType;
        }
    }

    public DeclarantKindType getDeclarantKind() {
        return declarantKind;
    }

    /**
     * Always builds a Fio, even when all three fields are null, so after save isEmpty depends on
     * Fio.isEmpty.
     */
    private Fio getFio(ParamValues<UserParam> pdc) {
        return new Fio((String) pdc.getValue(UserParam.SURNAME), (String) pdc.getValue(UserParam.NAME), (String) pdc.getValue(UserParam.PATRONYMIC));
    }

    /**
     * With no type selected the document code is null.
     */
    private Document getDocument(ParamValues<UserParam> pdc) {
        PassportDocType docType = (PassportDocType) pdc.getValue(UserParam.DOC_TYPE);
        String code = null;
        if (docType != null) {
            code = docType.getCode();
        }

        return new Document(code, (String) pdc.getValue(UserParam.DOC_SERIES), (String) pdc.getValue(UserParam.DOC_NUMBER), (String) pdc.getValue(UserParam.DOC_ISSUE_ORGAN), (LocalDate) pdc.getValue(UserParam.DOC_DATE));
    }

    /**
     * The casts rely on each parameter holding the type its control produces.
     */
    public void save(ParamValues<UserParam> pdc) {
        save(
                getFio(pdc),
                getDocument(pdc),
                (String) pdc.getValue(UserParam.SNILS),
                (String) pdc.getValue(UserParam.EMAIL),
                (RequestUserType) pdc.getValue(UserParam.USER_TYPE),
                (DeclarantKindType) pdc.getValue(UserParam.DECLARANT_KIND)
        );
    }

    /**
     * Stores the objects as given; a null userType stays null in the field and only the getter
     * maps it to LEGAL_ENTITY.
     */
    public void save(Fio fio, Document doc, @Nullable String snils, @Nullable String email, @Nullable RequestUserType userType
            , @Nullable DeclarantKindType category) {
        this.fio = fio;
        this.doc = doc;
        this.declarantKind = category;
        if (doc != null) {
            doc.setDocCode(doc.getDocCode());
        }
        this.snils = snils;
        this.email = email;
        this.userType = userType;
        // Fired after every field is assigned, so listeners see the whole new state.
        fireSave();
    }

    @Override
    public void load(ParamValues<UserParam> pdc) {
        if (fio != null) {
            pdc.setValue(UserParam.SURNAME, fio.getSurname());
            pdc.setValue(UserParam.NAME, fio.getName());
            pdc.setValue(UserParam.PATRONYMIC, fio.getPatronymic());
        } else {
            // Clearing keeps name values from an earlier load from staying in the fields.
            pdc.clearValues(UserParam.SURNAME, UserParam.NAME, UserParam.PATRONYMIC);
        }
        if (doc != null) {
            pdc.setValue(UserParam.DOC_TYPE, PassportDocType.getValueByCode(doc.getDocCode()));
            pdc.setValue(UserParam.DOC_SERIES, doc.getDocSeries());
            pdc.setValue(UserParam.DOC_NUMBER, doc.getDocNumber());
            pdc.setValue(UserParam.DOC_ISSUE_ORGAN, doc.getDocIssueOrgan());
            pdc.setValue(UserParam.DOC_DATE, doc.getDocDate());
        } else {
            pdc.clearValues(UserParam.DOC_SERIES, UserParam.DOC_NUMBER, UserParam.DOC_ISSUE_ORGAN, UserParam.DOC_DATE);
        }
        pdc.setValue(UserParam.SNILS, this.snils);
        pdc.setValue(UserParam.EMAIL, this.email);
        // The getter, not the field, is used so the combo box gets LEGAL_ENTITY instead of null.
        pdc.setValue(UserParam.USER_TYPE, getUserType());
        pdc.setValue(UserParam.DECLARANT_KIND, getDeclarantKind());
        fireLoad();
    }

    @Override
    public String toString() {
        return "UserPageData{" +
                "fio=" + fio +
                ", doc=" + doc +
                ", snils='" + snils + '\'' +
                ", email='" + email + '\'' +
                ", userType=" + userType +
                '}';
    }
}
