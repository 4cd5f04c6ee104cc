/*
 * Plain paste: fetches the clipboard contents and, if there are any, passes them unchanged to the
 * current target element.
 */
package com.galsavex.wc.report.actions;

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

class PasteAction extends PasteAbstractAction
{
	PasteAction( EditActions ea )
	{
		super( ea );
	}

	public void actionPerformed( ActionEvent e )
	{
		Transferable t = getTransferable();
		if( t == null )
			return;
		paste( t );
	}
}
