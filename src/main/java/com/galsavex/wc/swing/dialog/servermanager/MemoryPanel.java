/*
 * Shows the server's heap and non-heap memory figures in megabytes, a count of objects awaiting
 * finalization, and a running chart of used heap. The constructor lays out the labels and chart,
 * reads the verbose-memory flag once, and wires buttons that ask the server to run the garbage
 * collector or reset its caches. Nothing updates the figures by itself: callers must invoke
 * updateMonitoring repeatedly, and each call fetches one MemoryUsage snapshot, rewrites every
 * label and appends one chart point. Without change rights the controls that alter server state
 * are disabled.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.MemoryUsage;
import com.galsavex.wc.swing.component.DynamicChart;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Панель мониторинга памяти сервера
 */
class MemoryPanel extends JPanel
{
  private ServerManagerInterface serverManager;
  /**
   * Value labels start at "0" and keep their last value whenever a later fetch fails.
   */
  private JLabel heapInitLabel,heapUsedLabel,heapCommitedLabel,heapMaxLabel,jHeapInitLabel,jHeapUsedLabel,jHeapCommitedLabel,jHeapMaxLabel,finalCountLabel;
  private DynamicChart chart;
  /**
   * Shared by every label update so all figures use the same layout.
   */
  private NumberFormat nf;

