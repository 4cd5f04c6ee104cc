/*
 * Modal Swing dialog that edits which metamodel objects are related to one chosen object, mo. work
 * stores mo and calls initData, which fills a type combo and two lists (attached rows and
 * candidates) from mo's child types, parent types, or fact-description/report links. The first
 * time a type is shown, its attached rows are snapshotted into startLists, and later edits are
 * snapshotted into currentLists. Rows move between the lists by buttons, double-click, F6 or drag
 * and drop; a report or fact description moved into the attached list gets a LinkFDtoRepValue
 * created at once and tracked in newLinks. OK diffs the two snapshot maps into link and unlink
 * calls, Escape deletes the session's link objects, and both end in closeDialog, which clears the
 * shared state. Reordering inside the attached list calls linkUp or linkDown right away.
 */
package com.galsavex.wc.constructor2.view;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.constructor2.model.tree.MetaTreeObject;
import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaObjectTypes;
import com.galsavex.wc.metamodel.valueobject.LinkFDtoRepValue;
import com.galsavex.wc.metamodel.valueobject.LinkGCtoLayerParamValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableIndexValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.action.dnd.DNDListener;
import com.galsavex.wc.swing.action.dnd.DNDManager;
import com.galsavex.wc.swing.component.HideContainer;
import com.galsavex.wc.swing.component.HidePanel;
import com.galsavex.wc.swing.component.event.HideEvent;
import com.galsavex.wc.swing.component.listener.HideEventListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * The protected okAction and escapeAction below are the two ways a session ends, and both finish
 * in closeDialog; one instance is reused for every call to work.
 */
public class AttachDialog extends EscapeDialogExt {

	/**
	 * Holds this dialog so inner classes such as CustomKeyAdapter can pass it as the JOptionPane
	 * parent.
	 */
	private AttachDialog it;

	/**
	 * Object whose relations are edited; set by work and read by every link, unlink and lookup
	 * below, so it must be non-null before initData runs.
	 */
	MetaObject mo;
	JList attachList, nonAttachList;
	JScrollPane attachScroll, nonAttachScroll;
	HideContainer hideContainer = new HideContainer();
	HidePanel mainPanel, attachObjectPanel;
	JComboBox attachObjectBox;
	CustomKeyAdapter ka;
	CustomListSelectionAdapter sa;
	/**
	 * attachLM backs attachList and nonAttachLM backs nonAttachList; addListData and
	 * removeListData compare their target against attachList's model to decide whether link
	 * objects are created or deleted.
	 */
	DefaultListModel attachLM, nonAttachLM;
	ComboBoxActionAdapter caa;
	DNDManager dnd;
	CustomDNDListener dndListener;
	HidePanel specLinkPanel;
	JLabel emptyLabel;
	MetaObjectTable metaObjectTable;
	JScrollPane metaTableScroll;
	JPanel attachPanel;
	JLabel attachLabel;
	JPanel nonAttachPanel;
	JLabel nonAttachLabel;
	JPanel moveButtonsPanel;
	JButton upButton,
			downButton,
			attachButton,
			attachAllButton,
			unattachButton,
			unattachAllButton,
			sortButton;
	/**
	 * First snapshot of attached rows per combo item, taken the first time createStartList sees
	 * that item; doChanges treats it as the state before editing.
	 */
	private HashMap startLists = new HashMap();
	/**
	 * Latest snapshot of attached rows per combo item, overwritten on every later createStartList
	 * call; doChanges diffs it against startLists.
	 */
	private HashMap currentLists = new HashMap();
	/**
	 * Maps each row moved into the attached list this session to the link object created for it;
	 * entries go when the row leaves the attached list, and all are deleted on Escape.
	 */
	private HashMap newLinks = new HashMap();
	/**
	 * Last selected row of the attached (first) and candidate (second) list, restored when Tab or
	 * a selection change hands focus back to that list.
	 */
	private int firstIndex = 0, secondIndex = 0;
	/**
	 * Type code of the rows now shown; -1 while initData fills the combo, which keeps
	 * ComboBoxActionAdapter from reacting. closeDialog does not reset it, so the next initData can
	 * reselect the type used last time.
	 */
	private int currentObjectType = -1;
	/**
	 * Attached rows per type code (Integer key), saved when the combo leaves a type so returning
	 * to it shows the edited rows rather than those in the store.
	 */
	private HashMap cache;

	/**
	 * The whole UI is built once here; closeDialog resets the per-session state between calls to
	 * work.
	 */
	public AttachDialog(Frame f){
		super(f);

		it = this;

		createGUI();
	}

