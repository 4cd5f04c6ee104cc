/*
 * Shows one radio button per installed look and feel, all in one ButtonGroup, and switches the
 * whole application's look and feel when one is picked. Each button's action command carries the
 * look-and-feel class name, which actionPerformed hands to changeLaf to restyle every open frame
 * and its owned windows. setCurrSelected marks the button whose display name matches the active
 * look and feel, both at construction and after a failed switch.
 */
package com.galsavex.wc.swing.wclookfeel;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/** This class is a simple example of a Look&Feel selector.

Test the keyboard by tabbing through the buttons,
and pressing the mnemonic characters.
*/

public class SimpleLookAndFeelChooser extends JPanel
                           implements ActionListener {

    String [] sLAndFClassNames = null;
    String [] sLookAndFeels = null;
    JRadioButton [] rbtnFeels = null;
    ButtonGroup group = new ButtonGroup();
    int nLaFs = 0;
    /**
     * Holds the mnemonic chosen for the button at the same index; slots not yet filled stay zero.
     */
    char [] cLaFMnemos = new char[50];

    public SimpleLookAndFeelChooser ()    {
        setLayout(new GridLayout(0,1));

        UIManager.LookAndFeelInfo [] feels =
            UIManager.getInstalledLookAndFeels();
        nLaFs = feels.length;
        sLAndFClassNames = new String[nLaFs];
        sLookAndFeels = new String[nLaFs];
        rbtnFeels = new JRadioButton[nLaFs];

        for (int i = 0; i < nLaFs; i++)  {
            sLAndFClassNames[i] = feels[i].getClassName();
            sLookAndFeels[i] = feels[i].getName();

            rbtnFeels[i] = new JRadioButton(sLookAndFeels[i]);

            // Assign Mnemonics to radio buttons.
            // If the characters in a laf name match, it just
            //  means that they can't be used for those buttons,
            //  and we try another character. It won't cause an error.
            for (int j = 0; j < sLookAndFeels[i].length(); j++)  {
                // Picks the first character of the name not already taken by an earlier button;
                // e.g. with "Metal" then "Motif", Metal gets 'M' and Motif skips 'M' to get 'o'.
                // If every character is taken, the slot stays zero.
                boolean used = false;
                for (int k = 0; k < cLaFMnemos.length; k++)  {
                    if (sLookAndFeels[i].charAt(j)==cLaFMnemos[k])    {
                        used = true;
                        k = 1000;  // Force an exit from the inner loop
                    }
                }
                if (!used)  {
                    cLaFMnemos[i] = sLookAndFeels[i].charAt(j);
                    j = 1000;  // Force an exit from the character loop
                }
            }
            rbtnFeels[i].setMnemonic(cLaFMnemos[i]);

            // Attach an event handler to each button
            rbtnFeels[i].setActionCommand(sLAndFClassNames[i]);
            group.add(rbtnFeels[i]);
            rbtnFeels[i].addActionListener(this);

            add(rbtnFeels[i]);
        }
        setCurrSelected();
    }

    public void actionPerformed(ActionEvent ae)  {
        String sLaF = ae.getActionCommand();

        // If the switch throws, the chosen button is disabled and the selection is moved back to
        // the look and feel still active, so the group never shows one that failed to load.
        try  {
            changeLaf(sLaF); 

            // If everything works OK
            this.requestFocus();

        } catch (Exception e) {
            // Report problems
            ((JRadioButton)(ae.getSource())).setEnabled(false);
            // Reset to current state
            setCurrSelected();
            System.err.println(e.getMessage() + "\nCould not load LookAndFeel: " + sLaF);
            e.printStackTrace();
        }
    }

    /** This changes the Look & Feel */
    public static void changeLaf(String sLaF)
        throws ClassNotFoundException, InstantiationException,
               IllegalAccessException, UnsupportedLookAndFeelException {
        
        // Setting the look and feel only affects components created later; the loop below
        // reapplies it to every frame already open.
        UIManager.setLookAndFeel(sLaF);
        Frame [] f = Frame.getFrames();
        for (int i = 0; i < f.length; i++)  {
            // Bounds, extended state and visibility are saved here and put back after the update,
            // so each frame keeps its place, size and maximised or iconified state.
            Rectangle r = f[i].getBounds();
            int state = f[i].getExtendedState();
            boolean isShown = f[i].isVisible();
            boolean isDisplayable = f[i].isDisplayable();
            SwingUtilities.updateComponentTreeUI(f[i]);
            f[i].validate();
            Window [] ow = f[i].getOwnedWindows();
            for (int j = 0; j < ow.length; j++)  {
                SwingUtilities.updateComponentTreeUI(ow[j]);
                // Owned windows such as dialogs are packed to their new preferred size rather than
                // kept at their old bounds.
                ow[j].pack();
            }
            // Only on Java 1.4.2, toolbars placed directly in a JFrame's content pane get an extra
            // updateUI call; nested toolbars are not reached.
            boolean java_1_4_2 =
                System.getProperty("java.version").startsWith("1.4.2");
            if (java_1_4_2 && f[i] instanceof JFrame)  {
                JFrame jf = (JFrame) f[i];
                JToolBar jtb = null;
                Component comp = null;
                for (int k = 0;
                     k < jf.getContentPane().getComponentCount(); k++)  {
                    comp = jf.getContentPane().getComponent(k);
                    if (comp instanceof JToolBar)  {
                        jtb = (JToolBar)comp;
                        jtb.updateUI();
                    }
                }
            }
            f[i].setBounds(r);
            f[i].setExtendedState(state);
            f[i].setVisible(isShown);
            // A frame that had no native peer before is disposed again, returning it to that
            // state.
            if (!isDisplayable) f[i].dispose();
        }
    }
    private void setCurrSelected()  {
        boolean unknown = true;
        // Matching is by display name, not class name; if no installed entry matches, no button is
        // selected and a warning is printed.
        String sCurrentLaf = UIManager.getLookAndFeel().getName();

        for (int i = 0; i < nLaFs; i++)  {
            if (sCurrentLaf.equals(sLookAndFeels[i]))  {
                rbtnFeels[i].setSelected(true);
                unknown = false;
            }
        }
        if (unknown)  {
            System.err.println("SimpleLookAndFeelChooser is using an unknown L&F: " + sCurrentLaf);
        }
    }
}
