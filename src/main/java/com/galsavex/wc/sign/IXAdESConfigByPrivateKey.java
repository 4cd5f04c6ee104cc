/*
 * Holds what an XML signature is made with: the private key and certificate of one key-store
 * alias, and the signature and digest algorithm URIs that match the key's algorithm. A static
 * block registers the GOST algorithms with the XML security library once, when the class loads, so
 * every instance can use them.
 */
package com.galsavex.wc.sign;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.algorithms.SignatureAlgorithm;
import org.apache.xml.security.algorithms.implementations.SignatureBaseRSA;
import org.apache.xml.security.signature.XMLSignatureException;
import org.jetbrains.annotations.NotNull;

/**
 * What an XML signature is made with: the private key of a signing key of this machine, its
 * certificate and the signature and digest algorithms (URIs of XML-DSig) for the key's type.
 */
public class IXAdESConfigByPrivateKey {
    private static final String GOST_SIGNATURE = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102012-gostr34112012-256"; // NON-NLS
    private static final String GOST_DIGEST = "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34112012-256"; // NON-NLS

    static {
        // The XML security library knows no GOST algorithms: their URIs are mapped to the JCA names.
        Init.init();
        // The JCA names on the right are what the registered URIs resolve to when a digest or
        // signature is created.
        JCEMapper.register(GOST_DIGEST, new JCEMapper.Algorithm("", "GOST3411-2012-256", "MessageDigest")); // NON-NLS
        JCEMapper.register(GOST_SIGNATURE, new JCEMapper.Algorithm("", "GOST3411-2012-256withECGOST3410-2012-256", "Signature")); // NON-NLS
        try {
            // Links the GOST signature URI to GostSignature, so the library can create a signer
            // for that URI.
            SignatureAlgorithm.register(GOST_SIGNATURE, GostSignature.class);
        } catch (Exception e) {
            // If registration fails, loading the class fails, and later uses of the class fail as
            // well.
            throw new ExceptionInInitializerError(e);
        }
    }

    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    public IXAdESConfigByPrivateKey(@NotNull SignKeyPwd key) throws Exception {
        this.privateKey = Signer.getPrivateKey(key);
        this.certificate = Signer.getCertByAliasFromKeyStore(key.getSignKey());
        // A missing certificate fails here, at construction, rather than later while signing.
        if (certificate == null) {
            throw new IllegalArgumentException("No certificate " + key.getSignKey()); // NON-NLS
        }
    }

    @NotNull
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    @NotNull
    public X509Certificate getCertificate() {
        return certificate;
    }

    @NotNull
    public String getSignatureAlgorithm() {
        final String type = privateKey.getAlgorithm();
        // The key's algorithm name picks the signature: "EC" gives ECDSA with SHA-256, a name
        // containing GOST3410-2012 gives the GOST URI.
        if ("EC".equals(type)) { // NON-NLS
            return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"; // NON-NLS
        }
        if (type.contains("GOST3410-2012")) { // NON-NLS
            return GOST_SIGNATURE;
        }
        // Any other key type, RSA included, is signed as RSA with SHA-256.
        return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"; // NON-NLS
    }

    @NotNull
    public String getDigestAlgorithm() {
        // GOST keys need the GOST digest; every other key uses SHA-256.
        return privateKey.getAlgorithm().contains("GOST3410-2012")
                ? GOST_DIGEST
                : "http://www.w3.org/2001/04/xmlenc#sha256"; // NON-NLS
    }

    /**
     * GOST R 34.10-2012 (256) with GOST R 34.11-2012 (256): the JCA signature is already the raw
     * value XML-DSig holds.
     */
    public static class GostSignature extends SignatureBaseRSA {
        /**
         * Only the algorithm URI differs from the RSA base class, so the JCA algorithm used is the
         * one JCEMapper registered for that URI.
         */
        public GostSignature() throws XMLSignatureException {
        }

        @Override
        public String engineGetURI() {
            return GOST_SIGNATURE;
        }
    }
}
