/*
 * Opens the paragraph-format dialog from EditActions for a set of paragraphs, then asks for a
 * repaint. For a text pane in edit mode it passes the selected paragraphs; outside edit mode it
 * passes every paragraph of the pane. A single table, or a selection of several elements, goes
 * through work(). work() gathers paragraphs from text panes directly and from text panes inside
 * tables.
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

class ParaFormatAction extends AbstractAction
{
	private EditActions ea;

	ParaFormatAction( EditActions ea )
	{
		this.ea = ea;
	}

	public void actionPerformed( ActionEvent e )
	{
		if( ea.getElement() != null )
		{
			if( ea.getElement() instanceof TextPaneModel )
			{
				TextPaneModel m = (TextPaneModel) ea.getElement();
				if( m.isEditMode() )
				{
					List l = m.getSelectedParagraphs();
					ea.getEPD().work( l );
				}
				else
				{
					// Capacity is preset to the pane's element count, since collectParas adds
					// exactly that many.
					List l = new ArrayList( m.getElementCount() );
					collectParas( l, m );
					ea.getEPD().work( l );
				}
				m.firePropertyChange( "repaint", null, null );
			}
			else if( ea.getElement() instanceof RTableModel )
			{
				// The table is passed as its own Iterable, so work() walks its children.
				work( ea.getElement() );
			}
			else
				setEnabled( false );
		}
		else if( ea.getElements() != null )
		{
			work( ea.getElements() );
		}
		else
			setEnabled( false );
	}

	private void work( Iterable<? extends Element> table )
	{
		List<Element> l = new ArrayList<Element>();
		for( Element el : table )
		{
			if( el instanceof TextPaneModel )
			{
				TextPaneModel m = (TextPaneModel) el;
				collectParas( l, m );
			}
			else if( el instanceof RTableModel )
			{
				// Only direct children that are text panes contribute paragraphs; other cell
				// content is skipped.
				Iterator i = (el).iterator();
				while( i.hasNext() )
				{
					Element c = (Element) i.next();
					if( c instanceof TextPaneModel )
					{
						TextPaneModel m = (TextPaneModel) c;
						collectParas( l, m );
					}
				}
			}
			else
			{
				// An element that is neither a text pane nor a table aborts the whole operation
				// before the dialog opens, and the action is disabled.
				setEnabled( false );
				return;
			}
		}
		ea.getEPD().work( l );
		// Only the elements originally passed in are repainted, not the cells inside tables.
		for( Element el : table )
		{
			el.firePropertyChange( "repaint", null, null );
		}
	}

	private void collectParas( List<Element> l, TextPaneModel m )
	{
		for( int i = 0; i < m.getElementCount(); i++ )
			l.add( m.getElement( i ) );
	}
}