  MemoryPanel(ServerManagerInterface sm,ErrorDialog ed)
  {
    super(new GridBagLayout());
    serverManager = sm;
    // English locale forces a dot as decimal separator regardless of the user's locale; exactly
    // three fraction digits and no grouping, so 1572864 bytes becomes 1572864/1048576 = 1.5 and
    // prints "1.500", and 2 GB prints "2048.000" with no comma.
    nf = NumberFormat.getInstance(Locale.ENGLISH);
    nf.setMinimumFractionDigits(3);
    nf.setMaximumFractionDigits(3);
    nf.setGroupingUsed(false);
    // Панель меток
    JPanel labelPanel = new JPanel(new GridLayout(1,2));
    // Heap
    JPanel heapPanel = new JPanel(new GridBagLayout());
    heapPanel.setBorder(BorderFactory.createTitledBorder("Память приложения (MB)"));
    heapInitLabel = new JLabel("0");
    heapInitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heapUsedLabel = new JLabel("0");
    heapUsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heapCommitedLabel = new JLabel("0");
    heapCommitedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    heapMaxLabel = new JLabel("0");
    heapMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel lt;
    lt = new JLabel("Начальная память:");
    heapPanel.add(lt,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    // The label column has weight 1.0 and the value column 2.0, so extra width is split one third
    // to captions and two thirds to right-aligned numbers; the non-heap panel below uses the same
    // grid.
    heapPanel.add(heapInitLabel,new GridBagConstraints(1,0,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    lt = new JLabel("Используемая память:");
    heapPanel.add(lt,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    heapPanel.add(heapUsedLabel,new GridBagConstraints(1,1,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    lt = new JLabel("Выделенная память:");
    heapPanel.add(lt,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    heapPanel.add(heapCommitedLabel,new GridBagConstraints(1,2,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    lt = new JLabel("Максимальная память:");
    heapPanel.add(lt,new GridBagConstraints(0,3,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    heapPanel.add(heapMaxLabel,new GridBagConstraints(1,3,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    // Non-heap
    JPanel jHeapPanel = new JPanel(new GridBagLayout());
    jHeapPanel.setBorder(BorderFactory.createTitledBorder("Память Java машины (MB)"));
    jHeapInitLabel = new JLabel("0");
    jHeapInitLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    jHeapUsedLabel = new JLabel("0");
    jHeapUsedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    jHeapCommitedLabel = new JLabel("0");
    jHeapCommitedLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    jHeapMaxLabel = new JLabel("0");
    jHeapMaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel jlt;
    jlt = new JLabel("Начальная память:");
    jHeapPanel.add(jlt,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jHeapPanel.add(jHeapInitLabel,new GridBagConstraints(1,0,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jlt = new JLabel("Используемая память:");
    jHeapPanel.add(jlt,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jHeapPanel.add(jHeapUsedLabel,new GridBagConstraints(1,1,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jlt = new JLabel("Выделенная память:");
    jHeapPanel.add(jlt,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jHeapPanel.add(jHeapCommitedLabel,new GridBagConstraints(1,2,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jlt = new JLabel("Максимальная память:");
    jHeapPanel.add(jlt,new GridBagConstraints(0,3,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    jHeapPanel.add(jHeapMaxLabel,new GridBagConstraints(1,3,1,1,2.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));

    labelPanel.add(heapPanel);
    labelPanel.add(jHeapPanel);

    // Общие данные
    JPanel infoPanel = new JPanel(new GridBagLayout());
    infoPanel.setBorder(BorderFactory.createTitledBorder("Общие данные"));
    finalCountLabel = new JLabel("Объекты ожидающие финализацию: ");
    JCheckBox memoryVerbose = new JCheckBox("Логи памяти");
    try
    {
      // If the read fails, the box stays unchecked and the error is shown, so its state may not
      // match the server.
      memoryVerbose.setSelected(serverManager.isMemoryVerbose());
    }
    catch(Exception e)
    {
      ed.showError(e);
    }
    memoryVerbose.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Sends the box's new state straight to the server; on failure the box stays toggled
          // locally while the server keeps its old value.
          serverManager.setMemoryVerbose(((JCheckBox)e.getSource()).isSelected());
        }
        catch(Exception e1)
        {
          ed.showError(e1);
        }
      }
    });
    JButton gcButton = new JButton("Сборщик мусора");
    gcButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          serverManager.memoryGc();
        }
        catch(Exception e1)
        {
          ed.showError(e1);
        }
      }
    });
    JButton resetButton = new JButton("Сброс серверного кэша");
    resetButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // Both caches are reset in this order; if the first call throws, the second is skipped
          // and only one error is shown.
          serverManager.resetMetaModelCache();
          serverManager.resetCrsCache();
        }
        catch(Exception e1)
        {
          ed.showError(e1);
        }
      }
    });
    // The finalization label spans four grid columns so its text is not clipped by the two narrow
    // button columns below it.
    infoPanel.add(finalCountLabel,new GridBagConstraints(0,0,4,1,100,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,5),0,0));
    infoPanel.add(memoryVerbose,new GridBagConstraints(0,1,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,5,2,5),0,0));
    infoPanel.add(gcButton,new GridBagConstraints(0,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,5,2,5),0,0));
    infoPanel.add(resetButton,new GridBagConstraints(1,2,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,5,2,5),0,0));

    // Хронология
    JPanel chartPanel = new JPanel(new BorderLayout());
    // Minimum and preferred size of 400x150 keep the chart visible; it is the only part given fill
    // BOTH, so it takes any extra height and width.
    chartPanel.setMinimumSize(new Dimension(400,150));
    chartPanel.setPreferredSize(new Dimension(400,150));
    chartPanel.setBorder(BorderFactory.createTitledBorder("Хронология использования памяти"));
    chart = new DynamicChart();
    chartPanel.add(chart);
    // Общая панель
    add(labelPanel,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
    add(infoPanel,new GridBagConstraints(0,1,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
    add(chartPanel,new GridBagConstraints(0,2,1,1,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,new Insets(5,5,5,5),0,0));
    // Если нет прав на изменение
    if(! serverManager.canChange())
    {
      memoryVerbose.setEnabled(false);
      gcButton.setEnabled(false);
      resetButton.setEnabled(false);
    }
  }
  /**
   * Package-private and stateless apart from the chart's history, so calling it faster only adds
   * chart points faster. The Swing components are updated directly, so it belongs on the event
   * thread.
   */
  void updateMonitoring(ErrorDialog ed)
  {
    MemoryUsage mu = null;
    try
    {
      mu = serverManager.getMemoryUsage();
    }
    catch(Exception e)
    {
      ed.showError(e);
    }
    // A failed fetch leaves mu null and skips every update, so no chart point is added for that
    // tick.
    if(mu != null)
    {
      heapInitLabel.setText(nf.format(mu.heapInit/1048576.));
      heapUsedLabel.setText(nf.format(mu.heapUsed/1048576.));
      // The chart takes whole megabytes truncated, while the labels use the fractional value
      // rounded to three places: a committed heap of 268435455 bytes gives a chart maximum of 255
      // but a label of "256.000". Setting the maximum before adding the value keeps each new point
      // on the current committed scale.
      chart.setMax((int)(mu.heapCommitted/1048576));
      chart.addValue((int)(mu.heapUsed/1048576));
      chart.repaint();
      heapCommitedLabel.setText(nf.format(mu.heapCommitted/1048576.));
      heapMaxLabel.setText(nf.format(mu.heapMax/1048576.));
      jHeapInitLabel.setText(nf.format(mu.nonHeapInit/1048576.));
      jHeapUsedLabel.setText(nf.format(mu.nonHeapUsed/1048576.));
      jHeapCommitedLabel.setText(nf.format(mu.nonHeapCommitted/1048576.));
      jHeapMaxLabel.setText(nf.format(mu.nonHeapMax/1048576.));
      // Replaces the whole label text each time, so the caption and count never accumulate.
      finalCountLabel.setText("Объекты ожидающие финализацию: " + mu.objectPendingFinalizationCount);
    }
  }
}
