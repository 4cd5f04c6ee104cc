/*
 * Shared clipboard logic for paste actions. getTransferable() reads the system clipboard when
 * EditActions has a target. paste() hands the contents to that target element. Subclasses call
 * getTransferable() first and pass a non-null result, possibly replaced, to paste().
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.SectionModel;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;

import javax.swing.AbstractAction;

public abstract class PasteAbstractAction extends AbstractAction
{
	private EditActions ea;

	protected PasteAbstractAction( EditActions ea )
	{
		this.ea = ea;
	}

	protected Transferable getTransferable()
	{
		ea.getLog().log( Level.FINER, "ENTRY, getElement()=" + ea.getElement() );
		// With neither a single nor a multiple selection the action disables itself. With a target
		// but an empty clipboard it stays enabled.
		if( ea.getElement() == null && ea.getElements() == null )
		{
			ea.getLog().log( Level.FINER, "RETURN null, no getElement()" );
			setEnabled( false );
			return null;
		}

		Transferable t = null;
		try
		{
			Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
			t = c.getContents( this );
		}
		catch( IllegalStateException x )
		{
			ea.getLog().log( Level.INFO, "Clipboard unavailable", x );
			ea.getLog().log( Level.FINER, "RETURN null, no clipboard" );
			return null;
		}
		if( t == null )
		{
			ea.getLog().log( Level.FINER, "RETURN null, no data in clipboard" );
			return null;
		}
		return t;
	}

	protected void paste( Transferable t )
	{
		Element e;

		ea.getLog().log( Level.FINER, "transferable=" + t );
		ea.getLog().log( Level.FINEST, "flavors=" + Arrays.asList( t.getTransferDataFlavors() ) );
		try
		{
			// A single element takes precedence; otherwise the last of the selected elements is
			// the target, e.g. the third of three.
			if( ea.getElement() != null )
				e = ea.getElement();
			else
				e = (Element) ea.getElements().get( ea.getElements().size() - 1 );
			// Only pane and section models take pastes; a false result from pasteFromClipboard is
			// only logged.
			if( e instanceof AbstractPaneModel || e instanceof SectionModel )
			{
				if( !e.pasteFromClipboard( t ) )
				{
					ea.getLog().log( Level.FINER, "Data isn't pasted" );
				}
			}
			else
				ea.getLog().log( Level.WARNING, "Can't paste into "+ea.getElement() );
		}
		catch( UnsupportedFlavorException x )
		{
			ea.getLog().log( Level.WARNING, "Can't find appropriate data in clipboard", x );
		}
		catch( IOException x )
		{
			ea.getLog().log( Level.WARNING, "Can't obtain data from clipboard", x );
		}
		ea.getLog().log( Level.FINER, "RETURN" );
	}

}
