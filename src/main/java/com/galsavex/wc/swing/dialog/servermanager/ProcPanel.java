/*
 * Shows the server's processor count, JVM start and running time, a switch for CPU time
 * monitoring, and a list of live threads with details for the selected one, all read through the
 * shared server manager. The constructor builds the widgets once and fills in the values that do
 * not change. updateMonitoring, which also runs when the list selection changes, refreshes the
 * running time, reconciles the thread list with the server's current thread ids and shows the
 * selected thread's state and times. A failing server call inside a try block is passed to the
 * error dialog, and the rest of the work carries on.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.ThreadInfo;
import com.galsavex.wc.util.ErrorDialog;
import com.galsavex.wc.util.format.DateTimeFormat;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Панель основных показателей процессора.
 */
class ProcPanel extends JPanel {
  private ServerManagerInterface serverManager;

  private JLabel numProcLabel;
  private JCheckBox cpuMonitoringBox;
  private JLabel upTimeLabel;
  private JLabel startTimeLabel;

  /**
   * Holds ThreadInfo objects in a DefaultListModel; updateMonitoring keeps element i paired with
   * the id at index i of threadsVectorIds.
   */
  private JList threadsList;

  private JLabel stateLabel;
  private JLabel nativeLabel;
  private JLabel suspendedLabel;
  private JLabel cpuTimeLabel;
  private JLabel userTimeLabel;

  // список объектов типа Long, id потоков
  private List<Long> threadsVectorIds = new ArrayList<Long>();

  // true while updateMonitoring changes the thread list model
  private boolean updatingList;

  /**
   * ed is captured by the listeners so errors from later user actions can still be reported.
   */
  ProcPanel(ServerManagerInterface serverManager, final ErrorDialog ed) {
    this.serverManager = serverManager;
    createGui(ed);
  }

