/*
 * Builds the wizard panel where the user picks a model database file, a workgroup file, a user
 * name, a password, a form2xml source file and a log file. When exec runs, it opens a JDBC
 * connection from these values and stores it, together with the chosen paths, in the dialog's
 * shared steps-data map for later steps. It then asks the convert controller to continue with this
 * step's progressMax. init makes this step the controller's current one and records or restores
 * the overall progress bar value, so re-entering the step puts progress back where it first
 * started.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SelectSourceStep implements MasterStep {
	/**
	 * Owning dialog; supplies the file chooser, the overall progress bar and the shared steps-data
	 * map.
	 */
	private ConvertMetaDataMasterDialog master;
	private JPanel selectSourceView;
	private JTextField modelField;
	private JTextField wgField;
	private JTextField form2xmlField;
	private JTextField userNameField;
	private JTextField passwordField;
	private JTextField reportLogField;
	
	/**
	 * Progress units that exec passes to conditionConvertProcess; the default is 5, and
	 * setProgressMax replaces it.
	 */
	private int progressMax = 5;
	
	/**
	 * Overall progress value captured by the first init call; -1 means init has not run yet.
	 */
	private int allProgressStart = -1;
	
	public SelectSourceStep(ConvertMetaDataMasterDialog masterView){
		this.master = masterView;
		
		// Building the panel here means getView returns a complete panel as soon as the step
		// exists.
		initView(); 
	}
	
	// initialization
	private void initView(){
		selectSourceView =new JPanel(); 
		selectSourceView.setBorder(new TitledBorder(LocaleResources.getString("convert_source_step")));
		
		JLabel modelLabel = new JLabel(LocaleResources.getString("convert_model_source"));
		JLabel wgLabel = new JLabel(LocaleResources.getString("convert_wg_source"));
		JLabel userLabel = new JLabel(LocaleResources.getString("convert_user"));
		JLabel passwordLabel = new JLabel(LocaleResources.getString("convert_password"));
		JLabel form2xmlLabel = new JLabel(LocaleResources.getString("convert_form2xml_source"));
		JLabel logLabel = new JLabel(LocaleResources.getString("convert_log_file"));
		
		modelField = new JTextField();
		wgField = new JTextField();
		userNameField = new JTextField();
		// Declared as JTextField but built as JPasswordField, so input is masked while exec still
		// reads it through getText.
		passwordField = new JPasswordField();
		form2xmlField = new JTextField();
		reportLogField = new JTextField();
	    
	    // One icon loaded from the classpath is shared by all four browse buttons.
	    ImageIcon icon = new ImageIcon(getClass().getResource("/pictures/open_1.gif"));
	    
	    JButton modelButton = new JButton(icon);
	    JButton wgButton = new JButton(icon);
	    JButton form2xmlButton = new JButton(icon);
	    JButton logButton = new JButton(icon);
	    
	    modelButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	// A null result from selectFile leaves the field with its previous text; otherwise
	        	// the chosen path replaces it.
	        	String fileName = master.selectFile(false, "Access database", "mdb");
	        	if(fileName!=null) 
    				modelField.setText(fileName);
	        }
	    });
	    
	    wgButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	// The workgroup chooser accepts two extensions, mdw and mda, while the other
	        	// database chooser accepts only mdb.
	        	String fileName = master.selectFile(false, "Workgroup file", "mdw", "mda");
	        	if(fileName!=null) 
    				wgField.setText(fileName);
	        }
	    });
	    
	    form2xmlButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String fileName = master.selectFile(false, "Access database", "mdb");
	        	if(fileName!=null) 
    				form2xmlField.setText(fileName);
	        }
	    });
	    
	    logButton.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	String fileName = master.selectFile(false, "Log File", "log");
	        	if(fileName!=null) 
    				reportLogField.setText(fileName);
	        }
	    });
	    
	    // Rows are 0 model, 1 workgroup, 2 user, 3 password, 4 form2xml, 5 log. Columns are
	    // labels, fields and buttons. Fields have weightx 100 against 1 for each neighbour, so a
	    // row's spare width goes about 100/102, or 98 percent, to the field.
	    selectSourceView.setLayout(new GridBagLayout());
	    selectSourceView.add(modelLabel,new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(modelField,new GridBagConstraints(1, 0, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(modelButton,new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),
				0, 0));
		
		selectSourceView.add(wgLabel,new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(wgField,new GridBagConstraints(1, 1, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(wgButton,new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),
				0, 0));
		
		// Rows 2 and 3 have no browse button, so their column-2 cells stay empty.
		selectSourceView.add(userLabel,new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(userNameField,new GridBagConstraints(1, 2, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		
		selectSourceView.add(passwordLabel,new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(passwordField,new GridBagConstraints(1, 3, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		
		selectSourceView.add(form2xmlLabel,new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(form2xmlField,new GridBagConstraints(1, 4, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(form2xmlButton,new GridBagConstraints(2, 4, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),
				0, 0));
		
		selectSourceView.add(logLabel,new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(reportLogField,new GridBagConstraints(1, 5, 1, 1, 100.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),
				0, 0));
		selectSourceView.add(logButton,new GridBagConstraints(2, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5),
				0, 0));
	}
	
	/**
	 * Инициализация шага
	 */
	public void init(){
		Kernel.getInstance().getConvertController().setStep( this );
		// The first call remembers the bar value, and every later call resets the bar to it. For
		// example, if the bar was 20 on first entry and is 35 on returning, it goes back to 20.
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
		// Fixed share of the whole wizard taken by this step: 0.05, that is five percent.
		return 0.05;
	}
	
	/**
	 * Панель с интерфейсом мастера
	 */
	public JPanel getView(){
		return selectSourceView;
	}
	
	/**
	 * No view or step data objects are returned; this step's results go into the steps-data map in
	 * exec instead.
	 */
	public Object getViewData(){
		return null;
	}
	
	public Object getStepData(){
		return null;
	}
	
	/**
	 * Nothing is reversed here; values that exec already put into the steps-data map stay there.
	 */
	public void undo(){
		
	}
	
	public Object exec(){
		Connection conn = null; 
		// The JDBC-ODBC bridge driver class; exec loads it by name so that it registers with
		// DriverManager.
		String driver = "sun.jdbc.odbc.JdbcOdbcDriver"; 
		// Field text is joined as typed into ODBC attributes: UID and PWD from the credentials,
		// DBQ the model file, SystemDB the workgroup file. For example, user admin gives
		// "UID=admin;", and an empty field gives "UID=;".
		String dbUrl = "jdbc:odbc:;DRIVER=Microsoft Access Driver (*.mdb);" + 
					   "UID=" + userNameField.getText() + ";PWD=" + passwordField.getText() + ";" +
					   "DBQ=" + modelField.getText() + ";" +
					   "SystemDB=" + wgField.getText() + ';';
		try{
			// Throws ClassNotFoundException when the driver class is absent, which sends control
			// to the catch below before anything is stored.
			Class.forName(driver); 
			conn = DriverManager.getConnection(dbUrl);
			
			// The open connection is shared under the key "conn"; this step does not close it.
			master.getStepsData().put("conn", conn);
			// The paths are stored under these exact string keys, so any code reading the map must
			// use the same names.
			master.getStepsData().put("modelField", modelField.getText());
			master.getStepsData().put("form2xmlField", form2xmlField.getText());
			master.getStepsData().put("logFileName", reportLogField.getText());
			
			// Reached only after the connection opened and the map was filled; a failure while
			// loading or connecting skips this call.
			Kernel.getInstance().getConvertController().conditionConvertProcess(progressMax);
		}
		catch(Exception err){
			// Any exception is shown through the kernel, and exec still returns null, just as it
			// does on success.
			Kernel.getInstance().showError(err);
		}
		return null;
	}

}
