/*
 * Demo panel for trying the WC look and feel: a sample button plus "Default" and "WC" radio
 * buttons sharing one listener. Picking a radio button swaps the look and feel and refreshes the
 * whole window containing the panel; main shows it in a frame that exits the program on close.
 */
package com.galsavex.wc.swing.wclookfeel;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class Test extends JPanel {
    /**
     * Captured once when the class loads; the "Default" button switches to this system look and
     * feel.
     */
    private static String feel = UIManager.getSystemLookAndFeelClassName();

    public Test() {
        JButton button = new JButton("Hello, world"); 
        ActionListener listener =
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String lf;
                    // A radio button's action command defaults to its text, so "WC" selects
                    // WCLookAndFeel and any other, i.e. "Default", selects the system one.
                    if (e.getActionCommand().equals("WC")) {
                        lf = "com.galsavex.wc.swing.wclookfeel.WCLookAndFeel";
                    } else {
                        lf = feel;
                    }
                    try {
                        UIManager.setLookAndFeel(lf);
                        // Refreshing the top-level ancestor rather than this panel updates every
                        // component in the window, then validate redoes its layout.
                        Container top = getTopLevelAncestor();
                        SwingUtilities.updateComponentTreeUI(top);
                        top.validate();
                    } catch (Exception exc) {
                        System.err.println
                            ("Could not swap LookAndFeel: " + lf);
                    }
                }
            };
            ButtonGroup buttonGroup =
                new ButtonGroup();
            JRadioButton defaultLF;
            defaultLF = new JRadioButton("Default");
            defaultLF.setSelected(true); 
            defaultLF.addActionListener(listener);
            buttonGroup.add(defaultLF);
            JRadioButton wcLF;
            wcLF = new JRadioButton("WC");
            wcLF.addActionListener(listener);
            buttonGroup.add(wcLF);
            add(button);
            add(defaultLF);
            add(wcLF);
        }
    
    public static void main(String[] args) {
        JFrame frame = new JFrame("LnF Example");
        Test panel = new Test();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.getContentPane().add(panel, "Center");
        frame.setSize(300, 100);
        frame.setVisible(true);
    }
}
