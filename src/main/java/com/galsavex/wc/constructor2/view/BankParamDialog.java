package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *Диалоговое окно управления системными параметрами банка данных
 */
public class BankParamDialog extends EscapeDialogExt{
	
	private CustomCellTable constantParamTable;
	private CustomCellTableModel constantParamTableModel;
	private CustomCellTable adminParamTable;
	private CustomCellTableModel adminParamTableModel;
	private BankParamsInterface bpi;
	/**
	 * These are the column names shared by both tables. The column order is name, description,
	 * value, comment.
	 */
	private Vector columnNames;
	/**
	 * Общий список всех (системных и пользовательских) параметров
	 */
	private ArrayList paramsList; // состоит из элементов vector
	
	private JButton delButton;	
	


    public BankParamDialog(Frame owner) {
        super(owner);
        createGui();
	}
    
    private void createGui(){
    	this.setSize(640, 480);
    	this.setLocationRelativeTo(this.getParent());
    	this.setModal(true); // модальное окно интерфейса
    	
    	/*Инициализация таблицы*/
    	columnNames = new Vector(4);
    	
        columnNames.add("Наименование");
        columnNames.add("Описание");
        columnNames.add("Значение");
        columnNames.add("Комментарий");
        
        JPanel p1 = new JPanel(new BorderLayout());
        p1.setBorder(BorderFactory.createTitledBorder("Системные параметры"));
        constantParamTableModel = new CustomCellTableModel();
        constantParamTable = new CustomCellTable(constantParamTableModel);
        constantParamTable.useSpecRenderers(true);
        constantParamTable.useSpecEditors(true);
        
        
        JPanel p2 = new JPanel(new BorderLayout());
        p2.setBorder(BorderFactory.createTitledBorder("Пользовательске параметры"));
        adminParamTableModel = new CustomCellTableModel();
        adminParamTable = new CustomCellTable(adminParamTableModel);
        adminParamTable.useSpecRenderers(true);
        adminParamTable.useSpecEditors(true);
        
        /*Конструирование кнопок*/
        ButtonsPanel bp = new ButtonsPanel();
        JButton addButton = new JButton("Добавить");
        addButton.addActionListener(new ActionListener(){
        	/**
        	 * Добавление строки в конец таблицы;<br>
        	 * Выделяется новая добавленная строка.
        	 */
        	public void actionPerformed(ActionEvent e) {
        		String name = "NEW PARAM";
        		Vector row = new Vector(4);
        		
        		row.add(name);
        		row.add("");
        		row.add("");
        		row.add("");
        		
        		adminParamTableModel.addRow(row);
        		// The edit matrix is rebuilt after every row change, as in the delete handler.
        		adminParamTableModel.initEditMatrix();
        		// The new row is always last, so it gets selected. Adding twice gives two "NEW
        		// PARAM" rows, which the OK check rejects until one is renamed.
        		int index = adminParamTableModel.getRowCount() - 1; // выделение последней
        		adminParamTable.getSelectionModel().setSelectionInterval(index, index);
        		
        		// включаем кнопку удаления, так как в таблице гарантированно есть хотя бы одна строка
        		delButton.setEnabled(true);
        	}
        	
        });
        delButton = new JButton("Удалить");
        delButton.addActionListener(new ActionListener(){
        	/**
        	 * Если в таблице выбрана строка, то она удаляется;<br>
        	 * Если после удаления в таблице не осталось ни одной строки, то делается недоступной кнопка удаления;<br>
        	 * Иначе выделяется вышерасположенная строка (или первая, если удалялась первая). 
        	 */
        	public void actionPerformed(ActionEvent e) {
        		int row = adminParamTable.getSelectedRow();
        		
        		if(row > -1){ // если хоть какой то тэг выделен        			
        			adminParamTableModel.removeRow(row);
        			adminParamTableModel.initEditMatrix();
        			
        			//Если в таблице больше нет строк, то лучше отключить кнопку удаления
        			if(adminParamTableModel.getRowCount() > 0){
        				if(row > 0)
        					row--;
        				
        				// The row above the deleted one is selected. For example, deleting row 3
        				// selects row 2, and deleting row 0 selects the new row 0.
        				adminParamTable.getSelectionModel().setSelectionInterval(row, row);
        			}else{
        				delButton.setEnabled(false);
        			}
        		}
        	}
        	
        });

        bp.addButton(addButton);
        bp.addButton(delButton);
        
        /*Физическое размещение компонентов*/
        p1.add(new JScrollPane(constantParamTable), BorderLayout.CENTER);
        p2.add(new JScrollPane(adminParamTable), BorderLayout.CENTER);
        p2.add(bp, BorderLayout.SOUTH);
        
        JPanel panel = new JPanel(new GridLayout(2, 1, 5, 15));

        this.add(panel, BorderLayout.CENTER);
        panel.add(p1);
        panel.add(p2);
    }
    
