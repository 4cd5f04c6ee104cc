/*
 * Shows a dialog with a message label above two buttons labelled yes and no. Pressing the first
 * button sets the public ok flag to true and disposes the dialog; pressing the second only
 * disposes it. A caller constructs the dialog, shows it, and reads ok afterwards, so with a modal
 * dialog that read happens once the user has answered.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessageDialog extends JDialog {
    JPanel panel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    JLabel jLabel1 = new JLabel();
    String message;
    String title;
    /**
     * Stays false unless the first button is pressed, so closing the window any other way reads as
     * a no.
     */
    public boolean ok = false;

    public MessageDialog(Frame frame, String title, String message,
                         boolean flag) {
        super(frame, title, flag);
        // Both fields must be set before jbInit runs, because it copies them into the title and
        // the label.
        this.message = message;
        this.title = title;
        try {
            jbInit();
        } catch (Exception exception) {
            // A failure inside jbInit is only printed, so the constructor still returns a dialog
            // that may be partly built.
            exception.printStackTrace();
        }
    }

    public MessageDialog() {
        // Builds a non-modal dialog with no owner and an empty title and message.
        this(null, "", "", false);
    }


    void jbInit() throws Exception {
        this.setTitle(title);
        jLabel1.setText(message);
        panel1.setLayout(new GridBagLayout());
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton2_actionPerformed(e);
            }
        });

        getContentPane().add(panel1);
        // The label spans both columns of row 0, and the two buttons sit in row 1 with equal
        // horizontal weight, so they split the width evenly.
        panel1.add(jLabel1,
                   new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(jButton1,
                   new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(5, 5, 5, 5), 0, 0));
        panel1.add(jButton2,
                   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                                          , GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH,
                                          new Insets(5, 5, 5, 5), 0, 0));

        jButton1.setText("Да");
        jButton2.setText("Нет");
    }

    void jButton1_actionPerformed(ActionEvent e) {
        ok = true;
        dispose();
    }

    void jButton2_actionPerformed(ActionEvent e) {
        dispose();
    }

}
