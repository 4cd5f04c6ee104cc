/*
 * Base for actions that run reports and user procedures against the current fact window.
 * execReport reads the current facade's model, filter and primary key, then either prints a report
 * directly or initializes a procedure on the server and hands it to startProcedure. The
 * startProcedure overloads converge on one private method. That method builds a chain of listeners
 * around a cloned window context, registers the chain with the dispatcher under the procedure id
 * and only then starts execution. getReportsForm keeps one selection form per action behind a soft
 * reference.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.ClientWindowContextListener;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.ProcedureCloseConnection;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.DataContext;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.procedure.SemanticProcedureListener;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.WindowPositionSaver;
import com.galsavex.wc.swing.dialog.SelectForAllForm;
import com.galsavex.wc.swing.procedure.ParametersListener;
import com.galsavex.wc.swing.procedure.UIDialogListener;
import com.galsavex.wc.swing.procedure.WizardMessageListener;
import com.galsavex.wc.util.id.ProcessId;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * базовое действие запуска отчётов и процедур
 */
public abstract class AbstractReportAction extends AbstractAction {

    /**
     * форма отчёта
     */
    private Reference<SelectForAllForm> repFormRef;


    protected AbstractReportAction() {
        super();
    }

    protected AbstractReportAction(String name) {
        super(name);
    }

    protected AbstractReportAction(String name, Icon icon) {
        super(name, icon);
    }

    /**
     * Returns the cached selection form, creating a new one when none exists or the soft reference
     * was cleared; each new form gets a position saver keyed "semantic"/"reportsForm" with a
     * default size of 400 by 400.
     */
    protected SelectForAllForm getReportsForm() {
        SelectForAllForm reportsForm = null;
        if (repFormRef != null) {
            reportsForm = repFormRef.get();
        }
        if (reportsForm == null) {
            reportsForm = new SelectForAllForm(Kernel.getInstance().getMainForm());
            reportsForm.addWindowListener(new WindowPositionSaver("semantic",
                    "reportsForm", new Dimension(400, 400)));
            repFormRef = new SoftReference<SelectForAllForm>(reportsForm);
        }
        return reportsForm;
    }

    /**
     * запуск процедуры и отчёта (печать)
     *
     * @param rep Структура, которая содержит значения из таблицы <code>report</code>
     * @param forAll Применять для всех записей
     */
    protected void execReport(ReportValue rep, boolean forAll) {
        FactInternalFacade factInternal = Kernel.getInstance().getCurrentInternalFacade();
        int modelId = factInternal.getModelId();
        AddSqlValue filter = factInternal.getFilter().getAddSql();
        Object pkValue = factInternal.getCurrentPkValue();
        try {
            // Exec types other than Report, Procedure and ProcedureXml do nothing here.
            switch (rep.getExecType()) {
                case Report:
                    Kernel.getInstance().getReportInterface().printReport(rep.getId(),
                            modelId, factInternal.getBankId(),
                            factInternal.getFactDscr().getId(),
                            filter, pkValue, forAll);
                    break;
                case Procedure:
                case ProcedureXml: {
                    // A run over all records needs the user's confirmation first; declining leaves
                    // the switch without starting anything.
                    if (forAll && !showForAllWarning(Kernel.getInstance().getMainForm())) {
                        break;
                    }
                    // The layer of the current attribute (null when there is none) and the layers
                    // of all selected attributes are both passed to the server when the procedure
                    // is initialized.
                    FactDscrAttrValue currGraph = factInternal.getFactMediator().getCurrentFactViewer().getCurrentFactDscrAttr();
                    Integer layerId = currGraph != null ? currGraph.getObjectId() : null;
                    List<FactDscrAttrValue> graphList = factInternal.getFactMediator().getCurrentFactViewer().getSelectedFactDscrAttrs();
                    List<Object> layerIds = new ArrayList<Object>();
                    for (FactDscrAttrValue graphAttr : graphList) {
                        layerIds.add(graphAttr.getObjectId());
                    }
                    Integer desId = rep.getObjectId();
                    try {
                        ProcedureSourceInterface remote = Kernel.getInstance().getSessionInstance().getProcedureSourceRemote();
                        // The server returns an id for the initialized procedure, and that id is
                        // the key under which the dispatcher hands out its messager and routes its
                        // messages.
                        String procedureId = remote.initializeProcedure(desId, modelId, factInternal.getBankId(), factInternal.getFactDscr().getObjectId(), layerId, layerIds, filter, pkValue, forAll);
                        // Procedures started from this action always get the semantic listener
                        // wrapper.
                        startProcedure(remote, procedureId, true, modelId, factInternal.getBankId());
                    } catch (Exception e) {
                        Kernel.getInstance().showError(e);
                    }
                }
                break;
            }
        } catch (Exception th) {
            Kernel.getInstance().showError(th);
        }
    }


