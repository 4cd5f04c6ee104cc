/*
 * Shows the legend of the map's switched-on layers as LegendButtons, in one of two modes held in
 * legendType. Mode 1 lays out each button as a LegendButtonBox row in a scrolling grid, and mode 2
 * puts the bare buttons in a left-aligned flow panel. init rebuilds the current button list for a
 * map, reusing button objects by position, and switchButtons fills whichever container is active.
 * Rows are cached per button in buttonsBoxes. The deviceSwappers list is shared with those rows so
 * that opening one row folds the others.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.PHTabbedPane;
import com.galsavex.wc.graphic2.manager.visual.PanelsBase;
import com.galsavex.wc.graphic2.manager.visual.StatusLine;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.LayerSettings;
import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class LegendPanel extends JPanel implements PanelsBase {

	private final LegendPanel panel;
	private PHTabbedPane phTabbedPane = null;
	private final ArrayList deviceSwappers;
	private Border brdShadow = BorderFactory.createLineBorder(SystemColor.controlShadow);
	private int borderGap = 2;
	private JPanel brickPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, borderGap, borderGap));
	private final Content theContent;
	private String myName = "LegendPanel";
	private JPanel theContentPane;
	
	private int legendType = 1; 
	
	private List<LegendButton> buttons = new ArrayList<LegendButton>();
	/**
	 * Pool of every button created so far, reused by position so that listeners are attached only
	 * once per button; buttons holds just the ones shown for the current map.
	 */
	private List<LegendButton> tempButtons = new ArrayList<LegendButton>();
	private Map<LegendButton, LegendButtonBox> buttonsBoxes = new HashMap<LegendButton, LegendButtonBox>();
	
	private LayerManager layerManager;
	private LayerPopupMenu layerMenu;
	
	public LegendPanel(LayerManager layerMan) {
		layerManager = layerMan;
		deviceSwappers = new ArrayList();
		panel = this;
		panel.setLayout(new BorderLayout());

		theContent = new Content(new ArrayList<LegendButton>());
		panel.setBorder(brdShadow);
		panel.add(theContent, BorderLayout.CENTER);
		
	}

	private LayerPopupMenu getLayerMenu() {
		if(layerMenu == null) {
			layerMenu = new LayerPopupMenu(layerManager, 1);
		}
		return layerMenu;
	}
	
	public void init(MMap m) {
		removeAll();
		buttons.clear();
		if (m != null) {
			List list = m.getLayers();
			ClientLayerValue cl;
			for (int i=0; i<list.size(); i++){
				cl = (ClientLayerValue)list.get(i);
				if (cl.isOn()){
					LegendButton button;
					// Example: an earlier map created three buttons and the new map has five
					// layers on; the first three buttons are re-pointed at the new layers, and two
					// new ones are created and pooled. Layers that are off get no button.
					if (buttons.size()<tempButtons.size()){
						button = tempButtons.get(buttons.size());
						button.setLayerObject(layerManager.getLayerTreeObject(cl));
					}
					else {
						button = new LegendButton(layerManager.getLayerTreeObject(cl));
						button.addMouseListener(new MouseAdapter() {
							// The clicked layer becomes current on every release; the menu opens
							// only when that release is the platform's popup trigger.
							public void mouseReleased(MouseEvent e) {
								layerManager.setCurrentObject(((LegendButton)e.getSource()).getLayerObject());
								if(e.isPopupTrigger()) {
									getLayerMenu().setState(layerManager.getCurrentObject());
									getLayerMenu().show(e.getComponent(), e.getX(), e.getY());
								}
							}
						});
						button.addActionListener(new AbstractAction() {
							public void actionPerformed(ActionEvent e) {
								layerManager.setCurrentObject(((LegendButton)e.getSource()).getLayerObject());
								layerManager.activateLayer();
								panel.repaint();
							}
						});
						tempButtons.add(button);
					}
					buttons.add(button);
				}
			}
		}
		switchButtons();
		// Requires the panel to already be inside a parent container.
		getParent().doLayout();
		getParent().repaint();
	}
	
	private void switchButtons(){
		switch (legendType){
			case 1:
				theContent.createContent(buttons);
				break;
			case 2:
				brickPanel.removeAll();
				for (int i=0; i<buttons.size(); i++){
					// Row borders are removed so the buttons tile flat; adding them to brickPanel
					// detaches them from their row boxes.
					buttons.get(i).setBorder(null);
					brickPanel.add(buttons.get(i));
				}
				break;
		}
	}

	/**
	 * Overrides the container method with an empty body, so the call in init leaves the current
	 * child components in place.
	 */
	public void removeAll() {
	}
	
	
	public void switchLegendType(){
		switch (legendType){
			case 1:
				legendType = 2;
				// legendType changes before switchButtons so that the container about to be shown
				// is the one refilled.
				switchButtons();
				panel.remove(theContent);
				panel.add(brickPanel, BorderLayout.CENTER);
				break;
			case 2:
				legendType = 1;
				switchButtons();
				panel.remove(brickPanel);
				panel.add(theContent, BorderLayout.CENTER);
				break;
		}
		panel.revalidate();
		panel.repaint();
	}
	
	public String getTabName() {
		return "Легенда";
	}

	public String getType() {
		return myName;
	}

	public PHTabbedPane getPHTabbedPane() {
		return phTabbedPane;
	}

	public void setPHTabbedPane(PHTabbedPane phTabbedPane) {
		this.phTabbedPane = phTabbedPane;
	}

	public void unsetPHTabbedPane() {
		phTabbedPane = null;
	}

	/**
	 * Builds a new status line on each call, holding an 18x18 icon button for the switch-legend
	 * action, whose name appears only as the tool tip.
	 */
	public StatusLine getStatusLine() {
		StatusLine result = new LegendPanelSLine();
		Action swType = Graph.it().getSwitchLegendTypeAction();
		JButton button = new JButton(swType);
		button.setText("");
		button.setToolTipText((String)swType.getValue(Action.NAME));
		StatusLine.resizeButton(button, 18, 18);
		result.add(button);
		result.add(button);
		return result;
	}

	private static class LegendPanelSLine extends StatusLine {
	}
	
	public void layerProperty(int component){
		if ((component != 0)) repaint();
	}
	
	class Content extends JScrollPane {
		
		private JPanel center = null;
		private ActionListener al;
		private JTextField txtFieldObjName = new JTextField("");

		private Content(List<LegendButton> list) {
			super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
						JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			center = new JPanel();
			createContent(list);
			// center sits in the NORTH slot so rows stack from the top instead of stretching over
			// the viewport height.
			theContentPane = new JPanel(new BorderLayout());
			theContentPane.add(center, BorderLayout.NORTH);
			this.setViewportView(theContentPane);
			this.setBorder(WCBorderFactory.brdInvisible);
			txtFieldObjName.setBorder(brdShadow);
			
			
			al = new ActionListener() {
				public void actionPerformed(ActionEvent e){
					// Runs on Enter, only when a GraphicObject is stored under obj and the field
					// is editable. The trimmed text becomes the object's default name, is shown in
					// the first row's label and is saved as the layer's name script. Then the
					// component stored under box gets a null click through its first mouse
					// listener.
					if ((txtFieldObjName.getClientProperty("obj") != null) && txtFieldObjName.isEditable()){
						
					  ((GraphicObject)txtFieldObjName.getClientProperty("obj")).getGOState().setDefaultName(txtFieldObjName.getText().trim());
						setCretireaText(((GraphicObject)txtFieldObjName.getClientProperty("obj")).getGOState().getDefaultName(), 0);
						((LayerSettings)((GraphicObject)txtFieldObjName.getClientProperty("obj")).getParent().getSettings(false)).getScriptSettings(true).scriptValue.setNameScript((GraphicObject) txtFieldObjName.getClientProperty("obj"), ((GraphicObject)txtFieldObjName.getClientProperty("obj")).getGOState().getDefaultName());

						((Box)txtFieldObjName.getClientProperty("box")).
							getMouseListeners()[0].
								mouseClicked(null);
					}
				}
			};
			txtFieldObjName.addActionListener(al);
		}
		
		/**
		 * Requires row i to have been built by createContent; otherwise the map lookup yields
		 * null.
		 */
		private void setCretireaText(String s, int i){
			buttonsBoxes.get(buttons.get(i)).getLabel().setText(s);
		}
		
	
		private void createContent(List<LegendButton> list){
			center.removeAll();

			GridBagLayout gbl = new GridBagLayout();
			center.setLayout(gbl);

			GridBagConstraints gbc0 = new GridBagConstraints();
			gbc0.fill = GridBagConstraints.BOTH;
			// Weights 0.1 and 9.9 split extra width 1% to 99%, so 200 spare pixels give 2 to the
			// button column and 198 to the text column. RELATIVE and REMAINDER put each pair on
			// its own grid row.
			gbc0.weightx = 0.1;
			gbc0.gridwidth = GridBagConstraints.RELATIVE;
			

			GridBagConstraints gbc2 = new GridBagConstraints();
			gbc2.fill = GridBagConstraints.BOTH;
			gbc2.weightx = 9.9;
			gbc2.gridwidth = GridBagConstraints.REMAINDER;

			LegendButtonBox lbb;
			for (int i=0; i<list.size(); i++){
				lbb = buttonsBoxes.get(list.get(i));
				if (lbb==null){
					lbb = new LegendButtonBox(panel, list.get(i), i);
					buttonsBoxes.put(list.get(i), lbb);
				}
				else {
					// Existing rows are refreshed with their new index, which decides whether they
					// get the first-row borders.
					lbb.update(i);
				}
				center.add(lbb.getBox1(), gbc0);
				center.add(lbb.getBox2(), gbc2);
			}
		}
	}
	
	public ArrayList getDeviceSwappers() {
		return deviceSwappers;
	}

	public Content getContent() {
		return theContent;
	}

	public void theComponentShown(ComponentEvent event){}
	public void theComponentHidden(ComponentEvent event){}

	/**
	 * buttonsBoxes is kept, and a DeviceSwapper registers only when it is constructed, so cached
	 * rows reused after this call stay out of the emptied list.
	 */
	public void clearResources() {
		for (int i=0; i<buttons.size(); i++){
			theContent.txtFieldObjName.removeActionListener(theContent.al);
		}
		deviceSwappers.clear();
  }
}
