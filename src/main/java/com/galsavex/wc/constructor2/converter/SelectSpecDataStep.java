/*
 * Builds the wizard panel for conversion options: one checkbox enables report conversion with a
 * report XML path and a proc file path, and another enables XML conversion with a GUI file path.
 * exec copies the three paths and both checkbox states into the dialog's shared steps-data map,
 * then asks the convert controller to continue with this step's progressMax. As in
 * SelectSourceStep, init registers the step as current and records the overall progress value on
 * first entry, restoring it on later entries.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SelectSpecDataStep implements MasterStep {
	/**
	 * Owning dialog; used for file selection, the progress bar and the steps-data map.
	 */
	ConvertMetaDataMasterDialog master;
	private JPanel convertSpecDataView;
	private JCheckBox reportBox;
	private JTextField reportXMLField;
	private JButton reportXMLButton;
	private JCheckBox xmlBox;
	private JTextField guiField;
	private JButton guiButton;
	private JTextField procField;
	private JButton procButton;
	
	/**
	 * Default of 10 progress units passed on by exec; setProgressMax replaces it.
	 */
	private int progressMax = 10;
	
	/**
	 * Stays -1 until init first runs, then holds the progress value to restore.
	 */
	private int allProgressStart = -1;
	
	public SelectSpecDataStep(ConvertMetaDataMasterDialog converDialog){
		master = converDialog;
		
		initView();
	}
	
	// initialization
	private void initView(){
		convertSpecDataView = new JPanel();
		convertSpecDataView.setBorder(new TitledBorder(LocaleResources.getString("convert_spec_step")));
		
		reportBox = new JCheckBox(LocaleResources.getString("convert_move_report"));
		// Both boxes start selected and all fields start editable, so the initial state already
		// matches what the listeners would set.
		reportBox.setSelected(true);
		// The listener uses fields assigned further down; it runs only on a click, by which time
		// initView has assigned them all.
		reportBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unchecking makes both report path fields read-only and disables their buttons
				// but keeps their text; exec stores that text whatever the box state, with the
				// flag alongside.
				reportXMLField.setEditable( reportBox.isSelected() );
				reportXMLButton.setEnabled( reportBox.isSelected() );
				procField.setEditable( reportBox.isSelected() );
				procButton.setEnabled( reportBox.isSelected() );
			}
		});
		
		xmlBox = new JCheckBox(LocaleResources.getString("convert_move_xml"));
		xmlBox.setSelected(true);
		xmlBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same toggle for the GUI path and its button, driven by the XML box.
				guiField.setEditable( xmlBox.isSelected() );
				guiButton.setEnabled( xmlBox.isSelected() );
			}
		});
		
		JLabel xmlLabel = new JLabel(LocaleResources.getString("convert_xml_file"));
		reportXMLField = new JTextField("");
		
		JLabel guiLabel = new JLabel(LocaleResources.getString("convert_gui_file"));
		guiField = new JTextField("");
		
		JLabel procLabel = new JLabel(LocaleResources.getString("convert_proc_file"));
		procField = new JTextField("");
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/pictures/open_1.gif"));
	    
		guiButton = new JButton(icon);
	    procButton = new JButton(icon);
	    reportXMLButton = new JButton(icon);
	    
	    reportXMLButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	// All three browse buttons use the same XML filter; a null result leaves the field
	        	// unchanged.
	        	String fileName = master.selectFile(true, "XML File", "xml");
	        	if(fileName!=null) 
	        		reportXMLField.setText(fileName);
	        }
	    });
	    
	    guiButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String fileName = master.selectFile(true, "XML File", "xml");
	        	if(fileName!=null) 
	        		guiField.setText(fileName);
	        }
	    });
	    
	    procButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String fileName = master.selectFile(true, "XML File", "xml");
	        	if(fileName!=null) 
	        		procField.setText(fileName);
	        }
	    });
	    
	    // Rows: 0 report box across three columns, 1 report XML, 2 proc file, 3 XML box across
	    // three columns, 4 GUI file. The 30-pixel bottom inset on row 2 separates the report group
	    // from the XML group.
	    convertSpecDataView.setLayout( new GridBagLayout() );
	    convertSpecDataView.add(reportBox,new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
	    
	    convertSpecDataView.add(xmlLabel,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),
				0, 0));
	    convertSpecDataView.add(reportXMLField,new GridBagConstraints(1, 1, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),
				0, 0));
	    convertSpecDataView.add(reportXMLButton,new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5),
				0, 0));
	    
	    convertSpecDataView.add(procLabel,new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,30,5),
				0, 0));
	    convertSpecDataView.add(procField,new GridBagConstraints(1, 2, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,30,5),
				0, 0));
	    convertSpecDataView.add(procButton,new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,30,5),
				0, 0));
	    
	    convertSpecDataView.add(xmlBox,new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),
				0, 0));
	    
	    convertSpecDataView.add(guiLabel,new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),
				0, 0));
	    convertSpecDataView.add(guiField,new GridBagConstraints(1, 4, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),
				0, 0));
	    convertSpecDataView.add(guiButton,new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,5,5,5),
				0, 0));
	}
	
	/**
	 * Панель с интерфейсом мастера
	 */
	public JPanel getView(){
		return convertSpecDataView;
	}
	
	public Object getViewData(){
		return null;
	}
	
	public Object getStepData(){
		return null;
	}
	
	public void undo(){
		
	}
	
	public Object exec(){
		// Paths are stored as typed even when their box is unchecked; an empty field is stored as
		// "".
		master.getStepsData().put("reportPath", reportXMLField.getText() );
		master.getStepsData().put("guiPath", guiField.getText() );
		master.getStepsData().put("procPath", procField.getText() );
		// The checkbox states go in as Boolean objects under the keys convertReport and
		// convertXML.
		master.getStepsData().put("convertReport", new Boolean(reportBox.isSelected()) );
		master.getStepsData().put("convertXML", new Boolean(xmlBox.isSelected()) );
		
		// There is no try block here, unlike SelectSourceStep.exec, so an exception from the
		// controller propagates to the caller of exec.
		Kernel.getInstance().getConvertController().conditionConvertProcess(progressMax);
		return null;
	}

	/**
	 * Инициализация шага
	 */
	public void init(){
		// Makes this step the convert controller's current step.
		Kernel.getInstance().getConvertController().setStep( this );
		// On first entry the bar value is captured; on later entries it is restored. For example,
		// a bar captured at 40 and later showing 52 is reset to 40.
		if(allProgressStart == -1)
			allProgressStart = master.getAllProgress().getValue();
		else
			master.getAllProgress().setValue(allProgressStart);
	}
	
	public void setProgressMax(int progressMax){
		this.progressMax = progressMax;
	}
	
	public int getProgressMax(){
		return progressMax;
	}
	
	/**
	 * Число, показывающее, какую часть заполняет данный шаг в общем процессе работы мастера
	 */
	public double getProgressPart(){
		// Four percent of the whole wizard; together with SelectSourceStep's 0.05, these two steps
		// take 0.09.
		return 0.04;
	}
}
