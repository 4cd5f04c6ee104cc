/*
 * Fills a wizard panel where four cartridge combos are matched to existing fact cartridges or
 * proposed names and a graphic DBMS type is chosen, then passes the choices to the master dialog.
 * On every init call the combos are cleared and refilled from a service bank query, cartridges
 * with ids 1 to 4 are preselected, and the graphic DBMS names are reordered. exec copies the
 * current selections and both checkbox states into the master's shared steps data and asks the
 * convert controller to go on with progressMax. The combos are empty until init runs, so exec
 * depends on init having filled them first.
 */
package com.galsavex.wc.constructor2.converter;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.ServiceBankValue;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.FactCartridgeValue;
import com.galsavex.wc.util.constants.WcDbmsSupports;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Wizard step that picks four fact cartridges and a graphic DBMS type. Results go to steps data
 * under "fc1".."fc4", "gfType", "oldCart" and "geeCrs".
 */
public class SelectCartridgesStep implements MasterStep {

    private ConvertMetaDataMasterDialog master;

    private JPanel selectCartridgeView;

    /**
     * fp1Label to fp4Label label the four cartridge combos, and gp1Label labels the graphic DBMS
     * combo.
     */
    private JLabel fp1Label, fp2Label, fp3Label, fp4Label, gp1Label;

    /**
     * exec stores fp1Box to fp4Box under "fc1" to "fc4" in that order, and gp1Box under "gfType".
     */
    private JComboBox fp1Box, fp2Box, fp3Box, fp4Box, gp1Box;

    /**
     * Its state is stored under "oldCart" as a Boolean, and while it is ticked the four cartridge
     * combos are disabled.
     */
    private JCheckBox oldFactCart;

    /**
     * Starts selected and is stored under "geeCrs".
     */
    private JCheckBox geeCrsBox;

    /**
     * Passed to conditionConvertProcess in exec. It stays 10 unless setProgressMax is called.
     */
    private int progressMax = 10;

    /**
     * -1 means init has not run yet.
     */
    private int allProgressStart = -1;

    /**
     * Only the widgets are built here, so each combo is empty until init fills it, and
     * getSelectedItem on an empty combo returns null.
     */
    public SelectCartridgesStep(ConvertMetaDataMasterDialog master) {
        this.master = master;
        initView();
    }

