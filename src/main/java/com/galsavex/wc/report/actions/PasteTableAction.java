/*
 * Paste action for tabular text. It requires plain-text clipboard content and makes sure the
 * Transferable carries the HTML ProgId marker before pasting.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.ReportSelection;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.logging.Level;

class PasteTableAction extends PasteAbstractAction
{
	private EditActions ea;

	PasteTableAction( EditActions ea )
	{
		super( ea );
		this.ea = ea;
	}

	public void actionPerformed( ActionEvent e )
	{
		Transferable t = getTransferable();
		if( t == null )
			return;
		if( t.isDataFlavorSupported( DataFlavor.stringFlavor ) )
		{
			// нужно добавить флаг, что данный TSV формат
			// вставлен из Excel
			try
			{
				// When the HTML flavor is missing or lacks the marker, a substitute selection is
				// built from the clipboard text plus an HTML string holding only the marker.
				// Content that already carries the marker passes through unchanged.
				if( !t.isDataFlavorSupported( ReportSelection.htmlFlavor )
						|| !((String) t.getTransferData( ReportSelection.htmlFlavor ))
								.contains( "<meta name=ProgId content=Excel.Sheet>" ) )
				{
					// создаём фейковые данные для вставки
					ReportSelection sel = new ReportSelection();
					sel.addData( DataFlavor.stringFlavor, t.getTransferData( DataFlavor.stringFlavor ) );
					sel.addData( ReportSelection.htmlFlavor, "<meta name=ProgId content=Excel.Sheet>" );
					t = sel;
				}
			}
			catch( Exception x )
			{
				// Any failure while reading the clipboard data aborts without pasting.
				ea.getLog().log( Level.WARNING, "Can't create fake table content", x );
				return;
			}
			paste( t );
			return;
		}
		else
		{
			// Clipboard content without a text flavor is ignored.
			ea.getLog().log( Level.FINER, "RETURN, no StringFlavor" );
			return;
		}
	}
}
