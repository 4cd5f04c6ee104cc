/*
 * Holds all data gathered by the request wizard in per-section objects (user, login, legal-person,
 * organ-governance, cadnums, signer) plus the current and start page, and mostly forwards calls to
 * them. updateDataBySignerPage prefills the user and legal-person sections from the subject of the
 * certificate whose alias the signer section holds. saveProperties writes the user, legal-person
 * and organ-governance sections as one XML document under a REQUEST element. loadProperties
 * streams such a document back, converts each tag's text to the type its param expects, and saves
 * the result into the matching section. Subclasses swap in richer cadnums data or supply a region
 * and number for linked applications.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz;

import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.CadnumsData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.LegalPersonData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.LegalPersonParam;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.LoginData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.OrganGovernanceData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.OrganGovernanceParam;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.SignerPwdData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.UserData;
import com.galsavex.wc.procedure.portalki.ui.requestwiz.pages.UserParam;
import com.galsavex.wc.sign.SignKey;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.ParamValues;
import com.galsavex.wc.util.ParamValuesHashMap;
import com.galsavex.wc.util.StringUtil;
import com.galsavex.wc.util.XmlUtil;
import com.galsavex.wc.util.xml.XMLEventReaderCloseable;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * Параметры подачи запроса
 */
public class RequestParams implements Serializable {


    private static final long serialVersionUID = -9021868302802706985L;
    public static final int MIN_LEFT_WIDTH = 100;

    /**
     * Root element of the saved form XML; loadProperties only parses content found inside elements
     * with this name.
     */
    public static final String REQUEST = "REQUEST";

    /**
     * Attribute on REQUEST that carries the signer alias; saveProperties writes it but
     * loadProperties does not read it back.
     */
    public static final String CERTIFICATE = "certificate";

    /**
     * Section element names; parseRequest dispatches on these three and ignores any other child of
     * REQUEST.
     */
    public static final String USER = "USER";

    public static final String LEGAL_PERSON = "LEGAL-PERSON";

    public static final String ORGAN_GOVERNANCE = "ORGAN-GOVERNANCE";

    private SessionInstanceInterface si;

    /**
     * Page the wizard is on; assign copies it, but it is not written to XML.
     */
    private RequestPage curPage;

    /**
     * Not final: the second constructor stores the caller's object itself, so changes made through
     * either reference are seen by both.
     */
    private UserData userData;

    private LoginData loginData = new LoginData();
    private OrganGovernanceData organGovernanceData = new OrganGovernanceData();
    private LegalPersonData legalPersonData = new LegalPersonData();
    /**
     * Protected and non-final so that subclass constructors can replace it, as RequestParamsEGRP
     * does.
     */
    protected CadnumsData cadnumsData;
    private SignerPwdData signerPwdData = new SignerPwdData();

    /**
     * Page the wizard opens on; defaults to the login page.
     */
    private RequestPage startRequestPage = RequestPage.LOGIN_PAGE;

    private boolean autoImport = false;

    public RequestParams() {
        userData = new UserData();
        cadnumsData = new CadnumsData();
    }

    /**
     * The given UserData is used without copying, while the cadnums data is always a fresh base
     * instance that a subclass constructor may overwrite.
     */
    public RequestParams(UserData userData) {
        this.userData = userData;
        cadnumsData = new CadnumsData();
    }

    public SessionInstanceInterface getSi() {
        return si;
    }

    public void setSi(SessionInstanceInterface si) {
        this.si = si;
    }

    public String getLogin() {
        return loginData.getLogin();
    }

    /**
     * Builds a new String from the login data's password on each call.
     */
    public String getPassword() {
        return new String(loginData.getPassword());
    }

    public RequestPage getStartRequestPage() {
        return startRequestPage;
    }

    public void setStartRequestPage(RequestPage startRequestPage) {
        this.startRequestPage = startRequestPage;
    }

    /**
     * The XML and signature lists live in the signer section, and these accessors forward to it.
     */
    public List<String> getXmlList() {
        return signerPwdData.getXmlList();
    }

    public void setXmlList(List<String> xmlList) {
        signerPwdData.setXmlList(xmlList);
    }

    public List<byte[]> getSignDataList() {
        return signerPwdData.getSignDataList();
    }

    public void setSignDataList(List<byte[]> signDataList) {
        signerPwdData.setSignDataList(signDataList);
    }

    public UserData getUserData() {
        return userData;
    }

