/*
 * Renames the active object through a modal dialog. The action opens the dialog, prefilled with
 * the object's default name, only when is(true) holds and the active object has a negative graph
 * id. change enables it under the same test plus editing mode 377 or 378. Confirming stores the
 * trimmed text as the default name, writes it into the layer's script settings and fires a change
 * event carrying the object.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ChangeObjectNameAction extends GraphAbstractAction {

	@Override
	public void action(ActionEvent e) {
	
		if (Graph.it().is(true) && Graph.it().getCPane().getMMap().getActiveObject() != null && Graph.it().getCPane().getMMap().getActiveObject().getGraphId() < 0) {
			objectNameDialog.setLocationRelativeTo(Graph.it().getCPane());
			objectNameDialog.txtName.setText(Graph.it().getCPane().getMMap().getActiveObject().getGOState().getDefaultName());
			objectNameDialog.txtName.setSelectionStart(0);
			objectNameDialog.setVisible(true);
		}
	}

	@Override
	public void change(GraphEvent e) {
		if (e.getSig("7c84d8ca2aa955be")) {
			this.setIsOn(Graph.it().is(true) && Graph.it().getCPane().getMMap().getActiveObject() != null
					&& Graph.it().getCPane().getMMap().getActiveObject().getGraphId() < 0
					&& (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378));
		}
	}

/**
 * One dialog is built together with the action and reused on every call, so Graph.it().frame is
 * read only once, at construction.
 */
ObjectNameDialog objectNameDialog = new ObjectNameDialog();
	 


/**
 * <p>objectNameDialog - this dialog box to change the object's name </p>
 */ 
class ObjectNameDialog extends EscapeDialog {
	
	JTextField txtName = new JTextField("");
	
	JButton okButton = new JButton("   OK   ");
	
	JButton escapeButton = new JButton("Отмена");
	
	ObjectNameDialog() {
		super(Graph.it().frame, "Название объекта", true);
		getContentPane().setLayout(new BorderLayout());
	
	
	escapeButton.addActionListener(getEscapeAction());
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Blank or whitespace-only text leaves the name unchanged, but the dialog still
			// closes.
			if (!txtName.getText().trim().equals("")) {
				GraphicObject o = Graph.it().getCPane().getMMap().getActiveObject();
				o.getGOState().setDefaultName(txtName.getText().trim());

				((LayerSettings) ((ClientLayerValue) o.getParent()).getSettings(true)).getScriptSettings(true).scriptValue
						.setNameScript(o, o.getGOState().getDefaultName());

				
				Graph.it().getPCS().firePropertyChange("6718e9db8b7c9e32", o.getParent().getParent(), o);

				
			}
		
			escapeAction();

		}
	});

	txtName.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent keyEvent) {

			switch (keyEvent.getKeyCode()) {
			// Pressing Enter in the text field follows the same path as clicking OK.
			case KeyEvent.VK_ENTER:
				okButton.doClick(); // To process a button
									// push
			}
		}
	});

// END OF BUTTONS

	JPanel p_north = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
	txtName.setColumns(40);
	p_north.add(txtName);

	JPanel p_south = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
	p_south.add(okButton);
	p_south.add(escapeButton);

	getContentPane().add(p_north, BorderLayout.NORTH);
	getContentPane().add(p_south, BorderLayout.SOUTH);
	
	p_north.setBorder(BorderFactory.createTitledBorder(" Введите новое название "));

	setResizable(false);
	pack();

}

/**
 * Closing only hides the dialog, so the same instance and its text field are reused the next time
 * it opens.
 */
protected void escapeAction() {
	setVisible(false);
}



}






	
	
	
}
