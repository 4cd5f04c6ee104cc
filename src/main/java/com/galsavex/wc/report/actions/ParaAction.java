/*
 * Applies one style value, fixed at construction, to each selected paragraph of the current text
 * pane; for any other element the action does nothing.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Paragraph;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.TextPaneModel;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

class ParaAction extends AbstractAction
{
	private Style st;
	private Object val;
	private EditActions ea;

	ParaAction( EditActions ea, Style st, Object val )
	{
		this.ea = ea;
		this.st = st;
		this.val = val;
	}

	public void actionPerformed( ActionEvent e )
	{
		if( ea.getElement() instanceof TextPaneModel )
		{
			List lst = ((TextPaneModel) ea.getElement()).getSelectedParagraphs();
			for( int i = 0; i < lst.size(); i++ )
			{
				((Paragraph) lst.get( i )).setStyle( st, val );
			}
		}
	}
}