    public LoginData getLoginData() {
        return loginData;
    }

    public OrganGovernanceData getOrganGovernanceData() {
        return organGovernanceData;
    }

    public LegalPersonData getLegalPersonData() {
        return legalPersonData;
    }

    public RequestPage getCurPage() {
        return curPage;
    }

    public SignerPwdData getSignerPwdData() {
        return signerPwdData;
    }

    public CadnumsData getCadnumsData() {
        return cadnumsData;
    }

    public void setCurPage(RequestPage curPage) {
        this.curPage = curPage;
    }

    public void setCadnumList(List<String> cadnumList) {
        cadnumsData.setCadnumList(cadnumList);
    }

    public List<String> getCadnumList() {
        return cadnumsData.getCadnumList();
    }

    public boolean isAutoImport() {
        return autoImport;
    }

    public void setAutoImport(boolean autoImport) {
        this.autoImport = autoImport;
    }

    /**
     * Each save method hands one page's values to its section, which does the actual storing.
     */
    public void saveLegalPerson(ParamValues<LegalPersonParam> pdc) {
        legalPersonData.save(pdc);
    }

    public void saveOrganGovernance(ParamValues<OrganGovernanceParam> pdc) {
        organGovernanceData.save(pdc);
    }

    public void saveUserPage(Fio fio, Document doc, String snils, String email, RequestUserType userType, DeclarantKindType category) {
        userData.save(fio, doc, snils, email, userType, category);
    }

    /**
     * Скопировать другой наборр данных
     *
     * @param requestParams
     */
    public void assign(RequestParams requestParams) {
        // Page values are copied directly, and each data section copies the other's content
        // through its own assign, so the existing section objects stay in place. The login data,
        // session and auto-import flag are left unchanged.
        this.curPage = requestParams.curPage;
        this.userData.assign(requestParams.userData);
        this.organGovernanceData.assign(requestParams.organGovernanceData);
        this.legalPersonData.assign(requestParams.legalPersonData);
        this.cadnumsData.assign(requestParams.cadnumsData);
        this.signerPwdData.assign(requestParams.signerPwdData);
        this.startRequestPage = requestParams.startRequestPage;
    }

    /**
     * Заполнить данные пользователя по введенному сертификату и паролю
     *
     * @throws Exception
     */
    public void updateDataBySignerPage() throws Exception {
        // Nothing is filled unless a signer alias exists and a certificate can be loaded for it;
        // each early return leaves every section untouched.
        if (signerPwdData == null)
            return;
        String alias = signerPwdData.getSignedAlias();
        if (alias == null)
            return;
        // The certificate is fetched through a default SignKey built from the alias, and its
        // subject is read as a map from attribute name to value.
        X509Certificate cert = Signer.getCertFromSignKey(SignKey.newDefault(alias));
        if (cert == null)
            return;
        Map<String, String> certData = Signer.getCertSubjectData(cert);

        // Данные для таба Пользователь
        String surname = certData.get("SURNAME");
        String givenname = certData.get("GIVENNAME");
        // The given name is split at spaces: the text before the first space and the text after
        // the last space go into the Fio. For example, "A B C" gives "A" and "C" and drops "B".
        // With no space, the whole value becomes the first part and the second part is empty. A
        // null given name yields null for both.
        Fio fio = new Fio(surname, StringUtils.substringBefore(givenname, " "), StringUtils.substringAfterLast(givenname, " "));
        // A value missing from the subject is passed on as null in place of whatever the section
        // held before.
        userData.setFio(fio); // фио
        String email = certData.get("EMAILADDRESS");
        userData.setEmail(email); // email
        // Each identifier is looked up first by its OID key and, only if that is absent, by a
        // plain named key; the same pattern is used for OGRN and INN below.
        String snils = certData.get("OID.1.2.643.100.3");
        if (snils == null)
            snils = certData.get("SNILS");
        userData.setSnils(snils); // снилс

        // Данные для таба Юр лицо
        String organization = certData.get("O");
        legalPersonData.setName(organization); // название
        String ogrn = certData.get("OID.1.2.643.100.1");
        if (ogrn == null)
            ogrn = certData.get("OGRN");
        legalPersonData.setOgrn(ogrn); // ОГРН
        String inn = certData.get("OID.1.2.643.3.131.1.1");
        if (inn == null)
            inn = certData.get("INN");
        legalPersonData.setInn(inn); // ИНН
    }

