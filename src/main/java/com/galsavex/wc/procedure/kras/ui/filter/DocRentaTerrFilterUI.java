/*
 * Builds a tabbed Swing filter dialog with eleven tabs, each holding a FilterComponentFactory of
 * text, date, number, list and check filters bound to metamodel fields, and turns the user's
 * choices into one KrasTableFilter. The host calls initDialogContext first to keep the
 * WindowContext, then initAdditionData, which injects the annotated metamodel members and builds
 * every tab. initData then attaches lazy lookup loaders. Each loader is stored as a client
 * property on its tab panel and runs at most once, the first time that tab is selected, using its
 * own data access taken from the dialog context. getAdditionData gathers every factory's
 * components and groups, in tab order, into a single group element.
 */
package com.galsavex.wc.procedure.kras.ui.filter;

import com.galsavex.wc.jdbc.standard.StandardSQLParser;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.elements.SQLElement;
import com.galsavex.wc.sqlmodel.elements.SQLParameter;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.component.listener.GeeInvoker;
import com.galsavex.wc.swing.filter.AbstractFilterListComponent;
import com.galsavex.wc.swing.filter.AbstractGroupFilter;
import com.galsavex.wc.swing.filter.FilterComponent;
import com.galsavex.wc.swing.filter.FilterComponentFactory;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.annotations.mm.Attr;
import com.galsavex.wc.util.annotations.mm.FactDscr;
import com.galsavex.wc.util.annotations.mm.Field;
import com.galsavex.wc.util.annotations.mm.MmInjector;
import com.galsavex.wc.util.annotations.mm.Table;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.threeten.bp.LocalDate;
import org.threeten.bp.Month;

/**
 * The generic argument of ComponentUIDialog fixes KrasTableFilter as the type accepted by
 * initAdditionData and returned by getAdditionData.
 */
public class DocRentaTerrFilterUI extends ComponentUIDialog<KrasTableFilter> {
	/**
	 * Client property key under which initAction stores a tab's pending loader; the change
	 * listener clears it before running the loader, which is what makes each loader one-shot.
	 */
	private static final String INIT_ACTION = "INIT_ACTION";
	/**
	 * Set by initDialogContext and read by initAdditionData for metamodel injection, so the dialog
	 * context must be initialised before the addition data.
	 */
	private WindowContext wctx;

	@Field(pktable = "RentaTerr_ID", field = "DocDepartDate")
	private TableFieldValue rentaTerrDocdepartdateField = null;
	
	@Field(pktable = "RentaTerr_ID", field = "DateDestroyInfo")
	private TableFieldValue rentaTerrDatedestroyinfoField = null;
	
	@Field(pktable = "RentaTerr_ID", field = "LeaseState_ID")
	private TableFieldValue rentaTerrLeasestateIdField = null;
	
	@Field(pktable = "RentaTerr_ID", field = "Order_ID")
	private TableFieldValue rentaTerrOrderIdField = null;
	

