/*
 * A dialog that lists graphic objects in a four-column table and lets the user jump to, edit,
 * clear the history of, or revert the selected ones. The table model reads the public objData
 * array on every call, so replacing that array changes what is shown. Rows pass through a
 * TableSorter, so every handler maps view rows back with modelIndex before casting column 0 to
 * GraphicObject. An object's map is always reached as its parent's parent, cast to MMap. Handlers
 * set isOk when the user commits and hide the dialog when they finish.
 */
package com.galsavex.wc.graphic2.manager.visual;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.swing.EscapeDialog;
import com.galsavex.wc.swing.JTableModified;
import com.galsavex.wc.swing.component.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class EditorBufferDialog extends EscapeDialog {

	/**
	 * Hides instead of disposing, like HIDE_ON_CLOSE in the constructor, so the same instance and
	 * its table can be shown again.
	 */
	protected void escapeAction() {
		this.setVisible(false);
	}

	/**
	 * Set to true by each button handler once the user commits to an action; nothing in this class
	 * resets it to false.
	 */
	public boolean isOk = false;

	public JButton showSelObsBtn = null;
	public JButton editSelObjBtn = null;
	public JButton clearHystoryBtn = null;
	public JButton cancelObjEditBtn = null;
	public JButton closeBtn = null;

	/**
	 * The sort listener compares the selected item by reference to these exact array elements, so
	 * the combo must be built from this array.
	 */
	private String[] sortChoiceComboChoices = { "по времени редактирования",
			"по названию объекта" };
	private JComboBox sortChoiceCombo = new JComboBox(sortChoiceComboChoices);

	private String colHeads[] = { "Объект", "Слой/Банк/Модель", "Время",
			"Операция" };

	/**
	 * Column 0 of every row is cast to GraphicObject by the button handlers; column 2 is the one
	 * used for sorting by time.
	 */
	public Object objData[][] = new Object[][] { { "", "", "", "" } };

	/**
	 * Chain of model, sorter and table: view row indices differ from model indices once sorting is
	 * applied.
	 */
	public ObjectsTableModel tableModel = new ObjectsTableModel();
	private TableSorter tableSorter = new TableSorter(tableModel);
	private JTableModified objTable = new JTableModified(tableSorter);

	public JScrollPane jScrollPane = null;

	public EditorBufferDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		setLocationRelativeTo(owner);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		initButtons();
		initTable();
		// Overrides the AUTO_RESIZE_OFF set in initTable, so the widths computed below are
		// preferred widths, not fixed ones.
		objTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		initSortingCombo();
		setContentPane(gimmeMainPnl());
		setResizable(true);
		pack();

		// The owner's graphics context is used only to measure header text for columns 2 and 3.
		Graphics2D g1 = (Graphics2D) owner.getGraphics();

		// widths are assigned from the last column to the first; the first column takes what is left
		final int whole = objTable.getPreferredScrollableViewportSize().width;
		int tmpSum = 0, tmpCurr = 0;
		for (int i = objTable.getColumnModel().getColumnCount() - 1; i >= 0; i--) {
			switch (i) {
			case 0:
				tmpCurr = whole - tmpSum;
				break;
			case 1:
				// Column 1 gets two thirds of what is left after columns 3 and 2, with integer
				// division: whole 400 and header widths 60 and 50 leave 290, 290/3*2 = 192, and
				// column 0 then gets 400 - 302 = 98.
				tmpCurr = (((whole - tmpSum) / 3) * 2);
				break;
			case 2:
				tmpCurr = objTable.getNominalWidthOfHeader(i, g1);
				break;
			case 3:
				tmpCurr = objTable.getNominalWidthOfHeader(i, g1);
				break;
			}
			tmpSum += tmpCurr;
			objTable.getColumnModel().getColumn(i).setPreferredWidth(tmpCurr);
		}
		this.setMinimumSize(new Dimension(440, 140));

	}

	/**
	 * Builds all five buttons; the four action handlers read the current table selection and
	 * objData through the sorter.
	 */
	private void initButtons() {
		closeBtn = new JButton(" Закрыть ");
		closeBtn.addActionListener(getEscapeAction());
		showSelObsBtn = new JButton(" Перейти ");
		showSelObsBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOk = true;
				int[] rws = objTable.getSelectedRows();
				List objToShow = new ArrayList();
				// Deleted objects produce a warning and are left out; the others are collected for
				// selection.
				for (int i = 0; i < rws.length; i++) {
					if (((GraphicObject) (objData[tableSorter
							.modelIndex(rws[i])][0])).isDeleted()) {
						JOptionPane
								.showMessageDialog(
										Graph.it().frame,
										"Объект "
												+ (((GraphicObject) (objData[tableSorter
														.modelIndex(rws[i])][0]))
														.getGraphId())
												+ " был удалён, \r\nон не будет показан в выборке",
										"Внимание!",
										JOptionPane.WARNING_MESSAGE);
					} else {
						objToShow
								.add(objData[tableSorter.modelIndex(rws[i])][0]);
					}
				}
				if (objToShow.size() > 0) {
					// The map is taken from the first kept object, and the whole list is selected
					// and centred on that map.
					MMap tmpMMap = (MMap) ((GraphicObject) objToShow.get(0))
							.getParent().getParent();
					tmpMMap.selectObjects(objToShow);
					// getSelectedRow gives the lowest selected view row, so that row's object
					// becomes active.
					tmpMMap.setActiveObject((GraphicObject) (objData[tableSorter
							.modelIndex(objTable.getSelectedRow())][0]));
					tmpMMap.calculateCenterForObjects(objToShow);
					Graph.it().getPCS()
							.firePropertyChange(
									"6bb3ca2422bd1bf4",
									tmpMMap, Graph.it().activeObject);
					Graph.it().getCPane().draw(0);
				}
				// Hides in every case, including an empty selection where nothing was shown.
				setVisible(false);
			}
		});
		editSelObjBtn = new JButton("Редактировать");
		editSelObjBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NewObjKeeper noKeeper = Graph.it().newObjKeeper;
				// Editing is refused while another object is being edited; without a selection
				// nothing happens, and only the lowest selected row is used.
				if (noKeeper.getActiveObject() != null) {
					JOptionPane
							.showMessageDialog(
									Graph.it().frame,
									"Для выполнения операции необходимо \r\nзавершить редактирование в других окнах",
									"Внимание!", JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (objTable.getSelectedRow() < 0) {
					return;
				}
				GraphicObject tmpObj = ((GraphicObject) (objData[tableSorter
						.modelIndex(objTable.getSelectedRow())][0]));
				// A deleted object must first be undeleted; if the user declines, the handler
				// returns with the dialog open and isOk unchanged.
				if (tmpObj.isDeleted()) {
					if (JOptionPane
							.showConfirmDialog(
									Graph.it().frame,
									"Объект "
											+ (tmpObj.getGraphId())
											+ " был удалён, \r\nперед редактированием он должен быть \r\nвосстановлен, восстановить его?",
									"Внимание!", JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
						Graph.it().getGen().undoFuncs.undeleteObject(tmpObj);
						Graph.it()
								.getPCS()
								.firePropertyChange(
										"6bb3ca2422bd1bf4",
										tmpObj.getParent().getParent(), tmpObj);
					} else {
						return;
					}
				}
				isOk = true;
				MMap tmpMMap = ((MMap) (tmpObj.getParent().getParent()));
				tmpMMap.clearSelection(true);
				tmpMMap.setActiveObject(tmpObj);
				tmpMMap.calculateCenterForObject(((ClientLayerValue) tmpObj
						.getParent()).getId(), tmpObj.getGraphId());
				// If the current panel already shows this map, editing starts directly. Because &&
				// binds tighter than ||, an object with a negative id skips both permission
				// checks.
				if (Graph.it().getCPane().getMMap() == tmpMMap) {
					if (Graph.it().getCPane().getMMap()
							.canEditObjectInCurrentCRS(tmpObj)
							&& (((ClientLayerValue) (tmpObj.getParent()))
									.canEdit()) || tmpObj.getGraphId() < 0) {
						if (Graph.it().getCPane() != null) {
							Graph.it().getCPane().draw(0);
						}
						Graph.it().getMainEditAction().actionPerformed(null);
					} else {
						JOptionPane
								.showMessageDialog(
										Graph.it().frame,
										"У вас нет прав на редактирование объекта \r\n"
												+ tmpObj.getGraphId() + "",
										"Внимание!",
										JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					// Otherwise, every internal frame whose panel shows this map is iconified and
					// restored, then given focus. Editing starts only if the current pane has
					// switched to that map; any failure goes to errorMe.
					JInternalFrame[] iFrames = Graph.it()
							.getGen().desktopPane.getAllFrames().clone();
					for (int i = 0; i < iFrames.length; i++) {
						WCInternalFrame wcFrame = ((WCInternalFrame) (iFrames[i]));
						if (wcFrame.getGraphicPanel().getMMap() == tmpMMap) {
							try {
								wcFrame.setIcon(true);
								wcFrame.setIcon(false);
								wcFrame.getGraphicPanel().requestFocus();
								if (Graph.it().getCPane().getMMap() != tmpMMap) {
									throw new Exception(
											"Window did not get focus!");
								}
								Graph.it().getMainEditAction()
										.actionPerformed(null);
							} catch (Exception exc) {
								Graph.it().errorMe(exc,
										"4dacbf4519216dd6", null);
							}
						}
					}
				}
				// This event is fired on both paths, including after a permission refusal, before
				// the dialog is hidden.
				Graph.it().getPCS()
						.firePropertyChange(
								"6bb3ca2422bd1bf4",
								tmpMMap, Graph.it().activeObject);
				setVisible(false);
			}
		});
		clearHystoryBtn = new JButton(" Очистить ");
		clearHystoryBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After confirmation, each selected object that has a state loses its undo and
				// snapshot history; objects without a state are skipped.
				if (JOptionPane
						.showConfirmDialog(
								Graph.it().frame,
								"Вы уверены что хотите очистить историю \n\r"
										+ "редактирования для выбранных объектов?",
								"Внимание!", JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {

					isOk = true;
					int[] rws = objTable.getSelectedRows();
					ArrayList objToClear = new ArrayList();
					for (int i = 0; i < rws.length; i++) {
						objToClear
								.add(objData[tableSorter.modelIndex(rws[i])][0]);
					}
					if (objToClear.size() > 0) {
						for (int i = 0; i < objToClear.size(); i++) {
							GraphicObject tmpObj = ((GraphicObject) objToClear
									.get(i));
							if (tmpObj.getGOState() != null) {
								tmpObj.getGOState().getAKUndoManager()
										.clear(false);
								tmpObj.getGOState().getSnapshotManager()
										.clear();
							}
						}
						JOptionPane.showMessageDialog(
				                JOptionPane.getFrameForComponent(Graph.it().frame),
								"История редактирования для выбранных \n\r объектов очищена",
								"История очищена",
								JOptionPane.INFORMATION_MESSAGE);
					}
					// The dialog is hidden and the show action runs again, even when nothing was
					// selected and no message was shown.
					setVisible(false);
					Graph.it().getShowEditorBufferAction()
							.actionPerformed(null);
				}
			}
		});
		cancelObjEditBtn = new JButton("Восстановить");
		cancelObjEditBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reverts each selected object after confirmation. An object that is not deleted
				// gets its first clean snapshot back and loses its editing state. A deleted object
				// is instead offered for undelete.
				if (JOptionPane.showConfirmDialog(Graph.it().frame,
						"Вы уверены что хотите отменить редактирование \n\r"
								+ "для выбранных объектов?", "Внимание!",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
					isOk = true;
					int[] rws = objTable.getSelectedRows();
					ArrayList objToFix = new ArrayList();
					for (int i = 0; i < rws.length; i++) {
						objToFix.add(objData[tableSorter.modelIndex(rws[i])][0]);
					}
					if (objToFix.size() > 0) {
						for (int i = 0; i < objToFix.size(); i++) {
							GraphicObject tmpObj = ((GraphicObject) objToFix
									.get(i));
							if (tmpObj.isDeleted() == false) {
								// The clean copy must be read before the snapshot manager is
								// cleared below, or there would be nothing to restore.
								GraphicObject tmpI = tmpObj.getGOState() == null ? null
										: tmpObj.getGOState()
										.getSnapshotManager()
										.getFirstCleanCopy();
								if (tmpI != null) {
									tmpObj.swapTheGuts(tmpI, null);
								}

								if (tmpObj.getGOState() != null) {
									tmpObj.getGOState().getAKUndoManager()
											.clear(false);
									tmpObj.getGOState().getSnapshotManager()
											.clear();
								}
								NewObjKeeper.removeNewObjectFromCache(tmpObj);
								// The editing flag is turned off while the state still exists,
								// before setGOState(null) drops it.
								if (tmpObj.getGOState() != null) {
									tmpObj.getGOState()
											.setEditingNow(
													false,
													Graph.it().editingSettingsObj
															.getSettings(false));
								}
								tmpObj.setGOState(null);
								((MMap) (tmpObj.getParent().getParent()))
										.removeObjectFromCache(tmpObj, true);
								// Objects with an id below 1, such as 0 or -3, are marked deleted
								// and hidden instead of staying on the map.
								if (tmpObj.getGraphId() < 1) {
									tmpObj.setDeleted(true);
									tmpObj.setVisible(false);
								}
								Graph.it()
										.getPCS()
										.firePropertyChange(
												"61ffc64d5e8f8d8e",
												tmpObj.getParent().getParent(),
												tmpObj);
							} else {
								// object
								// deleted
								if (JOptionPane
										.showConfirmDialog(
												Graph.it().frame,
												"Объект "
														+ ((GraphicObject) objToFix
																.get(i))
																.getGraphId()
														+ " был удалён, \r\n "
														+ "восстановить его?",
												"Внимание!",
												JOptionPane.YES_NO_OPTION,
												JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
									Graph.it().getGen().undoFuncs
											.undeleteObject((GraphicObject) objToFix
													.get(i));
									Graph.it()
											.getPCS()
											.firePropertyChange(
													"6bb3ca2422bd1bf4",
													tmpObj.getParent()
															.getParent(), tmpObj);
									if (Graph.it().getCPane() != null) {
										Graph.it().getCPane().draw(0);
									}
								}
							}
						}
						// After the loop, one event for the current pane's map and active object
						// is fired and the view is redrawn.
						Graph.it()
								.getPCS()
								.firePropertyChange(
										"6bb3ca2422bd1bf4",
										Graph.it().getCPane().getMMap(),
										Graph.it().activeObject);
						Graph.it().getCPane().draw(0);
						JOptionPane.showMessageDialog(
								JOptionPane.getFrameForComponent(Graph.it().frame),
								"Операция завершена", "Операция завершена",
								JOptionPane.INFORMATION_MESSAGE);
					}
					setVisible(false);
					Graph.it().getShowEditorBufferAction()
							.actionPerformed(null);
				}
			}
		});
	}

	/**
	 * The sorter listens to header clicks; column reordering is disabled so that indices 0 to 3
	 * used for widths and sorting stay fixed.
	 */
	private void initTable() {
		objTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tableSorter.setTableHeader(objTable.getTableHeader());
		objTable.getTableHeader().setReorderingAllowed(false);
	}

	private void initSortingCombo() {
		sortChoiceCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				if (e.getItem() == sortChoiceComboChoices[0]) {
					// Sorts by column 2 (time) for the first choice and by column 0 (object) for
					// the second, passing the status value 1 in both cases.
					tableSorter.setSortingStatus(2, 1);
				} else if (e.getItem() == sortChoiceComboChoices[1]) {
					tableSorter.setSortingStatus(0, 1);
				}
			}
		});
	}

	public JButton getShowSelObsBtn() {
		return showSelObsBtn;
	}

	public JButton getEditSelObjBtn() {
		return editSelObjBtn;
	}

	public JButton getClearHystoryBtn() {
		return clearHystoryBtn;
	}

	public JButton getCancelObjEditBtn() {
		return cancelObjEditBtn;
	}

	private JPanel gimmeMainPnl() {
		JPanel mainPnl = new JPanel(new BorderLayout());
		mainPnl.add(gimmeObjChoicePnl(), BorderLayout.CENTER);
		mainPnl.add(gimmeButtonPnl(), BorderLayout.EAST);
		mainPnl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return mainPnl;
	}

	/**
	 * The three action buttons sit at the top, glue fills the middle, and the close button sits at
	 * the bottom; clearHystoryBtn is reachable only through its getter.
	 */
	private JPanel gimmeButtonPnl() {
		JPanel buttPnl1 = new JPanel(new GridLayout(0, 1, 4, 4));
		buttPnl1.add(showSelObsBtn);
		buttPnl1.add(editSelObjBtn);
		buttPnl1.add(cancelObjEditBtn);
		JPanel empty1 = new JPanel(new GridLayout(0, 1, 4, 4));
		empty1.add(Box.createVerticalGlue());
		empty1.add(Box.createVerticalGlue());
		empty1.add(Box.createVerticalGlue());
		JPanel closePnl = new JPanel(new GridLayout(0, 1, 4, 4));
		closePnl.add(closeBtn);
		JPanel tmpP = new JPanel(new BorderLayout());
		tmpP.add(buttPnl1, BorderLayout.NORTH);
		tmpP.add(empty1, BorderLayout.CENTER);
		tmpP.add(closePnl, BorderLayout.SOUTH);
		return tmpP;
	}

	private JPanel gimmeObjChoicePnl() {
		JPanel objChoicePnl = new JPanel(new BorderLayout());
		objChoicePnl.add(gimmeTablePnl(objTable), BorderLayout.CENTER);
		objChoicePnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));
		return objChoicePnl;
	}

	private JPanel gimmeTablePnl(JTable table) {
		JPanel tablePnl = new JPanel(new BorderLayout());
		// Also assigns the public jScrollPane field; the horizontal scrollbar is off, so columns
		// must fit the viewport width.
		jScrollPane = new JScrollPane(table,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tablePnl.add(jScrollPane, BorderLayout.CENTER);
		return tablePnl;
	}

	/**
	 * A read-only live view of objData and colHeads with no setters; AbstractTableModel leaves
	 * every cell non-editable.
	 */
	public class ObjectsTableModel extends AbstractTableModel {
		public String getColumnName(int col) {
			return colHeads[col];
		}

		public int getColumnCount() {
			return colHeads.length;
		}

		public int getRowCount() {
			return objData.length;
		}

		public Object getValueAt(int row, int col) {
			return objData[row][col];
		}
	}

}