  private void createGui(final ErrorDialog ed) {
    DateTimeFormat dtf = new DateTimeFormat(Locale.getDefault(),
                                            DateFormat.SHORT, DateFormat.SHORT);

    setLayout(new GridBagLayout());
    JPanel procPanel = new JPanel(new GridBagLayout());
    procPanel.setBorder(BorderFactory.createTitledBorder("Процессоры"));
    // количество процессоров
    numProcLabel = new JLabel();
    // If the call fails, the error is shown, the label stays empty and building continues.
    try {
      numProcLabel.setText("Количество процессоров: " +
        serverManager.getAvailableProcessors());
    } catch (Exception ex) {
      ed.showError(ex);
    }
    // cpu time monitoring
    cpuMonitoringBox =
      new JCheckBox("Мониторинг процессорного времени");
    try {
      // The box is disabled when the server cannot monitor CPU time, and its initial tick mirrors
      // the server's current setting.
      cpuMonitoringBox.setEnabled(serverManager.isCpuMonitorSupported());
      cpuMonitoringBox.setSelected(serverManager.isCpuMonitorEnabled());
    } catch (Exception ex) {
      ed.showError(ex);
    }
    // Each click pushes the checkbox's new state straight to the server.
    cpuMonitoringBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          serverManager.setCpuMonitorEnabled(cpuMonitoringBox.isSelected());
        } catch (Exception ex) {
          ed.showError(ex);
        }
      }
    });
    // время запуска машины
    startTimeLabel = new JLabel();
    try {
      // getStartTime is treated as milliseconds since the epoch and formatted in the short date
      // and time style of the default locale.
      Date startDate = new Date(serverManager.getStartTime());
      String startTimeStr = dtf.format(startDate);
      startTimeLabel.setText("Время старта Java-машины: " + startTimeStr);
    } catch (Exception ex) {
      ed.showError(ex);
    }
    // Only the caption is set here; updateMonitoring appends the running time.
    upTimeLabel = new JLabel("Время работы Java-машины: ");
    // The four processor rows stack in column 0, rows 0 to 3, each stretched horizontally.
    procPanel.add(numProcLabel,
                  new GridBagConstraints(0,0,1,1,1,1,
                                         GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(2,5,2,5),0,0));
    procPanel.add(startTimeLabel,
                new GridBagConstraints(0,1,1,1,1,1,
                                         GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(2,5,2,5),0,0));
    procPanel.add(upTimeLabel,
                    new GridBagConstraints(0,2,1,1,1,1,
                                           GridBagConstraints.NORTH,
                                           GridBagConstraints.HORIZONTAL,
                                           new Insets(2,5,2,5),0,0));
    procPanel.add(cpuMonitoringBox,
                  new GridBagConstraints(0,3,1,1,1,1,
                                         GridBagConstraints.NORTH,
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(2,5,2,5),0,0));

    threadsList = new JList(new DefaultListModel());
    // Picking a thread refreshes its details at once. Events raised while updateMonitoring edits
    // the model itself are skipped, so those edits do not re-enter that method.
    threadsList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (!updatingList) {
          updateMonitoring(ed);
        }
      }
    });
    JScrollPane threadsScrollPane = new JScrollPane(threadsList);
    threadsScrollPane.setMinimumSize(new Dimension(new Dimension(250, 100)));

    stateLabel = new JLabel();
    nativeLabel = new JLabel();
    suspendedLabel = new JLabel();
    cpuTimeLabel = new JLabel();
    userTimeLabel = new JLabel();
    JButton stackTraceButton = new JButton("Stack trace");
    stackTraceButton.addActionListener(new ActionListener() {
      // Created lazily on the first click and reused afterwards.
      private ViewStackTraceDialog viewer;

      public void actionPerformed(ActionEvent ae) {
        if (viewer == null) {
          // Walks up the container chain to the nearest JDialog, which becomes the viewer's owner.
          Component p = getParent();
          while (p != null && !(p instanceof JDialog)) {
            p = p.getParent();
          }
          viewer = new ViewStackTraceDialog((JDialog)p);
        }
        // The stack shown comes from the ThreadInfo stored in the list model when that thread was
        // first added, not from the fresh copy used for the labels.
        ThreadInfo ti = (ThreadInfo)threadsList.getSelectedValue();
        if (ti != null) {
          viewer.work(ti.stack);
        }
      }
    });

    JPanel threadsPanel = new JPanel(new GridBagLayout());
    threadsPanel.setMinimumSize(new Dimension(new Dimension(250, 250)));
    threadsPanel.setBorder(BorderFactory.createTitledBorder("Потоки"));
    // The list spans six rows of column 0, so the five detail labels and the button sit beside it
    // in column 1, rows 0 to 5.
    threadsPanel.add(threadsScrollPane,
                  new GridBagConstraints(0,0,1,6,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.BOTH,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(stateLabel,
                  new GridBagConstraints(1,0,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(nativeLabel,
                  new GridBagConstraints(1,1,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(suspendedLabel,
                  new GridBagConstraints(1,2,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(cpuTimeLabel,
                  new GridBagConstraints(1,3,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(userTimeLabel,
                  new GridBagConstraints(1,4,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    threadsPanel.add(stackTraceButton,
                  new GridBagConstraints(1,5,1,1,1,1,
                                         GridBagConstraints.WEST,
                                         GridBagConstraints.NONE,
                                         new Insets(2,2,2,2),0,0));
    add(procPanel,
        new GridBagConstraints(0,0,1,1,1,1,
                               GridBagConstraints.NORTH,
                               GridBagConstraints.HORIZONTAL,
                               new Insets(5,5,5,5),0,0));
    // The threads panel fills in both directions, while the processor panel above it only
    // stretches horizontally.
    add(threadsPanel,
        new GridBagConstraints(0,1,1,1,1,1,
                               GridBagConstraints.NORTH,
                               GridBagConstraints.BOTH,
                               new Insets(5,5,5,5),0,0));
    // Done last so it overrides the enabled state set from isCpuMonitorSupported.
    if (!serverManager.canChange()) {
      cpuMonitoringBox.setEnabled(false);
    }
  }

  /**
   * Обновление информации о процессорном времени.
   * @param ed обработчик ошибок
   */
  void updateMonitoring(ErrorDialog ed) {
    try {
      long upTime = serverManager.getUptime();
      // Splits milliseconds into whole hours, minutes and seconds by division and subtraction. For
      // example, 3,725,000 ms gives 1 h with 125,000 left, then 2 m with 5,000 left, then 5 s.
      int hours = (int)Math.rint(upTime/(1000*3600l));
      upTime -= hours * 1000L * 3600;
      int minutes = (int)Math.rint(upTime/(1000*60l));
      upTime -= minutes * 1000 * 60;
      int seconds = (int)Math.rint(upTime/1000l);
      upTimeLabel.setText("Время работы Java-машины: " + hours + "ч. "
                          + minutes + "м. " + seconds + "с.");

    } catch (Exception ex) {
      ed.showError(ex);
    }
    // Обновление списка потоков
    try {
      // Set before the model is touched and cleared in finally, so the selection listener stays
      // quiet even if a server call throws.
      updatingList = true;
      long[] ids = serverManager.getAllThreadIds();
      List<Long> idList = new ArrayList<Long>(ids.length);
      for (int i = 0; i < ids.length; i++) {
        idList.add(new Long(ids[i]));
      }
      // Sorting makes each batch of newly seen threads get appended in ascending id order.
      Collections.sort(idList);
      // Drops entries whose thread no longer exists, removing from the model and the id list at
      // the same index. i is stepped back because the next entry shifts into slot i.
      for (int i = 0; i < threadsVectorIds.size(); i++) {
        if (!idList.contains(threadsVectorIds.get(i)) &&
        ((DefaultListModel)threadsList.getModel()).size() > i) {
          ((DefaultListModel)threadsList.getModel()).removeElementAt(i);
          threadsVectorIds.remove(i);
          i--;
        }
      }
      // New ids are appended at the end, so older threads stay first. A thread whose info comes
      // back null is left out and tried again on the next update.
      for (int i = 0; i < idList.size(); i++) {
        if (!threadsVectorIds.contains(idList.get(i))) {
          ThreadInfo info = serverManager.getThreadInfo(idList.get(i).longValue());
          if(info != null){
            threadsVectorIds.add(idList.get(i));
            ((DefaultListModel)threadsList.getModel()).addElement(info);
          }
        }
      }
    } catch (Exception ex) {
      ed.showError(ex);
    } finally {
      updatingList = false;
    }
    // Details come from a fresh server read when possible; if that read returns null or fails, the
    // list's stored snapshot is shown instead.
    ThreadInfo ti = (ThreadInfo)threadsList.getSelectedValue();
    if (ti != null) {
      try {
    	  ThreadInfo current = serverManager.getThreadInfo(ti.id);
    	  if (current != null) {
    	    ti = current;
    	  }
      } catch (Exception ex) {
        ed.showError(ex);
      }
      long cpuTime = ti.cpuTime;
      // Whole seconds, truncated: 2,500,000,000 becomes 2.
      cpuTime = cpuTime/(1000*1000*1000l); // переводим в секунды
      cpuTimeLabel.setText("Время проц.: " + cpuTime + " с.");
      long userTime = ti.userTime;
      userTime = userTime/(1000*1000*1000l); // переводим в секунды
      userTimeLabel.setText("Полезное время: " + userTime + " с.");
      nativeLabel.setText("native: " + (ti.isNative ? "да" : "нет"));
      suspendedLabel.setText("Остановлен: " + (ti.isSuspended ? "да" : "нет"));
      stateLabel.setText("Состояние :" + ti.state);
    } else {
      // With nothing selected, the labels keep only their captions.
      cpuTimeLabel.setText("Время проц.: ");
      userTimeLabel.setText("Полезное время: ");
      nativeLabel.setText("native: ");
      suspendedLabel.setText("Остановлен: ");
      stateLabel.setText("Состояние: ");
    }
  }
}
