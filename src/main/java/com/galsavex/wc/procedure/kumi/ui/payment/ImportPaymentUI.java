/*
 * Swing dialog in which an operator checks imported payment documents against database records,
 * links them to lease contracts and saves them. The rows sit in a MutableTableModelAdv of Payment,
 * which initAdditionData builds. One shared renderer colours each row by its GREEN, YELLOW or NONE
 * state and highlights the text typed into the search field. Toolbar actions work on the selected
 * rows, and updateActionEnabled works out which actions are enabled after each settled selection
 * change and after link changes. The KBK selector keeps a copy of the rows in allPayments and
 * refills the model with the rows of one KBK. Saving runs on a worker thread and removes stored
 * rows from the model, from allPayments and from the KBK selector.
 */
package com.galsavex.wc.procedure.kumi.ui.payment;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.jms.messages.Progress;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactFacade;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.component.DialogCellEditor;
import com.galsavex.wc.swing.component.table.MutableTableModelAdv;
import com.galsavex.wc.swing.component.table.editor.NumberCellEditor;
import com.galsavex.wc.swing.component.table.renderer.HighlightTableRowRenderer;
import com.galsavex.wc.swing.dialog.SelectValuesForm;
import com.galsavex.wc.swing.dialog.TextAreaDialog;
import com.galsavex.wc.swing.dialog.clob.EditClobDialog;
import com.galsavex.wc.swing.dialog.clob.EditClobPanel;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.CollectionUtil;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.annotations.DataSetInject;
import com.galsavex.wc.util.finance.ClientDialogFinanceUtilContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Dialog body parameterised with PaymentData: initAdditionData receives the payments and the
 * flags, and getAdditionData returns the rows left in the table.
 */
@SuppressWarnings("unchecked")
public class ImportPaymentUI extends ComponentUIDialog<PaymentData> {

	/**
	 * Loaded during class initialisation; if the resource is missing, getImageIcon throws and the
	 * class fails to initialise.
	 */
	private static final ImageIcon SEARCH_ICON = getImageIcon("/pictures/meta2/find.png");
	/**
	 * These icons are scaled to 32x32 for the toolbar buttons, while the search icon keeps its own
	 * size.
	 */
	private static final ImageIcon ACCEPT_ICON = getImageIconResize("/pictures/meta2/accept.png");
	private static final ImageIcon CANCEL_ICON = getImageIconResize("/pictures/meta2/cancel.png");
	private static final ImageIcon DEL_ICON = getImageIconResize("/pictures/delete_1.gif");
	private static final ImageIcon SAVE_ICON = getImageIconResize("/pictures/save.gif");
	private static final ImageIcon FILTER_ICON = getImageIconResize("/pictures/filter2.gif");
	private static final ImageIcon LOG_ICON = getImageIconResize("/pictures/align_left_1.gif");

	/**
	 * Row backgrounds per Payment.State: GREEN is a full match, YELLOW a partial one and NONE no
	 * match. Selection adds a blue border and leaves the background as it is.
	 */
	private final Color fullEqualColor = new Color(200, 255, 200);
	private final Color partiallyEqualColor = new Color(255, 255, 200);
	private final Color notEqualColor = new Color(255, 200, 200);
	private final Color selectRowColor = Color.BLUE;
	/**
	 * One renderer instance serves every cell; getCellRenderer passes it the column's default
	 * renderer before each use.
	 */
	private ColoredTableRowRenderer coloredRenderer = new ColoredTableRowRenderer();
	private MutableTableModelAdv<Payment> paymentsModel;
	/**
	 * Copy of the rows taken when the KBK selector is built. selectKBK refills the model from it,
	 * and saved payments are removed from it so they do not come back on the next KBK switch.
	 */
	private ArrayList<Payment> allPayments;
	private JTable paymentTable;
	private Action applyAction;
	private Action assignAction;
	private Action clearAction;
	private Action clearPLAction;
	private Action saveAction;
	private Action filterAction;
	private Action logAction;
	private JToolBar toolBar;
	private KBKComboBox kbkComboBox;
	/**
	 * Current search-field text, which the renderer reads to highlight matches; an empty value
	 * means no highlighting.
	 */
	private String searchText = "";
	/**
	 * perfList adds the performance-list column and makes it editable; testMode blocks saving
	 * through isEnabledSaveAction.
	 */
	private boolean perfList;
	private boolean testMode;

	@Override
	public boolean isHideButtons() {
		return true;
	}

	/**
	 * Builds the table, its editors, the toolbar actions and the toolbar. initAdditionData
	 * replaces the model created here with one that can also hold the performance-list column.
	 */
	public void initComponents() throws Exception {
		paymentsModel = new MutableTableModelAdv<Payment>(Payment.class) {
			@Override
			public void parseTitles(Class clazz) {
				try {
					// Columns 0 to 3 are import text, database text, base money and fine money,
					// and the renderer alignment and initLayout widths rely on these indexes. A
					// failing field lookup skips the columns after it.
					this.putColumn("importData", String.class, true, "Импортируемые платежные документы");
					this.putColumn("baseData", String.class, false, "Платежные документы из Базы Данных");
					this.putColumn(clazz.getDeclaredField("baseMoney"), false, "Основной платеж");
					this.putColumn(clazz.getDeclaredField("fineMoney"), false, "Пеня");
				} catch (Throwable e) {
					//
				}
			}

			@Override
			public void fireTableCellUpdated(int row, int column) {
				// Any cell change repaints the whole row, because the row colour depends on the
				// payment as a whole.
				fireTableRowsUpdated(row, row);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// если у нас столбец ИЛ и строка зеленая (по ней видно есть ли с чем ее связать)
				if (perfList && getColumnClass(columnIndex) == PerfomanceList.class && paymentsModel.getRow(rowIndex).getState().equals(Payment.State.GREEN)) {
					return true;
				}
				return super.isCellEditable(rowIndex, columnIndex);
			}

		};

		paymentTable = new JTable(paymentsModel) {
			// все ячейки отрисовываются цветным рендером по состоянию платежа
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Each call wraps the column's own renderer in the shared coloured renderer, so
				// colouring applies to text, number and performance-list columns.
				TableCellRenderer cellRenderer = super.getCellRenderer(row, column);
				coloredRenderer.setTableCellRenderer(cellRenderer);
				return coloredRenderer;
			}
		};

