/*
 * Keeps the enabled and pressed states of the shared toolbar and menu actions in step with one
 * open object form. The constructor caches the facade's rights, whether the object's table
 * supports files, and the attribute with the ANNUL logical type. It then listens to the current
 * viewer: a row change reruns fireChangeActionsState, and a column change recomputes only the two
 * relation-up actions. formChanged sets the form-level actions and then calls
 * fireChangeActionsState, so it is the full refresh. The static noForms disables every action that
 * either method sets.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.securitymodel.SemanticRightTester;
import com.galsavex.wc.semantic.desktop.ActionController;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.wcexception.WCException;

import javax.swing.AbstractAction;

/**
 * Посредник для управления состоянием приложения. Включает управление состоянием кнопок панели инструментов и пунктов меню
 */
public class ActionMediator {
    /**
     * Shared action set taken from the Kernel singleton; this class only toggles the states of its
     * actions.
     */
    private ActionController actionController = null;
    /**
     * Supplies the current row value and the current attribute, and receives the listener
     * registered below.
     */
    private CurrentFactViewer currentFactViewer = null;
    /**
     * Supplies rights, the model's row count, edit and archive modes, the filter and the parent
     * link for every rule.
     */
    private FactInternalFacade factInternalFacade = null;

    //правила на атрибутную метаинформацию
    private SemanticRightTester.SemanticFactDscrRights rights;

    //могут быть ли файлы у записей объекта
    private boolean hasXFiles = false;

    //аттрибут с логическим признаком Удалено
    private FactDscrAttrValue annulFda;

    public ActionMediator(FactMediator factMediator, FactInternalFacade factFacade) {
        factInternalFacade = factFacade;
        rights = factInternalFacade.getRights();

        try {
            // If this lookup throws WCException, the trace is printed and hasXFiles stays false,
            // so the three file actions remain disabled.
            hasXFiles = Kernel.getInstance().getSessionInstance().hasXFiles(factFacade.getBankId(),
                    factFacade.getFactDscr().getTableId());
        } catch (WCException e) {
            e.printStackTrace();
        }
        // Attribute whose value in the current row marks the record as annulled;
        // fireChangeActionsState reads it.
        annulFda = factFacade.getFactDscr().getFactDscrAttrByLogicalType(FieldLogicalType.ANNUL);

        actionController = Kernel.getInstance().getActionController();
        currentFactViewer = factMediator.getCurrentFactViewer();

        currentFactViewer.addChangeCurrentViewListener(new ChangeCurrentViewListener() {
            public void changeCurrentRow(ChangeViewEvent event) {
                // Most rules depend on the row count and on the current row's annul value, so a
                // row change reruns the whole recomputation. In that method && binds tighter than
                // ||, so Edit stays enabled while a record is being edited, whatever the rights or
                // archive state.
                fireChangeActionsState();
            }

            // Only the relation-up pair depends on the current attribute, so a column change
            // updates just those two actions.
            public void changeCurrentColumn(ChangeViewEvent event) {
                boolean nonEmpty = factInternalFacade.getFactModel().getRowCount() != 0;

                // переинициализируем actions связи вверх
                FactDscrAttrValue curFactDscrAttr = currentFactViewer.getCurrentFactDscrAttr();
                // Enabled when rows exist and the current attribute is non-null and has at least
                // one foreign-key description id in the current model.
                boolean enabledUpAction = nonEmpty && curFactDscrAttr != null
                        && 0 != curFactDscrAttr.getFkFactDscrIds(factInternalFacade.getModelId()).size();

                actionController.getRelationUpAction().setEnabled(enabledUpAction);
                actionController.getRelationUpAllAction().setEnabled(enabledUpAction);
            }
        });
    }

