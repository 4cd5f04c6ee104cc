package com.galsavex.wc.kernel.certificate;

import com.galsavex.wc.wcexception.WCException;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;

/**
 * Shared by the local and remote certificate views.
 */
public interface GeeCertificateInterface {
    boolean test();

    List<Certificate> getCerts(String modelName) throws WCException;

    /**
     * Returns a string matrix whose contents depend on the given locale.
     */
    String[][] getModelsList(Locale locale);
}
