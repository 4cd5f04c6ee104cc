/*
 * Shows a dialog that signs an XML payload and its attached files with a key the user picks.
 * initData parses the XML text and keeps the file map and test flag. The sign button is enabled
 * only while a key is selected, and it runs signAllData on a separate thread. signAllData first
 * puts a XAdES signature into the XML. Then, when there are files or a test flag, it appends to
 * one element a header list per file, holding the file's name, a fixed MIME type and a detached
 * PKCS7 signature, plus an optional TestMessage element. getAdditionData turns the edited document
 * and the emptied map back into an EiszsData.
 */
package com.galsavex.wc.procedure.smev.ui.eiszhs;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sign.IXAdESConfigByPrivateKey;
import com.galsavex.wc.sign.SignKeyPwd;
import com.galsavex.wc.sign.SignKeyView;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.smev3.sender.SoapBySaajWebTransport;
import com.galsavex.wc.smev3.sender.WebTransport;
import com.galsavex.wc.smev3.sender.v12.Smev3Sender12Impl;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.sign.SelectSignKey;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.Base64;
import com.galsavex.wc.util.XmlUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.xml.security.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

import ru.voskhod.crypto.DigitalSignatureFactory;
import ru.voskhod.crypto.DigitalSignatureProcessor;

public class EiszsUI extends ComponentUIDialog<EiszsData> {
    private JLabel dataLabel;
    private SelectSignKey selectSignKey;
    private JCheckBox showOverdueCb;
    private JPasswordField pwdField;
    private AbstractAction signAction;
    private AbstractAction cancelAction;

    /**
     * Same map object as the incoming EiszsData's; signAllData clears it after adding headers, so
     * the caller's map empties too.
     */
    private HashMap<String,byte[]> map;
    /**
     * Parsed payload; signAllData replaces it with the signed document and then edits that
     * document in place.
     */
    private Document content;
    private boolean testMessage = false;

    /**
     * Builds the widgets and actions that initLayout places, then calls the base class; the key
     * listener re-checks whether signing may be enabled on every selection change.
     */
    @Override
    public void initComponents() throws Exception {
        dataLabel = new JLabel();
        selectSignKey = new SelectSignKey();
        showOverdueCb = new JCheckBox("Показать просроченные сертификаты", false);
        pwdField = new JPasswordField();

        selectSignKey.addSelectedListener(new ValueChangeListener2<SignKeyView>() {
            @Override
            public void valueChanged(JComponent source, SignKeyView value) {
                enabledButtons();
            }
        });

        signAction = new SignAction();
        cancelAction = new CancelAction();

        super.initComponents();
    }

