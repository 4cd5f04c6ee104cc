/*
 * Base for actions on selected panes. getSelectedPanes returns the EditActions element list when
 * its first entry is an AbstractPaneModel. Otherwise it returns a one-element list holding the
 * single element when that is a pane, or else null.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

abstract class ZOrderAction extends AbstractAction
{

    private EditActions ea;

    protected ZOrderAction(EditActions ea)
    {
        this.ea = ea;
    }

    protected List<? extends Element> getSelectedPanes()
    {
        // Only the first list entry is type-checked before the whole list is returned as panes.
        if (ea.getElements() != null && ea.getElements().get(0) instanceof AbstractPaneModel)
            return ea.getElements();
        else if (ea.getElement() != null && ea.getElement() instanceof AbstractPaneModel)
        {
            // A new list wraps the single element so callers get a List in both cases.
            List<Element> ll = new ArrayList<Element>(1);
            ll.add(ea.getElement());
            return ll;
        }
        else
            return null;
    }
}
