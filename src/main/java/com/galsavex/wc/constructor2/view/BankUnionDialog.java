package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.BankGroupValue;
import com.galsavex.wc.metamodel.valueobject.BankParamValue;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.objectselection.ObjectSelection;
import com.galsavex.wc.swing.component.objectselection.SimpleObjectSelectionModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *  Диалоговое окно работы с тэгом union_banks<br>
 *  Позволяет пользователю задавать группы банков для построения общей 
 *	графики с нескольких банков. При этом список банков хранится в
 *	тэге с именем "union_banks", который держит в себе список 
 *	номеров банков через ";".
 *	Пользователь может создавать или удалять сами группы.
 */
public class BankUnionDialog extends EscapeDialogExt {

	/**
	 * Список всех банков
	 */
	private List banks; // of BankValue
	
	/**
	 * jList списков групп банков
	 */
	private JList groupList;
	
	/**
	 * Список групп банков
	 */
	private List groups;
	
	public BankUnionDialog(Frame owner) {
		super(owner);
		createGui();
	}
	
	private void createGui(){
		this.setModal(true);
		this.setTitle("Объединение графики из разных банков");
		this.setSize(380, 520);
		this.setLocationRelativeTo(this.getParent());
		

		JPanel panel = new JPanel(new BorderLayout());
		//панелька с сообщением о работе
		JPanel msgPanel = new JPanel(new BorderLayout());
		msgPanel.setBorder(BorderFactory.createEtchedBorder());
		JLabel label = new JLabel("<html>Система позволяет отображать в графическом редакторе " +
				"информацию из разных банков данных одновременно. Для этого необходимо создать " +
				"группу банков и добавить в нее необходимые банки.");
		msgPanel.add(label, BorderLayout.CENTER);
		panel.add(msgPanel, BorderLayout.CENTER);
				
		//панелька со списком групп банков
		JPanel groupPanel = new JPanel(new BorderLayout());
		groupPanel.setBorder(BorderFactory.createTitledBorder("Группы"));
		groupList = new JList(new DefaultListModel());
		JScrollPane groupListPanel = new JScrollPane(groupList);
		groupPanel.add(groupListPanel, BorderLayout.WEST);
		
		JPanel buttonPanel = new JPanel(new GridLayout(2, 1));
		JButton addGroupButton = new JButton("Добавить");
		addGroupButton.addActionListener(new ActionListener(){
			
			/**
			 * Создание новой группы и заведение ее в метамодель
			 * @param e
			 */
			public void actionPerformed(ActionEvent e) {
				String name = JOptionPane.showInputDialog("Укажите название группы");
				if(name == null)
					return;
				
				BankGroupValue bgv = new BankGroupValue(name);
				try {
					// The group is created in the meta model, and the object read back from the
					// manager is added to the list.
					bgv = BankGroupValue.getBankGroup(Kernel.getInstance().getSuperMetaModelManager().create(bgv),
							Kernel.getInstance().getSuperMetaModelManager());
					
				} catch (MetaException e1) {
					Kernel.getInstance().showError(e1);
				}
				if(bgv != null)
					((DefaultListModel)groupList.getModel()).addElement(bgv);
			}
			
		});
		JButton deleteButton = new JButton("Удалить");
		deleteButton.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				Object o = groupList.getSelectedValue();
				if(o != null){
					
					try {
						// The selected group is removed from the meta model, then from the list model.
						Kernel.getInstance().getSuperMetaModelManager().remove((MetaObject)o);
						((DefaultListModel)groupList.getModel()).removeElement(o);
					} catch (MetaException e1) {
						Kernel.getInstance().showError(e1);
					}
					
				}
			}
			
		});
		buttonPanel.add(addGroupButton);
		buttonPanel.add(deleteButton);
		
		//вспомогательная панель
		JPanel hlpPanel = new JPanel();
		hlpPanel.add(buttonPanel);
		groupPanel.add(hlpPanel, BorderLayout.EAST);
		
		panel.add(groupPanel, BorderLayout.SOUTH);
		
		ObjectSelection os = new ObjectSelection(new SimpleObjectSelectionModel(null, null));
		os.setBorder(BorderFactory.createTitledBorder("Банки"));
		
		this.add(panel, BorderLayout.NORTH);
		this.add(os, BorderLayout.CENTER);
	}
	
	public void work(int modelId){
		MetaModelClientManager mcm = Kernel.getInstance().getSuperMetaModelManager();
		// Any existing list entries are cleared before refilling, so repeated calls do not pile up
		// groups.
		groups = BankGroupValue.getAllObjects(MetaObjectTypes.BANKGROUP, mcm);
		// заполняем существующую модель, чтобы в нее можно было добавлять новые группы
		DefaultListModel groupModel = (DefaultListModel) groupList.getModel();
		groupModel.clear();
		for(int i = 0; i < groups.size(); i++)
			groupModel.addElement(groups.get(i));
		if(groups.size() > 0)
			groupList.setSelectedIndex(0);
		this.banks = ModelValue.getModel(modelId, mcm).getBanks();
		
		// The dialog is modal, so this blocks until it is hidden.
		this.setVisible(true);
	}
	
	/**
	 * Нажатие кнопки подтверждения - окно скрывается
	 */
	protected void okAction(ActionEvent e) {
		// OK only hides the dialog. No bank parameters are written here.
		this.setVisible(false);
	}
	
	/**
	 * Получение тэга "union_banks".
	 * Если такой имеется, то возвращается как есть, если нет, то создается
	 * @param bv
	 * @return
	 */
	private BankParamValue getBankParam(BankValue bv){
		List lst = bv.getBankParams();
		// поиск
		for(int i = 0; i < lst.size(); i++){
			BankParamValue tmp = (BankParamValue) lst.get(i);
			// The name match is exact and case-sensitive.
			if(tmp.getName().equals("union_banks")) // найден
				return tmp;
		}
		
		// не найден - добавляем
		BankParamValue bpv = new BankParamValue("union_banks", "", bv.getId());
		
		try {
			// A missing "union_banks" tag is created with an empty value for this bank. If
			// creation fails, the error is shown and the unsaved object is returned.
			bpv = BankParamValue.getBankParam(Kernel.getInstance().getSuperMetaModelManager().create(bpv), 
					Kernel.getInstance().getSuperMetaModelManager());
		} catch (MetaException e) {
			Kernel.getInstance().showError(e);
		}
		
		return bpv;
	}
	
	private ArrayList parseParams(BankValue bv){
		ArrayList lst = new ArrayList();
		//получение тега
		BankParamValue bpv = getBankParam(bv);
		// анализируем значение тэга
		StringTokenizer st = new StringTokenizer(bpv.getValue());
		while(st.hasMoreTokens()){
			lst.add(Integer.valueOf(Integer.parseInt(st.nextToken(";"))));
		}
		
		return lst;
	}
}
