package com.galsavex.wc.kernel.certificate;

import com.galsavex.wc.metamodel.manager.MetaModelDescriptor;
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
     * Returns the descriptors of the models offered to the calling client, described in the given
     * locale.
     */
    MetaModelDescriptor[] getModelsList(Locale locale) throws WCException;
}
