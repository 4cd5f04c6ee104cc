/*
 * Modal yes/no confirmation for deleting objects, with an optional checkbox for also deleting the
 * object's semantics. Because setVisible(true) on a modal dialog blocks until the dialog closes,
 * the caller then reads ok and delSemantics. ok becomes true only through the Yes button; No and
 * Escape close the dialog with ok left false.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Диалог модального подтверждения удаления объектов
 */

public class DeleteDialog extends EscapeDialog {
    JPanel panel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JLabel jLabel1 = new JLabel();
    public JCheckBox delSemantics = new JCheckBox("Удалить семантику объекта");
    String message;
    String title;
    public boolean ok = false;

    /**
     * Конструктор формы удаления объектов
     * @param parent родительское окно
     * @param title заголовок окна диалога
     * @param message сообщение
     */
    public DeleteDialog(Frame parent, String title, String message, boolean withSemantics) {
        super(parent, title, true);
        this.message = message;
        this.title = title;
        try {
            jbInit(withSemantics);
        } catch (Exception e) {
          // Layout errors go to Graph's error handler instead of being thrown, so the constructor
          // still returns a dialog.
          Graph.it().errorMe(e,"736f2ef05585f1d1",null);
        }
    }

    void jbInit(boolean withSemantics) throws Exception {
        setTitle(title);
        jLabel1.setText(message);
        panel1.setLayout(new GridBagLayout());
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.addActionListener(getEscapeAction());


        getContentPane().add(panel1);
        // The message spans both columns in row 0, the checkbox spans both in row 1 only when
        // withSemantics is set, and Yes and No share row 2. Without the checkbox, row 1 is empty
        // and takes no height.
        panel1.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 5, 5), 0, 0));
        if (withSemantics)
            panel1.add(delSemantics, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 25, 15, 25), 0, 0));
        panel1.add(jButton1, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(jButton2, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Captions come from the resource bundle, padded with spaces to widen the buttons.
        jButton1.setText("  " + Graph.it().getResourceBundle().getString("graph.res.YES") + "   ");
        jButton2.setText("  " + Graph.it().getResourceBundle().getString("graph.res.NO") + "  ");
    }

    void jButton1_actionPerformed(ActionEvent e) {
        ok = true;
        dispose();
    }

    public void setVisible(boolean f) {
        if (f)
            jButton2.requestFocus();
        super.setVisible(f);
    }

    /**
     * Disposes without setting ok, so Escape and No both read as a refusal.
     */
    protected void escapeAction() {
        dispose();
    }
}
