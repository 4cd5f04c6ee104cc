package com.galsavex.wc.constructor2.view.security;

import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.Lock;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * класс для работы с набором чекбоксов. Принцип работы:
 * - определить метод getParams, который возвращает список значений, на основе которых
 * будут созданы JCheckedBox в количестве параметров этого списка
 * - определить метод getLabel(Object o), который по параметру из списка getParams
 * выдает текст для ChedkedBox, соответствующего этому параметру
 * <p/>
 * этот класс сам умеет понимать, когда изменились данные в чекбоксах и высылает уведомления
 * в ActionListener. Сами чекбоксы имеют цвет по умолчанию, а подсвечиваются синим, когда значение поменялось.
 * сделано это на основе ActionListener'а colorListener
 */
public abstract class CheckedComponents extends JPanel implements AdvancedComponent {

    /**
     * цвет для подсветки измененный данных
     */
    public static final Color MODIFIED_COLOR = new Color(53, 53, 255);
    private List<ActionListener> changeListeners = new ArrayList<ActionListener>();
    /**
     * устанавливается в true во время устанвоки значений в чекбоксы для игнорирования
     * событий на их изменения
     */
    protected Lock lockDataChange = new Lock("change");
    protected ErrorDialog errors;
    /**
     * массив JCheckBox'ов, в котором ключами выступают параметры - результаты метода getParams()
     */
    protected Map<Object, JCheckBox> chbs;
    protected Map<Object, Boolean> archiv;
    /**
     * цвет чекбоксов поумолчанию
     */
    protected Color defaultColor;
    private ActionListener changeActionListener;
    private ActionListener colorListener;
    protected JComponent parent;
    private List<Object> params;

    protected CheckedComponents(JComponent parent, ErrorDialog errors) {
        chbs = new LinkedHashMap<Object, JCheckBox>();
        archiv = new LinkedHashMap<Object, Boolean>();
        this.parent = parent;
        this.errors = errors;

        changeActionListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JComponent searched = (JComponent) e.getSource();
                fireChange(searched);
            }
        };
        colorListener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JCheckBox source = (JCheckBox) e.getSource();
                updateColor(source);
            }
        };
    }

    /**
     * Rebuilds the checkboxes in getParams order, which the LinkedHashMap keeps. archiv is
     * emptied, so until dumpArchiv fills it, isChanged reports every box as changed. Duplicate
     * params keep only the last checkbox.
     */
    protected void init() {
        chbs.clear();
        archiv.clear();

        params = getParams();
        for (Object param : params) {
            JCheckBox chb = new JCheckBox(getLabel(param));
            chb.addActionListener(changeActionListener);
            chb.addActionListener(colorListener);
            // Taken from the last checkbox created. With no params it keeps the value from the
            // previous init.
            defaultColor = chb.getForeground();
            chbs.put(param, chb);
        }

        removeAll();
        setLayout(new GridBagLayout());
        // gridy RELATIVE stacks each box under the previous one at full width.
        GridBagConstraints gbc = new GridBagConstraints(
                0, GridBagConstraints.RELATIVE,
                1, 1,
                1.0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0);
        for (JCheckBox chb : chbs.values()) {
            add(chb, gbc);
        }
        // The trailing empty panel takes all spare height, so the boxes stay at the top.
        gbc.weighty = 1.0;
        add(new JPanel(), gbc);
    }

    /**
     * обработчик изменения подсветки чекбокса.
     */
    protected void updateColor(JCheckBox chb) {
        Color newColor;
        if (lockDataChange.isLock()) {
            newColor = defaultColor;
        } else {
            if (isEnabled()) {
                boolean changed = false;
                for (Map.Entry<Object, JCheckBox> mi : chbs.entrySet()) {
                    Object param = mi.getKey();
                    JCheckBox test = mi.getValue();
                    if (test == chb) {
                        // проверка - совпадает ли текущее значение с записанным
                        changed = !archiv.get(param).equals(chb.isSelected());
                        break;
                    }
                }
                newColor = changed ? MODIFIED_COLOR : defaultColor;
            } else {
                newColor = defaultColor;
            }
        }
        chb.setForeground(newColor);
    }

    /**
     * записывает в target текущие состояния чекбоксов из source
     */
    protected void dumpArchiv(Map<Object, JCheckBox> source, Map<Object, Boolean> target) {
        // Cleared first so keys that are absent from source do not linger in target.
        target.clear();
        for (Map.Entry<Object, JCheckBox> mi : source.entrySet()) {
            target.put(mi.getKey(), mi.getValue().isSelected());
        }
    }

    /**
     * сравнение актуальных данных с архивом
     */
    public boolean isChanged() {
        // A disabled component never reports changes.
        if (!isEnabled()) {
            return false;
        }
        for (int prop = 0; prop < params.size(); prop++) {
            if (isChanged(prop)) {
                return true;
            }
        }
        return false;
    }

    /**
     * проверка свойства с номером prop на изменение
     */
    public boolean isChanged(int prop) {
        // prop is an index into the params list, not a key. A param missing from archiv counts as
        // changed.
        Object param = params.get(prop);
        return !Boolean.valueOf(chbs.get(param).isSelected()).equals(archiv.get(param));
    }

    public void rollback() {
        throw new UnsupportedOperationException();
    }

    protected void fireChange(JComponent changed) {
        // Events caused by setting values in code are not passed on.
        if (lockDataChange.isLock()) {
            return;
        }
        // The source is the checkbox that changed, the id is -1 and the command is "change".
        ActionEvent event = new ActionEvent(changed, -1, "change");
        for (ActionListener listener : changeListeners) {
            listener.actionPerformed(event);
        }
    }

    public void addChangeListener(ActionListener listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ActionListener listener) {
        changeListeners.remove(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling and disabling both clear every checkbox, so any loaded values are lost.
        super.setEnabled(enabled);
        for (JCheckBox chb : chbs.values()) {
            chb.setEnabled(enabled);
            chb.setSelected(false);
        }
    }

    protected abstract List<Object> getParams();

    protected abstract String getLabel(Object param);
}