    /**
     * изменить состояние кнопок панели инструментов и соответствующих пунктов меню
     */
    public void fireChangeActionsState() {
        // текущий атрибут
        FactDscrAttrValue curFactDscrAttr = currentFactViewer.getCurrentFactDscrAttr();
        // можно ли установить/снять признак "удалено"
        boolean canAnnul = rights.canAnnulOn || rights.canAnnulOff;
        //присутствуют ли вообще какие-либо записи
        boolean nonEmpty = factInternalFacade.getFactModel().getRowCount() != 0;
        // запись не на редактировании
        boolean nonEdit = !factInternalFacade.isEditMode();
        // текущая запись отмечена к удалению
        boolean isCurValAnnul = canAnnul && nonEmpty
                && Boolean.TRUE.equals(currentFactViewer.getValueAtCurrentRow(annulFda));
        // функция отображения текущей записи на карту
        boolean canGraph = rights.canReadGraph && nonEmpty;
        // объект не архив
        boolean nonArch = !factInternalFacade.isArchive();

        //кнопка Копировать
        actionController.getCreateCopyFactAction().setEnabled(nonArch && nonEmpty && rights.canCreate);

        // кнопка Редактировать
        actionController.getEditAction().setEnabled(nonArch && nonEmpty && rights.canEdit && !isCurValAnnul || !nonEdit);
        // актив или нет кнопка Редактировать ?
        actionController.getEditAction().setPressed(nonArch && !nonEdit && !isCurValAnnul);

        //кнопка Удалить
        actionController.getDeleteAction().setEnabled(
                nonArch && nonEmpty && nonEdit && rights.canDelete && !isCurValAnnul);
        //кнопка Аннулировать
        actionController.getAnnulAction().setEnabled(nonArch && canAnnul && nonEmpty && nonEdit);
        //кнопка Сохранить
        actionController.getSaveAction().setEnabled(nonArch && factInternalFacade.canSave());
        //кнопка Найти
        actionController.getFindAction().setEnabled(nonEmpty);
        //кнопка Найти следующий
        actionController.getFindNextAction().setEnabled(nonEmpty);
        //кнопка Отфильтровать
        actionController.getFilterAction().setEnabled(
                nonEdit && (nonEmpty || factInternalFacade.getFilter().getConditionsSize() != 0));
        //кнопка Убрать фильтр
        actionController.getFilterRemoveAction().setEnabled(
                nonEdit && factInternalFacade.getFilter().getConditionsSize() != 0);
        //кнопка по возрастнию
        actionController.getAscSortAction().setEnabled(nonEdit && nonEmpty);
        //кнопка по убываннию
        actionController.getDescSortAction().setEnabled(nonEdit && nonEmpty);
        //кнопка перейти к связанным вниз
        actionController.getRelationDownAction().setEnabled(nonArch && nonEmpty && rights.canReadPk);

        // переинициализируем actions связи ввех
        boolean enabledUpAction = nonArch && nonEmpty && curFactDscrAttr != null
                && 0 != curFactDscrAttr.getFkFactDscrIds(factInternalFacade.getModelId()).size();
        // Same rule as on a column change, but here it also requires a non-archive object.
        actionController.getRelationUpAction().setEnabled(enabledUpAction);
        actionController.getRelationUpAllAction().setEnabled(enabledUpAction);


        //кнопка "связанные вниз.."
        boolean enabledKey = nonArch && nonEmpty && rights.canReadPk && nonEdit
                && factInternalFacade.getParentInternalObject() != null;

        // Reached only when the form was opened through a parent's link, rows exist, nothing is
        // being edited and primary-key reading is allowed.
        if (enabledKey) {
            ParentInternalObject parent = factInternalFacade.getParentInternalObject();
            FactInternalFacade parentFacade = parent.getFactInternalFacade();
            // While the parent is in edit mode, "to selected" also needs the parent form's
            // component for the linking column to exist and to be editing. A parent outside edit
            // mode leaves the action enabled.
            if (parentFacade.isEditMode()) {
                // Maps the parent's column to its attribute so that the form component can be
                // found by attribute id.
                FactDscrAttrValue parentFDA = parentFacade.getFactModel().getFactDscrAttrByColumn(parent.getColumn());
                EditableFormComponent editable = parentFacade.getFactMediator().getFactForm()
                        .getEditableComponentByFactDscrAttrId(parentFDA.getId());
                // доступно, только если EditableFormComponent родителя на редактировании
                enabledKey = editable != null && editable.isEditMode();
            }
        }
        // кнопка "К выбранному" при просмотре связанных
        actionController.getSaveKeyValueAction().setEnabled(enabledKey);

        // не архивный объект, в нем активна хоть одна запись, запись не на редактировании + таблица объекта поддерживает работу с файлами
        boolean enabledXFiles = hasXFiles && nonEmpty && nonEdit && nonArch;
        //кнопка Файлы..
        actionController.getXFilesDialogAction().setEnabled(enabledXFiles);
        //кнопка Добавить файл
        actionController.getXFilesAddAction().setEnabled(enabledXFiles);
        //кнопка Открыть выбранный файл
        actionController.getXFilesOpenAction().setEnabled(enabledXFiles);

        //кнопка Обновить версию записи
        actionController.getReloadAction().setEnabled(nonEdit);

        // Shared gate for the four map display actions. isCurValAnnul is only true when the user
        // may set or clear the annul flag, so without that right an annulled record does not
        // disable these actions, Edit or Delete.
        boolean isOn = nonArch && canGraph && !isCurValAnnul;
        //кнопка На карте..
        actionController.getShowGraphicObjectAction().setEnabled(isOn);
        //кнопка Добавить на карту
        actionController.getShowGraphicObjectsAction().setEnabled(isOn);
        //кнопка На новой карте..
        actionController.getShowGraphicObjectsNewAction().setEnabled(isOn);
        //кнопка Приближение-отдаление
        actionController.getAbrisAction().setEnabled(isOn);

        //кнопка Удалить с карты
        actionController.getDeleteGraphicAction().setEnabled(
                nonArch && nonEdit && canGraph && rights.canEdit && !isCurValAnnul);
        // The abris row listener is notified only when the abris action computed just above is
        // enabled.
        if (actionController.getAbrisAction().isEnabled()) {
            Kernel.getInstance().getAbrisRowListener().stateChanged();
        }
        // The archive abris state is set in formChanged or noForms, not in this method, so this
        // reads the last value one of those set.
        if (actionController.getAbrisArchiveAction().isEnabled()) {
            Kernel.getInstance().getAbrisArchiveRowListener().stateChanged();
        }

        //кнопка Процедура
        actionController.getProceduresAction().setEnabled(nonArch && nonEdit);
        //кнопка Отчеты
        actionController.getReportAction().setEnabled(nonArch && nonEdit);
        //кнопка меню Метрические процедуры
        for (AbstractAction action : actionController.getMetricProcs()) {
            // Metric procedures also need the right to read graphics; the non-metric ones below
            // need only a non-archive object outside edit mode.
            action.setEnabled(nonArch && nonEdit && rights.canReadGraph);
        }
        //кнопка меню Неметрические процедуры
        for (AbstractAction action : actionController.getNonMetricProcs()) {
            action.setEnabled(nonArch && nonEdit);
        }
    }

