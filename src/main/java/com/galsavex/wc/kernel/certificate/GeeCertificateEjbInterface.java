/*
 * Local and remote views both extend this, so code needing only create and remove can accept
 * either.
 */
package com.galsavex.wc.kernel.certificate;

import javax.ejb.CreateException;

/**
 * Bean view of GeeCertificateInterface shared by the local and the remote view: the container's create and
 * remove calls.
 */
public interface GeeCertificateEjbInterface extends GeeCertificateInterface {
    void create() throws CreateException;

    void remove();
}
