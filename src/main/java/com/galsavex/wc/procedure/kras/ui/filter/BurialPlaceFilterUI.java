/*
 * Builds a dialog that filters burial records and returns the filled-in conditions as one SQL
 * element. The filters cover cemetery name, sector, person name, birth and death dates, burial
 * date and burial status. initDialogContext keeps the window context, which initAdditionData needs
 * to inject metadata into the annotated fields and to build the single FilterComponentFactory.
 * initData, initLayout and getAdditionData all use that factory, so they can only run after
 * initAdditionData. initData loads the status combo box rows from the table that the burial status
 * key refers to.
 */
package com.galsavex.wc.procedure.kras.ui.filter;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.dataaccess.DataAccessInterface;
import com.galsavex.wc.metamodel.MetaUtil;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.GenerateNodes;
import com.galsavex.wc.sqlmodel.querys.SQLSelect;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.filter.AbstractFilterListComponent;
import com.galsavex.wc.swing.filter.AbstractGroupFilter;
import com.galsavex.wc.swing.filter.FilterComponent;
import com.galsavex.wc.swing.filter.FilterComponentFactory;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.annotations.mm.Field;
import com.galsavex.wc.util.annotations.mm.MmInjector;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class BurialPlaceFilterUI extends ComponentUIDialog<KrasTableFilter> {

    @Field(pktable = "Cemetery_ID", field = "Name")
    private TableFieldValue            cemetryName            = null;
    @Field(pktable = "CemeteryObjects_ID", field = "Sector")
    private TableFieldValue            cemetrySector          = null;

    @Field(pktable = "User_ID", field = "Name")
    private TableFieldValue            userName               = null;
    @Field(pktable = "User_ID", field = "Birthday")
    private TableFieldValue            userBirthday           = null;
    @Field(pktable = "User_ID", field = "ADate")
    private TableFieldValue            userAnnul              = null;

    @Field(pktable = "Burial_ID", field = "BurialDate")
    private TableFieldValue            burialDate             = null;
    @Field(pktable = "BurialStatus_ID", field = "BurialStatus_ID")
    private TableFieldValue            burialStatusName       = null;

    /**
     * These four Burial_ID fields are the link fields passed to unionGroupChildFilter, one per
     * group.
     */
    @Field(pktable = "Burial_ID", field = "Cemetery_ID")
    private TableFieldValue            cemeteryID             = null;
    @Field(pktable = "Burial_ID", field = "CemeteryObjects_ID")
    private TableFieldValue            cemeteryObjectsID      = null;
    @Field(pktable = "Burial_ID", field = "User_ID")
    private TableFieldValue            userID                 = null;
    @Field(pktable = "Burial_ID", field = "BurialStatus_ID")
    private TableFieldValue            burialStatusID         = null;

    private WindowContext              wctx;
    /**
     * Created in initAdditionData, and dereferenced by initData, initLayout and getAdditionData.
     */
    private FilterComponentFactory     factory;

    @Override
    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        this.wctx = wctx;
        dm.setTitle("Фильтр");
    }

    @Override
    public void initAdditionData(KrasTableFilter additionParam) throws Exception {
        MmInjector.injectClass(wctx.getMmm(), wctx.getModelId(), this);

        // Components are added before the group that lists them. Each unionGroupChildFilter call
        // takes a group id, a link field and the ids of components already added, e.g. "user"
        // takes userName, userBirthday and userAnnul, while "cemetry" passes an empty array.
        factory = new FilterComponentFactory();
        factory.addText("cemetryName", "Описание (кладбища)", cemetryName);
        factory.unionGroupChildFilter("cemetry", cemeteryID, new String[0]);
        factory.addText("cemetrySector", "Сектор (объекты кладбищ)", cemetrySector);
        factory.unionGroupChildFilter("cemeteryObjects", cemeteryObjectsID, new String[] { "cemetrySector" });
        factory.addText("userName", "ФИО (Физические лица)", userName);
        factory.addDateInterval("userBirthday", "Дата рождения (Физические лица)", userBirthday);
        factory.addDateInterval("userAnnul", "Дата смерти (Физические лица)", userAnnul);
        factory.unionGroupChildFilter("user", userID, new String[] { "userName", "userBirthday", "userAnnul" });
        factory.addDateInterval("userBurial", "Дата захоронения", burialDate);
        factory.addComboBoxValues("burialStatus", "Статус захоронения", burialStatusName);
        factory.unionGroupChildFilter("burialStatusGroup", burialStatusID, new String[] { "burialStatus" });
    }

    @Override
    public boolean initData(ClientDialogContext ctx) throws Exception {
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // The cast relies on addComboBoxValues having made "burialStatus" an
            // AbstractFilterListComponent.
            AbstractFilterListComponent fc = (AbstractFilterListComponent) factory.getFilterComponent("burialStatus");
            // Rows come from the table that burialStatusID refers to: its NAME-typed field gives
            // the visible text and its primary key gives the code.
            TableValue table = MetaUtil.getFkTableByField(burialStatusID);
            TableFieldValue nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME);
            SQLSelect select = new SQLSelect();
            select.setTable(table.getName());
            List<String> names = new ArrayList<String>();
            // names collects the display columns and the key column is selected after them, so
            // with name column N and key K the query selects N, K while names holds only N.
            for (TableFieldValue tf : new TableFieldValue[] { nameField }) {
                String name = tf.getName();
                select.addSelectField(name);
                names.add(name);
            }
            String codeName = MetaUtil.getPkFieldByTable(table).getName();
            select.addSelectField(codeName);

            // The condition names the column Name literally rather than using nameField's name.
            select.addWhereAnd(GenerateNodes.genFieldIsNotNull("Name"));

            fc.initData(dai, select, codeName, names);
            factory.initData("burialStatus", dai, select, codeName, names);
        } finally {
            // Closed in finally so the data access is released even when the lookup or loading
            // throws.
            ctx.closeDataAccess(dai);
        }
        return true;
    }

    @Override
    public boolean close(boolean ok) throws Exception {
        return true;
    }

    @Override
    public void initLayout() throws Exception {
        JPanel panel = new JPanel(new BorderLayout());
        factory.install(panel);

        setLayout(new BorderLayout());
        setSize(600, 800);
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public KrasTableFilter getAdditionData() throws Exception {
        List<FilterComponent> components = new ArrayList<FilterComponent>();
        components.addAll(factory.getComponentsWithGroups());
        // All components and groups are merged into one SQL element, which the returned filter
        // carries.
        return new KrasTableFilter(AbstractGroupFilter.getGroupElement(components));
    }
}
