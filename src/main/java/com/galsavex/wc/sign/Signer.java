/*
 * Reads the key store from disk again on every call. It lists the key entries as SignKeyView
 * objects, reads certificates and private keys by alias, and builds CMS signatures with
 * BouncyCastle. The static block registers the BouncyCastle provider once per JVM, and only when
 * it is absent. createCMS ties the rest together: it opens the private key with the SignKeyPwd
 * password, fetches the certificate for the same alias, picks a signature algorithm from the key
 * type and embeds the certificate in the result. getCertSubjectData turns a certificate's subject
 * into keyword-to-value pairs for display.
 */
package com.galsavex.wc.sign;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Signs data with the signing keys of this machine: CMS (PKCS#7) signatures, the keys' certificates
 * and their owners' data. The keys are the entries with a private key of the key store the system
 * property gee.sign.keystore names (default: .gee/sign.p12 in the user's home), of the type
 * gee.sign.keystore.type (default PKCS12), opened with gee.sign.keystore.password (default none).
 */
public final class Signer {
    /**
     * These properties are read on every loadKeyStore call, so setting them takes effect at the
     * next lookup or signature.
     */
    public static final String KEYSTORE_PROPERTY = "gee.sign.keystore"; // NON-NLS
    public static final String KEYSTORE_TYPE_PROPERTY = "gee.sign.keystore.type"; // NON-NLS
    public static final String KEYSTORE_PASSWORD_PROPERTY = "gee.sign.keystore.password"; // NON-NLS

    /**
     * Keywords of the usual name attributes; other attributes are named "OID." and their OID.
     */
    private static final Map<ASN1ObjectIdentifier, String> KEYWORDS = new LinkedHashMap<ASN1ObjectIdentifier, String>();

    static {
        // GOST keys, digests and signatures are the BouncyCastle provider's.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            // Skipped when a provider of that name is already registered, so an installed instance
            // is kept and never duplicated.
            Security.addProvider(new BouncyCastleProvider());
        }
        // Lookups in getCertSubjectData go by OID. An attribute whose OID is not listed here comes
        // out as "OID." plus the dotted OID; for example, 1.2.3 becomes the key OID.1.2.3.
        KEYWORDS.put(BCStyle.CN, "CN"); // NON-NLS
        KEYWORDS.put(BCStyle.SURNAME, "SURNAME"); // NON-NLS
        KEYWORDS.put(BCStyle.GIVENNAME, "GIVENNAME"); // NON-NLS
        KEYWORDS.put(BCStyle.EmailAddress, "EMAILADDRESS"); // NON-NLS
        KEYWORDS.put(BCStyle.O, "O"); // NON-NLS
        KEYWORDS.put(BCStyle.OU, "OU"); // NON-NLS
        KEYWORDS.put(BCStyle.T, "T"); // NON-NLS
        KEYWORDS.put(BCStyle.C, "C"); // NON-NLS
        KEYWORDS.put(BCStyle.ST, "ST"); // NON-NLS
        KEYWORDS.put(BCStyle.L, "L"); // NON-NLS
        KEYWORDS.put(BCStyle.STREET, "STREET"); // NON-NLS
    }

    private Signer() {
    }

    @NotNull
    private static KeyStore loadKeyStore() throws GeneralSecurityException, IOException {
        // The type is PKCS12 unless the property is set. An unknown type fails here with a
        // KeyStoreException before the file is touched.
        final KeyStore ks = KeyStore.getInstance(System.getProperty(KEYSTORE_TYPE_PROPERTY, "PKCS12")); // NON-NLS
        final File file = new File(System.getProperty(KEYSTORE_PROPERTY,
                System.getProperty("user.home") + File.separator + ".gee" + File.separator + "sign.p12")); // NON-NLS
        // An unset property gives an empty password array, never null.
        final char[] password = System.getProperty(KEYSTORE_PASSWORD_PROPERTY, "").toCharArray(); // NON-NLS
        // A missing file is not an error. The store is initialised empty, so listings are empty,
        // certificate lookups return null and getPrivateKey throws its own
        // GeneralSecurityException.
        if (!file.exists()) {
            ks.load(null, password);
            return ks;
        }
        final InputStream in = new FileInputStream(file);
        // The stream is closed even when load fails, for example on a wrong store password, and
        // that exception then propagates.
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        return ks;
    }

    /**
     * The signing keys of this machine, with their certificates.
     */
    @NotNull
    public static List<SignKeyView> getSignKeyViews() throws GeneralSecurityException, IOException {
        final KeyStore ks = loadKeyStore();
        final List<SignKeyView> result = new ArrayList<SignKeyView>();
        for (Enumeration<String> e = ks.aliases(); e.hasMoreElements(); ) {
            final String alias = e.nextElement();
            // Only entries that hold a key are listed; certificate-only entries are skipped. A
            // certificate that is not X.509 becomes null in the view, which SignKeyView then
            // labels by alias.
            if (ks.isKeyEntry(alias)) {
                final Certificate c = ks.getCertificate(alias);
                result.add(new SignKeyView(SignKey.newDefault(alias), c instanceof X509Certificate ? (X509Certificate) c : null));
            }
        }
        return result;
    }

    /**
     * The certificate of the key; null when the store has none for its alias.
     */
    @Nullable
    public static X509Certificate getCertByAliasFromKeyStore(@NotNull SignKey key) throws GeneralSecurityException, IOException {
        // Reloads the store. An absent alias, or a certificate that is not X.509, gives null.
        final Certificate c = loadKeyStore().getCertificate(key.getAlias());
        return c instanceof X509Certificate ? (X509Certificate) c : null;
    }

    @Nullable
    public static X509Certificate getCertFromSignKey(@NotNull SignKey key) throws GeneralSecurityException, IOException {
        // Same lookup by the key's alias as getCertByAliasFromKeyStore.
        return getCertByAliasFromKeyStore(key);
    }

    /**
     * The private key, opened with the key's password.
     */
    @NotNull
    public static PrivateKey getPrivateKey(@NotNull SignKeyPwd key) throws GeneralSecurityException, IOException {
        // KeyStore.getKey returns null for an unknown alias and throws UnrecoverableKeyException
        // for a wrong password. A null result, or a key that is not private, is turned into the
        // exception below.
        final Key k = loadKeyStore().getKey(key.getSignKey().getAlias(), key.getPassword());
        if (!(k instanceof PrivateKey)) {
            throw new GeneralSecurityException("No private key " + key.getSignKey()); // NON-NLS
        }
        return (PrivateKey) k;
    }

    /**
     * Whether the key opens with its password and signs.
     */
    public static boolean testConnectForSign(@NotNull SignKeyPwd key) {
        try {
            // Signs a single byte end to end and discards the result. A wrong password, a missing
            // key or certificate, or an unsupported algorithm all show up as false.
            createCMS(new byte[]{0}, key, true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The digest and signature algorithm for the key's type.
     */
    private static String getSignatureAlgorithm(PrivateKey key) {
        final String type = key.getAlgorithm();
        if ("EC".equals(type)) { // NON-NLS
            return "SHA256withECDSA"; // NON-NLS
        }
        // Matches by prefix, so any key type whose name begins with either string takes the GOST
        // branch.
        if (type.startsWith("ECGOST3410-2012") || type.startsWith("GOST3410-2012")) { // NON-NLS
            return "GOST3411-2012-256withECGOST3410-2012-256"; // NON-NLS
        }
        if ("DSA".equals(type)) { // NON-NLS
            return "SHA256withDSA"; // NON-NLS
        }
        // Any type not matched above, for example "RSA", ends here.
        return "SHA256withRSA"; // NON-NLS
    }

    /**
     * A CMS (PKCS#7) signature of the data with the key and its certificate; detached: the data
     * is not included.
     */
    @NotNull
    public static byte[] createCMS(@NotNull byte[] data, @NotNull SignKeyPwd key, boolean detached) throws Exception {
        // The private key and the certificate come from two separate loads of the store, both by
        // the alias of the key's SignKey. A missing certificate therefore fails only after the key
        // has opened.
        final PrivateKey privateKey = getPrivateKey(key);
        final X509Certificate cert = getCertByAliasFromKeyStore(key.getSignKey());
        if (cert == null) {
            throw new GeneralSecurityException("No certificate " + key.getSignKey()); // NON-NLS
        }
        // The signature algorithm follows the private key's type; see getSignatureAlgorithm.
        final ContentSigner signer = new JcaContentSignerBuilder(getSignatureAlgorithm(privateKey)).build(privateKey);
        final CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        // Only the signer's own certificate is embedded; no chain certificates are added.
        gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        // The second argument of generate says whether to encapsulate the data, hence !detached.
        // With detached true the result carries no content; with false it includes the data.
        return gen.generate(new CMSProcessableByteArray(data), !detached).getEncoded();
    }

    /**
     * A detached CMS signature of the data, as a document's signature file holds it.
     */
    @NotNull
    public static byte[] createCMS2(@NotNull byte[] data, @NotNull SignKeyPwd key) throws Exception {
        // Always detached, the same as createCMS(data, key, true).
        return createCMS(data, key, true);
    }

    /**
     * The attributes of the certificate owner's name: CN, SURNAME, GIVENNAME, EMAILADDRESS, O,
     * OU, T, C, ST, L, STREET, and "OID." with the OID for the others.
     */
    @NotNull
    public static Map<String, String> getCertSubjectData(@NotNull X509Certificate cert) {
        final Map<String, String> result = new LinkedHashMap<String, String>();
        // Re-parses the subject's DER encoding as a BouncyCastle X500Name so its RDNs can be
        // walked in encoded order.
        final X500Name name = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
        for (RDN rdn : name.getRDNs()) {
            for (AttributeTypeAndValue av : rdn.getTypesAndValues()) {
                // Multi-valued RDNs are flattened. When a keyword repeats, for example two OU
                // attributes, put replaces the value, so the last one wins while the key keeps its
                // first position.
                final String keyword = KEYWORDS.get(av.getType());
                // ASN1String values give their text; other ASN.1 types fall back to toString.
                final String value = av.getValue() instanceof ASN1String ? ((ASN1String) av.getValue()).getString() : av.getValue().toString();
                result.put(keyword != null ? keyword : "OID." + av.getType().getId(), value); // NON-NLS
            }
        }
        return result;
    }
}
