/*
 * Builds a tabbed view of memory, processor, parameters/logs, users and connection panels, all
 * sharing one server manager and error dialog. A Swing timer is created here but started only by
 * startMonitoring. Once started, it fires once a second on the event thread and refreshes just the
 * memory and processor panels; the other tabs are not touched by the timer.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

/**
 * Панель изменения и просмотра основных параметров сервера.
 */
public class ServerManagerPanel extends JPanel {
  private MemoryPanel memoryPanel;
  private ProcPanel procPanel;
  private LogsPanel logsPanel;
  private UsersPanel usersPanel;
  private ConnectionsPanel connectionsPanel;

  private Timer timer;


  public ServerManagerPanel(final ServerManagerInterface serverManager,
                            final ErrorDialog ed) {
    super(new BorderLayout());

    JTabbedPane tabbedPane = new JTabbedPane();
    // память 
    memoryPanel = new MemoryPanel(serverManager, ed);
    tabbedPane.addTab("Память", memoryPanel);
    // процессор
    procPanel = new ProcPanel(serverManager, ed);
    tabbedPane.addTab("Процессор", procPanel);
    // логи
    logsPanel = new LogsPanel(serverManager, ed);
    tabbedPane.addTab("Параметры/Логи", logsPanel);
    // пользователи
    usersPanel = new UsersPanel(serverManager, ed);
    tabbedPane.addTab("Пользователи", usersPanel);
    // коннекции
    connectionsPanel = new ConnectionsPanel(serverManager, ed);
    tabbedPane.addTab("Коннекции", connectionsPanel);

    add(tabbedPane, BorderLayout.CENTER);

    // Ticks every 1000 ms until stopMonitoring; because it runs on the event thread,
    // updateMonitoring can touch the widgets directly.
    timer = new Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        updateMonitoring(ed);
      }
    });
  }

  /**
   * Запускает механизм обновления окна. 
   */
  void startMonitoring() {
    timer.start();
  }

  /**
   * Останавливает механизм обновления окна. 
   */
  void stopMonitoring() {
    timer.stop();
  }

  /**
   * Обновление данных в окне.
   * @param ed обработчик ошибок
   */
  void updateMonitoring(ErrorDialog ed) {
    // Called on each timer tick with the error dialog captured at construction.
    memoryPanel.updateMonitoring(ed);
    procPanel.updateMonitoring(ed);
  }
}
