/*
 * Copies the selected graphic pane to the clipboard as an image, rendered at a DPI the user picks
 * from a dialog. The pane must have a view and be outside edit mode. Otherwise, or when the
 * selection is not a graphic pane, the action logs a warning and disables itself. Rendering uses
 * view scale 1 and the Print draw mode. These temporary styles are set and removed while the
 * pane's undo manager is stopped.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.Options;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.ReportSelection;
import com.galsavex.wc.report.element.Style;

/**
 * Copies the selected graphic (not in edit mode) as a clipboard image
 */
public class CopyGraphics extends javax.swing.AbstractAction
{
	private EditActions ea;

	/**
	 * @param ea Edit actions <i>manager</i>
	 */
	public CopyGraphics(EditActions ea)
	{
		this.ea=ea;
	}

	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		ea.getLog().log(java.util.logging.Level.FINER, "ENTRY");
		ReportSelection selection=null;

		if (ea.getElement() instanceof GraphicPaneModel)
		{
			GraphicPaneModel pane=(GraphicPaneModel)ea.getElement();
			if (pane.getView() == null)
			{
				//in constructor mode
				ea.getLog().log(java.util.logging.Level.WARNING,
					"Can't copy graphic in constructor mode");
				setEnabled(false);
				return;
			}
			if (pane.isEditMode())
			{
				ea.getLog().log(java.util.logging.Level.WARNING,
					"Can't copy graphic in edit mode");
				setEnabled(false);
				return;
			}
			// The dialog offers Options.DPI_LIST with the current options.dpi preselected.
			// Cancelling returns null and ends without copying.
			Number dpiValue=(Number)javax.swing.JOptionPane.showInputDialog(
				com.galsavex.wc.report.ReportApplet.getInstance().getFrame(),
				"Укажите разрешение (dpi)", "DPI", javax.swing.JOptionPane.QUESTION_MESSAGE,
				null, Options.DPI_LIST, new Integer(
				com.galsavex.wc.report.ReportApplet.getInstance().options.dpi));
			if (dpiValue == null) return;
			//copy graphic for clipboard
			pane.getUndoManager().stop();
			double scale=((Double)pane.getStyle(Style.ReportViewScale)).doubleValue();
			// Example: a view at scale 1.5 is set to 1 for rendering and that style is removed
			// afterwards. A view already at 1.0 is left untouched, and its scale style is not
			// removed.
			if (scale != 1.0d) pane.setStyle(Style.ReportViewScale, 1d);
			pane.setStyle(Style.DrawMode, Style.DrawModeList.Print);
			selection=pane.copyGraphicForClipboard(dpiValue.intValue());
			if (scale != 1.0d) pane.removeStyle(Style.ReportViewScale);
			// DrawMode is always set before rendering, so it is always removed here, unlike the
			// scale.
			pane.removeStyle(Style.DrawMode);
			pane.getUndoManager().start();
		}
		else
		{
			ea.getLog().log(java.util.logging.Level.WARNING, "Can't copy "+ea.getElement());
			setEnabled(false);
			return;
		}

		ea.getLog().log(java.util.logging.Level.FINER, "selection="+selection);
		if (selection == null)
		{
			ea.getLog().log(java.util.logging.Level.FINER, "RETURN, no selection generated");
			return;
		}
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
		ea.getLog().log(java.util.logging.Level.FINER, "RETURN");
	}
}