		// Double cells use a numeric text editor, String cells open StringEditor's dialog, and
		// PerfomanceList cells open a lookup dialog.
		paymentTable.setDefaultEditor(Double.class, new NumberCellEditor(new JTextField(), 1));
		paymentTable.setDefaultEditor(String.class, new StringEditor());
		// Dialog editor for the performance-list column: the chosen PerfomanceList is written
		// straight into the Payment, and toModelValue passes the editor value through unchanged.
		paymentTable.setDefaultEditor(PerfomanceList.class, new DialogCellEditor() {
			@Override
			protected StateInterface saveEditState(JTable jTable, int row, int column) {
				return new DefaultState(this, jTable, row, column);
			}

			@Override
			protected String getStringValue(StateInterface state, Object value) {
				// The cell shows the sheet of the assigned list, or an empty string when none is
				// assigned.
				return value == null ? "" : ((PerfomanceList) value).getSheet();
			}

			@Override
			protected void work(StateInterface state, Object value) {
				int row = state.getRow();
				// The state row is a view index, so it is converted to a model index before the
				// Payment is read.
				int modelRow = paymentTable.convertRowIndexToModel(row);
				Payment payment = ImportPaymentUI.this.paymentsModel.getRow(modelRow);
				Integer manualId = payment.getManualId();

				// Without a linked contract id there is nothing to search, so the editor does
				// nothing.
				if (manualId != null) {
					try {
						// The primary-key name of the procedure's table picks the query: land
						// leases and property leases each have their own SQL resource.
						String pkName = MetaUtil.getPkFieldByTable(ImportPaymentUI.this.ctx.getTable()).getName();
						// у нас есть два случая, когда доступно назначение ИЛ
						SQLSelect select;
						if ("RentaTerr_ID".equalsIgnoreCase(pkName)) {
							// ИЛ для договора аренды земли
							select = (SQLSelect) PaymentData.parseSelectByResource("/com/galsavex/wc/procedure/kumi/ui/payment/work_RentaTerr_ID.sql");
						} else if ("RentaRemedy_ID".equalsIgnoreCase(pkName)) {
							// ИЛ для договора аренды имущества
							select = (SQLSelect) PaymentData.parseSelectByResource("/com/galsavex/wc/procedure/kumi/ui/payment/work_RentaRemedy_ID.sql");
						} else {
							// в остальных случаях ничего не делаем
							return;
						}
						// Restricts the lists to those of the linked contract by comparing pkName
						// on alias d with manualId.
						select.addWhereAnd(GenerateNodes.genFieldEqualConst("d", pkName, manualId));

						List<PerfomanceList> claims = null;
						{
							SessionInstanceInterface si = Kernel.getInstance().getSessionInstance();
							DataAccessInterface dai = si.getDataAccessRemote(Kernel.getInstance().getCurrentFactFacade().getBankId());
							// The data access is closed in finally whether or not the query
							// succeeds.
							try {
								dai.setQuery(select);
								dai.execute();
								DataSet cursor = dai.getCursor();
								claims = DataSetUtil.readInjectObjects(cursor, PerfomanceList.class);
							} catch (DDAException e) {
								e.printStackTrace();
							} finally {
								si.closeDataAccess(dai);
							}
						}

						SelectValuesForm<PerfomanceList> dialog = new SelectValuesForm<>(PerfomanceList.class, ImportPaymentUI.this.wctx.getOwner(),
								null, null, null);
						// Only a single chosen list is applied; a null result or more than one
						// choice leaves the payment unchanged.
						PerfomanceList[] perfomanceList = dialog.work(claims, "Выбор исполнительного листа", 0, false);
						if (perfomanceList != null && perfomanceList.length == 1) {
							payment.setPerfomanceList(perfomanceList[0]);
						}

					} catch (Exception e12) {
						e12.printStackTrace();
					}

				}
			}

			@Nullable
			@Override
			protected Object toModelValue(StateInterface state, Object value) {
				return value;
			}
		});
		// Cell selection lets the search move to a specific column through changeSelection.
		paymentTable.setCellSelectionEnabled(true);
		// слушатель для изменения кнопок при смене строк и столбцов
		paymentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				// Adjusting events fire repeatedly while the mouse drags, so only the final
				// selection updates the actions and the yellow filter.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateActionEnabled();
				updateYellowFilter();
			}
		});

		//
		// Реализация действия по добавлению и обновлению связи между фактом с платежом
		// текущая запись - это ПЛАТЕЖ, выбранная запись - это договор
		// 
		assignAction = new AbstractPaymentAction("Добавить связь",
				"Записать предполагаемый код в колонку «Код Договора аренды»", ACCEPT_ICON) {
			// Wraps addAssignLink in start and end tech-log markers. updateActionEnabled runs
			// afterwards in every case, so the buttons match the new link state.
			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					int selectedRow = paymentTable.getSelectedRow();
					int modelIndex = paymentTable.convertRowIndexToModel(selectedRow);
					Payment payment = getSelectedPayment();
					if (payment == null) {
						return;
					}

					payment.addTechLog(" === Началось действие ОПЕРАТОРА: Добавить связь === ");
					try {
						addAssignLink(modelIndex, payment);
					} finally {
						payment.addTechLog(" === Завершилось действие ОПЕРАТОРА: Добавить связь === ");
					}

				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					try {
						updateActionEnabled();
					} catch (Throwable e1) {
					}
				}
			}

			// Links the selected payment to the record currently open in the facts view. It reads
			// that record's primary key, loads the matching contract with the link query for the
			// table's key, and accepts the link when the payment has a fine code or its KBK
			// matches the contract's union class. The caller ignores the return value, which is
			// true only when the table has neither supported key.
			private boolean addAssignLink(int modelIndex, Payment payment) throws Exception {
				payment.addTechLog("Действие ОПЕРАТОРА: Добавить связь");

				// Находим договор по текущей записи и проверяем совпадение КБК с платежом
				FactFacade currentFactFacade = Kernel.getInstance().getCurrentFactFacade();
				Object pkAttrId = currentFactFacade.getFactDscr().getPkFactDscrAttrId();
				Object pk = currentFactFacade.getCurrentFact().getFactAttr(pkAttrId);
				payment.addTechLog("Код текущей записи: " + pk);

				SQLSelect select;
				SQLSelect baseSelect;
				// у нас есть два вида запросов для получения договоров аренды на основании выбранной записи
				String pkName = MetaUtil.getPkFieldByTable(ctx.getTable()).getName();
				if ("RentaTerr_ID".equalsIgnoreCase(pkName)) {
					baseSelect = (SQLSelect) PaymentData.parseSelectByResource("/com/galsavex/wc/procedure/kumi/ui/payment/link_RentaTerr_ID.sql");
					payment.addTechLog("Получение договоров аренды участков");
				} else if ("RentaRemedy_ID".equalsIgnoreCase(pkName)) {
					baseSelect = (SQLSelect) PaymentData.parseSelectByResource("/com/galsavex/wc/procedure/kumi/ui/payment/link_RentaRemedy_ID.sql");
					payment.addTechLog("Получение договоров аренды имущества");
				} else {
					// в остальных случаях ничего не делаем
					return true;
				}
				// The condition is added to a clone, so baseSelect itself stays without it.
				select = baseSelect.clone();
				select.addWhereAnd(GenerateNodes.genFieldEqualConst("pk", pk));

				SessionInstanceInterface si = Kernel.getInstance().getSessionInstance();
				DataAccessInterface dai = si.getDataAccessRemote(currentFactFacade.getBankId());
				DataRec dataRec = null;
				List<Integer> ids = new ArrayList<>(1);
				try {
					dai.setQuery(select);
					dai.execute();
					DataSet cursor = dai.getCursor();

					// Only the first row is read; ids then holds that row's pk, which is used
					// below as manualId.
					if (cursor.next()) {
						dataRec = new DataRec();
						DataSetInject.injectData(dataRec, cursor);
						ids.add(((Integer) cursor.getField("pk")));
						payment.addTechLog("Найдена запись: " + DataRec.getIds(Collections.singletonList(dataRec)));
					}
				} finally {
					si.closeDataAccess(dai);
				}

				// A fine payment links whatever its KBK; any other payment needs isEqualsCode to
				// match its KBK with the contract's union class.
				if (payment != null && dataRec != null
						&&
						(payment.isFineMoneyCode() || isEqualsCode(payment, dataRec.getUnionClss()))
					) {

					Integer manualId = ids.get(0);

					// The contract becomes the payment's base record and its id the manual id; the
					// link is marked accepted and the payment is flagged as not automatic.
					payment.setMapBase(dataRec);
					payment.setManualId(manualId);
					payment.acceptLink();
					payment.setAutomaticPayment(false);

					payment.addUserLogEq("ОПЕРАТОР привязал платеж к документу", manualId);

					// Writes the changed payment back so the table refreshes the row.
					paymentsModel.updateRow(modelIndex, payment);

				} else {

					// связанная запись не найдена или КБК не совпадает
					payment.addTechLogEq("payment", payment);
					payment.addTechLogEq("dataRec", dataRec);
					if (payment != null && dataRec != null) {
						payment.addTechLogEq("payment.isFineMoneyCode()", payment.isFineMoneyCode());
						payment.addTechLogEq("Проверка КБК на совпадение", isEqualsCode(payment, dataRec.getUnionClss()));
					}
					payment.addTechLog("Ошибка действия ОПЕРАТОРА: Привязка невозможна! У договоров не совпадают КБК");
					payment.addUserLog("Ошибка действия ОПЕРАТОРА: Привязка невозможна! У договоров не совпадают КБК");

					JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(ImportPaymentUI.this),
							"Привязка невозможна! \n\r У договоров не совпадают КБК", "Ошибка",
							JOptionPane.ERROR_MESSAGE);

				}

				return false;
			}

		};
		//
		// Применение предложенной связи между платежом и договором
		// 
		applyAction = new AbstractPaymentAction("Применить связь",
				"Применить предложенную связь",
				ACCEPT_ICON) {
			// Confirms a link already proposed for the payment. It does nothing unless
			// isAssignMapBase reports a proposed base record, and it brackets the work with
			// tech-log markers.
			@Override
			public void actionPerformed(final ActionEvent e) {
				Payment payment = null;
				try {
					int selectedRow = paymentTable.getSelectedRow();
					int modelIndex = paymentTable.convertRowIndexToModel(selectedRow);
					payment = getSelectedPayment();
					if (payment == null) {
						return;
					}

					payment.addTechLog("=== Началось действие ОПЕРАТОРА: Применить связь ===");

					if (!payment.isAssignMapBase()) {
						payment.addTechLogEq("payment.isAssignMapBase()", payment.isAssignMapBase());
						return;
					}

					// The first candidate in getManualIds becomes the linked id.
					Integer manualId = payment.getManualIds().get(0);
					payment.setManualId(manualId);
					payment.acceptLink();
					payment.setAutomaticPayment(false);

					payment.addUserLogEq("ОПЕРАТОР привязал платеж к документу", manualId);

					paymentsModel.updateRow(modelIndex, payment);

					updateActionEnabled();

				} catch (Exception e1) {
					e1.printStackTrace();
				} finally {
					if (payment != null) {
						payment.addTechLog("=== Завершилось действие ОПЕРАТОРА: Применить связь ===");
					}
				}
			}

		};
		// 
		// Реализация действия по удалению связи между фактом с платежом. 
		// Текущая запись - это платеж, выбранная запись - это договор
		//
		clearAction = new AbstractPaymentAction("Удалить связь", "Очистить «Код Договора аренды»", CANCEL_ICON) {
			// Works on every selected row, not only the lead one. Each row loses its manual id,
			// base record, link and performance list, and its automatic flag goes back to null
			// rather than false.
			@Override
			public void actionPerformed(final ActionEvent e) {
				int[] selectedRows = paymentTable.getSelectedRows();
				for (int selectedRow : selectedRows) {
					int modelIndex = paymentTable.convertRowIndexToModel(selectedRow);
					Payment payment = paymentsModel.getRow(modelIndex);
					payment.addTechLog("=== Началось действие ОПЕРАТОРА: Удалить связь ===");
					try {
						payment.setManualId(null);
						payment.clearMapBase();
						payment.deleteLink();
						payment.setPerfomanceList(null);
						payment.setAutomaticPayment(null);

						payment.addUserLog("ОПЕРАТОР УДАЛИЛ связь платежа с документом");
					} finally {
						payment.addTechLog("=== Завершилось действие ОПЕРАТОРА: Удалить связь ===");
					}
					paymentsModel.updateRow(modelIndex, payment);
				}
				updateActionEnabled();
			}

		};
		// 
		// Удаление связи выбранных платежей с исполнительным листом
		//
		clearPLAction = new AbstractPaymentAction("Удалить ИЛ", "Удалить связь с исполнительным листом", DEL_ICON) {
			// Removes only the performance list from each selected row; the contract link stays.
			@Override
			public void actionPerformed(final ActionEvent e) {
				int[] selectedRows = paymentTable.getSelectedRows();
				for (int selectedRow : selectedRows) {
					int modelIndex = paymentTable.convertRowIndexToModel(selectedRow);
					Payment payment = paymentsModel.getRow(modelIndex);
					payment.addTechLog("=== Началось действие ОПЕРАТОРА: Удалить связь ===");
					try {
						payment.setPerfomanceList(null);
					} finally {
						payment.addTechLog("=== Завершилось действие ОПЕРАТОРА: Удалить связь ===");
					}
					paymentsModel.updateRow(modelIndex, payment);
				}
				updateActionEnabled();
			}
		};
		// 
		// Реализация действия по сохранению фактов с выбранными платежами
		//
		saveAction = new AbstractPaymentAction("Сохранить записи", "Сохранить выбранные записи", SAVE_ICON) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Same rule as the button state: saving goes ahead only when every selected row is
				// GREEN and test mode is off.
				if (!isEnabledSaveAction()) {
					return;
				}
				// The list is collected on the event thread before the worker starts, so the
				// worker uses a fixed list even if the selection changes.
				final List<Payment> payments = getSelectedPayments();
				final Thread thread = new Thread() {
					@Override
					public void run() {
						// The table and toolbar stay disabled while saving; the toolbar's
						// setEnabled also switches every toolbar action.
						paymentTable.setEnabled(false);
						toolBar.setEnabled(false);
						try {
							String pkName = MetaUtil.getPkFieldByTable(ctx.getTable()).getName();
							// The progress is sized by the number of selected payments and closed
							// by try-with-resources.
							try (Progress progress = ctx.getProgressController().newProgress("Сохранение записей", payments.size())) {
								// сохранение записей осуществляется через объект контекста
								ClientDialogFinanceUtilContext cdf = new ClientDialogFinanceUtilContext(ctx);
								// убираем из таблицы записи, исключенные фильтром
								{
									SessionInstanceInterface si = Kernel.getInstance().getSessionInstance();
									DataAccessInterface dai = si.getDataAccessRemote(Kernel.getInstance().getCurrentFactFacade().getBankId());
									try {
										// Rows returned by filterPayments are dropped from the
										// table on the event thread; invokeAndWait makes the
										// worker wait until they are gone before it saves.
										final List<Payment> exclude = PaymentData.filterPayments(dai,
												ctx.getMmm(), payments, pkName);
										if (!CollectionUtils.isEmpty(exclude)) {
											SwingUtilities.invokeAndWait(new Runnable() {
												@Override
												public void run() {
													for (Payment payment : exclude) {
														paymentsModel.removeRow(payment);
													}
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										Kernel.getInstance().showError(e);
									} finally {
										si.closeDataAccess(dai);
									}
								}
								// получаем список тех записей, которые не удалось сохранить
								final List<Payment> skip = PaymentUtil.savePayments(payments,
										cdf, progress, pkName);
								// сохраненные записи убираем из таблицы
								SwingUtilities.invokeAndWait(new Runnable() {
									@Override
									public void run() {
										for (Payment payment : payments) {
											if (!skip.contains(payment)) {
												paymentsModel.removeRow(payment);
												allPayments.remove(payment);
												kbkComboBox.removeKBK(payment);
											}
										}
									}
								});
							}
							// обновление кнопок выполняется в потоке EDT
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									updateActionEnabled();
								}

							});
						} catch (Exception e1) {
							e1.printStackTrace();
						} finally {
							paymentTable.setEnabled(true);
							toolBar.setEnabled(true);
						}
					}
				};
				if (testMode) {
					JOptionPane.showMessageDialog(wctx.getOwner(), "В тестовом режиме сохранение записей не происходит");
				} else {
					thread.start();
				}
			}
		};
		// Runs filterRecordsForPayment on a new thread with the selected payment, narrowing the
		// facts view to that payment's candidate records.
		filterAction = new AbstractPaymentAction("Фильтровать", "Установить фильтр доступных к связи записей", FILTER_ICON) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// устанавливаем фильтр для записей
				Thread thread = new Thread() {

					@Override
					public void run() {
						Payment payment = getSelectedPayment();
						filterRecordsForPayment(payment);
					}

				};
				thread.start();
			}

		};
		// Opens a read-only clob dialog with the selected payment's tech log, the log that the
		// actions above write to.
		logAction = new AbstractPaymentAction("Подробности импорта", "Показать лог работы с выбранной записью", LOG_ICON) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// показываем технический лог выбранной записи
				Thread thread = new Thread() {
					@Override
					public void run() {
						Payment payment = getSelectedPayment();
						if (payment == null) {
							return;
						}
						EditClobDialog clobDialog = new EditClobDialog(wctx.getOwner(), wctx.getErrors());
						EditClobPanel clobEditor = clobDialog.getEditor();
						clobEditor.setEditable(false);

						String techLog = payment.getTechLog();
						clobEditor.work(techLog);

					}

				};
				thread.start();
			}
		};
		// инициализация объектов / компонентов

		toolBar = new JToolBar() {
			protected JButton createActionComponent(Action a) {
				return super.createActionComponent(a);
			}

			// Enabling or disabling the toolbar does the same to every child component and to its
			// Action, so a single call switches every action added below.
			@Override
			public void setEnabled(boolean enabled) {
				super.setEnabled(enabled);
				Component[] components = getComponents();
				for (Component component : components) {
					component.setEnabled(enabled);
					if (component instanceof AbstractButton) {
						Action action = ((AbstractButton) component).getAction();
						if (action != null) {
							action.setEnabled(enabled);
						}
					}
				}
			}
		};
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(assignAction);
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(clearAction);
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(clearPLAction);
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(saveAction);
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(filterAction);
		toolBar.addSeparator(new Dimension(8, 8));
		toolBar.add(logAction);

		// With nothing selected, every action works out to disabled.
		updateActionEnabled();
	}

	/**
	 * Resets the current facts view to an IN filter on its primary-key attribute over the
	 * payment's candidate ids, so only those records stay visible. For example, ids [12, 40] leave
	 * the records with keys 12 and 40. Errors are reported through showError, including the one
	 * raised for a null payment.
	 */
	private void filterRecordsForPayment(Payment payment) {
		Kernel kernel = Kernel.getInstance();
		try {
			FactFacade currentFactFacade = kernel.getCurrentFactFacade();
			FactDscrValue fd = currentFactFacade.getFactDscr();
			FactDscrAttrValue pkAttr = fd.getPkFactDscrAttr();
			AddSqlValue filter = new AddSqlValue();
			filter.addWherePartAnd(new WherePartIn(pkAttr.getObjectId(), payment.getManualIds()));
			currentFactFacade.resetFilter(filter);
			updateActionEnabled();
		} catch (Exception e1) {
			kernel.showError(e1);
		}
	}

	/**
	 * When exactly one row is selected and its state is YELLOW, narrows the facts view to that
	 * payment's candidates; any other selection leaves the current filter alone.
	 */
	private void updateYellowFilter() {
		// если выбрали не одну запись
		boolean oneRecord = isOneRecordSelected();
		if (!oneRecord) {
			return;
		}
		Payment payment = getSelectedPayment();
		if (payment == null) {
			return;
		}
		if (payment.getState() != Payment.State.YELLOW) {
			return;
		}
		// выбрана запись со статусом YELLOW
		filterRecordsForPayment(payment);
	}

	/**
	 * Derives each flag from the selection. Filter needs one row with candidate ids; assign needs
	 * one unlinked row; apply needs that and a proposed base record. Clear needs the lead row to
	 * be linked, even when several rows are selected. Log needs one row, and save follows
	 * isEnabledSaveAction.
	 */
	private void updateActionEnabled() {
		boolean oneRecord = isOneRecordSelected();
		Payment payment = getSelectedPayment();

		filterAction.setEnabled(oneRecord
				&& payment != null
				&& !CollectionUtil.isEmpty(payment.getManualIds()));

		assignAction.setEnabled(oneRecord
				&& payment != null
				&& payment.getManualId() == null);

		applyAction.setEnabled(oneRecord
				&& payment != null
				&& payment.getManualId() == null
				&& payment.isAssignMapBase());

		clearAction.setEnabled(
				payment != null
						&& payment.getManualId() != null);

		logAction.setEnabled(
				oneRecord && payment != null);

		boolean onlyFullEqual = isEnabledSaveAction();

		saveAction.setEnabled(onlyFullEqual);
	}

	/**
	 * For example, two GREEN rows give {GREEN} and allow saving, while GREEN and YELLOW give two
	 * states and block it. An empty selection gives an empty set and blocks it too.
	 */
	private boolean isEnabledSaveAction() {
		// отключено в тестовом режиме
		if (testMode) {
			return false;
		}
		// доступно только для платежей со статусом Зеленый
		// разрешаем сохранять только записи одного состояния
		Set<Payment.State> states = getSelectedStates();


		return states.contains(Payment.State.GREEN) && states.size() == 1;
	}

	@NotNull
	private List<Payment> getSelectedPayments() {
		List<Payment> payments = new ArrayList<>();
		int[] rows = paymentTable.getSelectedRows();
		for (int row : rows) {
			Payment pay = getPayment(row);
			if (pay != null) {
				payments.add(pay);
			}
		}
		return payments;
	}

	@NotNull
	private Set<Payment.State> getSelectedStates() {
		Set<Payment.State> states = new HashSet<>();
		int[] rows = paymentTable.getSelectedRows();
		for (int row : rows) {
			Payment pay = getPayment(row);
			if (pay != null) {
				states.add(pay.getState());
			}
		}
		return states;
	}

	/**
	 * Payment of the lead selected row, or null when nothing is selected.
	 */
	private Payment getSelectedPayment() {
		int tableRow = paymentTable.getSelectedRow();
		if (tableRow == -1) {
			return null;
		}
		int modelIndex = paymentTable.convertRowIndexToModel(tableRow);
		if (modelIndex == -1) {
			return null;
		}
		return paymentsModel.getRow(modelIndex);
	}

	/**
	 * Same lookup as getSelectedPayment for a given view row; -1 yields null.
	 */
	private Payment getPayment(int tableRow) {
		if (tableRow == -1) {
			return null;
		}
		int modelIndex = paymentTable.convertRowIndexToModel(tableRow);
		if (modelIndex == -1) {
			return null;
		}
		return paymentsModel.getRow(modelIndex);
	}

	private boolean isOneRecordSelected() {
		return paymentTable.getSelectedRows().length == 1;
	}

	/**
	 * Shared renderer: it draws the delegate's component, then sets the background from the
	 * payment's state, a blue border on selected cells and an alignment that depends on the
	 * column.
	 */
	private class ColoredTableRowRenderer extends HighlightTableRowRenderer {

		@Override
		protected void init(Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			Component component =
					super.getTableCellRendererComponent(table, italicField(value), isSelected, hasFocus, row, column);
			JComponent jComponent = (JComponent) component;

			Payment payment = ImportPaymentUI.this.paymentsModel.getRow(row);

			switch (payment.getState()) {
				case GREEN:
					jComponent.setBackground(fullEqualColor);
					break;
				case YELLOW:
					jComponent.setBackground(partiallyEqualColor);
					break;
				case NONE:
					jComponent.setBackground(notEqualColor);
					break;
			}

			// Selected cells get a blue line border and black text. Unselected cells get a
			// one-pixel border in their own background colour, so the cell keeps the same size
			// either way.
			if (isSelected) {
				jComponent.setBorder(new LineBorder(selectRowColor));
				jComponent.setForeground(Color.BLACK);
			} else {
				jComponent.setBorder(new LineBorder(jComponent.getBackground()));
			}
			updateRowHeights(table, component, column);
			return component;
		}

		/**
		 * Finds the first case-insensitive occurrence of searchText and wraps every occurrence of
		 * that exact text in a yellow span. For example, value "Аренда участка" with search "РЕНД"
		 * gives index 1 and res "ренд", and the span goes around "ренд". Nulls and numbers pass
		 * through unchanged.
		 */
		private Object italicField(Object val) {
			if (val == null
					|| val instanceof Number) {
				return val;
			}
			String searchS = searchText;
			String valS = String.valueOf(val);

			if (!searchS.equals("")) {
				int index = valS.toLowerCase().indexOf(searchS.toLowerCase());
				if (index > -1) {
					String res = valS.substring(index, index + searchS.length());
					return valS.replace(res, "<span style=\"color:black; background-color:yellow\">" + res + "</span>");
				}
			}
			return val;
		}

		/**
		 * Text columns 0 and 1 are aligned top-left and money columns 2 and 3 centre-right.
		 */
		private void updateRowHeights(JTable table, Component comp, int column) {
			if ((column == 0) || (column == 1)) {
				((DefaultTableCellRenderer) comp).setVerticalAlignment(SwingConstants.TOP);
				((DefaultTableCellRenderer) comp).setHorizontalAlignment(SwingConstants.LEFT);
			} else if ((column == 2) || (column == 3)) {
				((DefaultTableCellRenderer) comp).setVerticalAlignment(SwingConstants.CENTER);
				((DefaultTableCellRenderer) comp).setHorizontalAlignment(SwingConstants.RIGHT);
			}

			// Each render sets the height of every row to 300 pixels.
			table.setRowHeight(300);
		}

	}

	/**
	 * Search field with a button. Typing stores the text in searchText for highlighting and
	 * selects the first match from the top. Ctrl+F and Enter search from the top, and F3 searches
	 * from the row after the selection.
	 */
	private class SearcableTextArea extends JPanel {
		private JButton search = new JButton(SEARCH_ICON);
		private JTextField textField = new JTextField();

		public SearcableTextArea() {
			initial();
		}

		private void initial() {
			Action findAction = new AbstractAction() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					findDialog();
				}
			};
			Action nextAction = new AbstractAction() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					nextDialog();
				}
			};
			// The same actions are bound on the table, so Ctrl+F and F3 also work while the table
			// has focus.
			paymentTable.getActionMap().put("find", findAction);
			paymentTable.getActionMap().put("next", nextAction);
			paymentTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
			paymentTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "next");

			textField.getActionMap().put("find", findAction);
			textField.getActionMap().put("next", nextAction);
			textField.getActionMap().put("enter", findAction);
			textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK), "find");
			textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "next");
			textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "enter");

			textField.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					searchText = textField.getText();
					updateTableSelectedRow();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					searchText = textField.getText();
					updateTableSelectedRow();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					searchText = textField.getText();
					updateTableSelectedRow();
				}

				private void updateTableSelectedRow() {
					SearcableTextArea.this.findDialog();
					textField.requestFocus();
				}

			});

			search.addActionListener(findAction);

			textField.setSize(new Dimension(150, 20));
			textField.setPreferredSize(new Dimension(150, 20));
			textField.setMaximumSize(new Dimension(150, 20));

			search.setSize(new Dimension(22, 22));
			search.setPreferredSize(new Dimension(22, 22));
			search.setMaximumSize(new Dimension(22, 22));

			this.setLayout(new BorderLayout());
			add(new JLabel("Найти: "), BorderLayout.WEST);
			add(textField, BorderLayout.CENTER);
			add(search, BorderLayout.EAST);
		}

		/**
		 * Empty text does nothing; otherwise the search starts at row 0.
		 */
		private void findDialog() {
			if (StringUtils.isEmpty(textField.getText())) {
				return;
			}
			searchDialog(0);
		}

		private void nextDialog() {
			if (StringUtils.isEmpty(textField.getText())) {
				return;
			}
			// With nothing selected, getSelectedRow is -1, so the search starts at row 0.
			int curRow = paymentTable.getSelectedRow();
			searchDialog(curRow + 1);
		}

		/**
		 * Scans view rows from curRow for the first payment whose import text, base text, base
		 * money or fine money contains the text, ignoring case, and selects that cell, checking
		 * the columns in that order. If a search from a later row finds nothing, it wraps to row
		 * 0. For example, with five rows and row 4 selected, F3 calls searchDialog(5), which
		 * resets to 0.
		 */
		private void searchDialog(int curRow) {
			int rowCount = paymentTable.getRowCount();
			if (curRow >= rowCount) {
				curRow = 0;
			}
			boolean find;
			String text = textField.getText().toLowerCase();
			boolean ffind = false;
			for (int i = curRow; i < rowCount; i++) {
				int modelIndex = paymentTable.convertRowIndexToModel(i);
				Payment payment = paymentsModel.getRow(modelIndex);

				boolean col1 = StringUtils.containsIgnoreCase(payment.getImportData(), text);
				boolean col2 = StringUtils.containsIgnoreCase(payment.getBaseData(), text);
				boolean col3 = StringUtils.containsIgnoreCase(String.valueOf(payment.getBaseMoney()), text);
				boolean col4 = StringUtils.containsIgnoreCase(String.valueOf(payment.getFineMoney()), text);

				if (col1) {
					find = true;
					setFocusCell(i, 0);
					ffind = find;
					break;
				} else if (col2) {
					find = true;
					setFocusCell(i, 1);
					ffind = find;
					break;
				} else if (col3) {
					find = true;
					setFocusCell(i, 2);
					ffind = find;
					break;
				} else if (col4) {
					find = true;
					setFocusCell(i, 3);
					ffind = find;
					break;
				}
			}
			// The repeated call starts at 0, so it cannot repeat again.
			if (curRow > 0 && !ffind) {
				searchDialog(0);
			}
		}

		/**
		 * Both flags false replace the selection with this single cell.
		 */
		private void setFocusCell(int row, int column) {
			paymentTable.changeSelection(row, column, false, false);
			paymentTable.requestFocus();
		}

	}

	/**
	 * KBK selector: the first item shows all rows and each other item one KBK, and picking an item
	 * refills the table model from allPayments.
	 */
	private class KBKComboBox extends JPanel {

		private static final String ALL_RECORDS = "Все записи";
		private JComboBox<String> comboBox;

		public KBKComboBox() {
			// Copies the model's current rows into allPayments. KBKs are collected without
			// duplicates in first-seen order, and the all-records item is put in front.
			allPayments = (ArrayList<Payment>) ((ArrayList<Payment>) paymentsModel.getRows()).clone();
			Vector<String> vector = new Vector<>();
			for (Payment pay : allPayments) {
				if (!vector.contains(pay.getKbk())) {
					vector.add(pay.getKbk());
				}
			}
			vector.add(0, ALL_RECORDS);

			comboBox = new JComboBox<>(vector);

			createGUI();
		}

		private void createGUI() {
			comboBox.setMaximumSize(new Dimension(150, 21));
			comboBox.setPreferredSize(new Dimension(150, 21));
			comboBox.setMinimumSize(new Dimension(150, 21));
			// The first item is selected and selectKBK runs before the listener is added, so all
			// rows load once without a second refill.
			comboBox.setSelectedIndex(0);

			this.setLayout(new BorderLayout());
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(comboBox, BorderLayout.WEST);

			add(panel, BorderLayout.CENTER);
			add(new JLabel("КБК: "), BorderLayout.WEST);

			selectKBK();

			comboBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectKBK();
				}
			});
		}

		/**
		 * Called after a payment is saved. While the all-records item is selected, the payment's
		 * KBK leaves the list once no row left in the model has it; the loop stops at the first
		 * match.
		 */
		private void removeKBK(Payment payment) {
			List<Payment> list = paymentsModel.getRows();
			if (comboBox.getSelectedItem().toString().equals(ALL_RECORDS)) {
				List<Payment> pays = new ArrayList<>();
				String selItem = payment.getKbk();
				for (Payment pay : list) {
					if (pay.getKbk().equals(selItem)) {
						pays.add(pay);
						break;
					}
				}
				if (pays.size() == 0) {
					comboBox.removeItem(selItem);
				}
			}
			// удаление диапазона фильтра - Все записи или конкретной
			if (list.size() == 0 && comboBox.getItemCount() > 1) {
				int curItem = comboBox.getSelectedIndex();
				comboBox.setSelectedIndex(curItem - 1);
				comboBox.removeItemAt(curItem);
			}
		}

		/**
		 * Replaces the model rows with allPayments filtered by the chosen KBK, or with all of them
		 * for the first item; getAdditionData later returns only these rows.
		 */
		private void selectKBK() {
			List<Payment> pays = new ArrayList<>();
			String selItem = (String) comboBox.getSelectedItem();

			if (selItem.equals(ALL_RECORDS)) {
				pays.addAll(allPayments);
			} else {
				for (Payment pay : allPayments) {
					if (pay.getKbk().equals(selItem)) {
						pays.add(pay);
					}
				}
			}

			paymentsModel.clear();
			paymentsModel.addRows(pays);
		}

	}

	/**
	 * The payment KBK is trimmed and becomes null when blank, while the union class has all spaces
	 * removed. For example, KBK " 18811 " gives "18811" and union class "188 11" gives "18811", a
	 * match. A blank KBK never matches, since null is compared with a string that is at least
	 * empty.
	 */
	protected boolean isEqualsCode(Payment payment, String unionClass) {
		String paymentCode = StringUtils.trimToNull(payment.getKbk());
		String fieldValue = StringUtils.replace(StringUtils.trimToEmpty(Objects.toString(unionClass, ""))," ", "");
		return Objects.equals(paymentCode, fieldValue);
	}

	/**
	 * Places the search field, toolbar and KBK selector above the scrolling table; the KBK
	 * selector copies the model's rows when it is built here.
	 */
	@Override
	public void initLayout() throws Exception {
		this.setLayout(new BorderLayout());
		JPanel northPanel = new JPanel(new BorderLayout());
		JPanel searchPan = new JPanel(new BorderLayout());
		Dimension size = new Dimension(150, 36);
		searchPan.setSize(size);
		searchPan.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		searchPan.add(new SearcableTextArea(), BorderLayout.WEST);
		searchPan.add(toolBar, BorderLayout.CENTER);
		kbkComboBox = new KBKComboBox();
		searchPan.add(kbkComboBox, BorderLayout.EAST);

		northPanel.add(searchPan, BorderLayout.NORTH);

		this.add(northPanel, BorderLayout.PAGE_START);
		this.add(new JScrollPane(paymentTable), BorderLayout.CENTER);

		// Columns 2 and 3 hold base and fine money and are capped at 100 pixels wide.
		paymentTable.getColumnModel().getColumn(2).setMaxWidth(100);
		paymentTable.getColumnModel().getColumn(3).setMaxWidth(100);
	}

	/**
	 * Takes the payments and the perfList and testMode flags, marks the start of operator actions
	 * in each payment's user log, installs a new model holding these payments in the table, and
	 * sets the title, which notes test mode.
	 */
	@Override
	public void initAdditionData(PaymentData additionParam) throws Exception {
		List<Payment> payments = additionParam.getPayments();
		// The flags are set before the model is built, because its parseTitles and isCellEditable
		// read perfList.
		perfList = additionParam.isPerfList();
		testMode = additionParam.isTestMode();
		// отмечаем в пользовательском логе начало действий оператора
		for (Payment payment : payments) {
			payment.addUserLog(" ---------- Далее идут действия ОПЕРАТОРА ---------- ");
		}
		paymentsModel = new MutableTableModelAdv<Payment>(Payment.class) {
			@Override
			public void parseTitles(Class clazz) {
				try {
					this.putColumn("importData", String.class, true, "Импортируемые платежные документы");
					this.putColumn("baseData", String.class, false, "Платежные документы из Базы Данных");
					this.putColumn(clazz.getDeclaredField("baseMoney"), false, "Основной платеж");
					this.putColumn(clazz.getDeclaredField("fineMoney"), false, "Пеня");
					if (perfList) {
						// The fifth column appears only in perfList mode; it is the column that
						// the PerfomanceList editor serves.
						this.putColumn(clazz.getDeclaredField("perfomanceList"), false, "Исполнительный лист");
					}
				} catch (Throwable e) {
					//
				}
			}

			@Override
			public void fireTableCellUpdated(int row, int column) {
				fireTableRowsUpdated(row, row);
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// если у нас столбец ИЛ и строка зеленая (по ней видно есть ли с чем ее связать)
				if (perfList && getColumnClass(columnIndex) == PerfomanceList.class && paymentsModel.getRow(rowIndex).getState().equals(Payment.State.GREEN)) {
					return true;
				}
				return super.isCellEditable(rowIndex, columnIndex);
			}
		};
		paymentsModel.addRows(payments);

		paymentTable.setModel(paymentsModel);

		dm.setTitle("Импорт платежек" + (testMode ? ": тестовый режим запуска" : ""));
	}

	@Override
	public PaymentData getAdditionData() throws Exception {
		// Returns the rows currently in the model, so rows hidden by the KBK selector or already
		// saved are not included.
		return new PaymentData(paymentsModel.getRows());
	}

	@NotNull
	private static ImageIcon getImageIcon(final String name) {
		URL resource = ImportPaymentUI.class
				.getResource(name);
		// A missing resource raises NullPointerException with the path as its message.
		return new ImageIcon(Objects.requireNonNull(resource, name));
	}

	@NotNull
	private static ImageIcon getImageIconResize(final String name) {
		ImageIcon imageIcon = getImageIcon(name);
		Image image = imageIcon.getImage();  // transform it
		// Scaled to 32x32 with smooth filtering.
		Image newimg = image.getScaledInstance(32, 32, java.awt.Image.SCALE_SMOOTH);  // scale it the smooth way
		imageIcon = new ImageIcon(newimg);  // transform it back
		return imageIcon;
	}

	@SuppressWarnings("SuspiciousNameCombination")
	private class StringEditor extends DefaultCellEditor {
		private TextAreaDialog dialog;

		public StringEditor() {
			super(new JTextField());
			dialog = new TextAreaDialog(JOptionPane.getFrameForComponent(ImportPaymentUI.this));
			dialog.setLineWrap(true);
			dialog.setTitle("Назначение платежа");
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			Payment payment = ImportPaymentUI.this.paymentsModel.getRow(row);
			String purpose = ObjectUtils.defaultIfNull(payment.getPaymentPurpose(), "");

			boolean work = dialog.work(purpose);
			if (work) {
				payment.setPaymentPurpose(dialog.getText());
			}

			return null;
		}
	}

	/**
	 * Base for the toolbar actions: the name is left empty so buttons show only the icon, and the
	 * tooltip holds the bold name and the description as HTML.
	 */
	@SuppressWarnings("unused")
	private abstract static class AbstractPaymentAction extends AbstractAction {

		public AbstractPaymentAction(String name, String description, Icon icon) {
			super("", icon);
			putValue(Action.SHORT_DESCRIPTION, "<html><b>" + name + "</b> <br>" + description + "</html>");
		}

	}

}
