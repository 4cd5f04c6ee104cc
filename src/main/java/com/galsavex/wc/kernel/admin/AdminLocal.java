/*
 * Local admin view: inherited operations plus create and remove lifecycle calls.
 */
package com.galsavex.wc.kernel.admin;

import javax.ejb.CreateException;

public interface AdminLocal extends AdminInterface {
    void create() throws CreateException;

    void remove();
}
