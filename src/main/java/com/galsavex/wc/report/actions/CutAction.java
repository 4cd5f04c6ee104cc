/*
 * Moves the selection to the system clipboard and out of the report. A text pane in edit mode is
 * copied, and then the text at the current position is removed. A graphic pane in edit mode goes
 * through cutFromView. Any other pane, and every element of a multi-element selection, is copied
 * as in the copy action and then detached from its parent. Each detachment is recorded as an
 * ElementChildRemoved UndoOp holding the former index, and a parent becomes the selected element.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ReportSelection;
import com.galsavex.wc.report.element.TextPaneModel;
import com.galsavex.wc.report.element.UndoManager;
import com.galsavex.wc.report.element.UndoOp;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Cuts the selected element
 */
class CutAction extends javax.swing.AbstractAction
{
	private EditActions ea;

	CutAction(EditActions ea)
	{
		this.ea=ea;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		ea.getLog().log(java.util.logging.Level.FINER, "ENTRY");
		ReportSelection selection=null;

		if (ea.getElement() != null)
		{
			Element el=ea.getElement();
			if (el instanceof AbstractPaneModel)
			{
				if ((el instanceof TextPaneModel) && (((AbstractPaneModel)el).isEditMode()))
				{
					//text in edit mode
					TextPaneModel tpm=(TextPaneModel)el;
					selection=tpm.copyForClipboard(null);
					// Text is removed only when the copy produced a selection, so a failed copy
					// leaves the text in place.
					if (selection != null) tpm.removeAtCurrentPosition(false);
				}
				else if ((el instanceof GraphicPaneModel) &&
					(((AbstractPaneModel)el).isEditMode()))
				{
					selection=((GraphicPaneModel)el).cutFromView();
				}
				else
				{
					//copy
					try
					{
						selection=el.copyForClipboard(null);
					}
					catch (CloneNotSupportedException ex)
					{
						ex.printStackTrace();
					}
					//delete
					Element clonedRemovedChild=null;
					try
					{
						// A graphic pane is cloned for the undo record, while other panes are
						// recorded as the removed instance itself. If cloning fails, the undo op
						// carries null.
						if (el instanceof GraphicPaneModel) clonedRemovedChild=(Element)el.clone();
						else clonedRemovedChild=el;
					}
					catch (CloneNotSupportedException ex)
					{
						ex.printStackTrace();
					}
					Element parent=el.getParent();
					// removeElement returns the child's former index, which the undo op keeps
					// together with the removed child.
					int idx=parent.removeElement(el);
					//add an undo op
					parent.getUndoManager().addOp(new UndoOp(parent,
						UndoOp.Code.ElementChildRemoved, new Integer(idx), clonedRemovedChild));
					//select parent
					ea.setElement(parent);
				}
			}
			else
			{
				//only panes can be cut
				ea.getLog().log(java.util.logging.Level.WARNING, "Can't cut "+el);
			}
		}

		else if (ea.getElements() != null)
		{
			if (ea.getElements().size()>0)
			{
				// Only the first element's type is checked before the whole list is handled as
				// panes.
				Element el=(Element)ea.getElements().get(0);
				if (el instanceof AbstractPaneModel)
				{
					// This copy phase runs before any removal and matches the copy action: only
					// paneSelectionFlavor is requested, and elements that can't supply it are left
					// out of the list.
					selection=new ReportSelection();
					List multipanes=new ArrayList(ea.getElements().size());
					Set dataFlavors=new HashSet();
					dataFlavors.add(ReportSelection.paneSelectionFlavor);
					for (int i=0; i<ea.getElements().size(); i++)
					{
						try
						{
							//get each ReportSelection and get only the single pane elements
							ReportSelection partial=
								((Element)ea.getElements().get(i)).copyForClipboard(dataFlavors);
							if (partial != null)
							{
								try
								{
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
					selection.addData(ReportSelection.multipaneSelectionFlavor, multipanes);
					//delete elements
					Element lastParent=null;
					//the parents' property change events are held back while removing and
					//fired once per parent afterwards
					UndoManager undoMgr=el.getUndoManager();
					// Removals under every parent share one undo block on the first element's undo
					// manager.
					undoMgr.blockStart();
					Set parents=new HashSet();
					for (int i=0; i<ea.getElements().size(); i++)
					{
						Element child=(Element)ea.getElements().get(i);
						//add an undo op
						Element clonedRemovedChild=null;
						try
						{
							if (child instanceof GraphicPaneModel)
								clonedRemovedChild=(Element)child.clone();
							else clonedRemovedChild=child;
						}
						catch (CloneNotSupportedException ex)
						{
							ex.printStackTrace();
						}
						lastParent=child.getParent();
						// pcsDisable runs on each removal, even when the same parent repeats. The
						// parents set keeps each parent once for re-enabling later.
						lastParent.pcsDisable();
						int idx=lastParent.removeElement(child);
						undoMgr.addOp(new UndoOp(lastParent,
							UndoOp.Code.ElementChildRemoved, new Integer(idx), clonedRemovedChild));
						// Example: three panes cut from two parents add two entries, so two
						// "eremoved" events are fired below.
						parents.add(lastParent);
					}
					undoMgr.blockStop();
					// HashSet iteration order is unspecified, so with several parents the one left
					// selected does not follow the selection order.
					for (Iterator p=parents.iterator(); p.hasNext(); )
					{
						lastParent=(Element)p.next();
						lastParent.pcsEnable();
						lastParent.firePropertyChange("eremoved", null, null);
					}
					//select the last notified parent
					ea.setElement(lastParent);
				}
				else
				{
					//only panes can be cut
					ea.getLog().log(java.util.logging.Level.WARNING, "Can't cut arrays of "+
						((Element)ea.getElements().get(0)).getClass());
				}
			}
			else
			{
				// For an empty list, selection stays null and the method returns before touching
				// the clipboard.
				ea.getLog().log(java.util.logging.Level.FINE, "Size of array = 0");
			}
		}
		else
		{
			// No element and no list is selected, so the action turns itself off.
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