    /**
     * Stacks the label, key picker and checkbox on full lines and the password as a label/field
     * pair; a scalable empty panel takes the spare height, and the buttons go below.
     */
    public void initLayout() throws Exception {
        JPanel contentPanel = new JPanel(new TwoColumnLayout());
        contentPanel.add(dataLabel, TwoColumnConstraint.LINE);
        contentPanel.add(selectSignKey, TwoColumnConstraint.LINE);
        contentPanel.add(showOverdueCb, TwoColumnConstraint.LINE);
        contentPanel.add(new JLabel("Пароль"), TwoColumnConstraint.LEFT);
        contentPanel.add(pwdField, TwoColumnConstraint.RIGHT);
        contentPanel.add(new JPanel(), TwoColumnConstraint.SCALABLE);

        ButtonsPanel buttonsPanel = new ButtonsPanel();
        buttonsPanel.addButton(signAction);
        buttonsPanel.addButton(cancelAction);

        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.AFTER_LAST_LINE);
    }

    /**
     * Returns true; the sign and cancel buttons come from this panel's own ButtonsPanel instead.
     */
    public boolean isHideButtons() { return true; }

    /**
     * Sign is enabled exactly when a key is selected; SignAction still checks for a null key in
     * case it fires anyway.
     */
    private void enabledButtons() {
        SignKeyView signKeyView = selectSignKey.getSelectedKey();
        signAction.setEnabled(signKeyView != null);
    }

    /**
     * Content must be non-null XML text; it is encoded as UTF-8 and parsed, and any DOCTYPE
     * declaration makes parsing fail because of the disallow-doctype-decl feature.
     */
    @Override
    public boolean initData(ClientDialogContext ctx, EiszsData additionData, boolean first) throws Exception {

        this.map = additionData.getMap();

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        dbf.setIgnoringElementContentWhitespace(true);
        dbf.setCoalescing(true);
        // Namespace awareness makes getLocalName return the prefix of an xmlns:prefix attribute,
        // which the namespace scan in signAllData depends on; coalescing turns CDATA sections into
        // plain text.
        dbf.setNamespaceAware(true);
        DocumentBuilder documentBuilder = dbf.newDocumentBuilder();

        this.content = documentBuilder.parse(new ByteArrayInputStream(additionData.getContent().getBytes(StandardCharsets.UTF_8)));
        testMessage = additionData.isTestMessage();

        // Sets the sign state from whatever the key picker holds now, before its keys are loaded.
        enabledButtons();
        selectSignKey.initLicenseKeys();

        return super.initData(ctx, additionData, first);
    }

    /**
     * Returns right after the XAdES step when there are no files and no test flag; otherwise each
     * file's header and an optional TestMessage are appended, and the map is cleared.
     */
    protected void signAllData(SignKeyPwd signKeyPwd) throws Exception {
        WebTransport transport = new SoapBySaajWebTransport();
        new Smev3Sender12Impl(transport, null, signKeyPwd, true);

        // Built from the same key and password that are used again below for each file's PKCS7
        // signature.
        IXAdESConfigByPrivateKey XAdESConfig = new IXAdESConfigByPrivateKey(signKeyPwd);

        // The XAdES signature goes into the element matched by the XPath, using enveloped and
        // exclusive-c14n transforms. The signed document replaces content. With an empty map and no
        // test message, this is the only change made.
        content = Smev3Sender12Impl.signDocument2(content, null, "//*[local-name()='PersonalSignature']", XAdESConfig,
                new String[]{
                        "http://www.w3.org/2000/09/xmldsig#enveloped-signature",
                        "http://www.w3.org/2001/10/xml-exc-c14n#"
                });

        if (map.isEmpty() && !testMessage) {
            dm.ok(-1);
            return;
        }

        // Получим блок, к которому будем добавлять блок вложений
        Node node = content.getDocumentElement().getLastChild().getLastChild().getFirstChild();
        // Namespace declarations are read from the parent of node, the element two last-child
        // steps below the root.
        NamedNodeMap attributes = content.getDocumentElement().getLastChild().getLastChild().getAttributes();
        String typesNamespaceURI = null;
        String typesPrefix = null;
        String basicNamespaceURI = null;
        String basicPrefix = null;

        // A value containing types/basic/ sets the basic namespace, and the attribute's local name
        // gives the prefix (xmlns:b gives b); any other value containing /types/ sets the types
        // namespace; later matches overwrite earlier ones.
        for (int i = 0; i < attributes.getLength(); i++) {
            Node item = attributes.item(i);
            if(item.getNodeValue().contains("types/basic/")){
                basicNamespaceURI = item.getNodeValue();
                basicPrefix = item.getLocalName();
            }else if(item.getNodeValue().contains("/types/")){
                typesNamespaceURI = item.getNodeValue();
                typesPrefix = item.getLocalName();
            }
        }

        System.out.println(node);

        // With no matching declaration, each namespace falls back to that of node itself, so new
        // elements share its namespace and prefix.
        if(StringUtils.isBlank(basicNamespaceURI)) {
            basicNamespaceURI = node.getNamespaceURI();
            basicPrefix = node.getPrefix();
        }
        if(StringUtils.isBlank(typesNamespaceURI)) {
            typesNamespaceURI = node.getNamespaceURI();
            typesPrefix = node.getPrefix();
        }

        // Each file gets its own AttachmentHeaderList holding a single AttachmentHeader, appended
        // to node in the map's iteration order, which HashMap does not fix.
        for (Map.Entry<String, byte[]> entry : map.entrySet()) {
            String fileName = entry.getKey();
            byte[] bytes = entry.getValue();


            // 1. Подпись для SignaturePKCS7
            // Получим сертификат пользователя и его приватный ключ
            X509Certificate userCertificate = Signer.getCertByAliasFromKeyStore(signKeyPwd.getSignKey());
            PrivateKey privateKey = Signer.getPrivateKey(signKeyPwd);

            // Делаем подпись

            // Инициализация фабрики
            DigitalSignatureFactory.init();
            DigitalSignatureProcessor dsp = DigitalSignatureFactory.getDigitalSignatureProcessor();

            // Отсоединенная PKCS7 подпись
            byte[] result = dsp.signPKCS7Detached(new ByteArrayInputStream(bytes), privateKey, userCertificate);

            // Перобразуем подпись в строку
            String encoded = Base64.encodeBytes(result);

            // The list is attached to node before its header is filled; the header's children are
            // appended in the order contentId, MimeType, SignaturePKCS7.
            Element attachmentHeaderList = content.createElementNS(basicNamespaceURI, basicPrefix + ":AttachmentHeaderList");
            node.appendChild(attachmentHeaderList);

            Element attachmentHeader = content.createElementNS(basicNamespaceURI, basicPrefix + ":AttachmentHeader");
            attachmentHeaderList.appendChild(attachmentHeader);

            Element contentId = content.createElementNS(basicNamespaceURI, basicPrefix + ":contentId");
            // The map key is written unchanged as the contentId text.
            contentId.appendChild(content.createTextNode(fileName));

            Element mimeType = content.createElementNS(basicNamespaceURI, basicPrefix + ":" + "MimeType");
            // MimeType is always application/pdf, whatever the file bytes are.
            mimeType.appendChild(content.createTextNode("application/pdf"));

            Element signaturePKCS7 = content.createElementNS(basicNamespaceURI, basicPrefix + ":" + "SignaturePKCS7");

            Text signNode;
            // A signature text longer than 76 characters is framed by a leading and a trailing
            // newline unless XML Security is set to ignore line breaks; a 2000-character value
            // becomes newline, 2000 characters, newline, while a 76-character one stays bare.
            if (encoded.length() > 76 && !XMLUtils.ignoreLineBreaks()) {
                signNode = content.createTextNode('\n' + encoded + '\n');
            } else {
                signNode = content.createTextNode(encoded);
            }
            signaturePKCS7.appendChild(signNode);

            attachmentHeader.appendChild(contentId);
            attachmentHeader.appendChild(mimeType);
            attachmentHeader.appendChild(signaturePKCS7);

        }
        // TestMessage is appended once, after all header lists.
        if(testMessage) {
            //если тестовое сообщение
            Element tm = content.createElementNS(typesNamespaceURI, typesPrefix + ":TestMessage");
            // Uses the types namespace and prefix from the scan, not the basic ones used for the
            // headers.
            node.appendChild(tm);
        }
        // Clearing the shared map means getAdditionData returns no files, and a repeat call of
        // signAllData on this state would skip the header loop.
        map.clear();
        dm.ok(-1);
    }

    @Override
    public EiszsData getAdditionData() throws Exception {
        // Serialises the current document, which is the signed one once signAllData has run, and
        // passes the same map object and flag.
        return new EiszsData(XmlUtil.getString(content), map, testMessage);
    }

    /**
     * Reads the selected key on the event thread, then signs on a new thread so the Swing event
     * thread is not blocked; any Throwable is shown through the context's error reporter and is
     * not propagated.
     */
    private class SignAction extends AbstractAction {
        public SignAction() {
            super("Подписать");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final SignKeyView signKeyView = selectSignKey.getSelectedKey();

            // Activation with no key selected does nothing.
            if (signKeyView == null) {
                return;
            }

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The password is read from the field inside the worker thread, at the
                        // moment signing starts.
                        signAllData(SignKeyPwd.newSignKeyPwd(signKeyView.getSignKey(), pwdField.getPassword()));
                    }catch (Throwable ex) {
                        wctx.getErrors().showError(ex);
                    }
                }
            });
            thread.start();
        }
    }

    private class CancelAction extends AbstractAction {
        public CancelAction() {
            super("Отмена");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            dm.cancel();
        }
    }
}
