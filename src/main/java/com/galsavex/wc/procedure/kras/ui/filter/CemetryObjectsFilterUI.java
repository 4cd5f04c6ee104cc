/*
 * Builds a tabbed filter dialog for cemetery objects with four tabs, each backed by its own
 * FilterComponentFactory and panel, and returns their combined conditions as a KrasTableFilter.
 * Only the first two tabs hold combo boxes that need database rows. For each of them, initData
 * stores a loader on the tab panel under the INIT_ACTION client property, and a change listener
 * runs and clears that loader when the tab is selected. initLayout runs the first tab's loader at
 * once. The order the code needs is initDialogContext, initAdditionData (builds the tabs and fills
 * factory2tab), initData, then initLayout.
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
import com.galsavex.wc.swing.component.listener.GeeInvoker;
import com.galsavex.wc.swing.filter.AbstractFilterListComponent;
import com.galsavex.wc.swing.filter.AbstractGroupFilter;
import com.galsavex.wc.swing.filter.FilterComponent;
import com.galsavex.wc.swing.filter.FilterComponentFactory;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.util.annotations.mm.Field;
import com.galsavex.wc.util.annotations.mm.MmInjector;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CemetryObjectsFilterUI extends ComponentUIDialog<KrasTableFilter> {

    /**
     * Client property key on a tab panel, whose value is a GeeInvoker still waiting to load that
     * tab's data, or null once taken.
     */
    private final static String        INIT_ACTION             = "INIT_ACTION";

    /**
     * Bound to the Cemetery_ID column and used as the combo box field on the first tab.
     */
    @Field(pktable = "Cemetery_ID", field = "Cemetery_ID")
    private TableFieldValue            cemetryName             = null;
    @Field(pktable = "CemeteryObjType_ID", field = "CemeteryObjType_ID")
    private TableFieldValue            cemetryObjectTypeName   = null;
    @Field(pktable = "CemeteryObjects_ID", field = "Sector")
    private TableFieldValue            cemetryObjectSector     = null;
    @Field(pktable = "CemeteryObjects_ID", field = "TerrNumber")
    private TableFieldValue            cemetryObjectNumber     = null;
    
    @Field(pktable = "CemeteryObjects_ID", field = "Cemetery_ID")
    private TableFieldValue            cemeteryID     = null;
    @Field(pktable = "CemeteryObjects_ID", field = "CemeteryObjType_ID")
    private TableFieldValue            cemeteryObjTypeID     = null;

    private WindowContext              wctx;
    private JTabbedPane                tabbedPane;

    /**
     * Maps each installed factory to its tab panel, so initAction and initLayout can find the
     * panel that holds a factory's INIT_ACTION.
     */
    private Map<FilterComponentFactory, JPanel> factory2tab = new HashMap<FilterComponentFactory, JPanel>();

    /**
     * f01 to f04 are set by initTab01 to initTab04, and getAdditionData reads them in that order.
     */
    private FilterComponentFactory     f01;
    private FilterComponentFactory     f02;
    private FilterComponentFactory     f03;
    private FilterComponentFactory     f04;

    @Override
    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        this.wctx = wctx;
        dm.setTitle("Фильтр");
    }

    @Override
    public void initAdditionData(KrasTableFilter additionParam) throws Exception {
        // Injection has to come before the initTab calls, because they pass the annotated fields
        // to the factories.
        MmInjector.injectClass(wctx.getMmm(), wctx.getModelId(), this);

        tabbedPane = new JTabbedPane();
        initTab01();
        initTab02();
        initTab03();
        initTab04();

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
    }

    protected void initTab01() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addComboBoxValues("cemetryName", "Описание (кладбища)", cemetryName);
        factory.unionGroupChildFilter("cemetryNameGroup", cemeteryID, new String[0]);

        this.f01 = installFactory(factory, "Описание (кладбища)");
    }
    protected void initTab02() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addComboBoxValues("cemetryObjectTypeName", "Наименование (вид объекта кладбищ)", cemetryObjectTypeName);
        factory.unionGroupChildFilter("cemetryObjectTypeGroup", cemeteryObjTypeID, new String[0]);
        
        this.f02 = installFactory(factory, "Наименование (вид объекта кладбищ)");
    }
    protected void initTab03() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        // Tabs three and four hold only text fields and never get an INIT_ACTION, so selecting
        // them stops at the listener's null check.
        factory.addText("cemetryObjectSector", "Сектор (объекты кладбищ)", cemetryObjectSector);

        this.f03 = installFactory(factory, "Сектор (объекты кладбищ)");
    }
    protected void initTab04() throws Exception {
        FilterComponentFactory factory = new FilterComponentFactory();
        factory.addText("cemetryObjectNumber", "Номер участка (объекты кладбищ)", cemetryObjectNumber);

        this.f04 = installFactory(factory, "Номер участка (объекты кладбищ)");
    }

    /**
     * Installs the factory's components into a new panel, adds that panel as a tab in call order,
     * and records the pairing for initAction.
     */
    private FilterComponentFactory installFactory(FilterComponentFactory factory, String title) {
        JPanel panel;
        factory.install(panel = new JPanel());

        tabbedPane.addTab(title, panel);
        factory2tab.put(factory, panel);
        return factory;
    }

    @Override
    public boolean close(boolean ok) throws Exception {
        return true;
    }

    @Override
    public boolean initData(final ClientDialogContext ctx) throws Exception {
        DataAccessInterface dai = ctx.getDataAccess();
        try {
            // Runs a tab's pending init action once, on its first selection
            tabbedPane.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    // The cast holds because every tab is a JPanel added by installFactory.
                    JPanel tab = (JPanel) tabbedPane.getSelectedComponent();
                    GeeInvoker invoker = (GeeInvoker) tab.getClientProperty(INIT_ACTION);
                    // This unlocked check lets tabs with no pending loader return without taking
                    // the lock.
                    if (invoker == null) {
                        return;
                    }
                    // The check is repeated under the tab's lock so that only one caller takes the
                    // invoker and clears the property; the loader itself runs after the lock is
                    // released.
                    synchronized (tab) {
                        invoker = (GeeInvoker) tab.getClientProperty(INIT_ACTION);
                        if (invoker == null) {
                            return;
                        }
                        tab.putClientProperty(INIT_ACTION, null);
                    }
                    try {
                        invoker.invoke();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
            initAction(f01, new GeeInvoker() {
                @Override
                public void invoke() throws Exception {
                    // Each loader opens its own data access when it runs, separate from the one
                    // initData closes before returning.
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        AbstractFilterListComponent fc = (AbstractFilterListComponent) f01.getFilterComponent("cemetryName");
                        TableValue table = MetaUtil.getFkTableByField(cemeteryID);
                        TableFieldValue nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME);
                        SQLSelect select = new SQLSelect();
                        select.setTable(table.getName());
                        List<String> names = new ArrayList<String>();
                        for (TableFieldValue tf : new TableFieldValue[] { nameField }) {
                            String name = tf.getName();
                            select.addSelectField(name);
                            names.add(name);
                        }
                        String codeName = MetaUtil.getPkFieldByTable(table).getName();
                        select.addSelectField(codeName);

                        // A BurialPlaceTypes user property limits cemeteries to the names it
                        // lists, separated by semicolons, e.g. "A;B" adds a condition that Name is
                        // A or B; without the property every non-null name is offered.
                        String burialPlaceTypes = ctx.getSessionInstance().getUserProperty("BurialPlaceTypes", null);
                        if (burialPlaceTypes != null) {
                            String[] split = burialPlaceTypes.split(";");
                            List<String> cemetryNames = new ArrayList<String>(Arrays.asList(split));
                            select.addWhereAnd(GenerateNodes.genFieldInConsts("Name", cemetryNames));
                        }

                        select.addWhereAnd(GenerateNodes.genFieldIsNotNull("Name"));

                        // The same select, code column and name list go both to the component and
                        // to the factory entry with the same id.
                        fc.initData(dai, select, codeName, names);
                        f01.initData("cemetryName", dai, select, codeName, names);
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });
            initAction(f02, new GeeInvoker() {
                @Override
                public void invoke() throws Exception {
                    DataAccessInterface dai = ctx.getDataAccess();
                    try {
                        AbstractFilterListComponent fc = (AbstractFilterListComponent) f02.getFilterComponent("cemetryObjectTypeName");
                        TableValue table = MetaUtil.getFkTableByField(cemeteryObjTypeID);
                        TableFieldValue nameField = MetaUtil.getTableFieldByLogicalType(table, FieldLogicalType.NAME);
                        SQLSelect select = new SQLSelect();
                        select.setTable(table.getName());
                        List<String> names = new ArrayList<String>();
                        for (TableFieldValue tf : new TableFieldValue[] { nameField }) {
                            String name = tf.getName();
                            select.addSelectField(name);
                            names.add(name);
                        }
                        String codeName = MetaUtil.getPkFieldByTable(table).getName();
                        select.addSelectField(codeName);
                        
                        select.addWhereAnd(GenerateNodes.genFieldIsNotNull("Name"));
                        
                        fc.initData(dai, select, codeName, names);
                        f02.initData("cemetryObjectTypeName", dai, select, codeName, names);
                    } finally {
                        ctx.closeDataAccess(dai);
                    }
                }
            });
            
            
            
        } catch(Exception e){
            // Errors while registering the listener or loaders are only printed, and the method
            // still returns true.
            e.printStackTrace();
        } finally {
            try {
                // Exceptions from closing are swallowed so that they cannot replace the method's
                // result.
                dai.close();
            } catch (Throwable t) {
            }
        }
        
        return true;
    }

    /**
     * The factory must already be in factory2tab, or get returns null and putClientProperty throws
     * a NullPointerException; a second call replaces the pending invoker.
     */
    public void initAction(FilterComponentFactory factory, GeeInvoker invoker) {
        JPanel panel = factory2tab.get(factory);
        panel.putClientProperty(INIT_ACTION, invoker);
    }

    @Override
    public void initLayout() throws Exception {
        setLayout(new BorderLayout());

        add(tabbedPane, BorderLayout.CENTER);

        // This needs initData to have stored f01's loader. The loader is invoked directly, without
        // clearing INIT_ACTION, because the first tab is selected from the start.
        JPanel panel = factory2tab.get(f01);
        GeeInvoker invoker = (GeeInvoker) panel.getClientProperty(INIT_ACTION);
        invoker.invoke();
    }

    @Override
    public KrasTableFilter getAdditionData() throws Exception {
        List<FilterComponent> components = new ArrayList<FilterComponent>();
        // Components are gathered from all four tabs, whether or not a tab was ever opened.
        components.addAll(f01.getComponentsWithGroups());
        components.addAll(f02.getComponentsWithGroups());
        components.addAll(f03.getComponentsWithGroups());
        components.addAll(f04.getComponentsWithGroups());

        return new KrasTableFilter(AbstractGroupFilter.getGroupElement(components));
    }
}
