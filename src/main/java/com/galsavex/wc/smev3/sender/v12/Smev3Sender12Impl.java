/*
 * Holds a transport, a service url, a signing key and a test flag given at construction. It also
 * offers a static helper that adds an XML signature inside a DOM document using Apache Santuario.
 * The algorithms, certificate and private key for that signature come from an
 * IXAdESConfigByPrivateKey.
 */
package com.galsavex.wc.smev3.sender.v12;

import com.galsavex.wc.sign.IXAdESConfigByPrivateKey;
import com.galsavex.wc.sign.SignKeyPwd;
import com.galsavex.wc.smev3.sender.WebTransport;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sender of SMEV 3 (schema 1.2) messages: signs the message documents with a signing key of this
 * machine and hands them to its transport, to the service the url names.
 */
public class Smev3Sender12Impl {
    private final WebTransport transport;
    private final String url;
    private final SignKeyPwd signKey;
    private final boolean test;

    /**
     * @param url  address of the service (null: none yet)
     * @param test whether the messages go to the service's test environment
     */
    public Smev3Sender12Impl(@NotNull WebTransport transport, @Nullable String url, @NotNull SignKeyPwd signKey, boolean test) {
        this.transport = transport;
        this.url = url;
        this.signKey = signKey;
        this.test = test;
    }

    /**
     * Signs the document (the element of that id, or the whole document when null) with an XML
     * signature placed in the element the XPath finds, with the given transforms, the key's
     * certificate in its KeyInfo. The document is changed and returned.
     */
    @NotNull
    public static Document signDocument2(@NotNull Document document, @Nullable String signedElementId, @NotNull String signatureXPath,
                                         @NotNull IXAdESConfigByPrivateKey config, @NotNull String[] transformUris) throws Exception {
        // Santuario must be initialised before XMLSignature or Transforms are built.
        Init.init();
        // No NamespaceContext is set, so the expression must select by local-name() or by
        // unprefixed names. The first node it matches must be an element, or the cast throws.
        final Element place = (Element) XPathFactory.newInstance().newXPath().evaluate(signatureXPath, document, XPathConstants.NODE);
        if (place == null) {
            throw new IllegalArgumentException("No element " + signatureXPath); // NON-NLS
        }
        // The base URI is empty. SignedInfo is canonicalised with exclusive C14N without comments,
        // and the signature algorithm comes from config.
        final XMLSignature signature = new XMLSignature(document, "", config.getSignatureAlgorithm(), Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
        // The Signature element goes into the tree before the reference is added and signed.
        // Digests are then computed over the document as it will stand, and an enveloped-signature
        // transform in transformUris can find and drop the element.
        place.appendChild(signature.getElement());
        final Transforms transforms = new Transforms(document);
        // Transforms run in array order; an empty array adds the reference with no transforms.
        for (String uri : transformUris) {
            transforms.addTransform(uri);
        }
        // An empty URI references the whole document, and "#" plus an id references that element;
        // for example, id "body" gives "#body". The digest algorithm comes from config.
        signature.addDocument(signedElementId == null ? "" : "#" + signedElementId, transforms, config.getDigestAlgorithm());
        // Puts the certificate into KeyInfo so a verifier can take the public key from the
        // signature itself.
        signature.addKeyInfo(config.getCertificate());
        signature.sign(config.getPrivateKey());
        // The same document object, now holding the signature.
        return document;
    }
}