    private void initView() {
        selectCartridgeView = new JPanel();
        selectCartridgeView.setBorder(new TitledBorder(LocaleResources.getString("convert_cartridges_step")));
        fp1Label = new JLabel(LocaleResources.getString("convert_data_path"));
        fp2Label = new JLabel(LocaleResources.getString("convert_arch_path"));
        fp3Label = new JLabel(LocaleResources.getString("convert_clss_path"));
        fp4Label = new JLabel(LocaleResources.getString("convert_arch_clss_path"));
        fp1Box = new JComboBox();
        fp2Box = new JComboBox();
        fp3Box = new JComboBox();
        fp4Box = new JComboBox();
        geeCrsBox = new JCheckBox("Создать описание систем координат");
        geeCrsBox.setSelected(true);
        oldFactCart = new JCheckBox("Использовать аспекты Northwind Cartography");
        // Ticking the box disables the four cartridge combos, but exec still stores their
        // selections.
        oldFactCart.addActionListener(new ActionListener() {
            // Each combo's enabled flag is the inverse of the box's state after the click. gp1Box
            // is never touched.
            public void actionPerformed(ActionEvent e) {
                fp1Box.setEnabled(!oldFactCart.isSelected());
                fp2Box.setEnabled(!oldFactCart.isSelected());
                fp3Box.setEnabled(!oldFactCart.isSelected());
                fp4Box.setEnabled(!oldFactCart.isSelected());
            }
        });
        gp1Label = new JLabel(LocaleResources.getString("convert_gc_type"));
        gp1Box = new JComboBox();
        selectCartridgeView.setLayout(new GridBagLayout());
        selectCartridgeView.add(fp1Label, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp1Box, new GridBagConstraints(1, 0, 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp2Label, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp2Box, new GridBagConstraints(1, 1, 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp3Label, new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp3Box, new GridBagConstraints(1, 2, 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp4Label, new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(fp4Box, new GridBagConstraints(1, 3, 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(oldFactCart, new GridBagConstraints(0, 4, 2, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
        selectCartridgeView.add(gp1Label, new GridBagConstraints(0, 5, 1, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(15,5,2,5),0,0));
        selectCartridgeView.add(gp1Box, new GridBagConstraints(1, 5, 1, 1, 100, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(15,5,2,5),0,0));
        selectCartridgeView.add(geeCrsBox, new GridBagConstraints(0, 6, 2, 1, 1, 1, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(0,5,2,5),0,0));
    }

    public JPanel getView() {
        return selectCartridgeView;
    }

    public Object getViewData() {
        return null;
    }

    public Object getStepData() {
        return null;
    }

    public void undo() {
    }

    public Object exec() {
        // Each stored value is the combo item itself: a FactCartridgeValue for an existing
        // cartridge or a String for a proposed or new name, so code reading these keys must handle
        // both types.
        master.getStepsData().put("fc1", fp1Box.getSelectedItem());
        master.getStepsData().put("fc2", fp2Box.getSelectedItem());
        master.getStepsData().put("fc3", fp3Box.getSelectedItem());
        master.getStepsData().put("fc4", fp4Box.getSelectedItem());
        master.getStepsData().put("gfType", gp1Box.getSelectedItem());
        master.getStepsData().put("oldCart", oldFactCart.isSelected());
        master.getStepsData().put("geeCrs", geeCrsBox.isSelected());
        // exec returns null on every call, and nothing in this step rejects the selections.
        Kernel.getInstance().getConvertController().conditionConvertProcess(progressMax);
        return null;
    }

    public void init() {
        // A service bank object with id 0 is built on every init and given the meta-model manager
        // and a field value before getChildsById lists the fact cartridges linked to it through
        // FactCartridgeValue.BANKID.
        ServiceBankValue fk = new ServiceBankValue("Служебный Банк", new Integer(0), "Oracle");
        fk.setMetaModelManager(Kernel.getInstance().getSuperMetaModelManager());
        fk.setMetaObjectFieldValue(0, new Integer(0));
        List childsId = fk.getChildsById(MetaObjectTypes.FACTCARTRIDGE, FactCartridgeValue.BANKID);
        // When no cartridges exist yet, four new names are offered. This guarantees at least five
        // entries, so the default indices 0..3 below are in range.
        boolean hasArch = FactCartridgeValue.getAllObjects(MetaObjectTypes.FACTCARTRIDGE, Kernel.getInstance().getSuperMetaModelManager()).size() != 0;
        // hasArch counts every fact cartridge the manager knows, not only those linked here. If
        // cartridges exist elsewhere but none is linked, the list holds only "Новый картридж", its
        // size is 1, and Math.min(3, 0) sends all four combos to index 0.
        if (!hasArch) {
            childsId.add("Информация");
            childsId.add("Архив_информации");
            childsId.add("Классификаторы");
            childsId.add("Архив_классификаторов");
        }
        // "Новый картридж" is always the last entry.
        childsId.add("Новый картридж");
        // Clearing first means a repeated init does not duplicate the items.
        fp1Box.removeAllItems();
        fp2Box.removeAllItems();
        fp3Box.removeAllItems();
        fp4Box.removeAllItems();
        // Default picks when no cartridge with id 1..4 is found. A default beyond the end of a
        // short list falls back to the last entry, since setSelectedIndex throws for an
        // out-of-range index.
        int fp1 = 0;
        int fp2 = 1;
        int fp3 = 2;
        int fp4 = 3;
        // The same list goes into all four combos, so index i names the same item in each. If ids
        // repeat, the last match wins.
        for (int i = 0; i < childsId.size(); i++) {
            // Entries that are Strings, or cartridges whose ids are outside 1 to 4, leave the
            // defaults unchanged. For example, the list [id 2, id 1, id 5, "Новый картридж"] gives
            // fp1 = 1, fp2 = 0, fp3 = 2 (the id 5 cartridge) and fp4 = 3, so a default can also
            // point at a cartridge that belongs to no role.
            if (childsId.get(i) instanceof FactCartridgeValue) {
                if (((FactCartridgeValue)childsId.get(i)).getId() == 1) {
                    fp1 = i;
                }
                else if (((FactCartridgeValue)childsId.get(i)).getId() == 2) {
                    fp2 = i;
                }
                else if (((FactCartridgeValue)childsId.get(i)).getId() == 3) {
                    fp3 = i;
                }
                else if (((FactCartridgeValue)childsId.get(i)).getId() == 4) {
                    fp4 = i;
                }
            }
            fp1Box.addItem(childsId.get(i));
            fp2Box.addItem(childsId.get(i));
            fp3Box.addItem(childsId.get(i));
            fp4Box.addItem(childsId.get(i));
        }
        fp1Box.setSelectedIndex(Math.min(fp1, childsId.size() - 1));
        fp2Box.setSelectedIndex(Math.min(fp2, childsId.size() - 1));
        fp3Box.setSelectedIndex(Math.min(fp3, childsId.size() - 1));
        fp4Box.setSelectedIndex(Math.min(fp4, childsId.size() - 1));
        // The list starts empty. If getDbmsNames throws, the error is shown and any names added
        // before the failure are kept, so gp1Box may end up partly filled or empty, and exec then
        // stores null under "gfType".
        List dbmsNames = new ArrayList();
        try {
            List names = Kernel.getInstance().getDbmsClient().
            getDbmsNames(WcDbmsSupports.GraphicDao);
            for (Iterator it = names.iterator(); it.hasNext();) {
                String dbmsName = (String)it.next();
                // Matching ignores case. A matching name goes to the front, so it becomes the
                // combo's default selection.
                if (dbmsName.equalsIgnoreCase("CPS graphic")) {
                    dbmsNames.add(0, dbmsName);
                }
                else {
                    dbmsNames.add(dbmsName);
                }
            }
        }
        catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
        // Refilled on every init. Swing's default combo model selects the first item added to an
        // empty combo, which is why the front position counts.
        gp1Box.removeAllItems();
        for (int i = 0; i < dbmsNames.size(); i++) {
            gp1Box.addItem(dbmsNames.get(i));
        }
        // The step registers itself with the convert controller only after all combos are filled.
        Kernel.getInstance().getConvertController().setStep(this);
        // Entered again, overall progress resets to its value on the first visit.
        if (allProgressStart == -1) {
            allProgressStart = master.getAllProgress().getValue();
        }
        else {
            master.getAllProgress().setValue(allProgressStart);
        }
    }

    /**
     * The value set here is what exec passes to conditionConvertProcess.
     */
    public void setProgressMax(int progresMax) {
        this.progressMax = progresMax;
    }

    public int getProgressMax() {
        return progressMax;
    }

    /**
     * This share is fixed, unlike progressMax, which setProgressMax can change.
     */
    public double getProgressPart() {
        return 0.03;
    }

}
