/*
 * Remote admin view with the same create and remove calls as the local view.
 */
package com.galsavex.wc.kernel.admin;

import javax.ejb.CreateException;

public interface AdminRemote extends AdminInterface {
    void create() throws CreateException;

    void remove();
}
