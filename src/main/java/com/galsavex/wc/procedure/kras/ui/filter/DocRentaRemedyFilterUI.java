/*
 * Builds a seven-tab filter dialog and turns the user's choices into a single KrasTableFilter.
 * initDialogContext stores the window context. initAdditionData uses that context to inject
 * metamodel objects into the annotated fields, then builds one FilterComponentFactory per tab,
 * each installed into its own JPanel. initData attaches to each of tabs two to six a loader that
 * fills its value lists, and a tab-change listener runs and clears that loader the first time its
 * tab is selected. getAdditionData gathers the components and groups of all seven factories into
 * one group element, so the calls must come in that order.
 */
package com.galsavex.wc.procedure.kras.ui.filter;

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
 * Работа с контекстом диалогового окна при построении фильтра
 */
public class DocRentaRemedyFilterUI extends ComponentUIDialog<KrasTableFilter> {

    /**
     * The annotated fields stay null until MmInjector.injectClass fills them in initAdditionData,
     * and every initTab method reads them, so no tab can be built before injection.
     */
    @Field(pktable = "FinanceOper_ID", field = "Notes")
    private TableFieldValue financeOperNotes = null;
    @Field(pktable = "FinanceOper_ID", field = "RentaRemedy_ID")
    private TableFieldValue financeOperRentaRemedyFk = null;
    @Table("User_ID")
    private TableValue userTable = null;
    /**
     * userFd1 and userFd2 supply the inner-type values that the two subject-kind checks of tab 2
     * compare against the User_ID table's inner-type field.
     */
    @FactDscr("User_ID!1")
    private FactDscrValue userFd1 = null;
    @FactDscr("User_ID!2")
    private FactDscrValue userFd2 = null;
    /**
     * Attribute on the contract's fact description used in tab 2 as the parent link from the
     * User_ID filters to contracts.
     */
    @Attr(fdkey = "RentaRemedy_ID", alias = "User_ID")
    private FactDscrAttrValue rentaRemedyFdUserId = null;
    @Field(pktable = "User_ID", field = "DocRegUDate")
    private TableFieldValue userDocregudateField = null;
    @Field(pktable = "User_ID", field = "UserStatus_ID")
    private TableFieldValue userUserstatusIdField = null;
    @Field(pktable = "User_ID", field = "OwnerCls_ID")
    private TableFieldValue userOwnerclsIdField = null;
    @Field(pktable = "User_ID", field = "Boss")
    private TableFieldValue userBossField = null;
    @Field(pktable = "User_ID", field = "TaxNumb")
    private TableFieldValue userTaxnumbField = null;
    @Field(pktable = "User_ID", field = "Name")
    private TableFieldValue userNameField = null;
    @Field(pktable = "User_ID", field = "Name2")
    private TableFieldValue userName2Field = null;
    @Field(pktable = "User_ID", field = "Address")
    private TableFieldValue userAddressField = null;
    @Field(pktable = "User_ID", field = "Industrial")
    private TableFieldValue userIndustrialField = null;
    @Field(pktable = "User_ID", field = "ADate")
    private TableFieldValue userAdateField = null;
    @Field(pktable = "RentaRemedy_ID", field = "DocDate")
    private TableFieldValue rentaRemedyDocDateField = null;
    @Field(pktable = "RentaRemedy_ID", field = "DateStart")
    private TableFieldValue rentaRemedyDateStartField = null;
    @Field(pktable = "RentaRemedy_ID", field = "DateEnd")
    private TableFieldValue rentaRemedyDateEndField = null;
    @Field(pktable = "RentaRemedy_ID", field = "DateBreak")
    private TableFieldValue rentaRemedyDateBreakField = null;
    @Field(pktable = "RentaRemedy_ID", field = "DocDepartDate")
    private TableFieldValue rentaRemedyDocDepartDateField = null;
    @Field(pktable = "RentaRemedy_ID", field = "AnnualDate")
    private TableFieldValue rentaRemedyAnnualDateField = null;
    @Field(pktable = "RentaRemedy_ID", field = "NoticeDate")
    private TableFieldValue rentaRemedyNoticeDateField = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "LeaseState_ID")
    private FactDscrAttrValue rentaRemedyFdLeaseStateId = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "ObjectClass_ID")
    private FactDscrAttrValue rentaRemedyFdObjectClassId = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "MoneyGisGmpUin")
    private FactDscrAttrValue rentaRemedyFdMoneyGisGmpUin = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "FeeGisGmpUin")
    private FactDscrAttrValue rentaRemedyFdFeeGisGmpUin = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "DocNumber")
    private FactDscrAttrValue rentaRemedyFdDocNumber = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "Notes")
    private FactDscrAttrValue rentaRemedyFdNotes = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "UseRoom")
    private FactDscrAttrValue rentaRemedyFdUseRoom = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "ADate")
    private FactDscrAttrValue rentaRemedyFdADate = null;
    /**
     * Only AdviceTyp_ID is filtered directly; RentaRemedy_ID is the link field that groups that
     * check under the contract in tab 3.
     */
    @Field(pktable = "RemedyAdvice_ID", field = "AdviceTyp_ID")
    private TableFieldValue remedyAdviceAdvicetypIdField = null;
    @Field(pktable = "RemedyAdvice_ID", field = "RentaRemedy_ID")
    private TableFieldValue remedyAdviceRentaRemedyIdField = null;
    @Field(pktable = "Remedy_ID", field = "ReestrDate")
    private TableFieldValue remedyReestrDateField = null;
    @Field(pktable = "Remedy_ID", field = "ReestrDateEdit")
    private TableFieldValue remedyReestrDateEditField = null;
    @Field(pktable = "Remedy_ID", field = "DateSub")
    private TableFieldValue remedyDateSubField = null;
    @Field(pktable = "Remedy_ID", field = "Reestr")
    private TableFieldValue remedyReestrField = null;
    @Field(pktable = "Remedy_ID", field = "InvNumber")
    private TableFieldValue remedyInvNumberField = null;
    @Field(pktable = "Remedy_ID", field = "CondNum")
    private TableFieldValue remedyCondNumField = null;
    @Attr(fdkey = "Remedy_ID", alias = "ObjectClass_ID")
    private FactDscrAttrValue remedyFdObjectClassId = null;
    @Attr(fdkey = "Remedy_ID", alias = "ObjectType_ID")
    private FactDscrAttrValue remedyFdObjectTypeId = null;
    @Attr(fdkey = "Remedy_ID", alias = "ObjectStatus_ID")
    private FactDscrAttrValue remedyFdObjectStatusId = null;
    @Field(pktable = "Remedy_ID", field = "Subside")
    private TableFieldValue subsideField = null;
    @Field(pktable = "Remedy_ID", field = "isCultural")
    private TableFieldValue isCulturalField = null;
    @Field(pktable = "Remedy_ID", field = "ILLiquid")
    private TableFieldValue iLLiquidField = null;
    @Field(pktable = "Remedy_ID", field = "isForTransfer")
    private TableFieldValue isForTransferField = null;
    @Field(pktable = "Remedy_ID", field = "IsBlueChip")
    private TableFieldValue isBlueChipField = null;
    @Field(pktable = "Remedy_ID", field = "ObjectHCH")
    private TableFieldValue objectHCHField = null;
    /**
     * The three link tables each carry a RentaRemedy_ID field and a Remedy_ID attribute, and tab 4
     * joins property filters to contracts through each pair.
     */
    @Field(pktable = "RenRemRoom_ID", field = "RentaRemedy_ID")
    private TableFieldValue renRemRoomRentaRemedyIdField = null;
    @Field(pktable = "RenRemMove_ID", field = "RentaRemedy_ID")
    private TableFieldValue renRemMoveRentaRemedyIdField = null;
    @Field(pktable = "RentedRemedy_ID", field = "RentaRemedy_ID")
    private TableFieldValue rentedRemedyRentaRemedyIdField = null;
    @Attr(fdkey = "RenRemRoom_ID", alias = "Remedy_ID")
    private FactDscrAttrValue renRemRoomFdRemedyId = null;
    @Attr(fdkey = "RenRemMove_ID", alias = "Remedy_ID")
    private FactDscrAttrValue renRemMoveFdRemedyId = null;
    @Attr(fdkey = "RentedRemedy_ID", alias = "Remedy_ID")
    private FactDscrAttrValue rentedRemedyFdRemedyId = null;
    @Attr(fdkey = "RentaRemedy_ID", alias = "BudgetCode_ID")
    private FactDscrAttrValue rentaRemedyFdBudgetCodeId = null;
    @Field(pktable = "FinanceOper_ID", field = "Money")
    private TableFieldValue financeOperMoneyField = null;
    @Field(pktable = "FinanceOper_ID", field = "DateOper")
    private TableFieldValue financeOperDateoperField = null;
    @Field(pktable = "FinanceOper_ID", field = "FinanceOperType_ID")
    private TableFieldValue financeOperFinanceopertypeIdField = null;
    @Field(pktable = "FinanceOper_ID", field = "RentaRemedy_ID")
    private TableFieldValue financeOperRentaRemedyIdField = null;
    /**
     * These three link fields form a chain from RClaimsExec_ID through RClaimsRes_ID and
     * RClaims_ID up to RentaRemedy_ID, which tab 7 nests group by group.
     */
    @Field(pktable = "RClaims_ID", field = "RentaRemedy_ID")
    private TableFieldValue rClaimsRentaRemedyField = null;
    @Field(pktable = "RClaimsRes_ID", field = "RClaims_ID")
    private TableFieldValue rClaimsClaimsField = null;
    @Field(pktable = "RClaimsExec_ID", field = "RClaimsRes_ID")
    private TableFieldValue rClaimsClaimsResField = null;
    @Field(pktable = "RClaimsRes_ID", field = "ResNumber")
    private TableFieldValue rClaimsResNumberField = null;
    @Field(pktable = "RClaimsExec_ID", field = "ExecNumber")
    private TableFieldValue rClaimsExecNumber1Field = null;
    @Field(pktable = "RClaimsExec_ID", field = "Number2")
    private TableFieldValue claimsExecNumber2Field = null;

    /**
     * Created in initAdditionData before any tab is built, because installFactory adds each panel
     * to it.
     */
    private JTabbedPane tabbedPane;
    /**
     * f01 to f07 hold the factories of the tabs in display order; getAdditionData reads all seven,
     * so each must be set by its initTab method first.
     */
    private FilterComponentFactory f01;
    private FilterComponentFactory f02;
    private FilterComponentFactory f03;
    private FilterComponentFactory f04;
    private FilterComponentFactory f05;
    private FilterComponentFactory f06;
    private FilterComponentFactory f07;
    /**
     * Filled by installFactory so that initAction can find the panel on which to store a tab's
     * loader.
     */
    private Map<FilterComponentFactory, JPanel> factory2tab = new HashMap<FilterComponentFactory, JPanel>();
    /**
     * Set by initDialogContext and read by initAdditionData to reach the metamodel and model id
     * for injection.
     */
    private WindowContext wctx;

    /**
     * Must run before initAdditionData, which dereferences the stored context.
     */
    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        this.wctx = wctx;
        dm.setTitle("Фильтр");
    }

    @Override
    public void initAdditionData(KrasTableFilter additionParam) throws Exception {
        // Injection comes first because the tab builders dereference the injected fields; for
        // example, initTab02 calls userTable.getInnerTypeTableField(), which needs userTable to be
        // set.
        MmInjector.injectClass(wctx.getMmm(), (Integer) wctx.getModelId(), this);
        tabbedPane = new JTabbedPane();
        // Tabs are added in call order, so the first call gives tab index 0, "Общие свойства",
        // which JTabbedPane selects by default.
        initTab01();
        initTab02();
        initTab03();
        initTab04();
        initTab05();
        initTab06();
        initTab07();
        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Client-property key under which a tab panel holds its loader until the loader has run once.
     */
    private static final String INIT_ACTION = "INIT_ACTION";

    /**
     * Builds a single text filter on the finance operation notes and places it in a child group
     * keyed by the RentaRemedy_ID field of FinanceOper_ID; unlike later child groups, this call
     * lists no component names.
     */
    protected void initTab01() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addText("t1Desc", "Примечание (фин. операции)", financeOperNotes);
        factory.unionGroupChildFilter("t1financeOperRentaTerrFk", this.financeOperRentaRemedyFk);
        f01 = this.installFactory(factory, "Общие свойства");
    }

    protected void initTab02() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();

        // Every filter on this tab targets the User_ID table; the parent group at the end of the
        // method ties them to the contract's User_ID attribute.
        factory.addDateInterval("t2DateStatus", "Дата Юр статуса", this.userDocregudateField);
        factory.addInValues("t2UserStatus", "Юридический статус субъекта права", this.userUserstatusIdField);
        factory.addInValues("t2OkfsType", "ОКФС Арендатора", this.userOwnerclsIdField);
        factory.addText("t2BossName", "ФИО руководителя", this.userBossField);
        factory.addText("t2TaxNumb", "ИНН", this.userTaxnumbField);
        factory.addText("t2Name", "Наименование субъекта права", this.userNameField);
        factory.addText("t2Name2", "Краткая характеристика", this.userName2Field);
        factory.addText("t2Address", "Адрес арендатора", this.userAddressField);
        factory.addSimpleCheck("t2Industrial", "ИП", userIndustrialField, true);
        // Both subject-kind checks test the same inner-type field, each against the inner-type
        // value of a different fact description, so they can only be meaningfully combined by OR.
        factory.addSimpleCheck("t2PersonType", "Физические лица", this.userTable.getInnerTypeTableField(), Integer.valueOf(this.userFd2.getInnerTypeValue()));
        factory.addSimpleCheck("t2SubjectType", "Юридические лица", this.userTable.getInnerTypeTableField(), Integer.valueOf(this.userFd1.getInnerTypeValue()));
        // Groups the two checks by their names so that ticking both accepts either kind of
        // subject; the two names must be registered by the calls above.
        factory.unionGroupOrFilter("t2SubjectGroup", "t2PersonType", "t2SubjectType");
        factory.addSimpleCheck("t2ADate", "Есть дата смерти", this.userAdateField, 14, null);

        // Called without component names, it links this tab's User_ID filters to contracts through
        // rentaRemedyFdUserId.
        factory.unionGroupParentFilter("t2rentaTerrFdOrderUserId", this.rentaRemedyFdUserId);

        f02 = this.installFactory(factory, "Арендатор");
    }

    protected void initTab03() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        // The seven date intervals all target fields of RentaRemedy_ID, so they filter the
        // contracts themselves without any link group.
        factory.addDateInterval("t3DocDate", "Дата регистрации", this.rentaRemedyDocDateField);
        factory.addDateInterval("t3DateStart", "Дата начала действия", this.rentaRemedyDateStartField);
        factory.addDateInterval("t3DateEnd", "Дата окончания действия", this.rentaRemedyDateEndField);
        factory.addDateInterval("t3DateBreak", "Дата заключения", this.rentaRemedyDateBreakField);
        factory.addDateInterval("t3DocDepartDate", "Дата инф. о расторжении", this.rentaRemedyDocDepartDateField);
        factory.addDateInterval("t3AnnualDate", "Дата расторжения", this.rentaRemedyAnnualDateField);
        factory.addDateInterval("t3NoticeDate", "Дата завершения строительства", this.rentaRemedyNoticeDateField);
        factory.addInValues("t3LeaseState_ID", "Статус договора", this.rentaRemedyFdLeaseStateId);
        factory.addInValues("t3ObjectClass_ID", "Тип договора", this.rentaRemedyFdObjectClassId);
        factory.addText("t3MoneyGisGmpUin", "УИН по основному", this.rentaRemedyFdMoneyGisGmpUin);
        factory.addText("t3FeeGisGmpUin", "УИН по пене", this.rentaRemedyFdFeeGisGmpUin);
        factory.addText("t3DocNumber", "Номер Договора", this.rentaRemedyFdDocNumber);
        factory.addText("t3Notes", "Комментарий", this.rentaRemedyFdNotes);
        factory.addText("t3UseRoom", "Текст договора", this.rentaRemedyFdUseRoom);
        factory.addSimpleCheck("t3DocDate1", "Не зарегистрирован", this.rentaRemedyDocDateField, 13, null);
        factory.addSimpleCheck("t3ObjectClass1", "Тип договора не указан", this.rentaRemedyFdObjectClassId, 13, null);
        factory.addSimpleCheck("t3ADate", "Право действует в 2103", this.rentaRemedyFdADate, 11, LocalDate.of(2103, 1, 1));
        // This check compares AdviceTyp_ID with the Integer 1, and the next line routes only this
        // check, named t3AdviceTypId, through the RemedyAdvice_ID table.
        factory.addSimpleCheck("t3AdviceTypId", "Уведомление о расторжении договора", remedyAdviceAdvicetypIdField, Integer.valueOf(1));
        // The name t3AdviceTypId must already be registered, so this group has to follow the check
        // that creates it.
        factory.unionGroupChildFilter("t3RemedyAdvice_AdviceTypIdGroup", this.remedyAdviceRentaRemedyIdField, "t3AdviceTypId");
        factory.addSimpleCheck("t3DocDate2", "Зарегистрирован", this.rentaRemedyDocDateField, 14, null);
        factory.addSimpleCheck("t3ObjectClass", "Приложения №3", this.rentaRemedyFdObjectClassId, Integer.valueOf(18));
        // Uses the same DocNumber attribute as t3DocNumber but takes several numbers through
        // addInText instead of a single text.
        factory.addInText("t3DocNumberIN", "Несколько номеров договоров", rentaRemedyFdDocNumber);
        f03 = this.installFactory(factory, "Договор аренды имущества");
    }

    /**
     * Each property filter targets Remedy_ID, which reaches a contract only through one of three
     * link tables, so the same filters are wired through all three.
     */
    protected void initTab04() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addDateInterval("t4ReestrDate", "Дата внесения", this.remedyReestrDateField);
        factory.addDateInterval("t4ReestrDateEdit", "Дата изменения", this.remedyReestrDateEditField);
        factory.addDateInterval("t4DateSub", "Дата исключения", this.remedyDateSubField);
        factory.addText("t4Reestr", "Реестровый №", this.remedyReestrField);
        factory.addText("t4InvNumber", "Инв.номер", this.remedyInvNumberField);
        factory.addText("t4CondNum", "Инв.номер", this.remedyCondNumField);
        factory.addInValues("t4ObjectCl", "Класс объекта", this.remedyFdObjectClassId);
        factory.addInValues("t4ObjectT", "Тип объекта имущества", this.remedyFdObjectTypeId);
        factory.addInValues("t4ObjectSta", "Статус", this.remedyFdObjectStatusId);
        factory.addSimpleCheck("t4subside", "Исключен", this.subsideField, true);
        factory.addSimpleCheck("t4isCultural", "Культ.Наслед.", this.isCulturalField, true);
        factory.addSimpleCheck("t4iLLiquid", "Неликвидный", this.iLLiquidField, true);
        factory.addSimpleCheck("t4isForTransfer", "Готовится к передаче", this.isForTransferField, true);
        factory.addSimpleCheck("t4isBlueChip", "Особо ценное", this.isBlueChipField, true);
        factory.addSimpleCheck("t4objectHCH", "Объект ЖКХ", this.objectHCHField, true);

        // Each of the three parent groups lists the same fifteen Remedy_ID component names and
        // differs only in the link table's Remedy_ID attribute. A new property filter must be
        // added to all three lists, or it will act through some link tables and not others.
        factory.unionGroupParentFilter("t4renRemRoomRemedyId", this.renRemRoomFdRemedyId, "t4ReestrDate", "t4ReestrDateEdit", "t4DateSub", "t4Reestr", "t4InvNumber", "t4CondNum", "t4ObjectCl", "t4ObjectT", "t4ObjectSta", "t4subside", "t4isCultural", "t4iLLiquid", "t4isForTransfer", "t4isBlueChip", "t4objectHCH");
        factory.unionGroupParentFilter("t4renRemMoveRemedyId", this.renRemMoveFdRemedyId, "t4ReestrDate", "t4ReestrDateEdit", "t4DateSub", "t4Reestr", "t4InvNumber", "t4CondNum", "t4ObjectCl", "t4ObjectT", "t4ObjectSta", "t4subside", "t4isCultural", "t4iLLiquid", "t4isForTransfer", "t4isBlueChip", "t4objectHCH");
        factory.unionGroupParentFilter("t4rentedRemedyRemedyId", this.rentedRemedyFdRemedyId, "t4ReestrDate", "t4ReestrDateEdit", "t4DateSub", "t4Reestr", "t4InvNumber", "t4CondNum", "t4ObjectCl", "t4ObjectT", "t4ObjectSta", "t4subside", "t4isCultural", "t4iLLiquid", "t4isForTransfer", "t4isBlueChip", "t4objectHCH");

        // Wraps each parent group in a child group on the RentaRemedy_ID field of the same link
        // table, naming that parent group, so the property match is carried up to the contract.
        factory.unionGroupChildFilter("t4renRemRoomRentaRemedyId", this.renRemRoomRentaRemedyIdField, "t4renRemRoomRemedyId");
        factory.unionGroupChildFilter("t4renRemMoveRentaRemedyId", this.renRemMoveRentaRemedyIdField, "t4renRemMoveRemedyId");
        factory.unionGroupChildFilter("t4rentedRemedyRentaRemedyId", this.rentedRemedyRentaRemedyIdField, "t4rentedRemedyRemedyId");

        // Joins the three contract-level groups with OR, so a contract qualifies when the property
        // conditions match through any of the three link tables.
        factory.unionGroupOrFilter("t4Remedy", "t4renRemRoomRentaRemedyId", "t4renRemMoveRentaRemedyId", "t4rentedRemedyRentaRemedyId");

        f04 = this.installFactory(factory, "Имущество");
    }

    /**
     * The list of budget codes is filled later by the tab-5 loader in initData; the check passes
     * null as its value, which sets it apart from the list filter.
     */
    protected void initTab05() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addInValues("t5BudgetCode", "КБК", this.rentaRemedyFdBudgetCodeId);
        factory.addSimpleCheck("t5BudgetCode1", "КБК не указан", this.rentaRemedyFdBudgetCodeId, null);
        f05 = this.installFactory(factory, "КБК");
    }

    protected void initTab06() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addNumberInterval("t06Money", "Сумма", this.financeOperMoneyField);
        factory.addDateInterval("t06DateOper", "Дата", this.financeOperDateoperField);
        factory.addInValues("t06FinanceOperType_ID", "Тип операции", this.financeOperFinanceopertypeIdField);
        // Builds an AND of a date-after and a date-before comparison with constant bounds. Both
        // comparisons use an inner parameter named "field" rather than a column, and the check on
        // the next line is bound to financeOperDateoperField.
        SQLElement element = GenerateNodes.and(
                GenerateNodes.genDateAfter(SQLParameter.newInnerParameter("field"), GenerateNodes.newConst(LocalDate.of(2005, Month.JANUARY, 1))),
                GenerateNodes.genDateBefore(SQLParameter.newInnerParameter("field"), GenerateNodes.newConst(LocalDate.of(2008, Month.DECEMBER, 31)))
        );
        factory.addSimpleCheck("t06DateOper1", "Есть фин операции с 2005 по 2008", this.financeOperDateoperField, element);
        // Called without component names, it puts the finance-operation filters of this tab in a
        // child group on the RentaRemedy_ID field of FinanceOper_ID.
        factory.unionGroupChildFilter("t06Grp", this.financeOperRentaRemedyIdField);
        f06 = this.installFactory(factory, "Поиск финансовых операций");
    }

    /**
     * The groups are built innermost first because each one names the group created just before
     * it.
     */
    protected void initTab07() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addText("t07ClaimsRes", "Номер дела", this.rClaimsResNumberField);
        factory.addText("t07ClaimsExecNumber1", "Номер исполнительного листа", this.rClaimsExecNumber1Field);
        factory.addText("t07ClaimsExecNumber2", "Номер исполнительного производства", this.claimsExecNumber2Field);
        // The two execution numbers belong to RClaimsExec_ID and are grouped under its
        // RClaimsRes_ID field.
        factory.unionGroupChildFilter("t07ClaimsRes1", this.rClaimsClaimsResField, "t07ClaimsExecNumber1", "t07ClaimsExecNumber2");
        // The execution group and the case number, which is a field of RClaimsRes_ID, are grouped
        // under RClaims_ID. The contract group on the next line then carries the whole chain to
        // RentaRemedy_ID.
        factory.unionGroupChildFilter("t07ClaimsClaims", this.rClaimsClaimsField, "t07ClaimsRes1", "t07ClaimsRes");
        factory.unionGroupChildFilter("t07ClaimsRenta", this.rClaimsRentaRemedyField, "t07ClaimsClaims");

        f07 = this.installFactory(factory, "Исполнительное производство");
    }

    /**
     * Installs the factory's components into a new panel, adds that panel as the next tab, and
     * records the panel under its factory for initAction. The factory is returned so the caller
     * can store it in its f field in a single statement.
     */
    private FilterComponentFactory installFactory(FilterComponentFactory factory, String title) {
        JPanel panel = new JPanel();
        factory.install(panel);
        tabbedPane.addTab(title, panel);
        factory2tab.put(factory, panel);
        return factory;
    }

    /**
     * Returns true for both confirm and cancel, and releases nothing.
     */
    public boolean close(boolean ok) throws Exception {
        return true;
    }

    /**
     * Loads no data itself. It attaches the selection listener and stores a loader on the panels
     * of f02 to f06, while f01 and f07 get none and need no loading. Each loader opens its own
     * data access from ctx when it runs and closes it with ctx.closeDataAccess in a finally block.
     * The method returns true whether or not registration threw.
     */
    public boolean initData(final ClientDialogContext ctx) throws Exception {
        final DataAccessInterface dai = ctx.getDataAccess();
        try {
            // Tab data is loaded lazily, on first selection of the tab
            tabbedPane.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    // Every tab is a JPanel created by installFactory, so the cast holds for all
                    // seven tabs.
                    final JPanel tab = (JPanel) tabbedPane.getSelectedComponent();
                    GeeInvoker invoker = (GeeInvoker) tab.getClientProperty(DocRentaRemedyFilterUI.INIT_ACTION);
                    // Reading without the lock first lets tabs that are already loaded, or that
                    // have no loader, return without synchronizing.
                    if (invoker == null) {
                        return;
                    }
                    // The property is read again and cleared under the tab's own monitor, so if
                    // two change events overlap, only one of them gets the invoker and the loader
                    // runs at most once.
                    synchronized (tab) {
                        invoker = (GeeInvoker) tab.getClientProperty(DocRentaRemedyFilterUI.INIT_ACTION);
                        if (invoker == null) {
                            return;
                        }
                        // The property is cleared before the invoke, so a loader that throws is
                        // not retried on a later selection; its exception is only printed.
                        tab.putClientProperty(DocRentaRemedyFilterUI.INIT_ACTION, null);
                    }
                    // The invoke runs outside the synchronized block, so a slow load does not hold
                    // the tab's monitor.
                    try {
                        invoker.invoke();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            // Fills the status and OKFS value lists from the foreign-key tables of the
            // corresponding User_ID fields.
            this.initAction(f02, new GeeInvoker() {
                @Override
                public void invoke() throws Exception {
                    final DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        f02.initData("t2UserStatus", dai, userUserstatusIdField.getFkTable());
                        f02.initData("t2OkfsType", dai, userOwnerclsIdField.getFkTable());
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });

            this.initAction(f03, new GeeInvoker() {
                @Override
                public void invoke() throws Exception {
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        // Each attribute is resolved first to its table field and then to that
                        // field's foreign-key table, which supplies the list values.
                        f03.initData("t3LeaseState_ID", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaRemedyFdLeaseStateId)));
                        f03.initData("t3ObjectClass_ID", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaRemedyFdObjectClassId)));
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });

            this.initAction(f04, new GeeInvoker() {

                @Override
                public void invoke() throws Exception {
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        // Uses the same attribute-to-field-to-foreign-key resolution as tab 3, for
                        // the three Remedy_ID classifier lists.
                        f04.initData("t4ObjectCl", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(remedyFdObjectClassId)));
                        f04.initData("t4ObjectT", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(remedyFdObjectTypeId)));
                        f04.initData("t4ObjectSta", dai, MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(remedyFdObjectStatusId)));
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });

            this.initAction(f05, new GeeInvoker() {

                @Override
                public void invoke() throws Exception {
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        // The budget-code list passes the foreign-key table's primary key plus its
                        // UnionClss and ClsName fields, which are looked up by name, so that table
                        // must have columns with those names.
                        TableValue fkTable = MetaUtil.getFkTableByField(MetaUtil.getTableFieldByFda(rentaRemedyFdBudgetCodeId));
                        f05.initData("t5BudgetCode", dai, fkTable, fkTable.getPkTableField(), fkTable.getTableFieldByName("UnionClss"), fkTable.getTableFieldByName("ClsName"));
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });

            this.initAction(f06, new GeeInvoker() {
                @Override
                public void invoke() throws Exception {
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        // Builds its own select instead of using the foreign-key default: it reads
                        // the NAME-logical-type field and then the primary key, and keeps only
                        // rows where EMKTID is not null.
                        @SuppressWarnings("unchecked")
                        AbstractFilterListComponent fc = (AbstractFilterListComponent) f06.getFilterComponent("t06FinanceOperType_ID");
                        TableValue table = MetaUtil.getFkTableByField(financeOperFinanceopertypeIdField);
                        TableFieldValue nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME);
                        SQLSelect select = new SQLSelect();
                        select.setTable(table.getName());
                        List<String> names = new ArrayList<String>();
                        // The loop walks a one-element array, so the names list and the select
                        // fields stay in the same order; adding a field to the array adds it to
                        // both.
                        for (TableFieldValue tf : new TableFieldValue[]{nameField}) {
                            String name = tf.getName();
                            select.addSelectField(name);
                            names.add(name);
                        }
                        // The primary-key column is added after the name columns and passed
                        // separately as the code field.
                        String codeName = MetaUtil.getPkFieldByTable(table).getName();
                        select.addSelectField(codeName);
                        select.addWhereAnd(GenerateNodes.genFieldIsNotNull("EMKTID"));
                        // The same select, code name and name list are passed first to the list
                        // component and then, by component name, through the factory.
                        fc.initData(dai, select, codeName, names);
                        f06.initData("t06FinanceOperType_ID", dai, select, codeName, names);
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The access opened at the start of initData is closed here, and any error from
                // closing is discarded.
                dai.close();
            } catch (Throwable e) {
            }
        }
        return true;
    }

    /**
     * The factory must have been installed by installFactory; otherwise factory2tab has no panel
     * for it and this call fails.
     */
    public void initAction(FilterComponentFactory factory, GeeInvoker invoker) {
        JPanel panel = factory2tab.get(factory);
        panel.putClientProperty(DocRentaRemedyFilterUI.INIT_ACTION, invoker);
    }

    /**
     * Adds the same tabbedPane with the same layout as initAdditionData, so tabbedPane must
     * already have been created there.
     */
    public void initLayout() throws Exception {
        this.setLayout(new BorderLayout());
        this.add(tabbedPane, BorderLayout.CENTER);
    }

    /**
     * Gathers the components and groups from all seven factories in tab order, and
     * AbstractGroupFilter.getGroupElement merges them into one element for the new
     * KrasTableFilter. It fails if called before initAdditionData has set f01 to f07.
     */
    @SuppressWarnings("unchecked")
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
        return new KrasTableFilter(AbstractGroupFilter.getGroupElement(components));
    }
}
