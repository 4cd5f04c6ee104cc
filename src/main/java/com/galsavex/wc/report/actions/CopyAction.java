/*
 * Puts the current selection on the system clipboard. A single pane is copied on its own: a
 * graphic in edit mode through copyFromView, any other pane through copyForClipboard. For a list
 * of elements, each is asked for its pane flavor only, and the resulting panes are packed into one
 * list under multipaneSelectionFlavor. Non-pane selections are only logged. With no selection at
 * all the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ReportSelection;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Copies the selected element
 */
class CopyAction extends javax.swing.AbstractAction
{
	private EditActions ea;

	CopyAction(EditActions ea)
	{
		this.ea=ea;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		ea.getLog().log(java.util.logging.Level.FINER, "ENTRY");
		// Stays null when nothing copyable is produced, which makes the method return before
		// touching the clipboard.
		ReportSelection selection=null;

		if (ea.getElement() != null)
		{
			if (ea.getElement() instanceof AbstractPaneModel)
			{
				if ((ea.getElement() instanceof GraphicPaneModel) &&
					((AbstractPaneModel)ea.getElement()).isEditMode())
				{
					selection=((GraphicPaneModel)ea.getElement()).copyFromView();
				}
				else
				{
					try
					{
						// A null flavor set is passed here, unlike the multi-element path, which
						// restricts the flavors.
						selection=ea.getElement().copyForClipboard(null);
					}
					catch (CloneNotSupportedException ex)
					{
						// After a CloneNotSupportedException the stack trace is printed and
						// selection stays null, so nothing reaches the clipboard.
						ex.printStackTrace();
					}
				}
			}
			else
			{
				//only panes can be copied
				ea.getLog().log(java.util.logging.Level.WARNING, "Can't copy "+ea.getElement());
			}
		}

		else if (ea.getElements() != null)
		{
			if (ea.getElements().size()>0)
			{
				//only the class of the first element is checked
				if (ea.getElements().get(0) instanceof AbstractPaneModel)
				{
					selection=new ReportSelection();
					List multipanes=new ArrayList(ea.getElements().size());
					// Asking each element for paneSelectionFlavor alone lets its single pane
					// element be pulled out and collected in multipanes.
					Set dataFlavors=new HashSet();
					dataFlavors.add(ReportSelection.paneSelectionFlavor);
					for (int i=0; i<ea.getElements().size(); i++)
					{
						try
						{
							//get each ReportSelection and get only the single pane elements
							ReportSelection partial=
								((Element)ea.getElements().get(i)).copyForClipboard(
								dataFlavors);
							if (partial != null)
							{
								try
								{
									// A partial selection without this flavor throws
									// UnsupportedFlavorException, which is swallowed, so that
									// element is simply left out of the list.
									multipanes.add((Element)partial.getTransferData(
										ReportSelection.paneSelectionFlavor));
								}
								catch (UnsupportedFlavorException ex)
								{
								}
								catch (IOException ex)
								{
									ex.printStackTrace();
								}
							}
						}
						catch (CloneNotSupportedException ex)
						{
							ex.printStackTrace();
						}
					}
					// The list is offered even if every element was skipped, so an empty list can
					// still reach the clipboard.
					selection.addData(ReportSelection.multipaneSelectionFlavor, multipanes);
				}
				else
				{
					//only panes can be copied
					ea.getLog().log(java.util.logging.Level.WARNING, "Can't copy arrays of "+
						((Element)ea.getElements().get(0)).getClass());
				}
			}
			else
			{
				ea.getLog().log(java.util.logging.Level.FINE, "Size of array = 0");
			}
		}
		else
		{
			// Neither a single element nor a list is selected, so the action turns itself off.
			setEnabled(false);
			ea.getLog().log(java.util.logging.Level.FINER,
				"RETURN, no getElement(), no getElements()");
			return;
		}
		ea.getLog().log(java.util.logging.Level.FINER, "selection="+selection);
		if (selection == null)
		{
			ea.getLog().log(java.util.logging.Level.FINER, "RETURN, no selection generated");
			return;
		}
		// The selection object serves as both the transferable and the clipboard owner.
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		ea.getLog().log(java.util.logging.Level.FINER, "RETURN");
	}
}
