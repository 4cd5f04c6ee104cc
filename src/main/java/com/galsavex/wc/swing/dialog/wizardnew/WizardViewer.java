/*
 * Shows one wizard page at a time in a dialog and forwards button presses to a
 * WizardDialogListener. The listener drives navigation by calling setPanel with each page and its
 * first and last flags. The Next button carries either a next or a finish listener, depending on
 * whether the page is last, and Back is hidden on the first page. On each page, Next and Back
 * reach the listener only until it returns true, and setPanel clears that block.
 */
package com.galsavex.wc.swing.dialog.wizardnew;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardViewer extends EscapeDialog {
	
	private JButton next, prev, cancel;
	private Component panel;
	/**
	 * Flags of the page last passed to setPanel, compared there so buttons change only when a flag
	 * flips.
	 */
	private boolean last, first;
	private WizardDialogListener wizardListener;
	private String nextName, prevName, finishName, cancelName;
	/**
	 * Set once the listener's next or prev returns true, blocking repeat presses until setPanel
	 * installs a new page.
	 */
	private boolean hasNext, hasPrev;

	public WizardViewer(Frame frame) {
		
		super(frame);
		init();
		
	}

	public WizardViewer(Frame frame, String title) {
		
		super(frame, title);
		init();
		
	}

	public WizardViewer(Dialog dialog) {
		
		super(dialog);
		init();
		
	}

	public WizardViewer(Dialog dialog, String title) {
		
		super(dialog, title);
		init();
		
	}

	private void init() {

        ResourceBundle oConstants = ResourceBundle.getBundle( "com.galsavex.wc.swing.SwingResources", getLocale() );
        
        nextName = oConstants.getString("wd.next");
        prevName = oConstants.getString("wd.back");
        finishName = oConstants.getString("wd.finish");
        cancelName  = oConstants.getString("button.cancel");
		
		next = new JButton( nextName );
		prev = new JButton( prevName );
		cancel = new JButton( cancelName );
		// Back starts hidden to match the initial first=true state.
		prev.setVisible( false );
		
		final JPanel buttonPanel = new JPanel( new GridLayout(1, 2, 2, 2) );
		buttonPanel.add( prev );
		buttonPanel.add( next );
		
		final JPanel wrapper = new JPanel();
		wrapper.setLayout( new BoxLayout( wrapper, BoxLayout.LINE_AXIS ) );
		// Glue on both sides of the Back/Next group centres it between the left edge and Cancel.
		wrapper.add( Box.createHorizontalGlue() );
		wrapper.add( buttonPanel, BorderLayout.CENTER );
		wrapper.add( Box.createHorizontalGlue() );
		wrapper.add( cancel, BorderLayout.LINE_END );
		
		final Container contentPanel = getContentPane();
		contentPanel.setLayout( new BorderLayout(2,2) );
		contentPanel.add( wrapper, BorderLayout.PAGE_END );
		
		if( panel != null )
			contentPanel.add( panel, BorderLayout.CENTER );
		
		first = true;
		last = false;
		
		// The listener fields are initialised after the super constructor and before init runs, so
		// they are non-null here.
		next.addActionListener( nextListener );
		prev.addActionListener( prevListener );
		cancel.addActionListener( cancelListener );
		
	}
	
	/**
	 * doClick fires the same listeners as a user press, including finish once Next has become
	 * Finish.
	 */
	public void pressNext() {
		next.doClick();
	}
	
	public void pressPrev() {
		prev.doClick();
	}
	
	public void pressCancel() {
		cancel.doClick();
	}
	
	public void setPanel(Component panel, boolean isFirst, boolean isLast) {
		
		// Clearing both flags lets the new page accept a Next and a Back again.
		hasNext = hasPrev = false;
		
		if( this.panel != null )
			getContentPane().remove( this.panel );
		getContentPane().add( panel, BorderLayout.CENTER );
		
		if( first != isFirst )
			prev.setVisible( !isFirst );
		
		// Swapping only when the last flag flips keeps exactly one of nextListener and
		// finishListener on Next.
		if( last != isLast ) {
			if( isLast ) {
				next.setText( finishName );
				next.removeActionListener( nextListener );
				next.addActionListener( finishListener );
			} else {
				next.setText( nextName );
				next.removeActionListener( finishListener );
				next.addActionListener( nextListener );
			}
		}
		
		this.panel = panel;
		this.first = isFirst;
		this.last = isLast;

		// The dialog grows to fit the new page but never shrinks: 400x300 with a preferred 350x320
		// becomes 400x320.
		Dimension oldSize = getSize();
		pack();
		Dimension pref = getSize();
		setSize( Math.max(oldSize.width, pref.width), Math.max(oldSize.height, pref.height) );

		validate();
		repaint();

	}
	
	public Component getPanel() {
		return panel;
	}
	
	/**
	 * Calls init at once, so a null argument throws NullPointerException here.
	 */
	public void setWizardListener( WizardDialogListener wl ) {
		wizardListener = wl;
		wl.init();
	}
	
	private final ActionListener nextListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			
			// Ignored once an earlier press on this page returned true.
			if( !hasNext )
				hasNext = wizardListener.next();
			
		}
	};
	
	private final ActionListener prevListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			
			if( !hasPrev )
				hasPrev = wizardListener.prev();
			
		}
	};
	
	private final ActionListener finishListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			wizardListener.finish();
		}
	};
	
	private final ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			wizardListener.cancel();
		}
	};

	@Override
	protected void escapeAction() {
		pressCancel();
	}

}
