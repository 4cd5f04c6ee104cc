/*
 * Redeclares the inherited create and remove with identical signatures, adding nothing to the
 * contract.
 */
package com.galsavex.wc.kernel.certificate;

import javax.ejb.CreateException;

/**
 * Local view with the create and remove lifecycle calls.
 */
public interface GeeCertificateEjbLocalInterface extends GeeCertificateEjbInterface{
    void create() throws CreateException;

    void remove();
}
