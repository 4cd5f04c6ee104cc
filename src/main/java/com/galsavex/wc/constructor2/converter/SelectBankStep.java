/*
 * A conversion wizard step where the user names a new bank and chooses a DBMS and its connection
 * parameters. On init it fills the DBMS combo from the kernel's DBMS client and restores earlier
 * choices from the master dialog's shared steps data map. It then builds a ParamsObject of bank
 * properties and shows the connection URL made from them. Changing the DBMS, or editing the
 * parameters in the dialog, rebuilds that URL. On exec it rejects a name already used by a bank of
 * the selected model, stores the name, URL and DBMS type in steps data, and starts the conversion
 * with progressMax.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.kernel.dbmsclient.DbmsClientInterface;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.swing.component.CellView;
import com.galsavex.wc.swing.component.ParametersDialog;
import com.galsavex.wc.swing.component.ParamsViewConnector;
import com.galsavex.wc.swing.component.table.editor.StringCellEditor;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;
import com.galsavex.wc.util.Parameter;
import com.galsavex.wc.util.ParamsObject;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SelectBankStep implements MasterStep {

    /**
     * Wizard dialog owning this step; its steps data map carries values between steps and across
     * re-entry, and init resets its overall progress bar.
     */
    private ConvertMetaDataMasterDialog master;

    private JPanel createBankView;

    private JTextField bankNameField;

    private JComboBox dbmsBox;

    private JTextField dataSourceField;

    private CellView propView;

    /**
     * Passed to conditionConvertProcess in exec; stays 10 unless setProgressMax changes it.
     */
    private int progressMax = 10;

    /**
     * -1 means init has not run yet; afterwards it holds the overall progress value recorded on
     * the first entry.
     */
    private int allProgressStart = -1; 

    /**
     * Connection properties for the selected DBMS; setURLLabel reads their values by position, so
     * their order must match the property names from the DBMS client.
     */
    private ParamsObject params;

    private ParametersDialog paramsDialog;

    /**
     * Cleared by init while the combo is refilled, so item events from removeAllItems, addItem and
     * setSelectedItem do not rebuild params from defaults and overwrite values parsed from the
     * saved URL.
     */
    private boolean canChange = true;

    /**
     * Last URL built by setURLLabel; exec saves it under dataSourceField.
     */
    private String url;

    public SelectBankStep (ConvertMetaDataMasterDialog master) {

        this.master = master;
        initView();
    }

    private void initView(){

        createBankView = new JPanel();
        createBankView.setBorder(new TitledBorder(LocaleResources.getString("convert_bank_step")));
        JLabel bankNameLabel = new JLabel(LocaleResources.getString("message.bankName"));
        JLabel dataSourceLabel = new JLabel("URL соединения:");
        JLabel dbms = new JLabel("СУБД:");
        bankNameField = new JTextField("");
        // Text shown until init calls setURLLabel; the field is read-only and only displays the
        // built URL.
        dataSourceField = new JTextField("jdbc:oracle:thin:username/password@hostname:1521:orcl");
        dataSourceField.setBorder(BorderFactory.createEmptyBorder());
        dataSourceField.setEditable(false);
        dataSourceField.setFont(new Font("Tahoma", Font.BOLD, 11));
        dbmsBox = new JComboBox();
        dbmsBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent e) {
                if (canChange) {
                    // A user change of DBMS drops the current values and takes the new DBMS's
                    // defaults, because isInit is false.
                    params = getParamsObject((String)dbmsBox.getSelectedItem(), false);
                    setURLLabel();
                }
            }
        });
        JButton bt = new JButton ("Параметры");
        bt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // The dialog is created once and reused; the URL is rebuilt after work returns so
                // edits to params are shown.
                if (paramsDialog==null) {
                    paramsDialog = new ParametersDialog(JOptionPane.getFrameForComponent(master));
                }
                paramsDialog.work("Параметры", params);
                setURLLabel();
            }
        });
        createBankView.setLayout(new GridBagLayout());
        createBankView.add(bankNameLabel, new GridBagConstraints(0 ,0 , 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
        createBankView.add(bankNameField, new GridBagConstraints(1 ,0 , 3, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),0,0));
        createBankView.add(dbms, new GridBagConstraints(0 ,1 , 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5),0,0));
        createBankView.add(dbmsBox, new GridBagConstraints(1 ,1 , 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,5,5),0,0));
        createBankView.add(bt, new GridBagConstraints(2,1,1,1,1.0,1.0,GridBagConstraints.EAST,
            GridBagConstraints.NONE,new Insets(0,5,5,5),0,0));
        createBankView.add(dataSourceLabel, new GridBagConstraints(0 ,3 , 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(15,5,5,5),0,0));
        createBankView.add(dataSourceField, new GridBagConstraints(1 ,3 , 3, 1, 1, 1, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(15,5,5,5),0,0));

    }

    /**
     * Collects parameter values in toVector order and asks the DBMS client to build a URL from
     * them. If that call throws, the error is shown and the previous url stays in the field.
     */
    private void setURLLabel(){
        Vector par = params.toVector();
        String url[] = new String[par.size()];
        for (int i = 0; i < par.size(); i++){
            url[i] = (String)((Parameter)par.get(i)).getValue();
        }
        try{
            this.url = Kernel.getInstance().getDbmsClient().getConectionUrl((String)dbmsBox.getSelectedItem(), url);
        }
        catch(Exception ex){
            Kernel.getInstance().showError(ex);
        }
        dataSourceField.setText(this.url);
        dataSourceField.setToolTipText(dataSourceField.getText());
    }

    /**
     * Makes one Parameter per property name. Its value comes from the same index in the DBMS
     * defaults, or, when isInit is true and steps data holds a URL, from the values parsed out of
     * that URL. For example, names {host, port} and parsed values {"h1", "1521"} give host=h1 and
     * port=1521. Every name is bound to one shared string CellView. Exceptions are printed, and a
     * partly filled or empty object is returned.
     */
    private ParamsObject getParamsObject(String dbmsName, boolean isInit){
        ParamsObject p = new ParamsObject();
        try{
            DbmsClientInterface client = Kernel.getInstance().getDbmsClient();
            String[] parNames = client.getBankPropertyNames(dbmsName);
            String[] parVal = client.getBankPropertyDefaults(dbmsName);
            if (isInit) {
                Object url = master.getStepsData().get("dataSourceField");
                if (url!=null) {
                    parVal = client.parseConnectionUrl(dbmsName, (String)url);
                }
            }
            for (int i = 0; i < parNames.length; i++){
                if (propView == null) {
                    propView = new CellView();
                    propView.setCellEditor(new StringCellEditor(new JTextField()));
                    propView.setCellRenderer(new StringCellRenderer());
                }
                ParamsViewConnector.putView(parNames[i], propView);
                p.setParameter(new Parameter(parVal[i], parNames[i], parNames[i]));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return p;
    }

    public void init() {
        Kernel.getInstance().getConvertController().setStep(this);
        // The first entry records the overall progress; later entries reset the bar to that
        // recorded value.
        if (allProgressStart == -1) {
            allProgressStart = master.getAllProgress().getValue();
        }
        else  {
            master.getAllProgress().setValue(allProgressStart);
        }
        // ограничение на разрешение выбора(при выборе во время инициализации будет происходить неверное поведение)
        canChange = false;
        dbmsBox.removeAllItems();
        try {
            List names = Kernel.getInstance().getDbmsClient().
            getDbmsNames(WcDbmsSupports.BankDb);
            for (Iterator it1 = names.iterator(); it1.hasNext();){
                dbmsBox.addItem(it1.next());
            }
            // Restores the DBMS saved by an earlier exec; otherwise the first entry is selected.
            Object url = master.getStepsData().get("dbmsType");
            if (url!=null)
                dbmsBox.setSelectedItem(url);
            else
                dbmsBox.setSelectedIndex(0);
            // Re-enabled before params are built here with isInit true, so a saved URL is parsed
            // instead of defaults being used.
            canChange = true;
            params = getParamsObject((String)dbmsBox.getSelectedItem(), true);
            setURLLabel();
        }
        catch (Exception ex) {
            Kernel.getInstance().showError(ex);
        }
    }

    public void setProgressMax(int progresMax) {
        this.progressMax = progresMax;
    }

    public int getProgressMax() {
        return progressMax;
    }

    public double getProgressPart() {
        // Fixed share of overall progress assigned to this step.
        return 0.06;
    }

    public JPanel getView() {
        return createBankView;
    }

    public Object getViewData() {
        return null;
    }

    public Object getStepData() {
        return null;
    }

    /**
     * exec only writes steps data keys, which the next exec overwrites, so nothing is rolled back
     * here.
     */
    public void undo() {
    }

    public Object exec() {
        // The name check runs only when a model is selected (id > 0) and compares with
        // case-sensitive equals against each of that model's banks.
        int modelId = Kernel.getInstance().getCurrentFrame().getTree().getSelectedModelId();
        if (modelId > 0) {
            List banks = ModelValue.getModel(modelId, Kernel.getInstance().getSuperMetaModelManager()).getBanks();
            for (int i = 0; i < banks.size(); i++) {
                if (((BankValue)banks.get(i)).getName().equals(bankNameField.getText())) {
                    JOptionPane.showMessageDialog(master, "Банк с таким названием уже существует!",
                            "Ошибка!", JOptionPane.ERROR_MESSAGE);
                    // When the name is taken, nothing is stored and Boolean.FALSE is returned;
                    // success returns null.
                    return Boolean.FALSE;
                }
            }
        }
        // init and getParamsObject read dbmsType and dataSourceField back when the step is entered
        // again.
        master.getStepsData().put("bankNameField", bankNameField.getText());
        master.getStepsData().put("dataSourceField", url);
        master.getStepsData().put("dbmsType", dbmsBox.getSelectedItem());
        // Appends the chosen bank name to the wizard title.
        master.setTitle(master.getTitleText() + " - " + bankNameField.getText());
        // Hands control to the convert controller with this step's progressMax.
        Kernel.getInstance().getConvertController().conditionConvertProcess(progressMax);
        return null;
    }
}