    /**
     * изменить состояние кнопок панели инструментов и соответствующих пунктов меню, включая внутренние
     */
    public void formChanged() {
        //признак того что объект не архив
        boolean nonArch = !factInternalFacade.isArchive();
        //кнопка Создать
        actionController.getCreateFactAction().setEnabled(nonArch && rights.canCreate);
        //кнопка Открыть карту
        actionController.getStartGraphicAction().setEnabled(nonArch && rights.canReadGraph);
        //кнопка Открыть карту в новом окне
        actionController.getStartGraphicNewAction().setEnabled(nonArch && rights.canReadGraph);

        //кнопка Закрыть
        actionController.getCloseAction().setEnabled(true);
        //кнопка Для всех объектов
        actionController.getForAllAction().setEnabled(nonArch);

        //кнопка Архивировать
        boolean canArchRead = rights.canArchRead;
        // Archive needs three checks in order, and each later check is skipped once one fails.
        // First, the bank parameter CpsBankZipOn must be non-empty and not "0". Second, the table
        // path must be non-empty. Third, the table must have fields of both the ZIP_OPER and
        // ZIP_VERSION logical types. Example: a parameter of "0" disables the action without
        // querying the table path.
        if (canArchRead) {
            String zipOn = factInternalFacade.getBuildModel().getBankParam(BankParamConstant.CpsBankZipOn);
            canArchRead = zipOn != null && zipOn.length() > 0 && !zipOn.equals("0");
        }
        if (canArchRead) {
            String tablePath = factInternalFacade.getBank().getTablePath(factInternalFacade.getFactDscr().getTableId(), true);
            canArchRead = tablePath != null && tablePath.length() > 0;
        }
        if (canArchRead) {
            TableValue table = factInternalFacade.getFactDscr().getTable();
            canArchRead = table.getTableFieldIdByLogicalType(FieldLogicalType.ZIP_OPER) != null
                            && table.getTableFieldIdByLogicalType(FieldLogicalType.ZIP_VERSION) != null;
        }


        // Unlike most actions, this one does not depend on the archive flag.
        actionController.getArchiveAction().setEnabled(canArchRead);

        //кнопка Архив на карте
        actionController.getAbrisArchiveAction().setEnabled(rights.canArchReadGraph);

        // остальные кнопки
        fireChangeActionsState();
    }

