/*
 * A Swing dialog panel that shows the action's title in a label and, when its button is pressed,
 * fills a scrollable text area with the security provider listing. `initComponents` must create
 * the label before `initData` sets its text.
 */
package com.galsavex.wc.procedure.cc.ui.sign;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.swing.ShowDialogTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SignerViewUI extends ComponentUIDialog<SignerData>{
	private JTextArea textArea;
	private JButton btn;
	private JLabel label;
	
	private SignerData additionData;
	
	@Override
	public void initComponents() throws Exception {
		label = new JLabel();
		textArea = new JTextArea(); 
		
		btn = new JButton("Запустить");
		
		btn.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A fresh text-area sink is bound on every click because `printProviders` needs
				// its sink set; the `additionData` it relies on is the one stored by `initData`.
				additionData.init(new ShowDialogTextArea(textArea));
				additionData.printProviders();
			}
		});
		super.initComponents();
	}
	
	/**
	 * Title goes at the top, the scrollable output fills the centre and the run button sits at the
	 * bottom, with a preferred size of 800 by 600 pixels.
	 */
	public void initLayout() throws Exception {
		setLayout(new BorderLayout());
		
		add(label, BorderLayout.PAGE_START);
		add(new JScrollPane(textArea), BorderLayout.CENTER);
		add(btn, BorderLayout.PAGE_END);
		
		
		setPreferredSize(new Dimension(800, 600));
	}
	
	@Override
	public SignerData getAdditionData() throws Exception {
		return null;
	}
	
	@Override
	public boolean initData(ClientDialogContext ctx, SignerData additionData, boolean first) throws Exception {
		// Kept so the button handler can reach it later.
		this.additionData = additionData;
		// Needs a non-null action, and a label already built by `initComponents`.
		label.setText(additionData.getAction().getTitle());
		return super.initData(ctx, additionData, first);
	}
}
