/*
 * A modal dialog for building filter conditions. The top row holds combo boxes, a value field and
 * three buttons, and below it a tree shows a condition split into nested groups. A caller passes
 * meta objects to work, which fills the object box and blocks until the dialog is hidden. Choosing
 * an object then refills the field box with that object's field names.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class FiltersListDialog extends EscapeDialog {
	private JTree viewTree;
	private JComboBox objectBox;
	private JComboBox fieldBox;
	private JComboBox opBox;
	private JTextField valueField;
	
	public FiltersListDialog(Frame parent) {
		super(parent);
		createGui();
	}	
	
	private void createGui() {
		setSize(640, 480);
		setModal(true);
		setName("Условия");
		setLocationRelativeTo( getParent() );
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		JPanel p = new JPanel();
		c.add(p, BorderLayout.SOUTH);
		
		p = new JPanel(new GridLayout(1, 7));
		p.setBorder(BorderFactory.createTitledBorder("Условие"));
		objectBox = new JComboBox();
		// Replaces the field box contents with the field names of the object carried by the event.
		// The listener refers to fieldBox, which is only assigned below. That still works because
		// items reach objectBox later, in work, after the constructor has finished.
		objectBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				MetaObject mo = (MetaObject)e.getItem();
				String[] fields = mo.getMetaObjectFieldNames();
				fieldBox.removeAllItems();
				for (int i = 0; i < fields.length; i++) {
					fieldBox.addItem( fields[i] );
				}
			}	
		});
		fieldBox = new JComboBox();
		fieldBox.addItemListener( new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				e.getItem();
			}	
		});
		opBox = new JComboBox();
		valueField = new JTextField();
		
		p.add(objectBox);
		p.add(fieldBox);
		p.add(opBox);
		p.add(valueField);
		
		JButton btnAdd = new JButton("Добавить");
		JButton btnDel = new JButton("Удалить");
		JButton btnClr = new JButton("Очистить");
		
		p.add(btnAdd);
		p.add(btnDel);
		p.add(btnClr);
		
		c.add(p, BorderLayout.NORTH);
		
		viewTree = new JTree();
		createTree();
		c.add(new JScrollPane(viewTree), BorderLayout.CENTER);
	}
	
	
	/**
	 * Fills the tree with a fixed sample. The root holds the whole condition, and its children are
	 * the left group, the joining word and the right group. The left group is split again into two
	 * subgroups around their own joining word.
	 */
	private void createTree() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("((А=6 или B=6) или (С=4 и D=6)) и (E=8 и F=9)");
		DefaultMutableTreeNode node, node1, node2, node3;
		node = new DefaultMutableTreeNode("((А=6 или B=6) или (С=4 и D=6))");
		root.add(node);
		node1 = new DefaultMutableTreeNode("(А=6 или B=6)");
		node2 = new DefaultMutableTreeNode("или");
		node3 = new DefaultMutableTreeNode("(С=4 и D=6)");
		node.add(node1);
		node.add(node2);
		node.add(node3);
		
		node = new DefaultMutableTreeNode("и");
		root.add(node);
		
		node = new DefaultMutableTreeNode("(E=8 и F=9)");
		root.add(node);
		
		// JTree's no-argument constructor creates a DefaultTreeModel, so this cast holds.
		DefaultTreeModel m = (DefaultTreeModel)viewTree.getModel();
		m.setRoot(root);
	}
	
	/**
	 * Clears the object box and refills it from the list in order, then shows the dialog. Because
	 * the dialog is modal, setVisible returns only once the dialog is hidden, for example by
	 * escapeAction.
	 */
	public void work(ArrayList<MetaObject> metaObjects) {
		objectBox.removeAllItems();
		for (int i = 0; i < metaObjects.size(); i++) {
			objectBox.addItem( metaObjects.get(i) );	
		}
		setVisible(true);
	}
	
	protected void escapeAction() {
		setVisible(false);		
	}
	
}
