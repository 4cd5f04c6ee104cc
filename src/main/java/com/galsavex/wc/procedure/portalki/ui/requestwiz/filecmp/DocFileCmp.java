/*
 * Form component that edits one attached document: its file, issuer, issue date, object type and
 * note. All fields live in a ParamDialogConstructor keyed by the private Param enum, which builds
 * the panel and runs the checks. getValue turns the fields into a DocFileInfo, and setValue fills
 * them back in. Listeners are notified only when fireValueChanged is called from outside; setValue
 * does not trigger it.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.ParamDialogConstructor;
import com.galsavex.wc.swing.component.FileChooserPanel;
import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.calendar.CalendarComboBox;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.listener.correct.FileMaskCorrectListener;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.renderer.MapEnumRenderer;
import com.galsavex.wc.util.HashMapString;
import com.galsavex.wc.util.errors.JOptionPaneShowDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.threeten.bp.LocalDate;

/**
 * Компонента для редактирования DocFileInfo.
 *
 */
public class DocFileCmp extends JComponent implements ValueComponent2<DocFileInfo> {
    /**
     * Holds every input field and its validation rules; all reads and writes go through Param
     * keys.
     */
    protected ParamDialogConstructor<Param> pdc;
    /**
     * Listeners are notified in the order they were added; adding the same listener twice makes it
     * get each change twice.
     */
    private List<ValueChangeListener2<DocFileInfo>> listeners = new ArrayList<>();
    private JOptionPaneShowDialog errors; // Для проверки корректности
    
    /**
     * Key for each form field; the order of declaration is also the order in which isCorrect and
     * testCorrect check the fields.
     */
    private enum Param {FILE, ORG_NAME, DATE, TYPE, COMMENT}
    
    public DocFileCmp() {
        init();
    }
    
    private void init() {
        errors = new JOptionPaneShowDialog(this);
        
        pdc = new ParamDialogConstructor<Param>(Param.class);
        pdc.addParam(Param.FILE, "Документ (в виде zip-архива)",
                new FileChooserPanel(FileChooserPanel.Mode.FileOpen));
        pdc.addParam(Param.ORG_NAME, "Кем выдан", new JTextField());
        pdc.addParam(Param.DATE, "Дата выдачи документа", new CalendarComboBox(true, false));
        
        // The combo stores object-type codes, and the renderer shows the label mapped to each
        // code, so getValue(Param.TYPE) returns the code, not the label.
        JComboBox<String> typeCb = new JComboBox<String>();
        HashMapString<String> map = new HashMapString<>();
        map.put("002001001000", "Земельный участок");
        map.put("002001002000", "Здание");
        map.put("002001004000", "Сооружение");
        map.put("002001003000", "Помещение");
        map.put("002001005000", "Объект незавершенного строительства");
        typeCb.setRenderer(new MapEnumRenderer(map));
        typeCb.setModel(new ImmutableListModel<>(new String[] {"002001001000", "002001002000",
            "002001004000", "002001003000", "002001005000"}));
        // Preselecting the first code means TYPE is never blank unless the value is cleared or set
        // to null.
        typeCb.setSelectedIndex(0);
        pdc.addParam(Param.TYPE, "Тип объекта", typeCb);
        
        pdc.addParam(Param.COMMENT, "Примечание", new JScrollPane(new JTextArea()));
        
        // COMMENT is left out, so the note is optional; the other four fields must be filled.
        pdc.addCorrectTest(new NullCorrectListener(), Param.FILE, Param.ORG_NAME, Param.DATE,
                Param.TYPE);
        
        pdc.installPanel(this, new Param[0]);
    }
    /**
     * Each call adds one more check on FILE rather than replacing the earlier one, so two calls
     * mean both masks must pass.
     */
    public void addFileMask(String mask, String msg) {
        pdc.addCorrectTest(new FileMaskCorrectListener(mask, msg), Param.FILE);
    }
    /**
     * Checks the fields without an error reporter; testCorrect runs the same checks but passes the
     * JOptionPane reporter bound to this component.
     */
    public boolean isCorrect() {
        return pdc.isCorrect(Param.values());
    }
    public boolean testCorrect() {
        return pdc.isCorrect(errors, Param.values());
    }
    public void clearIllumination() {
        pdc.clearHighlight();
    }
    
    /**
     * Returns null rather than a partial object when file, issuer or type is blank or the date is
     * missing. Example: a file and date with a whitespace-only issuer gives null, while an empty
     * comment is still accepted.
     */
    public DocFileInfo getDocFileInfo() {
        String file = (String) pdc.getValue(Param.FILE);
        String name = (String) pdc.getValue(Param.ORG_NAME);
        LocalDate date = (LocalDate) pdc.getValue(Param.DATE);
        String type = (String) pdc.getValue(Param.TYPE);
        String comment = (String) pdc.getValue(Param.COMMENT);
        if (StringUtils.isBlank(file) || StringUtils.isBlank(name) || StringUtils.isBlank(type)
                || date == null) {
            return null;
        }
        
        return new DocFileInfo(file, name, date, type, comment);
    }
    
    @Override
    public DocFileInfo getValue() {
        return getDocFileInfo();
    }
    
    /**
     * Null clears every field. Otherwise each parameter gets its own field of the DocFileInfo.
     */
    @Override
    public void setValue(DocFileInfo dfi) {
        if (dfi == null) {
            pdc.clearValues();
        } else {
            pdc.setValue(Param.FILE, dfi.getFileName());
            pdc.setValue(Param.ORG_NAME, dfi.getDocIssuer());
            pdc.setValue(Param.DATE, dfi.getDate());
            pdc.setValue(Param.TYPE, dfi.getObjType());
            pdc.setValue(Param.COMMENT, dfi.getComment());
        }
    }
    public void addValueChangeListener(ValueChangeListener2<DocFileInfo> listener) {
        listeners.add(listener);
    }
    public void removeValueChangeListener(ValueChangeListener2<DocFileInfo> listener) {
        listeners.remove(listener);
    }
    /**
     * Reads the value once and hands that same object, possibly null, to every listener.
     */
    public void fireValueChanged() {
        DocFileInfo value = getValue();
        for (ValueChangeListener2<DocFileInfo> listener : listeners) {
            listener.valueChanged(this, value);
        }
    }
    
    
    public void initData(ClientDialogContext ctx, WindowContext wctx) {
        
    }
}
