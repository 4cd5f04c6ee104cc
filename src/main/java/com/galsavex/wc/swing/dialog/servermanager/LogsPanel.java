/*
 * Builds a server-manager panel that shows the server's system properties and JVM input arguments
 * as read-only-looking tables, and lists the server's log files with a checkbox per row. Data is
 * pulled once from the ServerManagerInterface for the property and argument tables, while the log
 * table is rebuilt by refresh() at startup and after the Refresh and Delete buttons. Download and
 * Delete both read the checked rows from column 3 of the log model and send the names in column 0
 * to the server. Download unpacks the returned zip into a chosen directory, refusing any entry
 * whose resolved path leaves that directory.
 */
package com.galsavex.wc.swing.dialog.servermanager;

import com.galsavex.wc.kernel.servermanager.ServerManagerInterface;
import com.galsavex.wc.managemodel.LogFile;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.xml.sax.InputSource;

class LogsPanel extends JPanel
{
	/**
	 * Three table/model pairs; only the log model is rebuilt after construction, the other two are
	 * filled once in createGui.
	 */
	private CustomCellTable propsTable,argsTable,logsTable;
	private CustomCellTableModel propsTableModel,argsTableModel,logsTableModel;
	/**
	 * Headers for the log table, kept as a field because refresh() passes them to setDataVector on
	 * every reload; the order File, Date, Size, Select fixes column 3 as the checkbox that the
	 * buttons read.
	 */
	private Vector<String> logsColumnNames = new Vector<String>(4);
	private ServerManagerInterface serverManager;

