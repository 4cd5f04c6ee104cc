package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.Math2;
import com.galsavex.wc.util.MathDegrees;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Modal dialog asking for a distance and an angle. The angle can be typed in radians or in
 * degrees, minutes and seconds, and both forms are kept in step.
 */
public class PlacePointDialog extends EscapeDialogExt {


	/**
	 * Re-entrancy guard. It is true while one side writes the other side's fields, so their
	 * listeners return at once and don't write back. For example, typing 1 rad shows 57° 17′
	 * 44.806″.
	 */
	private boolean flagRadiansDegrees = false;
	// for formatting outputed number as real with up to 15 numbers after comma.
	private NumberFormat numberFormat_15 = null;
	// form's controls
	private JRadioButton radioPolar = new JRadioButton("Полярный");
	private JRadioButton radioDirectional = new JRadioButton("Дирекционный");
	private JFormattedTextField txtRadians = null;
	private JFormattedTextField txtDegrees = null;
	private JFormattedTextField txtMinutes = null;
	private JFormattedTextField txtSeconds = null;
	private JFormattedTextField txtDistance = null;

	
	public PlacePointDialog(JFrame jfr) {
		super(jfr);
		createGui();
	}

	private void createGui() {
		setTitle("Отложить точку");
		setModal(true);
		// create a formater for outputin the real (double) numbers in the forms
		NumberFormat.getInstance(Graph.it().getCurrentLocale()).setMaximumFractionDigits(3);
		// 15 fraction digits keep the displayed radians close to the converted value.
		numberFormat_15 = NumberFormat.getInstance(Graph.it().getCurrentLocale());
		numberFormat_15.setMaximumFractionDigits(15);

		//
		//	Prepare radio buttons for choicing kind of a turn
		//
		ButtonGroup grp = new ButtonGroup();
		grp.add(radioDirectional);
		grp.add(radioPolar);
		// Directional is the default because Polar may be disabled below.
		grp.setSelected(radioDirectional.getModel(), true);
		// 'Polar' direction must not be avaliable in case of creating of the first point
		// in the line
		if (!Graph.it().getCPane().HAS_TWO_POINTS) {
			// we do not have a tangent angle - cancel ability to choice cos it 
			// makes no sense
			radioPolar.setEnabled(false);
		}
		
		// main JPanel method
		add(gimmepnlMain(), BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getParent());
	}

	// methods for gathering the intut data
	public double getDistance() {
		// The value may be an Integer (the initial 0) or another Number, hence the Number cast.
		return ((Number)txtDistance.getValue()).doubleValue();
	}
	
	public boolean isPolar() {
		return radioPolar.isSelected();
	}
	
	public double getAngle() {
		// The angle is always read from the radians field. Degree input reaches the caller only
		// through its conversion into that field.
		return ((Number)txtRadians.getValue()).doubleValue();
	}

	
	// main JPanel method 
	private JPanel gimmepnlMain() {
		JPanel mainPnl = new JPanel();
		mainPnl.setLayout(new BoxLayout(mainPnl, BoxLayout.Y_AXIS));
		mainPnl.add(gimmepnlAngleChoice());
		mainPnl.add(gimmepnlInputRadianAndDegree());
		mainPnl.add(gimmepnlInputDistance());
		return mainPnl;
	}
	
