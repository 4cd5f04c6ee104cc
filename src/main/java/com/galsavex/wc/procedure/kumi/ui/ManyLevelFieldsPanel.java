/*
 * Parses a field descriptor string into fields, lays out a labelled control for each field, and on
 * request reads the controls back into the fields' values. The fields and controls lists are
 * filled in the same order, so getFields pairs them by index. Only type codes 0 and 9 get a
 * control. Any other type gets a null entry and no input.
 */
package com.galsavex.wc.procedure.kumi.ui;

import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.util.FieldTypes;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ManyLevelFieldsPanel extends JPanel {

  private List<ManyLevelField> fields = new ArrayList<ManyLevelField>();
  private List<JComponent> controls = new ArrayList<JComponent>();

  public ManyLevelFieldsPanel(String fields) {
    prepareAdditionalFields(fields);
    createUI();
  }

  private void createUI(){
    setLayout(new BorderLayout());
    setBorder(new EmptyBorder(20,20,0,20));
    JPanel innerAddFieldsPanel = new JPanel(new GridLayout(fields.size(),1));
    for (ManyLevelField field:fields){
      JPanel fieldPanel = new JPanel(new GridLayout(1,2));
      fieldPanel.add(new JLabel(field.getFieldDescr()));
      JComponent control = null;
      // type 0: integer field, type 9: date field
      if (field.getFieldType() == 0){
        control = new JTextField();
        if(field.getDefValue()!=null)
          ((JTextField)control).setText(String.valueOf(field.getDefValue()));
        fieldPanel.add(control);
      }
      else if(field.getFieldType() == 9){
        control = new CalendarComboBox(true, false);
        fieldPanel.add(control);
      }
      // Added even when null, so each control keeps the same index as its field.
      controls.add(control);
      innerAddFieldsPanel.add(fieldPanel);
    }
    add(innerAddFieldsPanel, BorderLayout.WEST);
  }

  // format: descr#name:type[#default];...
  private void prepareAdditionalFields(String desc){
    // For example, "Count#cnt:int#5" gives label Count, name cnt, the type code that FieldTypes
    // returns for "int", and default "5". An empty string, or an entry with no ':' or no '#',
    // throws an index exception.
    String[] parts = desc.split(";");
    for (String field:parts){
      String[] pair = field.split(":");
      String[] names = pair[0].split("#");
      String[] values = pair[1].split("#");
      ManyLevelField f = new ManyLevelField();
      f.setFieldDescr(names[0]);
      f.setFieldName(names[1]);
      f.setFieldType(FieldTypes.getType(values[0]));
      if (values.length>1){
        f.setDefValue(values[1]);
      }
      fields.add(f);
    }
  }

  public List<ManyLevelField> getFields(){
    for (int i=0;i<fields.size();i++){
      ManyLevelField field = fields.get(i);
      JComponent control = controls.get(i);
      if (field.getFieldType()== 0){
        try{
          // Blank or non-numeric text is ignored, so the field keeps its earlier value, which
          // starts as null.
          int val = Integer.parseInt(((JTextField)control).getText());
          field.setValue(val);
        }catch (Exception ignored){
        }
      }
      else if(field.getFieldType()== 9){
        // The date is passed through FieldTypes as a date, and a null result is kept.
        field.setValue(FieldTypes.conformTypeNullable(((CalendarComboBox)control).getDate(), FieldTypes.DATE));
      }
    }
    // Returns the same list each time, with values updated in place.
    return fields;
  }
}
