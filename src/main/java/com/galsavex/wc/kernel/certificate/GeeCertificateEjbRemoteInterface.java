/*
 * Repeats the inherited create and remove unchanged, matching the local view member for member.
 */
package com.galsavex.wc.kernel.certificate;

import javax.ejb.CreateException;

/**
 * Remote view with the same create and remove calls.
 */
public interface GeeCertificateEjbRemoteInterface extends GeeCertificateEjbInterface{
    void create() throws CreateException;

    void remove();
}
