/*
 * Lists the server's current user sessions in a four-column table. The operator can re-read the
 * list, check whether the selected session still responds, or end it after confirmation. The check
 * and end buttons act on the row selected in the table and read that session from the table model,
 * whose list is replaced as a whole on each refresh. The list is loaded once while the panel is
 * built and afterwards only when refresh is pressed or a session is ended. When the server forbids
 * changes, the check and end buttons are disabled.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.SessionInfo;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.Format;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Панель информации о подключенных пользователях.
 */
public class UsersPanel extends JPanel {

  private ServerManagerInterface serverManager;

  private JTable usersTable;
  private UserTableModel usersTableModel;

  public UsersPanel(ServerManagerInterface serverManager, ErrorDialog ed) {
    this.serverManager = serverManager;
    createGui(ed);
  }

  private void createGui(final ErrorDialog ed) {
    setLayout(new BorderLayout());
    usersTableModel = new UserTableModel();
    usersTable = new JTableModified(usersTableModel);
    add(new JScrollPane(usersTable), BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    JButton refreshButton = new JButton("Обновить");
    refreshButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        refresh(ed);
      }
    });
    JButton testButton = new JButton("Проверить");
    testButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        // getSelectedRow returns -1 when nothing is selected, and in that case the click does
        // nothing.
        int rowInd = usersTable.getSelectedRow();
        if(rowInd > -1){
          SessionInfo si = usersTableModel.getSessionInfo(rowInd);
          try {
            // Either outcome is reported in an information box; only a thrown exception goes to
            // ed.
            if(serverManager.testSession(si.sessionId)){
              JOptionPane.showMessageDialog(usersTable,
                                          "Работает.",
                                          "Проверено",
                                          JOptionPane.INFORMATION_MESSAGE);
            } else {
              JOptionPane.showMessageDialog(usersTable,
                                          "Не работает.",
                                          "Проверено",
                                          JOptionPane.INFORMATION_MESSAGE);
            }
          } catch (Exception ex) {
            ed.showError(ex);
          }
        }
      }
    });
    JButton killButton = new JButton("Отключить");
    killButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        int rowInd = usersTable.getSelectedRow();
        if(rowInd > -1){
          SessionInfo si = usersTableModel.getSessionInfo(rowInd);
          // The user name is shown so the operator confirms the right session.
          int ret = JOptionPane.showConfirmDialog(usersTable,
                                                  "Отключить пользователя "
                                                  + si.userName + '?',
                                                  "Внимание!",
                                                  JOptionPane.YES_NO_OPTION);
          if(ret == JOptionPane.YES_OPTION){
            try {
              // The table is re-read only after a successful kill; if killSession throws, refresh
              // is skipped and the old rows remain.
              serverManager.killSession(si.sessionId);
              refresh(ed);
            } catch (Exception ex) {
              ed.showError(ex);
            }
          }
        }
      }
    });

    buttonPanel.add(refreshButton);
    buttonPanel.add(testButton);
    buttonPanel.add(killButton);
    add(buttonPanel, BorderLayout.SOUTH);
    // Loads the table once during construction; a failure is reported and leaves the table empty.
    refresh(ed);
    // Refresh stays available even then.
    if(!serverManager.canChange()){
      testButton.setEnabled(false);
      killButton.setEnabled(false);
    }
  }

  /**
   * Обновление данных о подключенных пользователях.
   * @param ed обработчик ошибок
   */
  private void refresh(ErrorDialog ed) {
    try{
      // The model keeps the returned list itself, and the table reads from it until the next
      // refresh.
      usersTableModel.setSessionInfos(serverManager.getSessionInfoList());
    } catch (Exception ex) {
      ed.showError(ex);
    }
  }

  /**
   * Holds the session list and serves it to the table row by row; the list is null until the first
   * successful refresh.
   */
  private static class UserTableModel extends AbstractTableModel {

    private List<SessionInfo> infos;
    /**
     * Connection times are rendered as text in the medium date and time style of the default
     * locale, which is why column 2 reports String.
     */
    private Format dateFormat =
      DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                                     Locale.getDefault());

    public UserTableModel() {
    }

    public void setSessionInfos(List<SessionInfo> infos) {
      this.infos = infos;
      // Tells the table that all rows may have changed, so the row count and every cell are read
      // again.
      fireTableDataChanged();
    }

    public SessionInfo getSessionInfo(int rowIndex) {
      return infos.get(rowIndex);
    }

    public int getColumnCount() {
      return 4;
    }

    @Override
    public String getColumnName(int columnIndex) {
      switch (columnIndex) {
        case 0:
          return "Пользователь";
        case 1:
          return "Адрес";
        case 2:
          return "Время подключения";
        case 3:
          return "Приложение";
        default:
          // Any column outside 0 to 3 throws.
          throw new IllegalArgumentException("column=" + columnIndex);
      }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      switch (columnIndex) {

        case 0:
          return String.class;
        case 1:
          return InetAddress.class;
        case 2:
          return String.class;
        case 3:
          return String.class;
        default:
          throw new IllegalArgumentException("column=" + columnIndex);
      }
    }

    public int getRowCount() {
      // A null list, as before the first successful load, counts as zero rows.
      return (infos == null) ? 0 : infos.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
      // Each call looks the session up again, so cells reflect the list most recently set.
      SessionInfo si = infos.get(rowIndex);
      switch (columnIndex) {
        case 0:
          return si.userName;
        case 1:
          return si.userAddress;
        case 2:
          return dateFormat.format(si.connectionTime);
        case 3:
          return si.application;
        default:
          throw new IllegalArgumentException("column=" + columnIndex);
      }
    }
  }
}