    /**
     * Disables every action that formChanged and fireChangeActionsState set, and does not notify
     * the abris listeners. It is static, so it needs only the ActionController.
     */
    public static void noForms(ActionController actionController) {
        actionController.getCreateFactAction().setEnabled(false);
        actionController.getCreateCopyFactAction().setEnabled(false);
        actionController.getEditAction().setEnabled(false);
        // Clearing only the enabled state would leave Edit shown as pressed, so the pressed flag
        // is reset too.
        actionController.getEditAction().setPressed(false);
        actionController.getDeleteAction().setEnabled(false);
        actionController.getAnnulAction().setEnabled(false);
        actionController.getSaveAction().setEnabled(false);
        actionController.getFindAction().setEnabled(false);
        actionController.getFindNextAction().setEnabled(false);
        actionController.getFilterAction().setEnabled(false);
        actionController.getFilterRemoveAction().setEnabled(false);
        actionController.getAscSortAction().setEnabled(false);
        actionController.getDescSortAction().setEnabled(false);
        actionController.getRelationDownAction().setEnabled(false);
        actionController.getRelationUpAction().setEnabled(false);
        actionController.getRelationUpAllAction().setEnabled(false);
        actionController.getSaveKeyValueAction().setEnabled(false);
        actionController.getArchiveAction().setEnabled(false);
        actionController.getAbrisArchiveAction().setEnabled(false);
        actionController.getXFilesDialogAction().setEnabled(false);
        actionController.getXFilesAddAction().setEnabled(false);
        actionController.getXFilesOpenAction().setEnabled(false);
        actionController.getReloadAction().setEnabled(false);
        actionController.getShowGraphicObjectAction().setEnabled(false);
        actionController.getShowGraphicObjectsAction().setEnabled(false);
        actionController.getShowGraphicObjectsNewAction().setEnabled(false);
        actionController.getAbrisAction().setEnabled(false);
        actionController.getDeleteGraphicAction().setEnabled(false);
        actionController.getStartGraphicAction().setEnabled(false);
        actionController.getStartGraphicNewAction().setEnabled(false);
        actionController.getReportAction().setEnabled(false);
        actionController.getCloseAction().setEnabled(false);
        actionController.getProceduresAction().setEnabled(false);
        actionController.getForAllAction().setEnabled(false);
        for (AbstractAction action : actionController.getMetricProcs()) {
            action.setEnabled(false);
        }
        for (AbstractAction action : actionController.getNonMetricProcs()) {
            action.setEnabled(false);
        }
    }
}