    /**
     * Вернуть регион по другим заявкам
     *
     * @return регион по другим заявкам
     */
    public String getAppDocsRegion() {
        // The base request has no linked application, so this and getAppDocsNumber return null;
        // subclasses that have one override them.
        return null;
    }

    /**
     * Вернуть номер заявки по другим заявкам
     *
     * @return номер по другим заявкам
     */
    public String getAppDocsNumber() {
        return null;
    }

    /*
     * Сохранить данные формы
     */
    public void saveProperties(OutputStream os) throws Exception {

        // Declared outside the try so that the finally block can reach it.
        XMLStreamWriter writer = null;

        // The OutputStreamWriter fixes the encoding to UTF-8; closing it at the end of this block
        // also closes the caller's stream os.
        try (OutputStreamWriter wr = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {

            writer = XmlUtil.newWriter(wr);
            writer.writeStartDocument();

            // Output layout: REQUEST with the certificate alias, if one was chosen, as an attribute,
            // then the USER, LEGAL-PERSON and ORGAN-GOVERNANCE sections in that order. Cadnums and
            // signing data are not written.
            writer.writeStartElement(REQUEST);

            // The attribute has to be written right after the start element, before any child
            // element is opened.
            String alias = signerPwdData.getSignedAlias();
            if (alias != null)
                writer.writeAttribute(CERTIFICATE, alias);

            // Each section fills a fresh ParamValuesHashMap keyed by its param enum through load,
            // and the resulting map is written under the section's element. The legal-person and
            // organ-governance blocks below follow the same pattern.
            ParamValuesHashMap<UserParam> userValues = new ParamValuesHashMap<>();
            userData.load(userValues);
            Map<UserParam, Object> userMap = userValues.getValues();
            XmlUtil.writeTagsValue(writer, USER, userMap);

            ParamValuesHashMap<LegalPersonParam> legalPersonValues = new ParamValuesHashMap<LegalPersonParam>();
            legalPersonData.load(legalPersonValues);
            Map<LegalPersonParam, Object> legalPersonMap = legalPersonValues.getValues();
            XmlUtil.writeTagsValue(writer, LEGAL_PERSON, legalPersonMap);

            ParamValuesHashMap<OrganGovernanceParam> organGovData = new ParamValuesHashMap<OrganGovernanceParam>();
            organGovernanceData.load(organGovData);
            Map<OrganGovernanceParam, Object> organGovMap = organGovData.getValues();
            XmlUtil.writeTagsValue(writer, ORGAN_GOVERNANCE, organGovMap);

            writer.writeEndElement();

            writer.writeEndDocument();
            // Pushes buffered XML into wr here, because try-with-resources closes wr before the
            // finally block runs.
            writer.flush();

        } finally {
            FileUtil.closeQuietly(writer);
        }
    }

    /*
     * Загрузить данные формы
     */
    public void loadProperties(InputStream is) throws Exception {
        // чтобы не загружать все дерево в память, будем использовать потоковый парсер
        XMLEventReaderCloseable closeable = XmlUtil.newReader(is);
        try {

            while (closeable.hasNext()) {
                XMLEvent event = closeable.nextEvent();

                // Each REQUEST start element met outside another REQUEST is handed to
                // parseRequest, which consumes events up to its end tag; everything else is
                // skipped.
                if (XmlUtil.isStartElement(event, REQUEST)) {

                    parseRequest(closeable, event);
                }
            }
        } finally {
            FileUtil.closeQuietly((XMLEventReader) closeable);
        }
    }

    private void parseRequest(XMLEventReader reader, XMLEvent startEvent) throws XMLStreamException {

        // Reads events until the end tag matching startEvent; a stream that ends first simply
        // stops the loop.
        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();

            if (XmlUtil.isEndElement(event, startEvent)) {
                break;
            }

            // A section that appears more than once is parsed and saved again each time it occurs.
            if (XmlUtil.isStartElement(event, USER))
                parseUser(reader, event);
            else if (XmlUtil.isStartElement(event, LEGAL_PERSON))
                parseLegalPerson(reader, event);
            else if (XmlUtil.isStartElement(event, ORGAN_GOVERNANCE))
                parseOrganGovernance(reader, event);
        }
    }

