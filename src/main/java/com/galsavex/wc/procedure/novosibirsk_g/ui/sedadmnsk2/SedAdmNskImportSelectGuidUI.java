/*
 * Dialog for choosing a department and a set of years from the import records. On its first call,
 * initData drops incomplete records, indexes the rest by department and year, and fills the
 * department box in group order. It also fills the years list with every year and then restores
 * the previous choice. Changing the department reloads the years list with that department's years
 * and preselects the newest. onOk keeps only years that have records for the chosen department and
 * hands those records back through additionParam.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui.sedadmnsk2;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.MutableComboBoxModelImpl;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.swing.component.SelectedList;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.CollectionUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class SedAdmNskImportSelectGuidUI extends ComponentUIDialog<SedAdmNskImportGuidData> {

    /**
     * Department-to-year-to-records index from groupByDepartYear; set in initData and read by the
     * department listener and onOk.
     */
    private Map<String, Map<String, List<SaniRecord>>> groupSaniMap;
    
    private MutableComboBoxModelImpl<String> departModel;
    
    private JComboBox<String> departCb;

    private SelectedList<String> yearsList;
    
    public void initComponents() throws Exception {
        departModel = new MutableComboBoxModelImpl<>();
        departCb = new JComboBox<>(departModel);
        yearsList = new SelectedList<>(String.class);
        // The listener reads groupSaniMap, so initData must run before a department is chosen;
        // every combo entry comes from that map's keys.
        SwingUtil.installValueChangeListener(departCb, new ValueChangeListener2<String>() {
            @Override
            public void valueChanged(JComponent source, String value) {
                String depart = (String)departCb.getSelectedItem();
                if (depart == null) {
                    yearsList.setEnabled(false);
                } else {
                    yearsList.setEnabled(true);
                    // получаем года
                    Map<String, List<SaniRecord>> yearMap = groupSaniMap.get(depart);
                    List<String> years = SaniRecord.sortYears(yearMap.keySet());
                    yearsList.setValues(years);
                    // Years are sorted newest first, so the first entry is the most recent; with
                    // no years, the empty list is passed on unchanged.
                    if (!years.isEmpty()) {
                        years = years.subList(0, 1);
                    }
                    yearsList.setSelected(years);
                }
            }
        }); 
    }

    public void initLayout() throws Exception {
        setLayout(new TwoColumnLayout());
        add(new JLabel("Департамент"), TwoColumnConstraint.LINE);
        add(departCb, TwoColumnConstraint.LINE);
        add(new JLabel("Годы"), TwoColumnConstraint.LINE);
        add(yearsList, TwoColumnConstraint.SCALABLE);
    }

    @Override
    public boolean initData(ClientDialogContext ctx, SedAdmNskImportGuidData additionData, boolean first) throws Exception {
        // Setup happens only on the first call, so later calls keep the user's current choice.
        if (first) {
            // разделяем записи по департаменту и году
            List<SaniRecord> records = SaniRecord.excludeBreakRecords(additionData.getAllRecords());
            groupSaniMap = SaniRecord.groupByDepartYear(records);
            
            // Until a department is picked, the list shows the years of all departments and stays
            // disabled.
            List<String> years = SaniRecord.getYears(records);
            yearsList.setValues(years);
            yearsList.setEnabled(false);

            // порядок сортировки департаментов
            Map<String, Integer> sortMap = SaniRecord.getDepartSort2group(records);
            // список департаментов
            List<String> departs = SaniRecord.sortDeparts(groupSaniMap.keySet(), sortMap);
            departModel.addAll(departs);
            
            List<SaniRecord> selectedRecords = SaniRecord.excludeBreakRecords(additionData.getSelectedRecords());
            if (!CollectionUtil.isEmpty(selectedRecords)) {
                // Gives one department if all saved records share it, or ALL_DEPART if they span
                // several; the null check skips a department that no longer appears in the data.
                String depart = SaniRecord.getSaveDepart(selectedRecords);
                if (groupSaniMap.get(depart) != null) {
                    // определяем департамент
                    departCb.setSelectedItem(depart);
                    // определяем года
                    years = SaniRecord.getYears(selectedRecords);
                    // выбираем года
                    yearsList.setSelected(years);                
                }
            }
        }
        return super.initData(ctx, additionData, first);
    }

    @Override
    public void onOk() throws Exception {
        String depart = (String)departCb.getSelectedItem();
        Map<String, List<SaniRecord>> departYearsMap = groupSaniMap.get(depart);
        if (departYearsMap == null) {
            departYearsMap = Collections.emptyMap();
        }
        
        List<String> years = yearsList.getSelectedValues();
        // Drops selected years with no records for this department, so each lookup below finds a
        // list.
        years.retainAll(departYearsMap.keySet());
        
        // Records are appended year by year, in the order of the selected years.
        List<SaniRecord> records = new LinkedList<>();
        for (String year : years) {
            List<SaniRecord> recs = departYearsMap.get(year);
            records.addAll(recs);
        }
        additionParam.setSelectedRecords(records);

        super.onOk();
    }

    
}
