/*
 * Gives code holding either report-source view one type through which to start the bean for a
 * session, end it, and reach the other container proxy of that instance.
 */
package com.galsavex.wc.kernel.report;

import com.galsavex.wc.kernel.BeanRefInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import javax.ejb.CreateException;

/**
 * Bean view of ReportSourceInterface shared by the local and the remote view: the container's create and
 * remove calls and the container proxies of the same instance.
 */
public interface ReportSourceEjbInterface extends ReportSourceInterface, BeanRefInterface {
    void create(SessionInstanceInterface sessionInstance) throws CreateException;

    void remove();

    ReportSourceEjbInterface getRemoteObject();

    ReportSourceEjbInterface getLocalObject();
}
