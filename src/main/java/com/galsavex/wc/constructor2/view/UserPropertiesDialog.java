/*
 * Edits the name/value properties of one user, held by the security admin interface of the Kernel
 * singleton. work stores the user id, and initProps loads the properties, sorted by name, into two
 * row lists. initVector is a snapshot of what the server holds; currentVector is a separate copy
 * that the table shows and that the add, delete and default actions edit. saveChanges compares the
 * two lists by property name and sends only removals, changed values and new names to the server,
 * then makes a copy of the current list the new snapshot. Any model change enables Apply, while
 * loading and saving disable it again.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.DeleteRowsListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Диалог настройки параметров пользователей.
 */
public class UserPropertiesDialog extends EscapeDialogExt
{
    /**
     * Reference to the dialog itself, so the anonymous listeners can pass it as the parent of
     * option panes and of the CLOB editor.
     */
    private UserPropertiesDialog it = this;
    private CustomCellTable propsTable;
    private CustomCellTableModel propsTableModel;
    private JButton applyButton;
    private EditCLOBDialog editDialog;
    /**
     * Each is a Vector of two-element row Vectors (name, value): initVector is the last state
     * known to be on the server, currentVector the edited state backing the table model.
     */
    private Vector initVector, currentVector;
    private Vector columnNames;
    //идентификатор редактируемого пользователя
    private int userId;

    /**
     * Конструктор.
     * @param parent родительский диалог
     */
    public UserPropertiesDialog(Dialog parent)
    {
        super(parent);
        setTitle("Параметры пользователя");
        createGui();
    }

