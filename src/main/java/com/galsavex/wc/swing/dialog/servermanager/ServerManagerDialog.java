/*
 * Modal window holding the server manager tabs. work() starts the periodic refresh, blocks while
 * the dialog is shown, and stops the refresh once it is hidden.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.Frame;

/**
 * Главное окно изменения и просмотра параметров сервера.
 */
public class ServerManagerDialog extends EscapeDialog {
  private ServerManagerPanel panel;

  public ServerManagerDialog(Frame owner, ServerManagerInterface serverManager,
                             ErrorDialog ed) {
    super(owner,
          "Управление сервером",
          true); // модальный
    panel = new ServerManagerPanel(serverManager, ed);
    setContentPane(panel);
    setSize(460, 420);
    setLocationRelativeTo(owner);
  }

  public void work() {
    panel.startMonitoring();
    setVisible(true);
    panel.stopMonitoring();
  }

  @Override
  protected void escapeAction() {
    // Hiding ends the blocking setVisible call in work, which then stops the timer.
    setVisible(false);
  }
}
