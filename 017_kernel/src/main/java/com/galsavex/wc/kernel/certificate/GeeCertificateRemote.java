package com.galsavex.wc.kernel.certificate;

import javax.ejb.CreateException;

/**
 * Remote view with the same create and remove calls.
 */
public interface GeeCertificateRemote extends GeeCertificateInterface {
    void create() throws CreateException;

    void remove();
}
