/*
 * Modal dialog that shows a given text read-only in a scrolling, word-wrapped area, sized from the
 * screen and centred on it.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorDialog extends JDialog {

	private boolean showMessageByClose;
	private JTextArea textArea;
	
	public ErrorDialog(Frame frame, String errText) {
		super(frame, true);
		setTitle(LocaleResources.getString("message"));
		// The text is stored before init, which reads it to fill the text area.
		this.log = errText;
		showMessageByClose = false;
		init();
	}
	
	public ErrorDialog(Frame frame, String errText, String message) {
		super(frame, true);
		setTitle(LocaleResources.getString("message"));
		this.log = errText;
		showMessageByClose = true;
		init();
	}

	/**
	 * Field initializers run after the super call and before the rest of each constructor, so this
	 * layout already exists when init uses it.
	 */
	private GridBagLayout gridBagLayout = new GridBagLayout();
	private JScrollPane textScrollPane;
	private Dimension screenSize;
	private int width;
	private int height;
	
	private String log;
	
	private void init() {
		try {
			if (showMessageByClose) {
				this.addWindowListener(new WindowAdapter() {
		            @Override
		            public void windowClosed(WindowEvent e) {
		            }
		        });
			}

			// Получим размеры экрана
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// The working area is the screen less 100 by 150 pixels. The scroll pane takes four
			// fifths of that width and three fifths of that height, dividing first, so a 1920 by
			// 1080 screen gives 1820/5*4 = 1456 by 930/5*3 = 558.
			width = screenSize.width - 100;
			height = screenSize.height - 150;
			
			textArea = new JTextArea(log);
			textArea.setEditable(false);
			// Caret at 0 keeps the view at the start of the text.
			textArea.setCaretPosition(0);
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			
			textScrollPane = new JScrollPane(textArea);
			
			textScrollPane.setPreferredSize(new Dimension(width/5*4, height/5*3));

			// Размещение компонент
			getContentPane().setLayout(gridBagLayout);		
			getContentPane().add(textScrollPane, new GridBagConstraints(0, 0,
					1, 1, 0, 0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			
			// Packing before setLocation gives the final size used to centre the window.
			pack();
			setResizable(false);
			setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		}
		catch(Exception ex) {
			// Any setup failure is reported through the kernel's error display instead of
			// propagating out of the constructor.
			Kernel.getInstance().showError(ex);
		}
	}
	

}
