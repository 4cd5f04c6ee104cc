/*
 * Holds the form editor's display and grid settings and copies them to and from the session's user
 * properties as strings. save and load use the same four keys. When a key is absent, load falls
 * back to the same values the fields start with.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.wcexception.WCException;

public class FEParams {
    public FEGrid   grid    = new FEGrid();
    public boolean  viewGrid        = false;
    public boolean  attachToGrid    = true;
    public boolean  viewInvisibleBorder = true;

    public FEParams() {
    }

    public void save() {
        try {
            SessionInstanceInterface session = Kernel.getInstance().getSessionInstance();
            session.setUserProperty("fe.viewGrid", Boolean.toString(viewGrid));
            session.setUserProperty("fe.attachToGrid", Boolean.toString(attachToGrid));
            session.setUserProperty("fe.viewInvisibleBorder", Boolean.toString(viewInvisibleBorder));
            session.setUserProperty("fe.gridStep", Integer.toString(grid.getStep()));
        } catch (WCException e) {
            // A session error is shown to the user, and the properties after the failing one are
            // not written.
            Kernel.getInstance().showError(e);
        }
    }

    public void load() {
        try {
            SessionInstanceInterface session = Kernel.getInstance().getSessionInstance();
            viewGrid = Boolean.valueOf(session.getUserProperty("fe.viewGrid", "false")).booleanValue();
            attachToGrid = Boolean.valueOf(session.getUserProperty("fe.attachToGrid", "true")).booleanValue();
            viewInvisibleBorder = Boolean.valueOf(session.getUserProperty("fe.viewInvisibleBorder", "true")).booleanValue();
            // The grid step lives inside the grid object rather than in a field here, and it
            // defaults to 3 when nothing is stored.
            grid.setStep(Integer.parseInt(session.getUserProperty("fe.gridStep", "3")));
        } catch (WCException e) {
            Kernel.getInstance().showError(e);
        }
    }
}