    /**
     * Основной рабочий метод. В нем происходит заполнение таблиц данными.
     * @param bpi
     * @throws DDAException
     */
    public void work(BankParamsInterface bpi)throws DDAException{
		
		this.bpi = bpi;
		// This holds a snapshot of the values read from the bank. okAction compares against it to
		// find updated, added and removed parameters.
		paramsList = new ArrayList();
		
		// получаем имена всех тэгов и сортируем их
		Set paramsNamesSet = new TreeSet(bpi.getAllParams());
		
		// A name counts as system when BankParamConstant knows it. All other names go to the
		// editable user table.
		Vector constParams = new Vector();
		Vector adminParams = new Vector();
		
		Vector row;
		for(Iterator iter = paramsNamesSet.iterator(); iter.hasNext();){
			row = new Vector(4);
		
			String name = (String) iter.next();			
			// имя тэга
			row.add(name);
			
			// описание тэга
			String paramDescr = bpi.getBankParamName(name);
			// Missing descriptions and comments become empty strings. The value is stored as
			// returned.
			if(paramDescr == null) paramDescr = "";
			row.add(paramDescr);
			
			// получаем значение данного тега
			String value = bpi.getBankParam(name);
			row.add(value);
			
			//получаем комментарий данного тэга
			String comment = bpi.getBankParamDescription(name);
			if(comment == null) comment = "";
			row.add(comment);
			
			// определяем тип тэга и добавляем в соответствующий вектор
			if(BankParamConstant.getConstByParamName(name) != null){ // системный
				// This is a shallow clone of the row. Table edits replace cells in the model's
				// row, so the snapshot keeps the original strings.
				constParams.add(row);
			}else{ // пользовательский
				adminParams.add(row);
			}
			
			//заносим каждый элемент таблицы в список тэгов
			paramsList.add(row.clone());
		}
		
		constantParamTableModel.setDataVector(constParams, columnNames);
		// отключаем редактирование колонки "Наименование" (нумеруются начиная с нуля)
		constantParamTableModel.setColumnEditable(0, false);
		// Only the system table locks its name column. User parameter names stay editable, so a
		// rename shows up in okAction as a new name plus a removed one.
		adminParamTableModel.setDataVector(adminParams, columnNames);
		
		// если нечего удалять
		if(adminParams.size() == 0)
			delButton.setEnabled(false);
		
        // The dialog is modal, so this call blocks until the dialog is closed.
        setVisible(true);
	}
    