    /**
     * запуск обработки сообщений и запуск процедуры
     *
     * @param remote      источник процедур
     * @param procedureId идентификатор процедуры
     */
    public static void startProcedure(ProcedureSourceInterface remote, String procedureId) throws ProcedureException {
        // Without a model or bank, the window context gets no model; the semantic wrapper is still
        // used.
        startProcedure(remote, procedureId, true, null, null);
    }

    /**
     * запуск процедуры, инициализированной над контекстом данных (из диалога процедуры)
     *
     * @param semantic    пост-обработку выполняет семантический рабочий стол
     * @param dataContext данные процедуры: их модель получает контекст окна процедуры
     */
    public static void startProcedure(ProcedureSourceInterface remote, ProcessId processId, boolean semantic,
            DataContext dataContext) throws ProcedureException {
        // The process id is turned into its string form, the same kind of key the other overloads
        // pass to the dispatcher.
        startProcedure(remote, String.valueOf(processId), semantic, dataContext.getModelId(), dataContext.getBankId());
    }

    /**
     * The procedure's window context gets the model and the bank's metamodel manager when the
     * bank is known, so its dialogs can read them.
     */
    private static void startProcedure(ProcedureSourceInterface remote, String procedureId, boolean semantic, Object modelId,
            Object bankId) throws ProcedureException {
        Dispatcher dispatcher = Kernel.getInstance().getDispatcher();
        ProcedureCloseConnection procListener = new ProcedureCloseConnection(dispatcher, procedureId, remote, Kernel.getInstance().getSessionInstance());
        // setModel is applied to the clone, not to the kernel's own window context.
        WindowContext winCtx = Kernel.getInstance().getWindowContext().clone();
        // With a null bank the model is not set at all, even when a model id was given.
        if (bankId != null) {
            winCtx.setModel(modelId, Kernel.getInstance().getMetaModelManager(bankId));
        }
        MessagesInterface procSender = dispatcher.getMessager(procedureId);
        ClientMessageListener sender = dispatcher.getDefaultListener();
        // Listener chain from inner to outer: the dialog listener on the default sender, the
        // wizard listener, and the parameters listener, which also holds the close-connection
        // handler and replies through the procedure's messager. Then comes the optional semantic
        // wrapper, and last the window-context wrapper registered with the dispatcher.
        WizardMessageListener listnerW = new WizardMessageListener(new UIDialogListener(sender,
                Kernel.getInstance().getSessionInstance()), Kernel.getInstance().getSessionInstance());
        ParametersListener listener = new ParametersListener(Kernel.getInstance().getSessionInstance(),
                procListener, listnerW, winCtx);
        listener.setMessager(procSender);
        ClientMessageListener sl = semantic ? new SemanticProcedureListener(listener) : listener;
        // Registration happens before remote.execute(), so the dispatcher already has a listener
        // for this id when execution begins.
        dispatcher.addListener(procedureId, new ClientWindowContextListener(sl, winCtx));
        remote.execute();
    }

    /**
     * Вывод сообщения о том, что будет выполнено не к одной семантической записи
     * 
     * @param component компонент, относительно которого будет находиться сообщение
     * @return <code>true</code> - продолжить
     */
    public static boolean showForAllWarning(Component component) {
        int i = JOptionPane.showConfirmDialog(component, LocaleResource.getString("dialog.procedures.forAllWarn"),
                LocaleResource.getString("dialogTitle.warning"), JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        // Only the Yes button continues; No or closing the dialog returns false.
        return i == JOptionPane.YES_OPTION;
    }
}