    private void parseUser(XMLEventReader reader, XMLEvent startEvent) throws XMLStreamException {
        // Tag names are the upper-cased forms of every UserParam constant, and readTagValues
        // gathers the text of those tags inside USER into a map keyed by tag name.
        String[] tags = getStrings(UserParam.values());
        Map<String, String> values = XmlUtil.readTagValues(null, reader, startEvent, tags);
        EnumMap<UserParam, Object> res = new EnumMap<>(UserParam.class);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // The tag name is mapped back to its UserParam constant by name.
            UserParam param = StringUtil.enumValueOf(UserParam.class, entry.getKey());
            String val = entry.getValue();
            Object value;

            // Text is converted to the type the user section expects: declarant kind and document
            // type by code, user type by constant name, and document date through
            // XmlUtil.parseDate. Every other param keeps the raw string.
            switch (param) {
                case DECLARANT_KIND:
                    value = StringUtil.getValueByCodeType(DeclarantKindType.class, val);
                    break;
                case DOC_TYPE:
                    value = StringUtil.getValueByCodeType(PassportDocType.class, val);
                    break;
                case USER_TYPE:
                    value = StringUtil.enumValueOf(RequestUserType.class, val);
                    break;
                case DOC_DATE:
                    value = XmlUtil.parseDate(val);
                    break;
                default:
                    value = val;
                    break;
            }

            res.put(param, value);
        }
        // All converted values are saved in one call, through a ParamValuesHashMap that wraps the
        // EnumMap.
        userData.save(new ParamValuesHashMap<>(res));
    }

    private void parseLegalPerson(XMLEventReader reader, XMLEvent startEvent) throws XMLStreamException {
        String[] tags = getStrings(LegalPersonParam.values());
        Map<String, String> values = XmlUtil.readTagValues(null, reader, startEvent, tags);
        EnumMap<LegalPersonParam, Object> res = new EnumMap<>(LegalPersonParam.class);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            LegalPersonParam param = StringUtil.enumValueOf(LegalPersonParam.class, entry.getKey());
            String val = entry.getValue();
            Object value;

            // Both dates go through XmlUtil.parseDate, organ form and registration document type
            // are looked up by code, and all other params stay strings.
            switch (param) {
                case REG_DOC_DATE:
                case REG_DATE:
                    value = XmlUtil.parseDate(val);
                    break;
                case ORGAN_FORM:
                    value = StringUtil.getValueByCodeType(OrganForm.class, val);
                    break;
                case REG_DOC_TYPE:
                    value = StringUtil.getValueByCodeType(RegistrationDocType.class, val);
                    break;
                default:
                    value = val;
                    break;
            }

            res.put(param, value);
        }
        legalPersonData.save(new ParamValuesHashMap<>(res));
    }

    private void parseOrganGovernance(XMLEventReader reader, XMLEvent startEvent) throws XMLStreamException {
        String[] tags = getStrings(OrganGovernanceParam.values());
        Map<String, String> values = XmlUtil.readTagValues(null, reader, startEvent, tags);
        EnumMap<OrganGovernanceParam, Object> res = new EnumMap<>(OrganGovernanceParam.class);
        for (Map.Entry<String, String> entry : values.entrySet()) {
            OrganGovernanceParam param = StringUtil.enumValueOf(OrganGovernanceParam.class, entry.getKey());
            String val = entry.getValue();
            Object value;

            // Type and agent type are looked up by code; every other param stays a string.
            switch (param) {
                case TYPE:
                    value = StringUtil.getValueByCodeType(GovernanceCode.class, val);
                    break;
                case AGENT_TYPE:
                    value = StringUtil.getValueByCodeType(AgentKindType.class, val);
                    break;
                default:
                    value = val;
                    break;
            }

            res.put(param, value);
        }
        organGovernanceData.save(new ParamValuesHashMap<>(res));
    }

    /**
     * Uses String.valueOf, so a constant with an overridden toString contributes that text,
     * upper-cased. The array keeps the enum's declaration order.
     */
    private String[] getStrings(Enum[] values) {
        List<String> tagList = new ArrayList<>(values.length);
        for (Enum value : values)
            tagList.add(String.valueOf(value).toUpperCase());

        return CollectionUtil.toArray(tagList, String.class);
    }

    @Override
    public String toString() {
        // Lists only the four data sections; the page, login and signer data are left out.
        return "RequestParams{" +
                "userPageData=" + userData +
                ", organGovernancePageData=" + organGovernanceData +
                ", legalPersonPageData=" + legalPersonData +
                ", cadnumsPageData=" + cadnumsData +
                '}';
    }
}
