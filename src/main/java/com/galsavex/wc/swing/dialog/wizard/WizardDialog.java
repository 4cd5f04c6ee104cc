/*
 * Runs a multi-page wizard in a dialog: pages sit in a CardLayout and are shown one at a time
 * above a Back, Next/Finish and Cancel row. Without a WizardController the pages run in the order
 * they were added. With one, the controller picks each next and previous page by id and decides
 * which buttons are active. work shows the first page and returns true only if Finish was pressed.
 * Pages implementing WizardPage can veto leaving through onHide and are told through onShow when
 * they appear.
 */
package com.galsavex.wc.swing.dialog.wizard;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardDialog extends EscapeDialog {
	
	private JButton nextBtn, backBtn, cancelBtn;
	private JPanel pagesPanel;
	private CardLayout pagesLayout;
	private WizardController cont;
	/**
	 * Page ids in the order added; position i matches component i in pagesPanel, so one index
	 * serves both.
	 */
	private List<String> uniqueIds;
	/**
	 * Index of the visible page, used with both uniqueIds and pagesPanel.
	 */
	private int currPage;
	/**
	 * True while Next acts as Finish.
	 */
	private boolean finishPage;
	/**
	 * Returned by work; only the Finish path sets it to true.
	 */
	private boolean result;
	private String nextCap, backCap, finCap, cancCap;

	public WizardDialog() {
		super();
		initWizard();
	}

	public WizardDialog(Dialog owner) {
		super(owner);
		initWizard();
	}

	public WizardDialog(Dialog owner, boolean modal) {
		super(owner, modal);
		initWizard();
	}

	public WizardDialog(Dialog owner, String title) {
		super(owner, title);
		initWizard();
	}

	public WizardDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
		initWizard();
	}

	public WizardDialog(Frame owner) {
		super(owner);
		initWizard();
	}

	public WizardDialog(Frame owner, boolean modal) {
		super(owner, modal);
		initWizard();
	}

	public WizardDialog(Frame owner, String title) {
		super(owner, title);
		initWizard();
	}

	public WizardDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		initWizard();
	}

	@Override
	protected void escapeAction() {
		if( cancelBtn.isEnabled() ) {
			result = false;
			setVisible(false);
		}
		
	}
	
	private void initWizard() {
		
		ResourceBundle bundle = ResourceBundle.getBundle( "com.galsavex.wc.swing.SwingResources", getLocale() );
		nextCap = bundle.getString( "wd.next" );
		backCap = bundle.getString( "wd.back" );
		finCap  = bundle.getString( "wd.finish" );
		cancCap = bundle.getString( "button.cancel" );
		
		// With one row fixed, GridLayout puts the four components in four equal columns; the empty
		// panel added third is a spacer between Back/Next and Cancel.
		JPanel buttonsPanel = new JPanel(new GridLayout(1, 2, 2, 2));
		
		nextBtn = new JButton(nextCap);
		nextBtn.addActionListener(new NextActionListener());

		backBtn = new JButton(backCap);
		backBtn.addActionListener(new BackActionListener());
		
		cancelBtn = new JButton(cancCap);
		// Cancel shares the dialog's escape action instead of having a listener of its own.
		cancelBtn.addActionListener(getEscapeAction());
		
		buttonsPanel.add(backBtn);
		buttonsPanel.add(nextBtn);
		buttonsPanel.add(new JPanel());
		buttonsPanel.add(cancelBtn);
		
		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.add(buttonsPanel, BorderLayout.LINE_END);
		
		pagesLayout = new CardLayout();
		pagesPanel = new JPanel(pagesLayout);
		
		getContentPane().setLayout( new BorderLayout(2,2) );
		getContentPane().add( pagesPanel,   BorderLayout.CENTER );
		getContentPane().add( southPanel,   BorderLayout.PAGE_END  );
		
		uniqueIds = new ArrayList<String>();
		
	}
	
	/**
	 * Adds to the card stack and the id list in the same call, keeping both in the same order; ids
	 * should be unique because navigation uses indexOf, which finds the first match.
	 */
	public void addWizardPanel( Component panel, String uniqueId ) {
		
		pagesPanel.add( panel, uniqueId );
		uniqueIds.add( uniqueId );
		
	}
	
	public void setWizardController( WizardController cont ) {
		this.cont = cont;
	}

	
	/**
	 * Needs at least one added page, or uniqueIds.get(0) throws; all state is reset here, so the
	 * dialog can be run again.
	 */
	public boolean work() {
		
		result = false;
		
		currPage = 0;
		String id = uniqueIds.get( currPage );
		pagesLayout.show( pagesPanel, id );
		backBtn.setEnabled(false);
		// Only linear mode with a single page starts on Finish; with a controller, the first page
		// always starts on Next.
		finishPage = ( cont == null && uniqueIds.size() == 1 );
		nextBtn.setText( finishPage ? finCap : nextCap );
		
		// For a modal dialog this blocks until a button or Escape hides it, so result then tells
		// how it closed.
		setVisible( true );
		
		return result;
		
	}
	
	private class NextActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			
			// The page being left may refuse through onHide, and then nothing changes.
			Component component = pagesPanel.getComponent( currPage );
			if( component instanceof WizardPage ) {
				boolean allow = ((WizardPage)component).onHide();
				if( !allow )
					return;
			}
			
			if( finishPage ) {
				result = true;
				setVisible(false);
			} else {
				if( cont == null ) {
					// Example: with three pages, moving from index 1 to 2 reaches size-1, so Next
					// becomes Finish.
					currPage++;
					String id = uniqueIds.get( currPage );
					pagesLayout.show( pagesPanel, id );
					if( currPage == uniqueIds.size()-1 ) {
						nextBtn.setText(finCap);
						finishPage = true;
					}
					backBtn.setEnabled(true);
				} else {
					// The controller names the next page; a null or unknown id closes the dialog
					// with result still false.
					String nextUniqueId = cont.getNextUniqueId( uniqueIds.get( currPage ) );
					currPage = uniqueIds.indexOf( nextUniqueId );
					if( nextUniqueId == null || currPage < 0 ) {
						close();
						return;
					}
					pagesLayout.show( pagesPanel, nextUniqueId );
					// Here the controller, not the page position, decides whether this page is the
					// last.
					if( !cont.hasNext( nextUniqueId ) ) {
						nextBtn.setText(finCap);
						finishPage = true;
					}
					backBtn.setEnabled( cont.hasBack( nextUniqueId ) );
					cancelBtn.setEnabled( cont.canCancel( nextUniqueId ) );
				}
				
				// onShow runs after the card switch, on the page now visible.
				component = pagesPanel.getComponent( currPage );
				if( component instanceof WizardPage )
					((WizardPage)component).onShow();
			}
		}
		
	}
	
	private class BackActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			Component component = pagesPanel.getComponent( currPage );
			
			// Any page reached by going back starts on Next rather than Finish; going back does
			// not call onHide.
			finishPage = false;
			nextBtn.setText(nextCap);
			
			if( cont == null ) {
				currPage--;
				String id = uniqueIds.get( currPage );
				pagesLayout.show( pagesPanel, id );
				// Example: moving from 2 to 1 keeps Back enabled, and from 1 to 0 disables it.
				backBtn.setEnabled(currPage>0);
			} else {
				// Same rule as Next: a null or unknown id closes the dialog.
				String backUniqueId = cont.getBackUniqueId( uniqueIds.get( currPage ) );
				currPage = uniqueIds.indexOf( backUniqueId );
				if( backUniqueId == null || currPage < 0 ) {
					close();
					return;
				}
				pagesLayout.show( pagesPanel, backUniqueId );
				backBtn.setEnabled( cont.hasBack( backUniqueId ) );
				cancelBtn.setEnabled( cont.canCancel( backUniqueId ) );
			}
			
			component = pagesPanel.getComponent( currPage );
			if( component instanceof WizardPage )
				((WizardPage)component).onShow();
			
		}
		
	}
	
}
