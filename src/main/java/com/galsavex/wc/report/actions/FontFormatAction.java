/*
 * Runs the shared properties dialog on letter elements gathered from the selection and then fires
 * "repaint" on what was edited. A single text pane in edit mode gives only its selected letters,
 * otherwise all of them. A single RTableModel or a list of elements goes through work, and any
 * other selection disables the action.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.RTableModel;
import com.galsavex.wc.report.element.TextPaneModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;

class FontFormatAction extends AbstractAction
{
    private EditActions ea;
    
    FontFormatAction (final EditActions ea)
    {
        super ();
        this.ea=ea;
    }
    
    public void actionPerformed (ActionEvent evt)
    {
        if (ea.getElement ()!=null)
        {
            if (ea.getElement () instanceof TextPaneModel)
            {
                final TextPaneModel tpm=(TextPaneModel)ea.getElement ();
				if (tpm.isEditMode ())
					ea.getEPD ().work (tpm.getSelectedLetters ());
				else ea.getEPD ().work (tpm.getAllLetters ());
				tpm.firePropertyChange ("repaint", null, null);
            } else if (ea.getElement () instanceof RTableModel)
				work (ea.getElement ());
			else setEnabled (false);
        } else if (ea.getElements ()!=null) work (ea.getElements ());
        else setEnabled (false);
    }
    
	/**
	 * Element is iterable here, so a single table is walked as the collection of its own children.
	 * Text panes add all their letters and tables add those of their text-pane children, in order;
	 * any other element disables the action and returns before the dialog opens or anything
	 * repaints. Example: two text panes with 3 and 5 letters give the dialog 8 letters, then both
	 * panes repaint.
	 */
	private void work (final Iterable<? extends Element> elements)
	{
		final List<Element> letters = new ArrayList<Element> ();
		
		for (final Element element : elements)
		{
			if (element instanceof TextPaneModel) collectLetters (letters, (TextPaneModel)element);
			else if (element instanceof RTableModel)
			{
				for (final Iterator it = element.iterator (); it.hasNext ();)
				{
					final Element e = (Element)it.next ();
					if (e instanceof TextPaneModel)
						collectLetters (letters, (TextPaneModel)e);
				}
			}
			else
			{
				setEnabled (false);
				return;
			}
		}
		
		ea.getEPD ().work (letters);
		
		for (final Element element : elements)
			element.firePropertyChange ("repaint", null, null);
	}
	
	private void collectLetters (final List<Element> letters, final TextPaneModel tpm)
	{
		letters.addAll (tpm.getAllLetters ());
	}
}
