/*
 * Wraps a signing key and its X.509 certificate, which may be null, for display. getName picks a
 * label from the certificate subject through Signer.getCertSubjectData, and toString adds the
 * validity period.
 */
package com.galsavex.wc.sign;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A signing key as a list shows it: the owner named by its certificate and the certificate's
 * validity. Signer.getSignKeyViews lists those of this machine.
 */
public class SignKeyView {
    private final SignKey signKey;
    private final X509Certificate certificate;

    public SignKeyView(@NotNull SignKey signKey, @Nullable X509Certificate certificate) {
        this.signKey = signKey;
        this.certificate = certificate;
    }

    @NotNull
    public SignKey getSignKey() {
        return signKey;
    }

    @Nullable
    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * The certificate owner's common name, else the key's alias.
     */
    @NotNull
    public String getName() {
        if (certificate != null) {
            // Only the CN attribute is used. When the subject has several CN values,
            // getCertSubjectData keeps the last one.
            final String cn = Signer.getCertSubjectData(certificate).get("CN"); // NON-NLS
            if (cn != null) {
                return cn;
            }
        }
        // Reached when there is no certificate, or when its subject has no CN.
        return signKey.getAlias();
    }

    @Override
    public String toString() {
        if (certificate == null) {
            return getName();
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Dates
        // come out as day.month.year in the default time zone.
        final SimpleDateFormat f = new SimpleDateFormat("dd.MM.yyyy"); // NON-NLS
        return getName() + " (" + f.format(certificate.getNotBefore()) + " - " + f.format(certificate.getNotAfter()) + ')';
    }
}
