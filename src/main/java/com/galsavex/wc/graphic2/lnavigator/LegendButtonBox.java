/*
 * Builds one legend row for a LegendButton as two horizontal boxes. The left box holds the button.
 * The right box holds either the layer name or an HTML note saying whether objects in the layer
 * can be created, edited and deleted. Clicking either box toggles between the two through a
 * DeviceSwapper, which keeps the row's state in client properties of the left box. After a real
 * click, the swapper also folds every other unfolded row registered in the owning LegendPanel.
 * update re-syncs a cached row with its layer and its new position.
 */
package com.galsavex.wc.graphic2.lnavigator;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.swing.WCBorderFactory;

import java.awt.Component;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class LegendButtonBox {
	
	private LegendButton legendButton;

	private Box box1;
	private Box box2;
	private JLabel label;
	private JLabel commentLbl;
	
	private LegendPanel panel;
	private DeviceSwapper swapper;
	
	private Box box;
	
	public LegendButtonBox(LegendPanel owner, LegendButton button, int index){
		this.panel = owner;
		legendButton = button;
		button.setBorder(null);
		
		box1 = new Box(BoxLayout.X_AXIS);
		box2 = new Box(BoxLayout.X_AXIS);
		
		// Index 0 is the first row and gets the ForZero border variants; every other row gets the
		// plain ones.
		box1.setBorder(index != 0 ? WCBorderFactory.getBrdPlainLeft() : WCBorderFactory.getBrdPlainLeftForZero());
		box2.setBorder(index != 0 ? WCBorderFactory.brdPlainRight : WCBorderFactory.brdPlainRightForZero);
		
		// The note is built from the layer's name plus its canCreate, canEdit and canDelete flags,
		// one line each; update rebuilds it the same way.
		StringBuffer commentSB = new StringBuffer("<html><i>&nbsp;В слое ");
		commentSB.append(((ClientLayerValue)button.getLayerObject().getObjectValue()).getName()).append(":");
		commentSB.append(
				((ClientLayerValue)button.getLayerObject().getObjectValue()).canCreate()
				? "<br>&nbsp;&nbsp;&nbsp;- можно создавать объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя создавать объекты");
		commentSB.append(
				((ClientLayerValue)button.getLayerObject().getObjectValue()).canEdit()
				? "<br>&nbsp;&nbsp;&nbsp;- можно редактировать объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя редактировать объекты");
		commentSB.append(
				((ClientLayerValue)button.getLayerObject().getObjectValue()).canDelete()
				? "<br>&nbsp;&nbsp;&nbsp;- можно удалять объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя удалять объекты");
		commentSB.append("</i></html>");

		label = new JLabel(((ClientLayerValue)button.getLayerObject().getObjectValue()).getName());
		label.setForeground(SystemColor.activeCaption);
		label.setVerticalAlignment(SwingConstants.TOP);
		label.setHorizontalAlignment(SwingConstants.LEFT);

		
		// DeviceSwapper reads all row state from these properties on the left box: obj is the
		// component now shown on the right, obj1 is the name label, obj2 is the note, and folded
		// is true while the name shows.
		box1.putClientProperty("box1", box1);
		box1.putClientProperty("box2", box2);
		box1.putClientProperty("index", new Integer(index));
		box1.putClientProperty("obj", label);
		box1.putClientProperty("obj1", label);
		commentLbl = new JLabel(new String(commentSB));
		commentLbl.setBorder(BorderFactory.createLineBorder(SystemColor.controlShadow));
		box1.putClientProperty("obj2", commentLbl);
		box1.putClientProperty("folded", new Boolean("true"));
		box1.putClientProperty("label", button);

		swapper = new DeviceSwapper(owner, box1, box2);
		box1.addMouseListener(swapper);
		box2.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				// A plain right click has exactly BUTTON3_MASK and is ignored; any other click,
				// including a right click with a modifier key held, toggles the row.
				if (e.getModifiers() != InputEvent.BUTTON3_MASK){
					swapper.swapDevices(e);
				}
			}
		});
		
		// The button sits in a vertical box with a 2-pixel empty border on the bottom and right,
		// and update re-adds it to that box.
		box = new Box(BoxLayout.Y_AXIS);
		box.add(button);
		box.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 2));
		box1.add(box);
		box2.add(label);
	}

	public void update(int index){
		// The brick layout adds the button to another panel, which removes it from this box, so it
		// is put back here before the row is shown again.
		if (!legendButton.getParent().equals(box)){
			box.add(legendButton);
		}
		// Borders are reset to the plain variant for the new index, while the folded and obj
		// properties are left as they are.
		box1.setBorder(index != 0 ? WCBorderFactory.getBrdPlainLeft() : WCBorderFactory.getBrdPlainLeftForZero());
		box2.setBorder(index != 0 ? WCBorderFactory.brdPlainRight : WCBorderFactory.brdPlainRightForZero);
		box1.putClientProperty("index", new Integer(index));

		StringBuffer commentSB = new StringBuffer("<html><i>&nbsp;В слое ");
		commentSB.append(((ClientLayerValue)legendButton.getLayerObject().getObjectValue()).getName()).append(":");
		commentSB.append(
				((ClientLayerValue)legendButton.getLayerObject().getObjectValue()).canCreate()
				? "<br>&nbsp;&nbsp;&nbsp;- можно создавать объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя создавать объекты");
		commentSB.append(
				((ClientLayerValue)legendButton.getLayerObject().getObjectValue()).canEdit()
				? "<br>&nbsp;&nbsp;&nbsp;- можно редактировать объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя редактировать объекты");
		commentSB.append(
				((ClientLayerValue)legendButton.getLayerObject().getObjectValue()).canDelete()
				? "<br>&nbsp;&nbsp;&nbsp;- можно удалять объекты"
				: "<br>&nbsp;&nbsp;&nbsp;- нельзя удалять объекты");
		commentSB.append("</i></html>");
		commentLbl.setText(commentSB.toString());
		box1.putClientProperty("obj2", commentLbl);
		
		label.setText(((ClientLayerValue)legendButton.getLayerObject().getObjectValue()).getName());
		box2.doLayout();
	}
	
	
	public Box getBox1() {
		return box1;
	}

	public Box getBox2() {
		return box2;
	}

	public JLabel getLabel() {
		return label;
	}
	
	public LegendButton getLegendButton() {
		return legendButton;
	}
	
	protected class DeviceSwapper
		extends MouseAdapter {
		private Box box1;
		private Box box2;

		DeviceSwapper(LegendPanel owner, Box left, Box right){
			box1 = left;
			box2 = right;
			// Registering in the owner's shared list is what lets a click on another row find and
			// fold this one.
			owner.getDeviceSwappers().add(this);
		}

		Box getBoxLeft(){
			return box1;
		}
		
		Box getBoxRight(){
			return box2;
		}
		
		public void mouseClicked(MouseEvent e){
			swapDevices(e);
		}
		
		/**
		 * Toggles this row; a null event makes it act on the left box, as happens when another
		 * swapper or the name field calls mouseClicked(null).
		 */
		private Component swapDevices(MouseEvent me){
			Component retValue = null;
			Object src = null;

			if (me == null){
				src = getBoxLeft();
		  }
		  else {
				src = me.getSource();
      }

			if (src instanceof Box){
				Box left = getBoxLeft();
				Box right = getBoxRight();
				Object clickComponent = left.getClientProperty("obj");

				// Both shown components are JLabels, so the class test holds and the note being on
				// display decides the branch: if the name shows the row unfolds, and if the note
				// shows it folds.
				if (left.getClientProperty("obj1").getClass().isAssignableFrom(
						clickComponent.getClass()) &&
				    !clickComponent.equals(left.getClientProperty("obj2"))
						){

					right.remove((Component)left.getClientProperty("obj1"));
					right.add((Component) left.getClientProperty("obj2"));
					left.putClientProperty("obj", left.getClientProperty("obj2"));

					left.setBorder(WCBorderFactory.brdSelectedLeft);
					right.setBorder(WCBorderFactory.brdSelectedRight);
					panel.getContent().revalidate();
					
					left.putClientProperty("folded", new Boolean("false"));
				}
				else {
					right.remove((Component)left.getClientProperty("obj2"));
					right.add((Component)left.getClientProperty("obj1"));
					left.putClientProperty(
							"obj", left.getClientProperty("obj1"));
					left.setBorder(
						!left.getClientProperty("index").equals(new Integer(0))?
							WCBorderFactory.getBrdPlainLeft() :
							WCBorderFactory.getBrdPlainLeftForZero());
					right.setBorder(
							!left.getClientProperty("index").equals(new Integer(0))?
									WCBorderFactory.brdPlainRight :
									WCBorderFactory.brdPlainRightForZero);
					panel.getContent().revalidate();
					
					left.putClientProperty("folded", new Boolean("true"));
				}
			}

			// Only a real click runs this loop, so a fold done through mouseClicked(null) does not
			// recurse. Example: row A is unfolded and row B is clicked; B unfolds, the loop finds
			// A with folded false and toggles it, and only B stays open.
			DeviceSwapper dswapper;
			Boolean fold = new Boolean("false");
			
			for (int i=0; i<panel.getDeviceSwappers().size(); i++){
				dswapper = (DeviceSwapper) panel.getDeviceSwappers().get(i);

				if (me != null) {
					if (!dswapper.equals(this)) {
						if (dswapper.getBoxLeft().getClientProperty("folded").equals(fold)){
							dswapper.mouseClicked(null);
						}
					}
				}
			}
			
			
			return retValue;
		}
	}
}