	// JPanel for choise angle direction
	private JPanel gimmepnlAngleChoice() {
		JPanel jpnl = new JPanel();
		jpnl.setLayout(new GridLayout(2,0));
		jpnl.add(radioPolar);
		jpnl.add(radioDirectional);
		jpnl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" Угол "),
				BorderFactory.createEmptyBorder(2, 1, 1 ,1)));
		return jpnl;
	}
	
	// JPanel to input angle value in radians and degrees
	private JPanel gimmepnlInputRadianAndDegree() {
		JPanel jpnl = new JPanel();		
		jpnl.setLayout(new GridLayout(2,0));
			jpnl.add(gimmepnlInputTurnInRadian());
			jpnl.add(gimmepnlInputTurnInDegrees());
		return jpnl;
	}
	
	// JPanel to input distance
	private JPanel gimmepnlInputDistance() {
		JPanel jpnl = new JPanel();
		jpnl.setLayout(new FlowLayout(FlowLayout.LEFT));			
			txtDistance = new JFormattedTextField(numberFormat_15);
			txtDistance.setValue(0);
			txtDistance.setColumns(10);
		jpnl.add(txtDistance);
		jpnl.add(new JLabel(" (м.)"));
		jpnl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" Расстояние "), 
				BorderFactory.createEmptyBorder(2, 1, 1 ,1)));
		return jpnl;
	}
	
	// JPanel to input angle value in radians
	private JPanel gimmepnlInputTurnInRadian() {
		JPanel jpnl = new JPanel();
		jpnl.setLayout(new FlowLayout(FlowLayout.LEFT));		
			txtRadians = new JFormattedTextField(numberFormat_15);
			// The initial value is set before the listener is attached. The listener writes
			// txtDegrees, which doesn't exist until gimmepnlInputTurnInDegrees runs.
			txtRadians.setValue(0);
			txtRadians.setColumns(10);
			// add event listener
			// when the rad-received we place degree, minutes and seconds in othe controls
			txtRadians.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// we avoid to do smth with degrees just cause they had been used for 
					// calculation rad-value (if this pointer == true). This makes sourwise 
					// loops if do not 
					if (flagRadiansDegrees) {
						return;
					}
					flagRadiansDegrees = true;
						// render degrees by given rad-value
						double[] dms = MathDegrees.toDMSrounded(
								((Number)event.getNewValue()).doubleValue(), null);
						txtDegrees.setValue(dms[0]);
						txtMinutes.setValue(dms[1]);
						// Seconds are rounded to 6 places for display only. The radians field
						// keeps the exact value.
						txtSeconds.setValue(Math2.round(dms[2], 6));
					flagRadiansDegrees = false;				
					}
			});
		jpnl.add(txtRadians);
		jpnl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" в радианах "), 
				BorderFactory.createEmptyBorder(2, 1, 1 ,1)));
		return jpnl;
	}
	
	// JPanel to input angle value in degrees
	private JPanel gimmepnlInputTurnInDegrees() {
		JPanel jpnl = new JPanel();
		jpnl.setLayout(new FlowLayout());
			JLabel lbl_00 = new JLabel("° ");				
			txtDegrees = new JFormattedTextField(numberFormat_15);
			// The initial value is set before the listener is attached, so building the form does
			// not write txtRadians.
			txtDegrees.setValue(0.0);
			txtDegrees.setColumns(10);
			// add event listener
			// when the degree-received we place rad. value in rad-control
			txtDegrees.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// we avoid to do smth with radians just cause they had been used for 
					// calculation deg/mnt/sec-value (if this pointer == true). This makes 
					// sourwise loops if do not 
					if (flagRadiansDegrees) {
						return;
					}
					flagRadiansDegrees = true;
						// render radian value by given degrees
						double rads = MathDegrees.toRadians(new double[] {
								((Number)txtDegrees.getValue()).doubleValue(),
								((Number)txtMinutes.getValue()).doubleValue(),
								((Number)txtSeconds.getValue()).doubleValue()});
						txtRadians.setValue(rads);
					flagRadiansDegrees = false;
				}
			});				
			// 
			JLabel lbl_01 = new JLabel("′ ");
			txtMinutes = new JFormattedTextField(numberFormat_15);
			txtMinutes.setValue(0);
			txtMinutes.setColumns(10);
			// add event listener
			// when the degree-received we place rad. value in rad-control
			txtMinutes.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// we avoid to do smth with radians just cause they had been used for 
					// calculation deg/mnt/sec-value (if this pointer == true). This makes 
					// sourwise loops if do not 
					if (flagRadiansDegrees) {
						return;
					}
					flagRadiansDegrees = true;
						// render radian value by given degrees
						double rads = MathDegrees.toRadians(new double[] {
								((Number)txtDegrees.getValue()).doubleValue(),
								((Number)txtMinutes.getValue()).doubleValue(),
								((Number)txtSeconds.getValue()).doubleValue()});
						txtRadians.setValue(rads);
					flagRadiansDegrees = false;
				}
			});
			// 
			JLabel lbl_02 = new JLabel("″");
			txtSeconds = new JFormattedTextField(numberFormat_15);
			txtSeconds.setValue(0);
			txtSeconds.setColumns(10);
			// add event listener
			// when the degree-received we place rad. value in rad-control
			txtSeconds.addPropertyChangeListener("value", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// we avoid to do smth with radians just cause they had been used for 
					// calculation deg/mnt/sec-value (if this pointer == true). This makes 
					// sourwise loops if do not 
					if (flagRadiansDegrees) {
						return;
					}
					flagRadiansDegrees = true;
						// render radian value by given degrees
						double rads = MathDegrees.toRadians(new double[] {
								((Number)txtDegrees.getValue()).doubleValue(),
								((Number)txtMinutes.getValue()).doubleValue(),
								((Number)txtSeconds.getValue()).doubleValue()});
						txtRadians.setValue(rads);
					flagRadiansDegrees = false;
				}
			});
		jpnl.add(txtDegrees);
		jpnl.add(lbl_00);
		jpnl.add(txtMinutes);
		jpnl.add(lbl_01);
		jpnl.add(txtSeconds);
		jpnl.add(lbl_02);
		jpnl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(" в градусах "), 
				BorderFactory.createEmptyBorder(2, 1, 1 ,1)));
		return jpnl;
	}
	
}
