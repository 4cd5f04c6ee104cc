/*
 * Builds a modal dialog around SimpleLookAndFeelChooser, whose radio buttons switch the look and
 * feel as soon as one is picked; the dialog itself adds only labels and layout. The title and the
 * chooser's border caption come from the SwingResources bundle for the given locale, so both keys
 * must exist there.
 */
package com.galsavex.wc.swing.wclookfeel;

import java.awt.BorderLayout;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class LookAndFeelDialog extends JDialog {

    public LookAndFeelDialog(JFrame fr, Locale locale) {
        super(fr, true);
        ResourceBundle rb = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", locale);
        // заголовок диалогового окна
        setTitle(rb.getString("laf.title"));
        getContentPane().setLayout(new BorderLayout());
        setResizable(false);

        SimpleLookAndFeelChooser feelChooser = new SimpleLookAndFeelChooser();
        feelChooser.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(" " + rb.getString("laf.themes") + " "),
                BorderFactory.createEmptyBorder(5, 8, 10, 0)));

        // The blank label in the north slot only adds a row of spacing above the icon and the
        // chooser.
        JLabel lblFake = new JLabel();
        lblFake.setText(" ");
        lblFake.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        // панелька с цветастой палиркой
        JLabel lblTitle = new JLabel();
        lblTitle.setIcon(new ImageIcon(getClass().getResource("/pictures/palitra.gif")));
        lblTitle.setText("");
        lblTitle.setBorder(BorderFactory.createEmptyBorder(5, 8, 10, 20));

        getContentPane().add(lblFake, BorderLayout.NORTH);
        getContentPane().add(lblTitle, BorderLayout.WEST);
        getContentPane().add(feelChooser, BorderLayout.CENTER);
        // pack sizes the dialog to its contents once; with resizing turned off, that size stays.
        pack();
    }

}