    private void createGui()
    {
        setSize(700, 480);
        setLocationRelativeTo(getParent());
        propsTableModel = new CustomCellTableModel();
        propsTable = new CustomCellTable(propsTableModel);
        propsTable.useSpecEditors(true);
        propsTable.useSpecRenderers(true);
        propsTable.setUseDeleteRow(true);
        // Column 0 holds property names and is read-only for cell editing, so only values are
        // edited in place.
        propsTableModel.setColumnEditable(0, false);
        // F2 on a selected cell opens the multi-line editor with that cell's text; the editor is
        // created on first use and reused afterwards, and a null result leaves the cell unchanged.
        propsTable.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                int sc = propsTable.getSelectedColumn();
                int sr = propsTable.getSelectedRow();
                if (sr > -1 && sc > -1 && e.getKeyCode() == KeyEvent.VK_F2)
                {
                    if (editDialog == null)
                        editDialog = new EditCLOBDialog(JOptionPane.getFrameForComponent(it));
                    String new_value = editDialog.work((String) propsTable.getValueAt(sr, sc));
                    if (new_value != null)
                    {
                        propsTable.setValueAt(new_value, sr, sc);
                    }
                }
            }
        });
        // Delete-row requests from the table go through the same confirmation and removal as the
        // Delete button.
        propsTable.addDeleteRowsListener(new DeleteRowsListener()
        {
            public void deleteRows(CustomCellTable ctable, int[] index)
            {
                delete(index);
            }
        });
        // The listener reads applyButton only when it fires, which happens after createGui has
        // assigned it below.
        propsTableModel.addTableModelListener(new TableModelListener()
        {
            public void tableChanged(TableModelEvent e)
            {
                applyButton.setEnabled(true);
            }
        });

        columnNames = new Vector(2);
        columnNames.add("Имя параметра");
        columnNames.add("Значение параметра");
        applyButton = new JButton("Применить");
        applyButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                saveChanges();
            }
        });
        JButton deleteButton = new JButton("Удалить");
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                delete(propsTable.getSelectedRows());
            }
        });
        JButton addRowButton = new JButton("Добавить");
        addRowButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                add();
            }
        });
        JButton defaultButton = new JButton("По умолчанию");
        defaultButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (JOptionPane.showConfirmDialog(it, "Будут восстановлены параметры по умолчанию! Продолжить?",
                        "Внимание!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // Empties the working list without touching the snapshot, so the next save
                    // removes every snapshot property on the server; nothing is sent before Apply
                    // or OK.
                    currentVector.clear();
                    propsTableModel.setDataVector(currentVector, columnNames);
                }
            }
        });
        addButton(applyButton, 1);
        addButton(deleteButton, 1);
        addButton(addRowButton, 1);
        addButton(defaultButton, 1);
        add(new JScrollPane(propsTable), BorderLayout.CENTER);
    }

    /**
     * Открывает диалог настройки параметров указанного пользователя.
     * @param uid идентификатор пользователя
     */
    public void work(int uid)
    {
        userId = uid;
        // Clearing the snapshot makes initProps take the freshly loaded list as the baseline for
        // this user, instead of one left over from an earlier call.
        initVector = null;
        setVisible(true);
        initProps(userId);
    }

    private void add()
    {
        // Appends a row with empty name and value, rebinds the model and selects the new last row;
        // duplicate names are not checked here.
        Vector vr = new Vector(2);
        vr.add("");
        vr.add("");
        currentVector.add(vr);
        propsTableModel.setDataVector(currentVector, columnNames);
        int index = propsTable.getRowCount() - 1;
        propsTable.getSelectionModel().setSelectionInterval(index, index);
    }

    private void delete(int[] select)
    {
        if (select != null && select.length > 0
                && JOptionPane.showConfirmDialog(it, "Удалить выбранные параметры?",
                "Внимание!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
            // Removes rows from a copy, matching the name shown in column 0 of each selected row
            // and taking the first match only. The table still shows the old rows during the loop,
            // so selecting rows 0 and 2 of [a, b, c] leaves [b].
            Vector tmp = (Vector) currentVector.clone();

            for (int i = 0; i < select.length; i++)
            {
                String pname = (String) propsTable.getValueAt(select[i], 0);
                for (int j = 0; j < tmp.size(); j++)
                {
                    if (((Vector) tmp.get(j)).get(0).equals(pname))
                    {
                        tmp.remove(j);
                        break;
                    }
                }
            }
            propsTableModel.setDataVector(tmp, columnNames);
            currentVector = tmp;
            if (currentVector.size() > 0)
                propsTable.getSelectionModel().setSelectionInterval(0, 0);
            applyButton.setEnabled(true);
        }
    }

    private void initProps(int uid)
    {
        SecuryAdminInterface sai = Kernel.getInstance().getSecuryAdminInterface();
        try
        {
        // Names are copied and sorted so the table lists properties in natural string order,
        // whatever the map's iteration order.
        Map props = sai.getUserProperties(uid);
        Set propsname = props.keySet();
        Iterator iter = propsname.iterator();
        ArrayList names = new ArrayList(propsname.size());
        while (iter.hasNext())
            names.add(iter.next());
        Collections.sort(names);
        Vector dataVec = new Vector(props.size());
        for (int i = 0; i < names.size(); i++)
        {
            Vector vec = new Vector(2);
            vec.add(names.get(i));
            vec.add(props.get(names.get(i)));
            dataVec.add(vec);
        }
        // The snapshot keeps the loaded list itself while the table gets a deep copy, so edits in
        // the table never reach the snapshot.
        if (initVector == null)
            initVector = dataVec;
        currentVector = cloneParamsVector(dataVec);
        propsTableModel.setDataVector(currentVector, columnNames);
        if (currentVector.size() > 0)
            propsTable.getSelectionModel().setSelectionInterval(0, 0);
        // Disabled last, so that a change event from the reload, which the model listener would
        // turn into enabling Apply, leaves it off.
        applyButton.setEnabled(false);
        }catch(Exception e){Kernel.getInstance().showError(e);}
    }

    private void saveChanges()
    {
        SecuryAdminInterface sai = Kernel.getInstance().getSecuryAdminInterface();
        // First pass over the snapshot: a name missing from the current list is removed on the
        // server, and a name whose value differs is written with its new value. For example,
        // snapshot {a=1, b=2} and current {a=5, c=3} remove b and set a to 5.
        for (int i = 0; i < initVector.size(); i++)
        {
            Vector vec = (Vector) initVector.get(i);
            String pname = (String) vec.get(0);
            String pvalue = (String) vec.get(1);
            boolean flag = false;
            int j;
            for (j = 0; j < currentVector.size(); j++)
                if (((Vector) currentVector.get(j)).get(0).equals(pname))
                {
                    flag = true;
                    break;
                }
            if (!flag)
            {
                try
                {
                    sai.removeUserProperty(userId, pname);
                }
                catch (Exception e)
                {
                    Kernel.getInstance().showError(e);
                }
            }
            else
                if (!((String) ((Vector) currentVector.get(j)).get(1)).equals(pvalue))
                {
                    try
                    {
                        sai.setUserProperty(userId, pname, (String) ((Vector) currentVector.get(j)).get(1));
                    }
                    catch (Exception e)
                    {
                        Kernel.getInstance().showError(e);
                    }
                }
        }
        // Second pass writes names absent from the snapshot, so in the example c=3 is added; each
        // failed call is reported and the loop continues with the next row.
        for (int i = 0; i < currentVector.size(); i++)
        {
            Vector vec = (Vector) currentVector.get(i);
            String pname = (String) vec.get(0);
            String pvalue = (String) vec.get(1);
            boolean flag = false;
            for (int j = 0; j < initVector.size(); j++)
            {
                if (((Vector) initVector.get(j)).get(0).equals(pname))
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
                try
                {
                    sai.setUserProperty(userId, pname, pvalue);
                }
                catch (Exception e)
                {
                    Kernel.getInstance().showError(e);
                }
        }
        // После записи параметров текущий набор данных
        // становится первичным
        initVector = cloneParamsVector(currentVector);
        // With the snapshot replaced, Apply stays off until the next model change.
        applyButton.setEnabled(false);
    }

    //клонировать данные сета параметров
    private Vector cloneParamsVector(Vector src)
    {
        // Builds new row vectors with copied strings, so changing a row in either list leaves the
        // other unaffected; every cell must be a non-null String.
        Vector rez = new Vector(src.size());
        for (int i = 0; i < src.size(); i++)
        {
            Vector vec = new Vector(2);
            Vector src_vec = (Vector) src.get(i);
            vec.add(new String((String) src_vec.get(0)));
            vec.add(new String((String) src_vec.get(1)));
            rez.add(vec);
        }
        return rez;
    }

    /**
     * Сохраняет изменения и закрывает диалог.
     * @param event обрабатываемое событие
     */
    @Override
    protected void okAction(ActionEvent event)
    {
        // Saves before hiding, so OK sends the same changes as Apply.
        saveChanges();
        setVisible(false);
    }
}