	@Attr(fdkey = "RentaTerr_ID", alias = "ADate")
	private FactDscrAttrValue rentaTerrFdADate = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_DateEndBuild")
	private FactDscrAttrValue rentaTerrFdOrderDateendbuild = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_DateCreateFact")
	private FactDscrAttrValue rentaTerrFdOrderDatecreatefact = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_ADate")
	private FactDscrAttrValue rentaTerrFdOrderAdate = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_DocRegDate")
	private FactDscrAttrValue rentaTerrFdOrderDocregdate = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_DateDestroyFact")
	private FactDscrAttrValue rentaTerrFdOrderDatedestroyfact = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "FRSDate")
	private FactDscrAttrValue rentaTerrFdFRSDate = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Purpose")
	private FactDscrAttrValue rentaTerrFdPurpose = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "Order_User_ID")
	private FactDscrAttrValue rentaTerrFdOrderUserId = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "BudgetCode_ID")
	private FactDscrAttrValue rentaTerrFdBudgetCodeId = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "LeaseState_ID")
	private FactDscrAttrValue rentaTerrFdLeaseStateId = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "LeaseType_ID")
	private FactDscrAttrValue rentaTerrFdLeaseTypeId = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "DocNumber")
	private FactDscrAttrValue rentaTerrFdDocNumber = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "FRSNumb")
	private FactDscrAttrValue rentaTerrFdFRSNumb = null;

	
	@Attr(fdkey = "RentaTerr_ID", alias = "IsEncLess")
	private FactDscrAttrValue rentaTerrFdIsEncLess = null;


	@Attr(fdkey = "RentaTerr_ID", alias = "Notes")
	private FactDscrAttrValue rentaTerrFdNotes = null;


	@Field(pktable = "FinanceOper_ID", field = "Notes")
	private TableFieldValue financeOperNotes = null;
	
	
	/**
	 * Carries the same annotation key as financeOperRentaterrIdField further down; tab 1 links
	 * through this member and tab 10 through the other.
	 */
	@Field(pktable = "FinanceOper_ID", field = "RentaTerr_ID")
	private TableFieldValue financeOperRentaTerrFk = null;
	
	/**
	 * Read only for its inner-type field, which tab 2's two subject-kind checks compare against.
	 */
	@Table("User_ID")
	private TableValue userTable = null;
	

	@Field(pktable = "User_ID", field = "ADate")
	private TableFieldValue userAdateField = null;
	

	@Field(pktable = "User_ID", field = "Address")
	private TableFieldValue userAddressField = null;
	

	@Field(pktable = "User_ID", field = "Boss")
	private TableFieldValue userBossField = null;
	

	@Field(pktable = "User_ID", field = "DocRegUDate")
	private TableFieldValue userDocregudateField = null;
	

	@Field(pktable = "User_ID", field = "Industrial")
	private TableFieldValue userIndustrialField = null;
	

	@Field(pktable = "User_ID", field = "Name")
	private TableFieldValue userNameField = null;
	

	@Field(pktable = "User_ID", field = "Name2")
	private TableFieldValue userName2Field = null;
	

	@Field(pktable = "User_ID", field = "OwnerCls_ID")
	private TableFieldValue userOwnerclsIdField = null;


	@Field(pktable = "User_ID", field = "TaxNumb")
	private TableFieldValue userTaxnumbField = null;


	@Field(pktable = "User_ID", field = "UserStatus_ID")
	private TableFieldValue userUserstatusIdField = null;

	/**
	 * userFd1 and userFd2 supply the inner-type values that tab 2's legal-entity and person checks
	 * compare userTable's inner-type field with.
	 */
	@FactDscr("User_ID!1")
	private FactDscrValue userFd1 = null;
	
	@FactDscr("User_ID!2")
	private FactDscrValue userFd2 = null;
	
	
	/**
	 * Despite the user prefix, this member and the next three are annotated with the TaxOrder_ID
	 * key and are used by tab 3; userRentaterrIdField shares its key with
	 * taxOrderRentaterrIdField, which tab 6 uses.
	 */
	@Field(pktable = "TaxOrder_ID", field = "PrivelegeCategory_ID")
	private TableFieldValue userPrivelegecategoryIdField = null;
	
	
	@Field(pktable = "TaxOrder_ID", field = "RentaTerr_ID")
	private TableFieldValue userRentaterrIdField = null;


	@Field(pktable = "TaxOrder_ID", field = "StageUse_ID")
	private TableFieldValue userStageuseIdField = null;

	
	@Field(pktable = "TaxOrder_ID", field = "CalcType_ID")
	private TableFieldValue userCalctypeIdField = null;



	@Field(pktable = "TaxOrder_ID", field = "KBase_ID")
	private TableFieldValue taxOrderKbaseIdField = null;

	
	@Field(pktable = "TaxOrder_ID", field = "KDown_ID")
	private TableFieldValue taxOrderKdownIdField = null;
	



	@Field(pktable = "TaxOrder_ID", field = "KTime_ID")
	private TableFieldValue taxOrderKtimeIdField = null;
	
	
	@Field(pktable = "TaxOrder_ID", field = "RentaTerr_ID")
	private TableFieldValue taxOrderRentaterrIdField = null;

	
	@Field(pktable = "TerrAdvice_ID", field = "AdviceDate")
	private TableFieldValue terrAdviceAdvicedateField = null;


	@Field(pktable = "TerrAdvice_ID", field = "AdviceNumb")
	private TableFieldValue terrAdviceAdvicenumbField = null;
	

	@Field(pktable = "TerrAdvice_ID", field = "AdviceTyp_ID")
	private TableFieldValue terrAdviceAdvicetypIdField = null;
	

	@Field(pktable = "TerrAdvice_ID", field = "RentaTerr_ID")
	private TableFieldValue terrAdviceRentaterrIdField = null;


	@Field(pktable = "Addendum_ID", field = "RentaTerr_ID")
	private TableFieldValue addendumRentaterrIdField = null;
	

	@Attr(fdkey = "Addendum_ID", alias = "RegDate")
	private FactDscrAttrValue addendumFdRegDate = null;
	

	@Attr(fdkey = "Addendum_ID", alias = "AddDate")
	private FactDscrAttrValue addendumFdAddDate = null;
	

	@Attr(fdkey = "Addendum_ID", alias = "AddendumType_ID")
	private FactDscrAttrValue addendumFdAddendumTypeId = null;
	

	@Attr(fdkey = "Addendum_ID", alias = "RegNumb")
	private FactDscrAttrValue addendumFdRegNumb = null;
	

	@Attr(fdkey = "Addendum_ID", alias = "AddNumb")
	private FactDscrAttrValue addendumFdAddNumb = null;
	
	/**
	 * Read only for its object id in tab 6, to find the field of the CanUse table that refers back
	 * to the Order table.
	 */
	@Table("Order_ID")
	private TableValue orderTable = null;

	@Field(pktable = "Order_ID", field = "DateDestroyFact")
	private TableFieldValue orderDatedestroyfactField = null;
	

	@Field(pktable = "Order_ID", field = "DateEndBuild")
	private TableFieldValue orderDateendbuildField = null;
	

	@Field(pktable = "Order_ID", field = "DocRegDate")
	private TableFieldValue orderDocregdateField = null;
	

	@Field(pktable = "Order_ID", field = "Notes")
	private TableFieldValue orderNotesField = null;
	

	@Field(pktable = "Order_ID", field = "PerStat_ID")
	private TableFieldValue orderPerstatIdField = null;
	

	@Field(pktable = "Order_ID", field = "Right_ID")
	private TableFieldValue orderRightIdField = null;
	

	@Field(pktable = "Order_ID", field = "StageUse_ID")
	private TableFieldValue orderStageuseIdField = null;
	

	@Field(pktable = "Order_ID", field = "Terr_ID")
	private TableFieldValue orderTerrIdField = null;
	
	@Field(pktable = "OrderCanUse_ID", field = "CanUse_ID")
	private TableFieldValue orderCanUsecanuseIdField = null;
	

	@Field(pktable = "Docum_ID", field = "DocOrgan_ID")
	private TableFieldValue documDocorganIdField = null;
	

	@Field(pktable = "Docum_ID", field = "VidPaper_Id")
	private TableFieldValue documVidpaperIdField = null;

	@Field(pktable = "StageUse_ID", field = "ClsName")
	private TableFieldValue stageUseLtNameField = null;
	

	@Field(pktable = "DocsOrder_ID", field = "Order_ID")
	private TableFieldValue docsOrderOrderIdField = null;
	

	@Field(pktable = "DocsOrder_ID", field = "DocUse_ID")
	private TableFieldValue docsOrderDocuseIdField = null;

	@Field(pktable = "Terr_ID", field = "Terr_ID")
	private TableFieldValue terrPkField = null;
	

	@Field(pktable = "Terr_ID", field = "Admin_ID")
	private TableFieldValue terrAdminIdField = null;
	

	@Field(pktable = "Terr_ID", field = "CadNumKP")
	private TableFieldValue terrCadnumkpField = null;
	

	@Field(pktable = "Terr_ID", field = "CondNum")
	private TableFieldValue terrCondnumField = null;
	

	@Field(pktable = "Terr_ID", field = "TerrStat_ID")
	private TableFieldValue terrTerrstatIdField = null;

	@Field(pktable = "FinanceOper_ID", field = "RentaTerr_ID")
	private TableFieldValue financeOperRentaterrIdField = null;
	

	@Field(pktable = "FinanceOper_ID", field = "DateOper")
	private TableFieldValue financeOperDateoperField = null;
	

	@Field(pktable = "FinanceOper_ID", field = "FinanceOperType_ID")
	private TableFieldValue financeOperFinanceopertypeIdField = null;
	

	@Field(pktable = "FinanceOper_ID", field = "Money")
	private TableFieldValue financeOperMoneyField = null;
	

	@Field(pktable = "FinanceOper_ID", field = "MoneySaldo")
	private TableFieldValue financeOperMoneySaldoField = null;

	@Field(pktable = "FinanceOper_ID", field = "FeeSaldo")
	private TableFieldValue financeOperFeeSaldoField = null;

	@Field(pktable = "Claims_ID", field = "RentaTerr_ID")
	private TableFieldValue claimsRentaTerrField = null;
	

	@Field(pktable = "ClaimsRes_ID", field = "Claims_ID")
	private TableFieldValue claimsClaimsField = null;
	

	@Field(pktable = "ClaimsExec_ID", field = "ClaimsRes_ID")
	private TableFieldValue claimsClaimsResField = null;
	

	@Field(pktable = "ClaimsRes_ID", field = "ResNumber")
	private TableFieldValue claimsResNumberField = null;
	

	@Field(pktable = "ClaimsExec_ID", field = "ExecNumber")
	private TableFieldValue claimsExecNumber1Field = null;

	@Field(pktable = "ClaimsExec_ID", field = "Number2")
	private TableFieldValue claimsExecNumber2Field = null;

	/**
	 * Holds one panel per factory, in initTab call order; its selection changes trigger the lazy
	 * loaders set up in initData.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * One factory per tab, assigned by the matching initTab method and read later by initData and
	 * getAdditionData; any that is still null at that point makes those methods fail.
	 */
	private FilterComponentFactory f01;
	private FilterComponentFactory f02;
	private FilterComponentFactory f03;
	private FilterComponentFactory f04;
	private FilterComponentFactory f05;
	private FilterComponentFactory f06;
	private FilterComponentFactory f07;
	private FilterComponentFactory f08;
	private FilterComponentFactory f09;
	private FilterComponentFactory f10;
	private FilterComponentFactory f11;

	/**
	 * Maps each factory to the panel installFactory created for it, so initAction can find the
	 * panel that should carry that tab's loader.
	 */
	private Map<FilterComponentFactory, JPanel> factory2tab = new HashMap<>();
	/**
	 * Created in initAdditionData and shared by tab 6's link queries and by its loader in
	 * initData.
	 */
	private StandardSQLParser parser;
	/**
	 * Only keeps the window context and sets the title; no components exist yet at this point.
	 */
	@Override
	public void initDialogContext(WindowContext wctx,
			DialogManipulatorExt dm, MessagesInterface messager)
			throws Exception {
		this.wctx = wctx;
		dm.setTitle("Фильтр");
	}

	@Override
	public void initAdditionData(KrasTableFilter additionParam)
			throws Exception {
		// Injection must come first because every initTab method dereferences injected members.
		MmInjector.injectClass(wctx.getMmm(), wctx.getModelId(), this);
		
		// Must exist before initTab06, which parses its link queries with it.
		parser = new StandardSQLParser();
		
		// The tabs are added in the order of the calls below, which fixes each tab's index.
		tabbedPane = new JTabbedPane();
		initTab01();
		initTab02();
		initTab03();
		initTab04();
		initTab05();
		initTab06();
		initTab07();
		initTab08();
		initTab09();
		initTab10();
		initTab11();
		
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * A single text filter wrapped in a child group through financeOperRentaTerrFk; unlike the
	 * child groups in tab 3, this call names no components. The tab gets no loader in initData.
	 */
	protected void initTab01() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		f.addText("t1Desc", "Примечание (фин. операции)", financeOperNotes);
		f.unionGroupChildFilter("t1financeOperRentaTerrFk", financeOperRentaTerrFk);
		f01 = installFactory(f, "Общие свойства");
	}

	protected void initTab02() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addDateInterval("t2DateStatus", "Дата Юр статуса", userDocregudateField);
		f.addInValues("t2UserStatus", "Юридический статус субъекта права", userUserstatusIdField);
		f.addInValues("t2OkfsType", "ОКФС Арендатора", userOwnerclsIdField);
		f.addText("t2BossName", "ФИО руководителя", userBossField);
		f.addText("t2TaxNumb", "ИНН", userTaxnumbField);
		f.addText("t2Name", "Наименование субъекта права", userNameField);
		f.addText("t2Name2", "Краткая характеристика", userName2Field);
		f.addText("t2Address", "Адрес арендатора", userAddressField);
		f.addSimpleCheck("t2Industrial", "ИП", userIndustrialField, true);
		// Both subject-kind checks test the same inner-type field, against different
		// fact-description values; the OR group that follows combines them, so ticking both
		// matches rows of either kind.
		f.addSimpleCheck("t2PersonType", "Физические лица", userTable.getInnerTypeTableField(), userFd2.getInnerTypeValue());
		f.addSimpleCheck("t2SubjectType", "Юридические лица", userTable.getInnerTypeTableField(), userFd1.getInnerTypeValue());
		f.unionGroupOrFilter("t2SubjectGroup", new String[] {
				"t2PersonType",
				"t2SubjectType"
		});
		f.addSimpleCheck("t2ADate", "Есть дата смерти", userAdateField, 14, null);

		// Unlike the child groups used elsewhere, this parent group takes the main record's
		// attribute that refers to the user table; tab 9 uses the same pattern for Order and Terr.
		f.unionGroupParentFilter("t2rentaTerrFdOrderUserId", rentaTerrFdOrderUserId);
		
		f02 = installFactory(f, "Арендатор");
	}

	/**
	 * Mixes direct fields of the main table, fact-description attributes and TaxOrder and
	 * TerrAdvice fields; the last two are filtered only through child groups, and each group must
	 * be declared after the components it names.
	 */
	protected void initTab03() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();

		f.addDateInterval("t3DocDepartDate", "Дата регистрации", rentaTerrDocdepartdateField);
		
		f.addDateInterval("t3OrderDateCreateFact", "Дата начала действия", rentaTerrFdOrderDatecreatefact);
		f.addDateInterval("t3OrderADate", "Дата окончания действия", rentaTerrFdOrderAdate);
		f.addDateInterval("t3OrderDocRegDate", "Дата заключения", rentaTerrFdOrderDocregdate);
		f.addDateInterval("t3DateDestroyInfo", "Дата инф. о расторжении", rentaTerrDatedestroyinfoField);
		f.addDateInterval("t3OrderDateDestroyFact", "Дата расторжения", rentaTerrFdOrderDatedestroyfact);

		f.addDateInterval("t3OrderDateEndBuild", "Дата завершения строительства", rentaTerrFdOrderDateendbuild);
		f.addInValues("t3TaxOrderPrivelegeCategory", "Категории льгот", userPrivelegecategoryIdField);
		f.addInValues("t3LeaseState_ID", "Статус договора", rentaTerrFdLeaseStateId);
		f.addInValues("t3LeaseType_ID", "Тип договора", rentaTerrFdLeaseTypeId);
		f.addComboBoxValues("t3StageUse_ID", "Этап эксплуатации", userStageuseIdField);
		// The privilege-category list and the stage combo share one child group linked by
		// TaxOrder's RentaTerr_ID, so both conditions apply through the same linked table.
		f.unionGroupChildFilter("t3TaxOrderPrivelegeCategoryGroup", userRentaterrIdField, new String[] {"t3TaxOrderPrivelegeCategory", "t3StageUse_ID" });
		f.addText("t3DocNumber", "Номер Договора", rentaTerrFdDocNumber);
		f.addText("t3Notes", "Комментарий", rentaTerrFdNotes);
		f.addText("t3Purpose", "Текст договора", rentaTerrFdPurpose);
		
		/*
		 * Нет периодов по кадастровым кварталам
		 */
		f.addSimpleCheck("t3CalcType_ID", "Нет периодов по кадастровым кварталам", userCalctypeIdField, 2);
		// The value-2 check is wrapped in a NOT group, so the condition that reaches the filter is
		// its negation, which matches the label.
		f.unionGroupNotFilter("t3CalcType_IDGrp", "t3CalcType_ID");
		
		f.addSimpleCheck("t3LeaseState_ID1", "Не показывать исключенные", rentaTerrLeasestateIdField, 14, 365);
		f.addSimpleCheck("t3DocDepartDate1", "Не зарегистрирован", rentaTerrDocdepartdateField, 13, null);
		f.addSimpleCheck("t3LeaseTypeN", "Тип договора не указан", rentaTerrFdLeaseTypeId, 13, null);
		
		// The date here is a fixed constant operand; compare t6DateEndBuild, which uses the
		// current date.
		f.addSimpleCheck("t3Order_ADate", "Право действует в 2103", rentaTerrFdADate, 11, LocalDate.of(2103, 1, 1));
		f.addSimpleCheck("t3AdviceTypId", "Уведомление о расторжении договора", terrAdviceAdvicetypIdField, 1);

		// Only the advice-type check goes into this child group; tab 8 filters the same table
		// through a group of its own.
		f.unionGroupChildFilter("t3TerrAdvice_AdviceTypIdGroup", terrAdviceRentaterrIdField, "t3AdviceTypId");

		f.addSimpleCheck("t3DocDepartDate2", "Зарегистрирован", rentaTerrDocdepartdateField, 14, null);	
		f.addSimpleCheck("t3LeaseType18", "Приложения №3", rentaTerrFdLeaseTypeId, 18);	
		
		// Uses the same attribute as t3DocNumber but goes through addInText, so the two filters
		// are offered separately.
		f.addInText("t3DocNumberIN", "Несколько номеров договоров", rentaTerrFdDocNumber);
		

		f03 = installFactory(f, "Договора аренды ЗУ");
	}

	protected void initTab04() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addDateInterval("t4RegDate", "Дата регистрации", addendumFdRegDate);
		f.addDateInterval("t4AddDate", "Дата дополнения", addendumFdAddDate);
		f.addInValues("t4AddendumType", "Вид дополнения", addendumFdAddendumTypeId);
		f.addText("t4RegNumb", "Номер регистрации", addendumFdRegNumb);
		f.addText("t4AddNumb", "Номер дополнения", addendumFdAddNumb);
		
		f.addSimpleCheck("t4RegNumb1", "Нет номера регистрации", addendumFdRegNumb, null);
		f.addSimpleCheck("t4RegNumb2", "Есть номер регистрации", addendumFdRegNumb, null);
		// The NOT group wraps the listed component by name, so it must be defined before
		// this line.
		f.unionGroupNotFilter("t4RegNumb2Grp", new String[]{"t4RegNumb2"});
		
		f.addSimpleCheck("t4RegDate1", "Нет даты регистрации", addendumFdRegDate, null);
		f.addSimpleCheck("t4RegDate2", "Есть дата регистрации", addendumFdRegDate, null);
		// The date check is wrapped the same way as the number check above; its name must
		// already exist.
		f.unionGroupNotFilter("t4RegDate2Grp", new String[]{"t4RegDate2"});
		
		// Declared last on the tab, after both NOT groups, with the addendum table's RentaTerr_ID
		// as the link field; like tab 1's group, it names no components.
		f.unionGroupChildFilter("t4", addendumRentaterrIdField);
		
		f04 = installFactory(f, "Дополнения");
	}

	/**
	 * The list filter and the "not specified" check work on the same attribute; the loader for the
	 * list shows two display fields.
	 */
	protected void initTab05() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		f.addInValues("t5BudgetCode", "КБК", rentaTerrFdBudgetCodeId);
		f.addSimpleCheck("t5BudgetCode1", "КБК не указан", rentaTerrFdBudgetCodeId, null);
		f05 = installFactory(f, "КБК");
	}

	/**
	 * The most complex tab: plain Order fields, child groups, two link filters driven by
	 * hand-written SQL, a parent group and a negated child group. Most of its lists are filled by
	 * the f06 loader in initData.
	 */
	protected void initTab06() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addDateInterval("t6BudgetCode", "Дата правоудостоверяющего документа", orderDocregdateField);
		
		f.addDateInterval("t6DateDestroyFact", "Дата прекращения действия фактически", orderDatedestroyfactField);
		f.addInValues("t6StageUse_ID", "Дата прекращения действия фактически", orderStageuseIdField);
		f.addInValues("t6CanUse", "Разрешенное использование", orderCanUsecanuseIdField);
		// The link field is found by looking up the CanUse table's field that refers to
		// orderTable, and the extra isBase = true condition narrows the linked rows; only t6CanUse
		// is placed inside the group.
		f.unionGroupChildFilter("t6CanUseGrp", orderCanUsecanuseIdField.getTable().getFkTableFieldByFkTableId(orderTable.getObjectId()), 
				GenerateNodes.genFieldEqualConst("isBase", true), new String[] {"t6CanUse"});
		
		f.addInValues("t6DocorganId", "Организация, выдавшая основной документ", documDocorganIdField);
		// The query joins organisations to documents and to rights rows whose IsBase is true. The
		// AND condition added next equates the rights alias DR111's Order_ID with Order_ID under
		// the #-marked name, which ties the organisation list to the documents linked to each row.
		SQLSelect query = (SQLSelect) parser.parseQuery(
				"SELECT DISTINCT K111.publish_id, K111.clsname" +
				" FROM Конторы K111, " +
				"Документы D111, " +
				"Док_права DR111, " +
				"K111 INNER JOIN D111 ON K111.Publish_Id = D111.DocOrgan_ID" +
				", D111 INNER JOIN DR111 ON D111.Docum_ID = DR111.Docum_ID" +
				" WHERE DR111.IsBase = true");
		query.addWhereAnd(GenerateNodes.genFieldEquals("DR111", "Order_ID", "#Договор_аренды_участков#", "Order_ID"));
		f.unionGroupLinkFilter("t6DocorganIdGrp", query, new String[] {"t6DocorganId"});
		
		f.addInValues("t6VidpaperId", "Тип правоустанавливающего документа", documVidpaperIdField);
		// The derived table DR222 keeps only rights rows with DocUse_ID 31 whose DocsOrder_ID is
		// the one chosen by the TOP 1 subquery. That subquery looks at all of the order's rights
		// rows, not only DocUse_ID 31 rows, and picks the row of the document with the latest
		// DocDate. Example: an order has an older document A with use 31 and a newer document B
		// with another use; B's DocsOrder_ID is picked, so A is dropped and the order yields no
		// row.
		query = (SQLSelect) parser.parseQuery(
				"SELECT DISTINCT DR222.Docum_ID" +
				" FROM (SELECT DR111.Order_ID, D111.*" +
				" FROM (SELECT * FROM Док_права WHERE DocUse_ID = 31) DR111," +
				" Документы D111," +
				" DR111 INNER JOIN D111 ON DR111.Docum_ID = D111.Docum_ID" +
				" WHERE DR111.DocsOrder_ID IN (SELECT TOP 1 DR1112.DocsOrder_ID" +
				" FROM Док_права DR1112," +
				" Документы D111," +
				" DR1112 INNER JOIN D111 ON DR1112.Docum_ID = D111.Docum_ID" +
				" WHERE DR1112.Order_ID = DR111.Order_ID ORDER BY D111.DocDate DESC)" +
				") DR222 /* Док_права*/"
		);
		// Same correlation as the first query, applied to the alias DR222 instead of DR111.
		query.addWhereAnd(GenerateNodes.genFieldEquals("DR222", "Order_ID", "#Договор_аренды_участков#", "Order_ID"));
		f.unionGroupLinkFilter("t6VidpaperIdGrp", query, new String[] {"t6VidpaperId"});

		f.addInValues("t6PerStat_ID", "Статус права", orderPerstatIdField);
		f.addInValues("t6Right_ID", "Вид права", orderRightIdField);
		f.addComboBoxValues("t6KTime_ID", "Коэффициент К3", taxOrderKtimeIdField);
		f.addComboBoxValues("t6KDown_ID", "Коэффициент К2",  taxOrderKdownIdField);
		f.addComboBoxValues("t6KBase_ID", "Базовый коэффициент", taxOrderKbaseIdField);
	
		// The three coefficient combos share one TaxOrder child group, linked by the same key that
		// tab 3's privilege group uses.
		f.unionGroupChildFilter("t6KGrp", taxOrderRentaterrIdField, new String[] {"t6KTime_ID", "t6KDown_ID", "t6KBase_ID"});
		
		f.addText("t6StageUse_ID2", "Этап эксплуатации", stageUseLtNameField);
		// A text search on the stage-use name, wrapped in a parent group through Order's
		// StageUse_ID, so it matches through the referenced row.
		f.unionGroupParentFilter("t6StageUse_ID2Grp", orderStageuseIdField, "t6StageUse_ID2");
		f.addText("t6Notes", "Примечание к праву", orderNotesField);
		
		f.addSimpleCheck("t6DocUse_ID", "Нет правоустанавливающего документа", docsOrderDocuseIdField, 31);
		f.unionGroupChildFilter("t6DocUse_IDGrp00", docsOrderOrderIdField, new String[] {"t6DocUse_ID" });
		// The NOT wraps the child group t6DocUse_IDGrp00, not the check itself, so the negation
		// applies to the whole linked-row condition; the check, the child group and the NOT group
		// must stay in this order.
		f.unionGroupNotFilter("t6DocUse_IDGrp01_NOT", new String[] {"t6DocUse_IDGrp00" });

		// LocalDate.now() is evaluated once, when initAdditionData builds the tab, so the operand
		// stays fixed for the life of the dialog instead of following the clock at query time.
		f.addSimpleCheck("t6DateEndBuild", "Строительство более 3 лет", orderDateendbuildField, 10, LocalDate.now());
		f.addSimpleCheck("t6PerStat_ID2", "Собственность РФ", orderPerstatIdField, 11);
		
		f06 = installFactory(f, "Право");
	}

	/**
	 * Three filters on main-table attributes, with no grouping and no loader.
	 */
	protected void initTab07() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addDateInterval("t7FRSDate", "Дата регистрации ГУ ФРС", rentaTerrFdFRSDate);
		f.addText("t7FRSNumb", "Номер регистрации", rentaTerrFdFRSNumb);
		f.addSimpleCheck("t7IsEncLess", "Обременения сняты", rentaTerrFdIsEncLess, true);
		
		f07 = installFactory(f, "Данные о регистрации");
	}

	/**
	 * All four components go under one child group linked by TerrAdvice's RentaTerr_ID; the type
	 * list is filled by the f08 loader.
	 */
	protected void initTab08() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addDateInterval("t8AdviceDate", "Дата уведомления", terrAdviceAdvicedateField);
		f.addInValues("t8AdviceTyp_ID", "Тип уведомления", terrAdviceAdvicetypIdField);
		f.addText("t8AdviceNumb", "Номер уведомления", terrAdviceAdvicenumbField);
		f.unionGroupChildFilter("t8TerrAdviceGroup", terrAdviceRentaterrIdField);

		f08 = installFactory(f, "Уведомления");
	}
	
	protected void initTab09() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addInValues("t9Admin_ID", "Район города", terrAdminIdField);
		f.addInValues("t9TerrStat_ID", "Слой ЗУ", terrTerrstatIdField);
		f.addText("t9Terr_ID", "Ид Земельного участка", terrPkField);
		f.addText("t9CadNumKP", "Кадастровый номер КП", terrCadnumkpField);
		f.addText("t9CondNum", "Условный номер", terrCondnumField);
		f.addSimpleCheck("t9Admin_ID2", "Район не указан", terrAdminIdField, null);

		// A two-hop parent chain. The inner group reaches Terr through Order's Terr_ID. The outer
		// group reaches Order through the main record's Order_ID and wraps the inner group by
		// name, so the inner group must be declared first.
		f.unionGroupParentFilter("t9OrderTerrIdGrp", orderTerrIdField);
		f.unionGroupParentFilter("t9RentaTerrOrderId", rentaTerrOrderIdField, "t9OrderTerrIdGrp");

		f09 = installFactory(f, "Земельный участок");
	}

	protected void initTab10() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();

		f.addNumberInterval("t10Money", "Сумма", financeOperMoneyField);
		f.addNumberInterval("t10MoneySaldo", "Задолженность по основному", financeOperMoneySaldoField);
		f.addNumberInterval("t10FeeSaldo", "Задолженность по пени", financeOperFeeSaldoField);
		f.addDateInterval("t10DateOper", "Дата", financeOperDateoperField);
		f.addInValues("t10FinanceOperType_ID", "Тип операции", financeOperFinanceopertypeIdField);
		
		// Both halves of the AND refer to the same inner parameter name "field", and the check
		// receives financeOperDateoperField as its field; renaming the parameter in only one half
		// would split the condition.
		f.addSimpleCheck("t10DateOper1", "Есть фин операции с 2005 по 2008", financeOperDateoperField,
					GenerateNodes.and(new SQLElement[]{
					GenerateNodes.genDateAfter(SQLParameter.newInnerParameter("field"), GenerateNodes.newConst(LocalDate.of(2005, Month.JANUARY, 1))),
					GenerateNodes.genDateBefore(SQLParameter.newInnerParameter("field"), GenerateNodes.newConst(LocalDate.of(2008, Month.DECEMBER, 31)))
		}));
		f.unionGroupChildFilter("t10Grp", financeOperRentaterrIdField);

		f10 = installFactory(f, "Поиск финансовых операций");
	}

	/**
	 * Three nested child groups: the execution numbers are grouped by ClaimsExec's ClaimsRes_ID;
	 * that group and the case number are grouped by ClaimsRes's Claims_ID; that group goes under
	 * the main record through Claims' RentaTerr_ID. Each outer group names the inner one, so the
	 * order of the calls is fixed.
	 */
	protected void initTab11() throws Exception {
		FilterComponentFactory f = new FilterComponentFactory();
		
		f.addText("t11ClaimsRes", "Номер дела", claimsResNumberField);
		f.addText("t11ClaimsExecNumber1", "Номер исполнительного листа", claimsExecNumber1Field);
		f.addText("t11ClaimsExecNumber2", "Номер исполнительного производства", claimsExecNumber2Field);
		f.unionGroupChildFilter("t11ClaimsRes1", claimsClaimsResField, new String[] {"t11ClaimsExecNumber1", "t11ClaimsExecNumber2" });
		f.unionGroupChildFilter("t11ClaimsClaims", claimsClaimsField, new String[] {"t11ClaimsRes1", "t11ClaimsRes" });
		f.unionGroupChildFilter("t11ClaimsRenta", claimsRentaTerrField, "t11ClaimsClaims");
		
		
		f11 = installFactory(f, "Исполнительное производство");
	}
	
	
	/**
	 * Installs the factory's components into a fresh panel, adds the panel as a tab with the given
	 * title, and records the factory-to-panel pair that initAction later relies on. It returns the
	 * same factory so that the caller can assign it in one statement.
	 */
	private FilterComponentFactory installFactory(FilterComponentFactory f, String title) {
		JPanel p;
		f.install(p = new JPanel());
		tabbedPane.addTab(title, p);
		factory2tab.put(f, p);
		return f;
	}
	
	/**
	 * Accepts the close for both ok and cancel; nothing is released here.
	 */
	@Override
	public boolean close(boolean ok) throws Exception {
		return true;
	}

	/**
	 * Registers the tab-change listener and one loader for each tab that has list data (tabs 2, 3,
	 * 4, 5, 6, 8, 9 and 10); tabs 1, 7 and 11 need none. The loaders capture ctx and take data
	 * access only when they run, after this method has returned. An exception during registration
	 * is printed, and the method still returns true.
	 */
	@Override
	public boolean initData(ClientDialogContext ctx) throws Exception {
		// Closed in finally, with any Throwable ignored; each loader opens and closes its own
		// access.
		DataAccessInterface dai = ctx.getDataAccess();
		try {
			// Each tab's lookup data is loaded once, on its first selection
			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					JPanel tab = (JPanel)tabbedPane.getSelectedComponent();
					// This first read without a lock returns early for tabs that have already
					// loaded or that have no loader.
					GeeInvoker invoker = (GeeInvoker) tab.getClientProperty(INIT_ACTION);
					if (invoker == null) {
						return;
					}
					
					// Re-reading and clearing the property under the panel's lock lets only one
					// caller claim the loader; the loader is then invoked outside the lock.
					synchronized(tab) {
						invoker = (GeeInvoker) tab.getClientProperty(INIT_ACTION);
						if (invoker == null) {
							return;
						}
						tab.putClientProperty(INIT_ACTION, null);
					}
					
					// A failing loader is only printed; because its property was already cleared,
					// it is not retried on a later selection.
					try {
						invoker.invoke();
					} catch(Exception exc) {
						exc.printStackTrace();
					}
				}
			});
			
			// Each loader opens its own data access and closes it through ctx.closeDataAccess in
			// finally, even when an initData call throws.
			initAction(f02, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f02.initData("t2UserStatus", dai, userUserstatusIdField.getFkTable());
						f02.initData("t2OkfsType", dai, userOwnerclsIdField.getFkTable());
					} finally {ctx.closeDataAccess(dai);}
				}
			});
			
			initAction(f03, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f03.initData("t3StageUse_ID", dai, userStageuseIdField.getFkTable());
						f03.initData("t3TaxOrderPrivelegeCategory", dai, userPrivelegecategoryIdField.getFkTable());
						// The lease state and type are fact-description attributes, so their
						// lookup tables are reached through the attribute's table field first.
						f03.initData("t3LeaseState_ID", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaTerrFdLeaseStateId)));
						f03.initData("t3LeaseType_ID", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaTerrFdLeaseTypeId)));
					} finally {ctx.closeDataAccess(dai);}
				}
			});

			initAction(f04, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f04.initData("t4AddendumType", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(addendumFdAddendumTypeId)));
					} finally {ctx.closeDataAccess(dai);}
				}
			});

			initAction(f05, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						TableValue fkTable = MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaTerrFdBudgetCodeId));
						// Loads the list with the FK table's primary key as the code and two
						// display fields looked up by name, UnionClss and then ClsName.
						f05.initData("t5BudgetCode", dai, fkTable, fkTable.getPkTableField(), new TableFieldValue[] {fkTable.getTableFieldByName("UnionClss"), fkTable.getTableFieldByName("ClsName")});
					} finally {ctx.closeDataAccess(dai);}
				}
			});

			initAction(f06, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f06.initData("t6StageUse_ID", dai, orderStageuseIdField.getFkTable());
						f06.initData("t6CanUse", dai, orderCanUsecanuseIdField.getFkTable());
						
						// Restricts organisations to those that issued a document linked by an
						// IsBase rights row to an order listed in Договор_аренды_участков, using
						// nested IN subqueries; entries are keyed by publish_id and shown by
						// clsname.
						SQLSelect query = (SQLSelect) parser.parseQuery(
								"SELECT publish_id, clsname FROM Конторы K "+
								 "WHERE K.Publish_Id IN (SELECT D.DocOrgan_ID FROM Документы D WHERE D.Docum_ID IN (SELECT DR.Docum_ID FROM Док_права DR WHERE DR.IsBase = true AND DR.Order_ID IN (SELECT T.Order_ID FROM Договор_аренды_участков T)))"
						);
						f06.initData("t6DocorganId", dai, query, "publish_id", "clsname");
						f06.initData("t6VidpaperId", dai, documVidpaperIdField.getFkTable());
						f06.initData("t6PerStat_ID", dai, orderPerstatIdField.getFkTable());
						f06.initData("t6Right_ID", dai, orderRightIdField.getFkTable());
						f06.initData("t6KTime_ID", dai, taxOrderKtimeIdField.getFkTable());
						f06.initData("t6KDown_ID", dai, taxOrderKdownIdField.getFkTable());
						f06.initData("t6KBase_ID", dai, taxOrderKbaseIdField.getFkTable());
					} finally {ctx.closeDataAccess(dai);}
				}
			});

			initAction(f08, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f08.initData("t8AdviceTyp_ID", dai, terrAdviceAdvicetypIdField.getFkTable());
					} finally {ctx.closeDataAccess(dai);}
				}
			});


			initAction(f09, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						f09.initData("t9Admin_ID", dai, terrAdminIdField.getFkTable());
						f09.initData("t9TerrStat_ID", dai, terrTerrstatIdField.getFkTable());
					} finally {ctx.closeDataAccess(dai);}
				}
			});

			initAction(f10, new GeeInvoker() {
				@Override
				public void invoke() throws Exception {
					DataAccessInterface dai = ctx.getDataAccess();
					try {
						// Builds the lookup query by hand from the FK table's NAME-typed field
						// plus its primary key, limited to rows where EMKTID is not null. The loop
						// over a one-element array collects the display names, and the same query
						// then feeds both the component directly and the factory by name.
						AbstractFilterListComponent fc = (AbstractFilterListComponent) f10.getFilterComponent("t10FinanceOperType_ID");
						TableValue table = MetaUtil.getFkTableByField(financeOperFinanceopertypeIdField);
						TableFieldValue nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME);
						
						SQLSelect query = new SQLSelect();
						query.setTable(table.getName());
						List<String> names = new ArrayList<String>();
						for(TableFieldValue tf : new TableFieldValue[] { nameField }) {
							String name = tf.getName();
							query.addSelectField(name);
							names.add(name);
						}
						
						String codeName = MetaUtil.getPkFieldByTable(table).getName();
						query.addSelectField(codeName);

						query.addWhereAnd(GenerateNodes.genFieldIsNotNull("EMKTID"));
						
						fc.initData(dai, query, codeName, names);
						f10.initData("t10FinanceOperType_ID", dai, query, codeName, names);
					} finally {ctx.closeDataAccess(dai);}
				}
			});

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dai.close();
			} catch (Throwable ignored) {
			}
		}

		return true;
	}
	
	/**
	 * Stores the loader on the panel mapped to f; f must already have gone through installFactory,
	 * or the map returns null and the call fails. Calling it again for the same factory replaces a
	 * loader that has not run yet.
	 */
	public void initAction(FilterComponentFactory f, GeeInvoker invoker) {
		JPanel panel = factory2tab.get(f);
		panel.putClientProperty(INIT_ACTION, invoker);
	}

	@Override
	public void initLayout() throws Exception {
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
	}

	@Override
	public KrasTableFilter getAdditionData() throws Exception {
		List<FilterComponent> components = new ArrayList<FilterComponent>();
		components.addAll(f01.getComponentsWithGroups());
		components.addAll(f02.getComponentsWithGroups());
		components.addAll(f03.getComponentsWithGroups());
		components.addAll(f04.getComponentsWithGroups());
		components.addAll(f05.getComponentsWithGroups());
		components.addAll(f06.getComponentsWithGroups());
		components.addAll(f07.getComponentsWithGroups());
		components.addAll(f08.getComponentsWithGroups());
		components.addAll(f09.getComponentsWithGroups());
		components.addAll(f10.getComponentsWithGroups());
		components.addAll(f11.getComponentsWithGroups());

		return new KrasTableFilter(AbstractGroupFilter.getGroupElement(components));
	}

}