	LogsPanel(ServerManagerInterface sm,ErrorDialog ed)
	{
		serverManager = sm;
		createGui(ed);
	}
	/**
	 * Any server call that throws is shown through ed and leaves the affected table empty, so the
	 * panel is always built even when the server is unreachable.
	 */
	private void createGui(final ErrorDialog ed)
	{
		setLayout(new BorderLayout());
    // Таблица свойств
    Vector<String> pnc = new Vector<String>(2);
    pnc.add("Наименование");
    pnc.add("Значение");
    Vector<Vector<Object>> pd = new Vector<Vector<Object>>();
    try
    {
      Map props = serverManager.getSystemProperties();
      // Assumes every property key is a String; a row is one key plus its value, in the map's own
      // iteration order.
      String[] keys = (String[])props.keySet().toArray(new String[props.size()]);
      for(int i=0;i<keys.length;i++)
      {
        Vector row = new Vector();
        row.add(keys[i]);
        row.add(props.get(keys[i]));
        pd.add(row);
      }
    }
    catch(Exception e)
    {
      ed.showError(e);
    }
    propsTableModel = new CustomCellTableModel();
    propsTableModel.setDataVector(pd,pnc);
    propsTable = new CustomCellTable(propsTableModel);
    propsTable.useSpecRenderers(true);
    propsTable.useSpecEditors(true);
    JPanel propsPanel = new JPanel(new BorderLayout());
    propsPanel.setBorder(BorderFactory.createTitledBorder("Системные свойства"));
    propsPanel.add(new JScrollPane(propsTable));
    // Таблица аргументов
    Vector<String> anc = new Vector<String>(1);
    anc.add("Аргумент");
    Vector<Vector<Object>> ad = new Vector<Vector<Object>>();
    try
    {
      java.util.List args = serverManager.getInputArguments();
      for(int i=0;i<args.size();i++)
      {
        Vector row = new Vector(1);
        row.add(args.get(i));
        ad.add(row);
      }
    }
    catch(Exception e)
    {
      ed.showError(e);
    }
    argsTableModel = new CustomCellTableModel();
    argsTableModel.setDataVector(ad,anc);
    argsTable = new CustomCellTable(argsTableModel);
    argsTable.useSpecRenderers(true);
    argsTable.useSpecEditors(true);
    JPanel argsPanel = new JPanel(new BorderLayout());
    argsPanel.setBorder(BorderFactory.createTitledBorder("Аргументы Java-машины"));
    argsPanel.add(new JScrollPane(argsTable));
    // Таблица логов
    logsTableModel = new CustomCellTableModel();
    logsTable = new CustomCellTable(logsTableModel);
    logsColumnNames.add("Файл");
    logsColumnNames.add("Дата");
    logsColumnNames.add("Размер (байт)");
    logsColumnNames.add("Выбрать");
    refresh(ed);
    logsTable.useSpecRenderers(true);
    logsTable.useSpecEditors(true);
    JPanel logsPanel = new JPanel(new BorderLayout());
    logsPanel.setBorder(BorderFactory.createTitledBorder("Лог-файлы"));
    logsPanel.add(new JScrollPane(logsTable),BorderLayout.CENTER);
    // Кнопка загрузки логов
    JButton downloadLogsButton = new JButton("Загрузить");
    downloadLogsButton.addActionListener(new ActionListener()
    {
      // Created on the first click and reused, so the chooser remembers the last directory between
      // downloads.
      private JFileChooser fc;
      public void actionPerformed(ActionEvent e)
      {
        if(fc == null)
        {
          fc = new JFileChooser();
          fc.setCurrentDirectory(new File("."));
          fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }
        if(fc.showSaveDialog(logsTable) == JFileChooser.APPROVE_OPTION)
        {
          Vector data = logsTableModel.getDataVector();
          java.util.List<String> files = new ArrayList<String>();
          // Collects the names of rows whose Select cell is true; with nothing checked the server
          // is still asked, with an empty array.
          for(int i=0;i<data.size();i++)
            if((Boolean)((Vector)data.get(i)).get(3))
              files.add((String)((Vector)data.get(i)).get(0));
          try
          {
            String[] dap = new String[files.size()];
            for(int i=0;i<files.size();i++)
              dap[i] = files.get(i);
            byte[] bdp = serverManager.getLogFilesZip(dap);
            // A null reply writes nothing and shows no message.
            if(bdp != null)
            {
              ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bdp));
              try
              {
                ZipEntry entry;
                // Each getNextEntry positions the stream at the next entry's data, so reading zin
                // until -1 copies exactly that entry; the loop ends when getNextEntry returns
                // null.
                do
                {
                  entry = zin.getNextEntry();
                  if(entry != null)
                  {
                    // The InputSource only wraps zin, and getByteStream hands the same stream
                    // back, so in and zin read the same bytes.
                    InputSource is = new InputSource(zin);
                    byte[] content = new byte[1024];
                    InputStream in = is.getByteStream();
                    // Entry names are resolved against the chosen directory; a rejected name
                    // throws into the inner catch below, which shows the error and stops
                    // extracting any remaining entries.
                    File target = new File(fc.getSelectedFile(),entry.getName());
                    if(!isInsideDirectory(fc.getSelectedFile(),target))
                      throw new IOException("Недопустимое имя файла в архиве: " + entry.getName());
                    FileOutputStream out = new FileOutputStream(target);
                    int n;
                    while((n=in.read(content)) != -1)
                      out.write(content,0,n);
                    out.flush();
                    out.close();
                  }
                }
                while(entry != null);
                zin.close();
              }
              catch(IOException e1)
              {
                ed.showError(e1);
              }
            }
          }
          catch(Exception e1)
          {
            ed.showError(e1);
          }
        }
      }
    });
    // Кнопка удаления логов
    JButton deleteSubcribersButton = new JButton("Удалить");
    deleteSubcribersButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        Vector data = logsTableModel.getDataVector();
        java.util.List files = new ArrayList();
        for(int i=0;i<data.size();i++)
          if((Boolean)((Vector)data.get(i)).get(3))
            files.add((String)((Vector)data.get(i)).get(0));
        String[] dap = new String[files.size()];
        for(int i=0;i<files.size();i++)
          dap[i] = (String)files.get(i);
        // Asks before deleting, with the count of checked rows in the message; on Yes the list is
        // reloaded so deleted files disappear and all checkboxes reset to false.
        if(JOptionPane.showConfirmDialog(logsTable,"Будет удалено " + files.size() + " файлов. Продолжить?","Внимание",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
          try
          {
            serverManager.deleteLogFiles(dap);
            refresh(ed);
          }
          catch(Exception e1)
          {
            ed.showError(e1);
          }
        }
      }
    });
    // Кнопка обновления
    JButton refreshButton = new JButton("Обновить");
    refreshButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        refresh(ed);
      }
    });
    // Панель кнопок
    JPanel logsButtonPanel = new JPanel();
    logsButtonPanel.add(refreshButton);
    logsButtonPanel.add(downloadLogsButton);
    logsButtonPanel.add(deleteSubcribersButton);
    logsPanel.add(logsButtonPanel,BorderLayout.SOUTH);
    // Создание всего интефейса
    JSplitPane argsSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,propsPanel,argsPanel);
    argsSplitter.setBorder(BorderFactory.createEmptyBorder());
    // Divider positions are in pixels: properties get 220 px of width beside the arguments, and
    // the upper pair gets 190 px of height above the log list.
    argsSplitter.setDividerLocation(220);
    JSplitPane mainSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT,argsSplitter,logsPanel);
    mainSplitter.setBorder(BorderFactory.createEmptyBorder());
    mainSplitter.setDividerLocation(190);
    add(mainSplitter,BorderLayout.CENTER);
    // Если нет прав на изменение
    if(! serverManager.canChange())
      deleteSubcribersButton.setEnabled(false);
	}
  /**
   * Canonical paths resolve ".." and symbolic links before comparing. The loop walks up the
   * target's ancestors looking for the base. With dir /tmp/out: entry "a/x.log" gives parents
   * /tmp/out/a, then /tmp/out, which matches, so true; entry "../x.log" becomes /tmp/x.log with
   * parents /tmp and /, never matching, so false. A target equal to the base itself also yields
   * false.
   */
  private static boolean isInsideDirectory(File dir,File file) throws IOException
  {
    File base = dir.getCanonicalFile();
    for(File p = file.getCanonicalFile().getParentFile();p != null;p = p.getParentFile())
      if(p.equals(base))
        return true;
    return false;
  }
  /**
   * Replaces the whole log model each call, so every Select cell starts unchecked. If the server
   * call fails or returns null, an empty data set is still installed, clearing the table while
   * keeping its headers.
   */
  private void refresh(final ErrorDialog ed)
  {
    Vector<Vector<Object>> data = new Vector<Vector<Object>>();
    try
    {
      LogFile[] logs = serverManager.getLogFilesList();
      if(logs != null)
        for(int i=0;i<logs.length;i++)
        {
          Vector<Object> row = new Vector<Object>(4);
          row.add(logs[i].name);
          // lastModified is taken as epoch milliseconds and shown in the default locale's short
          // date-time style, so the Date column holds text, not a sortable date.
          row.add(DateFormat.getInstance().format(new Date(logs[i].lastModified)));
          row.add(logs[i].length);
          // Boolean false makes column 3 the checkbox that the Download and Delete handlers cast
          // to Boolean.
          row.add(false);
          data.add(row);
        }
    }
    catch(Exception e)
    {
      ed.showError(e);
    }
    logsTableModel.setDataVector(data,logsColumnNames);
  }
}
