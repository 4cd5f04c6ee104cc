package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactErrors;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.kernel.fact.FactSourceInterface;

import java.util.Collections;

import javax.ejb.EJBException;

/**
 * Редактор текущей записи.
 * Содержит логику по редактированию текущей записи и сохранению её после редактирования
 */

public class CurrentFactEditor {
  // общая модель записей
  private FactModel factModel=null;
  public CurrentFactEditor( FactBuildModel factBuildModel, FactModel factModel, CurrentFactViewer currentFactViewer ) {
    this.factBuildModel=factBuildModel;
    this.factModel=factModel;
    this.currentFactViewer=currentFactViewer;
  }
  // индекс редактируемой строки
  private int editingRow=-1;
  // редактируемый объект - Fact
  private Fact editingFact=null;
  private CurrentFactViewer currentFactViewer=null;
  private FactBuildModel factBuildModel=null;
  private boolean activeEditor=false;
  // активация редактора и начало редактирования записи
  // с инициализацией указателей на текущую редактируемую строку
  // и запись
  public void activate() {
    // Takes a snapshot of the viewer's row and record; commit writes back to that row even if the
    // viewer has moved since.
    activeEditor=true;
    editingRow=currentFactViewer.getCurrentRow();
    editingFact=currentFactViewer.getCurrentFact();
  }
  // завершение редактирования и сброс соответствующих указателей
  public void deActivate() {
    activeEditor=false;
    // Clears the creating flag so that the next edit is not treated as an insert.
    factModel.getFactInternalFacade().setCreatingObject(false);
    editingFact=null;
    editingRow=-1;
  }
  // обработка отмены редактирования
  public void rollback() {
    // если было вставление, то удаляем
    if( factModel.getFactInternalFacade().isCreatingObject()) {
      // обработка отмены cоздания
      int col=currentFactViewer.getCurrentColumn();
      // Cancelling an insert removes the new row and moves to the previous row. For row 0 that is
      // -1, which also resets the column, so the column is restored afterwards.
      factModel.deleteRow(editingRow);
      currentFactViewer.fireChangeCurrentRow(new ChangeViewEvent( this,editingRow-1));
      currentFactViewer.fireChangeCurrentColumn(new ChangeViewEvent( this,col));
    } else
    factModel.rollback();
  }
  // признак активности редактора
  public boolean isActive() {
    return activeEditor;
  }
  // получение редактируемой строки
  public int getCurrentRow() {
    return editingRow;
  }
  // признак неизменности записи (проверка на необходимость запроса
  // о сохранении)
  public boolean equalsBeforeEditAndCurrentFact() {
    // An inactive editor counts as unchanged, and a record being created always counts as changed.
    if( !isActive()) {
      return true;
    }
    if( factModel.getFactInternalFacade().isCreatingObject()) {
      return false;
    }
    return !editingFact.isChanged();
  }
  public void commit(boolean deActivateAfter) throws FactException {
    // Requires an active editor, because editingFact is null otherwise.
    Fact editingFactCopy=editingFact.getChangedCopy();
    FactSourceInterface factSourceInterface=factBuildModel.getFactSourceInterface();
    Fact newFact;
    if( factModel.getFactInternalFacade().isCreatingObject()) {
      try{
        newFact=factSourceInterface.createFact(editingFactCopy,Collections.emptyList());
      } catch(EJBException e) {
        // EJBException is wrapped with code 4. The model is then not committed and the creating
        // flag stays set.
        throw new FactException(FactErrors.REMOTE_ERROR,e);
      }
      factModel.getFactInternalFacade().setCreatingObject(false);
    } else {
      try{
        Fact factBeforeEdit=factModel.getFactBeforeEdit(editingFact);
        // The code value from before the edit is passed, so a record whose code was edited is
        // still found under its old key.
        newFact=factSourceInterface.changeFact(
            editingFactCopy,
            factBeforeEdit.getFactAttrValue(factModel.getPkFactDscrAttrId()),true);
      } catch(EJBException e) {
        throw new FactException(FactErrors.REMOTE_ERROR,e);
      }
    }
    // The record returned by the source replaces the edited row, and editing continues on it.
    factModel.commit();
    factModel.setFactAt(editingRow,newFact);
    editingFact=newFact;
    if( deActivateAfter) {
      deActivate();                                           // end editing
    }
  }
}
