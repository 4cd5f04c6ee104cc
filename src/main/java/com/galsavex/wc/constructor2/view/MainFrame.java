/*
 * The application's main window: it sets its locale, its icon from the classpath and its title.
 * Each time it gains focus it rechecks a role right, and closing the window calls kernel.exit.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.resources.LocaleResources;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Главный фрейм пр.
 *
 */
public class MainFrame extends JFrame {
  private Kernel                 kernel;

  public MainFrame(Kernel kernel) {
    setLocale(LocaleResources.getLocale());
      this.kernel = kernel;
      setIconImage(new ImageIcon(this.getClass().getResource("/pictures/wcticon.gif")).getImage());
    setTitle(LocaleResources.getString("mainFrame.title"));
    init();
  }

  private void init() {
    addFocusListener(new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          try {
            // The hide action runs only when the session's RIGHT_CHANGE_MM right differs from the
            // flag cached in Kernel, and it gets a synthetic event (source Integer 0, id -1, empty
            // command). Any failure goes to Kernel.showError instead of propagating.
            boolean canChangeMM = Kernel.getInstance().getSessionInstance().hasAccessOnRoleRight("RIGHT_CHANGE_MM");
            if (Kernel.getInstance().isCanChangeMM() != canChangeMM) {
              Kernel.getInstance().setCanChangeMM(canChangeMM);
              Kernel.getInstance().getActionController().getHideAction().actionPerformed(new ActionEvent(Integer.valueOf(0), -1, ""));
            }
          } catch (Exception ex) {
            Kernel.getInstance().showError(ex);
          }
        }
    });
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        // Uses the Kernel passed to the constructor, not Kernel.getInstance().
        kernel.exit();
      }
    });
  }

}
