package com.galsavex.wc.sign;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * What an XML signature is made with: the private key of a signing key of this machine, its
 * certificate and the signature and digest algorithms (URIs of XML-DSig) for the key's type.
 */
public class IXAdESConfigByPrivateKey {
    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    public IXAdESConfigByPrivateKey(@NotNull SignKeyPwd key) throws Exception {
        this.privateKey = Signer.getPrivateKey(key);
        this.certificate = Signer.getCertByAliasFromKeyStore(key.getSignKey());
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
        if ("EC".equals(type)) { // NON-NLS
            return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"; // NON-NLS
        }
        if (type.contains("GOST3410-2012")) { // NON-NLS
            return "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34102012-gostr34112012-256"; // NON-NLS
        }
        return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"; // NON-NLS
    }

    @NotNull
    public String getDigestAlgorithm() {
        return privateKey.getAlgorithm().contains("GOST3410-2012")
                ? "urn:ietf:params:xml:ns:cpxmlsec:algorithms:gostr34112012-256" // NON-NLS
                : "http://www.w3.org/2001/04/xmlenc#sha256"; // NON-NLS
    }
}
