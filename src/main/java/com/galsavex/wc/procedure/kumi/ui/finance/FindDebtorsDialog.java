/*
 * Searches for contracts with an outstanding debt by tenant name or tax number and lets the user
 * pick one from a sortable table. initDialogContext, initData and initAdditionData store the
 * window context, the fact description with its key alias, and the params object, and initLayout
 * builds the inner panel. A search runs a stored procedure and groups its rows into one record per
 * contract. For each contract it computes the principal and penalty balance as of today and lists
 * those that owe at least 0.01 in either. getAdditionData then writes a key filter for the
 * selected row into the params object, so it needs initData, initAdditionData and initLayout to
 * have run first.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.filtermodel.WherePartExpression;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.TableSorter;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.Pair;
import com.galsavex.wc.util.finance.ClientDialogFinanceUtilContext;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.FinanceUtilContext;
import com.galsavex.wc.util.finance.LeaseBuyUtil;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Popup;
import javax.swing.SwingUtilities;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;

public class FindDebtorsDialog extends ComponentUIDialog {

	private DialogManipulatorExt dm;
	private ClientDialogContext ctx;
	private FactDscrValue fdv;
	private ContentPanelFPD contentPanelFPD;

	/**
	 * Alias of the fact's primary key attribute, set in initData; getSql turns it back into the
	 * attribute id when it builds the filter.
	 */
	private String IDTab = "";
	private String DEF_POLE = "";
	private String[] strings = {"Тип операции", "Номер договора", "Арендатор", "Дата",	"Сумма", "код"};
	private ExceptionDialog errorDialog;
	private FindPaymentsParams fpp;
	private TableSorter tableSorter;

	public FindDebtorsDialog() {
	}

	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
		this.wctx = wctx;
		this.dm = dm;
		this.messager = messager;
		this.dm.setTitle("Поиск должников");
	}

	/**
	 * Caches the context and its fact description, and reads the key alias from the description's
	 * primary key attribute; it always returns true.
	 */
	public boolean initData(ClientDialogContext ctx) throws Exception {
		this.ctx = ctx;
		this.fdv = ctx.getFactDscr();

		IDTab = fdv.getPkFactDscrAttr().getAlias();
		return true;
	}

	public void initAdditionData(Object additionParam) throws Exception {
		fpp = (FindPaymentsParams) additionParam;
	}

	/**
	 * Returns the same params object given to initAdditionData after storing in it the fact id,
	 * the bank id and the filter for the selected row, which is null when no row is selected; fpp
	 * and contentPanelFPD must already be set.
	 */
	public Object getAdditionData() throws Exception {
		fpp.setOpenPk(fdv.getId(), ctx.getBankId(), contentPanelFPD.getSql());
		return fpp;
	}

	/**
	 * The content panel, and the tableSorter it creates, exist only after this has run, and
	 * getAdditionData and the search rely on both.
	 */
	public void initLayout() throws Exception {
		setSize(800, 480);
		setLayout(new BorderLayout());
		contentPanelFPD = new ContentPanelFPD();
		add(contentPanelFPD);
	}

	public boolean isHideButtons() {
		return true;
	}

	/**
	 * The error dialog is created on first use, owned by the window that holds this dialog, and
	 * then reused for later errors.
	 */
	public ExceptionDialog getErrorDialog() {
		if (errorDialog == null) {
			errorDialog = new ExceptionDialog(SwingUtilities.getWindowAncestor(this));
		}
		return errorDialog;
	}

	//Основная панель
	class ContentPanelFPD extends JPanel {
		private CustomCellTableModel tableModel;
		private CustomCellTable table;
		private JTextField tfSeach;
		/**
		 * Contracts of the last search in model row order, so model row n is result.get(n); each
		 * search replaces the list.
		 */
		private List<DogData> result;
		/**
		 * The last contract whose record was opened by double-click, kept so that clicking the
		 * same row again does not reopen it.
		 */
		private DogData lastDogData;

		public ContentPanelFPD() {
			this.setLayout(new BorderLayout());
			createGUI();
		}

		private void createGUI() {
			final JButton btnSearch = new JButton("Найти");
			tfSeach = new JTextField(15);
			tableModel = new CustomCellTableModel();
			// The table shows the sorter rather than the model, so after sorting, view rows differ
			// from model rows; every lookup from a table row goes through tableSorter.modelIndex.
			tableSorter = new TableSorter(tableModel);
			table = new CustomCellTable(tableSorter);
			tableSorter.setTableHeader(table.getTableHeader());
			JScrollPane scrollPane = new JScrollPane(table);

			//Заполнение заголовка таблицы
			Vector vColumns = new Vector();
			vColumns.add("№ п/п");
			vColumns.add("Номер");
			vColumns.add("Дата");
			vColumns.add("Статус");
			vColumns.add("Тип");
			vColumns.add("Арендатор");
			vColumns.add("Основной");
			vColumns.add("Пеня");
			vColumns.add("ИНН");
			tableModel.setDataVector(new Vector(), vColumns);
			// These widths are indexed by the order of the nine columns just set, so adding or
			// reordering a column means shifting these indexes too.
			table.getColumnModel().getColumn(0).setPreferredWidth(30);
			table.getColumnModel().getColumn(1).setPreferredWidth(50);
			table.getColumnModel().getColumn(2).setPreferredWidth(50);
			table.getColumnModel().getColumn(3).setPreferredWidth(80);
			table.getColumnModel().getColumn(4).setPreferredWidth(80);
			table.getColumnModel().getColumn(5).setPreferredWidth(400);
			table.getColumnModel().getColumn(6).setPreferredWidth(60);
			table.getColumnModel().getColumn(7).setPreferredWidth(60);
			table.getColumnModel().getColumn(8).setPreferredWidth(70);

			table.setDragEnabled(false);
			table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// On a double-click the view row is mapped to a model row, and that contract's
					// record is shown through the error service using its key name and value.
					if (e.getClickCount() == 2) {
						int viewRow = table.rowAtPoint(e.getPoint());
						// click outside of any row
						if (viewRow < 0) {
							return;
						}
						int modelRow = tableSorter.modelIndex(viewRow);
						DogData dogData = result.get(modelRow);
						// The check compares objects by identity, so the same contract opens once
						// until another row is opened; a new search makes new objects, so it opens
						// again.
						if (dogData != lastDogData) {
							wctx.getErrors().showErrorRecordData(ctx.getBankId(), dogData.pkName, dogData.pkValue, null, null);
							lastDogData = dogData;
						}
					}
				}
			});

			//cостояния компоненты
			tfSeach.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					// Pressing Enter in the field searches just like the button.
					if (e.getKeyCode() == KeyEvent.VK_ENTER) {
						search();
					}
				}
			});

			btnSearch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					search();
				}
			});

			//размещение компоненты
			JPanel panMain = new JPanel(new BorderLayout());
			JPanel panNorth = new JPanel(new BorderLayout());
			panNorth.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			JPanel searchPanel = new JPanel(new BorderLayout());
			searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			searchPanel.add(tfSeach, BorderLayout.CENTER);
			panNorth.add(new JLabel("Наименование арендатора или ИНН"), BorderLayout.WEST);
			panNorth.add(searchPanel, BorderLayout.CENTER);
			panNorth.add(btnSearch, BorderLayout.EAST);
			panMain.add(panNorth, BorderLayout.NORTH);
			panMain.add(scrollPane, BorderLayout.CENTER);
			add(panMain);
			btnSearch.requestFocus();
		}

		//Выполнение поиска
		private void search() {
			// Empty text only shows an error message; text made only of spaces is not empty and is
			// sent to the procedure.
			if (!tfSeach.getText().equals("")) {
				final Popup waitDialog = SwingUtil.createMessagePopup(FindDebtorsDialog.this, "Подождите, идет поиск...");
				waitDialog.show();
				// Because the work is queued with invokeLater, pending events such as painting the
				// wait popup run first; the work itself still runs on the event dispatch thread
				// and blocks input until it ends.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							result = new ArrayList<>();
							FinanceUtilContext finCtx = new ClientDialogFinanceUtilContext(ctx);
							// Today's date is taken once, so every contract's balance is computed
							// for the same day.
							final LocalDate now = LocalDate.now();
							// Keyed by key name and key value, so a contract that comes back in
							// several procedure rows, one per operation, becomes one DogData
							// holding all of its operations.
							Map<Pair<String, Integer>, DogData> dogsMap = new HashMap<>();
							DataAccessInterface dai = ctx.getDataAccess();
							try {
								dai.setQuery("Поиск должников", SqlLogicalType.Procedure);
								dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{tfSeach.getText()}));
								dai.execute();
								// All rows are read in one batch of at most 1,000,000.
								InMemoryDataSet ds = (InMemoryDataSet) dai.next(1000000);
								if (ds.getRowCount() > 0) {
									while (ds.next()) {
										String pkName = (String) ds.getField("pkName");
										Integer pkValue = (Integer) ds.getField("pkValue");
										Pair<String, Integer> pair = new Pair<>(pkName, pkValue);
										DogData dogData = dogsMap.get(pair);
										// Only the first row of a contract fills its header
										// fields; later rows of the same contract only add
										// operations.
										if (dogData == null) {
											dogData = new DogData();
											dogData.pkName = pkName;
											dogData.pkValue = pkValue;
											dogData.docNumber = (String) ds.getField("DocNumber");
											dogData.date = (LocalDate) ds.getField("DocDate");
											// A missing date becomes an empty string, so a
											// contract with neither start nor end date gets " - "
											// as its term.
											dogData.docDate = dogData.date == null ? "" : DateTimeUtil.formatDateRussian(dogData.date);
											LocalDate dateStart = (LocalDate) ds.getField("DateStart");
											LocalDate dateEnd = (LocalDate) ds.getField("DateEnd");
											dogData.startEnd =
													(dateStart == null ? "" : DateTimeUtil.formatDateRussian(dateStart)) + " - " +
															(dateEnd == null ? "" : DateTimeUtil.formatDateRussian(dateEnd));
											dogData.uin = (String) ds.getField("FeeGisGmpUin");
											dogData.leaseState = (String) ds.getField("LeaseState_ClsName");
											dogData.leaseType = (String) ds.getField("LeaseType_ClsName");
											dogData.userName = (String) ds.getField("User_Name");
											dogData.userTaxNumb = (String) ds.getField("User_TaxNumb");
											dogsMap.put(pair, dogData);
										}
										DogFinOper oper = new DogFinOper();

										// For LeaseBuy_ID contracts the period label is built from
										// the operation date as the full month name in the default
										// locale, a comma and the year; other contracts take the
										// period name from the row.
										if (pkName.equals("LeaseBuy_ID")) {
											LocalDate date = (LocalDate) ds.getField("DateOper");
											oper.period = date.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()) +
													", " + date.getYear();
										} else {
											oper.period = (String) ds.getField("Period_Name");
										}
										oper.uin = (String) ds.getField("GisGmpUin");
										// Each operation amount is rounded with roundMoney2 before
										// it is stored.
										oper.amount = FinanceUtil.roundMoney2((Double) ds.getField("Money"));
										oper.date = (LocalDate) ds.getField("DateOper");
										oper.operId = (Integer) ds.getField("OperId");
										dogData.finOpers.add(oper);
									}
								}
								// LeaseBuy contracts get their balance from their own operations
								// loaded through LeaseBuyUtil, with a fee percent looked up by
								// leaseTypeId and the contract date; every other contract asks
								// FinanceUtil for its balance as of today.
								for (DogData dogData : dogsMap.values()) {
									double moneySaldo, feeSaldo;
									if (dogData.pkName.equals("LeaseBuy_ID")) {
										final NavigableMap<LocalDate, List<LeaseBuyUtil.LeaseBuyOper>> lbopers = LeaseBuyUtil.getOpers(dai, dogData.pkValue);
										final List<FinanceOper> opers = LeaseBuyUtil.convertOpers(lbopers, dai, dogData.pkValue);
										final double feePercent = LeaseBuyUtil.getFeePercent(dai, dogData.leaseTypeId, dogData.date);
										FinanceOper saldoOper = LeaseBuyUtil.getSaldoOper(now, opers, feePercent);
										moneySaldo = saldoOper.getMoneySaldo();
										feeSaldo = saldoOper.getFeeSaldo();
									} else {
										FinanceOper saldoOper = FinanceUtil.getSaldoOperByDate(finCtx, null,
												now, dogData.pkName, dogData.pkValue);
										moneySaldo = saldoOper.getMoneySaldo();
										feeSaldo = saldoOper.getFeeSaldo();
									}
									moneySaldo = FinanceUtil.roundMoney2(moneySaldo);
									feeSaldo = FinanceUtil.roundMoney2(feeSaldo);
									// A contract is listed only if its rounded principal or
									// penalty is at least 0.01: principal 0 with penalty 12.5 is
									// kept, while both at 0, or an overpaid negative balance,
									// drops it.
									if ((moneySaldo >= 0.01) || (feeSaldo >= 0.01)) {
										dogData.moneySaldo = moneySaldo;
										dogData.feeSaldo = feeSaldo;
										dogData.additionalInfo = "";
										result.add(dogData);
									}
								}
								// Row numbers start at 1 and follow the order of result, which is
								// the iteration order of the HashMap, not any column.
								int i = 1;
								Vector rows = new Vector();
								for (DogData dogData : result) {
									Vector row = new Vector();
									row.add(i++);
									row.add(dogData.docNumber);
									row.add(dogData.docDate);
									row.add(dogData.leaseState);
									row.add(dogData.leaseType);
									row.add(dogData.userName);
									row.add(dogData.moneySaldo);
									row.add(dogData.feeSaldo);
									row.add(dogData.userTaxNumb);
									rows.add(row);
								}
								tableModel.setDataVector(rows);
								//отключение возможности редактирования таблицы
								for (i = 0; i < tableModel.getColumnCount(); i++) {
									tableModel.setColumnEditable(i, false);
								}
								// Both outcomes are reported in a warning box; a non-empty result
								// shows how many contracts were found.
								if (result.size() == 0) {
									JOptionPane.showMessageDialog(FindDebtorsDialog.this, "По вашему запросу ничего не найдено", "Внимание!", JOptionPane.WARNING_MESSAGE);
								} else {
									JOptionPane.showMessageDialog(FindDebtorsDialog.this, "По вашему запросу найдено: " +
											result.size() + " записей", "Внимание!", JOptionPane.WARNING_MESSAGE);
								}
							} finally {
								// The data access is closed even when reading or balance
								// calculation fails; the outer catch then shows any Throwable in
								// the error dialog, and the wait popup is always hidden.
								ctx.closeDataAccess(dai);
							}
						} catch (Throwable t) {
							getErrorDialog().showError(t, "Не удалось выполнить запрос");
						} finally {
							waitDialog.hide();
						}
					}
				});
			} else {
				JOptionPane.showMessageDialog(FindDebtorsDialog.this, "Укажите арендатора или ИНН", "Внимание!", JOptionPane.ERROR_MESSAGE);
			}
		}

		private AddSqlValue getSql() {
			// This returns null when the table has no rows or none is selected, so callers get no
			// filter then.
			int viewRow = table.getSelectedRow();
			if (tableModel.getRowCount() != 0 && viewRow >= 0) {
				// The selected view row is mapped to its model index so the lookup in result still
				// matches after sorting, and the key passes through toString to become the Integer
				// used in the condition.
				Object val = result.get(tableSorter.modelIndex(viewRow)).pkValue;
				WherePartExpression wpe = new WherePartExpression(WherePartTypes.EQUAL);
				AddSqlValue asv;
				asv = new AddSqlValue();
				// The filter compares the primary key attribute, found through its alias IDTab, to
				// the key of the selected contract.
				wpe.add(new WherePartCondition(fdv.getFactDscrAttrIdByAlias(IDTab), WherePartTypes.EQUAL, Integer.valueOf(val.toString())));
				asv.setWherePart(wpe);
				return asv;
			}
			return null;
		}
	}

	/**
	 * One contract found by a search: its identity as key name and value, the text shown in the
	 * table, the rounded principal and penalty balances, and the operations read for it.
	 */
	private class DogData {
		private int pkValue;
		private String pkName;
		private transient int leaseStateId;
		private transient int leaseTypeId;
		private transient LocalDate date;
		private String docNumber;
		private String docDate;
		private String startEnd;
		private String leaseState;
		private String leaseType;
		private String userName;
		private String userTaxNumb;
		private double amount;
		private String uin;
		private String additionalInfo;
		private double moneySaldo;
		private double feeSaldo;

		private List<DogFinOper> finOpers = new ArrayList<>();
	}

	/**
	 * One operation row of a contract, with its period label, payment identifier, rounded amount,
	 * date and operation id.
	 */
	private class DogFinOper {
		private transient LocalDate date;
		private String period;
		private String uin;
		private double amount;
		private int operId;
	}
}
