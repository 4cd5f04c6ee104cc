/*
 * Builds and coordinates one fact-browsing view: from the facade's fact model it creates a viewer,
 * an editor, a generated form, a table, an internal form and an action mediator, and it holds a
 * row-navigation panel and a status panel. Moving between rows always goes through the viewer: the
 * buttons and the row field fire change-row events on it, and its listener calls back here to
 * refresh the panel. Row indexes inside the code are zero-based, while the row field shows them
 * one-based. The constructor must complete before any getter is used, since all parts are created
 * there.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.util.constants.CalcRecordsCount;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class FactMediator {
    
    private ActionMediator actionMediator = null;
    
    private FactInternalFacade internalFacade;
    private CurrentFactViewer currentFactViewer = null;
    private CurrentFactEditor currentFactEditor = null;
    private FactInternalForm factInternalForm;
    private FactTable factTable;
    private FactForm factForm;
    // Панель контроля
    private JTextField currentRowField = new JTextField(6);

    private JLabel rowLabel = new JLabel(LocaleResource.getString("label.row"));
    private JLabel fromLabel = new JLabel();
    
    private JButton nextButton = new JButton(new ImageIcon(getClass().
                                    getResource("/pictures/record_next_1.gif")));
    private JButton previousButton = new JButton(new ImageIcon(getClass().
                                    getResource("/pictures/record_prev_1.gif")));
    
    private JButton toBeginButton = new JButton(new ImageIcon(getClass().
                                    getResource("/pictures/record_first_1.gif")));
    private JButton toEndButton = new JButton(new ImageIcon(getClass().
                                    getResource("/pictures/record_last_1.gif")));
    
    private JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));    
    private JLabel statusLabel = new JLabel("", SwingConstants.LEADING);
    private JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 1));

    // Признаки для 'setFromRowCount'
    public static final int COUNT_FROM_MODEL = -200;
    /**
     * Both markers are negative so they cannot match a real row count; setFromRowCount tests the
     * CalcRecordsCount constants before these two.
     */
    public static final int COUNT_FROM_MODEL_UPDATE = -201;
    
    /** Creates a new instance of FactMediator */
    public FactMediator(FactInternalFacade internalFacade, String title, int mode) throws FactException {
        this.internalFacade = internalFacade;
        
        FactModel factModel = internalFacade.getFactModel();
        currentFactViewer = new CurrentFactViewer(factModel, this);
        currentFactEditor = new CurrentFactEditor(internalFacade.getBuildModel(),
                factModel, currentFactViewer);
        // The form is built before the attributes are reordered because the reorder map comes from
        // this builder.
        FactBuildForm factBuildForm = new FactBuildForm(this, internalFacade.getFactDscr().getId());
        factForm = factBuildForm.build();
        factForm.init(this);
        
        // Задать список изначальных атрибутов 
        factModel.reorderAttrList(factBuildForm.getReorderMap());
        
        // The table, the internal form and the action mediator are created only after the reorder,
        // and each receives this mediator once the viewer, editor and form fields are already set.
        factTable = new FactTable(this);
        factInternalForm = new FactInternalForm(title, mode, this);

        actionMediator = new ActionMediator(this, getInternalFacade());

        currentRowField.setPreferredSize(new Dimension(60, 18));
        
        toBeginButton.setPreferredSize(new Dimension(18, 18));
        previousButton.setPreferredSize(new Dimension(18, 18));
        nextButton.setPreferredSize(new Dimension(18, 18));
        toEndButton.setPreferredSize(new Dimension(18, 18));
        
        toBeginButton.setToolTipText(LocaleResource.
                getString("button.toBegin.tooltip"));
        previousButton.setToolTipText(LocaleResource.
                getString("button.previous.tooltip"));
        nextButton.setToolTipText(LocaleResource.
                getString("button.next.tooltip"));
        toEndButton.setToolTipText(LocaleResource.getString("button.toEnd.tooltip"));
        
        panel.add(rowLabel);
        // Non-focusable buttons do not take keyboard focus when clicked.
        toBeginButton.setFocusable(false);
        previousButton.setFocusable(false);
        nextButton.setFocusable(false);
        toEndButton.setFocusable(false);
        
        // The insertion order here is the left-to-right order of the navigation controls.
        panel.add(toBeginButton);
        panel.add(previousButton);
        panel.add(currentRowField);
        panel.add(nextButton);
        panel.add(toEndButton);
        panel.add(fromLabel);

        statusPanel.add(statusLabel);

        
        // Only row changes refresh the navigation panel; column changes are ignored.
        currentFactViewer.addChangeCurrentViewListener(new ChangeCurrentViewListener(){

            public void changeCurrentRow(ChangeViewEvent cve) {
                updateNavigatePanel();
            }

            public void changeCurrentColumn(ChangeViewEvent cve) {
            }
        });

        currentRowField.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e) {
                // The typed number is one-based. Non-numeric text, zero or a negative value, a
                // number past the known total, or a number past all readable facts all end in the
                // NumberFormatException handler below.
                if(e.getKeyCode() == KeyEvent.VK_ENTER){
                    try{
                        int i = Integer.parseInt(currentRowField.getText());
                        if(i < 1)
                            throw new NumberFormatException();
                        if(i > factTable.getRowCount()){
                            FactBuildModel factBuildModel = getInternalFacade().getBuildModel();
                            // Сконтролировать максимальное число записей
                            int count = factBuildModel.getTotalFactsCount(); 
                            // A negative total skips the upper-bound check, and the loop below
                            // then decides. Example: 100 rows loaded, total 120, input 150 is
                            // rejected here; with a negative total, facts are read until the table
                            // holds 150 rows or everything has been read.
                            if(count >= 0){
                                if(i > count)
                                    throw new NumberFormatException();
                            }
                            // Загрузить еще записи для покрытия точки перехода
                            do{
                                // Reads at least one more batch before rechecking, so each pass
                                // grows the table or reaches the ReadedAll state that ends the
                                // loop.
                                factBuildModel.readMoreFacts();
                                if(i <= factTable.getRowCount())
                                    break;
                                // Если дошли до конца раньше
                                if(factBuildModel.getCurrentState() == FactBuildModel.State.ReadedAll)
                                    throw new NumberFormatException();
                            }while(true);
                        }
                        
                        // The event index is the input minus one; here the event source is the key
                        // listener, not the mediator.
                        currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent(this, i-1));
                    }catch(NumberFormatException nfe){
                        JOptionPane.showMessageDialog(null, LocaleResource.
                                getString("dialogText.cannotGoToRow"),
                                LocaleResource.getString("dialogTitle.warning"), JOptionPane.WARNING_MESSAGE);
                        // Restores the field to the table's selected row, shown one-based.
                        currentRowField.setText(Integer.toString(factTable.getSelectedRow()+1));
                    }
                }
            }
        });

        nextButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // No bounds check here; updateNavigatePanel disables this button on the last row
                // and previous/begin on the first.
                int currentRow = currentFactViewer.getCurrentRow();
                currentRow++;
                currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent(FactMediator.this,
                        currentRow));
            }
        });
        toEndButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                // Reading all facts first makes the last index the true last fact. Example: 100
                // loaded of 250 gives index 249; an empty model gives -1.
                getInternalFacade().getBuildModel().readAllFacts();
                FactModel factModel = getInternalFacade().getFactModel();
                int currentRow = factModel.getRowCount();
                currentRow--;
                currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent(FactMediator.this,
                        currentRow));
            }
        });
        previousButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int currentRow = currentFactViewer.getCurrentRow();
                currentRow--;
                currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent(FactMediator.this,
                        currentRow));
            }
        });
        toBeginButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                int currentRow = 0;
                currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent(FactMediator.this,
                        currentRow));
            }
        });
        
    }

    
    /**
     * Passes link release on to the table and the form.
     */
    public void releaseLinks(){
        factTable.releaseLinks();
        factForm.releaseLinks();
    }
    
    
    public FactInternalFacade getInternalFacade(){
        return internalFacade;
    }
    public FactInternalForm getInternalForm(){
        return factInternalForm;
    }
    public FactTable getFactTable(){
        return factTable;
    }
    public FactForm getFactForm(){
        return factForm;
    }
    
    /**
     * Получить список идентификаторов выбранных строк
     * @return список идентификаторов
     */
    public List<Object> getSelectedFactsIds() throws IllegalStateException{
        // A primary-key attribute is required; without one the method throws before reading any
        // selection.
        FactModel factModel = getInternalFacade().getFactModel();
        Object pkAttrId = factModel.getPkFactDscrAttrId();
        if(pkAttrId == null){
            throw new IllegalStateException("Primary key not defined");
        }
        List<Object> idList = new ArrayList<Object>();
        int[] selectRows = factTable.getSelectedRows();
        for(int i=0; i<selectRows.length; i++){
            // Selected table row indexes are passed to the model unchanged. An empty selection
            // yields an empty list.
            Fact fact = factModel.getFact(selectRows[i]);
            idList.add(fact.getFactAttrValue(pkAttrId));
        }
        return idList;
    }
    
    /**
     * Получить список номеров выбранных строк
     * @return список номеров
     */
    public int[] getSelectedRows(){
        return factTable.getSelectedRows();
    }
    
    /**
     * Derives the button states and field text from the viewer's current row and the model's row
     * count. Example: 10 rows, row 0 disables previous/begin and shows "1"; row 9 disables
     * next/end and shows "10".
     */
    private void updateNavigatePanel(){
        int currentRow = currentFactViewer.getCurrentRow();
        int totalRows = getInternalFacade().getFactModel().getRowCount();

        
        previousButton.setEnabled(currentRow > 0);
        toBeginButton.setEnabled(currentRow > 0);

        nextButton.setEnabled(currentRow < (totalRows - 1));
        toEndButton.setEnabled(currentRow < (totalRows - 1));
        
        currentRowField.setText(Integer.toString(currentRow + 1));

        // Overrides the text set just above: with no current row or an empty model the field is
        // cleared.
        if(currentRow == -1 || totalRows == 0)
            currentRowField.setText("");
    }
    
    public JTextField getCurrentRowField(){
        return currentRowField;
    }
    
    public JPanel getNavigatePanel(){
        return panel;
    }
    /**
     * Панель статуса (нижняя)
     */
    public JPanel getStatusPanel() {
        return statusPanel;
    }
    /**
     * Текст статуса (нижний)
     */
    public void setStatus(String text) {
        statusLabel.setText(text);
    }

    /**
     * Установить число фактов, из которых выбираются
     */
    public void setFromRowCount(int factCount){
        // Если ничего не выбирали
        if(factCount == CalcRecordsCount.None.getResultConstant()){
            fromLabel.setText("");
            return;
        }
        // Если в фоне высчитывали
        if(factCount == CalcRecordsCount.Delayed.getResultConstant()){
            fromLabel.setText("...");
            return;
        }
        // Если нужен действительный размер модели
        if(factCount == COUNT_FROM_MODEL){
            factCount = getInternalFacade().getFactModel().getRowCount();
        // Если нужен частичный размер как в предыдущем
        }else if(factCount == FactMediator.COUNT_FROM_MODEL_UPDATE){
            // While the build model is still in the ReadedSome state, the update marker leaves the
            // label unchanged, so a partly loaded row count does not replace the earlier value.
            if(getInternalFacade().getBuildModel().
                    getCurrentState() == FactBuildModel.State.ReadedSome)
                return;
            factCount = getInternalFacade().getFactModel().getRowCount();
        }
        Object[] params = new Object[1];
        // The count is passed as a string, so MessageFormat inserts plain digits without locale
        // grouping, e.g. 1234 stays "1234" in the label.from pattern.
        params[0] = Integer.toString(factCount);
        String fString = MessageFormat.format(LocaleResource.
                getString("label.from"), params);
        fromLabel.setText(fString);
    }
    
    /**
     * Returns whether the current fact differs from its state before editing, after committing
     * pending edits.
     */
    public boolean editingStoppedAndIsChange(){
        // Закончить переходом с изменением данных
        if(factTable.getCellEditor() != null)
            factTable.getCellEditor().stopCellEditing();
        factForm.editingStopped();

        // A fact being created always counts as changed, so the comparison is skipped.
        if(getInternalFacade().isCreatingObject())
            return true;
        
        return !currentFactEditor.equalsBeforeEditAndCurrentFact();
    }

    public CurrentFactViewer getCurrentFactViewer(){
        return currentFactViewer;
    }
    public CurrentFactEditor getCurrentFactEditor(){
        return currentFactEditor;
    }
    public ActionMediator getActionMediator(){
        return actionMediator;
    }
}
