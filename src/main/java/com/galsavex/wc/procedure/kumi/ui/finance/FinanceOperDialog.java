/*
 * Builds the financial-operations card for one record and picks a FinanceOperController subclass
 * from the alias of the fact descriptor's primary-key attribute. The controller supplies the
 * table, toolbar, info panel and south panel, and the dialog only lays them out. The framework
 * must call initDialogContext, initData and initAdditionData before initLayout, because building
 * the controller reads both ctx and dataSet. The controller is created once and cached, and
 * dogType is set at the same time. dogType then drives the window title and the key under which
 * FinanceOperTable stores its column layout. close saves that layout before it releases the
 * controller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.dda.DataSet;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.dialog.ExceptionDialog;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.format.DateTimeUtil;

import java.awt.BorderLayout;
import java.awt.Rectangle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class FinanceOperDialog extends ComponentUIDialog
{
	/**
	 * Codes for the kind of record the card shows, kept in dogType; getDialogTitle and
	 * getCurrentDialog switch on them.
	 */
	private static final int DOG_TERR_SELL = 0;
	private static final int DOG_TERR_RENTA = 1;
	private static final int DOG_REMEDY_RENTA = 2;
	private static final int DOG_UNENRICH = 3;
	private static final int DOG_LEASEBUY = 4;
	private static final int DOG_DIZO_NSO = 5;
	private static final int DOG_RENTA_TERR_USER = 6;
	private static final int UNKNOWN_PAYER_DOG = 7;
	private static final int UNKNOWN_PAYER_REMEDY_DOG=8;

	private DialogManipulatorExt dm;
	private ClientDialogContext ctx;
	private DataSet dataSet;
	private FinanceOperController controller;
	/**
	 * Changes only when getFinOperController creates a controller, so it keeps this default if no
	 * alias matched.
	 */
	private int dogType = DOG_TERR_SELL;
	private ExceptionDialog errorDialog;
	
	@Override
	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager)
		throws Exception
	{
		this.dm = dm;
		this.dm.setTitle("Карточка финансовых операций");
	}
	
	@Override
	public boolean initData(ClientDialogContext ctx) throws Exception
	{
		// getFinOperController reads ctx later, so this must run before initLayout.
		this.ctx = ctx;
		return true;
	}

	@Override
	public void initAdditionData(Object additionParam) throws Exception
	{
		// The controllers receive this DataSet, and the payer checks read fields from it; it must
		// be set before initLayout.
		this.dataSet = (DataSet)additionParam;
	}

	@Override
	public void initLayout() throws Exception
	{
		setSize(640, 480);
		setLayout(new BorderLayout());
		// The first call creates the controller; null means the alias was missing or unrecognised,
		// or construction failed, and the layout is abandoned.
		FinanceOperController fc = getFinOperController();
		if (fc == null)
			throw new IllegalStateException("Не удалось инициализировать карточку фин. операций");
		
		// The back-reference lets FinanceOperTable reach getCurrentDialog when it builds the key
		// for its column-layout property.
		fc.setFinOperDialog(this);
		
		add(fc.createSouthPanel(), BorderLayout.SOUTH);
		
		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(fc.getToolbar(), BorderLayout.NORTH);
		centerPanel.add(new JScrollPane(fc.getFinOperTable()), BorderLayout.CENTER);
		
		FinObjectInfoPanel infoPanel = fc.getInfoPanel();
		infoPanel.initData();
		
		add(infoPanel, BorderLayout.NORTH);
		add(centerPanel, BorderLayout.CENTER);
		
		// Set only now, because the title depends on dogType and on the controller's object info,
		// and both exist only after getFinOperController.
		dm.setTitle(getDialogTitle());
		
		if (fc.hasProjectAmounts() && fc.hasMoneyAmounts())
		{
			JOptionPane.showMessageDialog(this, "Имеются проектные начисления", "Внимание!", JOptionPane.INFORMATION_MESSAGE);
		}
		
		// The default is "false"; only a case-insensitive "true" turns on the automatic fee
		// recalculation.
		String autoSaldo = ctx.getSessionInstance().getUserProperty("finance_dialog_auto_saldo", "false");
		if (autoSaldo != null && "true".equalsIgnoreCase(autoSaldo))
		{
			// Actions are matched by display name, so recalcFee runs at most once, and only if the
			// controller offers an action with that exact name.
			for (AbstractAction action : fc.getMainActions())
			{
				if (action.getValue(Action.NAME).equals("Пересчитать пеню"))
				{
					fc.recalcFee();
					break;
				}
			}
		}
	}

	@Override
	public void afterStart() throws Exception
	{
		// Deferred to the event queue so the table has its rows and sizes; the last row is
		// selected and scrolled into view when its index is above 0, that is with two or more
		// rows.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				int row = controller.getFinOperTable().getRowCount() - 1;
				if (row > 0)
				{
					controller.getFinOperTable().setRowSelectionInterval(row, row);
					Rectangle rect = controller.getFinOperTable().getCellRect(row, 0, true);
					controller.getFinOperTable().scrollRectToVisible(rect);
				}
			}
		});
	}

	@Override
	public boolean close(boolean ok) throws Exception
	{
		// The layout is saved first, while the controller and dogType still give the right
		// property key; after controller is nulled, another getFinOperController call would build
		// a new one.
		getFinOperController().getFinOperTable().saveColumnsPosition();
		getFinOperController().clearResources();
		controller = null;
		return super.close(ok);
	}

	private String getDialogTitle()
	{
		// Number and formatted date are appended to the contract wording: DOG_TERR_RENTA with
		// number "12" gives "...договору аренды ЗУ № 12 от " plus the date. Kinds with no case of
		// their own return "".
		String docNumber = controller.getFinObjectInfo().getDocNumber();
		String docDate = DateTimeUtil.formatDateRussian(controller.getFinObjectInfo().getDocDate());
		String mainPart = "Карточка финансовых операций по ";
		switch (dogType)
		{
			case DOG_TERR_SELL:
				return mainPart + "договору купли-продажи ЗУ № " + docNumber + " от " + docDate;
			case DOG_TERR_RENTA:
				return mainPart + "договору аренды ЗУ № " + docNumber + " от " + docDate;
			case DOG_REMEDY_RENTA:
				return mainPart + "договору аренды имущества № " + docNumber + " от " + docDate;
			case DOG_LEASEBUY:
				return mainPart + "договору купли-продажи № " + docNumber + " от " + docDate;
			case DOG_UNENRICH:
				return mainPart + "объекту учета неосновательного обогошения";
			case DOG_DIZO_NSO:
				return mainPart + "договору аренды № " + docNumber + " от " + docDate;
			case UNKNOWN_PAYER_DOG:
				return "Платежи до выяснения (уточнения)";
			case UNKNOWN_PAYER_REMEDY_DOG:
				return "Платежи до выяснения (уточнения)";
			default:
				return "";
		}
	}

	public FinanceOperController getFinOperController()
	{
		// Built lazily; if the key attribute is null or its alias is unknown, controller stays
		// null and dogType is unchanged. A ProcedureException is shown in the error dialog, and
		// null is returned.
		if (controller == null)
		{
			try
			{
				FactDscrValue fdv = ctx.getFactDscr();
				FactDscrAttrValue pkFactDscrAttr = fdv.getPkFactDscrAttr();
				if (pkFactDscrAttr != null)
				{
					String pkFdaAlias = pkFactDscrAttr.getAlias();
					switch (pkFdaAlias)
					{
						case "TerrSell_ID":
							controller = new TerrSellFinOperController(ctx, dataSet);
							dogType = DOG_TERR_SELL;
							break;
						case "RentaTerr_ID":
							// The same alias leads to different controllers depending on
							// LeaseType_ID in the data set.
							if (isNotUnknownPayer()) { // payer is known
								controller = new TerrRentaFinOperController(ctx, dataSet);
								dogType = DOG_TERR_RENTA;
							} else {
								controller = new UnknownPayerFinanceOperController(ctx, dataSet);
								dogType = UNKNOWN_PAYER_DOG;
							}
							break;
						case "RentaRemedy_ID":
							// The same alias leads to different controllers depending on
							// ObjectClass_ID in the data set.
							if (isNotUnknownPayerRemedy()) { // payer is known
								controller = new RemedyRentaFinOperController(ctx, dataSet);
								dogType = DOG_REMEDY_RENTA;
							} else {
								controller = new UnknownPayerRemedyFinanceOperController(ctx, dataSet);
								dogType = UNKNOWN_PAYER_REMEDY_DOG;
							}
							break;
							
						case "Unenrich_ID":
							controller = new UnenrichFinOperController(ctx, dataSet);
							dogType = DOG_UNENRICH;
							break;
						case "LeaseBuy_ID":
							// The helper assigns controller itself and may leave it null if
							// construction throws.
							setLeaseBuyFinanceOperController();
							dogType = DOG_LEASEBUY;
							break;
						case "DaDoc_ID":
							controller = new DizoNsoFinanceOperController(ctx, dataSet);
							dogType = DOG_DIZO_NSO;
							break;
						case "RentaTerrUser_ID":
							controller = new RentaTerrUserFinanceOperController(ctx, dataSet);
							dogType = DOG_RENTA_TERR_USER;
							break;

						default:
							break;
					}
				}
			}
			catch (ProcedureException e)
			{
				getErrorDialog().showError(e, "Не удалось инициализировать карточку фин. операций");
			}
		}
		return controller;
	}

	/**
	 * Created on first use with this component's window as parent, then reused.
	 */
	public ExceptionDialog getErrorDialog()
	{
		if (errorDialog == null)
			errorDialog = new ExceptionDialog(SwingUtilities.getWindowAncestor(this));
		return errorDialog;
	}

	/**
	 * Chooses one of three lease-buy controllers: inner type 48 with SaleContractType_ID 4 gives
	 * the Flat one, inner type 48 otherwise the Fine one, any other type the base one. Exceptions
	 * are only printed, so controller can stay null.
	 */
	private void setLeaseBuyFinanceOperController()
	{
		try
		{
			// A null SaleContractType_ID is not type 4.
			if (ctx.getFactDscr().getInnerTypeValue() == 48)
			{
				// equals compares by type as well, so a non-Integer value such as a Long 4 also
				// takes the Fine branch.
				if (Integer.valueOf(4).equals(dataSet.getField("SaleContractType_ID")))
					controller = new LeaseBuyFlatFinanceOperController(ctx, dataSet);
				else
					controller = new LeaseBuyFineFinanceOperController(ctx, dataSet);
			}
			else
				controller = new LeaseBuyFinanceOperController(ctx, dataSet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true unless LeaseType_ID exists and equals 22; a missing field, a null value or a
	 * failed read or cast all count as a known payer.
	 */
	private boolean isNotUnknownPayer()
	{
		Integer leaseType = null;
		try
		{
			if (dataSet.hasField("LeaseType_ID"))
				leaseType = (Integer)dataSet.getField("LeaseType_ID");
		}
		catch (Exception e) { }
		
		// The null test comes first because leaseType != 22 unboxes the Integer.
		return leaseType == null || leaseType != 22;
	}
	
	
	/**
	 * The same rule as isNotUnknownPayer, applied to ObjectClass_ID with the value 89.
	 */
	private boolean isNotUnknownPayerRemedy()
	{
		Integer objectClass = null;
		try
		{
			if (dataSet.hasField("ObjectClass_ID"))
				objectClass = (Integer)dataSet.getField("ObjectClass_ID");
		}
		catch (Exception e) { }
		
		return objectClass == null || objectClass != 89;
	}
	
	/**
	 * This suffix makes the saved column layout separate for each kind of record, for example
	 * "fin_oper_table_columns_lease_buy".
	 */
	protected String getCurrentDialog()
	{
		switch (dogType)
		{
			case DOG_TERR_SELL:
				return "terr_sell";
			case DOG_TERR_RENTA:
				return "renta_terr";
			case DOG_REMEDY_RENTA:
				return "renta_remedy";
			case DOG_LEASEBUY:
				return "lease_buy";
			case DOG_UNENRICH:
				return "unenrich";
			case DOG_DIZO_NSO:
				return "da_doc";
			case DOG_RENTA_TERR_USER:
				return "renta_terr_user";
			case UNKNOWN_PAYER_DOG :
				return "unknown_payer";
			case UNKNOWN_PAYER_REMEDY_DOG: 
				return "unknown_payer_remedy";
			default:
				return "";
		}
	}

}
