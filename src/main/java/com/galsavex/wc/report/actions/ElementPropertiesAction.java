/*
 * Opens the shared element properties dialog for the current selection and then fires an "sch"
 * property change with null values on each element edited. A selected list takes priority over a
 * single element. With neither set, the action disables itself and opens nothing.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Control;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.TextPaneModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;

class ElementPropertiesAction extends AbstractAction
{
    private EditActions ea;
    
    ElementPropertiesAction (final EditActions ea)
    {
        super ();
        this.ea=ea;
    }
    
    public void actionPerformed (ActionEvent evt)
    {
		ea.getLog ().log (Level.FINER, "ENTRY");
		
        if (ea.getElements ()!=null)
        {
			ea.getLog ().log (Level.FINEST, "getElements()!=null");
			ea.getEPD ().work (ea.getElements ());
			// Each element in the list gets the change after the dialog's work call for the whole
			// list.
			for (int j = 0; j<ea.getElements ().size (); j++)
				((Element)ea.getElements ().get (j)).firePropertyChange ("sch", null, null);
		}
		else if (ea.getElement ()!=null)
		{
			ea.getLog ().log (Level.FINEST, "getElement()!=null");
			if (ea.getElement () instanceof TextPaneModel)
			{
				ea.getLog ().log (Level.FINEST, "getElement() instanceof TextPaneModel");
				final TextPaneModel tpm=(TextPaneModel)ea.getElement ();
				// For a text pane in edit mode with a Control at the caret, the dialog edits that
				// control, yet the "sch" change below is still fired on the pane itself.
				if (tpm.isEditMode () && tpm.getElementAtCaret () instanceof Control)
					ea.getEPD ().work (tpm.getElementAtCaret ());
				else ea.getEPD ().work (ea.getElement ());
			} else ea.getEPD ().work (ea.getElement ());
			ea.getElement ().firePropertyChange ("sch", null, null);
		}
		else setEnabled (false);
		
		ea.getLog ().log (Level.FINER, "RETURN");
    }
}