	/**
	 * Builds the widgets and wires every listener; it ends by making the dialog modal, which work
	 * relies on.
	 */
	private void createGUI(){

		attachLM = new DefaultListModel();
		nonAttachLM = new DefaultListModel();
		attachObjectBox = new JComboBox();

		attachList = new JList(attachLM);
		nonAttachList = new JList(nonAttachLM);

		attachScroll = new JScrollPane(attachList);
		nonAttachScroll = new JScrollPane(nonAttachList);

		attachPanel = new JPanel();
		attachPanel.setLayout(new BorderLayout());
		attachPanel.add(attachScroll, BorderLayout.CENTER);
		attachLabel = new JLabel("Уже связанные объекты");
		attachPanel.add(attachLabel, BorderLayout.NORTH);

		nonAttachPanel = new JPanel();
		nonAttachPanel.setLayout(new BorderLayout());
		nonAttachPanel.add(nonAttachScroll, BorderLayout.CENTER);
		nonAttachLabel = new JLabel("Объекты для связи");
		nonAttachPanel.add(nonAttachLabel, BorderLayout.NORTH);

		moveButtonsPanel = new JPanel();
		upButton = new JButton("Вверх");
		// Only rows of the attached list can be reordered, and the new order is saved at once
		// through linkUp rather than at OK.
		upButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JList list = null;

				if (attachList.getSelectedIndex() > -1){
					list = attachList;
				}	//if (attachList.getSelectedIndex() > -1)
				if (list != null){
					int selIndex = list.getSelectedIndex();
					// The top row cannot move up; a row at index 3 is reinserted at 2 and the
					// selection follows it.
					if (selIndex > 0){
						Object selValue = list.getModel().getElementAt(selIndex);
						((DefaultListModel)list.getModel()).removeElement(selValue);
						((DefaultListModel)list.getModel()).insertElementAt(selValue, selIndex-1);
						list.setSelectedIndex(selIndex-1);
						try{
							Kernel.getInstance().getSuperMetaModelManager().
									linkUp((MetaObject)selValue, mo);
						} catch (MetaException ex){
							Kernel.getInstance().showError(ex);
						}
					}	//if (selIndex > 0)
				}	//if (list != null)
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//upButton.addActionListener(new ActionListener())

		downButton = new JButton("Вниз");
		// Mirror of the Up button: a row at index size-1 cannot move down, and each step is saved
		// at once through linkDown.
		downButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				JList list = null;
				if (attachList.getSelectedIndex() > -1){
					list = attachList;
				}	//if (attachList.getSelectedIndex() > -1)
				if (list != null){
					int selIndex = list.getSelectedIndex();
					if (selIndex < list.getModel().getSize()-1){
						Object selValue = list.getModel().getElementAt(selIndex);
						((DefaultListModel)list.getModel()).removeElement(selValue);
						((DefaultListModel)list.getModel()).insertElementAt(selValue, selIndex+1);
						list.setSelectedIndex(selIndex+1);
						try{
							Kernel.getInstance().getSuperMetaModelManager().
									linkDown((MetaObject)selValue, mo);
						} catch (MetaException ex){
							Kernel.getInstance().showError(ex);
						}
					}	//if (selIndex < list.getModel().getSize()-1)
				}	//if (list != null)
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//downButton.addActionListener(new ActionListener())

		attachButton = new JButton(">");
		attachButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Does nothing when the candidate list is empty or has no selection.
				if (!(nonAttachList.getModel().getSize() == 0 ||
						nonAttachList.getSelectedValue() == null)){
					Object [] selValues = nonAttachList.getSelectedValues();
					// After the selected rows are removed, the same index selects the row that
					// followed the first moved one; with [A, B, C] and B moved, index 1 then
					// selects C.
					int selIndex = nonAttachList.getMinSelectionIndex();
					addListData(attachLM, selValues);
					removeListData(nonAttachLM, selValues);
					nonAttachList.setSelectedIndex(selIndex);
					// The start snapshot for the shown type already exists by now, so this call
					// records the attached rows into currentLists for doChanges.
					createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
				}
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//attachButton.addActionListener(new ActionListener())

		attachAllButton = new JButton(">>");
		attachAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Moves every candidate row, whether selected or not.
				Object []selValues = ((DefaultListModel)nonAttachList.getModel()).toArray();
				int selIndex = nonAttachList.getMinSelectionIndex();
				addListData(attachLM, selValues);
				removeListData(nonAttachLM, selValues);
				nonAttachList.setSelectedIndex(selIndex);
				createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//attachAllButton.addActionListener(new ActionListener())

		unattachButton = new JButton("<");
		unattachButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Mirror of the attach button; removeListData also deletes any link object created
				// for these rows this session.
				if (!(attachList.getModel().getSize() == 0 ||
						attachList.getSelectedValue() == null)){
					Object [] selValues = attachList.getSelectedValues();
					int selIndex = attachList.getMinSelectionIndex();
					addListData(nonAttachLM, selValues);
					removeListData(attachLM, selValues);
					attachList.setSelectedIndex(selIndex);
					createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
				}
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//unattachButton.addActionListener(new ActionListener())

		unattachAllButton = new JButton("<<");
		unattachAllButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Moves every attached row back to the candidates.
				Object []selValues = ((DefaultListModel)attachList.getModel()).toArray();
				int selIndex = attachList.getMinSelectionIndex();
				addListData(nonAttachLM, selValues);
				removeListData(attachLM, selValues);
				attachList.setSelectedIndex(selIndex);
				createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
			}	//public void actionPerformed(ActionEvent e)
		}	//new ActionListener()
		);	//unattachAllButton.addActionListener(new ActionListener())

		sortButton = new JButton("Сорт.");
		sortButton.setEnabled(false);
		sortButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
			}
		});	//sortButton.addActionListener(new ActionListener());

		moveButtonsPanel.add(upButton);
		moveButtonsPanel.add(downButton);
		moveButtonsPanel.add(attachButton);
		moveButtonsPanel.add(attachAllButton);
		moveButtonsPanel.add(unattachButton);
		moveButtonsPanel.add(unattachAllButton);

		// The layout is set after the first adds and each button is added again with constraints,
		// stacking them in one column at rows 0 to 6 with sort between Down and the move buttons.
		moveButtonsPanel.setLayout(new GridBagLayout());
		moveButtonsPanel.add(upButton, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(downButton, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(sortButton, new GridBagConstraints(0, 2, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(attachButton, new GridBagConstraints(0, 3, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(attachAllButton, new GridBagConstraints(0, 4, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(unattachButton, new GridBagConstraints(0, 5, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));
		moveButtonsPanel.add(unattachAllButton, new GridBagConstraints(0, 6, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 5), 0, 0));

		// Three columns: candidates, buttons, attached rows; only the two list panels have weight
		// 1 and fill BOTH, so extra width goes to the lists while the buttons keep their size.
		JPanel pan = new JPanel(new GridBagLayout());
		pan.add(nonAttachPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));
		pan.add(moveButtonsPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 0, 0));
		pan.add(attachPanel, new GridBagConstraints(2, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 5, 0, 5), 0, 0));

		mainPanel = new HidePanel();
		mainPanel.setTitle("Сопостовляемые объекты");

		attachObjectPanel = new HidePanel();
		attachObjectPanel.setTitle("Тип сопоставляемых объектов");

		specLinkPanel = new HidePanel();
		specLinkPanel.setTitle("Связывающий объект");
		emptyLabel = new JLabel("Нет");
		emptyLabel.setHorizontalAlignment(JLabel.CENTER);
		specLinkPanel.setLayout(new BorderLayout());
		metaObjectTable = new MetaObjectTable();
		metaObjectTable.setTableEventingString("spectable");
		metaTableScroll = new JScrollPane(metaObjectTable);
		// Fixes the link-object table at about four rows high, so the section does not take space
		// from the lists.
		metaTableScroll.getViewport().setPreferredSize(new Dimension(400, 80));
		specLinkPanel.add(metaTableScroll, BorderLayout.CENTER);
		specLinkPanel.setPreferredSize(new Dimension(400, 100));

		mainPanel.getInnerPanel().add(pan, BorderLayout.CENTER);
		attachObjectPanel.add(attachObjectBox);

		// Three collapsible sections, in order: type combo, the two lists, and the link object of
		// the selected row.
		hideContainer = new HideContainer();
		hideContainer.addHideSection(attachObjectPanel);
		hideContainer.addHideSection(mainPanel);
		hideContainer.addHideSection(specLinkPanel);

		// Re-packs the dialog whenever a section is hidden, so its size follows the visible
		// sections.
		hideContainer.addHideListener(new HideAdapter(this));

		this.add(hideContainer, BorderLayout.CENTER);
		this.setTitle("Сопоставление объектов");

		// With focus traversal keys disabled on the dialog and both lists, Tab arrives as a key
		// event in CustomKeyAdapter, which moves focus between the lists itself.
		this.setFocusTraversalKeysEnabled(false);
		attachList.setFocusTraversalKeysEnabled(false);
		nonAttachList.setFocusTraversalKeysEnabled(false);

		ka = new CustomKeyAdapter();
		sa = new CustomListSelectionAdapter();

		// One listener serves both lists so it can keep at most one of them selected.
		attachList.addListSelectionListener(sa);
		attachScroll.getViewport().setPreferredSize(new Dimension(200, 340));
		nonAttachScroll.getViewport().setPreferredSize(new Dimension(200, 340));
		nonAttachList.addListSelectionListener(sa);
		attachList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				// A double-click moves the selected rows to the candidates and selects the first
				// attached row.
				if (me.getClickCount() == 2){
					Object [] selValues = attachList.getSelectedValues();
					addListData(nonAttachLM, selValues);
					removeListData(attachLM, selValues);
					attachList.setSelectedIndex(0);
					createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
				}
			}
		}	//MouseAdapter()
		);	//attachList.addMouseListener(new MouseAdapter())

		nonAttachList.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent me){
				// Mirror of the handler above, moving the selected candidates into the attached
				// list.
				if (me.getClickCount() == 2){
					Object [] selValues = nonAttachList.getSelectedValues();
					addListData(attachLM, selValues);
					removeListData(nonAttachLM, selValues);
					nonAttachList.setSelectedIndex(0);
					createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
				}
			}
		}	//MouseAdapter()
		);	//nonAttachList.addMouseListener(new MouseAdapter())

		attachList.addKeyListener(ka);
		nonAttachList.addKeyListener(ka);

		// Registered only after both list models exist, because the handler refills them.
		caa = new ComboBoxActionAdapter();
		attachObjectBox.addActionListener(caa);

		attachList.setDragEnabled(true);
		nonAttachList.setDragEnabled(true);

		// Both lists take part in drag and drop; CustomDNDListener gets the start and the drop.
		dnd = new DNDManager(attachList);
		dnd.addDNDComponent(nonAttachList);
		dndListener = new CustomDNDListener();
		dnd.addDNDListener(dndListener);

		cache = new HashMap();

		// Because the dialog is modal, setVisible(true) in work blocks until OK or Escape hides
		// it.
		this.setModal(true);
	}

	/**
	 * The dialog closes whether or not doChanges succeeds; an unlink failure stops doChanges at
	 * that row and is shown here.
	 */
	protected void okAction(ActionEvent e){
		try{
			doChanges();
		} catch (MetaException ex){
			Kernel.getInstance().showError(ex);
		}	//try catch

		closeDialog();
		this.setVisible(false);
	}

	/**
	 * The spec table, whose edits come back to it through "editMetaField" events from "spectable".
	 */
	public MetaObjectTable getMetaObjectTable(){
		return metaObjectTable;
	}

	/**
	 * Entry point: shows the dialog for one object, or an error message if it is null or has
	 * nothing to relate.
	 */
	public void work(MetaObject mo){
		this.mo = mo;

		if (this.mo == null){
			JOptionPane.showMessageDialog(this, "Не выбран объект " +
					"сопоставления!", "Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}	//if (this.mo == null)

		// initData returns false when mo has no child type, no parent type and no
		// fact-description/report link set to show.
		if (initData() == true){
			// Returns only after the modal dialog closes, so the tree refresh below sees the saved
			// changes.
			this.setVisible(true);

			// Refreshes the selected tree path and passes the expanded nodes so they stay
			// expanded; a selected node with no parent is not refreshed.
			TreePath pth = Kernel.getInstance().getCurrentFrame().getTree().
					getSelectionPath();

			ArrayList apth = new ArrayList();
			Kernel.getInstance().getCurrentFrame().getTree().
					collectExpandedNodes(apth, pth);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)pth.getLastPathComponent();
			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();

			if (parent != null){
				Kernel.getInstance().manualRefresh(pth,
						apth);
			}	//if (parent != null)
		} else{
			JOptionPane.showMessageDialog(this, "Для выбранного объекта нет " +
					"сопоставимых объектов!", "Ошибка", JOptionPane.ERROR_MESSAGE);
		}	//if (initData() == true)
	}

	/**
	 * Diffs the snapshots per type: rows in currentLists but not startLists are linked, rows in
	 * startLists but not currentLists are unlinked. For example, start [A, B] and current [B, C]
	 * give link C and unlink A.
	 */
	private void doChanges() throws MetaException{
		Object [] keys = currentLists.keySet().toArray();
		Object [] lists = currentLists.values().toArray();

		for (int i = 0; i < keys.length; i++){
			MetaTreeObject mto = (MetaTreeObject)keys[i];
			ArrayList list = (ArrayList)lists[i];
			ArrayList startList = (ArrayList)startLists.get(mto);
			// A type edited at least once has both snapshots; a type only shown, never edited, has
			// no currentLists entry and is skipped.
			if (startList != null){
				for (int j = 0; j < list.size(); j++){
					if (startList.contains(list.get(j)) == false){
						link(mto.getObjectType(), (MetaObject)list.get(j));
					} //if (startList.contains(list.get(j)) == false)
				}	//for (int j = 0; j < list.size(); j++)
			} //if (startList != null)
		}	//for (int i = 0; i < keys.length; i++)

		keys = startLists.keySet().toArray();
		lists = startLists.values().toArray();

		// Second pass, reversed: each start row missing from the current snapshot of the same type
		// is unlinked.
		for (int i = 0; i < keys.length; i++){
			MetaTreeObject mto = (MetaTreeObject)keys[i];
			ArrayList list = (ArrayList)lists[i];
			ArrayList startList = (ArrayList)currentLists.get(mto);
			if (startList != null){
				for (int j = 0; j < list.size(); j++){
					if (startList.contains(list.get(j)) == false){
						unLink(mto.getObjectType(), (MetaObject)list.get(j));
					} //if (startList.contains(list.get(j)) == false)
				}	//for (int j = 0; j < list.size(); j++)
			} //if (startList != null)
		}	//for (int i = 0; i < keys.length; i++)
	}

	/**
	 * Links obj as a child of mo if objectType is among mo's child types, else as a parent if
	 * among its parent types; any other type makes no call. Errors are shown here, so doChanges
	 * goes on with the next row.
	 */
	private void link(int objectType, MetaObject obj){
		int [] childTypes = mo.getChildObjectTypes();
		int [] parentTypes = mo.getParentObjectTypes();

		if (childTypes != null){
			for (int i = 0; i < childTypes.length; i++)
				if (childTypes[i] == objectType){
					try{
						mo.getMetaModelManager().link(obj, mo);
					} catch (MetaException ex){
						Kernel.getInstance().showError(ex);
					}
					return;
				}	//if (childTypes[i] == objectType)
		}	//if (childTypes != null)

		if (parentTypes != null){
			for (int i = 0; i < parentTypes.length; i++){
				if (parentTypes[i] == objectType){
					try{
						mo.getMetaModelManager().link(mo, obj);
					} catch (MetaException ex){
						Kernel.getInstance().showError(ex);
					}
					return;
				}	//if (parentTypes[i] == objectType)
			}	//for (int i = 0; i < parentTypes.length; i++)
		}	//if (parentTypes != null)
	}

	/**
	 * Same child-then-parent choice as link, but a MetaException is thrown to doChanges instead of
	 * being shown here.
	 */
	private void unLink(int objectType, MetaObject obj) throws MetaException{
		int [] childTypes = mo.getChildObjectTypes();
		int [] parentTypes = mo.getParentObjectTypes();

		if (childTypes != null){
			for (int i = 0; i < childTypes.length; i++)
				if (childTypes[i] == objectType){
					mo.getMetaModelManager().unlink(obj, mo);
					return;
				}	//if (childTypes[i] == objectType)
		}	//if (childTypes != null)

		if (parentTypes != null){
			for (int i = 0; i < parentTypes.length; i++){
				if (parentTypes[i] == objectType){
					mo.getMetaModelManager().unlink(mo, obj);
					return;
				}	//if (parentTypes[i] == objectType)
			}	//for (int i = 0; i < parentTypes.length; i++)
		}	//if (parentTypes != null)

		// types linked through a separate link object: remove the link objects
		if (objectType == 46 ||
				objectType == 17 ||
				objectType == 25 ||
				objectType == 3){
			// getLink gives the link objects for cartridge, layer, report and fact-description
			// rows, and null for any other type.
			List lst = getLink(obj);
			if (lst != null){
				for (int i = 0; i < lst.size(); i++){
					mo.getMetaModelManager().remove((MetaObject)lst.get(i));
				}	//for (int i = 0; i < lst.size(); i++)
			}	//if (lst != null)
		}
	}

	/**
	 * Fills the combo and both lists for mo and takes the start snapshot; returns whether any list
	 * was filled.
	 */
	private boolean initData(){
		// Type selected in the previous session, restored at the end if the combo still offers it.
		int lastObjectType = currentObjectType;
		currentObjectType = -1;

		boolean hasChild = false;
		int [] childTypes = mo.getChildObjectTypes();
		int [] parentTypes = mo.getParentObjectTypes();

		// The first child type decides the initial lists; every child type is still added to the
		// combo.
		if (childTypes != null && childTypes.length > 0){
			hasChild = true;
			List childList = mo.getChilds(childTypes[0]);
			List formList;
			// For a TableIndexValue, the candidates are the fields of its own table rather than
			// every object of the type.
			if (mo instanceof TableIndexValue){
				TableIndexValue tiv = (TableIndexValue)mo;
				TableValue tv = TableValue.getTable(tiv.getTableId(),
						mo.getMetaModelManager());
				formList = tv.getTableFields();
			} else{	//if (mo instanceof TableIndexValue)
				formList = MetaObject.getAllObjects(childTypes[0],
						mo.getMetaModelManager());
			}	//if (mo instanceof TableIndexValue) else
			// removeAll compares with equals, leaving only the candidates not yet attached.
			formList.removeAll(childList);

			setListData(attachLM, childList);
			setListData(nonAttachLM, formList);
			for (int i = 0; i < childTypes.length; i++){
				MetaTreeObject mto = new MetaTreeObject(LocaleResources.
						getString("metamodel." + childTypes[i]), childTypes[i]);
				attachObjectBox.addItem(mto);
			}	//for (int i = 0; i < childTypes.length; i++)
		}	//if (childTypes != null && childTypes.length > 0)

		if (parentTypes != null && parentTypes.length > 0){
			// Parent lists are filled only when no child type did it; parent types are still added
			// to the combo after the child types.
			if (hasChild == false){
				hasChild = true;
				List parentList = mo.getParents(parentTypes[0]);
				List formList;
				// For a TableFieldValue, the candidates are the indexes of its own table.
				if (mo instanceof TableFieldValue){
					TableFieldValue tfv = (TableFieldValue)mo;
					TableValue tv = TableValue.getTable(tfv.getTableId(),
							mo.getMetaModelManager());
					formList = tv.getIndexes();
				} else{	//if (mo instanceof TableFieldValue)
					formList = MetaObject.getAllObjects(parentTypes[0],
							mo.getMetaModelManager());
				}	//if (mo instanceof TableFieldValue) else
				formList.removeAll(parentList);

				setListData(attachLM, parentList);
				setListData(nonAttachLM, formList);
			}	//if (hasChild == false)
			for (int i = 0; i < parentTypes.length; i++){
				MetaTreeObject mto = new MetaTreeObject(LocaleResources.
						getString("metamodel." + parentTypes[i]), parentTypes[i]);
				attachObjectBox.addItem(mto);
			}	//for (int i = 0; i < parentTypes.length; i++);
		}	//if (parentTypes != null && parentTypes.length > 0)

		// A fact description's attached rows are the reports found through its link rows, and the
		// candidates are all other reports.
		if (mo.getMetaObjectType() == MetaObjectTypes.FACTDSCR){
			List links = LinkFDtoRepValue.getLinkIdsFDtoReportByFactDscrId(mo.getObjectId(), mo.getMetaModelManager());

			// With null links the lists stay unfilled, but the group entry below is still added.
			if (links != null && hasChild == false){
				hasChild = true;
				List objs = new ArrayList(links.size());
				for (int i = 0; i < links.size(); i++){
					LinkFDtoRepValue lfdrv = (LinkFDtoRepValue)MetaObject.getMetaObject(MetaObjectTypes.LINKFDTOREP, links.get(i), mo.getMetaModelManager());
					objs.add(lfdrv.getReport());
				}	//for (int i = 0; i < links.size(); i++)
				List report = MetaObject.getAllObjects(MetaObjectTypes.REPORT, mo.getMetaModelManager());
				report.removeAll(objs);

				setListData(attachLM, objs);
				setListData(nonAttachLM, report);
			}	//if (links != null && hasChild == false)

			// The combo entry carries GROUP_REPORT rather than a real type code, which
			// ComboBoxActionAdapter checks for.
			MetaTreeObject mto = new MetaTreeObject(LocaleResources.getString("metamodel.46"), MetaTreeObject.GROUP_REPORT);
			attachObjectBox.addItem(mto);
		}	//if (mo.getMetaObjectType() == MetaObjectTypes.FACTDSCR)

		// Mirror of the fact-description case: a report's attached rows are fact descriptions
		// reached through link rows.
		if (mo.getMetaObjectType() == MetaObjectTypes.REPORT){
			List links = LinkFDtoRepValue.getLinkIdsFDtoReportByReportId(mo.getObjectId(), mo.getMetaModelManager());

			if (links != null && hasChild == false){
				hasChild = true;
				List objs = new ArrayList(links.size());
				for (int i = 0; i < links.size(); i++){
					LinkFDtoRepValue lfdrv = (LinkFDtoRepValue)MetaObject.getMetaObject(MetaObjectTypes.LINKFDTOREP, links.get(i), mo.getMetaModelManager());
					objs.add(lfdrv.getFactDscr());
				}	//for (int i = 0; i < links.size(); i++)
				List factDscr = MetaObject.getAllObjects(MetaObjectTypes.FACTDSCR, mo.getMetaModelManager());
				factDscr.removeAll(objs);

				setListData(attachLM, objs);
				setListData(nonAttachLM, factDscr);
			}	//if (links != null && hasChild == false)

			MetaTreeObject mto = new MetaTreeObject(LocaleResources.getString("metamodel.3"), MetaTreeObject.GROUP_FACTDSCR);
			attachObjectBox.addItem(mto);
		}	//if (mo.getMetaObjectType() == MetaObjectTypes.REPORT)

		// Nothing was filled, so the caller shows an error instead of the dialog.
		if (hasChild == false) return hasChild;

		int selIndex = 0;
		// Set to the first item's type before the restore below, so the combo listener's guard can
		// react if selecting the restored type fires it.
		currentObjectType = ((MetaTreeObject)attachObjectBox.getItemAt(0)).
				getObjectType();

		// Selects the entry whose type matches the previous session's type; if none matches, index
		// 0 stays.
		if (lastObjectType > -1){
			for (int i = 0; i < attachObjectBox.getItemCount(); i++){
				MetaTreeObject box = (MetaTreeObject)attachObjectBox.getItemAt(i);
				if (box.getObjectType() == lastObjectType){
					selIndex = i;
					attachObjectBox.setSelectedIndex(i);
					break;
				}	//if (box.getObjectType() == lastObjectType)
			} //for (int i = 0; i < attachObjectBox.getItemCount(); i++)
		}	//if (lastObjectType > -1)

		currentObjectType = ((MetaTreeObject)attachObjectBox.getItemAt(selIndex)).
				getObjectType();

		// Selects the first attached row, shows its link object, and records the start snapshot
		// for the selected type.
		attachList.setSelectedIndex(0);
		attachList.requestFocus();
		setSpecLink(attachList);
		createStartList((MetaTreeObject)attachObjectBox.getItemAt(selIndex));

		return hasChild;
	}

	/**
	 * Cancel path: deletes every link object created this session, then closes; failures are shown
	 * one by one and the loop continues.
	 */
	protected void escapeAction(){
		ArrayList array = new ArrayList(newLinks.keySet());
		for (int i = 0; i < array.size(); i++){
			try{
				mo.getMetaModelManager().remove((MetaObject)
						newLinks.get(array.get(i)));
			} catch (MetaException ex){
				Kernel.getInstance().showError(ex);
			}	//try catch
		}	//for (int i = 0; i < array.size(); i++)
		closeDialog();
	}
	/**
	 * Hides the dialog and clears the per-session state; currentObjectType is kept for the next
	 * initData.
	 */
	private void closeDialog(){
		this.setVisible(false);

		startLists.clear();
		currentLists.clear();
		newLinks.clear();
		firstIndex = 0;
		secondIndex = 0;
		cache.clear();
		attachList.removeAll();
		nonAttachList.removeAll();
		attachObjectBox.removeAllItems();
	}

	/**
	 * Listener that re-packs the dialog whenever the hide container reports a hidden section.
	 */
	private class HideAdapter implements HideEventListener{

		private AttachDialog aDialog;

		HideAdapter(AttachDialog f){
			aDialog = f;
		}

		public void componentHided(HideEvent e){

			aDialog.pack();
		}	//public void componentHided(HideEvent e)
	}

	/**
	 * Replaces the model's contents with data, keeping its order.
	 */
	private void setListData(DefaultListModel listModel, List data){
		listModel.clear();
		for (int i = 0; i < data.size(); i++){
			listModel.addElement(data.get(i));
		}	//for (int i = 0; i < data.size(); i++)
	}

	/**
	 * Appends rows to a list model; a row entering the attached list may first get a link object
	 * created in the store.
	 */
	private void addListData(DefaultListModel listModel, Object [] data){
		for (int i = 0; i < data.length; i++){
			// Only for the attached list, and only once per row, so moving a row out and back in
			// does not create a second link.
			if (attachList.getModel() == listModel && newLinks.containsKey(data[i]) == false){
				MetaObject linked = (MetaObject)data[i];
				MetaObject link = null;
				// In both branches the report-side id is passed first: here the moved row is the
				// report, below mo is.
				if (linked.getMetaObjectType() == MetaObjectTypes.REPORT){
					link = new LinkFDtoRepValue(new Integer(linked.getId()), new Integer(mo.getId()), java.lang.Boolean.TRUE);
				}	//if (linked.getMetaObjectType() == MetaObjectTypes.REPORT)
				if (linked.getMetaObjectType() == MetaObjectTypes.FACTDSCR &&
						mo.getMetaObjectType() == MetaObjectTypes.REPORT){
					link = new LinkFDtoRepValue(mo.getObjectId(), linked.getObjectId(), java.lang.Boolean.TRUE);
				}	//if (linked.getMetaObjectType() == MetaObjectTypes.FACTDSCR && mo.getMetaObjectType() == MetaObjectTypes.REPORT)
				if (link != null){
					Object link_id;
					try{
						// The link object is created in the store now and read back by its new id,
						// so it can be shown in the link table and deleted again on Escape.
						link_id = mo.getMetaModelManager().create(link);
					}catch (MetaException ex){
						Kernel.getInstance().showError(ex);
						// On failure, this row and the remaining rows are not added to the list.
						return;
					}	//try catch
					MetaObject lnk = MetaObject.getMetaObject(link.getMetaObjectType(), link_id, mo.getMetaModelManager());
					newLinks.put(linked, lnk);
				} //if (link != null)
			}	//if (attachList.getModel() == listModel && newLinks.containsKey(data[i]) == false)
			listModel.addElement(data[i]);
		}	//for (int i = 0; i < data.length; i++)
	}

	/**
	 * Removes rows from a list model; a row leaving the attached list also has its session link
	 * object deleted.
	 */
	private void removeListData(DefaultListModel listModel, Object [] data){
		for (int i = 0; i < data.length; i++){
			if (attachList.getModel() == listModel && newLinks.containsKey(data[i])){
				try{
					mo.getMetaModelManager().remove((MetaObject)newLinks.get(data[i]));
					// The mapping is dropped only after the delete succeeds; on failure it stays
					// and the row is still removed.
					newLinks.remove(data[i]);
				}catch (MetaException ex){
					Kernel.getInstance().showError(ex);
				}	//try catch
			}	//if (attachList.getModel() == listModel && newLinks.containsKey(data[i]))
			listModel.removeElement(data[i]);
		}	//for (int i = 0; i < data.length; i++)
	}

	/**
	 * Finds the link objects between mo and obj by obj's type; in the cartridge case obj's id goes
	 * first, in the layer case mo's.
	 */
	private List getLink(MetaObject obj){
		List links = null;
		switch (obj.getMetaObjectType()){
			case MetaObjectTypes.GRAPHICCARTRIDGE:
				links = LinkGCtoLayerParamValue.getLinkGCtoLayerParams(obj.getObjectId(), mo.getObjectId(), mo.getMetaModelManager());
				break;
			case MetaObjectTypes.LAYER:
				links = LinkGCtoLayerParamValue.getLinkGCtoLayerParams(mo.getObjectId(), obj.getObjectId(), mo.getMetaModelManager());
				break;
			case MetaObjectTypes.REPORT:
				links = new ArrayList(1);
				links.add(LinkFDtoRepValue.getLinkFDtoRepByFactDscrIdAndReportId(mo.getId(), obj.getId(), mo.getMetaModelManager()));
				break;
			case MetaObjectTypes.FACTDSCR:
				links = new ArrayList(1);
				links.add(LinkFDtoRepValue.getLinkFDtoRepByFactDscrIdAndReportId(obj.getId(), mo.getId(), mo.getMetaModelManager()));
				break;
		}	//switch (obj.getMetaObjectType())

		return links;
	}

	/**
	 * Shows the link objects of the list's selected row in the bottom section, or the empty label
	 * when there are none.
	 */
	private void setSpecLink(JList list){
		Object lst = null;
		if (list.getModel().getSize() > 0){try{
			lst = list.getSelectedValue();
		}catch (java.lang.ArrayIndexOutOfBoundsException e){}}
		List link = null;
		if (lst != null){
			// A row linked this session uses its new link object, which may not yet be found by
			// the store lookup.
			if (newLinks.containsKey(lst)){
				link = new ArrayList(1);
				link.add(newLinks.get(lst));
			} else
				link = getLink((MetaObject)lst);
		}	//if (lst != null)
		// No selection, a type without link objects, or an empty result all show the empty label.
		if (link == null || link.size() == 0){
			specLinkPanel.removeAll();
			specLinkPanel.add(emptyLabel, BorderLayout.CENTER);
		} else{
			MetaObject [] metaObj = new MetaObject[link.size()];
			for (int i = 0; i < link.size(); i++) metaObj[i] = (MetaObject)link.get(i);

			metaObjectTable.setTableObject(metaObj);
			specLinkPanel.removeAll();
			specLinkPanel.add(metaTableScroll, BorderLayout.CENTER);
		}	//if (link == null || link.size() == 0)
		specLinkPanel.repaint();
	}

	/**
	 * The first call per combo item stores a start snapshot; each later call stores a current one.
	 * For example, opening shows [A, B] (start), then attaching C records [A, B, C] (current).
	 */
	private void createStartList(MetaTreeObject mto){
		if (startLists.containsKey(mto) == false){
			ArrayList lst = new ArrayList();
			for (int i = 0; i < attachList.getModel().getSize(); i++)
				lst.add(attachList.getModel().getElementAt(i));
			startLists.put(mto, lst);
		} else{
			ArrayList lst = new ArrayList();
			for (int i = 0; i < attachList.getModel().getSize(); i++)
				lst.add(attachList.getModel().getElementAt(i));
			currentLists.put(mto, lst);
		}	//if (startLists.containsKey(mto) == false)
	}

	/**
	 * Keyboard handling shared by both lists: F6 moves rows after confirmation, and Tab switches
	 * lists.
	 */
	private class CustomKeyAdapter extends KeyAdapter{

		public void keyPressed(KeyEvent e){
			switch (e.getKeyCode()){
				case KeyEvent.VK_F6:{
					// The selected rows move to the other list only after OK in the confirmation
					// dialog.
					if (JOptionPane.showConfirmDialog(it, "Перенести?",
							"Подтверждение", JOptionPane.OK_CANCEL_OPTION) ==
							JOptionPane.OK_OPTION){
						if (e.getSource().equals(attachList)){
							Object [] selValues = attachList.getSelectedValues();
							int selIndex = attachList.getMinSelectionIndex();
							addListData(nonAttachLM, selValues);
							removeListData(attachLM, selValues);
							attachList.setSelectedIndex(selIndex);
						}	//if (e.getSource().equals(attachList))

						if (e.getSource().equals(nonAttachList)){
							Object [] selValues = nonAttachList.getSelectedValues();
							int selIndex = nonAttachList.getMinSelectionIndex();
							addListData(attachLM, selValues);
							removeListData(nonAttachLM, selValues);
							nonAttachList.setSelectedIndex(selIndex);
						}	//if (e.getSource().equals(nonAttachList))
						createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
					}	//if (JOptionPane.showConfirmDialog == JOptionPane.OK_OPTION)
					break;
				} //case KeyEvent.VK_F6:
				// Saves the selected index of the list being left and restores the other list's
				// saved index, so each list keeps its place.
				case KeyEvent.VK_TAB:{
					if (e.getSource().equals(attachList)){
						firstIndex = attachList.getSelectedIndex();
						attachList.clearSelection();
						nonAttachList.setSelectedIndex(secondIndex);
						nonAttachList.requestFocus();
					} //if (e.getSource().equals(attachList))

					if (e.getSource().equals(nonAttachList)){
						secondIndex = nonAttachList.getSelectedIndex();
						nonAttachList.clearSelection();
						attachList.setSelectedIndex(firstIndex);
						attachList.requestFocus();
					} //if (e.getSource().equals(nonAttachList))

					break;
				}	//case KeyEvent.VK_TAB
			}	//switch (e.getKeyCode())
		}	//public void keyPressed(KeyEvent e)
	}	//private class CustomKeyAdapter extends KeyAdapter()

	/**
	 * Keeps at most one list selected and shows the link object of the row just selected.
	 */
	private class CustomListSelectionAdapter implements ListSelectionListener{

		/**
		 * Set while this listener clears the other list, so the resulting selection event is
		 * ignored.
		 */
		private boolean selfCall = false;
		public void valueChanged(ListSelectionEvent e){
			if (selfCall) return;

			// Selecting a candidate clears the attached selection but first saves its index for
			// later restore.
			if (e.getSource().equals(nonAttachList)){
				if (attachList.getSelectedIndex() > -1){
					firstIndex = attachList.getSelectedIndex();
					selfCall = true;
					attachList.clearSelection();
					selfCall = false;
				}	//if (attachList.getSelectedIndex() > -1)
				setSpecLink(nonAttachList);
			}	//if (e.getSource().equals(nonAttachList))

			if (e.getSource().equals(attachList)){
				if (nonAttachList.getSelectedIndex() > -1){
					secondIndex = nonAttachList.getSelectedIndex();
					selfCall = true;
					nonAttachList.clearSelection();
					selfCall = false;
				}	//if (nonAttachList.getSelectedIndex() > -1)
				setSpecLink(attachList);
			}	//if (e.getSource().equals(attachList))
		}	//public void valueChanged(ListSelectionEvent e)
	}

	/**
	 * Switches the lists to another object type when the combo selection changes.
	 */
	private class ComboBoxActionAdapter implements ActionListener{

		public void actionPerformed(ActionEvent e){
			MetaTreeObject mto = (MetaTreeObject)attachObjectBox.getSelectedItem();

			// Runs only when a real type is already shown and a different one is picked; while
			// initData fills the combo, currentObjectType is -1.
			if (mto != null &&
					currentObjectType > 0 && mto.getObjectType() != currentObjectType){
				boolean exists = false;
				Integer currentObjectTypeInt = new Integer(mto.getObjectType());
				List currentList = new ArrayList();
				for (int i = 0; i < attachLM.getSize(); i++){
					currentList.add(attachLM.getElementAt(i));
				}	//for (int i = 0; i < attachLM.getSize(); i++)
				// Saves the rows shown for the type being left, so returning to it keeps the edits
				// made to them.
				cache.put(new Integer(currentObjectType), currentList);
				currentObjectType = mto.getObjectType();
				int [] childObjectTypes = mo.getChildObjectTypes();
				if (childObjectTypes != null){
					for (int i = 0; i < childObjectTypes.length; i++){
						if (childObjectTypes[i] == mto.getObjectType()){
							exists = true;
							break;
						}	//if (childObjectTypes[i] == mto.getObjectType())
					}	//for (int i = 0; i < childObjectTypes.length; i++)
					if (exists == true){
						List formList1;
						// A type seen before in this session comes from the cache; otherwise its
						// rows come from the store.
						if (cache.containsKey(currentObjectTypeInt)){
							formList1 = (List)cache.get(currentObjectTypeInt);
						} else{	//if (cache.containsKey(currentObjectTypeInt))
							List formList = mo.getChilds(mto.getObjectType());
							formList1 = formList;
						}	//if (cache.containsKey(currentObjectTypeInt)) else
						// Candidates are all objects of the type minus those attached.
						List formList2 = MetaObject.getAllObjects(
								mto.getObjectType(), mo.getMetaModelManager());
						formList2.removeAll(formList1);

						setListData(attachLM, formList1);
						setListData(nonAttachLM, formList2);
					}	//if (exists == true)
				}	//if (childObjectTypes != null)
				// Parent types are tried only when the picked type is not a child type of mo.
				if (exists == false){
					int [] parentObjectTypes = mo.getParentObjectTypes();
					if (parentObjectTypes != null){
						for (int i = 0; i < parentObjectTypes.length; i++){
							if (parentObjectTypes[i] == mto.getObjectType()){
								exists = true;
								break;
							}	//if (parentObjectTypes[i] == mto.getObjectType())
						}	//for (int i = 0; i < parentObjectTypes.length; i++)
							if (exists == true){
								List formList1;
								if (cache.containsKey(currentObjectTypeInt)){
									formList1 = (List)cache.get(currentObjectTypeInt);
								} else{	//if (cache.containsKey(currentObjectTypeInt))
									List formList = mo.getParents(mto.getObjectType());
									formList1 = formList;
								}	//if (cache.containsKey(currentObjectTypeInt)) else
								List formList2 = MetaObject.getAllObjects(
										mto.getObjectType(), mo.getMetaModelManager());
								formList2.removeAll(formList1);

								setListData(attachLM, formList1);
								setListData(nonAttachLM, formList2);
							}	//if (exists == true)
						}	//if (parentObjectTypes != null)
				}	//if (exists == false)
				// The report group entry of a fact description lists reports through link objects
				// instead of child or parent relations.
				if (exists == false && mo.getMetaObjectType() == MetaObjectTypes.FACTDSCR &&
						mto.getObjectType() == MetaTreeObject.GROUP_REPORT){
					List report1;
					if (cache.containsKey(currentObjectTypeInt))
						report1 = (List)cache.get(currentObjectTypeInt);
					else{	//if (cache.containsKey(currentObjectTypeInt))
						report1 = new ArrayList(0);
						List links = LinkFDtoRepValue.getLinksFDtoReportByFactDscrId(mo.getObjectId(), mo.getMetaModelManager());
						if (links.size() > 0){
							report1 = new ArrayList(links.size());
							for (int i = 0; i < links.size(); i++){
								report1.add(((LinkFDtoRepValue)links.get(i)).getReport());
							}	//for (int i = 0; i < links.size(); i++)
						}	//if (links.size() > 0)
					}	//if (cache.containsKey(currentObjectTypeInt)) else
					List report2 = MetaObject.getAllObjects(MetaObjectTypes.REPORT, mo.getMetaModelManager());
					report2.removeAll(report1);

					setListData(attachLM, report1);
					setListData(nonAttachLM, report2);
				}	//if (exists == false && mo.getMetaObjectType() == MetaObjectTypes.FACTDSCR && mto.getObjectType() == MetaTreeObject.GROUP_REPORT)
				// Mirror for a report: its fact-description group lists fact descriptions through
				// link objects.
				if (exists == false && mo.getMetaObjectType() == MetaObjectTypes.REPORT &&
						mto.getObjectType() == MetaTreeObject.GROUP_FACTDSCR){
					List fact_dscr1;
					if (cache.containsKey(currentObjectTypeInt))
						fact_dscr1 = (List)cache.get(currentObjectTypeInt);
					else{	//if (cache.containsKey(currentObjectTypeInt))
						fact_dscr1 = new ArrayList(0);
						List links = LinkFDtoRepValue.getLinksFDtoReportByReportId(mo.getObjectId(), mo.getMetaModelManager());
						if (links.size() > 0){
							fact_dscr1 = new ArrayList(links.size());
							for (int i = 0; i < links.size(); i++){
								fact_dscr1.add(((LinkFDtoRepValue)links.get(i)).getFactDscr());
							}	//for (int i = 0; i < links.size(); i++)
						}	//if (links.size() > 0)
					}	//if (cache.containsKey(currentObjectTypeInt)) else
					List report2 = MetaObject.getAllObjects(MetaObjectTypes.FACTDSCR, mo.getMetaModelManager());
					report2.removeAll(fact_dscr1);

					setListData(attachLM, fact_dscr1);
					setListData(nonAttachLM, report2);
				}	//if (exists == false && mo.getMetaObjectType() == MetaObjectTypes.REPORT && mto.getObjectType() == MetaTreeObject.GROUP_FACTDSCR)

				// As in initData, selects the first attached row, shows its link object, and
				// records a start snapshot on the first visit or a current one later.
				attachList.setSelectedIndex(0);
				attachList.requestFocus();
				setSpecLink(attachList);
				createStartList(mto);
			}	//if (mto != null && currentObjectType > 0 && mto.getObjectType() != currentObjectType)
		}	//public void actionPerformed(ActionEvent e)
	}	//private class ComboBoxActionAdapter implements ActionListener

	/**
	 * Handles drops between or within the two lists, keeping list order, link objects and saved
	 * order in step.
	 */
	private class CustomDNDListener implements DNDListener{

		Object [] value;
		JList dragSourceList;
		int oldIndex;

		/**
		 * Records what is dragged: the selected values, the source list and its first selected
		 * index.
		 */
		public void dragStart(Object value){
			JList list = (JList)value;
			this.value = list.getSelectedValues();
			dragSourceList = list;
			oldIndex = list.getSelectedIndex();
		}	//public void dragStart(Object value)
		public void dragStop(Object value, Point point){
			if (this.value != null){
				JList list = (JList)value;
				// A drop below the last row or outside a cell gives a negative index, so it is
				// clamped to 0.
				int index = list.locationToIndex(point);
				if (index < 0) index = 0;
				for (int i = 0; i < this.value.length; i++){
					Object [] one = new Object[]{this.value[i]};
					// Across lists, removeListData and addListData handle link objects, and
					// addListData appends the row, so it is removed again and reinserted at the
					// drop point.
					if (dragSourceList != list){
						removeListData((DefaultListModel)dragSourceList.getModel(), one);
						addListData((DefaultListModel)list.getModel(), one);
						((DefaultListModel)list.getModel()).removeElement(this.value[i]);
					} else
						((DefaultListModel)dragSourceList.getModel()).removeElement(this.value[i]);
					((DefaultListModel)list.getModel()).insertElementAt(this.value[i], index++);
					// index++ keeps the dropped rows next to each other in their original order.
					list.setSelectedValue(this.value[i], true);
				}	//for (int i = 0; i < this.value.length; i++)
				index -= this.value.length;

				// After the loop, index is moved back to the first inserted row. For example, one
				// row dragged from 5 and dropped on 2 gives index 2, and so three linkUp calls. Each
				// moved row gets one call per position of difference.
				if (list == attachList && dragSourceList == list && oldIndex > index){
					for (int i = 0; i < (oldIndex - index); i++){
						for (int cnt = 0; cnt < this.value.length; cnt++){
							try{
								Kernel.getInstance().getSuperMetaModelManager().
										linkUp((MetaObject)this.value[cnt], mo);
							}catch (MetaException ex){
								Kernel.getInstance().showError(ex);
							}	//try catch
						}	//for (int cnt = 0; cnt < this.value.length; cnt++)
					}	//for (int i = 0; i < (oldIndex - index); i++)
				} else{	//if (oldIndex > index)
					// Mirror for moves down: one row dragged from 1 and dropped on 4 gives three
					// linkDown calls.
					if (list == attachList && dragSourceList == list && oldIndex < index){
						for (int i = 0; i < (index - oldIndex); i++){
							for (int cnt = 0; cnt < this.value.length; cnt++){
								try{
									Kernel.getInstance().getSuperMetaModelManager().
											linkDown((MetaObject)this.value[cnt], mo);
								}catch (MetaException ex){
									Kernel.getInstance().showError(ex);
								}	//try catch
							}	//for (int cnt = 0; cnt < this.value.length; cnt++)
						}	//for (int i = 0; i < (index - oldIndex); i++)
					}	//if (oldIndex < index)
				}	//if (oldIndex > index) else

				// Records the attached rows after the drop as the current snapshot, so doChanges
				// sees rows moved across lists.
				createStartList((MetaTreeObject)attachObjectBox.getSelectedItem());
			}	//if (this.value != null)
		}	//public void dragStop(Object value, Point point)
	}	//private class CustomDNDListener implements DNDListener

}
