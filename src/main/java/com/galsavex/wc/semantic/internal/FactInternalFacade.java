/*
 * Backs one window that shows and edits the facts of a single fact description in one bank. The
 * constructor resolves the user's rights and builds the FactModel and FactBuildModel. It prepares
 * reading and gives the model the attribute ids that reading returns, then creates the
 * FactMediator, which supplies the form, table, viewer and editor, and finally reads the first
 * batch of facts. The editMode flag is the shared state. setEditMode switches the editor and form
 * between editable and read-only and asks whether to keep unsaved changes, and saveAction, the
 * create methods and closing all go through it. Deleting facts or graphics goes to the data source
 * from the build model, and the table model and current-row viewer are then updated to match.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactErrors;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.Filter;
import com.galsavex.wc.factmodel.WherePartIn;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.manager.MetaModelClientManager;
import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.FieldLogicalType;
import com.galsavex.wc.securitymodel.Rights;
import com.galsavex.wc.securitymodel.SemanticRightTester;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.procedure.ReportList;
import com.galsavex.wc.util.FieldTypes;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.Nullable;

public class FactInternalFacade implements FactFacade
{
    /**
     * Set from outside through setCreatingObject; saveAction reads it to decide whether to check
     * CHANGE access after a commit.
     */
    private boolean creatingObject = false;
    private FactDscrValue factDscr;
    private BankValue bankValue;
    private boolean archive;
    private String title;
    private int id;

    private FactMediator factMediator;
    private FactModel factModel;
    private FactBuildModel factBuildModel;
    private int layerId;
    /**
     * Id of the attribute with the GRAPHIC_ID logical type. It is looked up only when the rights
     * allow reading graphics; otherwise it stays null, both show-graphic methods return at once,
     * and the report list is built without graphics.
     */
    private Object graphFdaId;
    private ParentInternalObject parentInternalObject;
    private boolean editMode = false;
    private Filter filter;
    private ReportList reportList;
    private SemanticRightTester.SemanticFactDscrRights rights;

    public FactInternalFacade(int id,
                              String title,
                              BankValue bankValue,
                              FactDscrValue factDscrValue,
                              boolean archive,
                              Filter filter,
                              ParentInternalObject parentInternalObject) throws FactException {
        this.id = id;
        this.bankValue = bankValue;
        this.factDscr = factDscrValue;
        this.archive = archive;
        this.title = title;
        this.filter = filter;
        this.parentInternalObject = parentInternalObject;
        try {
            // Rights come first because the graphic lookup below depends on them; a MetaException
            // is rethrown as a FactException with UNHANDLED_EXCEPTION.
            rights = SemanticRightTester.getSemanticFactDscrRights(Kernel.getInstance().getMetaModelManager(bankValue.getObjectId()), factDscrValue);
        } catch (MetaException e) {
            throw new FactException(FactErrors.UNHANDLED_EXCEPTION, e);
        }

        // Order matters: the build model takes the FactModel, and initReading must run before
        // initAttrList because it supplies the attribute ids that were read.
        factModel = new FactModel(this);
        factBuildModel = new FactBuildModel(this, factModel, archive);
        factBuildModel.initReading();
        factModel.initAttrList(factBuildModel.getReadedFactDscrAttrIds());

        factMediator = new FactMediator(this, title, id);
        layerId = factDscrValue.getLayerId();
        if (rights.canReadGraph) {
            // Stays null if the description has no GRAPHIC_ID attribute or graph reading is not
            // allowed.
            graphFdaId = factDscrValue.getFactDscrAttrIdByLogicalType(FieldLogicalType.GRAPHIC_ID);
        }
        // The first batch is read only after the mediator and the graphic attribute are in place.
        factBuildModel.readFirstFacts();

    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public FactInternalForm getInternalForm() {
        return factMediator.getInternalForm();
    }

    public FactMediator getFactMediator() {
        return factMediator;
    }

    public FactModel getFactModel() {
        return factModel;
    }

    public FactBuildModel getBuildModel() {
        return factBuildModel;
    }

    public BankValue getBank() {
        return bankValue;
    }

    public Object getBankId() {
        return bankValue.getObjectId();
    }

    public int getModelId() {
        return bankValue.getModelId();
    }

    public FactDscrValue getFactDscr() {
        return factDscr;
    }

    public int getLayerId() {
        return layerId;
    }

    public SemanticRightTester.SemanticFactDscrRights getRights() {
        return rights;
    }

    public boolean isArchive() {
        return archive;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Does nothing when the state does not change. Leaving edit mode with changes asks the user,
     * where 0 is save, 1 is don't save and 2 is cancel. Leaving without changes just deactivates
     * the editor and locks the form. Entering edit mode activates the editor and unlocks the form.
     * Every path except cancel ends by resetting the row count and refreshing action states.
     */
    public void setEditMode(boolean state) {
        if (editMode == state) {
            return;
        }
        editMode = state;
        if (!editMode) {
            if (factMediator.editingStoppedAndIsChange()) {
                String save = LocaleResource.getString("button.save");
                String dontSave = LocaleResource.getString("button.dontSave");
                String cancel = LocaleResource.getString("button.cancel");
                String[] options = { save, dontSave, cancel };
                // Cancel is the default button, so pressing Enter keeps the user in edit mode.
                int result = JOptionPane.showOptionDialog(getInternalForm(), LocaleResource.getString("dialogText.saveChanges"), getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, cancel);
                switch (result) {
                    case 0:
                        try {
                            factMediator.getCurrentFactEditor().commit(true);
                        } catch (FactException e) {
                            Kernel.getInstance().showError(e);
                            // A failed commit puts the flag back to true so the user can correct
                            // the input. The break still leads to the row-count reset and the
                            // action refresh below.
                            editMode = true;
                            break;
                        }
                        try {
                            factMediator.getFactForm().setEditableValueComponents(false);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                        break;
                    case 1:
                        try {
                            factMediator.getFactForm().setEditableValueComponents(false);
                        } catch (MetaException e) {
                            Kernel.getInstance().showError(e);
                        }
                        // Discarding restores the edited values and then deactivates the editor,
                        // so the window returns to view mode.
                        factMediator.getCurrentFactEditor().rollback();
                        factMediator.getCurrentFactEditor().deActivate();
                        break;
                    case 2:
                    // Closing the dialog counts the same as cancel: the window stays editable, and
                    // the early return skips the row-count reset.
                    case JOptionPane.CLOSED_OPTION:
                        editMode = true;
                        factMediator.getActionMediator().fireChangeActionsState();
                        return;
                    }
            } else {
                getFactMediator().getCurrentFactEditor().deActivate();
                try {
                    factMediator.getFactForm().setEditableValueComponents(false);
                } catch (MetaException e) {
                    Kernel.getInstance().showError(e);
                }
            }
            factMediator.setFromRowCount(FactMediator.COUNT_FROM_MODEL_UPDATE);
        } else {
            getFactMediator().getCurrentFactEditor().activate();
            try {
                factMediator.getFactForm().setEditableValueComponents(true);
            } catch (MetaException e) {
                Kernel.getInstance().showError(e);
                // If the form cannot become editable, the editor is deactivated again, while the
                // flag stays true.
                getFactMediator().getCurrentFactEditor().deActivate();
            }
        }
        factMediator.getActionMediator().fireChangeActionsState();
    }

    /**
     * Returns true only when edit mode really ended. A cancel or a failed commit in setEditMode
     * leaves it on, and the form then refuses to close.
     */
    public boolean saveBeforeCloseAndCanClose() {
        if (isEditMode()) {
            setEditMode(false);
        }
        return (!isEditMode());
    }


    /**
     * Called by the form when it closes. It unregisters this window from the Kernel by id, closes
     * the data source, releases the mediator's links and drops the parent reference.
     */
    public void releaseLinks() {
        Kernel.getInstance().removeFactInternal(getId());
        factBuildModel.closeFactSource();
        factMediator.releaseLinks();
        parentInternalObject = null;
    }

    public void closeFacade() {
        getInternalForm().doDefaultCloseAction();
    }

    /**
     * After the user confirms, deletes the selected facts in the data source with one WHERE pk IN
     * (ids) condition and removes their rows from the model. It then moves the current row to the
     * first deleted position, kept within range.
     */
    public void deleteSelectedFacts() {
        String remove = LocaleResource.getString("button.remove");
        String cancel = LocaleResource.getString("button.cancel");
        Object[] options = {remove, cancel};
        int result = JOptionPane.showOptionDialog(getFactMediator().getInternalForm(), LocaleResource.getString("dialogText.removeObjects"), LocaleResource.getString("dialogTitle.warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, remove);
        // OK_OPTION is 0, which is the index of the remove button.
        if (result != JOptionPane.OK_OPTION) {
            return;
        }

        try {
            CurrentFactViewer factViewer = factMediator.getCurrentFactViewer();
            int currentColumn = factViewer.getCurrentColumn();
            //удаляем все выделенные записи являющиеся фактами, так как
            //видимые в таблице выделенные записи могут быть не фактами.
            List pk = factMediator.getSelectedFactsIds();
            AddSqlValue asv = new AddSqlValue();
            asv.addWherePartAnd(new WherePartIn((Integer) factModel.getPkFactDscrAttrId(), pk));
            factBuildModel.getFactSourceInterface().deleteFact(asv);     
            int[] selected = factMediator.getSelectedRows();
            int row0 = selected[0];
            factModel.deleteRows(selected);

            if (factModel.getRowCount() > 0) {
                // Example: rows 3 and 4 of 5 deleted leaves 3 rows; row0 = 3 is past the last
                // index 2, so row 2 becomes current.
                if (row0 > factModel.getRowCount()-1) {
                    factViewer.fireChangeCurrentRow(new ChangeViewEvent(this, factModel.getRowCount() - 1));
                } else {
                    factViewer.fireChangeCurrentRow(new ChangeViewEvent(this, row0));
                }
                factViewer.fireChangeCurrentColumn(new ChangeViewEvent(this, currentColumn));
            } else {
                // An empty table gets -1 as the current row, meaning no current fact.
                factViewer.fireChangeCurrentRow(new ChangeViewEvent(this, -1));
            }
            factMediator.setFromRowCount(FactMediator.COUNT_FROM_MODEL_UPDATE);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    /**
     * Deletes the graphic of each selected fact in turn without forcing it. A BROKEN_GRAPHIC error
     * asks the user: yes forces the delete, no skips that fact, and cancel stops the loop, leaving
     * earlier facts already changed. Any other FactException is rethrown and ends the loop in the
     * outer catch.
     */
    public void deleteSelectedGraphic() {
        String execute = LocaleResource.getString("button.execute");
        String cancel = LocaleResource.getString("button.cancel");
        Object[] options = {execute, cancel};
        int result = JOptionPane.showOptionDialog(getFactMediator().getInternalForm(), LocaleResource.getString("dialogText.deleteGraphic"), LocaleResource.getString("dialogTitle.warning"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, execute);
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        try {
            List ids = factMediator.getSelectedFactsIds(); // получаем id фактов, c которыми удаляем графику
            FactSourceInterface fsi = factBuildModel.getFactSourceInterface();
            for (int i = 0; i < ids.size(); i++) {
                Object id = ids.get(i);
                Fact updatedFact = null;
                try {
                    updatedFact = fsi.deleteGraphic(id, false);
                }
                catch (FactException e) {
                    if (e.getErrorCode() == FactErrors.BROKEN_GRAPHIC) { // ту ошибку кэтчим
                        String msg = MessageFormat.format(LocaleResource.getString("dialogText.deleteGraphic.broken"), new Object[] {id});
                        int res = JOptionPane.showConfirmDialog(getInternalForm(), msg);
                        if (res == JOptionPane.YES_OPTION) { // удаляем принудительно
                            updatedFact = fsi.deleteGraphic(id, true);
                        }
                        else if (res == JOptionPane.CANCEL_OPTION) { // прерываем цикл удаления записей
                            return;
                        }
                    }
                    else {
                        throw e;
                    }
                }
                // Only facts that actually came back from the source are replaced in the table, so
                // a skipped fact is left as it was.
                if (updatedFact != null)
                    factModel.updateFact(updatedFact); // обновляем факт в таблице
            }
        }
        catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    public int getTablePosition() {
        return factMediator.getInternalForm().getTablePosition();
    }

    public void setTablePosition(int position) {
        factMediator.getInternalForm().setTablePosition(position);
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public Filter getFilter() {
        // Copies the model's current sort into the filter each time, so a caller gets the ordering
        // the user has set.
        filter.setOrderParts(factModel.getOrderParts());
        return filter;
    }

    /**
     * The stored filter is replaced by one that reads with addSql as given, then the records are
     * read again.
     */
    public void resetFilter(final AddSqlValue addSql) {
        setFilter(new Filter() {
            @Override
            public AddSqlValue getAddSql() {
                return addSql;
            }
        });
        reload();
    }

    public MetaModelClientManager getMetaModelManager() {
        return Kernel.getInstance().getMetaModelManager(getBankId());
    }

    public @Nullable Fact getCurrentFact() {
        return factMediator.getCurrentFactViewer().getCurrentFact();
    }

    public List <FactDscrAttrValue> getFactDscrAttrs() {
        return factModel.getFactDscrAttrs();
    }
    
    /**
     * Returns null when the model has no primary-key attribute or when no valid row is selected;
     * getSelectedRow gives -1 for no selection.
     */
    public Object getCurrentPkValue() {
        Object pk = null;
        if (factModel.getPkFactDscrAttrId() != null)
        {
            int row = factMediator.getFactTable().getSelectedRow();
            if (row >= 0 && row < factMediator.getFactTable().getRowCount())
                pk = factModel.getFact(row).getFactAttrValue(factModel.getPkFactDscrAttrId());
        }
        return pk;
    }

    public ReportList getReportList() {
        // Built once on first use and cached. The graphic flag depends on whether graphFdaId was
        // resolved in the constructor.
        if (reportList == null) {
            reportList = new ReportList(Kernel.getInstance().getMetaModelManager(getBankId()), getGraphFdaId() != null, true, getFactDscr().getObjectId());
        }
        return reportList;
    }

    public boolean canSave() {
        return isEditMode();
    }

    /**
     * Saves silently first when editing; if the save fails, the error is shown and no object is
     * created. The second check is needed because setEditMode can leave edit mode on, and then no
     * new object is created.
     */
    public void createNewObject() {
        if (isEditMode()) {
            try {
                    saveAction(true);
            } catch (FactException e) {
                    Kernel.getInstance().showError(e);
                    return;
            }
            setEditMode(false);
        }
        if (!isEditMode()) {
            factModel.createNewObject();
        }
    }

    public void createNewObjectCopy() {
        if (isEditMode()) {
            try {
                    saveAction(true);
            } catch (FactException e) {
                    Kernel.getInstance().showError(e);
                    return;
            }
            setEditMode(false);
        }
        if (!isEditMode()) {
            factModel.createNewObjectCopy();
        }
    }

    /**
     * Checks that the parent window is still open by asking the Kernel for the facade of the
     * parent's fact description and bank. If none is found, the stored reference is cleared and
     * null is returned.
     */
    public ParentInternalObject getParentInternalObject() {
        if (parentInternalObject != null) {
            int factDscrId = parentInternalObject.getFactInternalFacade().getFactDscr().getId();
            // todo тут надо разобраться - наверное это не по фэседу искать нудо 
            FactInternalFacade internal = Kernel.getInstance().getFactInternalFacade(factDscrId, parentInternalObject.getFactInternalFacade().getBankId(), false);
            if (internal == null) {
                parentInternalObject = null;
            }
        }
        return parentInternalObject;
    }

    public void setParentInternalObject(ParentInternalObject parentInternalObject) {
        this.parentInternalObject = parentInternalObject;
    }

    /**
     * Collects the graphic ids of all selected rows and opens them together. Null and non-positive
     * values are skipped: for values 12, null and 0 only 12 is sent, converted to INTEGER. If
     * nothing is left, a warning is shown instead.
     */
    public void showGraphicObjects(boolean associationMode) {
        Object graphIdFdaId = getGraphFdaId();
        if (graphIdFdaId == null)
            return;
        int[] selectedRows = getFactMediator().getFactTable().getSelectedRows();
        int sz = selectedRows.length;
        List goIds = new ArrayList(sz);
        for (int i = 0; i < sz; i++) {
            int row = selectedRows[i];
            Number goId = (Number)getFactModel().getFact(row).getFactAttrValue(graphIdFdaId);
            if(goId == null || goId.intValue() <= 0)
                continue;
            goIds.add(FieldTypes.conformTypeNotNull(goId, FieldTypes.INTEGER));
        }
        if(goIds.isEmpty()) {
            JOptionPane.showMessageDialog(Kernel.getInstance().getMainForm(), 
                                          LocaleResource.getString("dialogText.notValidGraphId"),
                                          LocaleResource.getString("dialogTitle.actionUnperformable"),
                                          JOptionPane.WARNING_MESSAGE);
            return;
        }
        try {
            Kernel.getInstance().getGraphicInterface().viewSeveralGO(getModelId(), getBankId(), getLayerId(), goIds, associationMode);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    public void showCurrentGraphicObject(boolean associationMode) {
        Object graphIdFdaId = getGraphFdaId();
        if (graphIdFdaId == null)
            return;
        int currentRow = factMediator.getCurrentFactViewer().getCurrentRow();
        Fact fact = getFactModel().getFact(currentRow);
        Number goIdValue = (Number)fact.getFactAttrValue(graphIdFdaId);
        // A null id is treated as 0; only 0 is skipped here, so any other value is passed to the
        // viewer.
        int goId = goIdValue == null ? 0 : goIdValue.intValue();
        if (goId == 0) {
            return;
        }
        try {
            Kernel.getInstance().getGraphicInterface().viewGO(getModelId(), getBankId(), getLayerId(), goId, associationMode);
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
    }

    public @Nullable Object getGraphFdaId() {
        return graphFdaId;
    }

    /**
     * An error from initReading is shown, but the first batch is still read afterwards.
     */
    public void reload() {
        try {
            getBuildModel().initReading();
        } catch (Exception e) {
            Kernel.getInstance().showError(e);
        }
        getBuildModel().readFirstFacts();
    }

    /**
     * Returns whether there were unsaved changes, and commits them only in that case; a
     * FactException from the commit reaches the caller. While a new object is being created, a
     * user without CHANGE access on this description is taken out of edit mode, and a failed
     * rights check counts as no access.
     */
    public boolean saveAction(boolean silent) throws FactException {
        FactMediator factMediator = getFactMediator();
        boolean isChange = factMediator.editingStoppedAndIsChange();
        boolean creating = isCreatingObject();
        if (isChange) {
            factMediator.getCurrentFactEditor().commit(silent);
        }
        if (creating) {
            boolean access = false;
            try {
                access = Kernel.getInstance().getMetaModelManager(getBankId()).hasAccessOnFactDscr(Rights.CHANGE, getFactDscr().getObjectId());
            } catch (MetaException e) {
                Kernel.getInstance().showError(e);
            }
            if (!access) {
                setEditMode(false);
            }
        }
        factMediator.setFromRowCount(FactMediator.COUNT_FROM_MODEL_UPDATE);
        return isChange;
    }



    public boolean isCreatingObject() {
        return creatingObject;
    }

    public void setCreatingObject(boolean creatingObject) {
        this.creatingObject = creatingObject;
    }
}