    /**
     * Обработчик события нажатия кнопки "ОК"
     * @param e
     */
    protected void okAction(ActionEvent e) {
    	try{
    		// отлов ошибок ввода
    		// соединяем обе таблицы вместе для удобства
    		Vector allTags = (Vector) constantParamTableModel.getDataVector().clone();
    		// Only the outer vectors are cloned. Removing rows from allTags below does not touch
    		// the table models.
    		allTags.addAll((Vector) adminParamTableModel.getDataVector().clone());
    		
    		/*-----------------------------------------------------------------------------
			проверка на дублирование имен тэгов (без учета регистра);
			каждую строку сравниваем только с нижестоящими
    		------------------------------------------------------------------------------*/
    		Vector row1, row2; // для хранения сравниваемых строк
    		// Names are compared across both tables, ignoring case. On a duplicate, the method
    		// returns before super.okAction, so the dialog stays open and nothing is saved.
    		for(int i = 0; i < allTags.size() - 1; i++){
    			row1 = (Vector) allTags.get(i);
    			//сравниваем со всеми ниже стоящими
    			for(int j = i+1; j < allTags.size(); j++){
    				row2 = (Vector) allTags.get(j);
    				// если одинаковые имена
    				if(((String) row1.get(0)).equalsIgnoreCase((String) row2.get(0))){
    					JOptionPane.showMessageDialog(adminParamTable, "Задано два или более параметра '" + row1.get(0) + "'.", "Дублирвание имени параметра", JOptionPane.ERROR_MESSAGE);
    					return;
    				}
    			}
    		}
    		
    		/*------------------------------------------------------------------------------
    		/ проверка на необходимость обновления какого-либо параметра 
    		/ перебираем его на всех таблицах
    		------------------------------------------------------------------------------*/
    		for(int i = 0; i < paramsList.size(); i++){ // params перебираем по всем/все по allTags
    			// Each original parameter is matched to the current row with the same name,
    			// ignoring case. Both are then removed, so afterwards allTags holds only new names
    			// and paramsList holds only names that are gone.
    			Vector paramRow = (Vector) paramsList.get(i);
    			// ищем все в allTags
    			for(int j = 0; j < allTags.size(); j++){
    				Vector allTagRow = (Vector) allTags.get(j);
    				// если нашли, то обновляем
    				if(((String) paramRow.get(0)).equalsIgnoreCase((String) allTagRow.get(0))){
    					//обновляем если только тэг был изменен какой-либо
    					if(!paramRow.get(1).equals(allTagRow.get(1)) || 
    					   !paramRow.get(2).equals(allTagRow.get(2)) ||
    					   !paramRow.get(3).equals(allTagRow.get(3))){
    					
	    					// The argument order is name, value, description, comment, which
	    					// differs from the column order. The call is made only when
	    					// description, value or comment changed.
	    					bpi.setBankParam(
	    							(String) allTagRow.get(0),   // name 
	    							(String) allTagRow.get(2),	// value
	    							(String) allTagRow.get(1),	// descr
	    							(String) allTagRow.get(3));  // comment
    					}
    					// удаляем из allTags
    					allTags.remove(j);
    					//удаляем из paramsList
    					paramsList.remove(i--);
    					// The i-- above makes up for the removal from paramsList, so the next
    					// original row is not skipped.
    					break;
    				}
    			}
    		}
    		
    		// если остались еще свежедобавленные тэги/параметры
    		for(int i = 0; i < allTags.size(); i++){
    			// Rows with no match in the snapshot are saved as new parameters.
    			Vector allTagRow = (Vector) allTags.get(i);    		
    			bpi.setBankParam(
						(String) allTagRow.get(0),   // name 
						(String) allTagRow.get(2),	// value
						(String) allTagRow.get(1),	// descr
						(String) allTagRow.get(3));  // comment
    		}
    		
    		// сбрасываем тэги, удаленные из таблиц
    		for(int i = 0; i < paramsList.size(); i++){ // по оставшимся тэгам в paramsList
    			Vector paramRow = (Vector) paramsList.get(i);
    			// Original names no longer present in either table are reset.
    			bpi.resetParam((String) paramRow.get(0));
    		}
    	}catch(Exception ex){
    		// After an error has been shown, the dialog still closes through super.okAction.
    		Kernel.getInstance().showError(ex);
    	}
    	
        super.okAction(e);
    }

}
