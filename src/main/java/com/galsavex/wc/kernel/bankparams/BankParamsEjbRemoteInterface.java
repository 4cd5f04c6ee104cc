/*
 * Remote bank-parameters bean view carrying its JNDI binding name as a constant.
 */
package com.galsavex.wc.kernel.bankparams;

public interface BankParamsEjbRemoteInterface extends BankParamsEjbInterface {
    String JNDI_BINDING = "GEE_EJB3Beans/BankParams/remote";
}
