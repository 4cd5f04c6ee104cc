/*
 * Drives a Swing finance view for one lease contract. It loads the contract header through the
 * "Финансы. Общие сведения о договоре" procedure into a DizoNsoFinObjectInfo and shows it in the
 * info panel. It lists finance operations in a ten-column table and fills eight total labels from
 * a sums array. The recipient code and oldCalc flag feed both the table query and the printed
 * reconciliation report. Changing the recipient, the flag or the end date triggers refresh(). The
 * total labels from createSouthPanel and the toolbar from createToolBar must exist before the
 * table loads or the header info is first built.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.dda.InMemoryDataSet;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.valueobject.SqlLogicalType;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.procedure.context.common.DataContextSemantic;
import com.galsavex.wc.semantic.actions.AbstractReportAction;
import com.galsavex.wc.swing.TwoColumnConstraint;
import com.galsavex.wc.swing.TwoColumnLayout;
import com.galsavex.wc.util.DataSetUtil;
import com.galsavex.wc.util.finance.DizoNsoFinanceOper;
import com.galsavex.wc.util.finance.FinanceOper;
import com.galsavex.wc.util.finance.FinanceUtil;
import com.galsavex.wc.util.finance.RefinRate;
import com.galsavex.wc.util.format.DateTimeUtil;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.LocalDate;

public class DizoNsoFinanceOperController extends FinanceOperController {
	/**
	 * Passed unchanged to FinanceUtil.getDizoNsoFinOpers and to the report as "oldCalc"; starts
	 * true until setOldCalc changes it.
	 */
	private boolean oldCalc = true;
	/**
	 * Recipient code 1, 2 or 3, as set by the radio buttons; the default 1 matches the federal
	 * button, which is preselected.
	 */
	private int reciever = 1;


	/**
	 * Assigned only in createToolBar; getFinObjectInfo writes the end date into it, so the toolbar
	 * must be created first.
	 */
	private DizoNsoFinanceOperToolbar toolbar;

	/**
	 * The eight total value labels are created in createSouthPanel and overwritten on every
	 * getFinOpersForTable call, money totals from sums indices 0 to 3.
	 */
	private JLabel moneyAmountLabel;
	private JLabel moneyPaidLabel;
	private JLabel moneySaldoLabel;
	private JLabel moneyAfterLabel;
	/**
	 * Fee totals take sums indices 4 to 7.
	 */
	private JLabel feeAmountLabel;
	private JLabel feePaidLabel;
	private JLabel feeSaldoLabel;
	private JLabel feeAfterLabel;

	/**
	 * Built once, on the first getPrintAction call, and reused afterwards.
	 */
	private AbstractAction printAction;

	DizoNsoFinanceOperController(ClientDialogContext ctx, DataSet dataSet) {
		super(ctx, dataSet);
	}

	/**
	 * Builds the info only on the first call. It runs the contract procedure with the record's
	 * primary key, and each returned row overwrites the fields, so the last row wins and null
	 * columns leave earlier values. It then sets the number and date from the record itself, moves
	 * the toolbar end date to today and forces a refresh.
	 */
	@Override
	public FinObjectInfo getFinObjectInfo() {
		if (finObjectInfo == null) {
			finObjectInfo = new DizoNsoFinObjectInfo();

			DataAccessInterface dai = null;
			try {
				dai = ctx.getDataAccess();
				dai.setQuery("Финансы. Общие сведения о договоре", SqlLogicalType.Procedure);
				Object terrSellPk = dataSet.getField(pkFactDscrAttr.getAlias());

				dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{terrSellPk}));
				dai.execute();
				InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
				if (ds.getRowCount() > 0) {
					while (ds.next()) {
						Object val;

						val = ds.getField("UserName");
						if (val != null) {
							finObjectInfo.setBuyer(String.valueOf(val));
						}

						val = ds.getField("UserBoss");
						if (val != null) ((DizoNsoFinObjectInfo) finObjectInfo).setUserBoss(String.valueOf(val));

						val = ds.getField("UserPhone");
						if (val != null) ((DizoNsoFinObjectInfo) finObjectInfo).setUserPhone(String.valueOf(val));

						// The period is "start по end". A missing date leaves just its side blank,
						// so a row with no dates yields " по ".
						StringBuilder sb = new StringBuilder();
						val = ds.getField("DateStart");
						if (val != null) sb.append(DateTimeUtil.formatDateRussian((LocalDate) val));
						sb.append(" по ");
						val = ds.getField("DateEnd");
						if (val != null) sb.append(DateTimeUtil.formatDateRussian((LocalDate) val));
						finObjectInfo.setDocPeriod(sb.toString());

						val = ds.getField("DocNumber");
						if (val != null) finObjectInfo.setDocNumber((String) val);

						val = ds.getField("DocDate");
						if (val != null) finObjectInfo.setDocDate((LocalDate) val);
					}
				}

			} catch (Exception e) {
				// On a query failure the error is shown and building continues, so the info may
				// hold only the record-based fields below.
				showError(e, "Не удалось получить информацию о договоре");
			} finally {
				if (dai != null) ctx.closeDataAccess(dai);
			}

			try {
				// Overrides any DocNumber from the query. A null DogNum becomes the text "null"
				// through String.valueOf.
				finObjectInfo.setDocNumber(String.valueOf(dataSet.getField("DogNum")));
				LocalDate dogStartDate = (LocalDate) dataSet.getField("RegDate");
				// RegDate serves as both the table's start date and the contract date shown in the
				// header.
				setFromDate(dogStartDate);
				finObjectInfo.setDocDate(dogStartDate);

				toolbar.setToDate(LocalDate.now());

				// Setting the flag before refresh() makes the table reload with the new dates.
				needRefresh = true;
				refresh();
			} catch (DDAException e) {
				// Only DDAException is caught here; the stack trace is printed and the info is
				// still returned.
				e.printStackTrace();
			}
		}
		return finObjectInfo;
	}


	@Override
	public FinObjectInfoPanel getInfoPanel() {
		if (infoPanel == null) {
			infoPanel = new DizoNsoFinObjectInfoPanel();
		}
		return infoPanel;
	}

	/**
	 * Lays out two side-by-side columns of four label/value rows, rent on the left and fees on the
	 * right. Values show "0.0" until the first table load.
	 */
	@Override
	protected JPanel createSouthPanel() {
		final JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createTitledBorder("Итого"));

		final JPanel innerPanel = new JPanel(new GridLayout(1, 2));

		final JPanel moneyPanel = new JPanel(new TwoColumnLayout());
		moneyPanel.add(new JLabel("Начислено арендной платы:"), TwoColumnConstraint.LEFT);
		moneyAmountLabel = new JLabel("0.0");
		moneyAmountLabel.setFont(moneyAmountLabel.getFont().deriveFont(Font.BOLD));
		moneyPanel.add(moneyAmountLabel, TwoColumnConstraint.RIGHT);
		moneyPanel.add(new JLabel("Оплачено арендной платы:"), TwoColumnConstraint.LEFT);
		moneyPaidLabel = new JLabel("0.0");
		moneyPaidLabel.setFont(moneyPaidLabel.getFont().deriveFont(Font.BOLD));
		moneyPanel.add(moneyPaidLabel, TwoColumnConstraint.RIGHT);
		moneyPanel.add(new JLabel("Задолж.(-)/Переплата(+) арендной платы:"), TwoColumnConstraint.LEFT);
		moneySaldoLabel = new JLabel("0.0");
		moneySaldoLabel.setFont(moneySaldoLabel.getFont().deriveFont(Font.BOLD));
		moneyPanel.add(moneySaldoLabel, TwoColumnConstraint.RIGHT);
		moneyPanel.add(new JLabel("Неучтенные платежи:"), TwoColumnConstraint.LEFT);
		moneyAfterLabel = new JLabel("0.0");
		moneyAfterLabel.setFont(moneyAfterLabel.getFont().deriveFont(Font.BOLD));
		moneyPanel.add(moneyAfterLabel, TwoColumnConstraint.RIGHT);

		final JPanel feePanel = new JPanel(new TwoColumnLayout());
		feePanel.add(new JLabel("Начислено пени:"), TwoColumnConstraint.LEFT);
		feeAmountLabel = new JLabel("0.0");
		feeAmountLabel.setFont(feeAmountLabel.getFont().deriveFont(Font.BOLD));
		feePanel.add(feeAmountLabel, TwoColumnConstraint.RIGHT);
		feePanel.add(new JLabel("Оплачено пени:"), TwoColumnConstraint.LEFT);
		feePaidLabel = new JLabel("0.0");
		feePaidLabel.setFont(feePaidLabel.getFont().deriveFont(Font.BOLD));
		feePanel.add(feePaidLabel, TwoColumnConstraint.RIGHT);
		feePanel.add(new JLabel("Задолж.(-)/Переплата(+) пени:"), TwoColumnConstraint.LEFT);
		feeSaldoLabel = new JLabel("0.0");
		feeSaldoLabel.setFont(feeSaldoLabel.getFont().deriveFont(Font.BOLD));
		feePanel.add(feeSaldoLabel, TwoColumnConstraint.RIGHT);
		feePanel.add(new JLabel("Оплачено пени после:"), TwoColumnConstraint.LEFT);
		feeAfterLabel = new JLabel("0.0");
		feeAfterLabel.setFont(feeAfterLabel.getFont().deriveFont(Font.BOLD));
		feePanel.add(feeAfterLabel, TwoColumnConstraint.RIGHT);

		innerPanel.add(moneyPanel);
		innerPanel.add(feePanel);

		southPanel.add(innerPanel);

		return southPanel;
	}

	/**
	 * Adds the tenant's manager name and phone to the shared contract info. The package-private
	 * accessors are used only by this controller and its panel.
	 */
	public static class DizoNsoFinObjectInfo extends FinObjectInfo {
		private String userBoss;
		private String userPhone;


		void setUserBoss(String userBoss) {
			this.userBoss = userBoss;
		}

		String getUserBoss() {
			return userBoss;
		}

		void setUserPhone(String userPhone) {
			this.userPhone = userPhone;
		}

		String getUserPhone() {
			return userPhone;
		}

		@Override
		public String getDocPeriodTitle() {
			return "Дата договора:";
		}

		/**
		 * Returns the "start по end" text built in getFinObjectInfo as is.
		 */
		@Override
		public String getDocPeriodText() {
			return getDocPeriod();
		}
	}

	private class DizoNsoFinObjectInfoPanel extends FinObjectInfoPanel {
		DizoNsoFinObjectInfoPanel() {
			super(DizoNsoFinanceOperController.this);
		}

		@Override
		public void initData() {
		}

		@Override
		protected void initInfoFields(JPanel objectInfoPanel, FinObjectInfo finObjectInfo) {
			objectInfoPanel.add(new JLabel("Договор № "), TwoColumnConstraint.LEFT);
			String dog = finObjectInfo.getDocNumber() + " от " +
					DateTimeUtil.formatDateRussian(finObjectInfo.getDocDate());
			objectInfoPanel.add(decorateCommonField(new JTextField(dog)), TwoColumnConstraint.RIGHT);
			objectInfoPanel.add(new JLabel("Действ. с "), TwoColumnConstraint.LEFT);
			objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getDocPeriod())), TwoColumnConstraint.RIGHT);
			objectInfoPanel.add(new JLabel("Арендатор:"), TwoColumnConstraint.LEFT);
			objectInfoPanel.add(decorateCommonField(new JTextField(finObjectInfo.getBuyer())), TwoColumnConstraint.RIGHT);
			objectInfoPanel.add(new JLabel("ФИО:"), TwoColumnConstraint.LEFT);
			objectInfoPanel.add(decorateCommonField(new JTextField(((DizoNsoFinObjectInfo) finObjectInfo).getUserBoss())), TwoColumnConstraint.RIGHT);
			objectInfoPanel.add(new JLabel("Тел.:"), TwoColumnConstraint.LEFT);
			objectInfoPanel.add(decorateCommonField(new JTextField(((DizoNsoFinObjectInfo) finObjectInfo).getUserPhone())), TwoColumnConstraint.RIGHT);
		}

		@Override
		protected JPanel getMoneyInfoPanel(FinObjectInfo finObjectInfo) {
			final JPanel panel = new JPanel(new BorderLayout());

			final JPanel inner = new JPanel(new GridLayout(3, 1));

			panel.add(inner, BorderLayout.NORTH);

			final JRadioButton fedRadio = new JRadioButton("Федеральное казначейство");
			final JRadioButton oblRadio = new JRadioButton("Областной бюджет");
			final JRadioButton comRadio = new JRadioButton("Комитет по упр. имуществом");

			fedRadio.setSelected(true);

			// получатель: 1 - федеральный, 2 - областной, 3 - комитет
			ActionListener listener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The ButtonGroup keeps exactly one button selected after a click, so the
					// fallback 3 means the committee button.
					setReciever(fedRadio.isSelected() ? 1 :
							(oblRadio.isSelected() ? 2 : 3));
				}
			};

			fedRadio.addActionListener(listener);
			oblRadio.addActionListener(listener);
			comRadio.addActionListener(listener);

			ButtonGroup group = new ButtonGroup();
			group.add(fedRadio);
			group.add(oblRadio);
			group.add(comRadio);

			inner.add(fedRadio);
			inner.add(oblRadio);
			inner.add(comRadio);

			return panel;
		}
	}

	/**
	 * Keeps a reference to the toolbar for later date updates and seeds it with the controller's
	 * current end date.
	 */
	@Override
	public FinanceOperToolbar createToolBar() {
		toolbar = new DizoNsoFinanceOperToolbar(this);
		toolbar.setToDate(getToDate());
		return toolbar;
	}

	/**
	 * Stores the flag and forces a reload so the table and totals reflect the chosen calculation.
	 */
	void setOldCalc(boolean oldCalc) {
		this.oldCalc = oldCalc;

		needRefresh = true;
		refresh();
	}

	/**
	 * Called from the radio listener. It sets needRefresh before refresh() so the new recipient
	 * actually reloads the data.
	 */
	private void setReciever(int reciever) {
		this.reciever = reciever;

		needRefresh = true;
		refresh();
	}

	/**
	 * Устанавливает дату до которой нужно учитывать операции по договору
	 *
	 * @param toDate дата до которой учитывать операции
	 */
	@Override
	public void setToDate(LocalDate toDate) {
		// Unlike setReciever, this does not set needRefresh, so whether the reload happens depends
		// on the base class.
		super.setToDate(toDate);
		refresh();
	}

	/**
	 * Calls the base setter directly so initialising the end date to today does not trigger this
	 * class's refresh().
	 */
	@Override
	protected void initDates() {
		super.initDates();
		super.setToDate(LocalDate.now());
	}

	/**
	 * Возвращает основные действия; для этого договора их нет
	 *
	 * @return пустой список действий
	 */
	@Override
	public List<AbstractAction> getMainActions() {
		// A new empty list is returned on each call.
		return new ArrayList<>();
	}

	@Override
	public boolean canRetNotes() {
		return false;
	}

	@Override
	public boolean hasProjectAmounts() {
		return false;
	}

	/**
	 * Returns a new empty list on each call.
	 */
	@Override
	protected List<FinanceOper> getFinOpersImpl() throws Exception {
		return new ArrayList<>();
	}

	@Override
	protected List<FinanceOper> getFinOpersForTable(Object pk, LocalDate fromDate, LocalDate toDate, boolean removeItogi,
													boolean showProject, boolean groupRecalc) throws Exception {
		List<FinanceOper> dizoNsoFinOpers = FinanceUtil.getDizoNsoFinOpers(getFinCtx(), getPkValue(), toDate, reciever, oldCalc);
		double[] dizoNsoSumm = FinanceUtil.getDizoNsoSumm(getFinCtx(), dizoNsoFinOpers, pk, toDate, reciever);

		moneyAmountLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[0]));
		moneyPaidLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[1]));
		moneySaldoLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[2]));
		moneyAfterLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[3]));
		feeAmountLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[4]));
		feePaidLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[5]));
		feeSaldoLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[6]));
		feeAfterLabel.setText(FinanceUtil.formatMoney2(dizoNsoSumm[7]));

		return dizoNsoFinOpers;
	}

	/**
	 * No refinancing rate is supplied for this contract type.
	 */
	@Override
	public RefinRate getLastRefinRate() {
		return null;
	}

	/**
	 * Возвращает действия для печати отчетов
	 *
	 * @return действия
	 */
	@Override
	public List<AbstractAction> getReportActions() {
		final List<AbstractAction> actions = new ArrayList<>();
		actions.add(getPrintAction());
		return actions;
	}

	/**
	 * Creates the print action lazily and registers it once through FinanceOperActions.setupAction
	 * with its icon, name and tooltip text.
	 */
	public AbstractAction getPrintAction() {
		if (printAction == null) {
			printAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// The report runs in the same model, bank, fact description and filter
						// context as this dialog.
						final DataContext dataContext = new DataContextSemantic(
								ctx.getModelId(),
								ctx.getBankId(),
								ctx.getFactDscrId(),
								ctx.getPkFactDscrAttrId(),
								ctx.getFactDscrAttrIds(),
								ctx.getFilter());

						final ProcedureSourceInterface psi = ctx.getSessionInstance().getProcedureSourceRemote();

						Map<String, Object> variables = new HashMap<>();

						DataAccessInterface dai = null;
						Object daDocPk = null;
						Object docNumber = null;
						Object docDate = null;
						Object dateStart = null;
						Object dateEnd = null;
						Object userName = null;
						Object userBoss = null;
						Object userPhon = null;
						// Repeats the contract query at print time rather than reusing
						// finObjectInfo. The last row wins, and values stay null when no rows
						// return.
						try {
							dai = ctx.getDataAccess();
							dai.setQuery("Финансы. Общие сведения о договоре", SqlLogicalType.Procedure);
							daDocPk = dataSet.getField(pkFactDscrAttr.getAlias());

							dai.setQueryParams(DataSetUtil.createSqlParams(new Object[]{daDocPk}));
							dai.execute();
							InMemoryDataSet ds = (InMemoryDataSet) dai.next(-1);
							if (ds.getRowCount() > 0) {
								while (ds.next()) {

									docNumber = ds.getField("DocNumber");

									docDate = ds.getField("DocDate");

									dateStart = ds.getField("DateStart");

									dateEnd = ds.getField("DateEnd");

									userName = ds.getField("UserName");

									userBoss = ds.getField("UserBoss");

									userPhon = ds.getField("UserPhone");

								}
							}

						} catch (Exception exc) {
							// A query failure is reported, but printing still proceeds with
							// whatever values were read, possibly all null.
							showError(exc, "Не удалось получить информацию о договоре");
						} finally {
							if (dai != null) ctx.closeDataAccess(dai);
						}

						// These keys are what the report receives. The contract date goes under
						// "fromDate", and the current recipient, flag and end date are passed as
						// well.
						variables.put("DaDoc_ID", daDocPk);
						variables.put("docNumber", docNumber);
						variables.put("fromDate", docDate);
						variables.put("arendator", userName);
						variables.put("chiefArendator", userBoss);
						variables.put("telephone", userPhon);
						variables.put("workFrom", dateStart);
						variables.put("workTo", dateEnd);
						variables.put("reciever", reciever);
						variables.put("oldCalc", oldCalc);
						variables.put("toDate", getToDate());

						// The first parameter is null, the second names the ODT template, and the
						// third carries the variable map.
						final Object[] params = new Object[]{
								null,
								"Акт сверки.odt",
								variables
						};

						// Initialises the generic ODT report procedure and then starts it through
						// AbstractReportAction.
						final ProcessId processId = psi.initializeProcedure("GcReportOdt", params, dataContext);
						AbstractReportAction.startProcedure(psi, processId, true, dataContext);

					} catch (Exception e1) {
						showError(e1, "Ошибка печати отчета");
					}
				}

			};
			FinanceOperActions.setupAction(this, printAction, getFinOperDialog(), null,
					"/pictures/document-word-text.png", "Акт сверки", "Акт сверки", false);
		}
		return printAction;
	}

	/**
	 * Supplies the table model with this contract type's ten columns.
	 */
	@Override
	@NotNull
	protected FinanceOperTableModel createFinanceOperTableModel(List<FinanceOper> tableData) {
		return new DizoNsoTableModel(tableData);
	}

	private static class DizoNsoTableModel extends FinanceOperTableModel {
		DizoNsoTableModel(@NotNull List<FinanceOper> data) {
			super(data);
		}

		@Override
		protected String[] initColumnNames() {
			return new String[]{
					"Период",
					"Дата начисления",
					"Начислено",
					"№ платежки",
					"Дата платежа",
					"Сумма оплаты",
					"Задолженность/переплата",
					"Пеня %",
					"Дней",
					"Сумма",
			};
		}

		@Override
		protected String getOperValue(FinanceOper oper, int column) {
			switch (column) {
				case 0:
					return oper.getPeriod();
				case 1:
					return oper.getPeriod().equals("") ? "" : DateTimeUtil.formatDateRussian(oper.getDate());
				case 2:
					return oper.getPeriod().equals("") ? "" : FinanceUtil.formatMoneyPrint2(oper.getMoneyAmount());
				case 3:
					return oper.getPaymentPayDocNumb();
				case 4:
					return DateTimeUtil.formatDateRussian(oper.getFactDate());
				case 5:
					return FinanceUtil.formatMoneyPrint2(oper.getMoney());
				case 6:
					return FinanceUtil.formatMoneyPrint2(oper.getMoneySaldo());
				case 7:
					return oper.getDebtDays() > 0 && oper.getFeeAmount() > 0 ?
							String.valueOf(((DizoNsoFinanceOper) oper).getFeePercent()) : "";
				case 8:
					return oper.getDebtDays() > 0 && oper.getFeeAmount() > 0 ?
							String.valueOf(oper.getDebtDays()) : "";
				case 9:
					return oper.getDebtDays() > 0 && oper.getFeeAmount() > 0 ?
							FinanceUtil.formatMoneyPrint2(oper.getFeeAmount()) : "";
			}
			// Any column index outside 0 to 9 renders as an empty cell.
			return "";
		}

	}
}
