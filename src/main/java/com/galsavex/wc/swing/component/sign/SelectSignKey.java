/*
 * Wraps a combo box of key views read from Signer and filtered on certificate expiry, and reports
 * each pick to two listener lists: one receives the view, the other receives the alias as the form
 * value. Before the first read, setValue only stores the alias; initLicenseKeys then reads the
 * keys, selects that alias or else the first key, and fires once. Combo selection events are
 * ignored while the model is swapped, so a reload gives a single notification.
 */
package com.galsavex.wc.swing.component.sign;

import com.galsavex.wc.sign.SignKeyView;
import com.galsavex.wc.sign.Signer;
import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Picks a signing key of this machine, shown by its certificate's owner and validity. The keys are
 * read by initLicenseKeys; without showOverdue, keys whose certificate has expired are left out.
 * As a form editor its value is the alias of the key picked.
 */
public class SelectSignKey extends JPanel implements ValueComponent2<String> {

    private final boolean showOverdue;
    private final JComboBox<SignKeyView> keys = new JComboBox<SignKeyView>(new DefaultComboBoxModel<SignKeyView>());
    private final List<ValueChangeListener2<SignKeyView>> selectedListeners = new ArrayList<ValueChangeListener2<SignKeyView>>();
    private final List<ValueChangeListener2<String>> valueListeners = new ArrayList<ValueChangeListener2<String>>();
    /**
     * Alias set before any keys were listed; initLicenseKeys uses it and then clears it.
     */
    private String pendingAlias;
    /**
     * True while initLicenseKeys swaps the combo model, so the item listener fires nothing during
     * the swap.
     */
    private boolean loading;

    /**
     * Lists all keys, expired ones too.
     */
    public SelectSignKey() {
        this(true);
    }

    public SelectSignKey(boolean showOverdue) {
        super(new BorderLayout());
        this.showOverdue = showOverdue;
        keys.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED counts; otherwise the DESELECTED event for the old item would
                // notify a second time for each change.
                if (!loading && e.getStateChange() == ItemEvent.SELECTED)
                    fireSelected();
            }
        });
        add(keys, BorderLayout.CENTER);
    }

    /**
     * Reads the keys again, keeping the key picked (or the alias set before) when it is still
     * there.
     */
    public void initLicenseKeys() throws Exception {
        // The stored alias wins over the current pick, since before any read the combo has no
        // pick.
        String alias = pendingAlias != null ? pendingAlias : getValue();
        Date now = new Date();
        DefaultComboBoxModel<SignKeyView> model = new DefaultComboBoxModel<SignKeyView>();
        for (SignKeyView view : Signer.getSignKeyViews()) {
            // A key stays when all keys are shown, when it has no certificate, or when its
            // certificate's end is not before now, so a certificate ending exactly now still
            // counts.
            if (showOverdue || view.getCertificate() == null || !view.getCertificate().getNotAfter().before(now))
                model.addElement(view);
        }
        loading = true;
        try {
            keys.setModel(model);
            keys.setSelectedItem(find(alias));
        } finally {
            loading = false;
        }
        // Cleared only after a successful read; if getSignKeyViews throws, both the stored alias
        // and the old list are kept.
        pendingAlias = null;
        // Fires even when the same key is picked again, so listeners always learn the state after
        // a reload.
        fireSelected();
    }

    private SignKeyView find(String alias) {
        // Objects.equals lets a null alias match a key whose alias is null. With no match, the
        // first key is returned, and null when the list is empty.
        for (int i = 0; i < keys.getItemCount(); i++) {
            SignKeyView view = keys.getItemAt(i);
            if (Objects.equals(view.getSignKey().getAlias(), alias))
                return view;
        }
        return keys.getItemCount() > 0 ? keys.getItemAt(0) : null;
    }

    public SignKeyView getSelectedKey() {
        return (SignKeyView) keys.getSelectedItem();
    }

    public void addSelectedListener(ValueChangeListener2<SignKeyView> listener) {
        selectedListeners.add(listener);
    }

    public void removeSelectedListener(ValueChangeListener2<SignKeyView> listener) {
        selectedListeners.remove(listener);
    }

    private void fireSelected() {
        SignKeyView view = getSelectedKey();
        // Copies of the lists are walked, so a listener may add or remove listeners while being
        // told.
        for (ValueChangeListener2<SignKeyView> l : new ArrayList<ValueChangeListener2<SignKeyView>>(selectedListeners))
            l.valueChanged(this, view);
        String alias = getValue();
        for (ValueChangeListener2<String> l : new ArrayList<ValueChangeListener2<String>>(valueListeners))
            l.valueChanged(this, alias);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        keys.setEnabled(enabled);
    }

    @Override
    public String getValue() {
        SignKeyView view = getSelectedKey();
        return view == null ? null : view.getSignKey().getAlias();
    }

    /**
     * Picks the key of the alias; before the keys are read, the alias is kept for initLicenseKeys.
     */
    @Override
    public void setValue(String alias) {
        // An empty combo means no keys have been read yet, or none passed the filter; the alias
        // then waits for the next initLicenseKeys.
        if (keys.getItemCount() == 0) {
            pendingAlias = alias;
            return;
        }
        // An unknown alias selects the first key; a changed pick reaches the listeners through the
        // item listener.
        keys.setSelectedItem(find(alias));
    }

    @Override
    public void addValueChangeListener(ValueChangeListener2<String> listener) {
        valueListeners.add(listener);
    }

    @Override
    public void removeValueChangeListener(ValueChangeListener2<String> listener) {
        valueListeners.remove(listener);
    }
}
