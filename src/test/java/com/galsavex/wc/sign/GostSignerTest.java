package com.galsavex.wc.sign;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A GOST R 34.10-2012 key of the machine's key store signs CMS and XML.
 */
class GostSignerTest {
    private static final char[] PWD = "secret".toCharArray();
    private static final String GOST = "GOST3411-2012-256withECGOST3410-2012-256";
    private static File store;

    @BeforeAll
    static void keyStore() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator g = KeyPairGenerator.getInstance("ECGOST3410-2012", bc);
        g.initialize(new ECGenParameterSpec("Tc26-Gost-3410-12-256-paramSetA"));
        KeyPair kp = g.generateKeyPair();
        X500Name n = new X500Name("CN=Petrov P.P.");
        X509CertificateHolder h = new JcaX509v3CertificateBuilder(n, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), n, kp.getPublic())
                .build(new JcaContentSignerBuilder(GOST).setProvider(bc).build(kp.getPrivate()));
        X509Certificate cert = new JcaX509CertificateConverter().setProvider(bc).getCertificate(h);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, new char[0]);
        ks.setKeyEntry("petrov", kp.getPrivate(), PWD, new Certificate[]{cert});
        store = Files.createTempFile("gost", ".p12").toFile();
        try (FileOutputStream out = new FileOutputStream(store)) {
            ks.store(out, new char[0]);
        }
        System.setProperty(Signer.KEYSTORE_PROPERTY, store.getPath());
    }

    @AfterAll
    static void cleanUp() {
        System.clearProperty(Signer.KEYSTORE_PROPERTY);
        store.delete();
    }

    @Test
    void aGostKeySignsCmsAndXml() throws Exception {
        SignKeyPwd key = SignKeyPwd.newDefault("petrov", PWD);
        byte[] data = "<request/>".getBytes(StandardCharsets.UTF_8);
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(data), Signer.createCMS2(data, key));
        SignerInformation si = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(si.getSID()).iterator().next();
        assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));

        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(
                "<req><data>42</data><PersonalSignature/></req>".getBytes(StandardCharsets.UTF_8)));
        com.galsavex.wc.smev3.sender.v12.Smev3Sender12Impl.signDocument2(doc, null, "//*[local-name()='PersonalSignature']",
                new IXAdESConfigByPrivateKey(key),
                new String[]{"http://www.w3.org/2000/09/xmldsig#enveloped-signature", "http://www.w3.org/2001/10/xml-exc-c14n#"});
        Element sigElement = (Element) doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(0);
        XMLSignature sig = new XMLSignature(sigElement, "");
        assertEquals("urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102012-gostr34112012-256",
                sig.getSignedInfo().getSignatureMethodURI());
        assertTrue(sig.checkSignatureValue(sig.getKeyInfo().getX509Certificate()));
        doc.getElementsByTagName("data").item(0).setTextContent("43");
        assertFalse(new XMLSignature(sigElement, "").checkSignatureValue(sig.getKeyInfo().getX509Certificate()));
    }
}
